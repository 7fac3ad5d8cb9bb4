/*
 * Common base for the app's screens: it makes each window full screen, records the running
 * screen's class name and gets the Firebase Analytics instance that logItemEvent sends events
 * through.
 */
package com.solvenor.catcamera.commom;

import android.os.Bundle;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;

public class BaseActivity extends AppCompatActivity {
    /**
     * Static, so it holds the simple class name of whichever subclass ran onCreate most recently.
     */
    public static String className;
    public FirebaseAnalytics analytics;

    /**
     * Usable only after onCreate, since analytics is null until then.
     */
    public void logItemEvent(String id, String name, String event) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, id);
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, name);
        analytics.logEvent(event, bundle);
    }

    public void forceGc() {
        // Runs pending finalizers first, so objects they release can be reclaimed by the two
        // collection requests that follow.
        System.runFinalization();
        Runtime.getRuntime().gc();
        System.gc();
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        className = getClass().getSimpleName();
        analytics = FirebaseAnalytics.getInstance(this);
    }
}
