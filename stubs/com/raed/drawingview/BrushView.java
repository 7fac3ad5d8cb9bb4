// Stand-in for the DrawingView library (not served here): a preview stroke of the drawing view's
// current brush.
package com.raed.drawingview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class BrushView extends View {
    private DrawingView drawingView;

    public BrushView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    public void setDrawingView(DrawingView drawingView) {
        this.drawingView = drawingView;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (drawingView == null) return;
        Path path = new Path();
        path.moveTo(getWidth() * 0.1f, getHeight() * 0.6f);
        path.cubicTo(getWidth() * 0.35f, getHeight() * 0.1f, getWidth() * 0.65f, getHeight() * 0.9f,
                getWidth() * 0.9f, getHeight() * 0.4f);
        canvas.drawPath(path, drawingView.brushPaint());
    }
}
