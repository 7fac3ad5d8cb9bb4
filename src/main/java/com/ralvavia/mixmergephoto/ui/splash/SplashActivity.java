package com.ralvavia.mixmergephoto.ui.splash;

import android.os.Bundle;
import android.os.Handler;

import app.ads.InterstitialAdManager;
import app.prefs.ConfigLoader;
import app.ui.splash.SplashRunnable;

import com.ralvavia.mixmergephoto.R;
import com.ralvavia.mixmergephoto.base.BaseActivity;

/**
 * The launcher: seeds the stored configs, starts loading the interstitials, and after a short
 * pause hands on to the main screen through SplashRunnable.
 */
public class SplashActivity extends BaseActivity {
    public static final long DELAY_MILLIS = 1500;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        ConfigLoader.loadLocalConfigs(this);
        InterstitialAdManager.getInstance().preload(this);
        new Handler().postDelayed(new SplashRunnable(this), DELAY_MILLIS);
    }
}
