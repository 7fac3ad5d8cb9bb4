/*
 * Shows a horizontal list of filters with an intensity slider and reports selections and intensity
 * changes to the host activity. Once the views are bound, a LoadFiltersTask builds the built-in
 * items from FilterConfigs and appends saved filters read from preferences as JSON, marked pro. In
 * the background it asks the host to render thumbnails, then hands the list to the adapter on the
 * UI thread while toggling the progress bar. Picking a filter notifies the host and moves the
 * slider to its maximum. The host can later call updateThumbnail to reload a single item's bitmap
 * by index.
 */
package app.editor2;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.SeekBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.R;
import app.adapter.filter.FilterAdapter;
import app.adapter.filter.FilterListener;
import app.base.BaseEditorFragment;
import app.base.FilterConfigs;
import app.prefs.AppPrefs;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solvenor.catcamera.adapter.filters.FilterItem;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class FilterEditorFragment extends BaseEditorFragment implements FilterListener {

    public interface FilterEditorCallback {
        /**
         * Called from the background thread of LoadFiltersTask, not the UI thread; the returned
         * list is matched to the items by index.
         */
        List<Bitmap> renderThumbnails(List<FilterItem> filterItems);
        Bitmap loadBitmap(String bitmapName);
        void onFilterSelected(FilterItem filterItem, int index);
        void onIntensityChanged(int intensity);
    }

    public FilterEditorCallback callback;

    public SeekBar intensitySeekBar;
    public RecyclerView filterList;
    public FilterAdapter filterAdapter;
    public ProgressBar progressBar;

    public SeekBar.OnSeekBarChangeListener intensityListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (callback != null) {
                callback.onIntensityChanged(progress);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };


    public static FilterEditorFragment newInstance() {
        return new FilterEditorFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof FilterEditorCallback) {
            // Stays null when the host does not implement the interface; only the slider and click
            // paths check for that.
            this.callback = (FilterEditorCallback) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate rather than with the view, so it outlives view recreation; the
        // fragment itself receives clicks as FilterListener.
        filterAdapter = new FilterAdapter(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_filters_editor, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        bindViews(view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        filterList.setLayoutManager(layoutManager);
        filterList.setAdapter(filterAdapter);
        intensitySeekBar.setOnSeekBarChangeListener(intensityListener);

        // Hidden until the task's onPreExecute shows it; after loading it becomes GONE, not
        // INVISIBLE.
        progressBar.setVisibility(View.INVISIBLE);
        // Must run after bindViews, because onPreExecute and onPostExecute touch progressBar and
        // the adapter.
        loadFilters();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void bindViews(View view) {
        intensitySeekBar = view.findViewById(R.id.seekBarIntensity);
        filterList = view.findViewById(R.id.recyclerViewFilters);
        progressBar = view.findViewById(R.id.progressBar);
    }


    private void loadFilters() {
        // The callback passed here is whatever onAttach stored at this moment.
        new LoadFiltersTask(callback, this).execute();
    }

    private void showFilters(List<FilterItem> filterItems) {
        // The task can finish after the fragment has been removed; then the result is dropped.
        if (isAdded()) {
            filterAdapter.setFilters(filterItems);
        }
    }

    private void showProgress(boolean isLoading) {
        if (isAdded()) {
            progressBar.setVisibility(isLoading ? View.VISIBLE : View.GONE);
        }
    }


    /**
     * Index refers to the adapter's current list; the bitmap is reloaded by the item's bitmap name
     * through the host and replaces that item's thumbnail.
     */
    public void updateThumbnail(int index) {
        if (isAdded()) {
            FilterItem filterItem = filterAdapter.getFilter(index);
            Bitmap thumbnail = callback.loadBitmap(filterItem.getNameBitmap());
            filterAdapter.setFilterBitmap(index, thumbnail);
        }
    }


    @Override
    public void onFilterClicked(FilterAdapter adapter, FilterItem filter, int pos, View itemView) {
        if (callback != null) {
            callback.onFilterSelected(filter, pos);
        }
        // Resetting to the maximum also fires intensityListener when the slider was below maximum,
        // so the host hears the full intensity right after the selection.
        intensitySeekBar.setProgress(intensitySeekBar.getMax());
    }

    private List<FilterItem> buildFilterItems() {
        List<FilterItem> filters = new ArrayList<>();
        // FilterConfigs.filterNames and filterBitmapNames are parallel arrays read by the same
        // index; the loop length comes from filterNames.
        for (int i = 0; i < FilterConfigs.filterNames.length; i++) {
            FilterItem filterItem = new FilterItem(FilterConfigs.filterNames[i],
                    FilterConfigs.filterBitmapNames[i]);
            filters.add(filterItem);
        }

        return filters;
    }

    /**
     * Inner class; it keeps the host and the fragment only through weak references so a running
     * load does not hold them.
     */
    public class LoadFiltersTask extends AsyncTask<String, Integer, List<FilterItem>> {

        public WeakReference<FilterEditorCallback> callbackRef;
        public WeakReference<FilterEditorFragment> fragmentRef;

        public LoadFiltersTask(FilterEditorCallback callback, FilterEditorFragment fragment) {
            super();
            callbackRef = new WeakReference<>(callback);
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            fragmentRef.get().showProgress(true);
        }

        @Override
        public List<FilterItem> doInBackground(String... params) {
            // Built-in filters come first, so saved filters always get the indexes after them.
            List<FilterItem> filterItemList = new ArrayList<>(buildFilterItems());
            // Saved filters are added as pro filters
            if (AppPrefs.hasFilterJson()) {
                // Gson parses the stored JSON array into FilterItem objects.
                List<FilterItem> localFilters =
                        new Gson().fromJson(AppPrefs.getFilterJson(), new TypeToken<List<FilterItem>>(){}.getType());
                for (FilterItem filterItem : localFilters) {
                    filterItem.setPro(true);
                }
                filterItemList.addAll(localFilters);
            }

            // The thumbnails are rendered here on the worker thread through the host.
            List<Bitmap> thumbnails = callbackRef.get().renderThumbnails(filterItemList);

            for (int i = 0; i < filterItemList.size(); i++) {
                // A shorter thumbnail list leaves the trailing items without a bitmap; for example
                // 10 items and 8 thumbnails leave items 8 and 9 unset.
                if (i < thumbnails.size()) {
                    filterItemList.get(i).setBitmap(thumbnails.get(i));
                }
            }
            return filterItemList;
        }

        @Override
        public void onPostExecute(List<FilterItem> filterItems) {
            super.onPostExecute(filterItems);
            // Runs on the UI thread, where adapter and view changes are allowed.
            fragmentRef.get().showFilters(filterItems);
            fragmentRef.get().showProgress(false);

        }
    }

}
