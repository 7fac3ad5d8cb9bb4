/*
 * Checks the crop step between the eraser and the blend screen. A given cut-out is loaded, a ratio
 * is chosen, and Done saves the crop and starts the blend screen with the saved path; without a
 * path, the screen shows the import error and closes. Storage and cached paths are reset before
 * each test, as in the blend tests.
 */
package com.ralvavia.mixmergephoto.ui.blend;

import static com.ralvavia.mixmergephoto.ui.mixer.MixerActivityTest.png;
import static com.ralvavia.mixmergephoto.ui.mixer.MixerActivityTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;

import androidx.core.content.FileProvider;

import app.prefs.FileUtils;

import com.ralvavia.mixmergephoto.R;
import com.ralvavia.mixmergephoto.crop.CropImageBlendActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CropImageBlendActivityTest {
    /**
     * A 120 by 80 red PNG in the app cache, made fresh before each test.
     */
    private File cutOut;

    @Before
    public void storage() throws Exception {
        ShadowEnvironment.setExternalStorageDirectory(Files.createTempDirectory("storage"));
        // Resets the app's directory field and FileProvider's cached roots so both follow the new
        // temporary storage.
        FileUtils.mixMergeDir = null;
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        cutOut = png(RuntimeEnvironment.getApplication().getCacheDir(), "cut.png", 120, 80, Color.RED);
    }

    /**
     * Polls the started-activity queue until an intent naming className turns up; intents ahead of
     * it, or ones with no component, are consumed and dropped.
     */
    private static Intent next(Activity activity, String className) throws Exception {
        Intent[] found = new Intent[1];
        waitUntil(() -> (found[0] = shadowOf(activity).getNextStartedActivity()) != null
                && found[0].getComponent() != null && found[0].getComponent().getClassName().equals(className));
        return found[0];
    }

    @Test
    public void cropDoneSavesTheCutOutAndOpensTheBlend() throws Exception {
        CropImageBlendActivity crop = Robolectric.buildActivity(CropImageBlendActivity.class,
                new Intent().putExtra("path_uri_key", cutOut.getAbsolutePath())).setup().get();
        // The crop view must hold the image before a crop can be saved.
        waitUntil(() -> crop.mCropImageView.getCroppedImage() != null);
        crop.onRatioSelected(2);
        shadowOf(crop).clickMenuItem(R.id.itemDone);
        Intent blend = next(crop, BlendActivity.class.getName());
        // The blend screen receives the saved crop under crop_file_path_key, and that file holds
        // data.
        assertTrue(new File(blend.getStringExtra("crop_file_path_key")).length() > 0);
    }

    @Test
    public void cropWithoutAPathClosesWithAToast() {
        // With no path extra, the screen reports the error and finishes during setup.
        CropImageBlendActivity crop = Robolectric.buildActivity(CropImageBlendActivity.class).setup().get();
        assertEquals(crop.getString(R.string.import_error), ShadowToast.getTextOfLatestToast());
        assertTrue(crop.isFinishing());
    }
}
