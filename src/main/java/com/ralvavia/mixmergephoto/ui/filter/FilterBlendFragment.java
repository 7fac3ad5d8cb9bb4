/*
 * Shows a horizontal strip of filter previews and sends the chosen filter to the host activity.
 * onCreateView binds the views, creates the adapter and starts LoadFiltersTask. The task shows the
 * progress bar and builds the built-in filters from FilterConfigs plus paid filters saved as JSON
 * in AppPrefs. It then has the host render preview bitmaps off the UI thread, hands the list to
 * the adapter and hides the progress bar. The host implements FilterActionListener to render
 * previews, receive selections and load single bitmaps for refreshBitmap.
 */
package com.ralvavia.mixmergephoto.ui.filter;

import androidx.annotation.NonNull;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import app.adapter.filter.FilterAdapter;
import app.adapter.filter.FilterListener;
import app.base.FilterConfigs;
import app.prefs.AppPrefs;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralvavia.mixmergephoto.R;
import com.solvenor.catcamera.adapter.filters.FilterItem;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.wysaid.nativePort.CGENativeLibrary;

public class FilterBlendFragment extends Fragment implements FilterListener {

    @BindView(R.id.recyclerViewFilterBlend)
    public RecyclerView mRecyclerView;
    @BindView(R.id.progressBarFilterBlend)
    public ProgressBar mProgressBar;

    /**
     * Null when the host does not implement FilterActionListener; clicks are then ignored and
     * previews stay empty.
     */
    public FilterActionListener actionListener;
    public FilterAdapter adapter;

    public FilterBlendFragment() {
    }

    public static FilterBlendFragment newInstance() {
        Bundle args = new Bundle();
        FilterBlendFragment fragment = new FilterBlendFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof FilterActionListener) {
            actionListener = (FilterActionListener) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_filter_blend, container, false);
        ButterKnife.bind(this, root);
        setupViews();
        return root;
    }
    private void setupViews() {
        adapter = new FilterAdapter(this);
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        mProgressBar.setVisibility(View.GONE);
        loadFilters();
    }

    /**
     * Only errors raised while the task is being started are caught here; failures inside
     * doInBackground happen on the worker thread.
     */
    private void loadFilters() {
        try {
            new LoadFiltersTask(actionListener, this).execute();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    /**
     * Pairs names and icons by index, one item per icon, so filterNames needs at least as many
     * entries as filterIcons.
     */
    private List<FilterItem> buildFilterItems() {
        List<FilterItem> items = new ArrayList<>();
        for (int i = 0; i < FilterConfigs.filterIcons.length; i++) {
            items.add(new FilterItem(FilterConfigs.filterNames[i], FilterConfigs.filterIcons[i]));
        }
        return items;
    }

    /**
     * Results that arrive after the fragment is detached are dropped.
     */
    public void onFiltersLoaded(List<FilterItem> items) {
        if (isAdded()) {
            adapter.setFilters(items);
        }
    }

    /**
     * Replaces one preview: the item at index names its bitmap, which the host loads on the
     * calling thread.
     */
    public void refreshBitmap(int index) {
        if (isAdded()) {
            String bitmapName = adapter.getFilter(index).getNameBitmap();
            adapter.setFilterBitmap(index, actionListener.loadBitmap(bitmapName));
        }
    }

    /**
     * Installs the given callback through the static CGENativeLibrary setter, passing null as the
     * second argument.
     */
    public void registerImageCallback(CGENativeLibrary.LoadImageCallback imageCallback) {
        CGENativeLibrary.setLoadImageCallback(imageCallback, null);
    }

    private void setProgressVisible(boolean isVisible) {
        if (isVisible) {
            mProgressBar.setVisibility(View.VISIBLE);
        } else {
            mProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * The adapter and view arguments are not used; only the item and its index go to the host.
     */
    @Override
    public void onFilterClicked(FilterAdapter adapter, FilterItem item, int index, View view) {
        if (actionListener != null) {
            actionListener.onFilterSelected(item, index);
        }
    }

    /**
     * Holds only weak references to the host listener and the fragment; doInBackground also calls
     * buildFilterItems on the enclosing fragment.
     */
    public class LoadFiltersTask extends AsyncTask<String, Integer, List<FilterItem>> {
        public WeakReference<FilterActionListener> listenerRef;
        public WeakReference<FilterBlendFragment> fragmentRef;

        public LoadFiltersTask(FilterActionListener listener, FilterBlendFragment fragment) {
            listenerRef = new WeakReference<>(listener);
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public List<FilterItem> doInBackground(String... strings) {
            List<FilterItem> filterItems = new ArrayList<>(buildFilterItems());
            // Paid filters from the saved JSON are all marked pro and come after the built-in
            // ones, so the built-in indices come first.
            if (AppPrefs.hasFilterJson()) {
                List<FilterItem> paidFilters = new Gson().fromJson(AppPrefs.getFilterJson(), new TypeToken<List<FilterItem>>() {
                }.getType());
                for (FilterItem filter : paidFilters) {
                    filter.setPro(true);
                }
                filterItems.addAll(paidFilters);
            }
            // Bitmaps pair with items by position; a shorter list leaves trailing items without a
            // preview, and extra bitmaps are ignored. Without a host listener there are none.
            FilterActionListener listener = listenerRef.get();
            List<Bitmap> bitmaps = listener == null ? new ArrayList<>() : listener.processFilters(filterItems);
            for (int i = 0; i < filterItems.size(); i++) {
                if (i < bitmaps.size()) {
                    filterItems.get(i).setBitmap(bitmaps.get(i));
                }
            }
            return filterItems;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            fragmentRef.get().setProgressVisible(true);
        }

        @Override
        public void onPostExecute(List<FilterItem> filterItems) {
            super.onPostExecute(filterItems);

            // Runs on the UI thread; the adapter gets the list before the progress bar is hidden.
            fragmentRef.get().onFiltersLoaded(filterItems);
            fragmentRef.get().setProgressVisible(false);
        }
    }


    /**
     * processFilters is called from doInBackground on a worker thread and returns previews in item
     * order; loadBitmap serves refreshBitmap.
     */
    public interface FilterActionListener {
        List<Bitmap> processFilters(List<FilterItem> items);

        void onFilterSelected(FilterItem item, int index);

        Bitmap loadBitmap(String bitmapName);
    }
}
