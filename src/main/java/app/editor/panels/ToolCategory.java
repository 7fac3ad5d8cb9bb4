/*
 * Names the editor's tool categories, each with a fixed English label that getLocalizedLabel maps
 * to a string resource. UNKNOWN has an empty label and localizes to an empty string.
 */
package app.editor.panels;

import android.content.Context;

import app.R;

public enum ToolCategory {
    LAYOUT_TYPE("Layout"),
    RATIO_TYPE("Ratio"),
    BORDER_TYPE("Border"),
    CORNER_TYPE("Corner"),
    PHOTO_FRAME_TYPE("Photo Frames"),
    FILTER_TYPE("Filter"),
    BACKGROUND_TYPE("Background"),
    SHAPE_COLOR_TYPE("Shape Color"),
    STICKER_TYPE("Sticker"),
    DRAW_TYPE("Draw"),
    TEXT_TYPE("Text"),
    TOOLS_TYPE("Tools"),
    EFFECT_TYPE("Effect"),
    BRUSH_TYPE("Brush"),
    OVERLAY_TYPE("Overlay"),
    TRANSFORM_TYPE("Transform"),
    ADD_MORE_TYPE("Add More"),
    UNKNOWN("");

    ToolCategory(String label) {
        this.label = label;
    }

    /**
     * getLocalizedLabel matches on this text, so a label changed here must also change in its
     * case, or that category falls to the default and shows as empty.
     */
    public String label;

    public String getLabel() {
        return label;
    }
    
    public String getLocalizedLabel(Context context) {
        // Switches on the label text, not on the constant, so each case string must match its
        // constructor label exactly.
        switch (label) {
            case "Layout":
                return context.getResources().getString(R.string.layout_type);
            case "Ratio":
                return context.getResources().getString(R.string.ratio_type);
            case "Border":
                return context.getResources().getString(R.string.border_type);
            case "Corner":
                return context.getResources().getString(R.string.corner_type);
            case "Photo Frames":
                return context.getResources().getString(R.string.photo_frame_type);
            case "Filter":
                return context.getResources().getString(R.string.filter_type);
            case "Background":
                return context.getResources().getString(R.string.background_type);
            case "Shape Color":
                return context.getResources().getString(R.string.shape_color_type);
            case "Sticker":
                return context.getResources().getString(R.string.sticker_type);
            case "Draw":
                return context.getResources().getString(R.string.draw_type);
            case "Text":
                return context.getResources().getString(R.string.text_type);
            case "Tools":
                return context.getResources().getString(R.string.tool_type);
            case "Effect":
                return context.getResources().getString(R.string.effect_type);
            case "Brush":
                return context.getResources().getString(R.string.brush_type);
            case "Overlay":
                return context.getResources().getString(R.string.overlay_type);
            case "Transform":
                return context.getResources().getString(R.string.transform_type);
            case "Add More":
                return context.getResources().getString(R.string.add_more_type);
            default:
                return "";
        }
    }

    /**
     * Compares labels, not identity; every label is distinct, so this is true only for the same
     * constant as long as no label is reassigned.
     */
    public boolean hasSameLabel(ToolCategory instance) {
        return label.equals(instance.getLabel());
    }
}
