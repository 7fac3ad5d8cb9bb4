package com.darsh.multipleimageselect.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.darsh.multipleimageselect.R;
import com.darsh.multipleimageselect.helpers.Constants;
import com.darsh.multipleimageselect.models.Image;

import java.io.File;
import java.util.ArrayList;

/**
 * What both picker screens share: the MediaStore query, the camera capture and the "images" result.
 * The camera photo is returned alone, at once.
 */
public abstract class BaseSelectActivity extends AppCompatActivity {
  private static final int REQUEST_CAPTURE = 3;
  private static final String STATE_PHOTO = "photo_path";

  private String photoPath;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The camera app may push the picker out of memory; the photo's path must outlive that.
    if (savedInstanceState != null) {
      photoPath = savedInstanceState.getString(STATE_PHOTO);
    }
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putString(STATE_PHOTO, photoPath);
  }

  /** Images of the device, newest first; null selection means all of them. */
  protected Cursor queryImages(String[] projection, String selection, String[] selectionArgs) {
    return getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
        selection, selectionArgs, MediaStore.Images.Media.DATE_ADDED + " DESC");
  }

  /**
   * Hands a new file in the public Pictures folder to the camera app. The folder is built on
   * getExternalStorageDirectory, the root that the provider's external-path shares out.
   */
  protected void capturePhoto() {
    File dir = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES);
    dir.mkdirs();
    File file = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
    photoPath = file.getPath();
    Uri uri = FileProvider.getUriForFile(this, Constants.FILE_PROVIDER, file);
    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
    intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
    intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
    try {
      startActivityForResult(intent, REQUEST_CAPTURE);
    } catch (ActivityNotFoundException e) {
      Toast.makeText(this, R.string.picker_no_camera, Toast.LENGTH_SHORT).show();
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (requestCode == REQUEST_CAPTURE && resultCode == RESULT_OK && photoPath != null) {
      MediaScannerConnection.scanFile(this, new String[] {photoPath}, null, null);
      ArrayList<Image> images = new ArrayList<>();
      images.add(new Image(0, new File(photoPath).getName(), photoPath, false));
      returnImages(images);
    }
  }

  protected void returnImages(ArrayList<Image> images) {
    setResult(RESULT_OK, new Intent().putParcelableArrayListExtra(Constants.INTENT_EXTRA_IMAGES, images));
    finish();
  }
}
