/*
 * Seeds the stored JSON configs from bundled assets on first run, and fetches one remote
 * background list into the same store. The asset copy is keyed on the background entry alone: once
 * that is stored, none of the five files is read again.
 */
package app.prefs;

import android.content.Context;

import com.google.firebase.storage.FirebaseStorage;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class ConfigLoader {
    public static final String TAG = "ConfigLoader";

    public static void loadLocalConfigs(Context ctx) {
        if (!AppPrefs.hasBackgroundJson()) {
            AppPrefs.setBackgroundJson(readAssetText(ctx, "backgrounds.json"));
            AppPrefs.setFilterJson(readAssetText(ctx, "filters.json"));
            AppPrefs.setFrameJson(readAssetText(ctx, "frames.json"));
            AppPrefs.setStickerJson(readAssetText(ctx, "newsticker.json"));
            AppPrefs.setOverlayJson(readAssetText(ctx, "overlays.json"));
        }
        // Checked on every call, so the remote fetch repeats until one succeeds.
        if (AppPrefs.getMixerBackgroundJson().isEmpty()) {
            fetchRemoteBackgrounds();
        }
    }

    /**
     * Sizes the buffer from available() and decodes it as UTF-8. It returns null on IOException,
     * so the setters above can receive null.
     */
    public static String readAssetText(Context ctx, String asset) {
        try {
            InputStream is = ctx.getAssets().open(asset);
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            String text = new String(buffer, StandardCharsets.UTF_8);
            return text;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }


    public static void fetchRemoteBackgrounds() {
        // getBytes fails for any file over 1048576 bytes. Failures are ignored, which leaves the
        // stored value empty so the next call tries again.
        FirebaseStorage.getInstance().getReference().child("photo_mixer").child("background").child("photo_mixer_background.json").getBytes(1048576L).addOnSuccessListener(bytes -> {
            String json = new String(bytes);
            AppPrefs.setMixerBackgroundJson(json);
        }).addOnFailureListener(e -> {

        });
    }

}
