/*
 * Makes sure FrameEditActivity holds storage read and write permission before
 * onStoragePermissionGranted is called. If both are already held, the callback runs at once;
 * otherwise the system request is shown, and the activity must pass its permission result to
 * onPermissionResult. On a result with request code 0 and every permission granted, the callback
 * runs; otherwise nothing is called.
 */
package app.editor.panels;

import androidx.core.app.ActivityCompat;

import android.Manifest;

import com.solvenor.catcamera.frame.FrameEditActivity;

import permissions.dispatcher.PermissionUtils;

public final class PermissionHelper {
    /**
     * The activity uses this code to tell this request's result apart from others it receives.
     */
    public static final int REQUEST_CODE = 0;
    public static final String[] PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };

    public static void requestStoragePermission(FrameEditActivity activity) {
        if (PermissionUtils.hasSelfPermissions(activity, PERMISSIONS)) {
            // Already have permission, do the thing
            activity.onStoragePermissionGranted();
        } else {
            // Do not have permissions, request them now
            ActivityCompat.requestPermissions(activity, PERMISSIONS,
                    REQUEST_CODE);
        }
    }

    public static void onPermissionResult(FrameEditActivity activity, int requestCode, int[] grantResults) {
        // Both conditions must hold, so a denial or another request's result calls nothing.
        if (requestCode == REQUEST_CODE && PermissionUtils.verifyPermissions(grantResults)) {
            // Permission granted
            activity.onStoragePermissionGranted();
        }
    }
}
