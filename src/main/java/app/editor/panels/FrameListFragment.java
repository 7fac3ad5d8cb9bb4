/*
 * Shows frame categories in a ViewPager with tabs, and the tab count and text color depend on
 * type. setupViews builds FramePagerAdapter, then loadFrames fills it in one of two ways. Either
 * it decodes JSON cached in AppPrefs and sorts it by position, or it makes a single Firebase read
 * whose FrameDataListener writes that cache and fills the same frames list and adapter. type comes
 * from the arguments on first creation and from saved state afterwards, because onViewCreated
 * clears the arguments.
 */
package app.editor.panels;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.R;
import app.base.BaseEditorFragment;
import app.prefs.AppPrefs;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solvenor.catcamera.frame.models.FrameType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FrameListFragment extends BaseEditorFragment {
    /**
     * The same key is used in the arguments bundle and in the saved-state bundle.
     */
    public static final String TYPE_KEY = "type_key";

    public ViewPager viewPager;
    public TabLayout tabLayout;
    public static final int TYPE_MAIN = 0;

    public static final int TYPE_SECOND = 1;
    public FramePagerAdapter adapter;
    /**
     * The cached path replaces this list outright, while FrameDataListener appends to it.
     */
    public List<FrameType> frames = new ArrayList<>();
    public int type = TYPE_MAIN;

    public FrameListFragment() {
        // Required empty public constructor
    }

    public static FrameListFragment newInstance(int type) {
        Bundle bundle = new Bundle();
        bundle.putInt(TYPE_KEY, type);
        FrameListFragment frameListFragment = new FrameListFragment();
        frameListFragment.setArguments(bundle);
        return frameListFragment;
    }

    private void setupViews() {
        // the second type shows one more tab
        adapter = new FramePagerAdapter(getChildFragmentManager(), type == TYPE_MAIN ? 3 : 4);
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
        // Selected and unselected tabs get the same color. Any type other than TYPE_MAIN gets four
        // tabs, but only TYPE_SECOND gets white text.
        if (type == TYPE_MAIN) {
            tabLayout.setTabTextColors(getContext().getResources().getColor(android.R.color.black), getContext().getResources().getColor(android.R.color.black));

        } else if (type == TYPE_SECOND) {
            tabLayout.setTabTextColors(getContext().getResources().getColor(android.R.color.white), getContext().getResources().getColor(android.R.color.white));

        }
        // Must come after the adapter is created, because both load paths write into the adapter.
        loadFrames();
    }

    /**
     * Reads the cached JSON in AppPrefs. With no cache, the frames are fetched from Firebase, and
     * FrameDataListener fills the list and the adapter.
     */
    private void loadFrames() {
        Gson gson = new Gson();
        if (AppPrefs.hasFrameJson()) {
            frames = gson.fromJson(AppPrefs.getFrameJson(),
                    new TypeToken<List<FrameType>>() {
                    }.getType());
            // Sorts by ascending position. For example, positions 3, 1, 2 become 1, 2, 3.
            Collections.sort(frames, (o1, o2) -> o1.getPosition() - o2.getPosition());
            adapter.setFrameTypes(frames);
        } else {
            fetchFramesFromFirebase();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            type = getArguments().getInt(TYPE_KEY);
        }
        if (savedInstanceState != null) {
            // The arguments were cleared in onViewCreated, so a recreated fragment reads its
            // saved type.
            type = savedInstanceState.getInt(TYPE_KEY, type);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves type because the arguments no longer hold it once onViewCreated has cleared them.
        outState.putInt(TYPE_KEY, type);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_frames, container, false);
        viewPager = view.findViewById(R.id.viewPager);
        tabLayout = view.findViewById(R.id.tabLayout);
        // The pager and tabs must be bound before setupViews uses them.
        setupViews();
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getArguments() != null) {
            getArguments().clear();
        }
    }

    public void refreshCurrentFragment() {
        // The adapter's fragment list is indexed by page, and pages that are not a
        // FramePageFragment are ignored.
        Fragment fragment = adapter.getFragments().get(viewPager.getCurrentItem());
        if (fragment instanceof FramePageFragment) {
            ((FramePageFragment) fragment).refresh();
        }
    }

    private void fetchFramesFromFirebase() {
        new Thread(() -> {
            // Reads the "frames" child of the database root once. Firebase delivers the callback
            // on the main thread, where FrameDataListener updates the adapter.
            FirebaseDatabase.getInstance().getReference().child("frames")
                    .addListenerForSingleValueEvent(new FrameDataListener(this));
        }).start();
    }


}
