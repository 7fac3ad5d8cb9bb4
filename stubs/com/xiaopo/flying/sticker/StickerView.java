// Stand-in for the sticker library's StickerView as the app's modified copy has it
// (com.xiaopo.flying:sticker; no registry serves it), written from the app's calls: a frame that
// draws its layers over its children; a touch selects the top unlocked layer under it and drags
// it, two fingers scale and turn it, the icons at the selected layer's corners run their events.
// The copy adds per-layer and all-layer locks, layer order, deselecting, and handing every touch
// to the children instead (setDispatchToChild).
package com.xiaopo.flying.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StickerView extends FrameLayout {
    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int ZOOM_WITH_TWO_FINGER = 2;
    private static final int ICON = 3;
    private static final int CLICK = 4;

    private final List<Sticker> stickers = new ArrayList<>();
    private final List<BitmapStickerIcon> icons = new ArrayList<>(4);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix downMatrix = new Matrix();
    private final Matrix moveMatrix = new Matrix();
    private final PointF midPoint = new PointF();
    private final int touchSlop;
    private float downX;
    private float downY;
    private float oldDistance;
    private float oldRotation;
    private int currentMode = NONE;
    private long lastClickTime;
    private Sticker handlingSticker;
    private BitmapStickerIcon currentIcon;
    private boolean locked;
    private boolean constrained;
    private boolean dispatchToChild;
    private OnStickerOperationListener onStickerOperationListener;

    public StickerView(Context context) {
        this(context, null);
    }

    public StickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        // Attributes go only to FrameLayout and no icons are set up, so no handles appear until
        // setIcons is called; the library's view instead reads its own style attributes for
        // showing icons and border and sets up default delete, zoom and flip icons itself.
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        borderPaint.setColor(Color.WHITE);
        borderPaint.setAlpha(160);
        borderPaint.setStrokeWidth(2);
    }

    public void setIcons(List<BitmapStickerIcon> icons) {
        this.icons.clear();
        this.icons.addAll(icons);
        invalidate();
    }

    public void setOnStickerOperationListener(OnStickerOperationListener listener) {
        this.onStickerOperationListener = listener;
    }

    /** A locked view draws its layers but takes no touch and shows no handles. */
    public void setLocked(boolean locked) {
        this.locked = locked;
        invalidate();
    }

    /** A constrained view keeps a dragged layer's centre inside the view. */
    public void setConstrained(boolean constrained) {
        this.constrained = constrained;
    }

    /** While true, every touch goes to the children and none moves a layer. */
    public void setDispatchToChild(boolean dispatchToChild) {
        this.dispatchToChild = dispatchToChild;
    }

    public Sticker getCurrentSticker() {
        return handlingSticker;
    }

    /** The layers from the bottom one up. */
    public List<Sticker> getStickers() {
        return stickers;
    }

    public void setSelectSticker(Sticker sticker) {
        handlingSticker = sticker;
        invalidate();
    }

    public void deselectSticker() {
        handlingSticker = null;
        invalidate();
    }

    public void setAllLock(boolean locked) {
        for (Sticker sticker : stickers) {
            sticker.setLocked(locked);
        }
        invalidate();
    }

    /** Adds the layer on top, centred at half the view's size, and selects it. */
    public StickerView addSticker(Sticker sticker) {
        if (isLaidOut()) {
            placeSticker(sticker);
        } else {
            post(() -> placeSticker(sticker));
        }
        stickers.add(sticker);
        handlingSticker = sticker;
        if (onStickerOperationListener != null) onStickerOperationListener.onStickerAdded(sticker);
        invalidate();
        return this;
    }

    public boolean removeCurrentSticker() {
        if (!stickers.remove(handlingSticker)) return false;
        Sticker removed = handlingSticker;
        handlingSticker = null;
        if (onStickerOperationListener != null) onStickerOperationListener.onStickerDeleted(removed);
        invalidate();
        return true;
    }

    public void removeAllStickers() {
        stickers.clear();
        handlingSticker = null;
        invalidate();
    }

    public void swapLayers(int oldPos, int newPos) {
        if (oldPos < stickers.size() && newPos < stickers.size()) {
            Collections.swap(stickers, oldPos, newPos);
            invalidate();
        }
    }

    /**
     * This stub only mirrors the layer left to right, about its own centre; the library's
     * flipCurrentSticker takes a direction and can also flip top to bottom.
     */
    void flipCurrentSticker() {
        if (handlingSticker == null) return;
        handlingSticker.getMatrix().preScale(-1, 1, handlingSticker.getWidth() / 2f, handlingSticker.getHeight() / 2f);
        if (onStickerOperationListener != null) onStickerOperationListener.onStickerFlipped(handlingSticker);
        invalidate();
    }

    void zoomAndRotateCurrentSticker(MotionEvent event) {
        if (handlingSticker == null || handlingSticker.isLocked()) return;
        float scale = distance(midPoint.x, midPoint.y, event.getX(), event.getY()) / oldDistance;
        moveMatrix.set(downMatrix);
        moveMatrix.postScale(scale, scale, midPoint.x, midPoint.y);
        moveMatrix.postRotate(rotation(midPoint.x, midPoint.y, event.getX(), event.getY()) - oldRotation, midPoint.x, midPoint.y);
        handlingSticker.getMatrix().set(moveMatrix);
    }

    void zoomFinished() {
        if (handlingSticker != null && onStickerOperationListener != null) {
            onStickerOperationListener.onStickerZoomFinished(handlingSticker);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        for (Sticker sticker : stickers) {
            sticker.draw(canvas);
        }
        if (!showsHandles()) return;
        float[] p = handlingSticker.getMappedBoundPoints();
        canvas.drawLine(p[0], p[1], p[2], p[3], borderPaint);
        canvas.drawLine(p[0], p[1], p[4], p[5], borderPaint);
        canvas.drawLine(p[2], p[3], p[6], p[7], borderPaint);
        canvas.drawLine(p[4], p[5], p[6], p[7], borderPaint);
        for (BitmapStickerIcon icon : icons) {
            icon.place(p);
            icon.draw(canvas, borderPaint);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (locked || dispatchToChild) return super.onInterceptTouchEvent(ev);
        if (ev.getActionMasked() != MotionEvent.ACTION_DOWN) return super.onInterceptTouchEvent(ev);
        downX = ev.getX();
        downY = ev.getY();
        if (findCurrentIconTouched() != null || findHandlingSticker() != null) return true;
        // A touch on no layer drops the selection.
        handlingSticker = null;
        invalidate();
        if (onStickerOperationListener != null) onStickerOperationListener.onOutsideTouched();
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (locked || dispatchToChild) return super.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (!onTouchDown(event)) return false;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                oldDistance = distance(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                oldRotation = rotation(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                midPoint.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
                if (handlingSticker != null && handlingSticker.contains(event.getX(1), event.getY(1))
                        && findCurrentIconTouched() == null) {
                    downMatrix.set(handlingSticker.getMatrix());
                    currentMode = ZOOM_WITH_TWO_FINGER;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                handleCurrentMode(event);
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                onTouchUp(event);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                if (currentMode == ZOOM_WITH_TWO_FINGER) zoomFinished();
                currentMode = NONE;
                break;
        }
        return true;
    }

    private boolean onTouchDown(MotionEvent event) {
        currentMode = DRAG;
        downX = event.getX();
        downY = event.getY();
        midPoint.set(handlingSticker == null ? new PointF() : handlingSticker.getMappedCenterPoint());
        oldDistance = distance(midPoint.x, midPoint.y, downX, downY);
        oldRotation = rotation(midPoint.x, midPoint.y, downX, downY);
        currentIcon = findCurrentIconTouched();
        if (currentIcon != null) {
            currentMode = ICON;
            currentIcon.onActionDown(this, event);
        } else {
            handlingSticker = findHandlingSticker();
        }
        if (handlingSticker != null) {
            downMatrix.set(handlingSticker.getMatrix());
            if (onStickerOperationListener != null) onStickerOperationListener.onStickerTouchedDown(handlingSticker);
        }
        if (currentIcon == null && handlingSticker == null) return false;
        invalidate();
        return true;
    }

    private void handleCurrentMode(MotionEvent event) {
        if (handlingSticker == null) return;
        if (currentMode == DRAG && !handlingSticker.isLocked()) {
            moveMatrix.set(downMatrix);
            moveMatrix.postTranslate(event.getX() - downX, event.getY() - downY);
            handlingSticker.getMatrix().set(moveMatrix);
            if (constrained) constrainSticker(handlingSticker);
            if (onStickerOperationListener != null) onStickerOperationListener.onStickerMoved(handlingSticker);
        } else if (currentMode == ZOOM_WITH_TWO_FINGER && event.getPointerCount() > 1 && !handlingSticker.isLocked()) {
            float scale = distance(event.getX(0), event.getY(0), event.getX(1), event.getY(1)) / oldDistance;
            moveMatrix.set(downMatrix);
            moveMatrix.postScale(scale, scale, midPoint.x, midPoint.y);
            moveMatrix.postRotate(rotation(event.getX(0), event.getY(0), event.getX(1), event.getY(1)) - oldRotation, midPoint.x, midPoint.y);
            handlingSticker.getMatrix().set(moveMatrix);
        } else if (currentMode == ICON && currentIcon != null) {
            currentIcon.onActionMove(this, event);
        }
    }

    private void onTouchUp(MotionEvent event) {
        long now = SystemClock.uptimeMillis();
        if (currentMode == ICON && currentIcon != null && handlingSticker != null) {
            currentIcon.onActionUp(this, event);
        }
        if (currentMode == DRAG && handlingSticker != null && onStickerOperationListener != null) {
            if (Math.abs(event.getX() - downX) < touchSlop && Math.abs(event.getY() - downY) < touchSlop) {
                currentMode = CLICK;
                onStickerOperationListener.onStickerClicked(handlingSticker);
                // The double tap is timed here with the fixed system double-tap timeout; the
                // library compares against its own minimum click delay, which can be set.
                if (now - lastClickTime < ViewConfiguration.getDoubleTapTimeout()) {
                    onStickerOperationListener.onStickerDoubleTapped(handlingSticker);
                }
            } else {
                onStickerOperationListener.onStickerDragFinished(handlingSticker);
            }
        }
        currentMode = NONE;
        lastClickTime = now;
        invalidate();
    }

    private boolean showsHandles() {
        return !locked && handlingSticker != null && !handlingSticker.isLocked() && stickers.contains(handlingSticker);
    }

    private BitmapStickerIcon findCurrentIconTouched() {
        if (!showsHandles()) return null;
        float[] points = handlingSticker.getMappedBoundPoints();
        for (BitmapStickerIcon icon : icons) {
            icon.place(points);
            if (icon.isTouched(downX, downY)) return icon;
        }
        return null;
    }

    private Sticker findHandlingSticker() {
        for (int i = stickers.size() - 1; i >= 0; i--) {
            Sticker sticker = stickers.get(i);
            if (!sticker.isLocked() && sticker.contains(downX, downY)) return sticker;
        }
        return null;
    }

    private void placeSticker(Sticker sticker) {
        if (getWidth() == 0 || getHeight() == 0) return;
        float scale = Math.min((float) getWidth() / sticker.getWidth(), (float) getHeight() / sticker.getHeight()) / 2;
        Matrix matrix = sticker.getMatrix();
        matrix.setTranslate((getWidth() - sticker.getWidth()) / 2f, (getHeight() - sticker.getHeight()) / 2f);
        matrix.postScale(scale, scale, getWidth() / 2f, getHeight() / 2f);
        invalidate();
    }

    private void constrainSticker(Sticker sticker) {
        PointF center = sticker.getMappedCenterPoint();
        float dx = Math.max(0, -center.x) - Math.max(0, center.x - getWidth());
        float dy = Math.max(0, -center.y) - Math.max(0, center.y - getHeight());
        sticker.getMatrix().postTranslate(dx, dy);
    }

    private static float distance(float x1, float y1, float x2, float y2) {
        return (float) Math.hypot(x1 - x2, y1 - y2);
    }

    private static float rotation(float x1, float y1, float x2, float y2) {
        return (float) Math.toDegrees(Math.atan2(y2 - y1, x2 - x1));
    }

    /** The layer callbacks; the copy adds onOutsideTouched and onStickerMoved. */
    public interface OnStickerOperationListener {
        /** A touch went down on no layer; the selection is dropped. */
        void onOutsideTouched();

        void onStickerAdded(Sticker sticker);

        void onStickerClicked(Sticker sticker);

        void onStickerDeleted(Sticker sticker);

        void onStickerDragFinished(Sticker sticker);

        void onStickerTouchedDown(Sticker sticker);

        void onStickerZoomFinished(Sticker sticker);

        void onStickerFlipped(Sticker sticker);

        void onStickerDoubleTapped(Sticker sticker);

        void onStickerMoved(Sticker sticker);
    }
}
