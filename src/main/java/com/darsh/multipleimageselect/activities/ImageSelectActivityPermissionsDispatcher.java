/*
 * Runs ImageSelectActivity.takePhoto only once the CAMERA permission is held.
 * takePhotoWithPermissionCheck calls it at once if the permission is already granted, and
 * otherwise asks the system. The activity must pass the system's reply to
 * onRequestPermissionsResult, which then takes the photo only if the grant was given.
 */
package com.darsh.multipleimageselect.activities;

import android.Manifest;

import androidx.core.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

public final class ImageSelectActivityPermissionsDispatcher {
  public static final int REQUEST_TAKEPHOTO = 1;

  public static final String[] PERMISSION_TAKEPHOTO = new String[] {Manifest.permission.CAMERA};

  public static void onRequestPermissionsResult(ImageSelectActivity target, int requestCode,
      int[] grantResults) {
    switch (requestCode) {
      case REQUEST_TAKEPHOTO:
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.takePhoto();
        }
        break;
      default:
        break;
    }
  }

  public static void takePhotoWithPermissionCheck(ImageSelectActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_TAKEPHOTO)) {
      target.takePhoto();
    } else {
      // Nothing runs here until the user answers; the reply comes back tagged with
      // REQUEST_TAKEPHOTO (1) so onRequestPermissionsResult can match it.
      ActivityCompat.requestPermissions(target, PERMISSION_TAKEPHOTO, REQUEST_TAKEPHOTO);
    }
  }
}
