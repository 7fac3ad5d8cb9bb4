/*
 * Robolectric tests for two gallery views. The image adapter must not let a Glide load that
 * finishes late land in a row rebound to another item. The detail dialog must cope with a file
 * that no longer exists.
 */
package app.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.darsh.multipleimageselect.models.Image;
import com.ralvavia.mixmergephoto.ui.mixer.MixerActivityTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class GalleryViewsTest {

    /**
     * Runs pending main-thread work, then tears Glide down so that its singleton and pending
     * requests do not carry into the next test.
     */
    @After
    public void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        Glide.tearDown();
    }

    /** Shows a picture, not the empty drawable that setImageBitmap(null) leaves. */
    private static boolean shows(ImageView view) {
        return view.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) view.getDrawable()).getBitmap() != null;
    }

    @Test
    public void aRowBoundAgainDoesNotShowTheLateImageOfItsOldItem() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File photo = MixerActivityTest.png(activity.getCacheDir(), "a.png", 300, 300, Color.RED);
        // The second photo was deleted since the list was read, so its load fails.
        ImageAdapter adapter = new ImageAdapter(activity, Arrays.asList(
                new Image(1, "a", photo.getPath(), false),
                new Image(2, "b", new File(activity.getCacheDir(), "b.png").getPath(), false)));
        FrameLayout parent = new FrameLayout(activity);
        ImageAdapter.ImageViewHolder row = adapter.onCreateViewHolder(parent, 0);
        ImageAdapter.ImageViewHolder other = adapter.onCreateViewHolder(parent, 0);
        // Binding row to item 0 and straight away to item 1, whose file is missing, leaves the
        // first load in flight while the row now belongs to item 1.
        adapter.onBindViewHolder(row, 0);
        adapter.onBindViewHolder(row, 1);
        adapter.onBindViewHolder(other, 0);
        // other loads the same photo, so once it shows a picture, the load for item 0 has had time
        // to finish. The loop then gives any late delivery to row 20 more rounds of about 10 ms.
        MixerActivityTest.waitUntil(() -> shows(other.imageView));
        for (int i = 0; i < 20; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // row must end up showing no bitmap: neither the stale red photo nor anything from the
        // failed load.
        assertFalse(shows(row.imageView));
    }

    @Test
    public void detailsOfAPhotoDeletedMeanwhileShowAnEmptyResolution() throws Exception {
        // Decoding answers as on a device: no file, no bitmap.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File gone = new File(activity.getCacheDir(), "gone.png");
        ImageDetailDialog dialog = new ImageDetailDialog(activity);
        dialog.setImagePath(gone.getPath());
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();
        // The name comes from the path alone. The resolution needs a decoded bitmap, so it is left
        // empty.
        assertEquals("gone.png", ((TextView) dialog.findViewById(app.R.id.tvNameValue)).getText().toString());
        assertEquals("", ((TextView) dialog.findViewById(app.R.id.tvResolutionValue)).getText().toString());
    }
}
