/*
 * Pages through every cut-out in the save folder, newest first, and lets the user delete, share,
 * view details of, or edit the image currently on screen. The "from_key" extra sets the mode.
 * "from_list" also carries PREVIEW_PATH, and the pager opens on that image. "from_camera" opens on
 * the newest cut-out. loadAndShow runs scanCutOutFiles on a background thread, which fills the
 * items list shared with PreviewPagerAdapter and records startPosition, and then sets up the pager
 * on the UI thread. Deleting the last image, or pressing back in list mode, returns RESULT_OK so
 * the calling list scans again.
 */
package com.example.samplestickerapp.stickermaker.erase.erase.albums;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import app.gallery.ImageDetailDialog;

import com.example.samplestickerapp.stickermaker.erase.R;
import com.example.samplestickerapp.stickermaker.erase.erase.BaseActivity;
import com.example.samplestickerapp.stickermaker.erase.erase.EraserActivity;
import com.example.samplestickerapp.stickermaker.erase.erase.StorageUtils;
import com.lib.files.FileLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PreviewCutOutActivity extends BaseActivity implements View.OnClickListener {
    public static final String TAG = PreviewCutOutActivity.class.getSimpleName();

    public ViewPager viewPager;
    public ProgressBar progressBar;
    public TextView emptyText;
    public ImageView deleteButton, shareButton, moreButton;

    public List<ImageItem> items = new ArrayList<>();
    public PreviewPagerAdapter adapter;
    /**
     * Page index of previewPath among the cut-outs, set by scanCutOutFiles. If the path is not
     * found it keeps its earlier value, which starts at 0.
     */
    public int startPosition;
    public String previewPath;
    /**
     * Either "from_list" or "from_camera". onBackPressed also compares against it, so the extra
     * must be present for the whole lifetime of the activity.
     */
    public String fromSource;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_image);

        setupToolbar();

        bindViews();
        setClickListeners();

        // The adapter is created on the still-empty items list. loadAndShow fills that same list
        // and calls refresh.
        adapter = new PreviewPagerAdapter(this, items, true);
        viewPager.setAdapter(adapter);

        fromSource = getIntent().getStringExtra("from_key");
        // equals is called directly on the extra, so callers must always supply from_key. A value
        // other than the two handled ones leaves the pager hidden and nothing loads.
        if (fromSource.equals("from_list")) {
            previewPath = getIntent().getStringExtra("PREVIEW_PATH");
            loadAndShow(false);
        } else if (fromSource.equals("from_camera")) {
            loadAndShow(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    private void showMoreMenu() {
        PopupMenu popupMenu = new PopupMenu(getApplicationContext(), moreButton);
        popupMenu.getMenuInflater().inflate(R.menu.menu_more, popupMenu.getMenu());
        // Returns true for every menu item, so each click counts as handled, including items that
        // neither branch matches.
        popupMenu.setOnMenuItemClickListener(item -> {
            int id = item.getItemId();
            if (id == R.id.detail) {
                showDetail();
            }

            if(id == R.id.edit){
                Intent intent = new Intent(this, EraserActivity.class);
                int currentItem = viewPager.getCurrentItem();
                // Edits the image on the page currently shown, passed to EraserActivity as a file
                // URI.
                intent.setData(Uri.fromFile(new File(items.get(currentItem).path)));
                startActivity(intent);
            }


            return true;
        });

        popupMenu.show();
    }

    private void setClickListeners() {
        deleteButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
    }

    private void bindViews() {
        viewPager = findViewById(R.id.viewPager);
        progressBar = findViewById(R.id.progressBar);
        deleteButton = findViewById(R.id.imgDelete);
        shareButton = findViewById(R.id.imgShare);
        moreButton = findViewById(R.id.imgMore);
        emptyText = findViewById(R.id.tv);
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
        // From the camera flow, back opens the cut-out list (it opened ListImageActivity, which
        // hides cut-outs) and closes. From the list, it returns
        // RESULT_OK so the list rescans.
        if (fromSource.equals("from_camera")) {
            startActivity(new Intent(this, ListCutOutActivity.class));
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
            // Deletion happens only after confirmation in a dialog that cannot be cancelled. The
            // button labelled with R.string.yes is the one that calls deleteCurrent.
            new AlertDialog.Builder(this)
                    .setMessage(R.string.delete_message)
                    .setNegativeButton(R.string.yes, (dialog, which) -> deleteCurrent())
                    .setPositiveButton(R.string.no, (dialog, which) -> dialog.dismiss())
                    .setCancelable(false)
                    .show();
        } else if (id == R.id.imgShare) {
            shareCurrent();
        } else if (id == R.id.imgMore) {
            showMoreMenu();
        }
    }

    /**
     * All controls are hidden while the scan runs. Afterwards, either the empty text or the pager
     * with its three buttons is shown, and the progress bar is always removed.
     */
    private void loadAndShow(boolean fromCamera) {
        viewPager.setVisibility(View.GONE);
        deleteButton.setVisibility(View.GONE);
        shareButton.setVisibility(View.GONE);
        moreButton.setVisibility(View.GONE);
        emptyText.setVisibility(View.GONE);

        progressBar.setVisibility(View.VISIBLE);
        Thread thread = new Thread() {
            @Override
            public void run() {
                scanCutOutFiles();
                runOnUiThread(() -> {
                    if (items.size() == 0) {
                        emptyText.setVisibility(View.VISIBLE);
                    } else {
                        adapter.refresh();
                        if (fromCamera) {
                            // Newest first: the new cut-out is page 0 (was size() - 1, the oldest).
                            viewPager.setCurrentItem(0);
                        } else {
                            // Clamps the saved position to the last page. For example, a
                            // startPosition of 5 with 3 items lands on page 2.
                            viewPager.setCurrentItem(startPosition > items.size() - 1 ? items.size() - 1 : startPosition);
                        }

                        viewPager.setVisibility(View.VISIBLE);
                        deleteButton.setVisibility(View.VISIBLE);
                        shareButton.setVisibility(View.VISIBLE);
                        moreButton.setVisibility(View.VISIBLE);
                    }
                    progressBar.setVisibility(View.GONE);
                });
            }
        };
        thread.start();
    }


    /**
     * Runs on the background thread that loadAndShow starts. If the save folder was never set, it
     * returns with items left empty, so the empty text is shown.
     */
    private void scanCutOutFiles() {
        items.clear();
        FileLoader fileLoader = new FileLoader(getApplicationContext());
        File saveFolder = StorageUtils.saveFolder;
        if (saveFolder == null) {
            return;
        }

        List<File> files = fileLoader.getFiles(saveFolder.getPath());
        if (files.size() > 0) {
            // newest first
            Collections.sort(files, (o1, o2) -> Long.compare(o2.lastModified(), o1.lastModified()));
        }
        // index counts only the accepted cut-outs, so startPosition matches a pager page and not a
        // raw file index. With files [a.jpg, x_Cut_1, x_Cut_2] and previewPath x_Cut_2, i is 2 but
        // startPosition becomes 1.
        int index = 0;
        for (int i = 0; i < files.size(); i++) {
            File image = files.get(i);
            if (image.exists() && image.getPath().contains("_Cut_")) {
                ImageItem item = new ImageItem(image.getName(), image.getPath());
                items.add(item);

                // remember where the requested image sits among the cut-outs
                if (image.getPath().equals(previewPath)) {
                    startPosition = index;
                }
                index++;
            }
        }

    }

    private void shareCurrent() {
        // Guards against the current page lying past the end of the list, for example before any
        // items have loaded.
        if (items.size() > viewPager.getCurrentItem()) {
            File file = new File(items.get(viewPager.getCurrentItem()).path);

            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/jpeg");
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // FileProvider.getUriForFile needs the authority of a provider declared in the
            // manifest, and a file inside one of that provider's configured paths. Otherwise it
            // throws IllegalArgumentException.
            shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, "com.ralvavia.mixmergephoto.provider", file));
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.a_photo));
            shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.photo_make_by) + "\n https://play.google.com/store/apps/details?id=" + "com.example.samplestickerapp.stickermaker.erase");

            // The chooser is shown only if some installed activity can handle ACTION_SEND with an
            // image/jpeg type. Otherwise sharing does nothing.
            if (shareIntent.resolveActivity(getPackageManager()) != null) {
                startActivity(Intent.createChooser(shareIntent, "Share"));
            }
        }
    }

    private void showDetail() {
        ImageDetailDialog infoDialog = new ImageDetailDialog(this);
        // Uses the current page index directly. This assumes the More button is visible, which
        // loadAndShow allows only when items is not empty.
        infoDialog.setImagePath(items.get(viewPager.getCurrentItem()).path);
        infoDialog.show();
    }

    /**
     * Deletes the file on the current page, asks the media scanner to rescan that path, removes
     * the matching item, and refreshes the pager. Once no items are left, it returns RESULT_OK and
     * closes so the calling list reloads.
     */
    private void deleteCurrent() {
        int currentItem = viewPager.getCurrentItem();
        if (items != null && items.size() > currentItem) {
            File file = new File(items.get(currentItem).path);
            if (file.exists()) {
                file.delete();
                // Sent after the delete so that media indexes drop the removed path. The path is
                // read before items.remove on the next line.
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + items.get(currentItem).path)));

                items.remove(currentItem);
                adapter.refresh();

                if (items.size() == 0) {
                    setResult(RESULT_OK);
                    finish();
                }
            }
        }
    }
}
