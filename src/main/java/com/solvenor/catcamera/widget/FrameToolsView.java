/*
 * Presents a scrolling row of nine frame-editor items and forwards each tap to one listener. Six
 * of them, photo frame, filter, background, sticker, draw and text, record a ToolCategory in type
 * before their callback, so getType inside the callback already returns the new category. Both
 * shorter constructors delegate to the three-argument one, so init runs once per instance. Every
 * item has a public visibility setter that hides or shows it and requests a redraw.
 */
package com.solvenor.catcamera.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;

import app.R;
import app.editor.panels.ToolCategory;

public class FrameToolsView extends HorizontalScrollView {

    public ItemToolView photoFrameTool;
    public ItemToolView filterTool;
    public ItemToolView backgroundTool;
    public ItemToolView stickerTool;
    public ItemToolView drawTool;
    public ItemToolView textTool;
    public ItemToolView shareTool;
    public ItemToolView feedbackTool;
    public ItemToolView adsTool;

    public OnFrameToolsClickListener listener;
    /**
     * Holds the last category chosen; starts as UNKNOWN.
     */
    public ToolCategory type = ToolCategory.UNKNOWN;

    public FrameToolsView(Context context) {
        // Passes null attrs, so the three-argument constructor and init run with no XML
        // attributes.
        this(context, null);
    }


    public FrameToolsView(Context context, AttributeSet attrs) {
        // A defStyleAttr of 0 means no default style attribute is applied.
        this(context, attrs, 0);
    }

    public FrameToolsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Views are bound before listeners are attached; setClickListeners dereferences every field,
     * so an id missing from view_frame_tools throws a NullPointerException during construction.
     */
    private void init(Context context) {
        View view = inflate(context, R.layout.view_frame_tools, this);
        bindViews(view);
        setClickListeners();
    }

    private void bindViews(View view) {
        photoFrameTool = view.findViewById(R.id.itemPhotoFrames);
        filterTool = view.findViewById(R.id.itemFilter);
        backgroundTool = view.findViewById(R.id.itemBackground);
        stickerTool = view.findViewById(R.id.itemSticker);
        drawTool = view.findViewById(R.id.itemDraw);
        textTool = view.findViewById(R.id.itemText);
        shareTool = view.findViewById(R.id.itemShare);
        feedbackTool = view.findViewById(R.id.itemFeedback);
        adsTool = view.findViewById(R.id.itemAds);
    }

    public ToolCategory getType() {
        return type;
    }

    /**
     * Hiding an item changes neither type nor its click handler.
     */
    public void setAdsVisibility(int visibility) {
        adsTool.setVisibility(visibility);
        invalidate();
    }

    public void setBackgroundVisibility(int visibility) {
        backgroundTool.setVisibility(visibility);
        invalidate();
    }

    public void setDrawVisibility(int visibility) {
        drawTool.setVisibility(visibility);
        invalidate();
    }

    public void setFeedbackVisibility(int visibility) {
        feedbackTool.setVisibility(visibility);
        invalidate();
    }

    public void setFilterVisibility(int visibility) {
        filterTool.setVisibility(visibility);
        invalidate();
    }

    public void setOnFrameToolsClickListener(OnFrameToolsClickListener listener) {
        this.listener = listener;
    }

    public void setPhotoFramesVisibility(int visibility) {
        photoFrameTool.setVisibility(visibility);
        invalidate();
    }

    public void setShareVisibility(int visibility) {
        shareTool.setVisibility(visibility);
        invalidate();
    }

    public void setStickerVisibility(int visibility) {
        stickerTool.setVisibility(visibility);
        invalidate();
    }

    public void setTextVisibility(int visibility) {
        textTool.setVisibility(visibility);
        invalidate();
    }

    private void setClickListeners() {
        photoFrameTool.setOnClickListener((View v) ->
                selectPhotoFrame());

        filterTool.setOnClickListener((View v) ->
                selectFilter());

        backgroundTool.setOnClickListener((View v) ->
                selectBackground());

        stickerTool.setOnClickListener((View v) ->
                selectSticker());

        drawTool.setOnClickListener((View v) ->
                selectDraw());

        textTool.setOnClickListener((View v) ->
                selectText());

        // Share, feedback and ads do not select a category. They map to selectShare,
        // selectFeedback and selectAds. All three set type to UNKNOWN but fire different
        // callbacks.
        shareTool.setOnClickListener((View v) ->
                selectShare());

        feedbackTool.setOnClickListener((View v) ->
                selectFeedback());

        adsTool.setOnClickListener((View v) ->
                selectAds());
    }

    /**
     * Reached from the ads tool. Fires onAdsSelected after type returns to UNKNOWN.
     */
    public void selectAds() {
        type = ToolCategory.UNKNOWN;
        if (listener != null) listener.onAdsSelected();
    }


    public void selectBackground() {
        type = ToolCategory.BACKGROUND_TYPE;
        if (listener != null) listener.onBackgroundSelected();
    }

    public void selectDraw() {
        type = ToolCategory.DRAW_TYPE;
        if (listener != null) listener.onDrawSelected();
    }

    /**
     * After a feedback tap getType reports UNKNOWN, so any category chosen earlier is no longer
     * recorded.
     */
    public void selectFeedback() {
        type = ToolCategory.UNKNOWN;
        if (listener != null) listener.onFeedbackSelected();
    }

    public void selectFilter() {
        type = ToolCategory.FILTER_TYPE;
        if (listener != null) listener.onFilterSelected();
    }

    /**
     * PHOTO_FRAME_TYPE is stored before notifying, so getType inside onPhotoFrameSelected already
     * returns it.
     */
    public void selectPhotoFrame() {
        type = ToolCategory.PHOTO_FRAME_TYPE;
        if (listener != null) listener.onPhotoFrameSelected();
    }

    /**
     * As with feedback and ads, a listener reading getType during onShareSelected sees UNKNOWN.
     */
    public void selectShare() {
        type = ToolCategory.UNKNOWN;
        if (listener != null) listener.onShareSelected();
    }

    public void selectSticker() {
        type = ToolCategory.STICKER_TYPE;
        if (listener != null) listener.onStickerSelected();
    }

    public void selectText() {
        type = ToolCategory.TEXT_TYPE;
        if (listener != null) listener.onTextSelected();
    }


    /**
     * Nine callbacks; onShareSelected, onFeedbackSelected and onAdsSelected are the ones that
     * arrive with type set to UNKNOWN.
     */
    public interface OnFrameToolsClickListener {
        void onTextSelected();

        void onStickerSelected();

        void onBackgroundSelected();

        void onPhotoFrameSelected();

        void onFilterSelected();

        void onFeedbackSelected();

        void onAdsSelected();

        void onDrawSelected();

        void onShareSelected();
    }
}
