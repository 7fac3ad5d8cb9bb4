// Stand-in for the DrawingView library (not served here): touches draw strokes with the brush
// settings; the eraser brush clears what lies under it. setDispatch(false) leaves touches alone.
package com.raed.drawingview;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.raed.drawingview.brushes.BrushSettings;

import java.util.ArrayList;
import java.util.List;

public class DrawingView extends View {
    public interface OnDrawListener {
        void onDraw();
    }

    private final BrushSettings brushSettings = new BrushSettings();
    private final List<Path> paths = new ArrayList<>();
    private final List<Paint> paints = new ArrayList<>();
    private boolean dispatch = true;
    private boolean undoAndRedoEnable;
    private OnDrawListener onDrawListener;

    public DrawingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    public BrushSettings getBrushSettings() {
        return brushSettings;
    }

    public void setUndoAndRedoEnable(boolean enable) {
        // The flag is only stored and no stroke history is kept, while the library records strokes
        // for undo and redo once this is enabled.
        undoAndRedoEnable = enable;
    }

    public void setDispatch(boolean dispatch) {
        this.dispatch = dispatch;
    }

    public void setOnDrawListener(OnDrawListener listener) {
        onDrawListener = listener;
    }

    public void clear() {
        paths.clear();
        paints.clear();
        invalidate();
    }

    /** The paint of a stroke with the current settings. */
    Paint brushPaint() {
        float density = getResources().getDisplayMetrics().density;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(brushSettings.getColor());
        paint.setStrokeWidth((2 + brushSettings.getSelectedBrushSize() * 20) * density);
        switch (brushSettings.getSelectedBrush()) {
            case 1:
                paint.setStrokeCap(Paint.Cap.SQUARE);
                paint.setStrokeJoin(Paint.Join.MITER);
                break;
            case 2:
                paint.setMaskFilter(new BlurMaskFilter(paint.getStrokeWidth() / 2, BlurMaskFilter.Blur.NORMAL));
                break;
            case 3:
                paint.setAlpha(128);
                break;
            case 4:
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                break;
        }
        return paint;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int i = 0; i < paths.size(); i++) canvas.drawPath(paths.get(i), paints.get(i));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!dispatch) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                Path path = new Path();
                path.moveTo(event.getX(), event.getY());
                paths.add(path);
                paints.add(brushPaint());
                break;
            case MotionEvent.ACTION_MOVE:
                if (paths.isEmpty()) return false;
                paths.get(paths.size() - 1).lineTo(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_UP:
                if (onDrawListener != null) onDrawListener.onDraw();
                break;
        }
        invalidate();
        return true;
    }
}
