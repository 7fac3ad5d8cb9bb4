/*
 * Lets the user crop an image file and passes the result to BlendActivity. On creation the views
 * are bound and the file named by the "path_uri_key" extra is loaded into the crop view
 * asynchronously; if that extra is missing, an error toast shows and the activity finishes.
 * Picking an entry in the horizontal ratio list frees or fixes the crop aspect ratio. The Done
 * item saves the cropped bitmap to a temp file and starts BlendActivity with that path under
 * "crop_file_path_key".
 */
package com.ralvavia.mixmergephoto.crop;

import androidx.annotation.NonNull;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.ratio.AspectRatio;
import app.adapter.ratio.RatioAdapter;
import app.adapter.ratio.RatioListener;
import app.prefs.CropCallback;
import app.prefs.FileUtils;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ralvavia.mixmergephoto.R;
import com.ralvavia.mixmergephoto.ui.blend.BlendActivity;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;

public class CropImageBlendActivity extends AppCompatActivity implements RatioListener {
    @BindView(R.id.toolbarCrop)
    public Toolbar mToolbar;
    @BindView(R.id.rvRatioCrop)
    public RecyclerView mRecyclerView;
    @BindView(R.id.cropImgViewBlend)
    public CropImageView mCropImageView;
    public RatioAdapter ratioAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_blend_image);

        // Must run before setupViews, which uses the bound toolbar, crop view and ratio list;
        // without it those fields are still null.
        ButterKnife.bind(this);
        setupViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The Up arrow, turned on in setupToolbar, arrives as android.R.id.home. Both cases still
        // fall through to the superclass, whose result is returned.
        switch (item.getItemId()) {
            case R.id.itemDone:
                cropImage();
                break;
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRatioSelected(int position) {
        // Position 0 means free-form cropping. Any later position locks the box to that item's
        // width and height, so an item of 16 by 9 gives a 16:9 crop. A negative position changes
        // nothing.
        if (position == 0) {
            mCropImageView.setFixedAspectRatio(false);
        } else if (position > 0) {
            AspectRatio aspectRatio = ratioAdapter.getRatioItem(position);
            mCropImageView.setAspectRatio(aspectRatio.getWidth(), aspectRatio.getHeight());
        }
    }

    @Override
    public void onBackPressed() {
        // Finishes directly instead of calling the superclass.
        finish();
    }

    private void cropImage() {
        Bitmap bitmap = mCropImageView.getCroppedImage();
        final File file = FileUtils.createTempFile(this);
        // This activity stays open after BlendActivity starts, because onSaved does not finish it.
        FileUtils.saveBitmapToFile(this, bitmap, file.getAbsolutePath(), 100, new CropCallback() {
            @Override
            public void onSaved() {
                Intent intent = new Intent(CropImageBlendActivity.this, BlendActivity.class);
                intent.putExtra("crop_file_path_key", file.getAbsolutePath());
                startActivity(intent);
            }

            @Override
            public void onFailed() {
                Toast.makeText(CropImageBlendActivity.this,
                        R.string.error_when_crop_image,
                        Toast.LENGTH_SHORT
                ).show();
            }
        });
    }

    private void setupToolbar() {
        setSupportActionBar(mToolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    private void setupViews() {
        setupToolbar();

        Intent intent = getIntent();
        String path = intent.getStringExtra("path_uri_key");
        if (path != null) {
            mCropImageView.setImageUriAsync(Uri.fromFile(new File(path)));
        } else {
            Toast.makeText(this,
                    R.string.import_error,
                    Toast.LENGTH_SHORT
            ).show();
            finish();
        }

        // This activity implements RatioListener, and onRatioSelected applies the chosen ratio.
        ratioAdapter = new RatioAdapter(this);
        mRecyclerView.setAdapter(ratioAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
    }
}
