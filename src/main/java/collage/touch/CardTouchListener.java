/*
 * Turns touches on a card view into moves, scales and rotations, and reports selections and taps
 * to an OnCardActionListener. Every event goes first to a MultiTouchDetector. Its callbacks in
 * GestureListener build a TransformInfo that applyTransform puts on the view. Single-pointer moves
 * are translated here only while no multi-touch gesture is in progress. setCard and setViewSize
 * must be called first for selection to work, since a down counts as inside only within zero and
 * the stored width and height.
 */
package collage.touch;

import android.view.MotionEvent;
import android.view.View;

import com.thuytrinh.android.collageviews.CardView;
import com.thuytrinh.android.collageviews.Vector2D;

public class CardTouchListener implements View.OnTouchListener {

  public static final int INVALID_POINTER = -1;

  public OnCardActionListener listener;

  public CardView card;
  public boolean rotateEnabled = true;
  public boolean translateEnabled = true;
  public boolean scaleEnabled = true;
  public MultiTouchDetector gestureDetector;
  public float minimumScale = .3f;
  public float maximumScale = 5.0f;
  public int pointerId = INVALID_POINTER;
  public float downX;
  public float downY;
  /**
   * Tap thresholds: at most 200 pixels of movement on each axis and 200 milliseconds between down
   * and up.
   */
  public int touchSlop = 200;
  public long tapTimeout = 200;
  public float lastTapX, lastTapY;
  public long tapTime;
  public boolean tapInside = false;
  public int viewWidth, viewHeight;

  public CardTouchListener() {
    gestureDetector = new MultiTouchDetector(new GestureListener());
  }

  public class GestureListener extends MultiTouchDetector.MultiTouchListener {
    public float focusX, focusY;
    public Vector2D lastVector = new Vector2D();

    @Override
    public boolean onScaleBegin(View view, MultiTouchDetector detector) {
      focusX = detector.getFocusX();
      focusY = detector.getFocusY();
      // The pivot and the span vector are captured once here. Each onScale then measures its
      // translation and angle against the start of the gesture.
      lastVector.set(detector.getCurrentSpanVector());
      return true;
    }

    @Override
    public boolean onScale(View view, MultiTouchDetector detector) {
      TransformInfo info = new TransformInfo();
      info.deltaScale = scaleEnabled ? detector.getScaleFactor() : 1.0f;
      info.deltaAngle = rotateEnabled ? Vector2D.getAngle(lastVector, detector.getCurrentSpanVector()) : 0.0f;
      info.deltaX = translateEnabled ? detector.getFocusX() - focusX : 0.0f;
      info.deltaY = translateEnabled ? detector.getFocusY() - focusY : 0.0f;
      info.pivotX = focusX;
      info.pivotY = focusY;
      info.minimumScale = minimumScale;
      info.maximumScale = maximumScale;
      CardTouchListener.transformView(view, info);
      return false;
    }
  }

  @Override
  public boolean onTouch(View view, MotionEvent event) {
    gestureDetector.onTouchEvent(view, event);
    //resolve translation
    if (!translateEnabled) return true;

    // Everything below, including tap and selection reporting, is skipped when translateEnabled is
    // false.
    final int action = event.getAction();
    switch (action & MotionEvent.ACTION_MASK) {
      case MotionEvent.ACTION_DOWN: {
        downX = event.getX();
        downY = event.getY();

        lastTapX = event.getX();
        lastTapY = event.getY();
        tapTime = System.currentTimeMillis();
        if (card != null) {
          // Strict bounds against the stored size. Before setViewSize both values are 0, so no
          // down counts as inside.
          if (downX > 0 && downX < viewWidth && downY > 0 && downY < viewHeight){
            if (listener != null) listener.onCardSelected(card);
            tapInside = true;
          }
          else tapInside = false;
        }

        pointerId = event.getPointerId(0);
        break;
      }
      case MotionEvent.ACTION_MOVE: {
        int pointerIndex = event.findPointerIndex(pointerId);
        if (pointerIndex != -1) {
          float currentX = event.getX(pointerIndex);
          float currentY = event.getY(pointerIndex);

          // Only move if the gesture detector isn't processing a gesture.
          if (!gestureDetector.isInProgress()) {
            // Event coordinates are local to the view. Once the view follows the finger, the delta
            // from downX stays measured from the grab point; translateView then maps it through
            // the view matrix.
            translateView(view, currentX - downX, currentY - downY);
          }
        }
        break;
      }
      case MotionEvent.ACTION_POINTER_UP: {
        // Extracts the index of the lifted pointer from the high byte of the action. For example,
        // 0x0106 gives index 1.
        int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >>
            MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        final int pointerId = event.getPointerId(pointerIndex);
        if (pointerId == this.pointerId) {
          // This was our active pointer going up. Choose a new
          // active pointer and adjust accordingly.
          final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
          // The replacement is whichever of pointers 0 and 1 was not lifted. Its position becomes
          // the new drag origin, so the card does not jump.
          downX = event.getX(newPointerIndex);
          downY = event.getY(newPointerIndex);
          this.pointerId = event.getPointerId(newPointerIndex);
        }
        break;
      }
      case MotionEvent.ACTION_UP: {
        pointerId = -1;
        float x = event.getX();
        float y = event.getY();
        long now = System.currentTimeMillis();
        // A tap needs both the 200 ms timeout and the slop check. onCardTapped then fires only
        // when the down was outside the card bounds.
        if(now-tapTime <= tapTimeout && isTapWithinSlop(lastTapX, x, lastTapY, y)){
          if(tapInside == false && listener != null) listener.onCardTapped(card);
        }
        break;
      }
      case MotionEvent.ACTION_CANCEL: {
        pointerId = -1;
        break;
      }
    }
    return true;
  }

