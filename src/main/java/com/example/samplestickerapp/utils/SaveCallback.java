/*
 * Receives the outcome of a bitmap write. On success it closes the calling activity with the saved
 * path; on failure it leaves the activity open and shows an error toast.
 */
package com.example.samplestickerapp.utils;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.widget.Toast;

import com.example.samplestickerapp.R;

/**
 * Ends the saving screen with RESULT_OK and the saved path in "image_path", or shows an error.
 */
public class SaveCallback {
    private final Activity activity;
    private final String path;

    public SaveCallback(Activity activity, String path) {
        this.activity = activity;
        this.path = path;
    }

    public void onSaved() {
        // Asks the media scanner to index the new file so that galleries list it; the scan runs
        // asynchronously and nothing waits for it.
        MediaScannerConnection.scanFile(activity, new String[]{path}, null, null);
        activity.setResult(Activity.RESULT_OK, new Intent().putExtra("image_path", path));
        activity.finish();
    }

    public void onFailed() {
        Toast.makeText(activity, R.string.error, Toast.LENGTH_SHORT).show();
    }
}
