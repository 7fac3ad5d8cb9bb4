/*
 * Drives the blend screen under Robolectric, from opening it with a cut-out photo through choosing
 * a background, filter and mask colour to saving or leaving. Each test writes small one-colour
 * PNGs into the app cache with the shared png helper and passes their paths or file URIs wherever
 * the screen expects input. Before each test, storage moves to a fresh temporary folder and cached
 * paths are reset. After each test, the main looper is drained and Glide is torn down, since open
 * installs its own Glide for every test. Asynchronous work is awaited with waitUntil rather than
 * fixed sleeps.
 */
package com.ralvavia.mixmergephoto.ui.blend;

import static com.ralvavia.mixmergephoto.ui.mixer.MixerActivityTest.laidOut;
import static com.ralvavia.mixmergephoto.ui.mixer.MixerActivityTest.png;
import static com.ralvavia.mixmergephoto.ui.mixer.MixerActivityTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.base.FilterConfigs;
import app.prefs.AppPrefs;
import app.prefs.FileUtils;
import app.util.DialogUtils;
import app.util.FileHelper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.engine.executor.GlideExecutor;
import com.darsh.multipleimageselect.models.Image;
import com.ralvavia.mixmergephoto.R;
import com.ralvavia.mixmergephoto.model.Background;
import com.ralvavia.mixmergephoto.ui.filter.FilterBlendFragment;
import com.ralvavia.mixmergephoto.ui.main.MainActivity;
import com.ralvavia.mixmergephoto.ui.store.StoreBackgroundActivity;
import com.solvenor.catcamera.PhotoEditorActivity;
import com.solvenor.catcamera.adapter.filters.FilterItem;