  public void setOnCardActionListener(OnCardActionListener listener){
    this.listener=listener;
  }

  public void setCard(CardView card){
    this.card = card;
  }

  public void resetTransform(View view){
    TransformInfo info = new TransformInfo();
    // The reset values come from TransformDefaults, and the scale cap here is 2.0 rather than
    // maximumScale.
    info.deltaScale = TransformDefaults.value(2, 0);
    info.deltaAngle = TransformDefaults.value(4, 2);
    info.deltaX=TransformDefaults.value(4, 2);
    info.deltaY=TransformDefaults.value(4, 2);
    info.pivotX=TransformDefaults.value(4, 2);
    info.pivotY=TransformDefaults.value(4, 2);
    info.minimumScale = minimumScale;
    info.maximumScale = 2.0f;
    applyTransform(view, info);
  }


  public static void setPivot(View v, float pivotX, float pivotY) {
    // Changing the pivot shifts where the view is drawn. The view origin is mapped before and
    // after, and the difference is taken off the translation.
    if (v.getPivotX() != pivotX || v.getPivotY() != pivotY) {
      // Position of View not containing the pivot before changing pivot
      float[] before = new float[] {
          0.0f, 0.0f
      };
      v.getMatrix().mapPoints(before);

      // Changing the pivot
      v.setPivotX(pivotX);
      v.setPivotY(pivotY);

      // Position of View not containing the pivot after changing pivot
      float[] after = new float[] {
          0.0f, 0.0f
      };
      v.getMatrix().mapPoints(after);

      // The target to require is the difference between the two positions.
      float diffX = after[0] - before[0];
      float diffY = after[1] - before[1];

      // Set the translation to give the View the same position as before.
      v.setTranslationX(v.getTranslationX() - diffX);
      v.setTranslationY(v.getTranslationY() - diffY);
    }
  }

  public void setViewSize(int width, int height){
    this.viewWidth = width;
    this.viewHeight = height;
  }

  public static class TransformInfo {
    public float deltaX;
    public float deltaY;
    public float deltaScale;
    public float deltaAngle;
    public float minimumScale;
    public float maximumScale;
    public float pivotX;
    public float pivotY;
  }

  public static void applyTransform(View view, TransformInfo info) {
    setPivot(view, info.pivotX, info.pivotY);
    translateView(view, info.deltaX, info.deltaY);
    // The new scale is clamped to the allowed range. For example, 4.0 times a factor of 1.5 gives
    // 6.0, which is cut to the default maximum of 5.0.
    float scale = view.getScaleX() * info.deltaScale;
    scale = Math.max(info.minimumScale, Math.min(info.maximumScale, scale));
    view.setScaleX(scale);
    view.setScaleY(scale);
    view.setRotation(normalizeAngle(view.getRotation() + info.deltaAngle));
    view.invalidate();
  }

  public static void transformView(View view, TransformInfo info) {
    applyTransform(view, info);
  }

  public static void translateView(View mView, float deltaX, float deltaY) {
    // Map the deltas through the view's transformation matrix.
    float[] deltas = new float[]{deltaX, deltaY};
    // mapVectors applies the view's scale and rotation but not its translation. A local delta of
    // 10 on a card scaled by 2 therefore moves it 20 in the parent.
    mView.getMatrix().mapVectors(deltas);
    mView.setTranslationX(mView.getTranslationX() + deltas[0]);
    mView.setTranslationY(mView.getTranslationY() + deltas[1]);
  }

  /**
   * One wrap step keeps the result within -180 to 180 for sums within one turn. For example, 170
   * plus 30 gives 200, which is returned as -160.
   */
  public static float normalizeAngle(float angle) {
    if (angle > 180.0f) {
      angle -= 360.0f;
    } else if (angle < -180.0f) {
      angle += 360.0f;
    }

    return angle;
  }

  /* check whether both distances stay within the touch slop */
  private boolean isTapWithinSlop(float x1, float x2, float y1, float y2){
    // Each axis is tested separately, so a move of 150 pixels on both axes still passes.
    float dx = Math.abs(x1-x2);
    float dy = Math.abs(y1-y2);
    if(dx > touchSlop || dy > touchSlop)
      return false;
    else
      return true;
  }
}
