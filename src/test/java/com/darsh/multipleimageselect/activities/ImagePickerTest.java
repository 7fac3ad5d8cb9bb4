/*
 * Drives the image picker through Robolectric. AlbumSelectActivity lists a camera tile and the
 * albums. Tapping an album starts ImageSelectActivity with an "album" extra, and a pick ends with
 * RESULT_OK and an "images" list. Before each test, FakeMediaStore is registered at the MediaStore
 * authority and filled with three photos: a.jpg and b.jpg in Camera, and c.jpg in Download. The
 * tests cover a single pick returned through the album screen, the multi-pick limit and selected
 * strip, a delete with no position, the camera tile's permission and capture, and a device with no
 * camera app.
 */
package com.darsh.multipleimageselect.activities;

import static android.provider.MediaStore.Images.Media.BUCKET_DISPLAY_NAME;
import static android.provider.MediaStore.Images.Media.DATA;
import static android.provider.MediaStore.Images.Media.DISPLAY_NAME;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.darsh.multipleimageselect.R;
import com.darsh.multipleimageselect.adapters.ImageAdapter;
import com.darsh.multipleimageselect.adapters.SelectedImageAdapter;
import com.darsh.multipleimageselect.models.Image;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ImagePickerTest {

    /** MediaStore's images table: rows come back in insertion order; a selection matches the bucket. */
    public static class FakeMediaStore extends ContentProvider {
        /**
         * Rows are never removed, since delete does nothing, so index + 1 stays each row's _ID.
         */
        final List<ContentValues> rows = new ArrayList<>();

        @Override public boolean onCreate() { return true; }

        @Override public Uri insert(Uri uri, ContentValues values) {
            // The _ID is the 1-based row number, so the URI returned below ends with the same id.
            values.put(MediaStore.Images.Media._ID, rows.size() + 1);
            rows.add(values);
            return ContentUris.withAppendedId(uri, rows.size());
        }

        /**
         * The URI, the selection text and the order are ignored. Only the first argument is
         * compared with the bucket, and null arguments return every row. Only the projected
         * columns are copied, so a projection must be given; a column the row lacks comes back
         * null.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (ContentValues row : rows) {
                // For example, args {"Camera"} returns the rows for a.jpg and b.jpg, in insertion
                // order.
                if (args == null || args[0].equals(row.getAsString(BUCKET_DISPLAY_NAME))) {
                    Object[] values = new Object[projection.length];
                    for (int i = 0; i < values.length; i++) values[i] = row.get(projection[i]);
                    cursor.addRow(values);
                }
            }
            return cursor;
        }

        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void addPhotos() throws ReflectiveOperationException {
        // FileProvider keeps each authority's roots in a static cache; every test has its own storage folder.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // The provider is registered before any photo is added, so the inserts below go to the
        // fake.
        Robolectric.setupContentProvider(FakeMediaStore.class, MediaStore.AUTHORITY);
        addPhoto("Camera", "/sdcard/DCIM/Camera/a.jpg");
        addPhoto("Camera", "/sdcard/DCIM/Camera/b.jpg");
        addPhoto("Download", "/sdcard/Download/c.jpg");
    }

    private void addPhoto(String bucket, String path) {
        ContentValues values = new ContentValues();
        values.put(BUCKET_DISPLAY_NAME, bucket);
        values.put(DATA, path);
        // DISPLAY_NAME is the file name, for example "a.jpg".
        values.put(DISPLAY_NAME, Uri.parse(path).getLastPathSegment());
        RuntimeEnvironment.getApplication().getContentResolver()
                .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * In these tests type 1 is a single pick and type 0 a multi pick; limit is the most photos
     * that can be picked.
     */
    private static Intent picker(int type, int limit) {
        return new Intent(RuntimeEnvironment.getApplication(), AlbumSelectActivity.class)
                .putExtra("type", type).putExtra("limit", limit);
    }

    /**
     * Idling first applies pending adapter updates and layout, and idling after runs the work the
     * click posts. The position is a child index, which matches the adapter position only while
     * the list is shown from its first item.
     */
    private static void tap(Activity activity, int recycler, int position) {
        ShadowLooper.idleMainLooper();
        RecyclerView view = activity.findViewById(recycler);
        view.getChildAt(position).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * A result counts only if the activity is finishing with RESULT_OK; the picked images come
     * from the "images" extra.
     */
    private static ArrayList<Image> returned(Activity activity) {
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return shadowOf(activity).getResultIntent().getParcelableArrayListExtra("images");
    }

    /** Taps the first album of the picker and returns the intent that opens its images. */
    private static Intent openCameraAlbum(AlbumSelectActivity albums) {
        // Child 1 is the first album, because child 0 is the camera tile.
        tap(albums, R.id.recyclerAlbum, 1);
        Intent started = shadowOf(albums).getNextStartedActivity();
        assertEquals("Camera", started.getStringExtra("album"));
        return started;
    }

    private static AlbumSelectActivity launch(int type, int limit) {
        return Robolectric.buildActivity(AlbumSelectActivity.class, picker(type, limit)).setup().get();
    }

    @Test
    public void singlePickReturnsTheTappedImageThroughTheAlbumScreen() {
        AlbumSelectActivity albums = launch(1, 9);
        RecyclerView grid = albums.findViewById(R.id.recyclerAlbum);
        // 3 items: the camera tile, Camera and Download.
        assertEquals(3, grid.getAdapter().getItemCount());

        Intent open = openCameraAlbum(albums);
        ImageSelectActivity images = Robolectric.buildActivity(ImageSelectActivity.class, open).setup().get();
        // The Camera album's grid holds the camera tile plus a.jpg and b.jpg, so position 2 is
        // b.jpg.
        assertEquals(3, ((RecyclerView) images.findViewById(R.id.recyclerImage)).getAdapter().getItemCount());
        tap(images, R.id.recyclerImage, 2);
        ArrayList<Image> picked = returned(images);
        assertEquals(1, picked.size());
        assertEquals("/sdcard/DCIM/Camera/b.jpg", picked.get(0).path);

        // The image screen's result is handed to the album screen, which must finish with the same
        // list.
        shadowOf(albums).receiveResult(open, Activity.RESULT_OK, shadowOf(images).getResultIntent());
        assertEquals(picked, returned(albums));
    }

    @Test
    public void multiPickKeepsToEachLaunchsLimitAndDoneReturnsTheStrip() {
        // An earlier launch with a limit of 9 comes first, so the test shows the second launch
        // keeps its own limit of 2.
        launch(0, 9);
        AlbumSelectActivity albums = launch(0, 2);
        ImageSelectActivity images = Robolectric.buildActivity(ImageSelectActivity.class, openCameraAlbum(albums)).setup().get();
        tap(images, R.id.recyclerImage, 1);
        tap(images, R.id.recyclerImage, 2);
        // A third tap, on a.jpg again, is refused with the limit toast, so the strip stays at two
        // and a.jpg stays marked selected.
        tap(images, R.id.recyclerImage, 1);
        assertEquals("You can pick up to 2 photos", ShadowToast.getTextOfLatestToast());
        RecyclerView grid = images.findViewById(R.id.recyclerImage);
        RecyclerView strip = images.findViewById(R.id.recyclerSelected);
        assertEquals(2, strip.getAdapter().getItemCount());
        assertEquals(ImageAdapter.IMAGE_SELECT_TYPE, grid.getAdapter().getItemViewType(1));

        // Deleting the strip's first entry, a.jpg, also unmarks it in the grid, which leaves b.jpg
        // as the only pick.
        strip.getChildAt(0).findViewById(R.id.imgDel).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, strip.getAdapter().getItemCount());
        assertEquals(ImageAdapter.IMAGE_TYPE, grid.getAdapter().getItemViewType(1));
        images.findViewById(R.id.btnDone).performClick();
        ArrayList<Image> picked = returned(images);
        assertEquals(1, picked.size());
        assertEquals("/sdcard/DCIM/Camera/b.jpg", picked.get(0).path);
    }

    @Test
    public void aDeleteFromARowBeingRemovedLeavesTheStripAsItIs() {
        SelectedImageAdapter strip = new SelectedImageAdapter(RuntimeEnvironment.getApplication());
        strip.setImages(Arrays.asList("/sdcard/DCIM/Camera/a.jpg"));
        // NO_POSITION (-1) is what a row gives once it is being removed; remove must ignore it and
        // keep the strip unchanged.
        strip.remove(RecyclerView.NO_POSITION);
        assertEquals(1, strip.getItemCount());
    }

    @Test
    public void cameraTileAsksForThePermissionThenReturnsTheNewPhoto() {
        AlbumSelectActivity albums = launch(1, 9);
        // Child 0 of the album grid is the camera tile, which asks for the CAMERA permission
        // before anything else.
        tap(albums, R.id.recyclerAlbum, 0);
        assertEquals(Manifest.permission.CAMERA, shadowOf(albums).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The grant is delivered by calling the callback directly, with request code 0.
        albums.onRequestPermissionsResult(0, new String[] {Manifest.permission.CAMERA},
                new int[] {PackageManager.PERMISSION_GRANTED});

        Intent capture = shadowOf(albums).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output file is shared through the app's FileProvider authority, which is why setUp
        // clears that provider's cache.
        assertEquals("com.ralvavia.mixmergephoto.provider", output.getAuthority());
        // The result has no data intent because the photo is written to EXTRA_OUTPUT; the picker
        // returns that file's path, under external Pictures, and has it scanned.
        shadowOf(albums).receiveResult(capture, Activity.RESULT_OK, null);
        String path = returned(albums).get(0).path;
        assertTrue(path.startsWith(new File(Environment.getExternalStorageDirectory(), "Pictures").getPath()));
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(path));
    }

    @Test
    public void withoutACameraAppThePickerStaysOpen() {
        Intent open = openCameraAlbum(launch(1, 9));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // With activity checks on, starting an intent that no installed activity handles fails, as
        // it does on a device with no camera app.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ImageSelectActivity images = Robolectric.buildActivity(ImageSelectActivity.class, open).setup().get();
        // Position 0 of the image grid is the camera tile.
        tap(images, R.id.recyclerImage, 0);
        assertEquals("No camera app found", ShadowToast.getTextOfLatestToast());
        assertFalse(images.isFinishing());
    }
}
