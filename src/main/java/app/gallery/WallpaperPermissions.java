/*
 * Calls setAsWallpaper on the preview activity either at once, when SET_WALLPAPER is already
 * granted, or after the user grants it. The activity must pass its permission results to
 * onPermissionResult for the second path to run.
 */
package app.gallery;

import androidx.core.app.ActivityCompat;

import android.Manifest;
import android.content.Context;

import com.solvenor.catcamera.myphoto.PreviewImageActivity;

import permissions.dispatcher.PermissionUtils;

public final class WallpaperPermissions {

    /**
     * Results with any other request code are ignored.
     */
    public static final int WALLPAPER_REQUEST_CODE = 1;

    public static final String[] WALLPAPER_PERMISSIONS = {Manifest.permission.SET_WALLPAPER};

    public static void requestWallpaperPermission(PreviewImageActivity callback) {
        if (PermissionUtils.hasSelfPermissions((Context) callback, WALLPAPER_PERMISSIONS)) {
            callback.setAsWallpaper();
        } else {
            ActivityCompat.requestPermissions(callback, WALLPAPER_PERMISSIONS, WALLPAPER_REQUEST_CODE);
        }
    }

    public static void onPermissionResult(PreviewImageActivity callback, int requestCode, int[] grantResults) {
        if (requestCode == WALLPAPER_REQUEST_CODE) {
            // Runs only when every requested permission was granted.
            if (PermissionUtils.verifyPermissions(grantResults)) {
                callback.setAsWallpaper();
            }
        }
    }

}
