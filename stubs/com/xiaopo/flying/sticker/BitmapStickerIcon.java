// Stand-in for the sticker library's BitmapStickerIcon (com.xiaopo.flying:sticker; no registry
// serves it): an icon drawn at one corner of the selected layer, with the event it runs.
package com.xiaopo.flying.sticker;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

public class BitmapStickerIcon {
    public static final float DEFAULT_ICON_RADIUS = 30f;
    public static final int LEFT_TOP = 0;
    public static final int RIGHT_TOP = 1;
    public static final int LEFT_BOTTOM = 2;
    public static final int RIGHT_BOTOM = 3;

    private final Drawable drawable;
    private final int position;
    private StickerIconEvent iconEvent;
    private float x;
    private float y;

    public BitmapStickerIcon(Drawable drawable, int gravity) {
        this.drawable = drawable;
        this.position = gravity;
    }

    public void setIconEvent(StickerIconEvent iconEvent) {
        this.iconEvent = iconEvent;
    }

    /** Puts the icon on its corner of the layer's mapped bound points. */
    void place(float[] boundPoints) {
        x = boundPoints[2 * position];
        y = boundPoints[2 * position + 1];
    }

    /** The touch area is twice the drawn radius, as in the library. */
    boolean isTouched(float touchX, float touchY) {
        return Math.hypot(touchX - x, touchY - y) <= 2 * DEFAULT_ICON_RADIUS;
    }

    void draw(Canvas canvas, Paint paint) {
        canvas.drawCircle(x, y, DEFAULT_ICON_RADIUS, paint);
        float r = DEFAULT_ICON_RADIUS * 0.7f;
        drawable.setBounds((int) (x - r), (int) (y - r), (int) (x + r), (int) (y + r));
        drawable.draw(canvas);
    }

    void onActionDown(StickerView stickerView, MotionEvent event) {
        if (iconEvent != null) iconEvent.onActionDown(stickerView, event);
    }

    void onActionMove(StickerView stickerView, MotionEvent event) {
        if (iconEvent != null) iconEvent.onActionMove(stickerView, event);
    }

    void onActionUp(StickerView stickerView, MotionEvent event) {
        if (iconEvent != null) iconEvent.onActionUp(stickerView, event);
    }
}
