/*
 * Draws a bitmap scaled to the view's size, first translucent and then combined with a solid mask
 * color through XOR compositing. Callers set the bitmap, the layer alpha and the mask color, and
 * each of these redraws the view. The bitmap and the mask rectangle follow the view size in
 * onSizeChanged.
 */
package com.ralvavia.mixmergephoto.ui.blend;

import androidx.annotation.Nullable;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class BlendView extends View {

    public Bitmap bitmap;
    public Paint layerPaint;
    public Paint maskPaint;
    public Rect clipRect;

    public int viewHeight;
    public int viewWidth;
    public int alphaPhoto = 150;
    public int maskColor = Color.WHITE;

    public BlendView(Context context) {
        super(context);
        initPaints();
    }

    public BlendView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public BlendView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    private void initPaints() {

        // The view is drawn through a software layer, so the XOR steps in onDraw composite within
        // that offscreen layer.
        setLayerType(LAYER_TYPE_SOFTWARE, layerPaint);
        layerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Alpha runs from 0 to 255; the default of 150 draws the first bitmap pass at about 59%
        // opacity.
        layerPaint.setAlpha(alphaPhoto);

        maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.XOR));
        maskPaint.setColor(maskColor);
    }

    public int getAlphaPhoto() {
        return alphaPhoto;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // XOR leaves alpha at Sa + Da − 2·Sa·Da. For an opaque bitmap pixel over a transparent
        // one, the first pass leaves about 0.59, the opaque white rectangle turns it into 1 + 0.59
        // − 1.18 = 0.41, and the second bitmap pass brings it back to 0.59. Pixels where the
        // bitmap is transparent end at the mask color's alpha.
        if (bitmap != null && !bitmap.isRecycled()) {
            canvas.drawBitmap(bitmap, 0, 0, layerPaint);
            canvas.drawRect(clipRect, maskPaint);
            canvas.drawBitmap(bitmap, 0, 0, maskPaint);
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // onDraw draws the mask from clipRect, so clipRect has to be set here before any draw that
        // has a bitmap.
        viewWidth = w;
        viewHeight = h;
        clipRect = new Rect(0, 0, viewWidth, viewHeight);

        // An existing bitmap is rescaled to the new size without filtering.
        if (this.bitmap != null && !this.bitmap.isRecycled()) {
            bitmap = Bitmap.createScaledBitmap(bitmap, w, h, false);
        }
    }

    public void setAlpha(int alpha) {
        alphaPhoto = alpha;
        layerPaint.setAlpha(alpha);
        invalidate();
    }

    /**
     * Ignores null. Needs a laid-out view: before onSizeChanged the size is 0, and
     * Bitmap.createScaledBitmap rejects a zero width or height.
     */
    public void setBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            if (this.bitmap != null) {
                this.bitmap.recycle();
                this.bitmap = null;
            }
            this.bitmap = Bitmap.createScaledBitmap(bitmap, viewWidth, viewHeight, true);
            invalidate();
        }
    }

    /**
     * Sets the color used by both XOR passes; the color's alpha also sets how strongly the second
     * bitmap pass applies.
     */
    public void setColor(int color) {
        maskColor = color;
        maskPaint.setColor(color);
        invalidate();
    }
}
