package com.darsh.multipleimageselect.activities;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.darsh.multipleimageselect.R;
import com.darsh.multipleimageselect.adapters.AlbumAdapter;
import com.darsh.multipleimageselect.helpers.Constants;
import com.darsh.multipleimageselect.helpers.ImagesCache;
import com.darsh.multipleimageselect.models.Album;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The picker's first screen: the camera tile, then one tile per MediaStore bucket. A tap opens the
 * bucket's images (ImageSelectActivity, with the same extras); its "images" result is passed on.
 */
public class AlbumSelectActivity extends BaseSelectActivity implements AlbumAdapter.OnAlbumClickListener {
  private static final int REQUEST_IMAGES = 2;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_album_select);
    if (savedInstanceState == null) {
      // ImagesCache copies Constants.limit only when it is built: each launch sets its own cap and
      // drops the last launch's selection.
      Constants.limit = getIntent().getIntExtra(Constants.INTENT_EXTRA_LIMIT, Constants.DEFAULT_LIMIT);
      ImagesCache.getInstance().max = Constants.limit;
      ImagesCache.getInstance().removeAll();
    }

    AlbumAdapter adapter = new AlbumAdapter(this);
    adapter.setOnAlbumClickListener(this);
    RecyclerView recyclerView = findViewById(R.id.recyclerAlbum);
    recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
    recyclerView.setAdapter(adapter);
    adapter.setAlbums(loadAlbums());
  }

  /** One album per bucket name, in the order of their newest images, each with that image as cover. */
  private List<Album> loadAlbums() {
    Map<String, String> covers = new LinkedHashMap<>();
    Cursor cursor = queryImages(new String[] {MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
        MediaStore.Images.Media.DATA}, null, null);
    if (cursor != null) {
      while (cursor.moveToNext()) {
        String name = cursor.getString(0);
        if (name != null && !covers.containsKey(name)) {
          covers.put(name, cursor.getString(1));
        }
      }
      cursor.close();
    }
    List<Album> albums = new ArrayList<>();
    for (Map.Entry<String, String> entry : covers.entrySet()) {
      albums.add(new Album(entry.getKey(), entry.getValue()));
    }
    return albums;
  }

  @Override
  public void onAlbumClick(String albumName) {
    Intent intent = new Intent(this, ImageSelectActivity.class);
    intent.putExtras(getIntent());
    intent.putExtra(Constants.INTENT_EXTRA_ALBUM, albumName);
    startActivityForResult(intent, REQUEST_IMAGES);
  }

  @Override
  public void onCameraClick() {
    AlbumSelectActivityPermissionsDispatcher.openCameraWithPermissionCheck(this);
  }

  void openCamera() {
    capturePhoto();
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
      @NonNull int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    AlbumSelectActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (requestCode == REQUEST_IMAGES && resultCode == RESULT_OK) {
      setResult(RESULT_OK, data);
      finish();
    }
  }
}
