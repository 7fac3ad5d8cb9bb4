/*
 * Home screen that sends the user into the app's photo tools. Each of the four image buttons first
 * shows an interstitial and, once it closes, hands off to PermissionHelper. The navigation drawer
 * opens secondary screens or starts a multi-photo pick. Image picks go out through
 * startActivityForResult with one of the REQUEST_ constants, and onActivityResult uses that code
 * to choose which editor receives the images. The eraser path chains a second result into the
 * crop-blend screen. onCreate binds views, wires the drawer toggle and starts a remote config
 * fetch; the fetched values tune ad behaviour used later by the button handlers and the back
 * button.
 */
package com.ralvavia.mixmergephoto.ui.main;

import android.Manifest;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import app.ads.InterstitialAdManager;
import app.ui.permission.PermissionHelper;
import app.util.DialogUtils;
import app.util.EnabledState;

import com.darsh.multipleimageselect.activities.AlbumSelectActivity;
import com.darsh.multipleimageselect.models.Image;
import com.example.samplestickerapp.stickermaker.erase.erase.EraserActivity;
import com.example.samplestickerapp.stickermaker.erase.erase.albums.ListImageActivity;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.ralvavia.mixmergephoto.R;
import com.ralvavia.mixmergephoto.base.BaseActivity;
import com.ralvavia.mixmergephoto.crop.CropImageBlendActivity;
import com.ralvavia.mixmergephoto.ui.mixer.MixerActivity;
import com.solvenor.catcamera.PhotoEditorActivity;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.RuntimePermissions;

import java.io.File;
import java.util.ArrayList;

/**
 * Enables the permission library's runtime checks for the methods annotated with NeedsPermission
 * below.
 */
@RuntimePermissions
public class MainActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener {
  public static final String TAG = MainActivity.class.getSimpleName();

  /**
   * Both views are assigned by ButterKnife.bind in onCreate and are null before that call.
   */
  @BindView(R.id.drawer_layout) public DrawerLayout mDrawerLayout;
  @BindView(R.id.toolbar) public Toolbar toolbar;

  /**
   * Request codes for startActivityForResult. onActivityResult matches on them, so they must stay
   * distinct; REQUEST_CROP carries the eraser screen's result, not a picker's.
   */
  public static final int REQUEST_EDITOR = 1001;
  public static final int REQUEST_ERASER = 1002;
  public static final int REQUEST_CROP = 1003;
  public static final int REQUEST_COLLAGE = 1004;
  public static final int REQUEST_FREE_STYLE = 1005;

  /**
   * Kept so onDestroy can dismiss a dialog that is still showing; each showExitDialog call
   * replaces it.
   */
  public Dialog exitDialog;

