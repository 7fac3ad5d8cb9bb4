/*
 * Inflates the transform buttons into this layout and maps each of four clicks to its
 * EditOperation constant, which is passed to one optional listener.
 */
package com.solvenor.catcamera.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import app.R;
import app.edit.transform.EditOperation;

/**
 * Crop, flip and rotate buttons; each tap reports its EditOperation to the listener.
 */
public class TransformToolsView extends LinearLayout {

    /**
     * Set through setOnTransformToolsViewClickListener; while it is null, taps are ignored.
     */
    public OnTransformToolsViewClickListener listener;

    public TransformToolsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.view_transform_tools, this);
        findViewById(R.id.itemCrop).setOnClickListener(v -> report(EditOperation.CROP));
        findViewById(R.id.itemFlipHorizontal).setOnClickListener(v -> report(EditOperation.FLIP_HORIZONTAL));
        findViewById(R.id.itemFlipVertical).setOnClickListener(v -> report(EditOperation.FLIP_VERTICAL));
        findViewById(R.id.itemRotate).setOnClickListener(v -> report(EditOperation.ROTATE));
    }

    /**
     * Every button goes through this one null check. The listener is looked up at click time, so
     * it can be set after inflation, and a tap made with no listener set is dropped.
     */
    private void report(EditOperation operation) {
        if (listener != null) listener.onTransformToolClick(operation);
    }

    public void setOnTransformToolsViewClickListener(OnTransformToolsViewClickListener listener) {
        this.listener = listener;
    }

    public interface OnTransformToolsViewClickListener {
        void onTransformToolClick(EditOperation operation);
    }
}
