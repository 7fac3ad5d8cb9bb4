/*
 * Supplies one FramePageFragment per FrameType, titled with the type's name and built with that
 * type's frame list and the shared spanCount. setFrameTypes replaces the types and notifies the
 * pager. Pages the pager currently holds are kept in fragments by position, so the host can reach
 * a live page, for example to call its refresh.
 */
package app.editor.panels;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.solvenor.catcamera.frame.models.Frame;
import com.solvenor.catcamera.frame.models.FrameType;

import java.util.ArrayList;
import java.util.List;

public class FramePagerAdapter extends FragmentPagerAdapter {

    public int spanCount;
    public List<FrameType> frameTypes = new ArrayList<>();

    public SparseArray<Fragment> getFragments() {
        return fragments;
    }

    /**
     * Holds only pages currently created. Entries are added in instantiateItem and removed in
     * destroyItem.
     */
    public SparseArray<Fragment> fragments = new SparseArray<>();

    public FramePagerAdapter(FragmentManager fm, int spanCount) {
        super(fm);
        this.spanCount = spanCount;
    }

    // Remembers each created page so it can be looked up by position
    @NonNull
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // super.instantiateItem can return a fragment the FragmentManager already holds instead of
        // calling getItem, so recording here covers both new and reused pages.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        fragments.put(position, fragment);
        return fragment;
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        return frameTypes.get(position).getName();
    }

    @Override
    public Fragment getItem(int position) {
        // The frame list is cast to ArrayList so it can go into the arguments; getList must return
        // an ArrayList or this cast throws ClassCastException.
        return FramePageFragment.newInstance((ArrayList<Frame>) frameTypes.get(position).getList(), spanCount);
    }

    /**
     * The types are copied into the adapter's own list before the pager is notified.
     */
    public void setFrameTypes(List<FrameType> frameTypes) {
        this.frameTypes.clear();
        this.frameTypes.addAll(frameTypes);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return frameTypes.size();
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The entry is removed before the page is torn down, so fragments never holds a page the
        // pager has dropped.
        fragments.remove(position);
        super.destroyItem(container, position, object);
    }


}
