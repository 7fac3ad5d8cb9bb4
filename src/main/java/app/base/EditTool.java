/*
 * Lists the editing tools the editor can switch between.
 */
package app.base;

public enum EditTool {
    BRUSH,
    TEXT,
    OVERLAY,
    ERASER,
    FILTER,
    EMOJI,
    STICKER,
    TRANSFORM
}