import org.junit.After;
import org.junit.Before;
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
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class BlendActivityTest {
    /**
     * Result array for onRequestPermissionsResult that grants the single permission asked for.
     */
    private static final int[] GRANTED = {PackageManager.PERMISSION_GRANTED};
    /**
     * Set by open and read by the helpers and by the lambdas that poll the screen's views.
     */
    private BlendActivity blend;

    @Before
    public void storage() throws Exception {
        // Every test gets an empty temporary folder as both the external storage root and the
        // public directory, so files from an earlier test are not seen.
        File storage = Files.createTempDirectory("storage").toFile();
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        ShadowEnvironment.setExternalStoragePublicDirectory(storage.toPath());
        // Reset so the app's directory field holds no path resolved under an earlier test's
        // temporary folder.
        FileUtils.mixMergeDir = null;
        // FileProvider keeps its built path roots per authority in this private static map;
        // clearing it makes the next content URI resolve against the new temporary storage instead
        // of a cached older root.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    @After
    public void idle() {
        // Runs whatever the test left posted on the main thread before Glide goes; tearing Glide
        // down lets the next open install a fresh instance with its own blocked executor.
        shadowOf(Looper.getMainLooper()).idle();
        Glide.tearDown();
    }

    /**
     * Writes a 120 by 80 PNG of one colour into the app cache; the fitting test below depends on
     * that 3:2 shape.
     */
    private static File photo(String name, int color) throws Exception {
        return png(RuntimeEnvironment.getApplication().getCacheDir(), name, 120, 80, color);
    }

    /**
     * Opens the blend screen as the crop screen does. On a device the window is laid out before the
     * photo has loaded; Glide is held back until then, as Robolectric runs each start step apart.
     */
    private BlendActivity open(String path) throws Exception {
        CountDownLatch laidOut = new CountDownLatch(1);
        // Glide's disk-cache executor runs on a single thread, so this first task parks it on the
        // latch and every photo load queued behind it waits until the screen has been set up.
        GlideExecutor disk = GlideExecutor.newDiskCacheExecutor();
        disk.execute(() -> {
            try {
                laidOut.await();
            } catch (InterruptedException ignored) {
            }
        });
        // This must run before the activity asks Glide for anything, or Glide's default executors
        // would be used instead.
        Glide.init(RuntimeEnvironment.getApplication(), new GlideBuilder().setDiskCacheExecutor(disk));
        blend = Robolectric.buildActivity(BlendActivity.class,
                new Intent().putExtra("crop_file_path_key", path)).setup().get();
        // Runs only after setup has created, resumed and shown the activity; it releases the
        // parked disk thread so the queued photo load goes on.
        laidOut.countDown();
        return blend;
    }

    private BlendActivity openPhoto() throws Exception {
        open(photo("cut.png", Color.RED).getAbsolutePath());
        // The load fills both the blended bitmap and the movable preview, so the wait covers both.
        waitUntil(() -> blend.mBlendView.bitmap != null && blend.mRotateZoomView.getDrawable() != null);
        return blend;
    }

    /**
     * Drains the recorded for-result starts until one carries the given request code. Starts ahead
     * of it are discarded, and null comes back once the queue is empty.
     */
    private IntentForResult started(int requestCode) {
        IntentForResult next;
        while ((next = shadowOf(blend).getNextStartedActivityForResult()) != null) {
            if (next.requestCode == requestCode) return next;
        }
        return null;
    }

    private void showsAfter(Runnable action) throws Exception {
        // Clearing the preview first means the wait below passes only once the action itself puts
        // a drawable there; one left from earlier would otherwise pass at once.
        blend.mRotateZoomView.setImageDrawable(null);
        action.run();
        waitUntil(() -> blend.mRotateZoomView.getDrawable() != null);
    }

    @Test
    public void thePhotoIsFittedOverTheBundledBackgroundAndTheSeekBarSetsItsOpacity() throws Exception {
        openPhoto();
        assertEquals(View.GONE, blend.mProgressBarBlend.getVisibility());
        // 120x80 is wider than the container, so it takes the full width
        assertEquals((int) blend.viewWidth, blend.mFlContainBlend.getLayoutParams().width);
        // The height keeps the photo's 80/120 ratio: if viewWidth were 480, the height would be
        // 480 * 80 / 120 = 320.
        assertEquals((int) (blend.viewWidth * 80 / 120), blend.mFlContainBlend.getLayoutParams().height);
        assertEquals(Color.RED, blend.mBlendView.bitmap.getPixel(1, 1));

        // The bar runs from 0 to 254, and the two ends fit an opacity of progress plus one: 0
        // gives 1 and 254 gives 255.
        assertEquals(254, blend.mSeekBar.getMax());
        blend.mSeekBar.setProgress(0);
        assertEquals(1, blend.mBlendView.getAlphaPhoto());
        blend.mSeekBar.setProgress(254);
        assertEquals(255, blend.mBlendView.layerPaint.getAlpha());
    }

    @Test
    public void aPhotoThatCannotBeReadClosesTheScreenWithAToast() throws Exception {
        // The path names a file that was never written.
        open(new File(RuntimeEnvironment.getApplication().getCacheDir(), "gone.png").getAbsolutePath());
        waitUntil(blend::isFinishing);
        assertEquals(blend.getString(R.string.import_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theBackgroundComesFromTheBundledListTheCameraAndTheGallery() throws Exception {
        openPhoto();
        BlendFragment panel = blend.blendFragment;
        // camera, image, then the three bundled backgrounds
        waitUntil(() -> panel.adapter.getItemCount() == 5);
        // Position 3 is the second of the three bundled backgrounds.
        showsAfter(() -> laidOut(panel.mRcBlend).findViewHolderForAdapterPosition(3).itemView.performClick());

        // The camera row asks for the permission; refused, nothing starts; without a camera app neither.
        laidOut(panel.mRcBlend).findViewHolderForAdapterPosition(0).itemView.performClick();
        // The camera row starts a permission request rather than the camera; its request code is
        // reused for the three replies below.
        assertEquals(Manifest.permission.CAMERA, shadowOf(blend).getLastRequestedPermission().requestedPermissions[0]);
        int code = shadowOf(blend).getLastRequestedPermission().requestCode;
        // It is refused, and then granted while no activity can take ACTION_IMAGE_CAPTURE; neither
        // reply starts request 1006.
        blend.onRequestPermissionsResult(code, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        blend.onRequestPermissionsResult(code, new String[]{Manifest.permission.CAMERA}, GRANTED);
        assertNull(started(1006));

        // Registers a camera activity for ACTION_IMAGE_CAPTURE so that, on the next grant, the
        // capture intent resolves.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        shadowOf(blend.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        blend.onRequestPermissionsResult(code, new String[]{Manifest.permission.CAMERA}, GRANTED);
        IntentForResult capture = started(1006);
        // The started intent wraps the capture intent in EXTRA_INTENT, and that intent's
        // EXTRA_OUTPUT is a content URI from the app's own FileProvider authority.
        Uri output = ((Intent) capture.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.ralvavia.mixmergephoto.provider", output.getAuthority());
        // The result below carries no data, so a 90 by 60 green PNG is written at the path the
        // activity expects the shot at.
        File shot = new File(blend.cameraImagePath);
        png(shot.getParentFile(), shot.getName(), 90, 60, Color.GREEN);
        showsAfter(() -> shadowOf(blend).receiveResult(capture.intent, Activity.RESULT_OK, null));

        // Position 1 is the gallery row, which also asks for read permission before anything
        // starts.
        laidOut(panel.mRcBlend).findViewHolderForAdapterPosition(1).itemView.performClick();
        blend.onRequestPermissionsResult(shadowOf(blend).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, GRANTED);
        // The gallery starts under request 1007, and its wrapped intent is ACTION_PICK; the reply
        // returns a file URI to a cyan photo.
        IntentForResult pick = started(1007);
        assertEquals(Intent.ACTION_PICK, ((Intent) pick.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        File picked = photo("bg.png", Color.CYAN);
        showsAfter(() -> shadowOf(blend).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked))));
    }

    @Test
    public void aStoreBackgroundIsDownloadedShownAndAddedToTheList() throws Exception {
        openPhoto();
        BlendFragment panel = blend.blendFragment;
        waitUntil(() -> panel.adapter.getItemCount() == 5);
        // The download and the thumbnail are local PNGs of different colours, so the last check
        // can tell which one the new row shows.
        File remote = photo("remote.png", Color.MAGENTA);
        File thumb = photo("thumb.png", Color.YELLOW);
        panel.mImgStoreBlend.performClick();
        // The store opens for result under request code 789.
        IntentForResult store = started(789);
        assertEquals(StoreBackgroundActivity.class.getName(), store.intent.getComponent().getClassName());
        // The Background carries the download URI, the file name to save under and the thumbnail
        // URI.
        showsAfter(() -> shadowOf(blend).receiveResult(store.intent, Activity.RESULT_OK, new Intent().putExtra("background_key",
                new Background(Uri.fromFile(remote).toString(), "beach.png", Uri.fromFile(thumb).toString()))));
        File local = new File(FileHelper.getBackgroundDir(blend), "beach.png");
        // Equal lengths show the whole file was copied into the background folder under the given
        // name.
        assertEquals(remote.length(), local.length());
        assertFalse(blend.backgroundDownloadDialog.isShowing());
        // The new background is appended after the five earlier rows, at position 5.
        assertEquals(6, panel.adapter.getItemCount());
        // the new row shows the downloaded file, not the store's thumbnail
        showsAfter(() -> laidOut(panel.mRcBlend).findViewHolderForAdapterPosition(5).itemView.performClick());
        // Magenta is the downloaded file; yellow would mean the store's thumbnail was shown.
        assertEquals(Color.MAGENTA, ((BitmapDrawable) blend.mRotateZoomView.getDrawable()).getBitmap().getPixel(1, 1));
    }

    @Test
    public void theFilterListLoadsUnderAHostWithoutTheFilterListener() throws Exception {
        // A bare FragmentActivity implements none of the app's interfaces, so the list must fill
        // without a filter listener on the host.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FilterBlendFragment filters = FilterBlendFragment.newInstance();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, filters).commitNow();
        waitUntil(() -> filters.adapter.getItemCount() == FilterConfigs.filterIcons.length);
        assertEquals(View.GONE, filters.mProgressBar.getVisibility());
    }

    @Test
    public void aFilterIsAppliedToThePhotoAndAProFilterIsDownloadedFirst() throws Exception {
        File server = photo("lut.png", Color.GRAY);
        // Stored before the screen opens, so the filter list reads it on load. The first entry is
        // a pro filter whose LUT and thumbnail are the same local PNG. The second names a missing
        // file and has an empty thumbnail. The test expects these two as the last two rows.
        AppPrefs.setFilterJson("[{\"name\": \"Pro\", \"nameBitmap\": \"lut.png\", \"path\": \"" + Uri.fromFile(server)
                + "\", \"thumbnail\": \"" + Uri.fromFile(server) + "\"}, {\"name\": \"Gone\", \"nameBitmap\": \"gone.png\", \"path\": \""
                + Uri.fromFile(new File(server.getParentFile(), "gone.png")) + "\", \"thumbnail\": \"\"}]");
        openPhoto();
        blend.mTvFilterPhoto.performClick();
        // More than two rows means the built-in filters are present alongside the two stored ones.
        waitUntil(() -> blend.filterFragment.adapter != null && blend.filterFragment.adapter.getItemCount() > 2);
        int count = blend.filterFragment.adapter.getItemCount();
        FilterItem builtIn = blend.filterFragment.adapter.getFilter(1);
        assertTrue(!builtIn.isPro() && builtIn.getBitmap() != null);

        Bitmap before = blend.mBlendView.bitmap;
        blend.filterFragment.onFilterClicked(blend.filterFragment.adapter, builtIn, 1, null);
        // Applying a filter replaces the bitmap object, so the wait compares identity; the screen
        // then records the filter's config as its current path.
        waitUntil(() -> blend.mBlendView.bitmap != before);
        assertEquals(builtIn.getConfig(), blend.filterPath);

        Bitmap builtInResult = blend.mBlendView.bitmap;
        FilterItem pro = blend.filterFragment.adapter.getFilter(count - 2);
        blend.filterFragment.onFilterClicked(blend.filterFragment.adapter, pro, count - 2, null);
        waitUntil(() -> blend.mBlendView.bitmap != builtInResult);
        // The pro filter is first downloaded into the files folder under its nameBitmap, then
        // applied as a LUT that names that file.
        assertTrue(new File(blend.getFilesDir(), "lut.png").exists());
        assertEquals("@adjust lut lut.png", blend.filterPath);

        FilterItem gone = blend.filterFragment.adapter.getFilter(count - 1);
        blend.filterFragment.onFilterClicked(blend.filterFragment.adapter, gone, count - 1, null);
        // The missing file ends with the download-failed text in the dialog, and the earlier pro
        // filter stays the current path.
        waitUntil(() -> blend.getString(R.string.download_failed).equals(blend.filterDownloadDialog.statusText.getText().toString()));
        assertEquals("@adjust lut lut.png", blend.filterPath);
    }

    @Test
    public void theMaskColourComesFromTheListOrThePickerAndTheTabTogglesThePanel() throws Exception {
        openPhoto();
        blend.mTvBackground.performClick();
        // The tab click adds the colour panel through a posted transaction, hence the idle.
        shadowOf(Looper.getMainLooper()).idle();
        waitUntil(() -> blend.backgroundFragment.colorAdapter != null && blend.backgroundFragment.colorAdapter.getItemCount() > 2);
        RecyclerView colours = laidOut(blend.backgroundFragment.mRecyclerView);
        // Position 0 is the picker row, so colour rows are offset by one: position 2 is
        // colorIds[1] and colorList entry 1, which becomes the chosen one.
        View pickerRow = colours.findViewHolderForAdapterPosition(0).itemView;
        colours.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals(blend.getResources().getColor(DialogUtils.colorIds[1]), blend.mBlendView.maskColor);
        assertTrue(blend.backgroundFragment.colorList.get(1).isChoose);

        pickerRow.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The picker is found by its fragment tag; pressing OK without changes gives red.
        DialogFragment picker = (DialogFragment) blend.getSupportFragmentManager().findFragmentByTag("ColorPicker");
        ((AlertDialog) picker.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Color.RED, blend.mBlendView.maskColor);

        // The earlier tab click expanded the panel; clicking the same tab collapses it.
        assertTrue(blend.featureExpanded);
        blend.mTvBackground.performClick();
        assertFalse(blend.featureExpanded);
    }

    @Test
    public void doneSavesTheBlendAndOpensItInThePhotoEditor() throws Exception {
        openPhoto();
        shadowOf(blend).clickMenuItem(R.id.itemDone);
        Intent[] editor = new Intent[1];
        // Done does not start the editor at once, so the test polls; the first image handed over
        // must be a non-empty file.
        waitUntil(() -> (editor[0] = shadowOf(blend).getNextStartedActivity()) != null);
        assertEquals(PhotoEditorActivity.class.getName(), editor[0].getComponent().getClassName());
        ArrayList<Image> images = editor[0].getParcelableArrayListExtra("list_image");
        assertTrue(new File(images.get(0).path).length() > 0);
    }

    @Test
    public void backAsksAndYesGoesBackToTheMainScreen() throws Exception {
        openPhoto();
        // Back shows a dialog whose yes button starts the main screen with FLAG_ACTIVITY_CLEAR_TOP
        // and finishes this one.
        blend.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYesExit).performClick();
        Intent main = shadowOf(blend).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(blend.isFinishing());
    }
}
