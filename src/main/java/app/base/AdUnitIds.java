/*
 * Holds the ad identifiers for two ad networks as compile-time constants, one per placement:
 * native, banner and interstitial.
 */
package app.base;

public class AdUnitIds {
    // Facebook
    public static final String facebookNativeAdId = "YOUR_FACEBOOK_NATIVE_PLACEMENT_ID";
    public static final String facebookBannerAdId = "YOUR_FACEBOOK_BANNER_PLACEMENT_ID";
    // Admob
    public static final String admobBannerAdId = "YOUR_ADMOB_BANNER_AD_UNIT_ID";
    public static final String admobInterstitialAdId = "YOUR_ADMOB_INTERSTITIAL_AD_UNIT_ID";
}
