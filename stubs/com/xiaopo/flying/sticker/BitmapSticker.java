// Stand-in for the bitmap layer of the modified sticker library the app uses (not in the public
// com.xiaopo.flying:sticker; no registry serves it), written from the mixer's calls: a photo layer
// with its own opacity (0..255) and blur (0..100), the blur being a soft edge that fades the photo
// into what lies under it, over up to a quarter of its shorter side.
package com.xiaopo.flying.sticker;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class BitmapSticker extends Sticker {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private Bitmap bitmap;
    private Bitmap shown;
    private int blur;

    public BitmapSticker(Bitmap bitmap, int alpha, int blur) {
        this.bitmap = bitmap;
        this.blur = blur;
        paint.setAlpha(alpha);
        shown = softenEdge();
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        shown = softenEdge();
    }

    public int getBlur() {
        return blur;
    }

    public void setBlur(int blur) {
        this.blur = blur;
        shown = softenEdge();
    }

    public int getAlpha() {
        return paint.getAlpha();
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.save();
        canvas.concat(getMatrix());
        canvas.drawBitmap(shown, 0, 0, paint);
        canvas.restore();
    }

    @Override
    public int getWidth() {
        return bitmap.getWidth();
    }

    @Override
    public int getHeight() {
        return bitmap.getHeight();
    }

    @Override
    public Drawable getDrawable() {
        BitmapDrawable drawable = new BitmapDrawable(Resources.getSystem(), shown);
        drawable.setAlpha(paint.getAlpha());
        return drawable;
    }

    private Bitmap softenEdge() {
        float radius = Math.min(bitmap.getWidth(), bitmap.getHeight()) * blur / 800f;
        if (radius < 1) return bitmap;
        Bitmap out = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint mask = new Paint(Paint.ANTI_ALIAS_FLAG);
        mask.setMaskFilter(new BlurMaskFilter(radius, BlurMaskFilter.Blur.NORMAL));
        canvas.drawRect(radius, radius, bitmap.getWidth() - radius, bitmap.getHeight() - radius, mask);
        Paint image = new Paint(Paint.FILTER_BITMAP_FLAG);
        image.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0, 0, image);
        return out;
    }
}
