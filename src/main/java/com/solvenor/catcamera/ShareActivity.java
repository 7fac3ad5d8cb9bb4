/*
 * Shows a finished image and offers buttons that share its file to one specific app or to no fixed
 * target. It also shows either a rating prompt or an ad panel. The image path arrives as an intent
 * extra and is kept in imagePath for every share action. The stored rated flag decides which panel
 * appears; onActionCompleted from the feedback fragment sets that flag and swaps to the ad panel.
 * Leaving by back or the up arrow first goes through an interstitial ad, then finishes.
 */
package com.solvenor.catcamera;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import app.R;
import app.prefs.AppPrefs;
import app.prefs.FileUtils;
import app.prefs.ShareHelper;
import app.rating.FeedbackFragment;
import app.rating.RatingContainerFragment;
import app.ads.InterstitialAdManager;

import com.tormezo.MyNativeView;
import com.bumptech.glide.Glide;
import com.solvenor.catcamera.commom.BaseActivity;

public class ShareActivity extends BaseActivity implements FeedbackFragment.FeedbackListener {
    /**
     * Intent extra key for the image path; CropImageActivity reads its source image under the same
     * key.
     */
    public static final String EXTRA_IMAGE_PATH = "image_path";
    public ImageView imageView;
    public Toolbar toolbar;
    public TextView facebookText, twitterText, instagramText, messengerText, wechatText, viberText, whatsappText, filePathText;
    public MyNativeView adsView;
    public FrameLayout feedbackContainer;



    /**
     * Read once in onCreate and shared by every share method and the path label.
     */
    public String imagePath;

    /**
     * Package names passed to FileUtils.shareFile so that each button targets one specific app.
     */
    public static final String FACEBOOK_PACKAGE = "com.facebook.katana";
    public static final String TWITTER_PACKAGE = "com.twitter.android";
    public static final String INSTAGRAM_PACKAGE = "com.instagram.android";
    public static final String MESSENGER_PACKAGE = "com.facebook.orca";
    public static final String WECHAT_PACKAGE = "com.tencent.mm";
    public static final String VIBER_PACKAGE = "com.viber.voip";
    public static final String WHATSAPP_PACKAGE = "com.whatsapp";

