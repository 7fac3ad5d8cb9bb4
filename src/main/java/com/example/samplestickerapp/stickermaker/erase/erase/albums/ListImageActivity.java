/*
 * Shows the saved images that are not cut-outs as a three-column grid, newest first, and opens
 * PreviewImageActivity for the tapped image. loadImages clears the shared items list, fills it on
 * a background thread from the save folder, skipping paths that contain "_Cut_", and then notifies
 * the adapter and shows the grid on the UI thread. A RESULT_OK from the preview under REQUEST_CODE
 * starts a fresh scan. Leaving the screen, by back or by the up arrow, first goes through the
 * interstitial ad manager and finishes only after its closed callback.
 */
package com.example.samplestickerapp.stickermaker.erase.erase.albums;

import androidx.annotation.Nullable;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ads.InterstitialAdManager;

import com.example.samplestickerapp.stickermaker.erase.R;
import com.example.samplestickerapp.stickermaker.erase.erase.BaseActivity;
import com.example.samplestickerapp.stickermaker.erase.erase.StorageUtils;
import com.lib.files.FileLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ListImageActivity extends BaseActivity implements ImageAdapter.OnImageClickListener {


    public static final int SPAN_COUNT = 3;
    /**
     * Request code for preview launches. Only results carrying this code together with RESULT_OK
     * reload the grid.
     */
    public static final int REQUEST_CODE = 1000;
    public RecyclerView recyclerView;
    /**
     * Passed to the ImageAdapter when it is created. loadImages clears and refills this same list,
     * so the adapter is notified rather than replaced.
     */
    public List<ImageItem> items = new ArrayList<>();
    public ImageAdapter adapter;

    public ProgressBar progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_image);

        setupToolbar();



        progressBar = findViewById(R.id.progressBar);
        recyclerView = findViewById(R.id.recyclerImage);

        adapter = new ImageAdapter(this, items);
        adapter.setOnImageClickListener(this);

        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new GridLayoutManager(this, SPAN_COUNT));

        loadImages();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Passes the result up to BaseActivity before this screen reacts to its own request code.
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
            loadImages();
        }
    }

    @Override
    public void onImageClick(int position) {
        Intent preview = new Intent(this, PreviewImageActivity.class);
        preview.putExtra("from_key", "from_list");
        // Items are in newest-first, filtered order, so the position maps straight to the path of
        // the image shown in that cell.
        preview.putExtra("PREVIEW_PATH", items.get(position).path);
        startActivityForResult(preview, REQUEST_CODE);
    }

    private void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
    }

    private void showList() {
        progressBar.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the grid behind the progress bar, builds the list of non-cut-out images off the UI
     * thread, and then shows the grid. A repeated call clears the list and starts another thread.
     */
    private void loadImages() {
        items.clear();

        showLoading();
        Thread thread = new Thread() {
            @Override
            public void run() {
                FileLoader fileLoader = new FileLoader(getApplicationContext());
                // Initialises the save folder lazily. The getFiles call that follows dereferences
                // it directly.
                if (StorageUtils.saveFolder == null) {
                    StorageUtils.init();
                }
                List<File> files = fileLoader.getFiles(StorageUtils.saveFolder.getPath());
                if(files.size() > 0) {
                    // newest first
                    Collections.sort(files, (o1, o2) -> Long.compare(o2.lastModified(), o1.lastModified()));
                }
                for (int i = 0; i < files.size(); i++) {
                    File image = files.get(i);
                    // everything except cut-out images
                    if (image.exists() && !image.getPath().contains("_Cut_")) {
                        ImageItem item = new ImageItem(image.getName(), image.getPath());
                        items.add(item);
                    }
                }

                // Views may only be changed on the UI thread, so the refresh and the switch from
                // progress bar to grid are posted there once the loop is done.
                runOnUiThread(() -> {
                    adapter.notifyDataSetChanged();
                    showList();
                });
            }
        };
        thread.start();
    }

    @Override
    public void onBackPressed() {
        // The activity does not finish immediately. finish runs only when the ad manager calls
        // onAdClosed, so the screen stays open while the ad is up.
        InterstitialAdManager.getInstance().showInterstitial(this, new InterstitialAdManager.AdClosedListener() {
            @Override
            public void onAdClosed() {
                finish();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Routes the up arrow through onBackPressed, so it also shows the interstitial before
        // closing.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setTitle(R.string.your_creations);
        }
    }
}
