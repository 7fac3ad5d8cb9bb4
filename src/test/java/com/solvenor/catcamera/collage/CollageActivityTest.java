package com.solvenor.catcamera.collage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import app.R;
import app.prefs.FrameLockChecker;
import app.puzzle.BorderFragment;
import app.puzzle.PuzzleLayoutFragment;
import app.puzzle.ToolsFragment;

import com.darsh.multipleimageselect.activities.AlbumSelectActivity;
import com.darsh.multipleimageselect.models.Image;
import com.solvenor.catcamera.CropImageActivity;
import com.solvenor.catcamera.ShareActivity;
import com.xiaopo.flying.puzzle.PuzzleView;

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
public class CollageActivityTest {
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

    private CollageActivity open(int count) throws Exception {
        ShadowEnvironment.setExternalStorageDirectory(STORAGE);
        ShadowEnvironment.setExternalStoragePublicDirectory(STORAGE);
        FrameLockChecker.mixMergeDir = null;
        ArrayList<Image> images = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "photo" + i + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                Bitmap.createBitmap(40 + i, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            images.add(new Image(i, file.getName(), file.getPath(), true));
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CollageActivity.class).putParcelableArrayListExtra("list_image", images);
        CollageActivity activity = Robolectric.buildActivity(CollageActivity.class, intent).setup().get();
        await(() -> activity.puzzleView.getPieces().size() == activity.puzzleLayout.p());
        return activity;
    }

    private static void tap(PuzzleView view, int piece) {
        RectF area = view.getAreaBounds(piece);
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, area.centerX(), area.centerY(), 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, area.centerX(), area.centerY(), 0));
    }

    @Test
    public void opensThePhotosInTheFirstLayoutAndSwitchesToATappedLayout() throws Exception {
        CollageActivity activity = open(3);
        assertEquals(3, activity.puzzleView.getPieces().size());

        activity.findViewById(R.id.itemLayout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.flContainDetail) instanceof PuzzleLayoutFragment);
        RecyclerView list = activity.findViewById(R.id.recyclerLayouts);
        await(() -> list.getAdapter().getItemCount() > 0);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 400);
        Object before = activity.puzzleLayout;
        list.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.puzzle).performClick();
        assertNotSame(before, activity.puzzleLayout);
        await(() -> activity.puzzleView.getPieces().size() == 3);
        assertEquals(activity.puzzleLayout, activity.puzzleView.getPuzzleLayout());
    }

    @Test
    public void aTappedPieceOpensItsToolsWhichTurnMirrorAndSendItToCropAndThePicker() throws Exception {
        CollageActivity activity = open(2);
        tap(activity.puzzleView, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.flContainDetail) instanceof ToolsFragment);
        assertEquals(1, activity.puzzleView.getHandlingPiecePosition());

        activity.findViewById(R.id.itemRotateRight).performClick();
        activity.findViewById(R.id.itemFlipHor).performClick();
        assertEquals(90f, activity.puzzleView.getPieces().get(1).rotation, 0);
        assertTrue(activity.puzzleView.getPieces().get(1).flipH);

        activity.findViewById(R.id.itemCrop).performClick();
        Intent crop = shadowOf(activity).getNextStartedActivity();
        assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());
        assertEquals(activity.imagePaths.get(1), crop.getStringExtra("image_path"));
        activity.findViewById(R.id.itemChangePhoto).performClick();
        assertEquals(AlbumSelectActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void borderPanelPadsThePieces() throws Exception {
        CollageActivity activity = open(2);
        float width = activity.puzzleView.getAreaBounds(0).width();
        activity.findViewById(R.id.itemBorder).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.flContainDetail) instanceof BorderFragment);
        SeekBar seekBar = activity.findViewById(R.id.seekBarBorder);
        seekBar.setProgress(seekBar.getProgress() + 20);
        assertEquals(width - 20, activity.puzzleView.getAreaBounds(0).width(), 0.01);
    }

    @Test
    public void saveWritesTheCollageAndOpensTheShareScreen() throws Exception {
        CollageActivity activity = open(2);
        shadowOf(activity).clickMenuItem(R.id.itemSave);
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertTrue(new File(share.getStringExtra("image_path")).length() > 0);
    }
}
