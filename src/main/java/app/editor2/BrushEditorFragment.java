/*
 * Hosts the brush controls: a stroke-size slider, a brush list and a brush preview, with every
 * change forwarded to the host activity. The host is picked up in onAttach only when it implements
 * BrushEditorCallback. onCreate builds the list adapter with position 1 selected. onViewCreated
 * binds the views, wires both listeners and links the preview to the host's DrawingView, also
 * selecting brush 1 there so the list and the drawing start on the same brush.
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

import androidx.recyclerview.widget.RecyclerView;

import app.R;
import app.adapter.BrushAdapter;
import app.base.BaseEditorFragment;

import com.raed.drawingview.BrushView;
import com.raed.drawingview.DrawingView;

public class BrushEditorFragment extends BaseEditorFragment {

    /**
     * Implemented by the host context; onAttach stores it as the fragment's callback.
     */
    public interface BrushEditorCallback {
        void onStrokeSizeChanged(int size);
        void onBrushSelected(int position);
        DrawingView getDrawingView();
        void onPaletteRequested();
    }

    public BrushEditorCallback callback;
    public SeekBar strokeSizeBar;
    public RecyclerView brushList;
    public BrushAdapter brushAdapter;
    public BrushView brushView;
    public DrawingView drawingView;

    public SeekBar.OnSeekBarChangeListener strokeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Forwards every progress change, including those made through setStrokeProgress,
            // because fromUser is not checked.
            callback.onStrokeSizeChanged(progress);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    public BrushAdapter.OnBrushSelectedListener brushListener = new BrushAdapter.OnBrushSelectedListener() {
        @Override
        public void onItemSelected(int position) {
            callback.onBrushSelected(position);
        }
    };

    public static BrushEditorFragment newInstance() {
        return new BrushEditorFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the interface leaves callback null.
        if (context instanceof BrushEditorCallback) {
            this.callback = (BrushEditorCallback) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        brushAdapter = new BrushAdapter(getContext());
        brushAdapter.setListener(brushListener);
        // Index 1 must match the brush chosen on the DrawingView in onViewCreated, or the
        // highlighted item and the active brush would differ.
        brushAdapter.setSelectedPosition(1);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_brush_editor, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);

        view.findViewById(R.id.imgPalette).setOnClickListener(v -> {
            onPaletteClick();
        });

        strokeSizeBar.setOnSeekBarChangeListener(strokeListener);
        brushList.setAdapter(brushAdapter);

        // Without a host callback, the preview gets no DrawingView and no brush is selected on a
        // drawing.
        if (callback != null) {
            drawingView = callback.getDrawingView();
            brushView.setDrawingView(drawingView);
            drawingView.getBrushSettings().setSelectedBrush(1);
        } else {
            brushView.setDrawingView(null);
        }
    }

    private void bindViews(View view) {
        strokeSizeBar = view.findViewById(R.id.seekbarStrokeSize);
        brushView = view.findViewById(R.id.brushView);
        brushList = view.findViewById(R.id.rvBrush);
    }

    public void onPaletteClick() {
        callback.onPaletteRequested();
    }

    /**
     * Only valid after onViewCreated has bound strokeSizeBar; the change reaches the host through
     * strokeListener.
     */
    public void setStrokeProgress(int progress) {
        strokeSizeBar.setProgress(progress);
    }
}
