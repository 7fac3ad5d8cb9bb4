/*
 * Tests the share screen under Robolectric. Each test writes a 10x10 JPEG to a fresh save path
 * under one storage root kept for the whole class, then starts the screen with that path. The
 * checks cover sending through the system chooser with a content URI, a toast for an app that is
 * not installed, the rating panel giving way to the ad panel (remembered through AppPrefs), back,
 * and home clearing the temp files.
 */
package com.solvenor.catcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import app.R;
import app.prefs.AppPrefs;
import app.prefs.FileUtils;
import app.rating.FeedbackFragment;
import app.rating.RatingContainerFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {
    /**
     * Created once per class and shared by all tests, for the reason given in open().
     */
    private static Path STORAGE;

    @BeforeClass
    public static void makeStorage() throws Exception {
        STORAGE = Files.createTempDirectory("storage");
    }

    private ShareActivity open() throws Exception {
        // As on a device, Pictures lies under the external storage root; one root for all tests,
        // since FileProvider keeps the roots it has read.
        ShadowEnvironment.setExternalStorageDirectory(STORAGE);
        ShadowEnvironment.setExternalStoragePublicDirectory(STORAGE);
        FileUtils.mixMergeDir = null; // a static: each test has its own storage
        // The returned path lies under the storage set just above; a real JPEG is written there so
        // the screen has a file to show and share.
        String path = FileUtils.newImagePath();
        try (FileOutputStream out = new FileOutputStream(path)) {
            Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class)
                .putExtra(ShareActivity.EXTRA_IMAGE_PATH, path);
        return Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
    }

    @Test
    public void moreSharesThePhotoThroughTheChooserWithAProviderUri() throws Exception {
        // Registers one activity that handles an image/jpeg ACTION_SEND, so the package manager
        // can resolve a target for the send intent.
        ResolveInfo gallery = new ResolveInfo();
        gallery.activityInfo = new ActivityInfo();
        gallery.activityInfo.packageName = "com.example.gallery";
        gallery.activityInfo.name = "com.example.gallery.Receive";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("image/jpeg"), gallery);
        ShareActivity activity = open();
        // The screen shows the full image path it was given.
        assertEquals(activity.imagePath, activity.filePathText.getText().toString());

        activity.findViewById(R.id.more).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real send intent in EXTRA_INTENT; the photo travels in that inner
        // intent's EXTRA_STREAM.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The photo is shared through a FileProvider content URI under the app's provider
        // authority, not a file URI, and its path ends with the file's name.
        assertEquals("content", stream.getScheme());
        assertEquals("com.ralvavia.mixmergephoto.provider", stream.getAuthority());
        assertTrue(stream.getPath().endsWith(new File(activity.imagePath).getName()));
    }

    @Test
    public void aMissingAppAsksToInstallIt() throws Exception {
        ShareActivity activity = open();
        // Robolectric's package manager has no such app installed, so the screen shows a toast and
        // starts nothing.
        activity.whatsappText.performClick();
        assertEquals("Install WhatsApp to use this.", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void ratingSwapsTheFeedbackPanelForTheAdAndIsRemembered() throws Exception {
        ShareActivity activity = open();
        // Before any rating, the feedback panel shows and the ad view is hidden.
        assertEquals(View.VISIBLE, activity.feedbackContainer.getVisibility());
        assertEquals(View.GONE, activity.adsView.getVisibility());
        RatingContainerFragment panel = (RatingContainerFragment) activity.getSupportFragmentManager().findFragmentById(R.id.flFeedback);
        panel.ratingFragment.getView().findViewById(R.id.imgExcellent).performClick();
        // Runs the child transaction started by the rating click, so the feedback fragment is in
        // flContain before it is looked up.
        panel.getChildFragmentManager().executePendingTransactions();
        ((FeedbackFragment) panel.getChildFragmentManager().findFragmentById(R.id.flContain)).giveButton.performClick();

        // The give button opens the app's store page, records the rating in AppPrefs, and swaps
        // the feedback panel for the ad view.
        assertEquals("market://details?id=com.ralvavia.mixmergephoto", shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(AppPrefs.isRated());
        assertEquals(View.VISIBLE, activity.adsView.getVisibility());
        assertEquals(View.GONE, activity.feedbackContainer.getVisibility());

        // A new screen reads the stored rating, so it starts with the ad view shown and the
        // feedback panel hidden.
        ShareActivity again = open();
        assertEquals(View.VISIBLE, again.adsView.getVisibility());
        assertEquals(View.GONE, again.feedbackContainer.getVisibility());
    }

    @Test
    public void backClosesTheScreenWhenNoAdIsLoaded() throws Exception {
        ShareActivity activity = open();
        // No ad is loaded under test, so back finishes the screen directly.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void homeClearsTheTempFilesAndOpensTheMainScreen() throws Exception {
        ShareActivity activity = open();
        // createTempFile returns a file that does not exist yet; createNewFile creates it so its
        // deletion can be checked.
        File temp = FileUtils.createTempFile(activity);
        assertTrue(temp.createNewFile());
        shadowOf(activity).clickMenuItem(R.id.home);
        // Polls by sleeping only, without idling the main looper; the idle afterwards lets the
        // start of the main screen run.
        for (int i = 0; i < 500 && temp.exists(); i++) {
            Thread.sleep(10);
        }
        assertFalse(temp.exists());
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("com.ralvavia.mixmergephoto.ui.main.MainActivity",
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
