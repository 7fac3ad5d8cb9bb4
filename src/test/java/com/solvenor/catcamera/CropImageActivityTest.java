/*
 * Robolectric tests for CropImageActivity. open() passes an image path in the intent and waits
 * until the window no longer blocks touch, which marks the end of loading. The tests pick rows in
 * the ratio list, toggle oval mode, then press apply or cancel. They check the result code, and on
 * success decode the returned file to check its size.
 */
package com.solvenor.catcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.view.WindowManager;

import app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class CropImageActivityTest {

    /** Starts the crop screen on the file and waits until it unblocks touch after the load. */
    private CropImageActivity open(File image) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CropImageActivity.class)
                .putExtra(ShareActivity.EXTRA_IMAGE_PATH, image.getAbsolutePath());
        CropImageActivity activity = Robolectric.buildActivity(CropImageActivity.class, intent).setup().get();
        // Polls up to 500 times, 10 ms apart, while FLAG_NOT_TOUCHABLE is set.
        for (int i = 0; i < 500 && (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) != 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails if the flag is still set after the polling ends.
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        return activity;
    }

    private File photo(int width, int height) throws Exception {
        // Uses a fixed name, so each call overwrites the same file. The pixels stay transparent.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private void pickRatio(CropImageActivity activity, int position) {
        // Runs posted work first, so the ratio list has its rows bound.
        shadowOf(Looper.getMainLooper()).idle();
        activity.ratioList.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void squareOvalCropIsSavedAndReturnedToTheCaller() throws Exception {
        CropImageActivity activity = open(photo(200, 100));
        // Ratio row 1 gives a square. A 200 by 100 photo crops to 100 by 100.
        pickRatio(activity, 1);
        activity.ovalText.performClick();
        activity.findViewById(R.id.imgApply).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        String path = shadowOf(activity).getResultIntent().getStringExtra(CropImageActivity.EXTRA_CROP_FILE_PATH);
        Bitmap cropped = BitmapFactory.decodeFile(path);
        assertEquals(100, cropped.getWidth());
        assertEquals(100, cropped.getHeight());
    }

    @Test
    public void freeRatioKeepsTheWholePhoto() throws Exception {
        CropImageActivity activity = open(photo(200, 100));
        // Choosing row 2 and then row 0 shows that the free ratio brings back the whole 200 by 100
        // photo.
        pickRatio(activity, 2);
        pickRatio(activity, 0);
        activity.findViewById(R.id.imgApply).performClick();
        Bitmap cropped = BitmapFactory.decodeFile(shadowOf(activity).getResultIntent().getStringExtra(CropImageActivity.EXTRA_CROP_FILE_PATH));
        assertEquals(200, cropped.getWidth());
        assertEquals(100, cropped.getHeight());
    }

    @Test
    public void missingImageCannotBeCroppedAndCancels() throws Exception {
        // A file that does not exist still finishes loading. Apply then shows an error toast and
        // cancels.
        CropImageActivity activity = open(new File(RuntimeEnvironment.getApplication().getFilesDir(), "gone.png"));
        activity.findViewById(R.id.imgApply).performClick();
        assertEquals(activity.getString(R.string.error_when_crop_image), ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cancelReturnsNothing() throws Exception {
        CropImageActivity activity = open(photo(20, 20));
        // Cancel finishes with RESULT_CANCELED.
        activity.findViewById(R.id.imgCancel).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }
}
