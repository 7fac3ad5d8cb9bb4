/*
 * Editor panel listing overlays in a horizontal list, with a transparency seek bar below. The
 * overlays are parsed from JSON kept in AppPrefs on a background thread, then handed to the
 * adapter on the UI thread. Picks, the "none" choice and seek bar moves go to the host through
 * FilterListener, which is set only when the attached context implements it. The last transparency
 * is kept and sent again after each pick, so a new overlay starts at the current value.
 */
package app.editor.panels;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.R;
import app.base.BaseEditorFragment;
import app.prefs.AppPrefs;

import com.google.gson.Gson;
import com.solvenor.catcamera.frame.models.Overlay;

import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link FilterFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class FilterFragment extends BaseEditorFragment implements OverlayAdapter.OverlaySelectionListener {

    /**
     * Created in onCreateView; loadOverlays and onOverlayChanged rely on it being set first.
     */
    public OverlayAdapter adapter;

    public SeekBar transparencySeekBar;
    public RecyclerView filterRecycler;
    public TextView transparencyLabel;

    public FilterListener listener;

    /**
     * Starts at 100; the seek bar listener keeps it current.
     */
    public int transparency = 100;

    public FilterFragment() {
        // Required empty public constructor
    }

    public static FilterFragment newInstance() {
        FilterFragment fragment = new FilterFragment();
        return fragment;
    }

    /**
     * If no overlay JSON is stored, nothing happens and the list stays empty.
     */
    private void loadOverlays() {
        new Thread(() -> {
            if (AppPrefs.hasOverlayJson()) {
                final List<Overlay> overlays = new Gson().fromJson(AppPrefs.getOverlayJson(),
                        new OverlayListTypeToken().getType());
                final android.app.Activity activity = getActivity();
                // The parsed list is posted back only while an activity exists and the fragment is
                // still added, since the views may be gone by the time parsing ends.
                if (activity != null)
                    activity.runOnUiThread(() -> {
                        if (isAdded()) {
                            adapter.setOverlays(overlays);
                        }
                    });
            }
        }).start();

    }

    /**
     * Hides the seek bar and its label; they come back on the next valid overlay pick.
     */
    public void onNoneClicked() {
        if (listener != null)
            listener.onNoneSelected();
        transparencySeekBar.setVisibility(View.GONE);
        transparencyLabel.setVisibility(View.GONE);
    }

    @Override
    public void onOverlaySelected(int index) {
        // getOverlay gives null for an index at or beyond the list size; then nothing is sent and
        // nothing changes.
        Overlay overlay = adapter.getOverlay(index);
        if (overlay != null) {
            if (listener != null) {
                listener.onOverlayPicked(overlay);
                // Sent after the pick so the host applies the kept value to the newly chosen
                // overlay.
                listener.onTransparencyChanged(transparency);
            }
            if(transparencySeekBar.getVisibility() == View.GONE || transparencyLabel.getVisibility() == View.GONE) {
                transparencySeekBar.setVisibility(View.VISIBLE);
                transparencyLabel.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // If the host does not implement FilterListener, listener stays null and every callback is
        // skipped.
        if (context instanceof FilterListener)
            this.listener = (FilterListener) context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_filters, container, false);
        transparencySeekBar = view.findViewById(R.id.transparentSeekBar);
        filterRecycler = view.findViewById(R.id.recyclerFilters);
        transparencyLabel = view.findViewById(R.id.tvTransparent);
        View none = view.findViewById(R.id.tvNone);
        none.setOnClickListener(v -> onNoneClicked());
        adapter = new OverlayAdapter(getContext());
        adapter.setListener(this);
        filterRecycler.setAdapter(adapter);
        filterRecycler.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        loadOverlays();
        // Set before the change listener is attached, so this initial value does not send a
        // callback.
        transparencySeekBar.setProgress(transparency);
        transparencySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                transparency = progress;
                if (listener != null) {
                    listener.onTransparencyChanged(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        return view;
    }

    /**
     * Finds the loaded overlay by name and rebinds its row, refreshing its downloaded look. If no
     * name matches, position stays 0 and the first row is rebound.
     */
    public void onOverlayChanged(Overlay overlay) {
        int position = 0;
        for (Overlay loadedOverlay : adapter.getOverlays()) {
            if (overlay.getName().equals(loadedOverlay.getName())) {
                position = adapter.getOverlays().indexOf(loadedOverlay);
                break;
            }
        }
        if(isAdded())
            adapter.notifyItemChanged(position);
    }

    public interface FilterListener {
        void onOverlayPicked(Overlay overlay);

        void onTransparencyChanged(int progress);

        void onNoneSelected();
    }
}
