/*
 * Keeps five AdMob interstitial slots that form a fallback chain and shows the first loaded one
 * between app steps. preload creates all five with their unit ids and loads only the first; each
 * slot's load failure starts the next slot loading, and the chain ends after the fifth.
 * showInterstitial picks the first loaded slot once the minimum interval has passed and shows it
 * through runWithDelay; otherwise it calls the given close listener at once. Every slot's close
 * handler forwards to the stored close listener, reloads the first slot and stamps lastShownTime,
 * which gates the next show.
 */
package app.ads;

import android.content.Context;
import android.os.Handler;

import com.facebook.ads.AdSettings;
import com.facebook.ads.AudienceNetworkAds;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class InterstitialAdManager {
    public static final String TAG = "InterstitialAdManager";
    /**
     * Created lazily by getInstance, so the slots and timing fields are shared by every caller
     * that goes through it.
     */
    public static InterstitialAdManager instance;
    /**
     * Slots in chain order: showInterstitial checks them first to fifth, and load failures advance
     * in the same order. All stay null until preload runs with ads enabled.
     */
    public InterstitialAd primaryInterstitial;
    public InterstitialAd secondaryInterstitial;
    public InterstitialAd tertiaryInterstitial;
    public InterstitialAd quaternaryInterstitial;
    public InterstitialAd quinaryInterstitial;
    /**
     * Called with true from every slot's onAdLoaded; nothing in this class passes false.
     */
    public LoadListener loadListener;
    /**
     * Stored by showInterstitial only when it goes on to pick a slot, and called by whichever slot
     * later closes; a later show replaces it.
     */
    public AdClosedListener closeListener;
    /**
     * Stamped when an ad closes, not when it is shown, so the interval counts from the user's
     * dismissal. Because it starts at 0, the first check passes for any real clock time.
     */
    public long lastShownTime = 0;
    public long minIntervalMillis = 20000;
    /**
     * How long runWithDelay keeps the loading dialog up before it shows the ad.
     */
    public long dialogDelayMillis = 500;
    public boolean loading = false;

    /**
     * Creates the manager on the first call and returns that same object afterwards.
     */
    public static InterstitialAdManager getInstance() {
        if (instance == null) {
            instance = new InterstitialAdManager();
        }
        return instance;
    }

    /**
     * Requests an ad for the first slot unless the slot was never created or a request is already
     * in flight, so repeated calls while it loads don't stack requests. The other four load
     * methods follow the same pattern for their own slots.
     */
    private void loadPrimary() {
        if (primaryInterstitial != null && !primaryInterstitial.isLoading()) {
            primaryInterstitial.loadAd(new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID").build());
        }
    }

    private void loadSecondary() {
        if (secondaryInterstitial != null && !secondaryInterstitial.isLoading()) {
            secondaryInterstitial.loadAd(new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID").build());
        }
    }

    private void loadTertiary() {
        if (tertiaryInterstitial != null && !tertiaryInterstitial.isLoading()) {
            tertiaryInterstitial.loadAd(new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID").build());
        }
    }

    private void loadQuaternary() {
        if (quaternaryInterstitial != null && !quaternaryInterstitial.isLoading()) {
            quaternaryInterstitial.loadAd(new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID").build());
        }
    }

    private void loadQuinary() {
        if (quinaryInterstitial != null && !quinaryInterstitial.isLoading()) {
            quinaryInterstitial.loadAd(new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID").build());
        }
    }

    public void setLastShownTime(long lastShownTime) {
        this.lastShownTime = lastShownTime;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public void setMinIntervalMillis(long minIntervalMillis) {
        this.minIntervalMillis = minIntervalMillis;
    }

    public void setDialogDelayMillis(long dialogDelayMillis) {
        this.dialogDelayMillis = dialogDelayMillis;
    }

    /**
     * Ignores slot state when adsDisabled is set, so showInterstitial takes its no-ad path and
     * calls the listener at once.
     */
    private boolean isAnyAdLoaded() {
        if (AdUnitIds.adsDisabled) return false;
        else
            return (primaryInterstitial != null && primaryInterstitial.isLoaded()) ||
                    (secondaryInterstitial != null && secondaryInterstitial.isLoaded()) ||
                    (tertiaryInterstitial != null && tertiaryInterstitial.isLoaded()) ||
                    (quaternaryInterstitial != null && quaternaryInterstitial.isLoaded()) ||
                    (quinaryInterstitial != null && quinaryInterstitial.isLoaded());
    }

    public void setLoadListener(LoadListener loadListener) {
        this.loadListener = loadListener;
    }

    /**
     * The completion callback is empty, so nothing here waits for initialization to finish before
     * preload can run. Audience Network test mode is switched off.
     */
    public void initializeSdks(Context context) {
        MobileAds.initialize(context, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {

            }
        });
        AudienceNetworkAds.initialize(context);
        AdSettings.setTestMode(false);
    }

    /**
     * Fills the five slots from AdUnitIds, whose interstitial constants all alias the first id, so
     * every slot requests the same unit.
     */
    public void preload(Context context) {
        preload(context, AdUnitIds.interstitialAdUnit1, AdUnitIds.interstitialAdUnit2, AdUnitIds.interstitialAdUnit3, AdUnitIds.interstitialAdUnit4, AdUnitIds.interstitialAdUnit5);
    }

    public void preload(Context context,
                        String primaryAdUnitId, String secondaryAdUnitId, String tertiaryAdUnitId, String quaternaryAdUnitId, String quinaryAdUnitId) {
        // With ads disabled, no slots are created and they stay null for later calls.
        if (AdUnitIds.adsDisabled) return;

        // All five slots are rebuilt if any one is null. Once all five exist, later calls do
        // nothing, so calling preload again with other ids changes nothing and does not reload.
        if (primaryInterstitial == null || secondaryInterstitial == null || tertiaryInterstitial == null || quaternaryInterstitial == null || quinaryInterstitial == null) {
            String initMessage = "init: " + AdUnitIds.adsDisabled;
            loading = false;
            primaryInterstitial = new InterstitialAd(context);
            primaryInterstitial.setAdUnitId(primaryAdUnitId);
            // Each slot gets the same close and load callbacks. Only onAdFailedToLoad differs,
            // naming the next slot to try.
            primaryInterstitial.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    if (closeListener != null) {
                        closeListener.onAdClosed();
                    }
                    // Closing any slot reloads the first slot, not the one just shown, so a shown
                    // slot is refilled only if the chain reaches it again. For example, after slot
                    // three closes, slot one loads; if that load succeeds, slots two and three
                    // stay empty.
                    loadPrimary();
                    setLastShownTime(System.currentTimeMillis());
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    String failMessage = "admob1 onAdFailedToLoad: " + errorCode;
                    // A failure here moves on to the second slot. Each failure loads the next slot
                    // in order, first through fifth.
                    loadSecondary();
                }

                @Override
                public void onAdOpened() {

                }

                @Override
                public void onAdLoaded() {
                    if (loadListener != null) loadListener.onAdLoadChanged(true);
                }

                @Override
                public void onAdLeftApplication() {

                }
            });

            secondaryInterstitial = new InterstitialAd(context);
            secondaryInterstitial.setAdUnitId(secondaryAdUnitId);
            secondaryInterstitial.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    if (closeListener != null) {
                        closeListener.onAdClosed();
                    }
                    loadPrimary();
                    setLastShownTime(System.currentTimeMillis());
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    String failMessage = "admob2 onAdFailedToLoad: " + errorCode;
                    loadTertiary();
                }

                @Override
                public void onAdOpened() {

                }

                @Override
                public void onAdLoaded() {
                    if (loadListener != null) loadListener.onAdLoadChanged(true);
                }

                @Override
                public void onAdLeftApplication() {

                }
            });

            tertiaryInterstitial = new InterstitialAd(context);
            tertiaryInterstitial.setAdUnitId(tertiaryAdUnitId);
            tertiaryInterstitial.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    if (closeListener != null) {
                        closeListener.onAdClosed();
                    }
                    loadPrimary();
                    setLastShownTime(System.currentTimeMillis());
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    String failMessage = "admob3 onAdFailedToLoad: " + errorCode;
                    loadQuaternary();
                }

                @Override
                public void onAdOpened() {

                }

                @Override
                public void onAdLoaded() {
                    if (loadListener != null) loadListener.onAdLoadChanged(true);
                }

                @Override
                public void onAdLeftApplication() {
                }
            });

            quaternaryInterstitial = new InterstitialAd(context);
            quaternaryInterstitial.setAdUnitId(quaternaryAdUnitId);
            quaternaryInterstitial.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    if (closeListener != null) {
                        closeListener.onAdClosed();
                    }
                    loadPrimary();
                    setLastShownTime(System.currentTimeMillis());
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    String failMessage = "admob4 onAdFailedToLoad: " + errorCode;
                    loadQuinary();
                }

                @Override
                public void onAdOpened() {

                }

                @Override
                public void onAdLoaded() {
                    if (loadListener != null) loadListener.onAdLoadChanged(true);
                }

                @Override
                public void onAdLeftApplication() {
                }
            });

            quinaryInterstitial = new InterstitialAd(context);
            quinaryInterstitial.setAdUnitId(quinaryAdUnitId);
            quinaryInterstitial.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    if (closeListener != null) {
                        closeListener.onAdClosed();
                    }
                    loadPrimary();
                    setLastShownTime(System.currentTimeMillis());
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    String failMessage = "admob4 onAdFailedToLoad: " + errorCode;
                    // End of the chain: nothing else is loaded. No listener is called here: the
                    // stored one belongs to an earlier show whose action already ran.
                }

                @Override
                public void onAdOpened() {

                }

                @Override
                public void onAdLoaded() {
                    if (loadListener != null) loadListener.onAdLoadChanged(true);
                }

                @Override
                public void onAdLeftApplication() {
                }
            });

            // Only the first slot is requested here; each of the others loads only when the slot
            // before it fails.
            loadPrimary();
        }
    }

    private void runWithDelay(Context context, final ShowAction action) {
        // With a zero delay the action runs at once; otherwise a non-cancelable dialog shows for
        // dialogDelayMillis before it runs.
        if (dialogDelayMillis == 0) {
            action.run();
        } else {
            final LoadingDialog loadingDialog = new LoadingDialog(context);
            // If showing the dialog throws, the action runs immediately and nothing is scheduled,
            // so the caller still gets its ad.
            try {
                loadingDialog.showDialog();
            } catch (Exception e) {
                e.printStackTrace();
                action.run();
                return;
            }
            // The no-argument Handler posts to the calling thread's Looper, so this path needs a
            // thread that has one, normally the main thread.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    try {
                        // A failed dismiss is only logged, so the ad is still shown.
                        loadingDialog.dismissDialog();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    action.run();
                }
            }, dialogDelayMillis);
        }
    }

    /**
     * closeListener must be non-null: every path that shows no ad calls it directly instead of
     * storing it. The caller's next step therefore runs either right away or after the shown ad
     * closes.
     */
    public void showInterstitial(final Context context, AdClosedListener closeListener) {
        if (isAnyAdLoaded()) {
            long currentTime = System.currentTimeMillis();
            String showMessage = "showInterstitialAd: " + currentTime;

            // The test is strictly greater than. With minIntervalMillis 20000 and a close at
            // 100000, a call at 120000 gives 20000 and shows nothing; a call at 120001 shows an
            // ad.
            if (currentTime - lastShownTime > minIntervalMillis) {
                this.closeListener = closeListener;

                // Picks the first loaded slot in chain order. The show itself runs later, after
                // the dialog delay, inside runWithDelay.
                if (primaryInterstitial != null && primaryInterstitial.isLoaded()) {
                    runWithDelay(context, new ShowAction() {
                        @Override
                        public void run() {
                            primaryInterstitial.show();
                        }
                    });
                } else if (secondaryInterstitial != null && secondaryInterstitial.isLoaded()) {
                    runWithDelay(context, new ShowAction() {
                        @Override
                        public void run() {
                            secondaryInterstitial.show();
                        }
                    });
                } else if (tertiaryInterstitial != null && tertiaryInterstitial.isLoaded()) {
                    runWithDelay(context, new ShowAction() {
                        @Override
                        public void run() {
                            tertiaryInterstitial.show();
                        }
                    });
                } else if (quaternaryInterstitial != null && quaternaryInterstitial.isLoaded()) {
                    runWithDelay(context, new ShowAction() {
                        @Override
                        public void run() {
                            quaternaryInterstitial.show();
                        }
                    });
                } else if (quinaryInterstitial != null && quinaryInterstitial.isLoaded()) {
                    runWithDelay(context, new ShowAction() {
                        @Override
                        public void run() {
                            quinaryInterstitial.show();
                        }
                    });
                } else {
                    closeListener.onAdClosed();
                }

            } else {
                // Too soon since the last close: the caller continues at once, and the previously
                // stored closeListener is left unchanged.
                closeListener.onAdClosed();
            }

        } else {
            closeListener.onAdClosed();
            // Nothing is loaded, so the chain restarts from the first slot. loadPrimary does
            // nothing if that slot is still loading or was never created.
            if (!AdUnitIds.adsDisabled) loadPrimary();
        }
    }

    /**
     * Tells the caller it may continue, either after a shown ad closes or at once when no ad is
     * shown.
     */
    public interface AdClosedListener {
        void onAdClosed();
    }

    public interface LoadListener {
        void onAdLoadChanged(boolean loadState);
    }

    /**
     * Deferred show step handed to runWithDelay, which runs it after the dialog or immediately.
     */
    public interface ShowAction {
        void run();
    }
}
