/*
 * Robolectric tests that drive MixerActivity the way a user would: they tap views, pass permission
 * results straight to onRequestPermissionsResult, and feed answers back to the activities it
 * started for a result through its shadow. Before each test the external storage root and the
 * public directories point at one temporary folder created for the whole class, two static caches
 * are emptied, and a fresh activity is built. Setup then waits for the background panel to fill.
 * The shared helpers are waitUntil, which polls, and started/startedNow, which find launched
 * intents by request code. addLayerFromGallery chains these into the whole gallery flow. The
 * static helpers laidOut, png and waitUntil are also used by the store test.
 */
package com.ralvavia.mixmergephoto.ui.mixer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import app.prefs.FileUtils;
import app.ui.LayerAdapter;
import app.util.FileHelper;

import com.darsh.multipleimageselect.models.Image;
import com.example.samplestickerapp.stickermaker.erase.erase.EraserActivity;
import com.ralvavia.mixmergephoto.R;
import com.ralvavia.mixmergephoto.model.Background;
import com.ralvavia.mixmergephoto.ui.store.StoreBackgroundActivity;
import com.xiaopo.flying.sticker.BitmapSticker;
import com.xiaopo.flying.sticker.Sticker;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Map;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class MixerActivityTest {
    /**
     * Used for the single-entry result arrays that stand for a permission the user allowed.
     */
    private static final int GRANTED = PackageManager.PERMISSION_GRANTED;
    /**
     * Created once per class, so every test shares the same folder. The save test expects its
     * picture under Pictures/mixmergephoto in this folder.
     */
    private static Path STORAGE;
    /**
     * The activity under test, rebuilt before each test. The background test replaces it with a
     * second instance.
     */
    private MixerActivity mixer;

    @BeforeClass
    public static void makeStorage() throws Exception {
        STORAGE = Files.createTempDirectory("storage");
    }

    @Before
    public void open() throws Exception {
        // As on a device, Pictures lies under the external storage root.
        ShadowEnvironment.setExternalStorageDirectory(STORAGE);
        ShadowEnvironment.setExternalStoragePublicDirectory(STORAGE);
        // The field is static and so outlives each activity. Clearing it keeps one test's folder
        // from carrying over into the next.
        FileUtils.mixMergeDir = null;
        // FileProvider keeps the path roots for each authority in the static map sCache. Emptying
        // it through reflection makes the roots be resolved again against the storage set just
        // above.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // setup() takes the activity through create, start and resume, so its views and fragments
        // exist.
        mixer = Robolectric.buildActivity(MixerActivity.class).setup().get();
        // The background list fills asynchronously. The fixed rows plus three bundled backgrounds
        // give at least five rows.
        waitUntil(() -> mixer.backgroundFragment.adapter != null && mixer.backgroundFragment.adapter.getItemCount() >= 5);
    }

    @After
    public void idle() {
        // ButterKnife ignores clicks until the main looper runs its re-enable message.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A tap, then the main looper runs what it posted. */
    static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Checks once before idling, so a condition that already holds returns at once. Otherwise it
     * runs the main looper and sleeps 10 ms per round, giving worker threads time to finish. After
     * 500 rounds, about five seconds of sleep, the assertion fails.
     */
    public static void waitUntil(BooleanSupplier done) throws InterruptedException {
        boolean ok = done.getAsBoolean();
        for (int i = 0; i < 500 && !ok; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
            ok = done.getAsBoolean();
        }
        assertTrue(ok);
    }

    /** The next activity the mixer started with this request code, leaving out permission requests. */
    private IntentForResult startedNow(int requestCode) {
        IntentForResult next;
        // Each call removes an entry from the shadow's queue. Intents passed over, for other codes
        // or permission requests, are therefore used up and never seen again. Returns null once
        // the queue is empty.
        while ((next = shadowOf(mixer).getNextStartedActivityForResult()) != null) {
            if (next.requestCode == requestCode && !PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.intent.getAction())) return next;
        }
        return null;
    }

    private IntentForResult started(int requestCode) throws InterruptedException {
        // A lambda may only capture effectively final locals, so the match is handed out through a
        // one-slot array.
        IntentForResult[] found = new IntentForResult[1];
        waitUntil(() -> (found[0] = startedNow(requestCode)) != null);
        return found[0];
    }

    /** Shows a picture: Glide's bitmap, not the empty one that setImageBitmap(null) leaves. */
    static boolean shows(ImageView view) {
        Drawable drawable = view.getDrawable();
        // A null drawable, or one of another type, counts as showing nothing.
        return drawable instanceof BitmapDrawable
                && ((BitmapDrawable) drawable).getBitmap() != null;
    }

    public static File png(File dir, String name, int width, int height, int color) throws Exception {
        // Creates the folder first, so callers may name a folder that does not exist yet. PNG is
        // lossless and ignores the quality value of 100.
        dir.mkdirs();
        File file = new File(dir, name);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private File photo(String name, int color) throws Exception {
        // Photos are 120 by 80 pixels. The erase test relies on that width.
        return png(RuntimeEnvironment.getApplication().getCacheDir(), name, 120, 80, color);
    }

    /** Adds a photo layer the way the user does: Add photo, Gallery, permission, pick. */
    private BitmapSticker addLayerFromGallery(File photo) throws Exception {
        // The number of layers before the pick, so the new layer is the one at this index.
        int count = mixer.stickerView.getStickers().size();
        click(mixer.btnCamera);
        ShadowDialog.getLatestDialog().findViewById(R.id.tvGallery).performClick();
        // 1001 is the gallery permission request. The pick itself is started under 1005.
        assertEquals(1001, shadowOf(mixer).getLastRequestedPermission().requestCode);
        mixer.onRequestPermissionsResult(1001, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{GRANTED});
        IntentForResult pick = started(1005);
        // The started intent is a wrapper that carries the ACTION_PICK intent in EXTRA_INTENT.
        assertEquals(Intent.ACTION_PICK, ((Intent) pick.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        shadowOf(mixer).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        waitUntil(() -> mixer.stickerView.getStickers().size() == count + 1);
        // The loading overlay must be hidden again once the layer is in place.
        assertEquals(View.GONE, mixer.flProgress.getVisibility());
        return (BitmapSticker) mixer.stickerView.getStickers().get(count);
    }

    /** Lays the list out at once, large enough for every row. */
    public static RecyclerView laidOut(RecyclerView rows) {
        // Runs posted work, then forces a 1000 by 1000 measure and layout. Without a layout pass
        // the RecyclerView binds no rows, and findViewHolderForAdapterPosition returns null.
        shadowOf(Looper.getMainLooper()).idle();
        rows.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1000, 1000);
        return rows;
    }

    private RecyclerView layerRows() {
        return laidOut(mixer.layerListView.findViewById(R.id.recyclerView));
    }

    private void touch(View view, float x, float y) {
        // A down and an up at the same point 10 ms apart make a tap. x and y are in the view's own
        // coordinates.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void cameraCaptureAddsAPhotoLayerAndTheLayerList() throws Exception {
        // Registers a made-up camera activity so that ACTION_IMAGE_CAPTURE resolves. The next test
        // registers none.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        shadowOf(mixer.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);

        click(mixer.btnCamera);
        ShadowDialog.getLatestDialog().findViewById(R.id.tvCamera).performClick();
        // 1000 is the camera permission request. The capture is started under 1004.
        assertEquals(1000, shadowOf(mixer).getLastRequestedPermission().requestCode);
        mixer.onRequestPermissionsResult(1000, new String[]{Manifest.permission.CAMERA}, new int[]{GRANTED});
        IntentForResult capture = started(1004);
        // The output URI sits on the inner capture intent, not on the wrapper that was started.
        Uri output = ((Intent) capture.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The URI must come from the app's FileProvider authority.
        assertEquals("com.ralvavia.mixmergephoto.provider", output.getAuthority());

        // The camera app writes the photo into the file behind the provider URI.
        File shot = new File(mixer.cameraImagePath);
        // Writes a 90 by 60 green PNG where the activity expects the camera's file.
        png(shot.getParentFile(), shot.getName(), 90, 60, Color.GREEN);
        // The data is null because the picture travels through the output file, not the result
        // intent.
        shadowOf(mixer).receiveResult(capture.intent, Activity.RESULT_OK, null);
        waitUntil(() -> mixer.stickerView.getStickers().size() == 1);
        // The new layer also becomes the selected one.
        assertSame(mixer.stickerView.getStickers().get(0), mixer.stickerView.getCurrentSticker());
        assertEquals(1, layerRows().getAdapter().getItemCount());
        // With a layer listed, the "empty" text is hidden.
        assertEquals(View.GONE, mixer.layerListView.emptyText.getVisibility());
    }

    @Test
    public void withoutACameraAppAddPhotoStartsNothingAndTheScreenStaysUsable() throws Exception {
        click(mixer.btnCamera);
        ShadowDialog.getLatestDialog().findViewById(R.id.tvCamera).performClick();
        mixer.onRequestPermissionsResult(1000, new String[]{Manifest.permission.CAMERA}, new int[]{GRANTED});
        // No camera activity is registered, so nothing is started under 1004.
        assertNull(startedNow(1004));
        // A refused permission starts nothing either; the gallery still works.
        mixer.onRequestPermissionsResult(1001, new String[0], new int[0]);
        assertNull(startedNow(1005));
        addLayerFromGallery(photo("a.png", Color.RED));
    }

    @Test
    public void backgroundComesFromTheColourPickerBundledAndDownloadedFilesAndTheGallery() throws Exception {
        // Written before the second activity is built, so that activity's list picks the file up
        // when it loads.
        File downloaded = png(FileHelper.getBackgroundDir(mixer), "kept.png", 50, 100, Color.BLUE);
        mixer = Robolectric.buildActivity(MixerActivity.class).setup().get();
        BackgroundFragment panel = mixer.backgroundFragment;
        // painting, camera, image, three bundled backgrounds, one downloaded before
        waitUntil(() -> panel.adapter != null && panel.adapter.getItemCount() == 7);
        // The backgrounds list has no fixed rows, so index 3 follows the three bundled entries.
        // The adapter shows this entry at row 6.
        assertEquals(downloaded.getAbsolutePath(), panel.backgrounds.get(3).getThumbPath());

        RecyclerView list = panel.recyclerViewBackground;
        // Row 0 opens the colour picker dialog fragment. Its positive button leaves a red
        // background with no image.
        laidOut(list).findViewHolderForAdapterPosition(0).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment picker = (DialogFragment) mixer.getSupportFragmentManager().findFragmentByTag("ColorPicker");
        click(((AlertDialog) picker.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(Color.RED, ((ColorDrawable) mixer.imgBackground.getBackground()).getColor());
        assertFalse(shows(mixer.imgBackground));

        // Row 3 is the first bundled background. It loads asynchronously and resets the background
        // colour to transparent.
        laidOut(list).findViewHolderForAdapterPosition(3).itemView.performClick();
        waitUntil(() -> shows(mixer.imgBackground));
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) mixer.imgBackground.getBackground()).getColor());

        // Row 2 picks from the gallery. It asks permission under 1003 and starts the pick under
        // 1007.
        laidOut(list).findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals(1003, shadowOf(mixer).getLastRequestedPermission().requestCode);
        mixer.onRequestPermissionsResult(1003, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{GRANTED});
        IntentForResult pick = started(1007);
        // Clears the current image, so the wait below can only pass once the picked file is shown.
        mixer.imgBackground.setImageDrawable(null);
        shadowOf(mixer).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo("bg.png", Color.CYAN))));
        waitUntil(() -> shows(mixer.imgBackground));

        // Row 1, the camera row, asks its permission under 1002.
        laidOut(list).findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(1002, shadowOf(mixer).getLastRequestedPermission().requestCode);
    }

    /** Opens the store from the panel and hands its answer back to the mixer. */
    private void storeReturns(Intent data) {
        mixer.backgroundFragment.btnStoreBackground.performClick();
        // The store starts at once on the click, so no wait is needed. 789 is its request code.
        IntentForResult store = startedNow(789);
        assertEquals(StoreBackgroundActivity.class.getName(), store.intent.getComponent().getClassName());
        shadowOf(mixer).receiveResult(store.intent, Activity.RESULT_OK, data);
    }

    @Test
    public void aStoreBackgroundIsDownloadedIntoTheBackgroundFolderAppliedAndListedByItsLocalPath() throws Exception {
        // The download source is a file URI, so the copy needs no network.
        File remote = photo("remote.png", Color.MAGENTA);
        storeReturns(new Intent().putExtra("background_key",
                new Background(Uri.fromFile(remote).toString(), "beach.png", Uri.fromFile(remote).toString())));
        File local = new File(FileHelper.getBackgroundDir(mixer), "beach.png");
        // The progress dialog closes on success. Only after that are the file and the percentage
        // checked.
        waitUntil(() -> !mixer.progressDialog.isShowing());
        assertTrue(local.exists());
        // Equal lengths show the whole file was copied.
        assertEquals(remote.length(), local.length());
        assertEquals("100%", mixer.progressDialog.percentText.getText().toString());
        waitUntil(() -> shows(mixer.imgBackground));
        ArrayList<Background> listed = mixer.backgroundFragment.backgrounds;
        // The new entry is listed last, under its local path.
        assertEquals(local.getAbsolutePath(), listed.get(listed.size() - 1).getThumbPath());
        // The adapter holds three fixed rows ahead of the listed backgrounds.
        assertEquals(listed.size() + 3, mixer.backgroundFragment.adapter.getItemCount());

        // Chosen again, the store answers with the file on disk.
        mixer.imgBackground.setImageDrawable(null);
        // Passing file_path_key alone, without a Background, must still apply the picture.
        storeReturns(new Intent().putExtra("file_path_key", local.getAbsolutePath()));
        waitUntil(() -> shows(mixer.imgBackground));
    }

    @Test
    public void aFailedDownloadLeavesNoFileAppliesNothingAndClosesOnItsButton() throws Exception {
        int listed = mixer.backgroundFragment.backgrounds.size();
        // Points at a file that does not exist, so the download must fail.
        File missing = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gone.png");
        storeReturns(new Intent().putExtra("background_key",
                new Background(Uri.fromFile(missing).toString(), "gone.png", "")));
        TextView status = mixer.progressDialog.findViewById(R.id.txtDialogDLoadBackground);
        // The wait ends when the status text switches to the failure message.
        waitUntil(() -> mixer.getString(R.string.download_failed).equals(status.getText().toString()));
        // On failure the dialog stays open until its button is pressed.
        assertTrue(mixer.progressDialog.isShowing());
        assertFalse(new File(FileHelper.getBackgroundDir(mixer), "gone.png").exists());
        // A failed download adds no entry to the list.
        assertEquals(listed, mixer.backgroundFragment.backgrounds.size());

        // The dialog's close button hides it without finishing the activity.
        mixer.progressDialog.findViewById(R.id.btnClause).performClick();
        assertFalse(mixer.progressDialog.isShowing());
        assertFalse(mixer.isFinishing());
        // Adding a layer afterwards shows the screen still works.
        addLayerFromGallery(photo("a.png", Color.RED));
    }

    @Test
    public void theSelectedLayersOpacityAndBlurFollowTheSeekBars() throws Exception {
        // With no layer, the control button only shows a toast.
        click(mixer.btnControl);
        assertEquals(mixer.getString(R.string.message_select_photo), ShadowToast.getTextOfLatestToast());

        BitmapSticker layer = addLayerFromGallery(photo("a.png", Color.RED));
        // A tap on the layer selects it and opens the panel.
        touch(mixer.stickerView, layer.getMappedCenterPoint().x, layer.getMappedCenterPoint().y);
        shadowOf(Looper.getMainLooper()).idle();
        // Tapping the layer's centre turns on control mode and shows the delete button.
        assertTrue(mixer.controlSelected);
        assertEquals(View.VISIBLE, mixer.imgDelete.getVisibility());
        SeekBar alpha = mixer.findViewById(R.id.seekBarAlpha);
        SeekBar blur = mixer.findViewById(R.id.seekBarBlur);
        // A fresh layer starts with the alpha bar at 127 and the blur bar at 100.
        assertEquals(127, alpha.getProgress());
        assertEquals(100, blur.getProgress());
        // setProgress calls the listeners straight away, so the layer's values can be checked
        // without idling.
        alpha.setProgress(200);
        blur.setProgress(30);
        assertEquals(200, layer.getAlpha());
        assertEquals(30, layer.getBlur());
    }

    @Test
    public void theEraseIconSendsTheLayerToTheEraserAndTakesBackItsResult() throws Exception {
        BitmapSticker layer = addLayerFromGallery(photo("a.png", Color.RED));
        // Returns the four corners as x,y pairs. Indices 4 and 5 form the third pair.
        float[] corners = layer.getMappedBoundPoints();
        touch(mixer.stickerView, corners[4], corners[5]); // the erase icon sits at the bottom left
        IntentForResult erase = started(1008);
        assertEquals(EraserActivity.class.getName(), erase.intent.getComponent().getClassName());
        File sent = new File(erase.intent.getData().getPath());
        // The layer is written into mixMergeDir before the eraser starts, and the file must not be
        // empty.
        assertEquals(FileUtils.mixMergeDir, sent.getParentFile());
        assertTrue(sent.length() > 0);
        assertEquals(View.GONE, mixer.flProgress.getVisibility());

        // A fully transparent 120 by 80 PNG stands in for the eraser's output.
        File erased = photo("erased.png", Color.TRANSPARENT);
        shadowOf(mixer).receiveResult(erase.intent, Activity.RESULT_OK, new Intent().putExtra("image_path", erased.getAbsolutePath()));
        // The result replaces the layer's bitmap. Its width stays 120 and the sample pixel is
        // fully transparent.
        assertEquals(120, layer.getBitmap().getWidth());
        assertEquals(0, Color.alpha(layer.getBitmap().getPixel(5, 5)));
    }

    @Test
    public void theLayerListSelectsLocksLocksAllAndReorders() throws Exception {
        BitmapSticker bottom = addLayerFromGallery(photo("a.png", Color.RED));
        BitmapSticker top = addLayerFromGallery(photo("b.png", Color.BLUE));
        // Tapping the tag expands the layer list.
        mixer.layerListView.findViewById(R.id.imageViewLayerTag).performClick();
        assertTrue(mixer.layerListView.expanded);
        LayerAdapter adapter = (LayerAdapter) layerRows().getAdapter();
        // The list shows the top layer first, the reverse of the sticker order.
        assertSame(top, adapter.items.get(0));

        // Row 1 is the bottom layer. Selecting it makes that layer current and moves the
        // highlight.
        layerRows().findViewHolderForAdapterPosition(1).itemView.performClick();
        assertSame(bottom, mixer.stickerView.getCurrentSticker());
        assertEquals(1, adapter.selectedPosition);

        // The lock icon locks only its own layer, and "lock all" stays unchecked.
        layerRows().findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imageViewLock).performClick();
        assertTrue(top.isLocked());
        assertFalse(bottom.isLocked());
        assertFalse(mixer.layerListView.lockAllCheckBox.isChecked());
        // "Lock all" locks every layer on the first click and unlocks every layer on the second.
        mixer.layerListView.lockAllCheckBox.performClick();
        assertTrue(bottom.isLocked() && top.isLocked());
        mixer.layerListView.lockAllCheckBox.performClick();
        assertFalse(bottom.isLocked() || top.isLocked());

        // A drag of the top row below the other puts that layer at the bottom of the picture.
        adapter.onItemMove(0, 1);
        assertSame(top, mixer.stickerView.getStickers().get(0));
        assertSame(bottom, mixer.stickerView.getStickers().get(1));
    }

    @Test
    public void deleteRemovesTheSelectedLayerAndDeleteAllClearsEverythingOnYes() throws Exception {
        addLayerFromGallery(photo("a.png", Color.RED));
        Sticker second = addLayerFromGallery(photo("b.png", Color.BLUE));
        // Delete removes the current layer, which is the one added last because adding selects it.
        click(mixer.imgDelete);
        assertEquals(1, mixer.stickerView.getStickers().size());
        assertFalse(mixer.stickerView.getStickers().contains(second));
        assertEquals(1, layerRows().getAdapter().getItemCount());

        // A red background shows that "delete all" resets it.
        mixer.imgBackground.setBackgroundColor(Color.RED);
        click(mixer.imgDeleteAll);
        Dialog confirm = ShadowDialog.getLatestDialog();
        // "No" leaves every layer in place.
        confirm.findViewById(R.id.btnNo).performClick();
        assertEquals(1, mixer.stickerView.getStickers().size());
        click(mixer.imgDeleteAll);
        // "Yes" clears the layers and the list, shows the empty text and makes the background
        // transparent.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
        assertTrue(mixer.stickerView.getStickers().isEmpty());
        assertEquals(0, layerRows().getAdapter().getItemCount());
        assertEquals(View.VISIBLE, mixer.layerListView.emptyText.getVisibility());
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) mixer.imgBackground.getBackground()).getColor());
    }

    @Test
    public void doneSavesThePictureIntoTheAlbumFolderAndOpensThePhotoEditorWithIt() throws Exception {
        addLayerFromGallery(photo("a.png", Color.RED));
        shadowOf(mixer).clickMenuItem(R.id.itemDone);
        // Saving deselects the current layer.
        assertNull(mixer.stickerView.getCurrentSticker());
        Intent[] found = new Intent[1];
        // Other activities may be started first. getNextStartedActivity uses each one up, so the
        // loop keeps going until the editor appears.
        waitUntil(() -> (found[0] = shadowOf(mixer).getNextStartedActivity()) != null && found[0].getComponent() != null
                && found[0].getComponent().getClassName().endsWith("PhotoEditorActivity"));
        Intent editor = found[0];
        assertEquals("com.solvenor.catcamera.PhotoEditorActivity", editor.getComponent().getClassName());
        // The editor gets the saved picture as a one-entry "list_image" list.
        ArrayList<Image> images = editor.getParcelableArrayListExtra("list_image");
        assertEquals(1, images.size());
        File saved = new File(images.get(0).path);
        // The file lands in Pictures/mixmergephoto under the temporary storage folder.
        assertEquals(new File(STORAGE.toFile(), "Pictures/mixmergephoto"), saved.getParentFile());
        assertTrue(saved.length() > 0);
        assertEquals(View.GONE, mixer.flProgress.getVisibility());
    }

    @Test
    public void backAsksBeforeLeaving() {
        // Back opens an exit dialog. "No" keeps the activity running.
        mixer.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnNoExit).performClick();
        assertFalse(mixer.isFinishing());
        // The toolbar's home button opens the same dialog, where "Yes" finishes the activity.
        shadowOf(mixer).clickMenuItem(android.R.id.home);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYesExit).performClick();
        assertTrue(mixer.isFinishing());
    }
}
