/*
 * Checks that TextEditorFragment, when restored after an activity recreation, still toggles the
 * style flags on the TextInfo it holds.
 */
package app.editor2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Paint;
import android.os.Looper;

import app.editor.EditorPanelsTest.Host;

import com.solvenor.catcamera.photoeditor.TextInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class TextEditorPanelTest {

    @Test
    public void styleTogglesWorkAfterThePanelIsRecreated() {
        TextInfo info = new TextInfo();
        info.text = "Hello";
        // The spacing field starts with only the underline bit set, so the test can see whether
        // the bold toggle keeps existing bits.
        info.spacing = Paint.UNDERLINE_TEXT_FLAG;
        ActivityController<Host> controller = Robolectric.buildActivity(Host.class).setup();
        controller.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, TextEditorFragment.newInstance(info), "text").commitNow();
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        TextEditorFragment panel = (TextEditorFragment) controller.get().getSupportFragmentManager().findFragmentByTag("text");
        panel.getView().findViewById(app.photo.editor.R.id.imgBold).performClick();
        // UNDERLINE_TEXT_FLAG is 8 and FAKE_BOLD_TEXT_FLAG is 32, so the expected value is 40:
        // bold is added by OR and underline is kept.
        assertEquals(Paint.UNDERLINE_TEXT_FLAG | Paint.FAKE_BOLD_TEXT_FLAG, panel.textInfo.getSpacing());
    }
}
