/*
 * Drives the frame list, frame editor and effect screens end to end under Robolectric, through
 * their real views, menus and activity results. setUp points external storage at the pictures
 * folder's parent, empties FileProvider's cached roots and writes a small PNG photo there. The
 * frame, type and overlay helpers publish models whose URLs are file URIs in a private "server"
 * directory, so each download is a local copy. editorWithPhoto runs the opening steps that most
 * tests share: open the editor, wait for the frame, then answer the picker with the photo. waitFor
 * pumps the main looper, because downloads and decoding post their results back to it.
 */
package com.solvenor.catcamera.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.R;
import app.base.FilterConfigs;
import app.editor.panels.FrameListFragment;
import app.editor.panels.ToolCategory;
import app.prefs.AppPrefs;

import com.darsh.multipleimageselect.activities.AlbumSelectActivity;
import com.darsh.multipleimageselect.models.Image;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.solvenor.catcamera.ShareActivity;
import com.solvenor.catcamera.frame.models.Frame;
import com.solvenor.catcamera.frame.models.FrameType;
import com.thuytrinh.android.collageviews.CardView;
import com.thuytrinh.android.collageviews.CollageView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FramesTest {
    /**
     * Robolectric's sandboxed application; getDir, getFilesDir and getCacheDir all resolve inside
     * it, and downloads are checked for in getFilesDir.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Rewritten by setUp before every test; tests compare "image_path" extras against this exact
     * path.
     */
    private File photo;

    @Before
    public void setUp() throws Exception {
        // The photo goes in the public pictures folder, and that folder's parent becomes the
        // external storage root, so the photo sits under external storage.
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        ShadowEnvironment.setExternalStorageDirectory(pictures.getParentFile().toPath());
        // FileProvider caches its path roots in a static map. Clearing it by reflection makes each
        // test rebuild the roots against the storage directory set just above, instead of reusing
        // roots from an earlier test.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // A blank 40x20 bitmap; its pixels never matter, only that the file decodes as an image.
        photo = png(new File(pictures, "photo.png"), Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888));
    }

    /**
     * Creates the parent folders first and ignores the mkdirs result, so a folder that already
     * exists is fine. Returns the same file so callers can write and keep it in one expression.
     */
    private static File png(File file, Bitmap bitmap) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** A frame served from a local file URL (the "download" copies it into the files folder). */
    private Frame frame(String name) throws Exception {
        // A blank 60x80 image in the private (mode 0) "server" directory. The full and thumbnail
        // URLs both point at this one file URI.
        File source = png(new File(app.getDir("server", 0), name), Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888));
        Frame frame = new Frame();
        frame.name = name;
        frame.full = source.toURI().toString();
        frame.thumbnail = frame.full;
        return frame;
    }

    /**
     * Arrays.asList gives a fixed-size list backed by the varargs array. The first test shows that
     * position sets the tab order: Birthday at 1 comes before Love at 2.
     */
    private static FrameType type(String name, int position, Frame... frames) {
        FrameType type = new FrameType();
        type.name = name;
        type.position = position;
        type.list = Arrays.asList(frames);
        return type;
    }

    /**
     * Polls at most 500 times, idling the main looper and then sleeping 10 ms each round, so it
     * gives up after roughly 5 seconds. The final assertTrue fails the test without a message if
     * the condition never came true.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Opens the editor on a frame still to download and places the photo from the picker. */
    private FrameEditActivity editorWithPhoto() throws Exception {
        // setup() runs create, start and resume. The frame travels as the parcelable "frame_key"
        // extra and still has to be downloaded into the files folder.
        FrameEditActivity edit = Robolectric.buildActivity(FrameEditActivity.class,
                new Intent().putExtra("frame_key", frame("gold.png"))).setup().get();
        // The add button only becomes visible once the frame has loaded, so it serves as the
        // signal that the download finished.
        waitFor(() -> edit.addButton.getVisibility() == View.VISIBLE);
        assertTrue(new File(app.getFilesDir(), "gold.png").exists());
        assertNotNull(edit.frameImageView.getDrawable());

        // Add a photo: the picker opens, its result becomes the one card.
        edit.addButton.performClick();
        // Request code 2000 is the picker request. The background picker and the change-photo
        // action use the same code, as later tests check.
        ShadowActivity.IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(AlbumSelectActivity.class.getName(), pick.intent.getComponent().getClassName());
        assertEquals(2000, pick.requestCode);
        // The result carries an "images" list holding one Image whose path is the setUp photo.
        shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("images",
                new ArrayList<>(Arrays.asList(new Image(1, "photo.png", photo.getPath(), true)))));
        // The result is applied asynchronously. Once one card exists, the save menu item must be
        // visible.
        waitFor(() -> edit.collageView.getCount() == 1);
        assertTrue(edit.saveItem.isVisible());
        return edit;
    }

    @Test
    public void framesAreListedByTypeAndOpenTheEditor() throws Exception {
        // Both types are written out with Gson. Birthday has the lower position, so it must become
        // tab 0 even though it is listed second.
        AppPrefs.setFrameJson(new Gson().toJson(Arrays.asList(
                type("Love", 2, frame("love_1.png")), type("Birthday", 1, frame("cake_1.png"), frame("cake_2.png")))));
        FramesActivity frames = Robolectric.buildActivity(FramesActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        FrameListFragment list = (FrameListFragment) frames.getSupportFragmentManager().findFragmentById(R.id.flContain);
        TabLayout tabs = list.getView().findViewById(R.id.tabLayout);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Birthday", tabs.getTabAt(0).getText().toString());
        ViewPager pager = list.getView().findViewById(R.id.viewPager);
        RecyclerView grid = pager.findViewById(R.id.recyclerFrames);
        // The RecyclerView only creates child views after a measure and a 900x900 layout; without
        // this, getChildAt would return null.
        grid.measure(0, 0);
        grid.layout(0, 0, 900, 900);
        // Birthday holds two frames, so child 1 is cake_2.png, which the extra is checked against
        // below.
        assertEquals(2, grid.getAdapter().getItemCount());
        grid.getChildAt(1).findViewById(R.id.imgFrame).performClick();
        ShadowActivity.IntentForResult edit = shadowOf(frames).getNextStartedActivityForResult();
        assertEquals(FrameEditActivity.class.getName(), edit.intent.getComponent().getClassName());
        // The frame list opens the editor with request code 1003.
        assertEquals(1003, edit.requestCode);
        assertEquals("cake_2.png", edit.intent.<Frame>getParcelableExtra("frame_key").getName());
    }

    @Test
    public void editorDownloadsTheFramePlacesAPhotoFlipsSharesAndSaves() throws Exception {
        AppPrefs.setFrameJson(new Gson().toJson(Arrays.asList(type("Classic", 1, frame("silver.png")))));
        // Storage permissions are granted up front so that sharing and saving go ahead without
        // asking first.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Registers one activity that resolves this send intent, so the package manager can find a
        // share target for a JPEG image.
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/jpeg");
        ResolveInfo target = new ResolveInfo();
        target.activityInfo = new ActivityInfo();
        target.activityInfo.packageName = "mail";
        target.activityInfo.name = "mail.Send";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(send, target);
        FrameEditActivity edit = editorWithPhoto();

        // The photo tools panel is open: flip the photo left to right.
        Bitmap before = ((CardView) edit.collageView.getChildAt(0)).getBitmap();
        edit.findViewById(R.id.itemFlipHor).performClick();
        Bitmap flipped = ((CardView) edit.collageView.getChildAt(0)).getBitmap();
        assertNotSame(before, flipped);
        assertSame(edit.currentBitmap, flipped);

        // Frame transparency through the photo frames panel.
        edit.frameToolsView.findViewById(R.id.itemPhotoFrames).performClick();
        // Idling lets the panel that the click opened finish its transaction before its views are
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        ((SeekBar) edit.findViewById(R.id.transparentSeekBar)).setProgress(100);
        // The seek bar's progress is applied straight as the frame's image alpha, on the 0 to 255
        // scale: 100 gives 100.
        assertEquals(100, edit.frameImageView.getImageAlpha());
        // Another frame from the panel's list replaces the first.
        RecyclerView others = edit.findViewById(R.id.recyclerFrames);
        others.measure(0, 0);
        others.layout(0, 0, 900, 900);
        // The old bitmap reference is kept so the wait below can tell by identity when the newly
        // chosen frame has loaded. Child 0 is silver.png, the only frame of the Classic type.
        Object first = edit.frameBitmap;
        others.getChildAt(0).findViewById(R.id.imgFrame).performClick();
        waitFor(() -> new File(app.getFilesDir(), "silver.png").exists() && edit.frameBitmap != first);

        // Share: the composition goes to the chooser through the FileProvider.
        edit.frameToolsView.findViewById(R.id.itemShare).performClick();
        // The share chooser wraps the send intent in EXTRA_INTENT, and its stream URI must carry
        // the app's FileProvider authority.
        Intent shared = shadowOf(edit).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.ralvavia.mixmergephoto.provider", shared.<Uri>getParcelableExtra(Intent.EXTRA_STREAM).getAuthority());

        // Save: the result opens the share screen; back then leaves with RESULT_OK.
        edit.onOptionsItemSelected(new RoboMenuItem(R.id.itemSave));
        Intent share = shadowOf(edit).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertTrue(new File(share.getStringExtra("image_path")).length() > 0);
        // Back after a save finishes the editor with RESULT_OK, without the discard prompt.
        edit.onBackPressed();
        assertTrue(edit.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
    }

    @Test
    public void effectScreenAppliesABuiltInAndADownloadedFilterAndReturnsTheFile() throws Exception {
        // A blank 8x8 LUT in the server directory. The filter JSON names it with the fields name,
        // nameBitmap and path.
        File lut = png(new File(app.getDir("server", 0), "lut_1.png"), Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        AppPrefs.setFilterJson("[{\"name\":\"Gold\",\"nameBitmap\":\"lut_1.png\",\"path\":\"" + lut.toURI() + "\"}]");
        EffectActivity effect = Robolectric.buildActivity(EffectActivity.class,
                new Intent().putExtra("image_path", photo.getPath())).setup().get();
        // The filter list is built asynchronously; the test waits until the adapter exists and the
        // progress bar is hidden.
        waitFor(() -> effect.filterAdapter != null && effect.progressBar.getVisibility() == View.GONE);
        RecyclerView list = effect.findViewById(R.id.recyclerEffects);
        int count = list.getAdapter().getItemCount();
        // The list holds the built-in configs followed by one entry for the downloadable filter,
        // which comes last.
        assertEquals(FilterConfigs.configs.length + 1, count);
        list.measure(0, 0);
        // A wide, short layout gives every item a child view, which the click on getChildAt(count
        // - 1) below depends on.
        list.layout(0, 0, 100000, 300);
        // Position 2 selects built-in config 2; the built-ins are listed in config order.
        list.getChildAt(2).performClick();
        assertEquals(FilterConfigs.configs[2], effect.currentConfig);
        // The downloadable filter is fetched first, then applied as a LUT.
        list.getChildAt(count - 1).performClick();
        // Selecting the downloadable filter first copies lut_1.png into the files folder, then
        // sets the config to configPrefix plus the file name.
        waitFor(() -> new File(app.getFilesDir(), "lut_1.png").exists() && effect.currentConfig.endsWith("lut_1.png"));
        assertEquals(FilterConfigs.configPrefix + "lut_1.png", effect.currentConfig);
        ((SeekBar) effect.findViewById(R.id.seekBar)).setProgress(80);
        // Intensity is progress divided by 100: 80 gives 0.8.
        assertEquals(0.8f, effect.intensity, 0.001f);

        // Apply returns RESULT_OK with the filtered image saved to "effect_file" and the chosen
        // config in "config_key".
        effect.onOptionsItemSelected(new RoboMenuItem(R.id.itemApply));
        Intent result = shadowOf(effect).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(effect).getResultCode());
        assertTrue(new File(result.getStringExtra("effect_file")).exists());
        assertEquals(FilterConfigs.configPrefix + "lut_1.png", result.getStringExtra("config_key"));
    }

    /**
     * The coordinates come packed as x0, y0, x1, y1 and so on, and the pointer count is the number
     * of pairs; an odd trailing value is dropped by the integer division. Pointer ids are 0 to
     * count minus 1. The times, meta state, device, edge flags, source and flags are all 0, and
     * the precision is 1. The event goes through the view's normal dispatchTouchEvent path.
     */
    private static void touch(View view, int action, float... xy) {
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, count, ids, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    @Test
    public void thePhotoCardMovesZoomsAndATapOpensItsTools() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        FrameEditActivity edit = editorWithPhoto();
        edit.onBackPressed(); // closes the tools panel the add button opened
        CollageView collage = edit.collageView;
        View card = collage.getChildAt(0);
        // The card must already be laid out, so that its centre, computed next, lies inside it.
        assertTrue(card.getWidth() > 0);
        // The card's centre in the collage's own coordinates, which is where touches are
        // delivered.
        float x = card.getLeft() + card.getWidth() / 2f, y = card.getTop() + card.getHeight() / 2f;
        touch(collage, MotionEvent.ACTION_DOWN, x, y);
        touch(collage, MotionEvent.ACTION_MOVE, x + 30, y + 10);
        touch(collage, MotionEvent.ACTION_UP, x + 30, y + 10);
        // A single-pointer drag of (+30, +10) must move the card by exactly that translation,
        // within half a pixel.
        assertEquals(30f, card.getTranslationX(), 0.5f);
        assertEquals(10f, card.getTranslationY(), 0.5f);

        // The card has moved, so its centre is shifted by the same amount before the pinch starts.
        x += 30;
        y += 10;
        touch(collage, MotionEvent.ACTION_DOWN, x - 20, y);
        // The pointer index is placed in the action's high bits with ACTION_POINTER_INDEX_SHIFT.
        // The two fingers start 40 px apart and spread to 80 px, so the expected scale is 80 / 40
        // = 2.
        touch(collage, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x - 20, y, x + 20, y);
        touch(collage, MotionEvent.ACTION_MOVE, x - 40, y, x + 40, y);
        touch(collage, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x - 40, y, x + 40, y);
        touch(collage, MotionEvent.ACTION_UP, x - 40, y);
        assertEquals(2f, card.getScaleX(), 0.01f);

        edit.onBackPressed(); // closes the tools panel the touches opened
        // With the panel closed no tool is active; a tap, which is a down and up at the same
        // point, must then open the photo tools.
        assertTrue(edit.currentTool.hasSameLabel(ToolCategory.UNKNOWN));
        touch(collage, MotionEvent.ACTION_DOWN, x, y);
        touch(collage, MotionEvent.ACTION_UP, x, y);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(edit.currentTool.hasSameLabel(ToolCategory.TOOLS_TYPE));
    }

    @Test
    public void overlayIsDownloadedAndShownTheEffectResultReplacesThePhotoAndBackCanDiscard() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File overlay = png(new File(app.getDir("server", 0), "rain.png"), Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888));
        // The overlay JSON uses the fields name, full and thumb, both URLs pointing to the same
        // local file.
        AppPrefs.setOverlayJson("[{\"name\":\"rain.png\",\"full\":\"" + overlay.toURI() + "\",\"thumb\":\"" + overlay.toURI() + "\"}]");
        FrameEditActivity edit = editorWithPhoto();

        // The "Filter" tool lists the overlays; a chosen one is fetched and laid over the photo.
        edit.frameToolsView.findViewById(R.id.itemFilter).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView overlays = edit.findViewById(R.id.recyclerFilters);
        // The overlay list fills asynchronously, so the test waits for items before laying the
        // list out and clicking the first one.
        waitFor(() -> overlays.getAdapter().getItemCount() > 0);
        overlays.measure(0, 0);
        overlays.layout(0, 0, 2000, 300);
        overlays.getChildAt(0).findViewById(R.id.img).performClick();
        waitFor(() -> new File(app.getFilesDir(), "rain.png").exists() && edit.filterImageView.getDrawable() != null);
        ((SeekBar) edit.findViewById(R.id.transparentSeekBar)).setProgress(120);
        // The same transparency seek bar now drives the overlay's alpha: 120 gives 120.
        assertEquals(120, edit.filterImageView.getImageAlpha());

        // The effect screen gets the photo and its result becomes the card's picture.
        edit.onEffectSelected();
        ShadowActivity.IntentForResult effect = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(EffectActivity.class.getName(), effect.intent.getComponent().getClassName());
        assertEquals(photo.getPath(), effect.intent.getStringExtra("image_path"));
        // A 30x30 image in the cache directory is returned as "effect_file"; the card is expected
        // to show a new bitmap decoded from it.
        File result = png(new File(app.getCacheDir(), "effect.png"), Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888));
        Bitmap before = ((CardView) edit.collageView.getChildAt(0)).getBitmap();
        shadowOf(edit).receiveResult(effect.intent, Activity.RESULT_OK, new Intent().putExtra("effect_file", result.getPath()));
        waitFor(() -> ((CardView) edit.collageView.getChildAt(0)).getBitmap() != before);

        // Back with the panel closed asks; discard leaves without saving.
        edit.onBackPressed();
        edit.onBackPressed();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(edit.isFinishing());
    }

    @Test
    public void backgroundTakesAPaletteColourOnConfirmOrAPictureFromThePicker() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        FrameEditActivity edit = editorWithPhoto();
        edit.frameToolsView.findViewById(R.id.itemBackground).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView colours = edit.findViewById(R.id.recyclerColors);
        colours.measure(0, 0);
        colours.layout(0, 0, 5000, 300);
        // Tapping a palette colour only sets pendingColor. Confirming with imgRight is what copies
        // it into backgroundColor.
        colours.getChildAt(2).findViewById(R.id.img).performClick();
        String chosen = edit.pendingColor;
        assertNotNull(chosen);
        edit.findViewById(R.id.imgRight).performClick();
        assertEquals(chosen, edit.backgroundColor);

        edit.frameToolsView.findViewById(R.id.itemBackground).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The background's picture icon uses the same picker request code, 2000. The picked
        // picture becomes pendingDrawable and does not add a second card.
        edit.findViewById(R.id.imgImageIcon).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(2000, pick.requestCode);
        shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("images",
                new ArrayList<>(Arrays.asList(new Image(1, "photo.png", photo.getPath(), true)))));
        assertNotNull(edit.pendingDrawable);
        assertEquals(1, edit.collageView.getCount());
    }

    @Test
    public void aBackgroundPictureLeavesCropAndEffectOnThePhoto() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        FrameEditActivity edit = editorWithPhoto();
        File background = png(new File(app.getCacheDir(), "bg.png"), Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888));
        // After a background picture is picked, crop and effect must still be given the photo's
        // path, not the background's.
        edit.onImageRequested();
        ShadowActivity.IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
        shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("images",
                new ArrayList<>(Arrays.asList(new Image(2, "bg.png", background.getPath(), true)))));
        assertNotNull(edit.pendingDrawable);
        edit.onCropSelected();
        assertEquals(photo.getPath(), shadowOf(edit).getNextStartedActivityForResult().intent.getStringExtra("image_path"));
        edit.onEffectSelected();
        assertEquals(photo.getPath(), shadowOf(edit).getNextStartedActivityForResult().intent.getStringExtra("image_path"));
    }

    @Test
    public void aCancelledBackgroundPickLeavesTheNextPhotoOnTheCard() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        FrameEditActivity edit = editorWithPhoto();
        File other = png(new File(app.getCacheDir(), "other.png"), Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888));
        edit.onImageRequested();
        ShadowActivity.IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
        // A cancelled pick with no data must not leave the editor waiting for a background. The
        // next change-photo pick then replaces the card's picture, and pendingDrawable stays null.
        shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        Bitmap before = ((CardView) edit.collageView.getChildAt(0)).getBitmap();
        edit.onChangePhotoSelected();
        pick = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(2000, pick.requestCode);
        shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("images",
                new ArrayList<>(Arrays.asList(new Image(3, "other.png", other.getPath(), true)))));
        waitFor(() -> ((CardView) edit.collageView.getChildAt(0)).getBitmap() != before);
        assertNull(edit.pendingDrawable);
    }
}
