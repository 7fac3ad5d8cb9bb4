/*
 * Shows the saved images as swipeable pages with delete, share, edit and detail actions for the
 * page on screen. onCreate sets up the views and attaches a PreviewPagerAdapter to the images list
 * while that list is still empty. loadAndShowImages then fills the list on a worker thread through
 * loadImages, and back on the UI thread refreshes the adapter and picks the start page. The
 * actions use viewPager.getCurrentItem() as an index into images, so the list and the adapter must
 * change together; deleting an image removes the file and the list entry, then refreshes the
 * adapter.
 */
package com.example.samplestickerapp.stickermaker.erase.erase.albums;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import com.example.samplestickerapp.stickermaker.erase.R;
import com.example.samplestickerapp.stickermaker.erase.erase.StorageUtils;
import app.gallery.ImageDetailDialog;
import com.example.samplestickerapp.stickermaker.erase.erase.BaseActivity;
import com.example.samplestickerapp.stickermaker.erase.erase.EraserActivity;
import com.lib.files.FileLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Pager over the images in StorageUtils.saveFolder, newest first. The "from_key" extra picks the
 * start page and what back does: "from_list" opens on PREVIEW_PATH, "from_camera" on the newest
 * entry.
 */
public class PreviewImageActivity extends BaseActivity implements View.OnClickListener {

    public static final String TAG = PreviewImageActivity.class.getSimpleName();

    public ViewPager viewPager;
    public ImageView deleteImage, shareImage, moreImage;
    public TextView emptyView;
    public ProgressBar progressBar;
    /**
     * Holds the "from_key" extra. It is read in onCreate and again in onBackPressed to choose
     * where back leads.
     */
    public String source;
    /**
     * Position in images of the entry whose path equals previewPath, set by loadImages. If nothing
     * matches it keeps its earlier value, which is 0 on the first load.
     */
    public int previewIndex;
    public String previewPath;

