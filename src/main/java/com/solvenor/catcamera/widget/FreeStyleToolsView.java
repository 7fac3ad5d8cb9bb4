/*
 * Lays out a scrolling row of eight freestyle tools and maps each tap to a ToolCategory and a
 * listener callback. Unlike the other tool views it keeps no fields for the items: it looks each
 * one up by id once, right after inflating, and attaches a click handler. Each select method
 * stores the category in type before notifying, so getType reflects the tap during the callback.
 * This class offers no way to hide an item.
 */
package com.solvenor.catcamera.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;

import app.R;
import app.editor.panels.ToolCategory;

public class FreeStyleToolsView extends HorizontalScrollView {

    public OnFreeStyleToolsClickListener listener;
    public ToolCategory type = ToolCategory.UNKNOWN;

    public FreeStyleToolsView(Context context) {
        super(context);
        init(context);
    }

    public FreeStyleToolsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FreeStyleToolsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * setClickListeners depends on the layout just inflated, since findViewById searches this
     * view's children.
     */
    private void init(Context context) {
        inflate(context, R.layout.view_freestyle_tools, this);
        setClickListeners();
    }

    private void setClickListeners() {
        // findViewById returns null for an id absent from view_freestyle_tools, so the chained
        // setOnClickListener call would throw during construction.
        findViewById(R.id.itemAddMore).setOnClickListener((View v) ->
                selectAddMore());

        findViewById(R.id.itemFilter).setOnClickListener((View v) ->
                selectFilter());

        findViewById(R.id.itemRatio).setOnClickListener((View v) ->
                selectRatio());

        findViewById(R.id.itemOverlay).setOnClickListener((View v) ->
                selectOverlay());

        findViewById(R.id.itemBackground).setOnClickListener((View v) ->
                selectBackground());

        findViewById(R.id.itemSticker).setOnClickListener((View v) ->
                selectSticker());

        findViewById(R.id.itemText).setOnClickListener((View v) ->
                selectText());

        findViewById(R.id.itemBorder).setOnClickListener((View v) ->
                selectBorder());
    }

    /**
     * With no listener set, a tap still updates type but nothing is notified.
     */
    public void selectAddMore() {
        type = ToolCategory.ADD_MORE_TYPE;
        if (listener != null) listener.onAddMoreSelected();
    }

    public void selectBackground() {
        type = ToolCategory.BACKGROUND_TYPE;
        if (listener != null) listener.onBackgroundSelected();
    }

    public void selectBorder() {
        type = ToolCategory.BORDER_TYPE;
        if (listener != null) listener.onBorderSelected();
    }

    public void selectFilter() {
        type = ToolCategory.FILTER_TYPE;
        if (listener != null) listener.onFilterSelected();
    }

    public void selectOverlay() {
        type = ToolCategory.OVERLAY_TYPE;
        if (listener != null) listener.onOverlaySelected();
    }

    public void selectRatio() {
        type = ToolCategory.RATIO_TYPE;
        if (listener != null) listener.onRatioSelected();
    }

    public void selectSticker() {
        type = ToolCategory.STICKER_TYPE;
        if (listener != null) listener.onStickerSelected();
    }

    public void selectText() {
        type = ToolCategory.TEXT_TYPE;
        if (listener != null) listener.onTextSelected();
    }

    public ToolCategory getType() {
        return type;
    }

    public void setOnFreeStyleToolsClickListener(OnFreeStyleToolsClickListener listener) {
        this.listener = listener;
    }


    /**
     * Eight callbacks, matching the eight item ids wired in setClickListeners.
     */
    public interface OnFreeStyleToolsClickListener {
        void onRatioSelected();
        void onBorderSelected();
        void onTextSelected();
        void onBackgroundSelected();
        void onFilterSelected();
        void onAddMoreSelected();
        void onStickerSelected();
        void onOverlaySelected();
    }
}
