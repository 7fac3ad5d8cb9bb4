/*
 * Gives the rest of the app named, typed access to stored preferences: a rating value, a rated
 * flag and JSON strings for frames, overlays, stickers, backgrounds, mixer backgrounds and
 * filters. Every accessor goes through the shared SharedPrefsHelper instance, so that helper must
 * be initialised with a Context before any getter or setter here is called. The has methods report
 * whether a key was ever written. The getters cannot tell, because a missing string reads back
 * empty.
 */
package app.prefs;

public class AppPrefs {
    /**
     * The string values are the stored key names. Renaming one makes values saved under the old
     * name unreachable.
     */
    public static final String frameJson= "frame_json";
    public static final String overlayJson= "overlay_json";
    public static final String stickerJson= "sticker_json";
    public static final String backgroundJson= "background_json";
    public static final String mixerBackgroundJson= "mixer_background_json";
    public static final String filterJson= "filter_json";
    public static final String keyRate= "rate";
    public static final String keyRated= "rated";


    public static void setRate(int rate) {
        SharedPrefsHelper.getInstance().put(keyRate, rate);
    }

    public static void setRated(boolean value) {
        SharedPrefsHelper.getInstance().put(keyRated, value);
    }

    public static boolean isRated() {
        // Reads false when the flag was never written, because the helper falls back to false.
        return SharedPrefsHelper.getInstance().get(keyRated, Boolean.class);
    }

    public static String getMixerBackgroundJson() {
        return SharedPrefsHelper.getInstance().get(mixerBackgroundJson, String.class);
    }

    public static void setMixerBackgroundJson(String mixerBackgroundJson) {
        SharedPrefsHelper.getInstance().put(AppPrefs.mixerBackgroundJson, mixerBackgroundJson);
    }

    public static int getRate() {
        // Reads 0 when no rate was ever stored.
        return SharedPrefsHelper.getInstance().get(keyRate, Integer.class);
    }

    public static boolean hasStickerJson() {
        // Unlike the getters, this returns false before init instead of throwing, and false for a
        // key never written.
        return SharedPrefsHelper.getInstance().contains(stickerJson);
    }


    public static boolean hasOverlayJson() {
        return SharedPrefsHelper.getInstance().contains(overlayJson);
    }
    public static void setOverlayJson(String overlay) {
        SharedPrefsHelper.getInstance().put(overlayJson, overlay);
    }
    public static String getOverlayJson() {
        return SharedPrefsHelper.getInstance().get(overlayJson, String.class);
    }

    public static void setStickerJson(String sticker) {
        SharedPrefsHelper.getInstance().put(stickerJson, sticker);
    }


    public static String getStickerJson() {
        return SharedPrefsHelper.getInstance().get(stickerJson, String.class);
    }

    public static boolean hasBackgroundJson() {
        return SharedPrefsHelper.getInstance().contains(backgroundJson);
    }

    public static void setBackgroundJson(String background) {
        SharedPrefsHelper.getInstance().put(backgroundJson, background);
    }

    public static String getBackgroundJson() {
        return SharedPrefsHelper.getInstance().get(backgroundJson, String.class);
    }


    public static boolean hasFilterJson() {
        return SharedPrefsHelper.getInstance().contains(filterJson);
    }

    public static void setFilterJson(String filter) {
        SharedPrefsHelper.getInstance().put(filterJson, filter);
    }

    public static String getFilterJson() {
        return SharedPrefsHelper.getInstance().get(filterJson, String.class);
    }

    /// frame

    public static boolean hasFrameJson() {
        // Same pattern as the other JSON entries: check hasFrameJson before trusting getFrameJson,
        // whose empty result also covers a missing key.
        return SharedPrefsHelper.getInstance().contains(frameJson);
    }

    public static void setFrameJson(String frame) {
        SharedPrefsHelper.getInstance().put(frameJson, frame);
    }

    public static String getFrameJson() {
        return SharedPrefsHelper.getInstance().get(frameJson, String.class);
    }
}
