/*
 * Provides a scrolling row of nine per-image actions, such as change photo, crop, flips, zoom and
 * rotate, and relays each tap to one listener. Unlike the category tool views it records no
 * selection state: each select method only forwards to its callback when a listener is set. init
 * inflates view_frame_detail_tools, binds the nine items and then attaches click handlers. Each
 * item has a public visibility setter that also requests a redraw.
 */
package com.solvenor.catcamera.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;

import app.R;

public class ImageDetailToolsView extends HorizontalScrollView {

    public ItemToolView changePhotoTool;
    public ItemToolView toTopTool;
    public ItemToolView effectTool;
    public ItemToolView cropTool;
    public ItemToolView flipHorTool;
    public ItemToolView flipVerTool;
    public ItemToolView zoomInTool;
    public ItemToolView zoomOutTool;
    public ItemToolView rotateTool;

    /**
     * A single listener; its setter replaces any earlier one, and while it is null taps do
     * nothing.
     */
    public OnFrameDetailToolsClickListener listener;

    public ImageDetailToolsView(Context context) {
        super(context);
        init(context);
    }

    public ImageDetailToolsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ImageDetailToolsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        View view = inflate(context, R.layout.view_frame_detail_tools, this);
        bindViews(view);
        setClickListeners();
    }

    /**
     * rotateTool is bound to itemRotateRight; no other rotate item is bound.
     */
    private void bindViews(View view) {
        changePhotoTool = view.findViewById(R.id.itemChangePhoto);
        toTopTool = view.findViewById(R.id.itemToTop);
        effectTool = view.findViewById(R.id.itemEffect);
        cropTool = view.findViewById(R.id.itemCrop);
        flipHorTool = view.findViewById(R.id.itemFlipHor);
        flipVerTool = view.findViewById(R.id.itemFlipVer);
        zoomInTool = view.findViewById(R.id.itemZoomIn);
        zoomOutTool = view.findViewById(R.id.itemZoomOut);
        rotateTool = view.findViewById(R.id.itemRotateRight);
    }

    /**
     * Visibility changes leave the click handlers attached; a hidden view receives no taps.
     */
    public void setChangePhotoVisibility(int visibility) {
        changePhotoTool.setVisibility(visibility);
        invalidate();
    }

    public void setCropVisibility(int visibility) {
        cropTool.setVisibility(visibility);
        invalidate();
    }

    public void setEffectVisibility(int visibility) {
        effectTool.setVisibility(visibility);
        invalidate();
    }

    public void setFlipHorVisibility(int visibility) {
        flipHorTool.setVisibility(visibility);
        invalidate();
    }

    public void setFlipVerVisibility(int visibility) {
        flipVerTool.setVisibility(visibility);
        invalidate();
    }

    public void setOnFrameDetailToolsClickListener(OnFrameDetailToolsClickListener listener) {
        this.listener = listener;
    }

    public void setRotateVisibility(int visibility) {
        rotateTool.setVisibility(visibility);
        invalidate();
    }

    public void setToTopVisibility(int visibility) {
        toTopTool.setVisibility(visibility);
        invalidate();
    }

    public void setZoomInVisibility(int visibility) {
        zoomInTool.setVisibility(visibility);
        invalidate();
    }

    public void setZoomOutVisibility(int visibility) {
        zoomOutTool.setVisibility(visibility);
        invalidate();
    }

    /**
     * Each handler ignores its view argument and calls the public select method, so code can
     * trigger the same action without a tap.
     */
    private void setClickListeners() {
        changePhotoTool.setOnClickListener((View v) ->
                selectChangePhoto());

        toTopTool.setOnClickListener((View v) ->
                selectToTop());

        effectTool.setOnClickListener((View v) ->
                selectEffect());

        cropTool.setOnClickListener((View v) ->
                selectCrop());

        flipHorTool.setOnClickListener((View v) ->
                selectFlipHor());

        flipVerTool.setOnClickListener((View v) ->
                selectFlipVer());

        zoomInTool.setOnClickListener((View v) ->
                selectZoomIn());

        zoomOutTool.setOnClickListener((View v) ->
                selectZoomOut());

        rotateTool.setOnClickListener((View v) ->
                selectRotate());
    }

    /**
     * No state changes before the callback, so each repeated tap fires the callback again.
     */
    public void selectChangePhoto() {
        if (listener != null) listener.onChangePhotoSelected();
    }

    public void selectToTop() {
        if (listener != null) listener.onToTopSelected();
    }

    public void selectEffect() {
        if (listener != null) listener.onEffectSelected();
    }

    public void selectCrop() {
        if (listener != null) listener.onCropSelected();
    }

    /**
     * Horizontal and vertical flips are separate callbacks; what each does to the image is left to
     * the listener.
     */
    public void selectFlipHor() {
        if (listener != null) listener.onFlipHorSelected();
    }

    public void selectFlipVer() {
        if (listener != null) listener.onFlipVerSelected();
    }

    /**
     * Zoom in and zoom out arrive as two events with no step size; the listener chooses the
     * amount.
     */
    public void selectZoomIn() {
        if (listener != null) listener.onZoomInSelected();
    }

    public void selectZoomOut() {
        if (listener != null) listener.onZoomOutSelected();
    }

    public void selectRotate() {
        if (listener != null) listener.onRotateSelected();
    }


    /**
     * Nine callbacks, one per bound item; an implementation must handle all of them.
     */
    public interface OnFrameDetailToolsClickListener {
        void onChangePhotoSelected();

        void onToTopSelected();

        void onEffectSelected();

        void onCropSelected();

        void onFlipHorSelected();

        void onFlipVerSelected();

        void onZoomInSelected();

        void onZoomOutSelected();

        void onRotateSelected();
    }
}
