/*
 * Tests the creations and cut-out albums. setUp puts external storage around the public Pictures
 * folder, clears FileProvider's cached roots, creates a fresh StorageUtils.saveFolder and writes
 * four PNG files with rising modification times: two plain ones and two with "_Cut_". The list
 * activities load in the background behind a progress bar and show tiles newest first; a tap
 * starts a preview with "PREVIEW_PATH" and "from_key". The preview activities share, show details,
 * edit and delete, and each flow is driven through its real views and dialogs.
 */
package com.example.samplestickerapp.stickermaker.erase.erase.albums;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.PopupMenu;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import app.gallery.ImageDetailDialog;

import com.example.samplestickerapp.stickermaker.erase.R;
import com.example.samplestickerapp.stickermaker.erase.erase.EraserActivity;
import com.example.samplestickerapp.stickermaker.erase.erase.StorageUtils;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

@RunWith(RobolectricTestRunner.class)
public class AlbumsTest {
    private File older, newer, cutOut, newerCutOut;

    @Before
    public void setUp() throws Exception {
        // As on a device, the public Pictures folder lies inside external storage.
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        ShadowEnvironment.setExternalStorageDirectory(pictures.getParentFile().toPath());
        // FileProvider keeps each authority's roots in a static cache; every test has its own storage folder.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // Clearing saveFolder before init makes it be set up again under this test's external
        // storage.
        StorageUtils.saveFolder = null;
        StorageUtils.init();
        // Times 1000 to 4000 ms fix the order as newest first: newerCutOut, cutOut, newer, older.
        // The plain files keep .jpg names over PNG data.
        older = save("mixmergephoto_1.jpg", 1000);
        newer = save("mixmergephoto_2.jpg", 2000);
        cutOut = save("mixmergephoto_Cut_1.png", 3000);
        newerCutOut = save("mixmergephoto_Cut_2.png", 4000);
    }

    private File save(String name, long time) throws Exception {
        File file = new File(StorageUtils.saveFolder, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The files are written within the same moment, so only these set times make the order
        // certain.
        file.setLastModified(time);
        return file;
    }

    /**
     * Waits while the progress bar is visible, up to 500 rounds of idling and 10 ms sleeps; a bar
     * left INVISIBLE stops the loop but still fails the check.
     */
    private static void idleUntil(View busy) throws InterruptedException {
        for (int i = 0; i < 500 && busy.getVisibility() == View.VISIBLE; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(View.GONE, busy.getVisibility());
    }

    private Intent clickFirstTile(Activity list) throws InterruptedException {
        idleUntil(list.findViewById(R.id.progressBar));
        RecyclerView grid = list.findViewById(R.id.recyclerImage);
        // A fixed 480 by 800 layout makes the grid create rows, so that position 0 has a view
        // holder.
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 480, 800);
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        return shadowOf(list).getNextStartedActivity();
    }

    @Test
    public void creationsListShowsSavedNonCutOutsNewestFirstAndOpensThePreview() throws Exception {
        ListImageActivity list = Robolectric.buildActivity(ListImageActivity.class).setup().get();
        Intent preview = clickFirstTile(list);
        // Read after loading ends: only the two files without "_Cut_" are listed.
        assertEquals(2, list.items.size());
        assertEquals(PreviewImageActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals("from_list", preview.getStringExtra("from_key"));
        // The first tile is newer, at 2000 ms, ahead of older at 1000 ms.
        assertEquals(newer.getPath(), preview.getStringExtra("PREVIEW_PATH"));
        list.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(list.isFinishing());
    }

    @Test
    public void creationPreviewSharesDeletesShowsDetailsAndEdits() throws Exception {
        Intent share = new Intent(Intent.ACTION_SEND).setType("image/jpeg");
        ResolveInfo target = new ResolveInfo();
        target.activityInfo = new ActivityInfo();
        target.activityInfo.packageName = "mail";
        target.activityInfo.name = "mail.Send";
        // Registers an activity for image/jpeg ACTION_SEND so the share intent has somewhere to
        // resolve.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(share, target);
        PreviewImageActivity preview = Robolectric.buildActivity(PreviewImageActivity.class, new Intent()
                .putExtra("from_key", "from_list").putExtra("PREVIEW_PATH", older.getPath())).setup().get();
        idleUntil(preview.progressBar);
        assertEquals(2, preview.adapter.getCount());
        // In newest-first order the pager holds [newer, older], so opening older starts at index
        // 1.
        assertEquals(1, preview.viewPager.getCurrentItem());

        preview.shareImage.performClick();
        // Sharing starts a chooser around a SEND intent whose stream is served through the app's
        // FileProvider authority.
        Intent sent = shadowOf(preview).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri stream = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.ralvavia.mixmergephoto.provider", stream.getAuthority());

        preview.moreImage.performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The menu's click listener is called directly with the detail item, which opens
        // ImageDetailDialog.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.detail));
        assertTrue(ShadowDialog.getLatestDialog() instanceof ImageDetailDialog);
        ShadowDialog.getLatestDialog().dismiss();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.edit));
        Intent edit = shadowOf(preview).getNextStartedActivity();
        // Edit starts EraserActivity on older's file URI.
        assertEquals(EraserActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(Uri.fromFile(older), edit.getData());

        // The delete dialog confirms on its negative button: older is deleted, one page is left,
        // and the preview stays open because newer remains.
        preview.deleteImage.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(older.exists());
        assertEquals(1, preview.adapter.getCount());
        assertFalse(preview.isFinishing());
    }

    @Test
    public void cutOutListShowsOnlyCutOutsAndOpensTheirPreview() throws Exception {
        ListCutOutActivity list = Robolectric.buildActivity(ListCutOutActivity.class).setup().get();
        Intent preview = clickFirstTile(list);
        // The cut-out list holds only the two "_Cut_" files.
        assertEquals(2, list.items.size());
        assertEquals(PreviewCutOutActivity.class.getName(), preview.getComponent().getClassName());
        // The first tile is newerCutOut, the newest file at 4000 ms.
        assertEquals(newerCutOut.getPath(), preview.getStringExtra("PREVIEW_PATH"));
    }

    @Test
    public void newCutOutPreviewOpensOnTheNewestAndGoesBackToTheCutOutList() throws Exception {
        // Opened from the camera with no PREVIEW_PATH, the preview starts on index 0, the newest
        // cut-out.
        PreviewCutOutActivity preview = Robolectric.buildActivity(PreviewCutOutActivity.class,
                new Intent().putExtra("from_key", "from_camera")).setup().get();
        idleUntil(preview.progressBar);
        assertEquals(0, preview.viewPager.getCurrentItem());
        assertEquals(newerCutOut.getPath(), preview.items.get(0).path);

        // Deleting at index 0 removes only newerCutOut, and cutOut is kept.
        preview.deleteButton.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(newerCutOut.exists());
        assertTrue(cutOut.exists());

        // Back from a preview opened from the camera starts the cut-out list instead of only
        // finishing.
        preview.onBackPressed();
        assertEquals(ListCutOutActivity.class.getName(), shadowOf(preview).getNextStartedActivity().getComponent().getClassName());
    }
}
