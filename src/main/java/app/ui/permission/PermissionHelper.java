/*
 * Gates four MainActivity actions behind runtime permissions. Each request method runs its action
 * at once when every permission in its set is already held, and otherwise asks the system for that
 * set with its own request code. onPermissionsResult maps the code back to the same action and
 * runs it only when all results are granted. A denied request, or a code not listed here, does
 * nothing.
 */
package app.ui.permission;

import androidx.core.app.ActivityCompat;

import android.Manifest;

import com.ralvavia.mixmergephoto.ui.main.MainActivity;

import permissions.dispatcher.PermissionUtils;

public final class PermissionHelper {
    /**
     * MIXER and CAPTURE hold the same three permissions, and STORAGE and SAVE hold the same two
     * storage ones; each set pairs with its own request code below.
     */
    public static final String[] MIXER_PERMISSIONS = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    public static final String[] CAPTURE_PERMISSIONS = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    public static final String[] STORAGE_PERMISSIONS = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    public static final String[] SAVE_PERMISSIONS = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * These codes must stay distinct, because onPermissionsResult uses the code alone to decide
     * which action to resume.
     */
    public static final int REQUEST_MIXER = 2;
    public static final int REQUEST_CAPTURE = 3;
    public static final int REQUEST_STORAGE = 4;
    public static final int REQUEST_SAVE = 5;

    /**
     * Picks an image for the eraser once camera and storage permissions are granted.
     */
    public static void requestMixer(MainActivity activity) {
        if (PermissionUtils.hasSelfPermissions(activity, MIXER_PERMISSIONS)) {
            activity.pickImageForEraser();
        } else {
            ActivityCompat.requestPermissions(activity, MIXER_PERMISSIONS, REQUEST_MIXER);
        }
    }

    /**
     * Same pattern as requestMixer, but it opens the editor image picker once the capture set is
     * held.
     */
    public static void requestCapture(MainActivity activity) {
        if (PermissionUtils.hasSelfPermissions(activity, CAPTURE_PERMISSIONS)) {
            activity.pickImageForEditor();
        } else {
            ActivityCompat.requestPermissions(activity, CAPTURE_PERMISSIONS, REQUEST_CAPTURE);
        }
    }

    public static void requestStorage(MainActivity activity) {
        if (PermissionUtils.hasSelfPermissions(activity, STORAGE_PERMISSIONS)) {
            activity.openMixer();
        } else {
            ActivityCompat.requestPermissions(activity, STORAGE_PERMISSIONS, REQUEST_STORAGE);
        }
    }

    public static void requestSave(MainActivity activity){
        if(PermissionUtils.hasSelfPermissions(activity,SAVE_PERMISSIONS)){
            activity.openAlbumList();
        }else{
            ActivityCompat.requestPermissions(activity, SAVE_PERMISSIONS, REQUEST_SAVE);
        }
    }

    /**
     * Takes the request code and grant results the activity received for a request made above. The
     * permission names are not checked, only that every entry in grantResults is granted.
     */
    public static void onPermissionsResult(MainActivity activity, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_MIXER:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    activity.pickImageForEraser();
                }
                break;
            case REQUEST_CAPTURE:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    activity.pickImageForEditor();
                }
                break;
            case REQUEST_STORAGE:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                   activity.openMixer();
                }
                break;
            case REQUEST_SAVE:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    activity.openAlbumList();
                }
                break;
        }
    }
}
