/*
 * An image view that the user pans with one finger, and zooms and optionally rotates with two, by
 * editing a Matrix applied in MATRIX scale mode. On the first draw with a drawable, it fits the
 * image centered in the view, and later touches move it from there. Each gesture snapshots the
 * matrix in savedMatrix at its start. Every move event rebuilds the matrix from that snapshot plus
 * the total change since the start, so small per-event steps do not compound. The view is its own
 * touch listener and consumes every event.
 */
package com.ralvavia.mixmergephoto.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

import app.R;

public class ZoomImageView extends AppCompatImageView implements View.OnTouchListener {
    public static final String TAG = ZoomImageView.class.getSimpleName();
    /**
     * This initializer is overwritten in init, where the rotationEnabled attribute defaults to
     * false when absent.
     */
    public boolean rotationEnabled = true;
    public boolean matrixInitialized = false;
    public Matrix matrix = new Matrix();
    public Matrix savedMatrix = new Matrix();
    public Mode mode = Mode.NONE;
    public PointF startPoint = new PointF();
    public PointF midPoint = new PointF();
    /**
     * Finger distance and angle measured when the second finger went down. Scale and rotation
     * during a pinch are relative to these values.
     */
    public float oldDist = 1.0f;
    public float oldRotation = 0.0f;

    public enum Mode {
        NONE,
        DRAG,
        ZOOM
    }

    public ZoomImageView(Context context) {
        this(context, null, 0);
    }

    public ZoomImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ZoomImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        setOnTouchListener(this);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ZoomImageView, defStyle, 0);
        this.rotationEnabled = a.getBoolean(R.styleable.ZoomImageView_rotationEnabled, false);
        a.recycle();
        setScaleType(ImageView.ScaleType.MATRIX);
        // From here on the view's own image matrix is used, and setImageMatrix after each change
        // applies it.
        this.matrix = getImageMatrix();
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Runs once, on the first draw that has a drawable; a drawable set later is not re-fitted.
        // Example: a 200×100 image in a 400×400 view scales by 2 to 400×200 and shifts down 100 to
        // be centered.
        if (!this.matrixInitialized && getDrawable() != null) {
            RectF drawableRect = new RectF(0.0f, 0.0f, getDrawable().getIntrinsicWidth(), getDrawable().getIntrinsicHeight());
            RectF viewRect = new RectF(0.0f, 0.0f, getWidth(), getHeight());
            this.matrix.setRectToRect(drawableRect, viewRect, Matrix.ScaleToFit.CENTER);
            setImageMatrix(this.matrix);
            this.matrixInitialized = true;
        }
        super.onDraw(canvas);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Masking removes the pointer index bits, so POINTER_DOWN and POINTER_UP match whichever
        // finger caused them.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                this.savedMatrix.set(this.matrix);
                this.startPoint.set(event.getX(), event.getY());
                this.mode = Mode.DRAG;
                break;
            case MotionEvent.ACTION_UP:
            // Lifting any finger ends the gesture. Dragging does not resume with the remaining
            // finger until a new ACTION_DOWN.
            case MotionEvent.ACTION_POINTER_UP:
                this.mode = Mode.NONE;
                break;
            case MotionEvent.ACTION_MOVE:
                if (this.mode == Mode.DRAG) {
                    this.matrix.set(this.savedMatrix);
                    // The offset is measured from the touch-down point and applied to the
                    // snapshot, so the total drag is applied once. For example, moving from
                    // (10,10) to (40,25) translates by (30,15).
                    float translateX = event.getX() - this.startPoint.x;
                    float translateY = event.getY() - this.startPoint.y;
                    this.matrix.postTranslate(translateX, translateY);
                } else if (this.mode == Mode.ZOOM) {
                    float newDist = spacing(event);
                    // At 10 px apart or less, the pinch is ignored for scaling. Otherwise, fingers
                    // that start 100 px apart and move to 150 px scale the snapshot by 1.5 about
                    // the midpoint.
                    if (newDist > 10.0f) {
                        this.matrix.set(this.savedMatrix);
                        float scale = newDist / this.oldDist;
                        this.matrix.postScale(scale, scale, this.midPoint.x, this.midPoint.y);
                    }
                    if (this.rotationEnabled && (event.getPointerCount() == 2 || event.getPointerCount() == 3)) {
                        // The angle change since the second finger went down, from atan2 of the
                        // finger vector. For example, going from 0° to 30° rotates by 30° about
                        // the midpoint.
                        float newRotation = rotation(event) - this.oldRotation;
                        if (this.rotationEnabled) {
                            this.matrix.postRotate(newRotation, this.midPoint.x, this.midPoint.y);
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                this.oldDist = spacing(event);
                // Zoom mode, a fresh snapshot and the midpoint are set only when the fingers start
                // more than 10 px apart. A closer start leaves the mode as it was.
                if (this.oldDist > 10.0f) {
                    this.savedMatrix.set(this.matrix);
                    calculateMidPoint(this.midPoint, event);
                    this.mode = Mode.ZOOM;
                }
                // The starting angle is recorded in either case.
                this.oldRotation = rotation(event);
                break;
        }
        setImageMatrix(this.matrix);
        invalidate();
        return true;
    }

    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        // Euclidean distance between the first two pointers; the event must contain at least two
        // pointers.
        return (float) Math.sqrt((x * x) + (y * y));
    }

    private void calculateMidPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        // Midpoint of the first two pointers, written into the passed point instead of a new
        // object.
        point.set(x / 2.0f, y / 2.0f);
    }

    private float rotation(MotionEvent event) {
        double delta_x = event.getX(0) - event.getX(1);
        double delta_y = event.getY(0) - event.getY(1);
        // Angle in degrees, from -180 to 180, of the vector from pointer 1 to pointer 0.
        return (float) Math.toDegrees(Math.atan2(delta_y, delta_x));
    }
}
