/*
 * Shows the "mixmergephoto" bucket images in a swipeable pager, starting at the index passed as
 * "position_key". It offers delete, share and a popup menu (set as wallpaper, details) for the
 * current page. The images list is shared by the pager adapter and loadImages. reloadImages
 * refills the list on a worker thread, then refreshes the adapter, restores the page and toggles
 * the views on the UI thread. Each action reads images at viewPager.getCurrentItem(), so the list
 * and the pager must stay in step. Leaving through back first shows an interstitial ad, then
 * reports RESULT_OK so the grid reloads.
 */
package com.solvenor.catcamera.myphoto;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import androidx.appcompat.app.AlertDialog;

import app.R;
import app.ads.InterstitialAdManager;
import app.gallery.ImageDetailDialog;
import app.gallery.PreviewPagerAdapter;
import app.gallery.WallpaperPermissions;
import app.prefs.FileUtils;

import com.darsh.multipleimageselect.models.Image;
import com.solvenor.catcamera.commom.BaseActivity;
import com.solvenor.catcamera.widget.CustomViewPager;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.RuntimePermissions;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

@RuntimePermissions
public class PreviewImageActivity extends BaseActivity implements View.OnClickListener {
    public static final String TAG = PreviewImageActivity.class.getSimpleName();
    public CustomViewPager viewPager;
    public ProgressBar progressBar;
    public TextView emptyText;
    public ImageView deleteButton;
    public ImageView shareButton;
    public ImageView moreButton;
    public PreviewPagerAdapter adapter;
    /**
     * Filled only by loadImages. The pager adapter reads it, and so does each action, through the
     * pager's current index.
     */
    public List<Image> images = new ArrayList<>();


