/*
 * A banner view that shows a loading shimmer and then tries up to four ad sources in turn: a
 * Facebook banner first, then three AdMob banners. When a source loads, its view replaces whatever
 * is in the container and the shimmer is hidden. When a source fails, the next one is requested.
 * If the last one fails, the whole banner is hidden. Everything is set up and the first request
 * starts from the constructor. The owner should call destroyFacebookAd when the view is no longer
 * needed.
 */
package com.tormezo;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.ads.AdUnitIds;
import app.ads.R;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class MyBannerView extends FrameLayout {

  public static final String logTag = MyBannerView.class.getSimpleName();

  public com.facebook.ads.AdView facebookAdView;
  public AdView primaryAdView, secondaryAdView, tertiaryAdView;
  public ShimmerFrameLayout shimmerLayout;
  public FrameLayout adContainer;
  public TextView loadingText;
  public int bannerSize = 50;
  public AdListener facebookAdListener;

  public MyBannerView(Context context) {
    super(context);
    initView(null);
  }

  public MyBannerView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initView(attrs);
  }

  public MyBannerView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initView(attrs);
  }

  private void initView(AttributeSet attrs) {
    // When ads are disabled nothing is inflated or created, so every view field stays null;
    // destroyFacebookAd checks for null for this reason.
    if (AdUnitIds.adsDisabled) {
      setVisibility(View.GONE);
      return;
    }

    if (attrs != null) {
      // The my_banner_size XML attribute is read into bannerSize, which defaults to 50 when the
      // attribute is absent. recycle in the finally block frees the TypedArray even if the read
      // throws.
      TypedArray typedArray = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.MyBannerView, 0, 0);
      try {
        bannerSize = typedArray.getInteger(R.styleable.MyBannerView_my_banner_size, 50);
      } finally {
        typedArray.recycle();
      }
    }

    inflate(getContext(), R.layout.layout_my_banner, this);

    shimmerLayout = findViewById(R.id.shimmer);
    adContainer = findViewById(R.id.adsContent);
    loadingText = findViewById(R.id.tvAdLoading);
    facebookAdView = new com.facebook.ads.AdView(getContext(), "YOUR_FACEBOOK_BANNER_PLACEMENT_ID",
        com.facebook.ads.AdSize.BANNER_HEIGHT_50);
    primaryAdView = new AdView(getContext());
    // All three AdMob views get the same adaptive size, which is worked out from the current
    // screen width.
    primaryAdView.setAdSize(getAdSize());
    primaryAdView.setAdUnitId("YOUR_ADMOB_BANNER_AD_UNIT_ID");
    secondaryAdView = new AdView(getContext());
    secondaryAdView.setAdSize(getAdSize());
    secondaryAdView.setAdUnitId("YOUR_ADMOB_BANNER_AD_UNIT_ID");
    tertiaryAdView = new AdView(getContext());
    tertiaryAdView.setAdSize(getAdSize());
    tertiaryAdView.setAdUnitId("YOUR_ADMOB_BANNER_AD_UNIT_ID");

    // The Facebook banner is tried first; each failure falls back to the next AdMob banner
    facebookAdListener = new com.facebook.ads.AdListener() {

      @Override
      public void onAdLoaded(Ad ad) {
        // Clearing the container first leaves only the banner that loaded in view.
        shimmerLayout.setVisibility(View.INVISIBLE);
        adContainer.removeAllViews();
        adContainer.addView(facebookAdView);
      }

      @Override
      public void onError(Ad ad, AdError adError) {
        String message = "onError: " + adError.getErrorMessage();
        // The error message is not shown anywhere; the only effect of the failure is to move on to
        // the first AdMob banner.
        loadPrimaryAd();
      }

      @Override
      public void onAdClicked(Ad ad) {
      }

      @Override
      public void onLoggingImpression(Ad ad) {
      }
    };

    primaryAdView.setAdListener(new com.google.android.gms.ads.AdListener() {

      @Override
      public void onAdLoaded() {
        shimmerLayout.setVisibility(View.INVISIBLE);
        adContainer.removeAllViews();
        adContainer.addView(primaryAdView);
      }

      @Override
      public void onAdFailedToLoad(int errorCode) {
        // If the first AdMob banner fails, the second one is requested.
        loadSecondaryAd();
      }
    });

    secondaryAdView.setAdListener(new com.google.android.gms.ads.AdListener() {

      @Override
      public void onAdLoaded() {
        shimmerLayout.setVisibility(View.INVISIBLE);
        adContainer.removeAllViews();
        adContainer.addView(secondaryAdView);
      }

      @Override
      public void onAdFailedToLoad(int errorCode) {
        // If the second AdMob banner fails, the third and last one is requested.
        loadTertiaryAd();
      }
    });

    tertiaryAdView.setAdListener(new com.google.android.gms.ads.AdListener() {

      @Override
      public void onAdLoaded() {
        shimmerLayout.setVisibility(View.INVISIBLE);
        adContainer.removeAllViews();
        adContainer.addView(tertiaryAdView);
      }

      @Override
      public void onAdFailedToLoad(int errorCode) {
        // Once every source has failed, the whole banner is hidden, shimmer included, and it takes
        // up no space.
        setVisibility(GONE);
      }
    });

    // This runs only after all four listeners are attached, so a failure reported at once still
    // finds the next step ready.
    loadFacebookAd();
  }

  private void adjustLoadingHeight() {
    try {
      WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
      Display display = wm.getDefaultDisplay();
      DisplayMetrics outMetrics = new DisplayMetrics();
      display.getMetrics(outMetrics);

      float density  = getResources().getDisplayMetrics().density;
      // The height is converted to dp; for example, 1920 px at density 3.0 gives 640 dp, which
      // falls in the middle band and selects the 50dp height.
      float dpHeight = outMetrics.heightPixels / density;
      String message = "init: " + dpHeight;

      // adjust the height of the loading text view based on the screen size
      FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)loadingText.getLayoutParams();
      if (dpHeight <= 400) { // up to 400dp
        layoutParams.height = getResources().getDimensionPixelSize(R.dimen.banner_32dp);
      } else if (dpHeight <= 720) { // more than 400dp, up to 720dp
        layoutParams.height = getResources().getDimensionPixelSize(R.dimen.banner_50dp);
      } else { // more than 720dp
        layoutParams.height = getResources().getDimensionPixelSize(R.dimen.banner_90dp);
      }
      loadingText.setLayoutParams(layoutParams);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private com.google.android.gms.ads.AdSize getAdSize() {
    // SMART_BANNER is kept as the fallback if the adaptive size call throws.
    com.google.android.gms.ads.AdSize adaptiveAdSize = AdSize.SMART_BANNER;
    try {
      // Determine the screen width to use for the ad width.
      DisplayMetrics outMetrics = getContext().getResources().getDisplayMetrics();
      float widthPixels = outMetrics.widthPixels;
      float density = outMetrics.density;
      // The width is cut down to whole dp; for example, 1080 px at density 2.75 gives 392.7, which
      // becomes 392.
      int adWidth = (int) (widthPixels / density);

      // Get adaptive ad size and return for setting on the ad view.
      adaptiveAdSize =
          AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(getContext(), adWidth);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return adaptiveAdSize;
  }

  public void destroyFacebookAd() {
    if (facebookAdView != null) {
      // Only the Facebook view is destroyed here; the AdMob views are left as they are.
      facebookAdView.destroy();
    }
  }

  private void loadPrimaryAd() {
    // A new request is built each time this source is tried.
    AdRequest adRequest = new AdRequest.Builder()
        .addTestDevice("YOUR_TEST_DEVICE_ID")
        .build();
    primaryAdView.loadAd(adRequest);
  }

  private void loadSecondaryAd() {
    AdRequest adRequest = new AdRequest.Builder()
        .addTestDevice("YOUR_TEST_DEVICE_ID")
        .build();
    secondaryAdView.loadAd(adRequest);
  }

  private void loadTertiaryAd() {
    AdRequest adRequest = new AdRequest.Builder()
        .addTestDevice("YOUR_TEST_DEVICE_ID")
        .build();
    tertiaryAdView.loadAd(adRequest);
  }

  private void loadFacebookAd() {
    // The listener is passed through the load config, which is how this Facebook AdView receives
    // its callbacks.
    facebookAdView.loadAd(facebookAdView.buildLoadAdConfig().withAdListener(facebookAdListener).build());
  }
}
