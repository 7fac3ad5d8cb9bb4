package app.ui2;

import a.b.h0;

import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.AppResources;
import app.ads.InterstitialAdManager;
import c.d.a.b_2;

/**
 * Progress dialog that the user cannot cancel until showFailed or showSuccess runs. Every
 * dismissal shows an interstitial.
 */
public class DownloadDialog extends Dialog {

    public final static String TAG  = DownloadDialog.class.getSimpleName();

    public ImageView icon;
    public TextView statusText;
    public ImageView okButton;
    public Activity activity;
    public Activity hostActivity;
    public ProgressBar progressBar;


    public DownloadDialog(@h0 Activity context) {
        super(context);
        this.activity = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(AppResources.Layout2.dialog_download);
        setCanceledOnTouchOutside(false);
        // Back presses and outside taps are ignored while downloading.
        setCancelable(false);

        Window window = this.getWindow();
        if (window != null) {
            // Full width, height wrapping the content.
            window.setLayout(-1, -2);
        }

       // The views exist only after onCreate, which runs on the first show(). setProgress and the
       // show* methods need show() to have been called first.
       bindViews();
    }

    private void bindViews(){
        this.progressBar = findViewById(AppResources.Id.progressBar);
        this.icon = findViewById(AppResources.Id.imgIcon);
        this.statusText = findViewById(AppResources.Id.tvStatus);
        this.okButton = findViewById(AppResources.Id.btnOk);
        okButton.setOnClickListener(v-> onOkClicked());

    }


    public void onOkClicked(){
        // Dialog.cancel ends in dismiss, so the OK button also triggers the interstitial.
        cancel();
    }

    public void setProgress(int progress) {
        this.progressBar.setProgress(progress);
    }


    public void loadFilterPreview(String name){
        // A name like "Old Film" becomes "oldfilm" and loads filters/oldfilm.jpg from assets. The
        // lowercasing follows the default locale.
        String cvt= name.replace(" ", "").toLowerCase();
        Uri uri = Uri.parse("file:///android_asset/filters/" + cvt + ".jpg");
        b_2.e(getContext())
                .a(uri)
                .a(icon);
    }

    public void loadImage(String path){

        b_2.e(getContext())
                .a(path)
                .a(icon);
    }

    public void showDownloading(){
        progressBar.setProgress(0);
        statusText.setText(AppResources.StringIds.downloading);
        // OK stays clickable during the download, so the user can still close the dialog then.
        okButton.setClickable(true);
    }

    public void showFailed(){
        setCancelable(true);
        statusText.setText(AppResources.StringIds.download_failed);
        okButton.setClickable(true);
    }

    public void showSuccess(){
        setCancelable(true);
        statusText.setText(AppResources.StringIds.download_successfully);
        okButton.setClickable(true);

    }

    @Override
    public void cancel() {
        super.cancel();

    }

    @Override
    public void show() {
        super.show();
    }

    /**
     * Every close path (OK, back after a result, or a direct call) shows the interstitial for the
     * Activity given to the constructor.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        InterstitialAdManager.getInstance().showInterstitial(activity, new InterstitialAdManager.AdClosedListener() {
            @Override
            public void onAdClosed() {

            }
        });
    }
}
