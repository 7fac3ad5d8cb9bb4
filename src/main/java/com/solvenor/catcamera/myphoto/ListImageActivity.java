/*
 * Shows images from the media-store bucket "mixmergephoto" in a three-column grid, newest first.
 * The images are queried on a worker thread and handed to the grid on the UI thread. The adapter
 * is built on the same images list that loadImages refills, so notifyDataSetChanged after loading
 * is what shows the new entries. Tapping an image opens PreviewImageActivity at that index. When
 * the preview returns RESULT_OK, the grid reloads so deletions made there disappear.
 */
package com.solvenor.catcamera.myphoto;

import androidx.annotation.Nullable;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.R;
import app.gallery.ImageAdapter;

import com.darsh.multipleimageselect.models.Image;
import com.solvenor.catcamera.commom.BaseActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ListImageActivity extends BaseActivity implements ImageAdapter.ImageClickListener {
    /**
     * So cot cua grid view
     */
    public static final int spanCount = 3;
    public ImageAdapter adapter;
    /**
     * vong tiến trình
     */
    public ProgressBar progressBar;
    public RecyclerView recyclerView;
    public List<Image> images = new ArrayList<>();

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // 1002 is the request code passed in onImageClick. PreviewImageActivity sets RESULT_OK
        // when it closes through back, so returning from the preview triggers a reload.
        if (requestCode == 1002 && resultCode == RESULT_OK) {
            loadImages();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_image);
        setupToolbar();
        progressBar = findViewById(R.id.progressBar);
        recyclerView = findViewById(R.id.recyclerImage);
        // The adapter is given the images list that loadImages clears and fills. That is why
        // loadImages only needs to call notifyDataSetChanged afterwards.
        adapter = new ImageAdapter(this, images);
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new GridLayoutManager(this, spanCount));
        loadImages();
    }

    @Override
    public void onImageClick(int position) {
        Intent intent = new Intent(ListImageActivity.this, PreviewImageActivity.class);
        // PreviewImageActivity reads "position_key" with a default of 0. It runs the same query in
        // the same order, so this grid index points to the same image in its pager.
        intent.putExtra("position_key", position);
        startActivityForResult(intent, 1002);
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

    private void showContent() {
        progressBar.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    private void loadImages() {
        images.clear();
        showProgress();
        // The content-provider query and the file checks run off the UI thread. Only the adapter
        // update and the view toggling are posted back with runOnUiThread.
        new Thread(() -> {
            String[] projection = new String[]{
                    MediaStore.Images.Media._ID,
                    MediaStore.Images.Media.DISPLAY_NAME,
                    MediaStore.Images.Media.DATA};
            // Rows are sorted by DATE_ADDED ascending, and the loop walks them from last to first.
            // For example, dates 10, 20 and 30 are added to the list as 30, 20, 10, which gives
            // newest first.
            Cursor cursor = getContentResolver()
                    .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            projection,
                            MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " = ?",
                            new String[]{"mixmergephoto"},
                            MediaStore.Images.Media.DATE_ADDED);
            if (cursor == null) {
                return;
            }
            // On an empty result, isBeforeFirst is already true after moveToLast, so the loop body
            // never runs and the list stays empty.
            cursor.moveToLast();
            while (!cursor.isBeforeFirst()) {
                long id = cursor.getLong(cursor.getColumnIndex(projection[0]));
                String name = cursor.getString(cursor.getColumnIndex(projection[1]));
                String path = cursor.getString(cursor.getColumnIndex(projection[2]));
                File file = new File(path);
                // Rows whose file is no longer on disk are skipped. The list holds only paths that
                // existed when the query ran.
                if (file.exists()) {
                    images.add(new Image(id, name, path, false));
                }
                cursor.moveToPrevious();
            }
            cursor.close();
            runOnUiThread(() -> {
                adapter.notifyDataSetChanged();
                showContent();
            });
        }).start();
    }

    /**
     * The up arrow enabled here arrives as android.R.id.home in onOptionsItemSelected, which sends
     * it to onBackPressed.
     */
    private void setupToolbar() {
        setSupportActionBar(findViewById(R.id.toolbar));
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setTitle(R.string.album);
        }
    }

    private void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
    }
}
