/*
 * A StickerIconEvent whose touch down, move and up handlers all do nothing, for icons that need no
 * action.
 */
package app.sticker;

import android.view.MotionEvent;

import com.xiaopo.flying.sticker.StickerIconEvent;

import com.xiaopo.flying.sticker.StickerView;

public class EmptyStickerListener implements StickerIconEvent {

    @Override
    public void onActionDown(StickerView sticker, MotionEvent event) {

    }

    @Override
    public void onActionUp(StickerView sticker, MotionEvent event) {

    }

    @Override
    public void onActionMove(StickerView sticker, MotionEvent event) {

    }
}
