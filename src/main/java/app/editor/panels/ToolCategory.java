package app.editor.panels;

import android.content.Context;

import app.AppResources;

/**
 * Editor tool categories, each with an English label that also serves as the lookup key for its
 * localized string.
 */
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

    public String label;

    public String getLabel() {
        return label;
    }
    
    /**
     * Switches on the label, not the constant, so every label must match one of these cases.
     * UNKNOWN and any unmatched label give "".
     */
    public String getLocalizedLabel(Context context) {
        switch (label) {
            case "Layout":
                return context.getResources().getString(AppResources.StringIds.layout_type);
            case "Ratio":
                return context.getResources().getString(AppResources.StringIds.ratio_type);
            case "Border":
                return context.getResources().getString(AppResources.StringIds.border_type);
            case "Corner":
                return context.getResources().getString(AppResources.StringIds.corner_type);
            case "Photo Frames":
                return context.getResources().getString(AppResources.StringIds.photo_frame_type);
            case "Filter":
                return context.getResources().getString(AppResources.StringIds.filter_type);
            case "Background":
                return context.getResources().getString(AppResources.StringIds.background_type);
            case "Shape Color":
                return context.getResources().getString(AppResources.StringIds.shape_color_type);
            case "Sticker":
                return context.getResources().getString(AppResources.StringIds.sticker_type);
            case "Draw":
                return context.getResources().getString(AppResources.StringIds.draw_type);
            case "Text":
                return context.getResources().getString(AppResources.StringIds.text_type);
            case "Tools":
                return context.getResources().getString(AppResources.StringIds.tool_type);
            case "Effect":
                return context.getResources().getString(AppResources.StringIds.effect_type);
            case "Brush":
                return context.getResources().getString(AppResources.StringIds.brush_type);
            case "Overlay":
                return context.getResources().getString(AppResources.StringIds.overlay_type);
            case "Transform":
                return context.getResources().getString(AppResources.StringIds.transform_type);
            case "Add More":
                return context.getResources().getString(AppResources.StringIds.add_more_type);
            default:
                return "";
        }
    }

    /**
     * Compares labels, so distinct constants with equal labels count as the same. A null argument
     * throws.
     */
    public boolean hasSameLabel(ToolCategory instance) {
        return label.equals(instance.getLabel());
    }
}