    private void setUpToolbar(){
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null){
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.share);
        }
    }
    /**
     * Makes the ad view visible and hides the feedback container; showFeedbackFragment does the
     * reverse.
     */
    private void showAdView(){
        adsView.setVisibility(View.VISIBLE);
        feedbackContainer.setVisibility(View.GONE);
    }
    private void showRateDialog(){
        int rate = AppPrefs.getRate();
        if (rate == -1){
            // user already chose to rate
            return;
        }else if(rate == 1){
            // if user chose :NO_THANKS
            return;
        }
        new AlertDialog.Builder(this)
                .setTitle(R.string.rate_this_app)
                .setMessage(R.string.rate_app_message)
                .setPositiveButton(R.string.no_thanks, (dialog, which) -> AppPrefs.setRate(1))
                .setNegativeButton(R.string.later, (dialog, which) -> AppPrefs.setRate(0))
                .setNeutralButton(R.string.rate_now, (dialog, which) -> {
                    ShareHelper.rateApp(this);
                    AppPrefs.setRate(-1);
                    Toast.makeText(this, R.string.thank_you, Toast.LENGTH_SHORT).show();
                }).create().show();
    }

    /**
     * Replaces whatever sits in the feedback container with a new rating fragment, so repeated
     * calls do not stack fragments. It then shows that container instead of the ad view.
     */
    private void showFeedbackFragment(){
        FragmentManager manager =  getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.replace(R.id.flFeedback, RatingContainerFragment.newInstance());
        transaction.commit();
        adsView.setVisibility(View.GONE);
        feedbackContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Called by the feedback fragment when its flow ends; storing the rated flag makes later
     * visits go straight to the ad panel in onCreate.
     */
    @Override
    public void onActionCompleted() {
        AppPrefs.setRated(true);
        showAdView();
    }

    private void bindViews(){
        imageView = findViewById(R.id.img);
        toolbar = findViewById(R.id.toolbar);

        facebookText = findViewById(R.id.facebook);
        twitterText = findViewById(R.id.twitter);
        instagramText = findViewById(R.id.instagram);
        messengerText = findViewById(R.id.messenger);

        wechatText = findViewById(R.id.wechat);
        viberText = findViewById(R.id.viber);
        whatsappText = findViewById(R.id.whatsapp);

        filePathText = findViewById(R.id.tvFilePath);
        adsView =  findViewById(R.id.flAds);
        feedbackContainer = findViewById(R.id.flFeedback);
    }

    /**
     * Each per-app share passes that app's package name and a callback that FileUtils may invoke.
     * The callback shows the install_to_use string formatted with the button's visible label.
     */
    private void shareToFacebook(){
        FileUtils.shareFile(this, imagePath, FACEBOOK_PACKAGE, () -> Toast.makeText(this, String.format(getString(R.string.install_to_use), facebookText.getText().toString()), Toast.LENGTH_SHORT).show());
    }

    private void setUpShareButtons(){
        facebookText.setOnClickListener(v -> shareToFacebook());
        twitterText.setOnClickListener(v -> shareToTwitter());
        instagramText.setOnClickListener(v -> shareToInstagram());
        messengerText.setOnClickListener(v -> shareToMessenger());


        wechatText.setOnClickListener(v -> shareToWechat());
        viberText.setOnClickListener(v -> shareToViber());
        whatsappText.setOnClickListener(v -> shareToWhatsapp());
        findViewById(R.id.more).setOnClickListener(v -> shareMore());
    }

    @Override
    public void onBackPressed() {
        // Finishing is passed as the callback, so the activity closes only after the interstitial
        // manager calls back.
        InterstitialAdManager.getInstance().showInterstitial(this, this::finish);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        bindViews();
        setUpShareButtons();
        setUpToolbar();
        // The launching intent must carry the path, since it feeds the preview, the label and
        // every share call.
        imagePath = getIntent().getStringExtra(EXTRA_IMAGE_PATH);
        Glide.with(this).load(imagePath).into(imageView);
        filePathText.setText(imagePath);
        // Until the rated flag is stored, the rating fragment is shown in place of the ads.
        if (!AppPrefs.isRated()){
            showFeedbackFragment();
        }else {
            showAdView();
            feedbackContainer.setVisibility(View.GONE);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_share, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // android.R.id.home is the toolbar up arrow and follows the same interstitial-then-finish
        // path as back; R.id.home is this screen's own menu item.
        if (id == android.R.id.home) {
            onBackPressed();
        } else if (id == R.id.home) {
            // Temporary files are cleared before the interstitial, and the next activity opens
            // only from the ad callback.
            FileUtils.clearTempDir(this);
            InterstitialAdManager.getInstance().showInterstitial(this, this::openMixMergeApp);
        }
        return super.onOptionsItemSelected(item);
    }

    public void shareToInstagram() {
        FileUtils.shareFile(this, imagePath, INSTAGRAM_PACKAGE, () -> Toast.makeText(this, String.format(getString(R.string.install_to_use), instagramText.getText().toString()), Toast.LENGTH_SHORT).show());
    }

    public void shareToMessenger() {
        FileUtils.shareFile(this, imagePath, MESSENGER_PACKAGE, () -> Toast.makeText(this, String.format(getString(R.string.install_to_use), messengerText.getText().toString()), Toast.LENGTH_SHORT).show());
    }

    public void shareMore() {
        // Passes null for both the package and the callback, so no single target app is named and
        // no install message can be shown.
        FileUtils.shareFile(this, imagePath, null, null);
    }

    public void shareToTwitter() {
        FileUtils.shareFile(this, imagePath, TWITTER_PACKAGE, () -> Toast.makeText(this, String.format(getString(R.string.install_to_use), twitterText.getText().toString()), Toast.LENGTH_SHORT).show());
    }

    public void shareToViber() {
        FileUtils.shareFile(this, imagePath, VIBER_PACKAGE, () -> Toast.makeText(this, String.format(getString(R.string.install_to_use), viberText.getText().toString()), Toast.LENGTH_SHORT).show());
    }

    public void shareToWechat() {
        FileUtils.shareFile(this, imagePath, WECHAT_PACKAGE, () -> Toast.makeText(this, String.format(getString(R.string.install_to_use), wechatText.getText().toString()), Toast.LENGTH_SHORT).show());
    }

    public void shareToWhatsapp() {
        FileUtils.shareFile(this, imagePath, WHATSAPP_PACKAGE, () -> Toast.makeText(this, String.format(getString(R.string.install_to_use), whatsappText.getText().toString()), Toast.LENGTH_SHORT).show());
    }

    /**
     * Looks up the target activity by class name at run time and starts it with NEW_TASK and
     * CLEAR_TOP. CLEAR_TOP clears activities above an existing instance. This screen then finishes
     * and calls forceGc.
     */
    public void openMixMergeApp(){
        try {
            Intent home = new Intent(this, Class.forName("com.ralvavia.mixmergephoto.ui.main.MainActivity"));
            home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(home);
            this.finish();
            forceGc();
        } catch (ClassNotFoundException e){
            e.printStackTrace();
        }
    }

    public interface ShareCallback {
        void onComplete();
    }

}
