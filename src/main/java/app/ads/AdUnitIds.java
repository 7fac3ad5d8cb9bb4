/*
 * Holds ad unit and placement identifiers as constants, plus one mutable switch. The numbered
 * slots in each group alias that group's first id. InterstitialAdManager reads adsDisabled to skip
 * preloading, to report no loaded ad and to skip reloading.
 */
package app.ads;

public class AdUnitIds {

    /**
     * Mutable at runtime. Setting it after preload leaves the existing slots in place, but
     * showInterstitial then treats them as empty.
     */
    public static boolean adsDisabled = false;
    public static final String testDeviceHash = "YOUR_TEST_DEVICE_ID_ALT";

    public static final String appId = "YOUR_ADMOB_APP_ID";

    public final static String interstitialAdUnit1 = "YOUR_ADMOB_AD_UNIT_ID_1";
    /**
     * The other four interstitial slots alias the first id, so changing only interstitialAdUnit1
     * retargets all five.
     */
    public final static String interstitialAdUnit2 = interstitialAdUnit1;
    public final static String interstitialAdUnit3 = interstitialAdUnit1;
    public final static String interstitialAdUnit4 = interstitialAdUnit1;
    public final static String interstitialAdUnit5 = interstitialAdUnit1;

    public final static String secondaryAdUnit1 = "YOUR_ADMOB_AD_UNIT_ID_2";
    public final static String secondaryAdUnit2 = secondaryAdUnit1;
    public final static String secondaryAdUnit3 = secondaryAdUnit1;
    public final static String facebookPlacementA = "YOUR_FB_PLACEMENT_ID_1";

    public final static String tertiaryAdUnit1 = "YOUR_ADMOB_AD_UNIT_ID_3";
    public final static String tertiaryAdUnit2 = tertiaryAdUnit1;
    public final static String tertiaryAdUnit3 = tertiaryAdUnit1;
    public final static String facebookPlacementB = "YOUR_FB_PLACEMENT_ID_2";
}
