/*
 * Tests the eraser flow on a 200 by 100 red PNG saved in DCIM. EraserActivity opens on the photo's
 * file URI, and a touch erases a spot in cutBitmap. Done puts the cut bitmap in BitmapCache and
 * starts AdvanceEditActivity. When that activity's "image_path" result comes back, the eraser
 * either returns the saved cut-out to its caller or, when started plainly, opens
 * PreviewCutOutActivity. setUp clears StorageUtils.saveFolder, which the tests read back to find
 * and count saved files.
 */
package com.example.samplestickerapp.stickermaker.erase.erase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.SeekBar;

import com.example.samplestickerapp.stickermaker.erase.R;
import com.example.samplestickerapp.stickermaker.erase.erase.albums.PreviewCutOutActivity;
import com.example.samplestickerapp.stickermaker.erase.erase.tutorial.TutorialActivity;
import com.example.samplestickerapp.utils.cache.BitmapCache;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EraserActivityTest {
    private File photo;

    @Before
    public void setUp() throws Exception {
        // saveFolder is static; clearing it keeps one test's folder from carrying over into the
        // next.
        StorageUtils.saveFolder = null;
        // At 200 by 100 the centre pixel is (100, 50), and (5, 5) is a corner well away from it.
        Bitmap bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        photo = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "photo.png");
        photo.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Idles the main looper and sleeps 10 ms up to 500 times, about 5 s, then fails the test if
     * the condition still does not hold.
     */
    static void waitUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    private EraserActivity openEraser(boolean forResult) {
        EraserActivity eraser = Robolectric.buildActivity(EraserActivity.class,
                new Intent().setData(Uri.fromFile(photo))).setup().get();
        if (forResult) {
            // A calling activity marks the eraser as started for a result; the tests show it then
            // returns the saved path instead of opening the album.
            shadowOf(eraser).setCallingActivity(new ComponentName("app", "Caller"));
        }
        return eraser;
    }

    /** Runs the real AdvanceEditActivity that the eraser started and hands its answer back. */
    private void finishAdvanceEdit(EraserActivity eraser, boolean refine) throws Exception {
        Intent next = shadowOf(eraser).getNextStartedActivity();
        assertEquals(AdvanceEditActivity.class.getName(), next.getComponent().getClassName());
        // The real AdvanceEditActivity is built from the very intent the eraser started, so it
        // gets whatever extras the eraser passed.
        AdvanceEditActivity advance = Robolectric.buildActivity(AdvanceEditActivity.class, next).setup().get();
        if (refine) {
            SeekBar seekBar = advance.findViewById(R.id.seekbar);
            // setProgress does not fire onStopTrackingTouch, so the listener is called directly;
            // the wait then holds until currentBitmap has been replaced by the refined result.
            seekBar.setProgress(5);
            advance.new SeekBarListener().onStopTrackingTouch(seekBar);
            waitUntil(() -> AdvanceEditActivity.currentBitmap != advance.originalBitmap);
        }
        advance.findViewById(R.id.btn_done).performClick();
        waitUntil(advance::isFinishing);
        // Passing the started intent back lets the eraser match the result to its own request.
        shadowOf(eraser).receiveResult(next, shadowOf(advance).getResultCode(), shadowOf(advance).getResultIntent());
    }

    @Test
    public void touchErasesToTransparencyAndTheSavedCutOutGoesBackToTheCaller() throws Exception {
        EraserActivity eraser = openEraser(true);
        // A single ACTION_DOWN at the view's centre erases: the image's centre (100, 50) turns
        // transparent, while the corner and the source bitmap stay red.
        int x = eraser.imageView.getWidth() / 2, y = eraser.imageView.getHeight() / 2;
        long now = SystemClock.uptimeMillis();
        eraser.imageView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        assertEquals(Color.TRANSPARENT, eraser.cutBitmap.getPixel(100, 50));
        assertEquals(Color.RED, eraser.cutBitmap.getPixel(5, 5));
        assertEquals(Color.RED, EraserActivity.sourceBitmap.getPixel(100, 50));

        eraser.findViewById(R.id.btn_done).performClick();
        // Done hands over cutBitmap itself through BitmapCache, not a copy.
        assertSame(eraser.cutBitmap, BitmapCache.getInstance().getBitmap());
        finishAdvanceEdit(eraser, false);

        assertTrue(eraser.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(eraser).getResultCode());
        File saved = new File(shadowOf(eraser).getResultIntent().getStringExtra("image_path"));
        assertEquals(StorageUtils.saveFolder, saved.getParentFile());
        // The saved name contains "_Cut_" and ends in .png, which keeps the transparency.
        assertTrue(saved.getName().contains("_Cut_") && saved.getName().endsWith(".png"));
        Bitmap cut = BitmapFactory.decodeFile(saved.getPath());
        assertEquals(Color.TRANSPARENT, cut.getPixel(100, 50));
        assertEquals(Color.RED, cut.getPixel(5, 5));
    }

    @Test
    public void refinedEdgeIsSavedAndStartedPlainlyTheCutOutOpensInItsAlbum() throws Exception {
        EraserActivity eraser = openEraser(false);
        eraser.findViewById(R.id.btn_done).performClick();
        finishAdvanceEdit(eraser, true);

        Intent preview = shadowOf(eraser).getNextStartedActivity();
        assertEquals(PreviewCutOutActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals("from_camera", preview.getStringExtra("from_key"));
        assertTrue(eraser.isFinishing());
        // A refined cut-out still saves exactly one file.
        assertEquals(1, StorageUtils.saveFolder.listFiles().length);
    }

    @Test
    public void anEmptyPathAfterOutOfMemoryIsNoCutOut() {
        EraserActivity eraser = openEraser(true);
        eraser.findViewById(R.id.btn_done).performClick();
        Intent next = shadowOf(eraser).getNextStartedActivity();
        // RESULT_OK with an empty "image_path" must leave the eraser open and show the error
        // toast.
        shadowOf(eraser).receiveResult(next, Activity.RESULT_OK, new Intent().putExtra("image_path", ""));
        assertFalse(eraser.isFinishing());
        assertEquals(eraser.getString(R.string.error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void advanceEditBackClosesAndHelpOpensTheTutorial() {
        // AdvanceEditActivity is started here with no intent data, so it takes its bitmap from
        // BitmapCache, which must be set first.
        BitmapCache.getInstance().setBitmap(Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888));
        AdvanceEditActivity advance = Robolectric.buildActivity(AdvanceEditActivity.class).setup().get();
        advance.findViewById(R.id.btn_tut).performClick();
        assertEquals(TutorialActivity.class.getName(), shadowOf(advance).getNextStartedActivity().getComponent().getClassName());
        advance.findViewById(R.id.txt_back).performClick();
        assertTrue(advance.isFinishing());
    }
}
