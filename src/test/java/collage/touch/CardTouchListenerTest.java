/*
 * Checks that CardTouchListener takes a quick tap at (150, 150), which is outside the 100 by 100
 * size it was given, with no listener set, returning true for both the down and the up event and
 * not throwing.
 */
package collage.touch;

import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CardTouchListenerTest {

    @Test
    public void aQuickTapOutsideTheViewWithNoListenerIsTakenQuietly() {
        CardTouchListener touch = new CardTouchListener();
        View view = new View(RuntimeEnvironment.getApplication());
        // The size comes from setViewSize, not from the View, which is never laid out.
        touch.setViewSize(100, 100);
        long now = System.currentTimeMillis();
        assertTrue(touch.onTouch(view, MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 150, 150, 0)));
        // The up event follows the down by 50 ms at the same point, so it counts as a quick tap
        // rather than a drag.
        assertTrue(touch.onTouch(view, MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 150, 150, 0)));
    }
}
