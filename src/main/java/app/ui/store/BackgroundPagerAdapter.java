/*
 * Pages a ViewPager through background categories, one page per category, titled by the category's
 * name. Each page is a layout holding a two-column vertical grid backed by a
 * BackgroundStoreAdapter over that category's list, with this adapter as its click listener. A tap
 * on any page is forwarded to the PageListener as the tapped item's position within its grid.
 */
package app.ui.store;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralvavia.mixmergephoto.R;
import com.ralvavia.mixmergephoto.model.BackgroundCategory;

import java.util.List;

public class BackgroundPagerAdapter extends androidx.viewpager.widget.PagerAdapter implements BackgroundStoreAdapter.ItemClickListener {
    private Context context;
    private LayoutInflater inflater;
    private List<BackgroundCategory> categories;
    private PageListener listener;

    public BackgroundPagerAdapter(PageListener listener, Context context, List<BackgroundCategory> categories) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.categories = categories;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // instantiateItem returns the page layout itself as the key object, so an identity
        // comparison is enough.
        return view == object;
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        return categories.get(position).getName();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View layout = inflater.inflate(R.layout.layout_viewpager, container, false);
        RecyclerView recyclerView = layout.findViewById(R.id.recycler_view_store_background);
        recyclerView.setAdapter(new BackgroundStoreAdapter(this, context, categories.get(position).getList()));
        recyclerView.setLayoutManager(new GridLayoutManager(context, 2, GridLayoutManager.VERTICAL, false));
        // The page is added to the container here, as PagerAdapter requires, and is removed again
        // in destroyItem.
        container.addView(layout);
        return layout;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The cast requires the root of layout_viewpager to be a ConstraintLayout.
        container.removeView((ConstraintLayout) object);
    }


    @Override
    public void onItemClick(int position) {
        listener.onCategorySelected(position);
    }

    public interface PageListener {
        void onCategorySelected(int page);
    }
}
