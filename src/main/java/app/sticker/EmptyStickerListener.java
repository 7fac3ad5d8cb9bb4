package app.sticker;

import android.view.MotionEvent;

import app.shapes.n;

import com.xiaopo.flying.sticker.StickerView;

/**
 * Implements n with all three callbacks empty, so every event passed in is ignored.
 */
public class EmptyStickerListener implements n {

    @Override
    public void a(StickerView sticker, MotionEvent event) {

    }

    @Override
    public void b(StickerView sticker, MotionEvent event) {

    }

    @Override
    public void c(StickerView sticker, MotionEvent event) {

    }
}
