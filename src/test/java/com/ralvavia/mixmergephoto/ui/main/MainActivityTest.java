/*
 * Checks the splash and main screens: where each button and drawer entry leads, how permissions
 * gate them, how back behaves, and how picked photos pass to the next screen. Robolectric records
 * started activities without running them, so each test reads the recorded intent; for pickers, it
 * feeds a result back with receiveResult to follow the next hop. open decides whether the three
 * permissions are granted up front. click drains the main looper after each tap, so posted work
 * has run before the checks.
 */
package com.ralvavia.mixmergephoto.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;

import app.ads.InterstitialAdManager;
import app.prefs.AppPrefs;

import com.darsh.multipleimageselect.activities.AlbumSelectActivity;
import com.darsh.multipleimageselect.models.Image;
import com.google.android.material.navigation.NavigationView;
import com.ralvavia.mixmergephoto.R;
import com.ralvavia.mixmergephoto.crop.CropImageBlendActivity;
import com.ralvavia.mixmergephoto.ui.splash.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The three permissions the main screen asks for together; the result arrays below follow this
     * order.
     */
    private static final String[] ALL = {Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private MainActivity open(boolean granted) {
        // Granting at app level before the activity exists lets button taps go straight to their
        // screens.
        if (granted) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ALL);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Takes and removes the next recorded start and returns its target class.
     */
    private static String startedClass(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void splashSeedsTheConfigsThenHandsOnToTheMainScreen() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Creating the splash already stores the filter config; the hand-on waits DELAY_MILLIS on
        // the main looper.
        assertTrue(AppPrefs.hasFilterJson());
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SplashActivity.DELAY_MILLIS));
        Intent main = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // Exactly these two flags, so the main screen starts a fresh task.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK, main.getFlags());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void drawerSharesTheAppAndOpensTheStoreListing() {
        MainActivity main = open(false);
        NavigationView nav = main.findViewById(R.id.nav_view);
        main.mDrawerLayout.openDrawer(GravityCompat.START, false);
        // Share goes through a chooser whose wrapped send intent carries text with the app's
        // package id.
        nav.getMenu().performIdentifierAction(R.id.nav_share_app, 0);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("id=com.ralvavia.mixmergephoto"));
        nav.getMenu().performIdentifierAction(R.id.nav_rate, 0);
        assertEquals(Uri.parse("market://search?q=pub:sample+studio"), shadowOf(main).getNextStartedActivity().getData());
    }

    @Test
    public void drawerStartsTheScreensNothingElseStarts() {
        MainActivity main = open(false);
        NavigationView nav = main.findViewById(R.id.nav_view);
        int[] items = {R.id.nav_frames, R.id.nav_my_photos, R.id.nav_cut_outs, R.id.nav_about};
        String[] screens = {"com.solvenor.catcamera.frame.FramesActivity", "com.solvenor.catcamera.myphoto.ListImageActivity",
                "com.example.samplestickerapp.stickermaker.erase.erase.albums.ListCutOutActivity", "com.solvenor.catcamera.AboutActivity"};
        // items[i] must start screens[i]; an entry that starts nothing makes startedClass fail on
        // a null intent.
        for (int i = 0; i < items.length; i++) {
            nav.getMenu().performIdentifierAction(items[i], 0);
            assertEquals(screens[i], startedClass(main));
        }
    }

    @Test
    public void backClosesTheDrawerFirstThenAsksBeforeLeaving() {
        MainActivity main = open(false);
        main.mDrawerLayout.openDrawer(GravityCompat.START, false);
        main.onBackPressed();
        // the drawer slides shut as frames are drawn
        View decor = main.getWindow().getDecorView();
        // Forty steps of 20 ms advance 800 ms of looper time, each followed by a draw, so the
        // drawer's slide runs to its end.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
        }
        assertFalse(main.mDrawerLayout.isDrawerOpen(GravityCompat.START));
        // The first back only closes the drawer.
        assertEquals(null, ShadowDialog.getLatestDialog());
        main.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Positive dismisses the dialog and keeps the screen; the negative button below finishes
        // it.
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        assertFalse(dialog.isShowing());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE));
        assertTrue(main.isFinishing());
    }

    @Test
    public void mixerAndAlbumOpenWithPermission() {
        MainActivity main = open(true);
        click(main.findViewById(R.id.imgMixer));
        assertEquals("com.ralvavia.mixmergephoto.ui.mixer.MixerActivity", startedClass(main));
        click(main.findViewById(R.id.imgAlbum));
        assertEquals("com.example.samplestickerapp.stickermaker.erase.erase.albums.ListImageActivity", startedClass(main));
    }

    @Test
    public void aFirstGrantContinuesTheButtonsJob() {
        MainActivity main = open(false);
        click(main.findViewById(R.id.imgMixer));
        // Without grants, the tap starts the system permission request, which Robolectric records
        // as an activity start.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(main).getNextStartedActivity().getAction());
        int code = shadowOf(main).getLastRequestedPermission().requestCode;
        // With all three granted, the tap's pending job goes on and the mixer starts; with the
        // camera denied, nothing starts.
        main.onRequestPermissionsResult(code, ALL, new int[]{0, 0, 0});
        assertEquals("com.ralvavia.mixmergephoto.ui.mixer.MixerActivity", startedClass(main));
        main.onRequestPermissionsResult(code, ALL, new int[]{PackageManager.PERMISSION_DENIED, 0, 0});
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }

    /**
     * Builds the picker's result: an images list holding one Image at the given path.
     */
    private static Intent picked(String path) {
        ArrayList<Image> images = new ArrayList<>();
        images.add(new Image(1, "a.png", path, true));
        return new Intent().putParcelableArrayListExtra("images", images);
    }

    @Test
    public void editorGetsThePickedPhotos() {
        MainActivity main = open(true);
        click(main.findViewById(R.id.imgEditor));
        IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(AlbumSelectActivity.class.getName(), pick.intent.getComponent().getClassName());
        // The editor's album picker is opened with type 1, and the picked path reaches the editor
        // in list_image.
        assertEquals(1, pick.intent.getIntExtra("type", 0));
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, picked("/tmp/a.png"));
        Intent editor = shadowOf(main).getNextStartedActivity();
        assertEquals("com.solvenor.catcamera.PhotoEditorActivity", editor.getComponent().getClassName());
        ArrayList<Image> images = editor.getParcelableArrayListExtra("list_image");
        assertEquals("/tmp/a.png", images.get(0).path);
    }

    @Test
    public void drawerCollagesPickPhotosThenOpenWithThem() {
        MainActivity main = open(true);
        NavigationView nav = main.findViewById(R.id.nav_view);
        int[] items = {R.id.nav_collage, R.id.nav_free_style};
        String[] screens = {"com.solvenor.catcamera.collage.CollageActivity",
                "com.solvenor.catcamera.freestyle.FreeStyleActivity"};
        for (int i = 0; i < items.length; i++) {
            nav.getMenu().performIdentifierAction(items[i], 0);
            IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
            assertEquals(AlbumSelectActivity.class.getName(), pick.intent.getComponent().getClassName());
            // Both collage entries let the picker take up to 9 photos, then pass the picked ones
            // on in list_image.
            assertEquals(9, pick.intent.getIntExtra("limit", 0));
            shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, picked("/tmp/c.png"));
            Intent collage = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i], collage.getComponent().getClassName());
            ArrayList<Image> images = collage.getParcelableArrayListExtra("list_image");
            assertEquals("/tmp/c.png", images.get(0).path);
        }
    }

    @Test
    public void blendPicksThenErasesThenCrops() {
        MainActivity main = open(true);
        // Blend chains three screens: the album pick, the eraser given the picked path as data,
        // then the crop screen given the eraser's image_path as path_uri_key.
        click(main.findViewById(R.id.imgBlend));
        IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(AlbumSelectActivity.class.getName(), pick.intent.getComponent().getClassName());
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, picked("/tmp/b.png"));
        IntentForResult eraser = shadowOf(main).getNextStartedActivityForResult();
        assertEquals("com.example.samplestickerapp.stickermaker.erase.erase.EraserActivity", eraser.intent.getComponent().getClassName());
        assertEquals("/tmp/b.png", eraser.intent.getData().getPath());
        shadowOf(main).receiveResult(eraser.intent, Activity.RESULT_OK, new Intent().putExtra("image_path", "/tmp/cut.png"));
        Intent crop = shadowOf(main).getNextStartedActivity();
        assertEquals(CropImageBlendActivity.class.getName(), crop.getComponent().getClassName());
        assertEquals("/tmp/cut.png", crop.getStringExtra("path_uri_key"));
    }

    @Test
    public void theLastAdSlotFailingRunsNoEarlierAction() {
        // Dropping the singleton makes getInstance build a fresh manager, with no listener or
        // slots from an earlier test.
        InterstitialAdManager.instance = null;
        boolean[] ran = {false};
        InterstitialAdManager.getInstance().closeListener = () -> ran[0] = true;
        InterstitialAdManager.getInstance().preload(RuntimeEnvironment.getApplication());
        shadowOf(Looper.getMainLooper()).idle();
        // After preload and a drained looper, the close listener set above has not run and
        // quinaryInterstitial is set.
        assertFalse(ran[0]);
        assertNotNull(InterstitialAdManager.getInstance().quinaryInterstitial);
    }
}
