/*
 * Lists image filters as preview thumbnails in a horizontal list, with a seek bar for filter
 * intensity. loadFilters renders each built-in config from FilterConfigs onto a sample drawable
 * with the CGE native library on a background thread, appends saved pro filters decoded from JSON
 * in AppPrefs, and posts the combined list to FilterAdapter on the UI thread. Filter taps go from
 * the adapter straight to the host's FilterListener. Intensity reaches the host through
 * IntensityListener only when a drag ends. notifyFilterChanged and hideIntensityControls both
 * return early when the fragment or its views are not ready.
 */
package app.editor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.R;
import app.adapter.filter.FilterAdapter;
import app.adapter.filter.FilterListener;
import app.base.BaseEditorFragment;
import app.base.FilterConfigs;
import app.prefs.AppPrefs;

import com.google.gson.Gson;
import com.solvenor.catcamera.adapter.filters.FilterItem;

import java.util.ArrayList;
import java.util.List;

import org.wysaid.nativePort.CGENativeLibrary;

/**
 * A simple {@link androidx.fragment.app.Fragment} subclass.
 */
public class FilterFragment extends BaseEditorFragment {
    /**
     * A value of 1.0 maps to progress 100 on the seek bar's range of 0 to 200.
     */
    public final static float DEFAULT_INTENSITY = 1.0f;
    public FilterListener filterHost;
    public IntensityListener intensityListener;

    public SeekBar intensitySeekBar;
    public TextView intensityText;
    /**
     * This field outlives the view, so a recreated view puts the seek bar back at the last chosen
     * value.
     */
    public float intensity = DEFAULT_INTENSITY;
    public RecyclerView filterList;
    public FilterAdapter filterAdapter;
    public ProgressBar progressBar;
    /**
     * Decoded on the UI thread before the worker starts. The worker reads it through applyFilter.
     */
    public Bitmap sampleBitmap;
    public CGENativeLibrary.LoadImageCallback imageCallback;

    public FilterFragment() {
        // Required empty public constructor
    }


    public static FilterFragment newInstance() {
        FilterFragment fragment = new FilterFragment();
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Each interface is checked separately, so a host may implement either one, both or
        // neither.
        if (context instanceof FilterListener) {
            filterHost = (FilterListener) context;
        }
        if (context instanceof IntensityListener) {
            intensityListener = (IntensityListener) context;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_filter_all, container, false);
        bindViews(view);
        // With a maximum of 200, intensity can go up to 2.0.
        intensitySeekBar.setMax(200);
        // Set after the max is widened, so a progress above 100 is kept. For example, intensity
        // 1.5 shows as 150.
        intensitySeekBar.setProgress((int) (intensity * 100));
        intensitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Read only when a drag ends, so the host gets one call per gesture. For example,
                // progress 75 becomes 0.75.
                intensity = seekBar.getProgress() / 100.f;
                if (intensityListener != null) {
                    intensityListener.onIntensityChanged(intensity);
                }
            }
        });
        loadFilters();
        return view;
    }

    /**
     * Load built-in filters and saved pro filters for adapter
     */
    private void loadFilters() {
        LinearLayoutManager recyclerLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        // The host's listener is given straight to the adapter, so filter taps bypass this
        // fragment.
        filterAdapter = new FilterAdapter(filterHost, true);
        filterList.setAdapter(filterAdapter);
        filterList.setLayoutManager(recyclerLayoutManager);

        // apply filter to get sample images in another thread
        sampleBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.filter_sample);
        // Stays visible until the worker's result has been posted back.
        progressBar.setVisibility(View.VISIBLE);
        new Thread(() -> {
            // Built-in filters come first, then pro filters, which sets the adapter positions that
            // notifyFilterChanged uses.
            List<FilterItem> allFilters = new ArrayList<>(buildFilterList());
            if (AppPrefs.hasFilterJson()) {
                // FilterTypeToken supplies the generic List<FilterItem> type that Gson needs to
                // build FilterItem elements.
                List<FilterItem> proFilters = new Gson().fromJson(AppPrefs.getFilterJson(),
                        new FilterTypeToken().getType());
                for (FilterItem item : proFilters) {
                    item.setPro(true);
                }
                allFilters.addAll(proFilters);
            }
            // If the fragment detached while rendering was in progress, getActivity returns null
            // and the result is dropped.
            final android.app.Activity activity = getActivity();
            if (activity == null) {
                return;
            }
            activity.runOnUiThread(() -> {
                // Checked again on the UI thread, because the fragment can detach between posting
                // the task and running it.
                if (!isAdded()) {
                    return;
                }
                progressBar.setVisibility(View.GONE);
                filterAdapter.setFilters(allFilters);
            });
        }).start();

    }

    /**
     * Apply filter to sample image and create filter item
     */
    private List<FilterItem> buildFilterList() {
        List<FilterItem> filterItems = new ArrayList<>();
        // names and configs are parallel arrays indexed together, so names must have at least as
        // many entries as configs.
        for (int i = 0; i < FilterConfigs.configs.length; i++) {
            FilterItem filterItem = new FilterItem(FilterConfigs.names[i], FilterConfigs.configs[i]);
            // Each thumbnail is rendered synchronously, so this loop must run off the UI thread,
            // as it does in loadFilters.
            filterItem.setBitmap(applyFilter(filterItem.getConfig()));
            filterItems.add(filterItem);


        }
        return filterItems;
    }

    /**
     * Apply filter.config to sampleBitmap
     */
    private Bitmap applyFilter(String filterConfig) {

        // Previews always use intensity 1.0, whatever the seek bar shows.
        return CGENativeLibrary.filterImage_MultipleEffects(sampleBitmap, filterConfig, 1.0f);
    }

    public void notifyFilterChanged(int position) {
        if (!isAdded()) {
            return;
        }
        // filterAdapter is created in loadFilters. position indexes the combined list, with
        // built-in filters first.
        filterAdapter.notifyItemChanged(position);
    }

    /**
     * Initialize view components
     */
    private void bindViews(View view) {
        filterList = view.findViewById(R.id.recyclerEffects);
        intensitySeekBar = view.findViewById(R.id.seekBar);
        progressBar = view.findViewById(R.id.progressBar);
        intensityText = view.findViewById(R.id.tvIntensity);
    }


    public void setImageCallback(CGENativeLibrary.LoadImageCallback imageCallback) {
        this.imageCallback = imageCallback;
        // Registers the callback library-wide with CGENativeLibrary, not only in this fragment's
        // field.
        CGENativeLibrary.setLoadImageCallback(imageCallback, null);
    }

    public interface IntensityListener {
        void onIntensityChanged(float intensity);
    }

    public void hideIntensityControls() {
        // If this is called before the view exists it does nothing, and a later onCreateView shows
        // the controls as usual.
        if (intensitySeekBar == null || intensityText == null) {
            return;
        }
        intensitySeekBar.setVisibility(View.GONE);
        intensityText.setVisibility(View.GONE);
    }


}