    public PreviewPagerAdapter adapter;
    /**
     * Shared by the adapter and the worker thread. loadImages changes it off the UI thread, and
     * adapter.refresh() runs only afterwards on the UI thread.
     */
    public List<ImageItem> images = new ArrayList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_image);
        setupToolbar();
        bindViews();
        setClickListeners();
        adapter = new PreviewPagerAdapter(this, images, false);
        viewPager.setAdapter(adapter);

        source = getIntent().getStringExtra("from_key");

        // Only these two values start a load. "from_list" reads PREVIEW_PATH first so loadImages
        // can find its index.
        if (source.equals("from_list")) {
            previewPath = getIntent().getStringExtra("PREVIEW_PATH");
            loadAndShowImages(false);

        } else if (source.equals("from_camera")) {
            loadAndShowImages(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        // Sends the toolbar up arrow through onBackPressed, so it follows the same
        // source-dependent route as the back key.
        if (id == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Hides the pager and every action button while loading, so no action can index a half-filled
     * list.
     */
    private void loadAndShowImages(final boolean isFromCamera) {
        viewPager.setVisibility(View.GONE);
        deleteImage.setVisibility(View.GONE);
        shareImage.setVisibility(View.GONE);
        moreImage.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        new Thread() {
            public void run() {
                loadImages();
                runOnUiThread(() -> {
                    // With no images the pager and buttons stay hidden and only the empty view
                    // shows.
                    if (images.size() == 0) {
                        emptyView.setVisibility(TextView.VISIBLE);
                    } else {
                        adapter.refresh();
                        if (isFromCamera) {
                            // Newest first: the new save is page 0 (was size() - 1, the oldest).
                            viewPager.setCurrentItem(0);
                        } else {
                            // Clamps the start page to the last entry. For example, previewIndex 5
                            // with 3 images opens page 2.
                            viewPager.setCurrentItem(previewIndex > (images.size() - 1) ? images.size() - 1 : previewIndex);
                        }

                        viewPager.setVisibility(View.VISIBLE);
                        deleteImage.setVisibility(View.VISIBLE);
                        shareImage.setVisibility(View.VISIBLE);
                        moreImage.setVisibility(View.VISIBLE);
                    }
                    progressBar.setVisibility(View.GONE);
                });
            }
        }.start();
    }

    /**
     * Runs on the worker thread. With no saveFolder the list stays empty and the empty view is shown.
     */
    private void loadImages() {
        // Clearing first keeps a repeated load from adding duplicate entries.
        images.clear();
        FileLoader imageFinder = new FileLoader(getApplicationContext());
        File dirImage = StorageUtils.saveFolder;
        if (dirImage == null) {
            return;
        }

        // Sorting only runs when there is more than one entry to order.
        List<File> fileList = imageFinder.getFiles(dirImage.getPath());
        if(fileList.size() > 0){
            // newest first
            Collections.sort(fileList,
                    (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        }

        // Counts only the files that are kept, so previewIndex is a position in images, not in
        // fileList. For example, with fileList [a, x_Cut_y, b] and previewPath equal to b's path,
        // previewIndex becomes 1.
        int index = 0;
        for (int i = 0; i < fileList.size(); i++) {
            File file = fileList.get(i);
            // Files that no longer exist, and paths containing "_Cut_", are left out of the pager.
            if (file.exists() && !file.getPath().contains("_Cut_")) {
                ImageItem imgItem = new ImageItem(file.getName(), file.getPath());
                images.add(imgItem);
                if (file.getPath().equals(previewPath)) {
                    previewIndex = index;
                }
                index++;
            }
        }
    }

    private void bindViews() {
        viewPager = findViewById(R.id.viewPager);
        progressBar = findViewById(R.id.progressBar);
        deleteImage = findViewById(R.id.imgDelete);
        shareImage = findViewById(R.id.imgShare);
        moreImage = findViewById(R.id.imgMore);
        emptyView = findViewById(R.id.tv);
    }

    private void setClickListeners() {
        deleteImage.setOnClickListener(this);
        shareImage.setOnClickListener(this);
        moreImage.setOnClickListener(this);
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }
    }

    @Override
    public void onBackPressed() {
        // From the camera, back opens the list screen and closes this one; otherwise it returns
        // RESULT_OK to the caller.
        if (source.equals("from_camera")) {
            startActivity(new Intent(this, ListImageActivity.class));
            finish();
        } else {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.imgDelete) {
            // The button labelled yes is set as the negative button and is the one that runs
            // deleteCurrentImage. The dialog cannot be cancelled, so one of the two buttons must
            // be pressed.
            new AlertDialog.Builder(this)
                    .setMessage(R.string.delete_message)
                    .setNegativeButton(R.string.yes, (dialog, which) -> deleteCurrentImage())
                    .setPositiveButton(R.string.no, (dialog, which) -> {
                        dialog.dismiss();
                    })
                    .setCancelable(false)
                    .show();

        } else if (id == R.id.imgShare) {
            shareCurrentImage();

        } else if (id == R.id.imgMore) {
            showMoreMenu();
        }
    }

    private void deleteCurrentImage() {
        int currentIndex = viewPager.getCurrentItem();
        // Checks that the current page still has a list entry before indexing it.
        if (images != null && images.size() > currentIndex) {
            File fileDelete = new File(images.get(currentIndex).path);
            if (fileDelete.exists()) {
                fileDelete.delete();
                // let the media scanner drop the deleted file
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                        Uri.parse("file://" + images.get(currentIndex).path)));
                // The entry is removed only after its path has been used for the scanner
                // broadcast, because removing it first would shift the index onto another image.
                images.remove(currentIndex);
                adapter.refresh();

                // When the last image is deleted, the screen closes with RESULT_OK.
                if (images.size() == 0) {
                    setResult(RESULT_OK);
                    finish();
                }

            }
        }
    }

    private void shareCurrentImage() {
        // Shares only when the current page has a list entry.
        if (images.size() > viewPager.getCurrentItem()) {
            File imageFile = new File(images.get(viewPager.getCurrentItem()).path);
            Intent intentShare = new Intent(Intent.ACTION_SEND);
            intentShare.setType("image/jpeg");
            // Lets the receiving app read the content URI from FileProvider, which a bare file
            // path would not grant.
            intentShare.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri uri = FileProvider.getUriForFile(
                    PreviewImageActivity.this,
                    "com.ralvavia.mixmergephoto.provider",
                    imageFile);
            intentShare.putExtra(Intent.EXTRA_STREAM, uri);
            intentShare.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.a_photo));
            intentShare.putExtra(Intent.EXTRA_TEXT, getString(R.string.photo_make_by)
                    + "\n https://play.google.com/store/apps/details?id=com.example.samplestickerapp.stickermaker.erase");
            // The chooser opens only if at least one app handles ACTION_SEND for image/jpeg.
            if (intentShare.resolveActivity(getPackageManager()) != null) {
                startActivity(Intent.createChooser(intentShare, "Share"));
            }
        }
    }

    private void showMoreMenu() {

        // The popup is anchored to the more button.
        PopupMenu popupMenu = new PopupMenu(getApplicationContext(), moreImage);
        popupMenu.getMenuInflater().inflate(R.menu.menu_more, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(item -> {

            int id = item.getItemId();
            if (id == R.id.detail) {
                showDetailDialog();
            }

            // Opens EraserActivity with the current image's file URI as the intent data.
            if (id == R.id.edit) {
                Intent intent = new Intent(this, EraserActivity.class);
                int currentIndex = viewPager.getCurrentItem();
                File fileEdit = new File(images.get(currentIndex).path);
                intent.setData(Uri.fromFile(fileEdit));
                startActivity(intent);
            }

            // Returning true consumes the click for every menu item.
            return true;
        });

        popupMenu.show();
    }

    private void showDetailDialog() {
        ImageDetailDialog dialog = new ImageDetailDialog(this);
        // Shows details for the image on the current page.
        dialog.setImagePath(images.get(viewPager.getCurrentItem()).path);
        dialog.show();
    }

}
