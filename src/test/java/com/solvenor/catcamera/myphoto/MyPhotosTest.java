/*
 * Tests the photo list, the preview and the About screen against ImagePickerTest.FakeMediaStore,
 * registered under MediaStore.AUTHORITY. setUp writes real JPEG files under Pictures and inserts
 * one row per file: a.jpg, then c.jpg in another bucket, then gone.jpg, whose file is deleted,
 * then b.jpg. The tests expect ListImageActivity and PreviewImageActivity to show only the two
 * remaining "mixmergephoto" files, newest first. So index 0 is b.jpg and index 1 is a.jpg. Both
 * screens load in the background, so each test waits for its progressBar to reach GONE before
 * asserting.
 */
package com.solvenor.catcamera.myphoto;

import static android.provider.MediaStore.Images.Media.BUCKET_DISPLAY_NAME;
import static android.provider.MediaStore.Images.Media.DATA;
import static android.provider.MediaStore.Images.Media.DISPLAY_NAME;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import app.R;
import app.gallery.ImageDetailDialog;

import com.darsh.multipleimageselect.activities.ImagePickerTest;
import com.solvenor.catcamera.AboutActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyPhotosTest {
    /**
     * Kept to check the list order (newer first) and that deleting the preview's second item
     * removes the older file.
     */
    private File older, newer;

    @Before
    public void setUp() throws Exception {
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // The external storage root is set to the parent of Pictures, so the Pictures folder lies
        // inside it.
        ShadowEnvironment.setExternalStorageDirectory(pictures.getParentFile().toPath());
        // FileProvider caches its path roots per authority in the private static sCache. Clearing
        // it makes each test rebuild them against the external storage directory set above.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        Robolectric.setupContentProvider(ImagePickerTest.FakeMediaStore.class, MediaStore.AUTHORITY);
        File folder = new File(pictures, "mixmergephoto");
        folder.mkdirs();
        older = save("mixmergephoto", new File(folder, "a.jpg"));
        save("Camera", new File(pictures, "c.jpg"));
        // gone.jpg stays registered, but its file is removed, so the expected count of 2 means
        // rows without a file are skipped.
        save("mixmergephoto", new File(folder, "gone.jpg")).delete();
        newer = save("mixmergephoto", new File(folder, "b.jpg"));
    }

    /**
     * Writes a 30x20 bitmap as JPEG at quality 90, then inserts its bucket, path and name. The
     * width of 30 is what the wallpaper check later reads back.
     */
    private static File save(String bucket, File file) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ContentValues values = new ContentValues();
        values.put(BUCKET_DISPLAY_NAME, bucket);
        values.put(DATA, file.getPath());
        values.put(DISPLAY_NAME, file.getName());
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        return file;
    }

    /**
     * Flushes the main looper up to 500 times with 10 ms sleeps, about 5 s in all, while the view
     * is VISIBLE. If the view starts out INVISIBLE, the loop ends at once and the GONE assertion
     * fails.
     */
    private static void idleUntil(View busy) throws InterruptedException {
        for (int i = 0; i < 500 && busy.getVisibility() == View.VISIBLE; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(View.GONE, busy.getVisibility());
    }

    @Test
    public void listShowsTheAppsBucketNewestFirstAndOpensThePreview() throws Exception {
        ListImageActivity list = Robolectric.buildActivity(ListImageActivity.class).setup().get();
        idleUntil(list.progressBar);
        assertEquals(2, list.images.size());
        assertEquals(newer.getPath(), list.images.get(0).path);
        RecyclerView grid = list.recyclerView;
        // Forces a measure and layout so that the grid has child views. Clicking the second child
        // must open the preview with position 1.
        grid.measure(0, 0);
        grid.layout(0, 0, 900, 1200);
        grid.getChildAt(1).performClick();
        Intent preview = shadowOf(list).getNextStartedActivity();
        assertEquals(PreviewImageActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(1, preview.getIntExtra("position_key", -1));
    }

    @Test
    public void previewSharesSetsWallpaperShowsDetailsDeletesAndReturns() throws Exception {
        // Registers one activity for image/jpeg sends, so that the share chooser has a target to
        // resolve.
        Intent share = new Intent(Intent.ACTION_SEND).setType("image/jpeg");
        ResolveInfo target = new ResolveInfo();
        target.activityInfo = new ActivityInfo();
        target.activityInfo.packageName = "mail";
        target.activityInfo.name = "mail.Send";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(share, target);
        PreviewImageActivity preview = Robolectric.buildActivity(PreviewImageActivity.class,
                new Intent().putExtra("position_key", 1)).setup().get();
        idleUntil(preview.progressBar);
        assertEquals(2, preview.adapter.getCount());
        assertEquals(1, preview.viewPager.getCurrentItem());

        preview.shareButton.performClick();
        // The started intent is a chooser; the actual send intent travels in its EXTRA_INTENT.
        Intent sent = shadowOf(preview).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri stream = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.ralvavia.mixmergephoto.provider", stream.getAuthority());

        preview.moreButton.performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.setAs));
        // Choosing Set As must first request SET_WALLPAPER. The two results below are fed with
        // request code 1.
        assertEquals(Manifest.permission.SET_WALLPAPER, shadowOf(preview).getLastRequestedPermission().requestedPermissions[0]);
        WallpaperManager wallpaper = WallpaperManager.getInstance(preview);
        // A result of -1 (PERMISSION_DENIED) must leave the wallpaper unset. A result of 0
        // (PERMISSION_GRANTED) sets it from the current image, whose width of 30 comes from save.
        preview.onRequestPermissionsResult(1, new String[]{Manifest.permission.SET_WALLPAPER}, new int[]{-1});
        assertNull(shadowOf(wallpaper).getBitmap(WallpaperManager.FLAG_SYSTEM));
        preview.onRequestPermissionsResult(1, new String[]{Manifest.permission.SET_WALLPAPER}, new int[]{0});
        assertEquals(30, shadowOf(wallpaper).getBitmap(WallpaperManager.FLAG_SYSTEM).getWidth());
        assertEquals(preview.getString(R.string.successful), ShadowToast.getTextOfLatestToast());
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.detail));
        assertTrue(ShadowDialog.getLatestDialog() instanceof ImageDetailDialog);
        ShadowDialog.getLatestDialog().dismiss();

        // The current item is position 1, which is a.jpg, so confirming with the positive button
        // must delete the older file. One page is left, and the pager moves back to 0.
        preview.deleteButton.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        idleUntil(preview.progressBar);
        assertFalse(older.exists());
        assertEquals(1, preview.adapter.getCount());
        assertEquals(0, preview.viewPager.getCurrentItem());

        preview.onBackPressed();
        assertTrue(preview.isFinishing());
        // Leaving the preview must report RESULT_OK to the caller.
        assertEquals(Activity.RESULT_OK, shadowOf(preview).getResultCode());
    }

    @Test
    public void aboutShowsTheVersionAndUpCloses() {
        ActivityController<AboutActivity> about = Robolectric.buildActivity(AboutActivity.class).setup();
        // Pins the exact text of tvVersionValue.
        assertEquals("2.0.26", ((TextView) about.get().findViewById(R.id.tvVersionValue)).getText().toString());
        assertEquals(about.get().getString(R.string.about_us), about.get().getSupportActionBar().getTitle());
        // Selecting the Up item (android.R.id.home) must finish the About screen.
        about.get().onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(about.get().isFinishing());
    }
}
