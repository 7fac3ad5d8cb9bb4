/*
 * Shows a modal download dialog with a preview image, a status line, a progress bar and an OK
 * button. Views are bound in onCreate, which runs on the first show, so the dialog must be shown
 * before setProgress, the state methods or the load methods are used. It starts non-cancelable;
 * showFailed and showSuccess make it cancelable. Pressing OK cancels it, and each dismissal then
 * asks InterstitialAdManager to show an interstitial for the activity given to the constructor.
 */
package app.ui2;

import androidx.annotation.NonNull;

import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.R;
import app.ads.InterstitialAdManager;
import com.bumptech.glide.Glide;

import java.util.Locale;

public class DownloadDialog extends Dialog {

    public final static String TAG  = DownloadDialog.class.getSimpleName();

    public ImageView icon;
    public TextView statusText;
    public ImageView okButton;
    /**
     * Used as the host activity for the interstitial shown on dismiss.
     */
    public Activity activity;
    public Activity hostActivity;
    public ProgressBar progressBar;


    public DownloadDialog(@NonNull Activity context) {
        super(context);
        this.activity = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_download);
        // Blocks outside touches and the back key, so the dialog stays up while downloading.
        setCanceledOnTouchOutside(false);
        setCancelable(false);

        Window window = this.getWindow();
        if (window != null) {
            // Full width, height wrapping the content.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

       bindViews();
    }

    private void bindViews(){
        this.progressBar = findViewById(R.id.progressBar);
        this.icon = findViewById(R.id.imgIcon);
        this.statusText = findViewById(R.id.tvStatus);
        this.okButton = findViewById(R.id.btnOk);
        // OK goes through cancel, which in Dialog ends in dismiss and so also triggers the
        // interstitial.
        okButton.setOnClickListener(v-> onOkClicked());

    }


    public void onOkClicked(){
        cancel();
    }

    public void setProgress(int progress) {
        this.progressBar.setProgress(progress);
    }


    public void loadFilterPreview(String name){
        // A name like "Old Film" becomes "oldfilm" and loads filters/oldfilm.jpg from assets. The
        // lowercasing ignores the default locale, so a Turkish one still gives "i" for "I".
        String cvt= name.replace(" ", "").toLowerCase(Locale.ROOT);
        Uri uri = Uri.parse("file:///android_asset/filters/" + cvt + ".jpg");
        Glide.with(getContext())
                .load(uri)
                .into(icon);
    }

    public void loadImage(String path){

        Glide.with(getContext())
                .load(path)
                .into(icon);
    }

    public void showDownloading(){
        progressBar.setProgress(0);
        statusText.setText(R.string.downloading);
        // Unlike the failed and success states, this leaves cancelable as it was, so a dialog
        // still in its onCreate state cannot be closed with back.
        okButton.setClickable(true);
    }

    public void showFailed(){
        setCancelable(true);
        statusText.setText(R.string.download_failed);
        okButton.setClickable(true);
    }

    public void showSuccess(){
        setCancelable(true);
        statusText.setText(R.string.download_successfully);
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

    @Override
    public void dismiss() {
        super.dismiss();
        // The close callback is empty, so the dialog's owner gets no signal when the ad ends.
        InterstitialAdManager.getInstance().showInterstitial(activity, new InterstitialAdManager.AdClosedListener() {
            @Override
            public void onAdClosed() {

            }
        });
    }
}
