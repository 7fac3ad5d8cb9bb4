package com.solvenor.catcamera.freestyle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import app.R;
import app.editor.ToolsFragment;
import app.prefs.FrameLockChecker;

import com.darsh.multipleimageselect.activities.AlbumSelectActivity;
import com.darsh.multipleimageselect.models.Image;
import com.solvenor.catcamera.ShareActivity;
import com.thuytrinh.android.collageviews.CardView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class FreeStyleActivityTest {
    private static Path STORAGE;

    @BeforeClass
    public static void makeStorage() throws Exception {
        STORAGE = Files.createTempDirectory("storage");
    }

    private static void await(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private FreeStyleActivity open(int count) throws Exception {
        ShadowEnvironment.setExternalStorageDirectory(STORAGE);
        ShadowEnvironment.setExternalStoragePublicDirectory(STORAGE);
        FrameLockChecker.mixMergeDir = null;
        ArrayList<Image> images = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "card" + i + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                Bitmap.createBitmap(40 + i, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            images.add(new Image(i, file.getName(), file.getPath(), true));
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FreeStyleActivity.class).putParcelableArrayListExtra("list_image", images);
        FreeStyleActivity activity = Robolectric.buildActivity(FreeStyleActivity.class, intent).setup().get();
        await(() -> activity.collageView.getCount() == count);
        return activity;
    }

    private static void touch(CardView card, int action) {
        long now = SystemClock.uptimeMillis();
        card.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 5, 5, 0));
    }

    @Test
    public void opensThePhotosAsCardsAndAddMoreAsksThePickerForTheRest() throws Exception {
        FreeStyleActivity activity = open(3);
        assertEquals(3, activity.imagePaths.size());
        activity.findViewById(R.id.itemAddMore).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(AlbumSelectActivity.class.getName(), pick.getComponent().getClassName());
        assertEquals(6, pick.getIntExtra("limit", 0));
    }

    @Test
    public void aTouchedCardOpensItsToolsAndToTopKeepsItsFilterWithIt() throws Exception {
        FreeStyleActivity activity = open(2);
        activity.filterConfigs.set(0, "@adjust brightness 0.2");
        CardView card = (CardView) activity.collageView.getChildAt(0);
        Bitmap before = card.getBitmap();
        touch(card, MotionEvent.ACTION_DOWN);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.flContainDetail) instanceof ToolsFragment);
        assertEquals(0, activity.collageView.getSelectedPosition());

        activity.findViewById(R.id.itemFlipHor).performClick();
        assertNotSame(before, card.getBitmap());
        String path = activity.imagePaths.get(0);
        activity.findViewById(R.id.itemToTop).performClick();
        assertEquals(path, activity.imagePaths.get(1));
        assertEquals("@adjust brightness 0.2", activity.filterConfigs.get(1));
    }

    @Test
    public void aTappedCardIsTakenOff() throws Exception {
        FreeStyleActivity activity = open(2);
        CardView card = (CardView) activity.collageView.getChildAt(1);
        touch(card, MotionEvent.ACTION_DOWN);
        touch(card, MotionEvent.ACTION_UP);
        assertEquals(1, activity.collageView.getCount());
    }

    @Test
    public void saveWritesTheCollageAndOpensTheShareScreen() throws Exception {
        FreeStyleActivity activity = open(2);
        shadowOf(activity).clickMenuItem(R.id.itemSave);
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertTrue(new File(share.getStringExtra("image_path")).length() > 0);
    }
}
