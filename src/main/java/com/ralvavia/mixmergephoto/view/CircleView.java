/*
 * Draws a filled circle of a settable color with a white outline whose width grows when the view
 * is marked as chosen. The circle is centered in the padded area and sized to its shorter side.
 * Both setters store the new value and invalidate, and onDraw applies it to the paints on the next
 * draw.
 */
package com.ralvavia.mixmergephoto.view;

import androidx.annotation.Nullable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class CircleView extends View {
    public static final int DEFAULT_COLOR = Color.RED;
    public static final int DEFAULT_STROKE_WIDTH = 3;
    public static final int SELECTED_STROKE_WIDTH = 8;
    public int circleColor = DEFAULT_COLOR;
    public Paint fillPaint;
    public int strokeWidth = DEFAULT_STROKE_WIDTH;
    public Paint strokePaint;

    public CircleView(Context context) {
        super(context);
        initPaints();
    }

    public CircleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public CircleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    /**
     * Called from every constructor so both paints exist before the first onDraw. The fill color
     * and stroke width are set again on each draw.
     */
    private void initPaints() {
        this.fillPaint = new Paint();
        this.fillPaint.setAntiAlias(true);
        this.strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.strokePaint.setColor(Color.WHITE);
        this.strokePaint.setStyle(Paint.Style.STROKE);
        this.strokePaint.setStrokeWidth(this.strokeWidth);
    }

    public int getCircleColor() {
        return this.circleColor;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        int paddingLeft = getPaddingLeft();
        int width2 = width - (getPaddingRight() + paddingLeft);
        int paddingTop = getPaddingTop();
        int height2 = height - (getPaddingBottom() + paddingTop);
        // Example: a 100×80 view with 10 padding on each side leaves 80×60, so the radius is 30
        // and the center is (50,40).
        int radius = Math.min(width2, height2) / 2;
        int x = paddingLeft + (width2 / 2);
        int y = paddingTop + (height2 / 2);
        this.fillPaint.setColor(this.circleColor);
        this.strokePaint.setStrokeWidth(this.strokeWidth);
        canvas.drawCircle(x, y, radius, this.fillPaint);
        // The outline is drawn inset by half its width so that it lies over the edge of the fill.
        // The selected width 8 gives a ring radius of 26, covering 22 to 30. With the default
        // width 3, integer halving gives 1, so the ring sits at radius 29.
        canvas.drawCircle(x, y, radius - (this.strokeWidth / 2), this.strokePaint);
    }

    public void setCircleColor(int color) {
        this.circleColor = color;
        invalidate();
    }

    public void setViewChoose(boolean isChoosed) {
        // Picks 8 when chosen and 3 otherwise.
        this.strokeWidth = isChoosed ? SELECTED_STROKE_WIDTH : DEFAULT_STROKE_WIDTH;
        invalidate();
    }
}
