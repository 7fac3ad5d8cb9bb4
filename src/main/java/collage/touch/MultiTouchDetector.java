/*
 * Tracks a two-finger gesture. onTouchEvent starts it when the second pointer goes down, refreshes
 * span and focus on each move while it runs, and ends it when any pointer lifts or the gesture is
 * cancelled. The listener reads the getters from inside its callbacks. getScaleFactor compares the
 * current span with the last accepted one, so a listener that returns false from onScale gets the
 * factor accumulated since its last true. Every event is reported as consumed.
 */
package collage.touch;

import android.view.MotionEvent;
import android.view.View;

import com.thuytrinh.android.collageviews.Vector2D;

/**
 * Two-finger scale and rotate detector for CardTouchListener. The span vector runs from the first
 * to the second finger; the previous span is kept until the listener's onScale returns true.
 */
public class MultiTouchDetector {

  /**
   * Defaults: begin accepts the gesture, and onScale returns false, so previousSpan never advances
   * unless a subclass overrides it.
   */
  public static class MultiTouchListener {
    public boolean onScaleBegin(View view, MultiTouchDetector detector) {
      return true;
    }

    public boolean onScale(View view, MultiTouchDetector detector) {
      return false;
    }

    public void onScaleEnd(View view, MultiTouchDetector detector) {
    }
  }

  private final MultiTouchListener listener;
  private final Vector2D currentSpan = new Vector2D();
  private final Vector2D previousSpan = new Vector2D();
  private boolean inProgress;
  private float focusX, focusY;

  public MultiTouchDetector(MultiTouchListener listener) {
    this.listener = listener;
  }

  public boolean onTouchEvent(View view, MotionEvent event) {
    int action = event.getActionMasked();
    if (action == MotionEvent.ACTION_POINTER_DOWN && event.getPointerCount() == 2) {
      read(event);
      previousSpan.set(currentSpan);
      // A listener returning false here blocks all move reports until the next two-finger start.
      inProgress = listener.onScaleBegin(view, this);
    } else if (action == MotionEvent.ACTION_MOVE && inProgress && event.getPointerCount() >= 2) {
      read(event);
      if (listener.onScale(view, this)) previousSpan.set(currentSpan);
    } else if (inProgress && (action == MotionEvent.ACTION_POINTER_UP || action == MotionEvent.ACTION_UP
        || action == MotionEvent.ACTION_CANCEL)) {
      inProgress = false;
      listener.onScaleEnd(view, this);
    }
    return true;
  }

  private void read(MotionEvent event) {
    // Only pointer indices 0 and 1 are read, so a third finger is ignored.
    currentSpan.set(event.getX(1) - event.getX(0), event.getY(1) - event.getY(0));
    focusX = (event.getX(0) + event.getX(1)) / 2f;
    focusY = (event.getY(0) + event.getY(1)) / 2f;
  }

  public boolean isInProgress() {
    return inProgress;
  }

  public float getFocusX() {
    return focusX;
  }

  public float getFocusY() {
    return focusY;
  }

  public float getScaleFactor() {
    float previous = previousSpan.length();
    // Example: a previous span of 100 px and a current one of 150 px gives 1.5. A zero previous
    // span, with both fingers on one point, returns 1 instead of Infinity or NaN.
    return previous > 0f ? currentSpan.length() / previous : 1f;
  }

  public Vector2D getCurrentSpanVector() {
    return currentSpan;
  }
}
