/*
 * Lets the user crop an image file named in the launching intent, and returns the crop as a new
 * temporary file. onCreate blocks touches, binds views and builds the ratio adapter, then
 * setUpViews wires them together; touches come back once the image finishes loading. Ratio picks
 * arrive through onRatioSelected and shape picks through onClick. Apply ends the screen with
 * RESULT_OK and the file path, or with RESULT_CANCELED if the save fails.
 */
package com.solvenor.catcamera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.R;
import app.adapter.ratio.AspectRatio;
import app.adapter.ratio.RatioAdapter;
import app.adapter.ratio.RatioListener;
import app.prefs.CropCallback;
import app.prefs.FileUtils;

import com.theartofdev.edmodo.cropper.CropImageView;
import com.solvenor.catcamera.commom.BaseActivity;

import java.io.File;

public class CropImageActivity extends BaseActivity implements View.OnClickListener, RatioListener {
    public static final String TAG = CropImageActivity.class.getName();
    /**
     * Result extra key; its value is the absolute path of the temporary file the crop was written
     * to.
     */
    public static final String EXTRA_CROP_FILE_PATH = "crop_file_path";
    public ImageView cancelButton;
    public CropImageView cropView;
    public ImageView applyButton;
    public RecyclerView ratioList;
    public TextView rectangleText;
    public TextView ovalText;
    public RatioAdapter ratioAdapter;

    /**
     * Sets the shape on the crop view, colours the matching label with the accent colour and the
     * other label white, so one label at a time looks selected.
     */
    private void highlightCropShape(CropImageView.CropShape cropShape){
        cropView.setCropShape(cropShape);
        switch (cropShape){
            case RECTANGLE:
                rectangleText.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
                ovalText.setTextColor(ContextCompat.getColor(this, android.R.color.white));
                break;
            case OVAL:
                ovalText.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
                rectangleText.setTextColor(ContextCompat.getColor(this, android.R.color.white));
                break;
        }
    }

    /**
     * Writes the cropped bitmap at quality 100 to a fresh temp file; setting the result and
     * finishing happen only inside the save callback, so the caller gets the path only after the
     * write reports success.
     */
    private void cropAndSave() {
        Bitmap croppedImage = cropView.getCroppedImage();
        File cropFile = FileUtils.createTempFile(this);
        FileUtils.saveBitmapToFile(this, croppedImage, cropFile.getAbsolutePath(), 100, new CropCallback() {
            @Override
            public void onSaved() {
                Intent intent = new Intent();
                intent.putExtra(EXTRA_CROP_FILE_PATH, cropFile.getAbsolutePath());
                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            public void onFailed() {
                // On a failed save the user sees a toast and the caller gets RESULT_CANCELED with
                // no path extra.
                Toast.makeText(CropImageActivity.this, R.string.error_when_crop_image,Toast.LENGTH_SHORT).show();
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    private void initRatioAdapter(){
        ratioAdapter = new RatioAdapter(this);
    }

    private void bindViews() {
        cancelButton = findViewById(R.id.imgCancel);
        cropView = findViewById(R.id.cropView);
        applyButton = findViewById(R.id.imgApply);
        ratioList = findViewById(R.id.rvRatio);
        rectangleText = findViewById(R.id.tvRectangle);
        ovalText = findViewById(R.id.tvOval);
    }

    private void setUpViews() {

        if (getIntent() != null) {
            // The source path is read under ShareActivity's extra key, and the image loads
            // asynchronously.
            Uri imageUri = Uri.fromFile(new File(getIntent().getStringExtra(ShareActivity.EXTRA_IMAGE_PATH)));
            cropView.setImageUriAsync(imageUri);
            // Clears the touch block set in onCreate when loading completes; the error argument is
            // ignored, so the screen also unfreezes after a failed load.
            cropView.setOnSetImageUriCompleteListener((view, uri, error) -> {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            });
        }
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        ratioList.setLayoutManager(layoutManager);
        ratioList.setAdapter(ratioAdapter);
        applyButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        rectangleText.setOnClickListener(this);
        ovalText.setOnClickListener(this);
        highlightCropShape(CropImageView.CropShape.RECTANGLE);
    }

    @Override
    public void onRatioSelected(int position) {
        // Position 0 is the free entry and only unlocks the aspect ratio. Any higher position is
        // looked up in the adapter; for example, an item with width 16 and height 9 locks the
        // frame to 16:9. Negative positions change nothing.
        if (position == 0) {
            // ratio free
            cropView.setFixedAspectRatio(false);
        } else if (position> 0) {
            AspectRatio aspectRatio = ratioAdapter.getRatioItem(position);
            cropView.setAspectRatio(aspectRatio.getWidth(), aspectRatio.getHeight());
        }
    }

    @Override
    public void onBackPressed() {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.imgCancel) {
            onBackPressed();
        } else if (id == R.id.imgApply) {
            cropAndSave();
        } else if (id== R.id.tvOval){
            highlightCropShape(CropImageView.CropShape.OVAL);
        } else if(id == R.id.tvRectangle){
            highlightCropShape(CropImageView.CropShape.RECTANGLE);
        }


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_image);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

        // Order matters: setUpViews uses the bound views and hands ratioAdapter to the list, so
        // both must exist first.
        bindViews();
        initRatioAdapter();
        setUpViews();
    }
}
