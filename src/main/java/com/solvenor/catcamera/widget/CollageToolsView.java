/*
 * Shows a horizontally scrolling row of ten collage tool items and turns each tap into a category
 * selection plus a callback. setClickListeners wires every item to a select method, which first
 * records the category in type and then calls the matching method of the single registered
 * listener. Because type is set before the callback, a listener can call getType inside it and see
 * the tool just chosen. type starts as UNKNOWN and afterwards holds the last selection, even if
 * that tool is later hidden. Visibility setters show or hide single items and request a redraw.
 */
package com.solvenor.catcamera.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;

import app.R;
import app.editor.panels.ToolCategory;

public class CollageToolsView extends HorizontalScrollView {

    public ItemToolView layoutTool;
    public ItemToolView filterTool;
    public ItemToolView overlayTool;
    public ItemToolView backgroundTool;
    public ItemToolView borderColorTool;
    public ItemToolView textTool;
    public ItemToolView stickerTool;
    public ItemToolView ratioTool;
    public ItemToolView borderTool;
    public ItemToolView cornerTool;

    public OnCollageToolsClickListener listener;
    /**
     * Stays UNKNOWN until the first select call; no method here sets it back.
     */
    public ToolCategory type = ToolCategory.UNKNOWN;

    public CollageToolsView(Context context) {
        super(context);
        init(context);
    }

    public CollageToolsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CollageToolsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * bindViews must run before setClickListeners, which dereferences every bound field; an id
     * missing from view_collage_tools leaves its field null and fails there.
     */
    private void init(Context context) {
        View view = inflate(context, R.layout.view_collage_tools, this);
        bindViews(view);
        setClickListeners();
    }

    private void bindViews(View view) {
        layoutTool = view.findViewById(R.id.itemLayout);
        filterTool = view.findViewById(R.id.itemFilter);
        overlayTool = view.findViewById(R.id.itemOverlay);
        backgroundTool = view.findViewById(R.id.itemBackground);
        borderColorTool = view.findViewById(R.id.itemBorderColor);
        textTool = view.findViewById(R.id.itemText);
        stickerTool = view.findViewById(R.id.itemSticker);
        ratioTool = view.findViewById(R.id.itemRatio);
        borderTool = view.findViewById(R.id.itemBorder);
        cornerTool = view.findViewById(R.id.itemCorner);
    }

    /**
     * This setter is private, like those for filter, overlay, sticker and text, so code outside
     * the class cannot hide these items; the border, corner, layout, ratio and shape color setters
     * are public.
     */
    private void setBackgroundVisibility(int visibility) {
        backgroundTool.setVisibility(visibility);
        invalidate();
    }

    private void setFilterAllVisibility(int visibility) {
        filterTool.setVisibility(visibility);
        invalidate();
    }

    /**
     * This toggles overlayTool; filterTool is toggled by setFilterAllVisibility.
     */
    private void setFilterVisibility(int visibility) {
        overlayTool.setVisibility(visibility);
        invalidate();
    }

    private void setStickerVisibility(int visibility) {
        stickerTool.setVisibility(visibility);
        invalidate();
    }

    private void setTextVisibility(int visibility) {
        textTool.setVisibility(visibility);
        invalidate();
    }

    public ToolCategory getType() {
        return type;
    }

    public void setBorderVisibility(int visibility) {
        borderTool.setVisibility(visibility);
        invalidate();
    }

    public void setCornerVisibility(int visibility) {
        cornerTool.setVisibility(visibility);
        invalidate();
    }

    public void setLayoutVisibility(int visibility) {
        layoutTool.setVisibility(visibility);
        invalidate();
    }

    public void setOnCollageToolsClickListener(OnCollageToolsClickListener listener) {
        this.listener = listener;
    }

    public void setRatioVisibility(int visibility) {
        ratioTool.setVisibility(visibility);
        invalidate();
    }

    /**
     * Drives borderColorTool, whose tap reports SHAPE_COLOR_TYPE through onShapeColorSelected.
     */
    public void setShapeColorVisibility(int visibility) {
        borderColorTool.setVisibility(visibility);
        invalidate();
    }

    /**
     * Each lambda ignores the tapped view and goes through the public select method, so calling a
     * select method from code behaves exactly like a tap.
     */
    private void setClickListeners() {
        layoutTool.setOnClickListener((View v) -> selectLayout());

        filterTool.setOnClickListener((View v) -> selectFilter());

        overlayTool.setOnClickListener((View v) -> selectOverlay());

        backgroundTool.setOnClickListener((View v) -> selectBackground());

        borderColorTool.setOnClickListener((View v) -> selectShapeColor());

        textTool.setOnClickListener((View v) -> selectText());

        stickerTool.setOnClickListener((View v) -> selectSticker());

        ratioTool.setOnClickListener((View v) -> selectRatio());

        borderTool.setOnClickListener((View v) -> selectBorder());

        cornerTool.setOnClickListener((View v) -> selectCorner());
    }

    /**
     * Every select method follows this pattern: record the category, then notify if a listener is
     * set; with none, a tap still changes type.
     */
    public void selectBorder() {
        type = ToolCategory.BORDER_TYPE;
        if (listener != null) listener.onBorderSelected();
    }

    public void selectCorner() {
        type = ToolCategory.CORNER_TYPE;
        if (listener != null) listener.onCornerSelected();
    }

    public void selectFilter() {
        type = ToolCategory.FILTER_TYPE;
        if (listener != null) listener.onFilterSelected();
    }

    public void selectLayout() {
        type = ToolCategory.LAYOUT_TYPE;
        if (listener != null) listener.onLayoutSelected();
    }

    public void selectOverlay() {
        type = ToolCategory.OVERLAY_TYPE;
        if (listener != null) listener.onOverlaySelected();
    }

    public void selectRatio() {
        type = ToolCategory.RATIO_TYPE;
        if (listener != null) listener.onRatioSelected();
    }

    public void selectShapeColor() {
        type = ToolCategory.SHAPE_COLOR_TYPE;
        if (listener != null) listener.onShapeColorSelected();
    }

    public void selectSticker() {
        type = ToolCategory.STICKER_TYPE;
        if (listener != null) listener.onStickerSelected();
    }

    public void selectText() {
        type = ToolCategory.TEXT_TYPE;
        if (listener != null) listener.onTextSelected();
    }
    public void selectBackground() {
        type = ToolCategory.BACKGROUND_TYPE;
        if (listener != null) listener.onBackgroundSelected();
    }


    /**
     * Ten callbacks, one per tool; an implementation must provide all ten even if it hides some
     * items.
     */
    public interface OnCollageToolsClickListener {
        void onRatioSelected();
        void onCornerSelected();
        void onTextSelected();
        void onStickerSelected();
        void onBackgroundSelected();
        void onOverlaySelected();
        void onLayoutSelected();
        void onBorderSelected();
        void onShapeColorSelected();
        void onFilterSelected();
    }
}
