/*
 * Runs when the splash step ends: it shows an interstitial and, in the callback given to it, moves
 * on to MainActivity and closes the splash.
 */
package app.ui.splash;

import android.content.Intent;

import app.ads.InterstitialAdManager;

import com.ralvavia.mixmergephoto.ui.main.MainActivity;
import com.ralvavia.mixmergephoto.ui.splash.SplashActivity;

public class SplashRunnable implements Runnable {
    private final SplashActivity activity;

    public SplashRunnable(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
            InterstitialAdManager.getInstance().showInterstitial(activity, () -> {
                Intent intent = new Intent(activity, MainActivity.class);
                // CLEAR_TASK together with NEW_TASK starts MainActivity as the root of a fresh
                // task, so back does not return to the splash.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
                activity.finish();
            });
    }
}
