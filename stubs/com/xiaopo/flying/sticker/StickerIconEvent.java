// Stand-in for the sticker library's StickerIconEvent (com.xiaopo.flying:sticker; no registry
// serves it): what an icon at a corner of the selected layer does with the touch that starts on it.
package com.xiaopo.flying.sticker;

import android.view.MotionEvent;

public interface StickerIconEvent {
    void onActionDown(StickerView stickerView, MotionEvent event);

    void onActionMove(StickerView stickerView, MotionEvent event);

    void onActionUp(StickerView stickerView, MotionEvent event);
}