    private void deleteCurrentImage() {
        int pos = viewPager.getCurrentItem();
        File f = new File(images.get(pos).path);
        boolean deleted = false;
        if (f.exists()) {
            deleted = f.delete();
            // After removing the file, this sends a scan request for the old path so the media
            // store can update its entry. Even if a stale row remains, the exists check in
            // loadImages drops it.
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                    Uri.parse("file://" + images.get(pos).path)));
        }

        // The list reloads only when the delete succeeded. Otherwise the pager and the list stay
        // exactly as they were.
        if (deleted) {
            reloadImages(pos);
        }
    }

    /**
     * Runs the same query and newest-first walk as the grid, so indexes agree between the two
     * screens. It is synchronous and is called only from the worker thread in reloadImages.
     */
    private void loadImages() {
        images.clear();
        String[] projection = new String[]{
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DISPLAY_NAME,
                MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver()
                .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        projection,
                        MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " = ?",
                        new String[]{"mixmergephoto"},
                        MediaStore.Images.Media.DATE_ADDED);

        if (cursor == null) {
            return;
        }
        cursor.moveToLast();
        while (!cursor.isBeforeFirst()) {
            long id = cursor.getLong(cursor.getColumnIndex(projection[0]));
            String name = cursor.getString(cursor.getColumnIndex(projection[1]));
            String path = cursor.getString(cursor.getColumnIndex(projection[2]));

            File file = new File(path);

            if (file.exists()) {
                images.add(new Image(id, name, path, false));
            }
            cursor.moveToPrevious();
        }
        cursor.close();
    }

    private void findViews() {
        viewPager = findViewById(R.id.viewPager);
        deleteButton = findViewById(R.id.imgDelete);
        shareButton = findViewById(R.id.imgShare);
        moreButton = findViewById(R.id.imgMore);
        progressBar = findViewById(R.id.progressBar);
        emptyText = findViewById(R.id.tv);
    }

    private void showMoreMenu() {
        // The popup is anchored to moreButton, so it opens next to that icon.
        PopupMenu popup = new PopupMenu(getApplicationContext(), moreButton);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.catcamera_menu_more, popup.getMenu());
        popup.setOnMenuItemClickListener(item -> {
            int itemId = item.getItemId();
            if (itemId == R.id.setAs) {
                // Set-as hands the permission request to WallpaperPermissions instead of calling
                // setAsWallpaper directly. The listener returns true for every item, marking the
                // click as handled.
                WallpaperPermissions.requestWallpaperPermission(this);
            } else if (itemId == R.id.detail) {
                showDetails();
            }
            return true;
        });
        popup.show();
    }

    private void setClickListeners() {
        deleteButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
    }

    private void setupToolbar() {
        setSupportActionBar(findViewById(R.id.toolbar));
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }

    }

    private void shareCurrentImage() {
        FileUtils.shareFile(this,
                images.get(viewPager.getCurrentItem()).path, null, null);
    }

    private void showDetails() {
        ImageDetailDialog dialog = new ImageDetailDialog(this);
        dialog.setImagePath(images.get(viewPager.getCurrentItem()).path);
        dialog.show();
    }

    /**
     * Hides the pager and all action buttons while loading, so no action can index the list while
     * it is being cleared and refilled.
     */
    private void reloadImages(int pos) {
        viewPager.setVisibility(View.GONE);
        deleteButton.setVisibility(View.GONE);
        shareButton.setVisibility(View.GONE);
        moreButton.setVisibility(View.GONE);
        emptyText.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        new Thread(() -> {
            loadImages();
            runOnUiThread(() -> {
                // On an empty list only the empty text is shown. The buttons stay hidden, so no
                // action can run on a missing index.
                if (images.size() == 0) {
                    emptyText.setVisibility(View.VISIBLE);
                } else {
                    adapter.refresh();
                    // Clamps the old index to the new size. For example, after deleting page 4 of
                    // 5, the size is 4, so 4 > 3 and the pager shows page 3, the new last image.
                    viewPager.setCurrentItem(pos > images.size() - 1 ? images.size() - 1 : pos);
                    viewPager.setVisibility(View.VISIBLE);
                    deleteButton.setVisibility(View.VISIBLE);
                    shareButton.setVisibility(View.VISIBLE);
                    moreButton.setVisibility(View.VISIBLE);
                }
                progressBar.setVisibility(View.GONE);
            });
        }).start();

    }

    /**
     * Runs once SET_WALLPAPER is granted. try-with-resources closes the file stream on both the
     * success path and the error path.
     */
    @NeedsPermission(Manifest.permission.SET_WALLPAPER)
    public void setAsWallpaper() {
        // The file goes to the wallpaper service as a stream, so no full-size bitmap is decoded
        // here on the UI thread.
        try (InputStream in = new FileInputStream(images.get(viewPager.getCurrentItem()).path)) {
            WallpaperManager.getInstance(getApplicationContext()).setStream(in);
            Toast.makeText(this, R.string.successful, Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            // The error toast appends the exception message to the error text.
            Toast.makeText(this, getString(R.string.error) + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBackPressed() {
        // setResult and finish run only in the ad-closed callback, so the screen stays open until
        // that callback fires.
        InterstitialAdManager.getInstance().showInterstitial(this, new InterstitialAdManager.AdClosedListener() {
            @Override
            public void onAdClosed() {
                setResult(RESULT_OK);
                finish();
            }
        });

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.imgDelete) {
            // Deleting requires an explicit yes or no. setCancelable(false) keeps the back key and
            // outside taps from dismissing the prompt.
            new AlertDialog.Builder(this)
                    .setMessage(R.string.delete_message)
                    .setPositiveButton(R.string.yes, (dialog, which) -> deleteCurrentImage())
                    .setCancelable(false)
                    .setNegativeButton(R.string.no, null)
                    .create()
                    .show();
        } else if (id == R.id.imgShare) {
            shareCurrentImage();
        } else if (id == R.id.imgMore) {
            showMoreMenu();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);
        findViews();
        setupToolbar();
        setClickListeners();
        adapter = new PreviewPagerAdapter(this, images);
        viewPager.setAdapter(adapter);
        // Starts at the index chosen in the grid, or 0 when the extra is missing. reloadImages
        // clamps it to the loaded size.
        reloadImages(getIntent().getIntExtra("position_key", 0));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Passes the grant results on to WallpaperPermissions, which decides whether the wallpaper
     * action proceeds.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        WallpaperPermissions.onPermissionResult(this, requestCode, grantResults);
    }

}
