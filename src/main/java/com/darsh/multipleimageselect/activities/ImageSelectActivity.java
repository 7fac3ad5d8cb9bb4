/*
 * Shows one album's images from a MediaStore query by bucket name. In multi mode it keeps three
 * things in step on every change: the shared ImagesCache, the strip adapter (filled from the
 * cache's paths when the screen opens) and the grid adapter, which gets notifyImage for each image
 * whose state changed. The cache changes first and the strip then repeats the same step at the
 * same position, so strip index i always matches cache index i. Done returns the cache's list. A
 * camera tap goes through ImageSelectActivityPermissionsDispatcher, and its photo returns alone.
 */
package com.darsh.multipleimageselect.activities;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.darsh.multipleimageselect.R;
import com.darsh.multipleimageselect.adapters.ImageAdapter;
import com.darsh.multipleimageselect.adapters.SelectedImageAdapter;
import com.darsh.multipleimageselect.helpers.Constants;
import com.darsh.multipleimageselect.helpers.ImagesCache;
import com.darsh.multipleimageselect.models.Image;

import java.util.ArrayList;
import java.util.List;

/**
 * The images of one album. With "type" 1 a tap returns that image at once. Otherwise taps add to the
 * process-wide ImagesCache (kept across albums), shown in the strip of selected images, and Done
 * returns the selection.
 */
public class ImageSelectActivity extends BaseSelectActivity
    implements ImageAdapter.OnImageClickListener, SelectedImageAdapter.OnClickDelImageListener {
  /**
   * True only when "type" equals TYPE_SINGLE; a missing extra reads as 0, which means
   * multi-select.
   */
  private boolean single;
  private ImageAdapter imageAdapter;
  private SelectedImageAdapter selectedAdapter;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_image_select);
    single = getIntent().getIntExtra(Constants.INTENT_EXTRA_TYPE, 0) == Constants.TYPE_SINGLE;
    String album = getIntent().getStringExtra(Constants.INTENT_EXTRA_ALBUM);
    setTitle(album);

    imageAdapter = new ImageAdapter(this);
    imageAdapter.setOnImageClickListener(this);
    RecyclerView grid = findViewById(R.id.recyclerImage);
    grid.setLayoutManager(new GridLayoutManager(this, 3));
    grid.setAdapter(imageAdapter);
    imageAdapter.setImages(loadImages(album));

    selectedAdapter = new SelectedImageAdapter(this);
    selectedAdapter.setOnClickDelImageListener(this);
    // Built from the cache, so images picked in other albums before this screen opened show in the
    // strip at once.
    selectedAdapter.setImages(ImagesCache.getInstance().getImagePaths());
    RecyclerView strip = findViewById(R.id.recyclerSelected);
    strip.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
    strip.setAdapter(selectedAdapter);
    // In single mode a tap returns at once, so the selection strip is hidden.
    findViewById(R.id.layoutSelected).setVisibility(single ? View.GONE : View.VISIBLE);
    findViewById(R.id.btnDone).setOnClickListener(
        v -> returnImages(new ArrayList<>(ImagesCache.getInstance().getImages())));
  }

  private List<Image> loadImages(String album) {
    List<Image> images = new ArrayList<>();
    // The album name is bound as a selection argument, so quotes in a bucket name need no
    // escaping; the columns are read by index below in this order: id, name, path.
    Cursor cursor = queryImages(new String[] {MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATA},
        MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " = ?", new String[] {album});
    if (cursor != null) {
      while (cursor.moveToNext()) {
        images.add(new Image(cursor.getLong(0), cursor.getString(1), cursor.getString(2), false));
      }
      cursor.close();
    }
    return images;
  }

  @Override
  public void onImageClick(int position) {
    // The adapter passes -1 or less for a holder that has left the list.
    if (position < 0) {
      return;
    }
    Image image = imageAdapter.mImages.get(position);
    if (single) {
      ArrayList<Image> images = new ArrayList<>();
      images.add(image);
      returnImages(images);
      return;
    }
    ImagesCache cache = ImagesCache.getInstance();
    // ImagesCache drops an image past its cap silently; the strip must not show it then.
    if (cache.getSize() >= cache.max) {
      Toast.makeText(this, getString(R.string.picker_limit, cache.max), Toast.LENGTH_SHORT).show();
      return;
    }
    cache.addImage(image);
    // Appending the same path keeps the strip position equal to the cache index, which onDel
    // relies on.
    selectedAdapter.addImage(image.path);
    imageAdapter.notifyImage(image);
  }

  @Override
  public void onDel(int position) {
    ImagesCache cache = ImagesCache.getInstance();
    // Drops a stale strip position, such as a second tap on an item already removed; an
    // out-of-range get would throw.
    if (position < 0 || position >= cache.getSize()) {
      return;
    }
    // Read before removeImage, because afterwards this position points at the next image.
    Image image = cache.getImages().get(position);
    cache.removeImage(position);
    selectedAdapter.remove(position);
    // The cached Image and the grid's Image can be different objects; Image.equals treats them as
    // equal when their paths match.
    imageAdapter.notifyImage(image);
  }

  @Override
  public void onCameraClick() {
    ImageSelectActivityPermissionsDispatcher.takePhotoWithPermissionCheck(this);
  }

  void takePhoto() {
    capturePhoto();
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
      @NonNull int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // Forwards the permission answer to the dispatcher that the camera tap went through.
    ImageSelectActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
  }
}