  /**
   * Tries the store app's market scheme first; if no activity can handle it, the same publisher
   * search opens as a web page instead.
   */
  private void openMarketListing() {
    try {
      startActivity(
          new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:sample+studio")));
    } catch (ActivityNotFoundException e) {
      startActivity(new Intent(Intent.ACTION_VIEW,
          Uri.parse("http://play.google.com/store/search?q=pub:sample+studio")));
    }
  }

  /**
   * Shares plain text made of the share message and the app's store page address, with the app
   * name as subject. createChooser makes the user pick a target even when a default exists.
   */
  private void shareApp() {
    Intent sendIntent = new Intent();
    sendIntent.setAction(Intent.ACTION_SEND);
    sendIntent.setType("text/plain");
    sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
    sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.text_share_app)
        + "\n" + "https://play.google.com/store/apps/details?id=com.ralvavia.mixmergephoto");
    startActivity(Intent.createChooser(sendIntent, getString(R.string.share_using)));
  }

  /**
   * Builds a fresh dialog on each call. The positive slot carries the platform "no" label and only
   * dismisses; the negative slot carries "yes" and finishes the activity, so moving the labels
   * would change which button exits.
   */
  private void showExitDialog() {
    exitDialog = new AlertDialog.Builder(this)
        .setTitle(R.string.exit)
        .setMessage(R.string.message_exit_dialog)
        .setPositiveButton(android.R.string.no, (dialog, which) -> dialog.dismiss())
        .setNegativeButton(android.R.string.yes, (dialog, which) -> {
          dialog.dismiss();
          finish();
        })
        .create();
    exitDialog.show();
  }

  private void fetchRemoteConfig() {
    FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

    // Fetched values are reused for at least 43200 seconds (12 hours) before the network is asked
    // again.
    FirebaseRemoteConfigSettings mFirebaseRemoteConfigSettings = new FirebaseRemoteConfigSettings.Builder()
        .setMinimumFetchIntervalInSeconds(43200)
        .build();

    mFirebaseRemoteConfig.setConfigSettingsAsync(mFirebaseRemoteConfigSettings);
    // The XML defaults apply until a fetch is activated, and for any key the server does not
    // supply.
    mFirebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);

    // The listener is scoped to this activity and is removed if the activity stops before the task
    // completes. On failure nothing is set, and the ad singletons keep their earlier values.
    mFirebaseRemoteConfig.fetchAndActivate()
        .addOnCompleteListener(this, task -> {
          if (task.isSuccessful()) {
            boolean v15_photo_mixer_show_ads_exit = mFirebaseRemoteConfig.getBoolean("v15_photo_mixer_show_ads_exit");
            // onBackPressed reads this flag to decide whether an interstitial comes before the
            // exit dialog.
            EnabledState.getInstance().setEnabled(v15_photo_mixer_show_ads_exit);

            long photo_mixer_time_show_ads = mFirebaseRemoteConfig.getLong("photo_mixer_time_show_ads");
            // Both remote longs are passed through unchanged as milliseconds; no unit conversion
            // happens here.
            InterstitialAdManager.getInstance().setMinIntervalMillis(photo_mixer_time_show_ads);

            long time_show_dialog = mFirebaseRemoteConfig.getLong("time_show_dialog");
            InterstitialAdManager.getInstance().setDialogDelayMillis(time_show_dialog);
          }
        });
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_main);
    // Must follow setContentView so the bound views exist, because toolbar and mDrawerLayout are
    // used right after.
    ButterKnife.bind(this);

    setSupportActionBar(toolbar);

    ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
        this, mDrawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
    mDrawerLayout.addDrawerListener(toggle);
    // Matches the toolbar icon to the drawer's current state. Registering the toggle as a drawer
    // listener keeps the icon updated on later slides.
    toggle.syncState();

    NavigationView navigationView = findViewById(R.id.nav_view);
    navigationView.setNavigationItemSelectedListener(this);

    // Runs on every creation, including recreation after rotation; the minimum fetch interval
    // stops these repeated calls from refetching.
    fetchRemoteConfig();
  }

  /**
   * Needs camera and storage. Opens the album picker with the same type extra as
   * pickImageForEditor; the result returns under REQUEST_ERASER.
   */
  @NeedsPermission({
      Manifest.permission.CAMERA,
      Manifest.permission.READ_EXTERNAL_STORAGE,
      Manifest.permission.WRITE_EXTERNAL_STORAGE
  })
  public void pickImageForEraser() {
    Intent intent = new Intent(this, AlbumSelectActivity.class);
    intent.putExtra("type", 1);
    startActivityForResult(intent, REQUEST_ERASER);
  }

  /**
   * Identical picker launch to pickImageForEraser. Only the request code differs, so
   * onActivityResult sends the pick to the photo editor instead.
   */
  @NeedsPermission({
      Manifest.permission.CAMERA,
      Manifest.permission.READ_EXTERNAL_STORAGE,
      Manifest.permission.WRITE_EXTERNAL_STORAGE
  })
  public void pickImageForEditor() {
    Intent intent = new Intent(this, AlbumSelectActivity.class);
    intent.putExtra("type", 1);
    startActivityForResult(intent, REQUEST_EDITOR);
  }

  /**
   * Needs storage only, and opens the mixer with no result expected.
   */
  @NeedsPermission({
      Manifest.permission.READ_EXTERNAL_STORAGE,
      Manifest.permission.WRITE_EXTERNAL_STORAGE
  })
  public void openMixer() {
    Intent mixerIntent = new Intent(this, MixerActivity.class);
    startActivity(mixerIntent);
  }

  /**
   * Needs storage only, and opens the album list with no result expected.
   */
  @NeedsPermission({
      Manifest.permission.READ_EXTERNAL_STORAGE,
      Manifest.permission.WRITE_EXTERNAL_STORAGE
  })
  public void openAlbumList() {
    Intent albumIntent = new Intent(this, ListImageActivity.class);
    startActivity(albumIntent);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Each block below tests a different request code, so at most one runs per result. A cancelled
    // pick, a null intent or an empty images list starts nothing.
    if (requestCode == REQUEST_EDITOR && resultCode == RESULT_OK && data != null) {
      ArrayList<Image> images = data.getParcelableArrayListExtra("images");
      if (images != null && images.size() > 0) {
        Intent intent = new Intent(this, PhotoEditorActivity.class);
        intent.putParcelableArrayListExtra("list_image", images);
        startActivity(intent);
      }
    }

    if ((requestCode == REQUEST_COLLAGE || requestCode == REQUEST_FREE_STYLE) && resultCode == RESULT_OK && data != null) {
      ArrayList<Image> images = data.getParcelableArrayListExtra("images");
      if (images != null && images.size() > 0) {
        // The request code picks the screen: REQUEST_COLLAGE goes to the collage screen and
        // REQUEST_FREE_STYLE to free style. Both receive the same list_image extra.
        Intent intent = new Intent(this, requestCode == REQUEST_COLLAGE
            ? com.solvenor.catcamera.collage.CollageActivity.class
            : com.solvenor.catcamera.freestyle.FreeStyleActivity.class);
        intent.putParcelableArrayListExtra("list_image", images);
        startActivity(intent);
      }
    }

    if (requestCode == REQUEST_ERASER && resultCode == RESULT_OK && data != null) {
      ArrayList<Image> images = data.getParcelableArrayListExtra("images");
      if (images != null && images.size() > 0) {
        Intent intent = new Intent(this, EraserActivity.class);
        // Only the first picked image is used, passed as a file URI built from its path. The
        // eraser's result comes back under REQUEST_CROP to the block below.
        intent.setData(Uri.fromFile(new File(images.get(0).path)));
        startActivityForResult(intent, REQUEST_CROP);
      }
    }

    if (requestCode == REQUEST_CROP && resultCode == RESULT_OK && data != null) {
      // Eraser results without image_path are ignored; the path string is forwarded unchanged as
      // path_uri_key.
      if (data.hasExtra("image_path")) {
        String pathOfCroppedImage = data.getStringExtra("image_path");
        Intent intent = new Intent(this, CropImageBlendActivity.class);
        intent.putExtra("path_uri_key", pathOfCroppedImage);
        startActivity(intent);
      }
    }
  }

  @OnClick(R.id.imgAlbum)
  public void onAlbumClick() {
    // The permission request is made only from the ad-closed callback, so the album flow starts
    // only if InterstitialAdManager invokes that callback.
    InterstitialAdManager.getInstance().showInterstitial(this, new InterstitialAdManager.AdClosedListener() {
      @Override
      public void onAdClosed() {
        PermissionHelper.requestSave(MainActivity.this);
      }
    });
  }

  @Override
  public void onBackPressed() {
    // Looks the drawer up again instead of using mDrawerLayout; both resolve to
    // R.id.drawer_layout.
    final DrawerLayout drawer = findViewById(R.id.drawer_layout);
    // Close the navigation drawer first if it is open.
    if (drawer.isDrawerOpen(GravityCompat.START)) {
      drawer.closeDrawer(GravityCompat.START);
    } else {
      // Show an interstitial before the exit dialog when enabled by remote config.
      if (EnabledState.getInstance().isEnabled()) {
        // showExitDialog is the ad-closed callback, so the dialog appears only after the
        // interstitial reports it has closed.
        InterstitialAdManager.getInstance().showInterstitial(this, this::showExitDialog);
      } else {
        showExitDialog();
      }
    }
  }

  @OnClick(R.id.imgBlend)
  public void onBlendClick() {
    // Same ad-then-permission pattern as onAlbumClick, continuing with
    // PermissionHelper.requestMixer.
    InterstitialAdManager.getInstance().showInterstitial(this, new InterstitialAdManager.AdClosedListener() {
      @Override
      public void onAdClosed() {
        PermissionHelper.requestMixer(MainActivity.this);
      }
    });
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Dismisses an exit dialog left open when the activity is destroyed. DialogUtils receives null
    // here if the dialog was never shown.
    DialogUtils.dismissDialog(exitDialog);
  }

  @OnClick(R.id.imgEditor)
  public void onEditorClick() {
    // Same ad-then-permission pattern, continuing with PermissionHelper.requestCapture.
    InterstitialAdManager.getInstance().showInterstitial(this, new InterstitialAdManager.AdClosedListener() {
      @Override
      public void onAdClosed() {
        PermissionHelper.requestCapture(MainActivity.this);
      }
    });
  }

  @OnClick(R.id.imgMixer)
  public void onMixerClick() {
    // Same ad-then-permission pattern, continuing with PermissionHelper.requestStorage.
    InterstitialAdManager.getInstance().showInterstitial(this, new InterstitialAdManager.AdClosedListener() {
      @Override
      public void onAdClosed() {
        PermissionHelper.requestStorage(MainActivity.this);
      }
    });
  }

  @Override
  public boolean onNavigationItemSelected(@NonNull MenuItem item) {
    // Every path closes the drawer and returns true, which marks the tapped item as selected. An
    // id that matches no branch still just closes the drawer.
    int id = item.getItemId();

    if (id == R.id.nav_share_app) {
      shareApp();
    } else if (id == R.id.nav_rate) {
      openMarketListing();
    } else if (id == R.id.nav_frames) {
      startActivity(new Intent(this, com.solvenor.catcamera.frame.FramesActivity.class));
    } else if (id == R.id.nav_my_photos) {
      startActivity(new Intent(this, com.solvenor.catcamera.myphoto.ListImageActivity.class));
    } else if (id == R.id.nav_cut_outs) {
      startActivity(new Intent(this, com.example.samplestickerapp.stickermaker.erase.erase.albums.ListCutOutActivity.class));
    } else if (id == R.id.nav_about) {
      startActivity(new Intent(this, com.solvenor.catcamera.AboutActivity.class));
    } else if (id == R.id.nav_collage || id == R.id.nav_free_style) {
      // Several photos, up to the nine a collage holds; the result goes on as "list_image".
      Intent intent = new Intent(this, AlbumSelectActivity.class);
      intent.putExtra("limit", 9);
      // The result returns to onActivityResult under the code for the tapped item, which selects
      // collage or free style there.
      startActivityForResult(intent, id == R.id.nav_collage ? REQUEST_COLLAGE : REQUEST_FREE_STYLE);
    }

    DrawerLayout drawer = findViewById(R.id.drawer_layout);
    drawer.closeDrawer(GravityCompat.START);
    return true;
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
      @NonNull int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // Hands the raw grant results and request code to PermissionHelper, which receives every
    // permission result for this activity.
    PermissionHelper.onPermissionsResult(this, requestCode, grantResults);
  }
}
