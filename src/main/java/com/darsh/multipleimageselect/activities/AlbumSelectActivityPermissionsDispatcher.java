/*
 * Runs AlbumSelectActivity.openCamera only once the CAMERA permission is held.
 * openCameraWithPermissionCheck calls it at once if the permission is already granted, and
 * otherwise asks the system. The activity must pass the system's reply to
 * onRequestPermissionsResult, which then opens the camera only if the grant was given.
 */
package com.darsh.multipleimageselect.activities;

import android.Manifest;

import androidx.core.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

public final class AlbumSelectActivityPermissionsDispatcher {
  public static final int REQUEST_OPENCAMERA = 0;

  public static final String[] PERMISSION_OPENCAMERA = new String[] {Manifest.permission.CAMERA};

  public static void onRequestPermissionsResult(AlbumSelectActivity target, int requestCode,
      int[] grantResults) {
    switch (requestCode) {
      case REQUEST_OPENCAMERA:
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.openCamera();
        }
        break;
      default:
        break;
    }
  }

  public static void openCameraWithPermissionCheck(AlbumSelectActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_OPENCAMERA)) {
      target.openCamera();
    } else {
      // Nothing runs here until the user answers; the reply comes back tagged with
      // REQUEST_OPENCAMERA so onRequestPermissionsResult can match it.
      ActivityCompat.requestPermissions(target, PERMISSION_OPENCAMERA, REQUEST_OPENCAMERA);
    }
  }
}
