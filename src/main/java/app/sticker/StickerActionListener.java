/*
 * Callbacks for sticker edits: text updates, selection count, reset and close.
 */
package app.sticker;

public interface StickerActionListener {

    void onUpdate(boolean textSticker, String text);

    void onSelect(int count);

    void onReset();

    void onClose();
}
