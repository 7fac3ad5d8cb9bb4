/*
 * Initialises shared preferences with the application context, then starts the interstitial ad
 * SDKs, once when the process starts.
 */
package com.ralvavia.mixmergephoto;

import android.app.Application;

import app.ads.InterstitialAdManager;
import app.prefs.SharedPrefsHelper;

public class App extends Application {
    public static final String TAG = App.class.getSimpleName();

    @Override
    public void onCreate() {
        super.onCreate();
        SharedPrefsHelper.getInstance().init(this); //pref
        InterstitialAdManager.getInstance().initializeSdks(this);
    }
}
