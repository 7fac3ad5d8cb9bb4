/*
 * The two request codes connect each ActivityCompat request to handlePermissionResult, so that
 * method must receive the code and grant results the activity gets back. A denial or an unknown
 * code leaves both actions unrun, with no message.
 */
package app.mix.base.ui.blend;

import android.Manifest;

import androidx.core.app.ActivityCompat;

import com.ralvavia.mixmergephoto.ui.blend.BlendActivity;

import permissions.dispatcher.PermissionUtils;

/**
 * The blend screen's permission routing: each request runs its action at once when the permission
 * is held, else asks for it and handlePermissionResult resumes the action after a grant.
 */
public final class PermissionHelper {
    public static final String[] STORAGE_PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE};
    public static final String[] CAMERA_PERMISSIONS = {Manifest.permission.CAMERA};
    /**
     * These two codes must stay different, because handlePermissionResult tells storage from
     * camera by the code alone.
     */
    public static final int REQUEST_STORAGE = 6;
    public static final int REQUEST_CAMERA = 7;

    public static void requestStoragePermission(BlendActivity activity) {
        if (PermissionUtils.hasSelfPermissions(activity, STORAGE_PERMISSIONS)) {
            activity.pickPhotoWithPermission();
        } else {
            ActivityCompat.requestPermissions(activity, STORAGE_PERMISSIONS, REQUEST_STORAGE);
        }
    }

    public static void requestCameraPermission(BlendActivity activity) {
        if (PermissionUtils.hasSelfPermissions(activity, CAMERA_PERMISSIONS)) {
            activity.takePhotoWithPermission();
        } else {
            ActivityCompat.requestPermissions(activity, CAMERA_PERMISSIONS, REQUEST_CAMERA);
        }
    }

    public static void handlePermissionResult(BlendActivity activity, int requestCode, int[] grantResults) {
        // Unless every permission was granted, nothing runs, and the user must trigger a new
        // request to try again.
        if (!PermissionUtils.verifyPermissions(grantResults)) return;
        if (requestCode == REQUEST_STORAGE) activity.pickPhotoWithPermission();
        else if (requestCode == REQUEST_CAMERA) activity.takePhotoWithPermission();
    }
}
