/*
 * Shows saved overlays in a horizontal list with an opacity slider and tells the host which
 * overlay to apply or clear. onCreate creates the adapter over the shared overlays list and starts
 * a worker thread that parses the overlay JSON from preferences. The parsed overlays are copied
 * into the shared list on the UI thread, and the adapter is then told to redraw. Choosing an
 * overlay sends it together with the slider's current fraction, while slider moves alone report
 * the raw progress. notifyOverlayChanged lets the host redraw one entry, matched by name, after
 * that overlay changed.
 */
package app.editor2;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.R;
import app.adapter.overlay.OverlayAdapter;
import app.base.BaseEditorFragment;
import app.prefs.AppPrefs;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solvenor.catcamera.frame.models.Overlay;

import java.util.ArrayList;
import java.util.List;

public class OverlayEditorFragment extends BaseEditorFragment implements OverlayAdapter.OverlayListener {

    public interface OverlayEditorCallback {
        void onOverlayApplied(Overlay overlay, float opacity);
        void onOverlayCleared();
        void onOpacityChanged(int opacity);
    }

    public OverlayEditorCallback callback;
    /**
     * Handed to the adapter in onCreate and refilled only on the UI thread in loadOverlays.
     */
    public List<Overlay> overlays = new ArrayList<>();
    public OverlayAdapter overlayAdapter;
    public RecyclerView overlayList;
    public SeekBar opacitySeekBar;

    public SeekBar.OnSeekBarChangeListener opacityListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (callback != null) {
                callback.onOpacityChanged(progress);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    public static OverlayEditorFragment newInstance() {
        return new OverlayEditorFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OverlayEditorCallback) {
            // Stays null if the host does not implement the interface; each host call below checks
            // for that.
            this.callback = (OverlayEditorCallback) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overlayAdapter = new OverlayAdapter(getActivity(), overlays);
        overlayAdapter.setListener(this);
        // The load may finish before or after the view exists; the adapter is refreshed either
        // way.
        new Thread(this::loadOverlays).start();
    }

    private void loadOverlays() {
        // Parsed into a list of its own: the adapter reads overlays on the UI thread, so the list
        // is only refilled there.
        final List<Overlay> loaded = new ArrayList<>();
        if (AppPrefs.hasOverlayJson()) {
            String overlayJson = AppPrefs.getOverlayJson();
            // Gson turns the stored JSON array into Overlay objects.
            loaded.addAll(new Gson().fromJson(overlayJson, new TypeToken<List<Overlay>>(){}.getType()));
        }

        // If the fragment is no longer added, the list is not refilled and the adapter is not
        // refreshed; onCreate loads again when the fragment is added again.
        final android.app.Activity activity = getActivity();
        if (isAdded() && activity != null) {
            activity.runOnUiThread(() -> {
                overlays.clear();
                overlays.addAll(loaded);
                overlayAdapter.notifyDataSetChanged();
            });
        }
    }

    @Override
    public void onNoneSelected() {
        if (callback != null) {
            // Called by the adapter when the "none" entry is chosen.
            callback.onOverlayCleared();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_overlay_editor, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        opacitySeekBar = view.findViewById(R.id.seekbarTransparent);
        overlayList = view.findViewById(R.id.recyclerViewOverlay);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        overlayList.setLayoutManager(layoutManager);
        overlayList.setAdapter(overlayAdapter);
        // Set before the listener is attached, so this starting value is not reported to the host.
        opacitySeekBar.setProgress(50);
        opacitySeekBar.setOnSeekBarChangeListener(opacityListener);

    }

    @Override
    public void onOverlaySelected(Overlay overlay) {
        if (callback != null) {
            // Converts the slider to a fraction, for example progress 50 of max 100 gives 0.5.
            float opacity = 1.0f * opacitySeekBar.getProgress() / opacitySeekBar.getMax();
            callback.onOverlayApplied(overlay, opacity);
        }
    }

    public void notifyOverlayChanged(Overlay downloadedOverlay) {
        Overlay changedOverlay = null;
        // The first overlay with the same name is taken.
        for (Overlay overlay : overlays) {
            if (downloadedOverlay.getName().equals(overlay.getName())) {
                changedOverlay = overlay;
                break;
            }
        }
        // When no name matches, item 0 is the one refreshed.
        int position = 0;

        if (changedOverlay != null) {
            position = overlays.indexOf(changedOverlay);
        }

        // Skips the adapter update while the fragment is not attached.
        if (isAdded()) {
            overlayAdapter.notifyItemChanged(position);
        }

    }
}
