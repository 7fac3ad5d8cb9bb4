/*
 * Drives the collage editor under Robolectric with photos written by PickedPhotos into storage
 * shared across the class. open(count) starts the editor and waits until the puzzle view holds one
 * piece per area of the chosen layout. Each panel test clicks a tool, checks that the matching
 * fragment fills flContainDetail, acts through its rows or sliders, and asserts on the puzzle
 * view, the stickers or the activity's fields. Work finished off the main thread is awaited with
 * PickedPhotos.await, which idles the main looper between polls.
 */
package com.solvenor.catcamera.collage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static com.solvenor.catcamera.PickedPhotos.await;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import android.graphics.drawable.ColorDrawable;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import app.R;
import app.editor.panels.BackgroundFragment;
import app.editor.panels.OverlayFragment;
import app.editor.panels.StickerFragment;
import app.prefs.AppPrefs;
import app.editor.FilterFragment;
import app.editor.panels.BorderColorFragment;
import app.editor2.TextEditorFragment;
import app.layout.straight.FreeLayout;
import app.puzzle.BorderFragment;
import app.puzzle.PuzzleLayoutFragment;
import app.puzzle.ToolsFragment;

import com.darsh.multipleimageselect.activities.AlbumSelectActivity;
import com.darsh.multipleimageselect.models.Image;
import com.solvenor.catcamera.PickedPhotos;
import com.solvenor.catcamera.CropImageActivity;
import com.solvenor.catcamera.ShareActivity;
import com.xiaopo.flying.puzzle.PuzzleView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CollageActivityTest {
    /**
     * Created once per class; each PickedPhotos.write call points the storage root at it again.
     */
    private static Path STORAGE;

    @BeforeClass
    public static void makeStorage() throws Exception {
        STORAGE = Files.createTempDirectory("storage");
    }

    private CollageActivity open(int count) throws Exception {
        ArrayList<Image> images = PickedPhotos.write(STORAGE, count, "photo");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CollageActivity.class).putParcelableArrayListExtra("list_image", images);
        CollageActivity activity = Robolectric.buildActivity(CollageActivity.class, intent).setup().get();
        // Pieces arrive after background decoding; the wait ends once every area of the current
        // layout has its piece.
        await(() -> activity.puzzleView.getPieces().size() == activity.puzzleLayout.getAreaCount());
        return activity;
    }

    /**
     * Sends DOWN and UP at the centre of the piece's area with the same timestamp, which the view
     * treats as a tap on that piece.
     */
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
        // measure(0, 0) is UNSPECIFIED in both directions. The layout that follows gives the list
        // a 1000x400 box, so holders exist for the visible rows.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 400);
        Object before = activity.puzzleLayout;
        list.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.puzzle).performClick();
        // Clicking row 3's puzzle child replaces the layout object. The pieces are then rebuilt,
        // so the wait for 3 pieces comes before comparing the view's layout.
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
        // Tapping piece 1 makes it the handled piece, and later tool clicks act on it.
        assertEquals(1, activity.puzzleView.getHandlingPiecePosition());

        activity.findViewById(R.id.itemRotateRight).performClick();
        activity.findViewById(R.id.itemFlipHor).performClick();
        // One rotate-right step gives 90 degrees, and a horizontal flip sets flipH on the same
        // piece.
        assertEquals(90f, activity.puzzleView.getPieces().get(1).rotation, 0);
        assertTrue(activity.puzzleView.getPieces().get(1).flipH);

        activity.findViewById(R.id.itemCrop).performClick();
        Intent crop = shadowOf(activity).getNextStartedActivity();
        assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());
        // Crop is started with a plain start rather than for a result, carrying the path of photo
        // 1.
        assertEquals(activity.imagePaths.get(1), crop.getStringExtra("image_path"));
        activity.findViewById(R.id.itemChangePhoto).performClick();
        assertEquals(AlbumSelectActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void borderPanelPadsThePieces() throws Exception {
        CollageActivity activity = open(2);
        // The area width is read before the border changes, to compare against afterwards.
        float width = activity.puzzleView.getAreaBounds(0).width();
        activity.findViewById(R.id.itemBorder).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.flContainDetail) instanceof BorderFragment);
        SeekBar seekBar = activity.findViewById(R.id.seekBarBorder);
        seekBar.setProgress(seekBar.getProgress() + 20);
        // The test expects each added step of progress to narrow the area by one unit: 20 more
        // steps give width minus 20.
        assertEquals(width - 20, activity.puzzleView.getAreaBounds(0).width(), 0.01);
    }

    @Test
    public void saveWritesTheCollageAndOpensTheShareScreen() throws Exception {
        CollageActivity activity = open(2);
        shadowOf(activity).clickMenuItem(R.id.itemSave);
        // peek leaves the intent in place, so the get that follows still returns it.
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertTrue(new File(share.getStringExtra("image_path")).length() > 0);
    }

    private static void clickItem(RecyclerView list, int position) throws Exception {
        await(() -> list.getAdapter().getItemCount() > position);
        list.scrollToPosition(position);
        list.measure(0, 0);
        // Laid out 2000 wide so rows further along the list get holders too. The row's img child
        // is clicked when it has one, and the row itself otherwise.
        list.layout(0, 0, 2000, 400);
        View item = list.findViewHolderForAdapterPosition(position).itemView;
        View img = item.findViewById(R.id.img);
        (img != null ? img : item).performClick();
    }

    private static void openTool(CollageActivity activity, int tool, Class<?> panel) {
        activity.findViewById(tool).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The panel must be the fragment in flContainDetail once the main looper has run the
        // transaction.
        assertTrue(panel.isInstance(activity.getSupportFragmentManager().findFragmentById(R.id.flContainDetail)));
    }

    @Test
    public void aFilterIsRenderedIntoEveryPiece() throws Exception {
        CollageActivity activity = open(2);
        // Kept so the test can check, by identity, that the filtered piece gets a new bitmap.
        Bitmap first = activity.puzzleView.getPieces().get(0).bitmap;
        openTool(activity, R.id.itemFilter, FilterFragment.class);
        clickItem(activity.findViewById(R.id.recyclerEffects), 1);
        // The filter renders off the main thread; a hidden progress bar marks the end.
        await(() -> activity.progressBar.getVisibility() == View.GONE);
        // A single filter pick is applied to every piece, so both pieces end with the same
        // non-empty config.
        assertEquals(activity.filterConfigs.get(0), activity.filterConfigs.get(1));
        assertTrue(activity.filterConfigs.get(0).length() > 0);
        assertNotSame(first, activity.puzzleView.getPieces().get(0).bitmap);
    }

    @Test
    public void onePhotoSitsInAShapeWhosePaddingAndColourFollowThePanels() throws Exception {
        CollageActivity activity = open(1);
        // With one photo the layout is a FreeLayout shape, and the blur size controls are shown.
        FreeLayout shape = (FreeLayout) activity.puzzleLayout;
        assertEquals(View.VISIBLE, activity.findViewById(R.id.clBlurSize).getVisibility());
        ((SeekBar) activity.findViewById(R.id.seekBarShapePadding)).setProgress(100);
        // The test expects slider progress 100 to give a shape padding of 30.
        assertEquals(30f, shape.shapePadding, 0.01);

        openTool(activity, R.id.itemBorderColor, BorderColorFragment.class);
        clickItem(activity.findViewById(R.id.recyclerColors), 1);
        // Row 1 of the border colour list sets a ColorDrawable of this value on the puzzle view.
        assertEquals(0xFFFF8A80, ((ColorDrawable) activity.puzzleView.getBackground()).getColor());
    }

    @Test
    public void theTextToolAddsATextStickerAndOpensTheTextPanel() throws Exception {
        CollageActivity activity = open(2);
        openTool(activity, R.id.itemText, TextEditorFragment.class);
        List<?> stickers = activity.stickerView.getStickers();
        // Opening the text tool alone adds exactly one text sticker.
        assertEquals(1, stickers.size());
    }

    @Test
    public void backClosesThePanelThenAsksAndDiscardLeaves() throws Exception {
        CollageActivity activity = open(2);
        openTool(activity, R.id.itemCorner, app.puzzle.CornerFragment.class);
        // The first back only closes the panel, so currentTool returns to UNKNOWN. The second back
        // asks, and the negative button leaves.
        activity.onBackPressed();
        assertTrue(activity.currentTool.hasSameLabel(app.editor.panels.ToolCategory.UNKNOWN));
        activity.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aCachedOverlayCoversTheCollageAtTheSliderTransparency() throws Exception {
        // Seeded before open so the overlay list holds only the cached entry at row 0.
        PickedPhotos.cacheOverlay();
        CollageActivity activity = open(2);
        openTool(activity, R.id.itemOverlay, OverlayFragment.class);
        clickItem(activity.findViewById(R.id.recyclerFilters), 0);
        // Picking the overlay applies it at the slider's current value, here image alpha 100;
        // "none" sets the alpha back to 0.
        assertEquals(100, activity.filterImageView.getImageAlpha());
        activity.findViewById(R.id.tvNone).performClick();
        assertEquals(0, activity.filterImageView.getImageAlpha());
    }

    @Test
    public void aPaletteColourBecomesTheCollageBackgroundAndThePictureButtonOpensThePicker() throws Exception {
        CollageActivity activity = open(2);
        openTool(activity, R.id.itemBackground, BackgroundFragment.class);
        clickItem(activity.findViewById(R.id.recyclerColors), 1);
        assertEquals(0xFFFF8A80, ((ColorDrawable) activity.puzzleView.getBackground()).getColor());
        activity.findViewById(R.id.imgImageIcon).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(AlbumSelectActivity.class.getName(), pick.intent.getComponent().getClassName());
        // The picture button opens the album picker for a result, with the activity's
        // REQUEST_ADD_IMAGES code.
        assertEquals(CollageActivity.REQUEST_ADD_IMAGES, pick.requestCode);
    }

    @Test
    public void aCachedStickerFromTheListIsAddedToTheCollage() throws Exception {
        File cat = new File(RuntimeEnvironment.getApplication().getFilesDir(), "cat.png");
        try (FileOutputStream out = new FileOutputStream(cat)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // A one-entry "Cats" category whose thumb is the local 8x8 PNG written above.
        AppPrefs.setStickerJson("[{\"name\":\"Cats\",\"list\":[{\"name\":\"cat.png\",\"thumb\":\"" + cat.getPath()
                + "\",\"full\":\"http://example.com/cat.png\",\"fromAssets\":false}]}]");
        CollageActivity activity = open(2);
        openTool(activity, R.id.itemSticker, StickerFragment.class);
        // Category row 2 is where the seeded category is expected to appear; its first sticker is
        // then clicked.
        clickItem(activity.findViewById(R.id.recyclerStickerCategory), 2);
        clickItem(activity.findViewById(R.id.recyclerSticker), 0);
        assertEquals(1, activity.stickerView.getStickers().size());
    }

    @Test
    public void aFlippedSinglePhotoStillFeedsTheBlurSlider() throws Exception {
        CollageActivity activity = open(1);
        // Selects the area at index 1 so the flip below has a handled piece.
        tap(activity.puzzleView, 1);
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.itemFlipHor).performClick();
        openTool(activity, R.id.itemBackground, BackgroundFragment.class);
        SeekBar blur = activity.findViewById(R.id.seekBarOneBlur);
        blur.setProgress(50);
        // setProgress does not call onStopTrackingTouch, so the listener is called by hand to run
        // the blur step.
        shadowOf(blur).getOnSeekBarChangeListener().onStopTrackingTouch(blur);
        // After the flip and the blur, the base bitmap must still be usable, not recycled.
        assertFalse(activity.baseBitmap.isRecycled());
    }

    @Test
    public void picturesThatAreGoneLeaveAnEmptyPuzzleWithoutACrash() throws Exception {
        ArrayList<Image> images = PickedPhotos.write(STORAGE, 2, "broken");
        for (Image image : images) {
            // The files are deleted after being picked, so decoding finds nothing and the editor
            // must finish with an empty puzzle.
            Files.delete(new File(image.path).toPath());
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CollageActivity.class).putParcelableArrayListExtra("list_image", images);
        CollageActivity activity = Robolectric.buildActivity(CollageActivity.class, intent).setup().get();
        await(() -> activity.progressBar.getVisibility() == View.GONE);
        assertEquals(0, activity.puzzleView.getPieces().size());
    }

    @Test
    public void photosDecodedWhileInTheBackgroundFillThePuzzleOnReturn() throws Exception {
        ArrayList<Image> images = PickedPhotos.write(STORAGE, 2, "photo");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CollageActivity.class).putParcelableArrayListExtra("list_image", images);
        // Only create() runs, so decoding finishes while the activity is not yet started.
        ActivityController<CollageActivity> controller = Robolectric.buildActivity(CollageActivity.class, intent).create();
        CollageActivity activity = controller.get();
        await(() -> activity.bitmaps != null && activity.bitmaps.size() == 2);
        // The sleep and idle let any results that decoding posted back reach the looper before the
        // activity is resumed.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        controller.start().resume().visible();
        // After start, resume and visible, the decoded bitmaps fill both pieces and the progress
        // bar is hidden.
        await(() -> activity.puzzleView.getPieces().size() == 2);
        assertEquals(View.GONE, activity.progressBar.getVisibility());
    }
}
