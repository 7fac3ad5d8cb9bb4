/*
 * Drives the photo editor through Robolectric the way a user would and checks its state after each
 * tool. Each test calls open(), which seeds the four asset lists with a local folder in place of
 * the download server, starts the editor with one 200x100 PNG and polls until the editor has
 * finished loading. Work that finishes off the main thread is awaited by loops that sleep 10 ms
 * and then idle the main looper, at most 500 times, before asserting. Downloadable items are
 * tested by copying a file into that server folder and then checking that the item lands in the
 * app's files folder.
 */
package com.solvenor.catcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Layout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.R;
import app.editor.panels.ToolCategory;
import app.prefs.AppPrefs;
import app.prefs.ConfigLoader;
import app.prefs.FileUtils;

import com.darsh.multipleimageselect.activities.AlbumSelectActivity;
import com.darsh.multipleimageselect.models.Image;
import com.flask.colorpicker.ColorPickerView;
import com.xiaopo.flying.sticker.DrawableSticker;
import com.xiaopo.flying.sticker.TextSticker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class PhotoEditorActivityTest {
    /**
     * Every occurrence of this text in the asset JSON is replaced with the local folder's file
     * URL. If it does not match the assets' text exactly, String.replace changes nothing and the
     * lists keep their original entries.
     */
    private static final String ASSET_SERVER = "https://example.com/mixmergephoto";

    /**
     * Writes a blank (fully transparent) ARGB PNG of the given size into the app's files folder
     * and returns it. A file with the same name is overwritten, so several tests can reuse a name.
     */
    private static File photo(String name, int width, int height) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** The local folder that stands for the download server. */
    private static File server() {
        // Lives under the cache folder. mkdirs returns false when the folder already exists; the
        // result is ignored, so repeated calls are harmless.
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "server");
        dir.mkdirs();
        return dir;
    }

    private static void idle() {
        // Runs the tasks queued on the main looper so far, including results that background work
        // has posted back.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the editor as the main screen does, with one picked 200x100 photo, and waits for its load. */
    private PhotoEditorActivity open() throws Exception {
        // what the app's start seeds from the assets (ConfigLoader.loadLocalConfigs), with the
        // download server swapped for a local folder
        android.content.Context context = RuntimeEnvironment.getApplication();
        String server = "file://" + server().getAbsolutePath();
        // All four lists are stored before the activity is built, so its panels see the rewritten
        // URLs from the start.
        AppPrefs.setFilterJson(ConfigLoader.readAssetText(context, "filters.json").replace(ASSET_SERVER, server));
        AppPrefs.setStickerJson(ConfigLoader.readAssetText(context, "newsticker.json").replace(ASSET_SERVER, server));
        AppPrefs.setOverlayJson(ConfigLoader.readAssetText(context, "overlays.json").replace(ASSET_SERVER, server));
        AppPrefs.setBackgroundJson(ConfigLoader.readAssetText(context, "backgrounds.json").replace(ASSET_SERVER, server));
        ArrayList<Image> images = new ArrayList<>();
        // 200x100 is the size opensThePickedPhoto checks as a 2:1 ratio; the Image id 1000 is
        // arbitrary.
        images.add(new Image(1000, "photo.png", photo("photo.png", 200, 100).getAbsolutePath(), false));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoEditorActivity.class)
                .putParcelableArrayListExtra("list_image", images);
        // setup() drives create, start, resume and visible. The loop then waits at most about 5 s
        // (500 x 10 ms) for backgroundController; on timeout it returns anyway and the test's own
        // asserts fail.
        PhotoEditorActivity activity = Robolectric.buildActivity(PhotoEditorActivity.class, intent).setup().get();
        for (int i = 0; i < 500 && activity.backgroundController == null; i++) {
            Thread.sleep(10);
            idle();
        }
        // A last idle runs anything that was posted in the same step that set the field.
        idle();
        return activity;
    }

    /**
     * Idles after the click so the handlers' posted work has run before the caller asserts.
     */
    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private static void clickItem(RecyclerView list, int position) throws InterruptedException {
        clickItem(list, position, View.NO_ID);
    }

    /** Waits for a list filled off the main thread to hold the position, lays the list out at it
     * and clicks that row (or the row's view with the given id). */
    private static void clickItem(RecyclerView list, int position, int viewId) throws InterruptedException {
        // Waits for the rows to be filled. If the position never arrives,
        // findViewHolderForAdapterPosition below returns null and the call on itemView throws.
        for (int i = 0; i < 500 && list.getAdapter().getItemCount() <= position; i++) {
            Thread.sleep(10);
            idle();
        }
        // The scroll must come before layout so that the layout pass binds a holder for the
        // position.
        list.scrollToPosition(position);
        // A list that is not in a laid-out window has no child views. Measuring it 1000 wide
        // exactly and at most 1000 high, then laying it out, creates the holders.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1000, list.getMeasuredHeight());
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        (viewId == View.NO_ID ? row : row.findViewById(viewId)).performClick();
        idle();
    }

    /** Taps the centre (white) swatch of the open colour wheel and presses OK. */
    private static void pickWhite() {
        // Assumes the colour picker was the most recently shown dialog.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ColorPickerView wheel = findWheel(dialog.getWindow().getDecorView());
        // Gives the wheel a 400x400 size, so the touch at (200,200) hits its exact centre. Without
        // a size the touch would have no area to land in.
        wheel.layout(0, 0, 400, 400);
        long t = SystemClock.uptimeMillis();
        // Only ACTION_DOWN is sent; the test relies on it alone to select the swatch.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 200, 0));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Depth-first search of the view tree. It returns the first wheel it finds, or null when the
     * tree has none.
     */
    private static ColorPickerView findWheel(View view) {
        if (view instanceof ColorPickerView) return (ColorPickerView) view;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                ColorPickerView found = findWheel(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void opensThePickedPhoto() throws Exception {
        PhotoEditorActivity activity = open();
        // The 200x100 photo gives 200 == 2 x 100.
        assertEquals(2 * activity.originalBitmap.getHeight(), activity.originalBitmap.getWidth());
        assertNotNull(activity.thumbBitmap);
    }

    @Test
    public void withoutPhotosItSaysSoAndCloses() {
        // No list_image extra is passed, and only create() runs, since the activity is expected to
        // finish during it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoEditorActivity.class);
        PhotoEditorActivity activity = Robolectric.buildActivity(PhotoEditorActivity.class, intent).create().get();
        assertEquals(activity.getString(R.string.error), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void brushTakesAColourFromTheWheelAndABrushFromTheList() throws Exception {
        PhotoEditorActivity activity = open();
        click(activity, R.id.itemBrush);
        // Opening a tool sets currentMode; imgRight at the end leaves the tool and clears it to
        // null.
        assertEquals(ToolCategory.BRUSH_TYPE, activity.currentMode);
        click(activity, R.id.imgPalette);
        pickWhite();
        assertEquals(Color.WHITE, activity.drawingView.getBrushSettings().getColor());
        // Row 3 of the brush list sets selected brush index 3, so rows and brush indexes line up.
        clickItem(activity.findViewById(R.id.rvBrush), 3);
        assertEquals(3, activity.drawingView.getBrushSettings().getSelectedBrush());
        click(activity, R.id.imgRight);
        assertNull(activity.currentMode);
    }

    @Test
    public void textIsAddedTypedAndStyled() throws Exception {
        PhotoEditorActivity activity = open();
        click(activity, R.id.itemText);
        // Tapping the text tool adds a sticker at once and makes it the current one, holding the
        // placeholder string.
        TextSticker sticker = (TextSticker) activity.stickerView.getCurrentSticker();
        assertEquals(activity.getString(R.string.add_text_here), sticker.getText());
        ((EditText) activity.findViewById(R.id.edtText)).setText("Hello");
        assertEquals("Hello", sticker.getText());
        click(activity, R.id.imgBold);
        click(activity, R.id.imgUnderline);
        // The flags are masked with all three style bits, so unrelated paint flags such as
        // anti-aliasing do not matter. Strike-through must be off.
        assertEquals(Paint.FAKE_BOLD_TEXT_FLAG | Paint.UNDERLINE_TEXT_FLAG,
                sticker.getPaintFlags() & (Paint.FAKE_BOLD_TEXT_FLAG | Paint.UNDERLINE_TEXT_FLAG | Paint.STRIKE_THRU_TEXT_FLAG));
        click(activity, R.id.imgItalic);
        assertEquals(Typeface.ITALIC, sticker.getTextStyle() & Typeface.ITALIC);
        click(activity, R.id.imgAlignRight);
        // Right alignment maps to Layout.Alignment.ALIGN_OPPOSITE.
        assertEquals(Layout.Alignment.ALIGN_OPPOSITE, sticker.getAlignment());
        click(activity, R.id.imgTextColor);
        pickWhite();
        assertEquals(Color.WHITE, sticker.getTextColor());
        click(activity, R.id.imgBgColor);
        pickWhite();
        assertEquals(Color.WHITE, sticker.getBackgroundColor());
        click(activity, R.id.imgFont);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Exactly these two fonts, in this order, are expected in the list the font dialog shows.
        assertEquals(java.util.Arrays.asList("CarroisGothicSC-Regular", "ComingSoon"), activity.fontNames);
    }

    @Test
    public void transformRotatesFlipsAndCropsTheOriginal() throws Exception {
        PhotoEditorActivity activity = open();
        click(activity, R.id.itemTransform);
        click(activity, R.id.itemRotate);
        // Rotating swaps the sides: the 200x100 original gives a 100x200 transformBitmap. Flipping
        // afterwards keeps those sides.
        int width = activity.originalBitmap.getWidth(), height = activity.originalBitmap.getHeight();
        assertEquals(height, activity.transformBitmap.getWidth());
        assertEquals(width, activity.transformBitmap.getHeight());
        click(activity, R.id.itemFlipHorizontal);
        assertEquals(height, activity.transformBitmap.getWidth());
        click(activity, R.id.itemCrop);
        // Crop is started for a result; the editor passes the picked photo's path under
        // image_path.
        Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());
        assertEquals(activity.selectedImages.get(0).path, crop.getStringExtra("image_path"));

        File cropped = photo("cropped.png", 50, 40);
        // Hands back a 50x40 crop as the crop screen's result, then waits for transformChanged to
        // be set.
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("crop_file_path", cropped.getAbsolutePath()));
        for (int i = 0; i < 500 && !activity.transformChanged; i++) {
            Thread.sleep(10);
            idle();
        }
        // The ratio is compared rather than the pixels, with a tolerance: 50 / 40 = 1.25.
        assertEquals(1.25f, activity.transformBitmap.getWidth() / (float) activity.transformBitmap.getHeight(), 0.01f);
    }

    @Test
    public void filtersListTheBuiltInAndDownloadableOnes() throws Exception {
        PhotoEditorActivity activity = open();
        click(activity, R.id.itemFilter);
        RecyclerView list = activity.findViewById(R.id.recyclerViewFilters);
        // The adapter may be attached, or filled, only after background work, so both a null
        // adapter and an empty one are waited out.
        for (int i = 0; i < 500 && (list.getAdapter() == null || list.getAdapter().getItemCount() == 0); i++) {
            Thread.sleep(10);
            idle();
        }
        // The list holds one row per built-in name plus two more; the row at index
        // filterNames.length is the downloadable one clicked below.
        assertEquals(app.base.FilterConfigs.filterNames.length + 2, list.getAdapter().getItemCount());
        clickItem(list, 4);
        // Row 4 selects filterBitmapNames[4], so the names and bitmap names share indexes.
        assertEquals(app.base.FilterConfigs.filterBitmapNames[4], activity.filterConfig);
        ((SeekBar) activity.findViewById(R.id.seekBarIntensity)).setProgress(30);
        // The test expects slider progress 30 to give intensity 0.3.
        assertEquals(0.3f, activity.filterIntensity, 0.01f);
        // a downloadable filter: fetched from the server into the files folder, then applied
        new File(server(), "filters").mkdirs();
        // renameTo reports failure by returning false rather than throwing, hence the assertTrue.
        assertTrue(photo("lut_sunset.png", 8, 8).renameTo(new File(server(), "filters/lut_sunset.png")));
        clickItem(list, app.base.FilterConfigs.filterNames.length);
        // The download runs off the main thread, so this polls until filterConfig names the
        // fetched file.
        for (int i = 0; i < 500 && !activity.filterConfig.endsWith("lut_sunset.png"); i++) {
            Thread.sleep(10);
            idle();
        }
        // After the fetch, the filter is referenced through FILTER_DIR plus the file name, and the
        // file sits in the files folder.
        assertEquals(app.base.FilterConfigs.FILTER_DIR + "lut_sunset.png", activity.filterConfig);
        assertTrue(new File(activity.getFilesDir(), "lut_sunset.png").exists());
    }

    @Test
    public void stickersFromTheAssetsAreAddedWithTheirTransparency() throws Exception {
        PhotoEditorActivity activity = open();
        click(activity, R.id.itemSticker);
        RecyclerView categories = activity.findViewById(R.id.recyclerViewStickerCategory);
        // Three categories are expected: category 1 holds the asset stickers and category 2 the
        // downloadable ones.
        assertEquals(3, categories.getAdapter().getItemCount());
        clickItem(categories, 1);
        clickItem(activity.findViewById(R.id.recyclerViewSticker), 0);
        assertTrue(activity.stickerView.getCurrentSticker() instanceof DrawableSticker);
        ((SeekBar) activity.findViewById(R.id.seekbarTransparent)).setProgress(50);
        // Progress 50 is expected to give about half of 255, that is 127, with a tolerance of 1.
        assertEquals(127, activity.stickerView.getCurrentSticker().getDrawable().getAlpha(), 1);

        // a downloadable sticker: fetched from the server into the files folder, then added
        new File(server(), "stickers").mkdirs();
        assertTrue(photo("heart_1.png", 16, 16).renameTo(new File(server(), "stickers/heart_1.png")));
        // Keeps a reference to the current sticker so the loop below can tell, by identity, when
        // the downloaded one replaces it.
        Object assetSticker = activity.stickerView.getCurrentSticker();
        clickItem(categories, 2);
        clickItem(activity.findViewById(R.id.recyclerViewSticker), 0);
        for (int i = 0; i < 500 && activity.stickerView.getCurrentSticker() == assetSticker; i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(activity.stickerView.getCurrentSticker() instanceof DrawableSticker);
        assertTrue(new File(activity.getFilesDir(), "heart_1.png").exists());
    }

    @Test
    public void overlayOpacityAndNone() throws Exception {
        PhotoEditorActivity activity = open();
        // The overlay file is written into the files folder under this name before the overlay row
        // is clicked.
        File overlay = photo("light_leak.png", 20, 20);
        assertTrue(overlay.exists());
        click(activity, R.id.itemOverlay);
        RecyclerView list = activity.findViewById(R.id.recyclerViewOverlay);
        // The overlay row reacts on its R.id.img child, not on the row itself.
        clickItem(list, 1, R.id.img);
        // The drawable arrives after background loading, so this polls until the image view has
        // one.
        for (int i = 0; i < 500 && activity.overlayImage.getDrawable() == null; i++) {
            Thread.sleep(10);
            idle();
        }
        assertNotNull(activity.overlayImage.getDrawable());
        ((SeekBar) activity.findViewById(R.id.seekbarTransparent)).setProgress(20);
        // Progress 20 is expected to give view alpha 0.2.
        assertEquals(0.2f, activity.overlayImage.getAlpha(), 0.01f);
        // Row 0 is the "none" entry; it hides the overlay with GONE.
        clickItem(list, 0);
        assertEquals(View.GONE, activity.overlayImage.getVisibility());
    }

    @Test
    public void aDiscardedOverlayStaysDiscarded() throws Exception {
        PhotoEditorActivity activity = open();
        photo("light_leak.png", 20, 20);
        click(activity, R.id.itemOverlay);
        clickItem(activity.findViewById(R.id.recyclerViewOverlay), 1, R.id.img);
        for (int i = 0; i < 500 && activity.overlayImage.getDrawable() == null; i++) {
            Thread.sleep(10);
            idle();
        }
        // imgLeft leaves the panel after the overlay was applied. The test then reopens the tool,
        // backs out, and reopens and confirms, and expects the discarded overlay not to return.
        click(activity, R.id.imgLeft);
        click(activity, R.id.itemOverlay);
        activity.onBackPressed();
        idle();
        assertNull(activity.currentMode);
        click(activity, R.id.itemOverlay);
        click(activity, R.id.imgRight);
        assertFalse(activity.overlayShown);
        // Checks "not VISIBLE" rather than one exact state, so both GONE and INVISIBLE pass.
        assertFalse(activity.overlayImage.getVisibility() == View.VISIBLE);
    }

    @Test
    public void backgroundTakesAColourOrAPickedPicture() throws Exception {
        PhotoEditorActivity activity = open();
        click(activity, R.id.tvBackground);
        // Row 1 of the colour list, through its img child, sets a ColorDrawable on the background
        // image.
        clickItem(activity.findViewById(R.id.recyclerColors), 1, R.id.img);
        assertTrue(activity.backgroundImage.getBackground() instanceof ColorDrawable);
        click(activity, R.id.imgColorIcon);
        pickWhite();
        assertEquals(Color.WHITE, ((ColorDrawable) activity.backgroundImage.getBackground()).getColor());
        click(activity, R.id.imgImageIcon);
        // The picture button starts the album picker for a result; the result below returns a
        // 30x60 photo under the images extra.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(AlbumSelectActivity.class.getName(), pick.getComponent().getClassName());
        ArrayList<Image> picked = new ArrayList<>();
        picked.add(new Image(1, "bg.png", photo("bg.png", 30, 60).getAbsolutePath(), false));
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("images", picked));
        // Polls on the width, then checks the height. The decoded 30x60 size is expected to be
        // kept unscaled.
        for (int i = 0; i < 500 && activity.sourceBitmap.getWidth() != 30; i++) {
            Thread.sleep(10);
            idle();
        }
        assertEquals(60, activity.sourceBitmap.getHeight());

        // a downloadable background: fetched from the server, then shown
        new File(server(), "backgrounds").mkdirs();
        assertTrue(photo("wood.jpg", 40, 10).renameTo(new File(server(), "backgrounds/wood.jpg")));
        // Row 1 of the picture list is the downloadable background. Its 40x10 file is fetched from
        // the server folder and decoded at that size.
        clickItem(activity.findViewById(R.id.recyclerImages), 1, R.id.img);
        for (int i = 0; i < 500 && activity.sourceBitmap.getWidth() != 40; i++) {
            Thread.sleep(10);
            idle();
        }
        assertEquals(10, activity.sourceBitmap.getHeight());
    }

    @Test
    public void aRatioSizesTheContentAndStaysHighlighted() throws Exception {
        PhotoEditorActivity activity = open();
        // The view size is set by hand because the ratio sizing reads these fields, and under
        // Robolectric the real views measure 0.
        activity.viewWidth = 1000;
        activity.viewHeight = 1000;
        click(activity, R.id.tvRatio);
        click(activity, R.id.tv4_5);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) activity.contentLayout.getLayoutParams();
        // For 4:5 in a 1000x1000 area, the height is the limit: 1000 high, and the width is 1000 x
        // 4 / 5 = 800.
        assertEquals(800, params.width);
        assertEquals(1000, params.height);
        assertFalse(activity.fitToScreen);
        click(activity, R.id.imgRight);
        click(activity, R.id.itemTransform);
        click(activity, R.id.itemRotate);
        // The chosen ratio survives leaving the ratio panel and rotating in the transform tool, so
        // the width stays at 800.
        assertEquals(800, ((FrameLayout.LayoutParams) activity.contentLayout.getLayoutParams()).width);
        click(activity, R.id.imgLeft);
        click(activity, R.id.tvRatio);
        click(activity, R.id.tv16_9);
        click(activity, R.id.imgRight);
        click(activity, R.id.tvRatio);
        int red = activity.getResources().getColor(android.R.color.holo_red_light);
        // On reopening the ratio panel, the last confirmed ratio (16:9) is marked with the holo
        // red text colour.
        assertEquals(red, ((android.widget.TextView) activity.findViewById(R.id.tv16_9)).getCurrentTextColor());
    }

    @Test
    public void backWithAChangedToolAsksThenDiscardsAndBackAgainLeaves() throws Exception {
        PhotoEditorActivity activity = open();
        click(activity, R.id.itemTransform);
        click(activity, R.id.itemRotate);
        // After a rotation the tool counts as changed, so back asks before leaving. The negative
        // button discards the change and leaves the tool.
        activity.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertNull(activity.currentMode);
        // Discarding restores the unrotated size, so the width again equals the original's.
        assertEquals(activity.originalBitmap.getWidth(), activity.transformBitmap.getWidth());
        // With no tool open, back finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void saveWritesThePhotoAndOpensTheShareScreen() throws Exception {
        File storage = Files.createTempDirectory("storage").toFile();
        // Both the storage root and the public folder point at a fresh temp folder, so the saved
        // file can be located.
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        ShadowEnvironment.setExternalStoragePublicDirectory(storage.toPath());
        // Clears the cached save folder so it is worked out again from this test's storage.
        FileUtils.mixMergeDir = null;
        PhotoEditorActivity activity = open();
        // Gives the content a 200x100 size so there is something to draw into the saved image.
        activity.contentLayout.layout(0, 0, 200, 100);
        shadowOf(activity).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(activity).clickMenuItem(R.id.itemSave);
        Intent share = null;
        // getNextStartedActivity removes the intent it returns, so the loop stops at the first one
        // seen and keeps it.
        for (int i = 0; i < 500 && share == null; i++) {
            Thread.sleep(10);
            idle();
            share = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertTrue(new File(share.getStringExtra("image_path")).length() > 0);
        // The saved file must be non-empty and lie inside the temp storage set above.
        assertTrue(share.getStringExtra("image_path").startsWith(storage.getPath()));
    }
}
