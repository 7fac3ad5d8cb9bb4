/*
 * Helpers shared by the collage editors' tests: writing picked photos into a fresh storage root,
 * seeding one local overlay, and polling with main-looper idles until a condition holds.
 */
package com.solvenor.catcamera;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;

import app.prefs.AppPrefs;
import app.prefs.FileUtils;

import com.darsh.multipleimageselect.models.Image;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/** The collage editors' tests: photos as the picker hands them on, and waiting for the editor. */
public class PickedPhotos {
    /** Saves go into storage (Pictures inside external storage, as on a device). */
    public static ArrayList<Image> write(Path storage, int count, String prefix) throws Exception {
        // Points both roots at the given path and clears the cached save folder, so later saves
        // resolve inside this storage.
        ShadowEnvironment.setExternalStorageDirectory(storage);
        ShadowEnvironment.setExternalStoragePublicDirectory(storage);
        FileUtils.mixMergeDir = null;
        ArrayList<Image> images = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), prefix + i + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                // Each photo is one pixel wider than the one before, so they can be told apart:
                // with count 3 the sizes are 40x30, 41x30 and 42x30.
                Bitmap.createBitmap(40 + i, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            // The Image id is the loop index, and the path is where the file was just written.
            images.add(new Image(i, file.getName(), file.getPath(), true));
        }
        return images;
    }

    /** One overlay, already downloaded, in the overlay list. */
    public static void cacheOverlay() throws Exception {
        // An 8x8 PNG is written into the files folder and referenced as the only entry's thumb in
        // the overlay JSON, so the overlay list has one local entry.
        File overlay = new File(RuntimeEnvironment.getApplication().getFilesDir(), "light.png");
        try (FileOutputStream out = new FileOutputStream(overlay)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        AppPrefs.setOverlayJson("[{\"name\":\"light.png\",\"full\":\"http://example.com/light.png\",\"thumb\":\"" + overlay.getPath() + "\"}]");
    }

    /**
     * Polls up to 300 times, 10 ms apart (about 3 s), idling the main looper each time. A final
     * assert turns a timeout into a clear failure rather than a later null dereference.
     */
    public static void await(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }
}
