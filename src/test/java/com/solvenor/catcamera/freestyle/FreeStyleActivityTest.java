/*
 * Robolectric tests that drive FreeStyleActivity, the free-form collage editor, through its card
 * and panel tools. Each test writes `count` photos with PickedPhotos.write into the shared temp
 * folder and starts the activity with them in the "list_image" extra. It then waits until the
 * collage holds one card per photo. After that, tests click tool buttons, touch cards or feed
 * results back through the shadow's receiveResult. They check the activity's per-card lists
 * (imagePaths, originalPaths, filterConfigs), the panel in flContainDetail and the intents it
 * starts. Work that lands later is awaited or flushed by idling the main looper before any
 * assertion.
 */
package com.solvenor.catcamera.freestyle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static com.solvenor.catcamera.PickedPhotos.await;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.graphics.drawable.ColorDrawable;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.R;
import app.editor.CardBorderFragment;
import app.editor.FilterFragment;
import app.editor.RatioFragment;
import app.editor.ToolsFragment;
import app.editor.panels.BackgroundFragment;
import app.editor.panels.OverlayFragment;
import app.editor.panels.StickerFragment;
import app.prefs.AppPrefs;
import app.editor2.TextEditorFragment;

import com.darsh.multipleimageselect.activities.AlbumSelectActivity;
import com.darsh.multipleimageselect.models.Image;
import com.solvenor.catcamera.PickedPhotos;
import com.solvenor.catcamera.CropImageActivity;
import com.solvenor.catcamera.ShareActivity;
import com.solvenor.catcamera.frame.EffectActivity;
import com.thuytrinh.android.collageviews.CardView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class FreeStyleActivityTest {
    /**
     * Created once for the whole class and never deleted here, so every test's photos end up in
     * the same folder.
     */
    private static Path STORAGE;

    @BeforeClass
    public static void makeStorage() throws Exception {
        STORAGE = Files.createTempDirectory("storage");
    }

    /**
     * Shared launcher: cards appear after setup() returns, so the count is awaited rather than
     * read at once.
     */
    private FreeStyleActivity open(int count) throws Exception {
        ArrayList<Image> images = PickedPhotos.write(STORAGE, count, "card");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FreeStyleActivity.class).putParcelableArrayListExtra("list_image", images);
        FreeStyleActivity activity = Robolectric.buildActivity(FreeStyleActivity.class, intent).setup().get();
        await(() -> activity.collageView.getCount() == count);
        return activity;
    }

    /**
     * Builds one event with the same uptime as down and event time and no meta state, and sends it
     * straight to the card. (5, 5) lies inside the card, while aCardTakenOff uses (-1, -1) for a
     * touch that removes it.
     */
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
        // With three cards open, the picker must be started with a limit of 6.
        assertEquals(6, pick.getIntExtra("limit", 0));
    }

    @Test
    public void aTappedCardStaysSelectedWithItsToolsAndToTopKeepsItsFilterWithIt() throws Exception {
        FreeStyleActivity activity = open(2);
        // Card 0's filter is set by hand so that the later move to the top can show the string
        // travelling with the card.
        activity.filterConfigs.set(0, "@adjust brightness 0.2");
        CardView card = (CardView) activity.collageView.getChildAt(0);
        Bitmap before = card.getBitmap();
        // A down followed by an up at (5, 5) counts as a tap. Idling then runs the posted work
        // that shows ToolsFragment and marks card 0 as selected.
        touch(card, MotionEvent.ACTION_DOWN);
        touch(card, MotionEvent.ACTION_UP);
        shadowOf(Looper.getMainLooper()).idle();
        // A tap inside the card must not remove it, unlike the outside touch in aCardTakenOff.
        assertEquals(2, activity.collageView.getCount());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.flContainDetail) instanceof ToolsFragment);
        assertEquals(0, activity.collageView.getSelectedPosition());

        activity.findViewById(R.id.itemFlipHor).performClick();
        // assertNotSame checks object identity only: the flip must install a new Bitmap, and its
        // pixels are not compared.
        assertNotSame(before, card.getBitmap());
        String path = activity.imagePaths.get(0);
        // With two cards, To Top moves card 0 to index 1. Its path and its "@adjust brightness
        // 0.2" filter must both move from index 0 to index 1, keeping the lists in step.
        activity.findViewById(R.id.itemToTop).performClick();
        assertEquals(path, activity.imagePaths.get(1));
        assertEquals("@adjust brightness 0.2", activity.filterConfigs.get(1));
    }

    @Test
    public void saveWritesTheCollageAndOpensTheShareScreen() throws Exception {
        FreeStyleActivity activity = open(2);
        shadowOf(activity).clickMenuItem(R.id.itemSave);
        // The collage is written after the click returns, so the test polls until some activity
        // has been started.
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertTrue(new File(share.getStringExtra("image_path")).length() > 0);
    }

    /**
     * Waits until the adapter has more than `position` items, then forces a measure and a 2000x400
     * layout. Without a layout pass the RecyclerView binds no view holders, and
     * findViewHolderForAdapterPosition would return null.
     */
    private static void clickItem(RecyclerView list, int position) throws Exception {
        await(() -> list.getAdapter().getItemCount() > position);
        list.measure(0, 0);
        list.layout(0, 0, 2000, 400);
        View item = list.findViewHolderForAdapterPosition(position).itemView;
        View img = item.findViewById(R.id.img);
        (img != null ? img : item).performClick();
    }

    /**
     * Idling the main looper lets the fragment transaction started by the click run before the
     * panel in flContainDetail is checked.
     */
    private static void openTool(FreeStyleActivity activity, int tool, Class<?> panel) {
        activity.findViewById(tool).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(panel.isInstance(activity.getSupportFragmentManager().findFragmentById(R.id.flContainDetail)));
    }

    @Test
    public void aFilterIsRenderedIntoEveryCardAndTheSliderSetsItsIntensity() throws Exception {
        FreeStyleActivity activity = open(2);
        // Kept so that the await below can tell when the filter has replaced card 0's bitmap.
        Bitmap first = ((CardView) activity.collageView.getChildAt(0)).getBitmap();
        openTool(activity, R.id.itemFilter, FilterFragment.class);
        clickItem(activity.findViewById(R.id.recyclerEffects), 1);
        // Both conditions are needed: the progress bar may already be hidden before rendering
        // starts, so the new bitmap is what shows the render has finished.
        await(() -> activity.progressBar.getVisibility() == View.GONE && ((CardView) activity.collageView.getChildAt(0)).getBitmap() != first);
        SeekBar seekBar = activity.findViewById(R.id.seekBar);
        // setProgress alone does not call onStopTrackingTouch, so the test calls it by hand.
        // Progress 150 must give an intensity of exactly 1.5.
        seekBar.setProgress(150);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        assertEquals(1.5f, activity.filterIntensity, 0);
        // Waits for the re-render started by the new intensity, so that it does not run past the
        // end of the test.
        await(() -> activity.progressBar.getVisibility() == View.GONE);
    }

    @Test
    public void ratioBorderAndBackgroundPanelsShapeTheCollage() throws Exception {
        FreeStyleActivity activity = open(2);
        openTool(activity, R.id.itemRatio, RatioFragment.class);
        // The canvas size is set after the panel opens. With 600x900, the 1:1 ratio is expected to
        // give a frame height of 600, the smaller side.
        activity.canvasWidth = 600;
        activity.canvasHeight = 900;
        activity.findViewById(R.id.tv1_1).performClick();
        assertEquals(600, activity.resultFrame.getLayoutParams().height);

        openTool(activity, R.id.itemBorder, CardBorderFragment.class);
        ((SeekBar) activity.findViewById(R.id.seekBarSize)).setProgress(12);
        assertEquals(12, activity.collageView.getChildAt(1).getPaddingLeft());
        // The second colour swatch is expected to be 0xFFFF8A80, applied as card 1's background.
        clickItem(activity.findViewById(R.id.recyclerColors), 1);
        assertEquals(0xFFFF8A80, ((ColorDrawable) activity.collageView.getChildAt(1).getBackground()).getColor());

        openTool(activity, R.id.itemBackground, BackgroundFragment.class);
        // After the panel switch, findViewById finds the background panel's own recyclerColors.
        // Its second swatch must colour backgroundImage instead of a card.
        clickItem(activity.findViewById(R.id.recyclerColors), 1);
        assertEquals(0xFFFF8A80, ((ColorDrawable) activity.backgroundImage.getBackground()).getColor());
    }

    @Test
    public void theTextToolAddsATextStickerWithFontsAndBackClosesThenDiscardLeaves() throws Exception {
        FreeStyleActivity activity = open(2);
        openTool(activity, R.id.itemText, TextEditorFragment.class);
        // Opening the text tool by itself already places one text sticker.
        assertEquals(1, activity.stickerView.getStickers().size());
        activity.findViewById(R.id.imgFont).performClick();
        assertTrue(activity.fontNames.size() > 0);
        ShadowDialog.getLatestDialog().dismiss();
        // The first back press is expected to close the text editor. The second raises the leave
        // dialog, whose negative button must finish the activity.
        activity.onBackPressed();
        activity.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cardToolsSendTheCardToCropAndEffectAndTakeTheirResultsBack() throws Exception {
        FreeStyleActivity activity = open(2);
        // Used only as a path string handed back in the results; the activity is expected to adopt
        // it for card 1.
        File edited = new File(RuntimeEnvironment.getApplication().getFilesDir(), "card0.png");
        CardView card = (CardView) activity.collageView.getChildAt(1);
        // A single ACTION_DOWN is enough to select card 1 for the crop and effect buttons below.
        touch(card, MotionEvent.ACTION_DOWN);
        shadowOf(Looper.getMainLooper()).idle();

        activity.findViewById(R.id.itemCrop).performClick();
        Intent crop = shadowOf(activity).getNextStartedActivity();
        assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());
        assertEquals(activity.imagePaths.get(1), crop.getStringExtra("image_path"));
        // A crop result under "crop_file_path" must replace card 1's original path.
        shadowOf(activity).receiveResult(crop, android.app.Activity.RESULT_OK, new Intent().putExtra("crop_file_path", edited.getPath()));
        assertEquals(edited.getPath(), activity.originalPaths.get(1));

        activity.findViewById(R.id.itemEffect).performClick();
        Intent effect = shadowOf(activity).getNextStartedActivity();
        assertEquals(EffectActivity.class.getName(), effect.getComponent().getClassName());
        Bitmap before = card.getBitmap();
        // An effect result brings both a file and a "config_key". The config must land in
        // filterConfigs[1], and card 1's bitmap must be redrawn.
        shadowOf(activity).receiveResult(effect, android.app.Activity.RESULT_OK,
                new Intent().putExtra("effect_file", edited.getPath()).putExtra("config_key", "@adjust hue 30"));
        assertEquals("@adjust hue 30", activity.filterConfigs.get(1));
        await(() -> card.getBitmap() != before);
    }

    @Test
    public void photosPickedThroughAddMoreBecomeNewCards() throws Exception {
        FreeStyleActivity activity = open(2);
        activity.findViewById(R.id.itemAddMore).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        ArrayList<Image> more = new ArrayList<>();
        // The Image is built with id 9, a name, the path in the app's files folder and true.
        more.add(new Image(9, "card0.png", new File(RuntimeEnvironment.getApplication().getFilesDir(), "card0.png").getPath(), true));
        shadowOf(activity).receiveResult(pick, android.app.Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("images", more));
        await(() -> activity.collageView.getCount() == 3);
        // The new card must also add a filter entry, so that filterConfigs stays the same length
        // as the card list (3).
        assertEquals(3, activity.filterConfigs.size());
    }

    @Test
    public void aCachedOverlayCoversTheCardsAndNoneHidesIt() throws Exception {
        // An overlay is cached before launch so that the overlay panel has a first item to pick.
        PickedPhotos.cacheOverlay();
        FreeStyleActivity activity = open(2);
        openTool(activity, R.id.itemOverlay, OverlayFragment.class);
        clickItem(activity.findViewById(R.id.recyclerFilters), 0);
        // Picking an overlay shows filterImage at alpha 100; None hides it by setting alpha 0
        // rather than removing it.
        assertEquals(100, activity.filterImage.getImageAlpha());
        activity.findViewById(R.id.tvNone).performClick();
        assertEquals(0, activity.filterImage.getImageAlpha());
    }

    @Test
    public void aBuiltInStickerIsAddedOverTheCards() throws Exception {
        // An empty sticker list is stored first, so the first row of recyclerSticker is expected
        // to be a built-in sticker.
        AppPrefs.setStickerJson("[]");
        FreeStyleActivity activity = open(2);
        openTool(activity, R.id.itemSticker, StickerFragment.class);
        clickItem(activity.findViewById(R.id.recyclerSticker), 0);
        assertEquals(1, activity.stickerView.getStickers().size());
    }

    @Test
    public void aCardTakenOffTakesItsPathsAndFilterWithIt() throws Exception {
        FreeStyleActivity activity = open(3);
        String second = activity.imagePaths.get(1);
        CardView card = (CardView) activity.collageView.getChildAt(0);
        long now = SystemClock.uptimeMillis();
        // (-1, -1) is just outside the card. A down and an up there must remove card 0 along with
        // its filter entry, leaving 2 of each.
        card.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, -1, -1, 0));
        card.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, -1, -1, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, activity.collageView.getCount());
        assertEquals(2, activity.filterConfigs.size());

        touch((CardView) activity.collageView.getChildAt(0), MotionEvent.ACTION_DOWN);
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.itemCrop).performClick();
        // The remaining first card was the old second one. Its crop intent must carry the old
        // imagePaths[1], proving the paths shifted together with the cards.
        assertEquals(second, shadowOf(activity).getNextStartedActivity().getStringExtra("image_path"));
    }
}
