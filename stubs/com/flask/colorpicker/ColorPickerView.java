// Stand-in for the QuadFlask colour picker's view (not served here): a wheel of colour swatches,
// `density` rings of hues from white at the centre to full colour at the rim; a tap picks the
// swatch under the finger.
package com.flask.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

public class ColorPickerView extends View {
    public enum WHEEL_TYPE { FLOWER, CIRCLE }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int density = 10;
    private int selectedColor = Color.WHITE;

    public ColorPickerView(Context context) {
        super(context);
        ring.setStyle(Paint.Style.STROKE);
        ring.setStrokeWidth(4);
    }

    public void setDensity(int density) {
        this.density = Math.max(2, density);
        invalidate();
    }

    public void setSelectedColor(int color) {
        selectedColor = color;
        invalidate();
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    /** The swatch colour of ring {@code r} (0 = centre) at angle {@code step} of that ring. */
    int swatchColor(int r, int step) {
        int steps = Math.max(1, r * 6);
        return Color.HSVToColor(new float[]{360f * step / steps, (float) r / (density - 1), 1f});
    }

    private float cell() {
        return Math.min(getWidth(), getHeight()) / (2f * density);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int w = MeasureSpec.getSize(widthSpec);
        setMeasuredDimension(w, w);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f, cell = cell();
        for (int r = 0; r < density; r++) {
            int steps = Math.max(1, r * 6);
            for (int s = 0; s < steps; s++) {
                double a = 2 * Math.PI * s / steps;
                float x = cx + (float) (Math.cos(a) * r * cell), y = cy + (float) (Math.sin(a) * r * cell);
                int c = swatchColor(r, s);
                paint.setColor(c);
                canvas.drawCircle(x, y, cell * 0.45f, paint);
                if (c == selectedColor) {
                    canvas.drawCircle(x, y, cell * 0.5f, ring);
                }
            }
        }
    }

    /**
     * A tap only stores the swatch under the finger and redraws. The library's view also notifies
     * its colour-changed and colour-selected listeners, and this stub has none.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float cell = cell();
        if (cell <= 0) {
            return false;
        }
        float dx = event.getX() - getWidth() / 2f, dy = event.getY() - getHeight() / 2f;
        int r = Math.min(density - 1, Math.round((float) Math.hypot(dx, dy) / cell));
        int steps = Math.max(1, r * 6);
        double a = Math.atan2(dy, dx);
        int s = (int) Math.round((a < 0 ? a + 2 * Math.PI : a) / (2 * Math.PI) * steps) % steps;
        setSelectedColor(swatchColor(r, s));
        return true;
    }
}
