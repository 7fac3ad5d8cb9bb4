/*
 * Inflates the editor's tool row into this scroll view and turns each of six item clicks into the
 * matching OnToolsClickListener call. A single listener is held, and it may be set or replaced at
 * any time. Clicks made before a listener is set do nothing.
 */
package com.solvenor.catcamera.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

import app.R;

/**
 * The photo editor's tool row: one item per tool, each reported to the listener. The ratio and
 * background items (tvRatio, tvBackground) are in the row too; the activity wires those itself.
 */
public class PhotoEditorToolsView extends HorizontalScrollView {

    public OnToolsClickListener listener;

    public PhotoEditorToolsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Calling inflate with this view as root attaches the layout as the scroll view's only
        // child, since HorizontalScrollView allows just one.
        inflate(context, R.layout.view_photo_editor_tools, this);
        // Each lambda reads the listener field when clicked, so a listener set after construction
        // still receives clicks.
        findViewById(R.id.itemBrush).setOnClickListener(v -> { if (listener != null) listener.selectBrushTool(); });
        findViewById(R.id.itemTransform).setOnClickListener(v -> { if (listener != null) listener.selectTransformTool(); });
        findViewById(R.id.itemFilter).setOnClickListener(v -> { if (listener != null) listener.selectFilterTool(); });
        findViewById(R.id.itemSticker).setOnClickListener(v -> { if (listener != null) listener.selectStickerTool(); });
        findViewById(R.id.itemOverlay).setOnClickListener(v -> { if (listener != null) listener.selectOverlayTool(); });
        findViewById(R.id.itemText).setOnClickListener(v -> { if (listener != null) listener.selectTextTool(); });
    }

    public void setOnPhotoEditorToolsClickListener(OnToolsClickListener listener) {
        this.listener = listener;
    }

    public interface OnToolsClickListener {
        void selectBrushTool();

        void selectTransformTool();

        void selectFilterTool();

        void selectStickerTool();

        void selectOverlayTool();

        void selectTextTool();
    }
}
