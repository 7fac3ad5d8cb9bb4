/*
 * Shows one imported photo blended over a changeable background. The photo is loaded from the
 * "crop_file_path_key" extra, sized to the container's aspect ratio and handed to BlendView, whose
 * alpha the seek bar drives. The backdrop in the zoom view can come from the gallery, the camera,
 * a store download or a fragment thumbnail. Three tabs swap one fragment into the feature panel
 * and move the panel up or down. Filters are previewed once on a 120-size thumbnail and applied to
 * the full bitmap on a background thread. Done saves the photo container to a file on a new
 * thread.
 */
package com.ralvavia.mixmergephoto.ui.blend;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.transition.ChangeBounds;
import androidx.transition.Transition;
import androidx.transition.TransitionManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import app.ads.InterstitialAdManager;
import app.base.FilterConfigs;
import app.sticker.StickerActionListener;
import app.prefs.FileUtils;
import app.ui.DownloadDialog;
import app.ui.ExitDialog;
import app.ui.background.BackgroundAdapter;
import app.mix.base.ui.blend.PermissionHelper;
import app.mix.base.ui.blend.SaveListener;
import app.util.BitmapUtils;
import app.util.DialogUtils;
import app.util.FileHelper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.jaredrummler.android.colorpicker.ColorPickerDialog;
import com.jaredrummler.android.colorpicker.ColorPickerDialogListener;
import com.ralvavia.mixmergephoto.R;
import com.ralvavia.mixmergephoto.model.Background;
import com.ralvavia.mixmergephoto.model.ColorBlend;
import com.ralvavia.mixmergephoto.ui.backgroundblend.BgBlendFragment;
import com.ralvavia.mixmergephoto.ui.backgroundblend.ColorAdapter;
import com.ralvavia.mixmergephoto.ui.filter.FilterBlendFragment;
import com.ralvavia.mixmergephoto.ui.main.MainActivity;
import com.ralvavia.mixmergephoto.ui.store.StoreBackgroundActivity;
import com.ralvavia.mixmergephoto.view.ZoomImageView;
import com.solvenor.catcamera.adapter.filters.FilterItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.wysaid.nativePort.CGENativeLibrary;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.RuntimePermissions;

/**
 * Implements the callbacks of the blend, background, colour and filter fragments, so every choice
 * made in a panel reaches this activity.
 */
@RuntimePermissions
public class BlendActivity extends AppCompatActivity implements BlendFragment.BlendFragmentListener,
        BackgroundAdapter.BackgroundClickListener,
        ColorAdapter.OnColorClickListener,
        FilterBlendFragment.FilterActionListener {

    @BindView(R.id.blendView)
    public BlendView mBlendView;
    @BindView(R.id.flContainBlend)
    public FrameLayout mFlContainBlend;
    @BindView(R.id.flFeatureBlend)
    public FrameLayout mFlFeatureBlend;
    @BindView(R.id.toolbarBlend)
    public Toolbar mToolbar;
    @BindView(R.id.seekBarBlend)
    public SeekBar mSeekBar;
    @BindView(R.id.tvBackgroundBlend)
    public TextView mTvBackground;
    @BindView(R.id.tvphotblenders)
    public TextView mTvBlend;
    @BindView(R.id.tvPhotoObjBlend)
    public TextView mTvFilterPhoto;
    @BindView(R.id.rotateZoomView)
    public ZoomImageView mRotateZoomView;
    @BindView(R.id.rootViewBlend)
    public ConstraintLayout mRootViewBlend;
    @BindView(R.id.progressBarBlend)
    public ProgressBar mProgressBarBlend;
    /**
     * True anchors the panel's bottom to the top of llFeatureBlend; false anchors its top to that
     * same edge. It starts true, which matches the first tab being open.
     */
    public Boolean featureExpanded = true;

    // Fragments
    public BlendFragment blendFragment;
    public FilterBlendFragment filterFragment;
    public BgBlendFragment backgroundFragment;
    public app.ui2.DownloadDialog filterDownloadDialog;
    public DownloadDialog backgroundDownloadDialog;

    // State variables
    public String cameraImagePath;
    /**
     * -1 means the container has not been laid out yet. The layout listener fills these once, and
     * fitBitmapToView reads them as the largest size the container may take.
     */
    public float viewWidth = -1, viewHeight = -1;
    /**
     * The seek bar spans maxAlpha - minAlpha = 254 steps and the listener adds minAlpha back.
     * Progress 0 gives alpha 1 and progress 254 gives alpha 255, so the photo alpha never reaches
     * 0.
     */
    public int maxAlpha = 255, minAlpha = 1;

    // Resources
    public boolean filtersApplied;
    /**
     * Preview bitmaps in the same order as the filter list passed to processFilters, so index i is
     * the preview of filter i.
     */
    public List<Bitmap> filterBitmaps;
    /**
     * Path of the most recently chosen filter. A background filtering thread compares its own path
     * with this one before showing its result.
     */
    public String filterPath;
    /**
     * Bitmap at screen size that full filters run on; thumbnailBitmap is the 120-size copy used
     * for previews.
     */
    public Bitmap fullBitmap;
    public Bitmap thumbnailBitmap;
    public ConstraintSet constraintSet;
    public ExitDialog exitDialog;
    /**
     * Registered globally with CGENativeLibrary and also handed to the filter fragment when its
     * tab opens.
     */
    public CGENativeLibrary.LoadImageCallback imageLoadCallback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blend);

        // Must run before setupToolbar and initContent, because every @BindView field is null
        // until the binding fills it.
        ButterKnife.bind(this);

        setupToolbar();

        // Remember the container size once it has been laid out
        mFlContainBlend.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            // Only the first layout pass is stored. fitBitmapToView later shrinks the container,
            // and a later pass must not replace the full bounds with the shrunk ones.
            if (viewWidth < 0 && viewHeight < 0) {
                viewWidth = mFlContainBlend.getWidth();
                viewHeight = mFlContainBlend.getHeight();
            }
        });

        initContent();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        // Dismisses all three dialogs so none outlives the window. It then empties the preview
        // list and drops the bitmap references. filterBitmaps is never null here because
        // initContent creates it during onCreate.
        super.onDestroy();
        DialogUtils.dismissDialog(filterDownloadDialog);
        DialogUtils.dismissDialog(exitDialog);
        DialogUtils.dismissDialog(backgroundDownloadDialog);
        filterBitmaps.clear();
        fullBitmap = null;
        thumbnailBitmap = null;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int itemId = item.getItemId();
        // The toolbar's up arrow goes through the same exit confirmation as the back key.
        if (itemId == android.R.id.home) {
            onBackPressed();
        } else if (itemId == R.id.itemDone) {
            // Creates the output file and renders the photo container into it at quality 100 off
            // the main thread; SaveListener gets the outcome with the same file. Both branches
            // still return the superclass result.
            new Thread(() -> {
                File outputFile = FileHelper.createOutputFile(BlendActivity.this);
                FileUtils.saveViewToFile(mFlContainBlend, outputFile.getAbsolutePath(), 100, new SaveListener(BlendActivity.this, outputFile));
            }).start();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Lets PermissionHelper decide, from the request code and grant results, what happens
        // after the permission prompt closes.
        PermissionHelper.handlePermissionResult(this, requestCode, grantResults);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initContent() {
        mProgressBarBlend.setVisibility(View.VISIBLE);

        Point screenSize = app.base.BitmapUtils.getInstance(this).getScreenSize();
        String imagePath = getIntent().getStringExtra("crop_file_path_key");

        constraintSet = new ConstraintSet();
        filterBitmaps = new ArrayList<>();
        filterDownloadDialog = new app.ui2.DownloadDialog(this);
        backgroundDownloadDialog = new DownloadDialog(this);

        // Image loader for CGENativeLibrary. Names are resolved against the app's files directory;
        // loadImage returns null when the file is missing, cannot be opened or cannot be decoded.
        imageLoadCallback = new CGENativeLibrary.LoadImageCallback() {
            @Override
            public Bitmap loadImage(String name, Object arg) {
                Log.i("libCGE_java", "Loading file: " + name);
                File file = new File(getFilesDir(), name);
                if (file.exists()) {
                    FileInputStream is;
                    try {
                        is = new FileInputStream(file);
                    } catch (IOException e) {
                        Log.e("libCGE_java", "Can not open file " + name);
                        return null;
                    }
                    // The stream is closed after decoding whether or not decodeStream returned a
                    // bitmap; a failure to close is only logged.
                    Bitmap bitmap = BitmapFactory.decodeStream(is);
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    return bitmap;
                }
                return null;
            }

            @Override
            public void loadImageOK(Bitmap bmp, Object arg) {
                try {
                    bmp.recycle();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        };

        blendFragment = BlendFragment.newInstance(true);
        filterFragment = FilterBlendFragment.newInstance();
        backgroundFragment = BgBlendFragment.newInstance();

        // The blend tab opens first. The next lines give it the black_dark highlight that
        // selectTab uses for the active tab.
        showFragment(blendFragment);

        mTvBlend.setBackgroundColor(getResources().getColor(R.color.black_dark));
        mTvFilterPhoto.setBackgroundColor(getResources().getColor(R.color.black));
        mTvBackground.setBackgroundColor(getResources().getColor(R.color.black));

        // submit(screenSize.x, screenSize.y) caps the decode at the screen size and loads without
        // a view target. Both listener methods return true, so Glide treats the event as handled,
        // and they switch to the UI thread before touching views. On failure the activity shows a
        // toast and closes.
        Glide.with(this)
                .asBitmap()
                .load(imagePath)
                .listener(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        runOnUiThread(() -> {
                            mProgressBarBlend.setVisibility(View.GONE);
                            Toast.makeText(BlendActivity.this, R.string.import_error, Toast.LENGTH_SHORT).show();
                            finish();
                        });
                        return true;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        // fullBitmap is set before the UI work, so a filter applied afterwards
                        // filters this photo. The thumbnail is what every preview is computed
                        // from.
                        fullBitmap = resource;
                        thumbnailBitmap = BitmapUtils.scaleToSize(resource, 120);

                        runOnUiThread(() -> {
                            // The container is sized to the photo before the zoom view gets its
                            // default background asset.
                            fitBitmapToView(resource, mFlContainBlend);
                            mRotateZoomView.setImageBitmap(BitmapUtils.loadAsset(BlendActivity.this, "background/hoanghon.jpg"));
                            mProgressBarBlend.setVisibility(View.GONE);
                        });

                        return true;
                    }
                })
                .submit(screenSize.x, screenSize.y);

        // Sets the slider range to 254 steps; see maxAlpha and minAlpha for how progress maps to
        // alpha.
        mSeekBar.setMax(maxAlpha - minAlpha);
        mSeekBar.setProgress(mBlendView.getAlphaPhoto());

        setupListeners();

        // Reset before any preview request, so the first call to processFilters builds the list.
        filtersApplied = false;
        CGENativeLibrary.setLoadImageCallback(imageLoadCallback, null);
    }

    private void setupToolbar() {
        setSupportActionBar(mToolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    private void setupListeners() {
        // showFragment commits without waiting, so when toggleFeaturePanel checks isAdded the
        // answer still describes the panel as it was before the tap. Tapping the open tab
        // therefore folds or unfolds the panel. Tapping another tab always opens it expanded.
        mTvBackground.setOnClickListener(view -> {
            showFragment(backgroundFragment);
            toggleFeaturePanel(backgroundFragment);
            selectTab(mTvBackground);
        });

        mTvBlend.setOnClickListener(view -> {
            showFragment(blendFragment);
            toggleFeaturePanel(blendFragment);
            selectTab(mTvBlend);
        });

        mTvFilterPhoto.setOnClickListener(view -> {
            showFragment(filterFragment);
            toggleFeaturePanel(filterFragment);
            // Hands the same loader to the filter fragment each time its tab is tapped.
            filterFragment.registerImageCallback(imageLoadCallback);
            selectTab(mTvFilterPhoto);
        });

        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress 100, for example, becomes alpha 101.
                mBlendView.setAlpha(progress + minAlpha);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    @Override
    public void onImageSelected(int index) {
        PermissionHelper.requestStoragePermission(this);
    }

    @Override
    public void onCameraSelected(int index) {
        PermissionHelper.requestCameraPermission(this);
    }

    @Override
    public void onStoreClicked() {
        // The store opens only after the interstitial reports it was closed. Its result returns
        // under request code 789.
        InterstitialAdManager.getInstance().showInterstitial(this, new InterstitialAdManager.AdClosedListener() {
            @Override
            public void onAdClosed() {
                Intent intent = new Intent(BlendActivity.this, StoreBackgroundActivity.class);
                startActivityForResult(intent, 789);
            }
        });
    }

    @Override
    public void onPickerClick() {
        // Custom picker that starts on red and offers no presets. The chosen colour goes straight
        // to BlendView, and closing the dialog does nothing else.
        ColorPickerDialog colorPicker = ColorPickerDialog
                .newBuilder()
                .setDialogType(ColorPickerDialog.TYPE_CUSTOM)
                .setColor(Color.RED)
                .setAllowPresets(false)
                .create();

        colorPicker.setColorPickerDialogListener(new ColorPickerDialogListener() {
            @Override
            public void onColorSelected(int dialogId, int color) {
                mBlendView.setColor(color);
            }

            @Override
            public void onDialogDismissed(int dialogId) {
            }
        });

        colorPicker.show(getSupportFragmentManager(), "ColorPicker");
    }

    /**
     * Runs only once the camera permission is held, and starts the capture flow.
     */
    @NeedsPermission(Manifest.permission.CAMERA)
    public void takePhotoWithPermission() {
        launchCamera();
    }

    /**
     * Opens a chooser for any image picker. The selected image returns under request code 1007.
     */
    @NeedsPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
    public void pickPhotoWithPermission() {
        Intent pickIntent = new Intent(Intent.ACTION_PICK);
        pickIntent.setType("image/*");
        startActivityForResult(Intent.createChooser(pickIntent,
                getResources().getString(R.string.choose_photo_from)), 1007);
    }

    /**
     * Does nothing when no app can handle image capture or when the target file cannot be created.
     * The file path is kept in cameraImagePath because the camera writes to EXTRA_OUTPUT and
     * result 1006 is handled from that path.
     */
    private void launchCamera() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (cameraIntent.resolveActivity(getPackageManager()) != null) {
            File photoFile = null;
            try {
                photoFile = FileHelper.createImageFile(this);
                cameraImagePath = photoFile.getAbsolutePath();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (photoFile != null) {
                // The authority must match a FileProvider declared for this app; otherwise
                // getUriForFile fails.
                Uri photoUri = FileProvider.getUriForFile(this,
                        "com.ralvavia.mixmergephoto.provider", photoFile);
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                startActivityForResult(Intent.createChooser(cameraIntent,
                        getResources().getString(R.string.choose_photo_from)), 1006);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 1007 is a gallery pick, 1006 a camera shot and 789 a store result. Any other request
        // code, and any result that is not RESULT_OK, is ignored.
        switch (requestCode) {
            case 1007:
                if (resultCode == RESULT_OK && data != null) {
                    Uri pickedImageUri = data.getData();
                    if (pickedImageUri != null) {
                        // Glide accepts the content URI in string form, so the picked image goes
                        // through the same showImage path as file paths.
                        showImage(pickedImageUri.toString());
                    }
                }
                break;

            case 1006:
                if (resultCode == RESULT_OK) {
                    if (cameraImagePath != null) {
                        showImage(cameraImagePath);
                    }
                }
                break;

            case 789:
                if (resultCode == RESULT_OK && data != null) {
                    // When the store returns a Background, it is downloaded before use. When it
                    // returns a file path, that path is shown directly. If both are present, both
                    // branches run.
                    Background selectedBackground = Objects.requireNonNull(data)
                            .getParcelableExtra("background_key");
                    String backgroundFilePath = data.getStringExtra("file_path_key");

                    if (selectedBackground != null) {
                        // paths[0] is what gets downloaded. paths[1] is the file name later looked
                        // up in the background directory, so the two must stay in this order.
                        final String[] paths = {
                                Objects.requireNonNull(selectedBackground).getFullPath(),
                                selectedBackground.getName()
                        };

                        backgroundDownloadDialog.show();
                        backgroundDownloadDialog.loadImage(selectedBackground.getThumbPath());
                        backgroundDownloadDialog.download(paths);

                        backgroundDownloadDialog.setListener(new DownloadDialog.DownloadListener() {
                            @Override
                            public void onFinish() {
                                // After the download finishes, the file is expected at
                                // backgroundDir/name. It is shown in the zoom view and added to
                                // the blend fragment's list, so it can be picked again as a
                                // thumbnail.
                                DialogUtils.dismissDialog(backgroundDownloadDialog);
                                File backgroundDir = FileHelper.getBackgroundDir(getApplicationContext());
                                if (backgroundDir != null) {
                                    File file = new File(backgroundDir, paths[1]);
                                    showImage(file.getAbsolutePath());
                                    blendFragment.addBackground(new Background(file.getAbsolutePath(), paths[1], file.getAbsolutePath()));
                                }
                            }

                            @Override
                            public void onCancel() {
                                backgroundDownloadDialog.dismiss();
                            }
                        });
                    }
                    if (backgroundFilePath != null) {
                        showImage(backgroundFilePath);
                    }
                }
                break;
        }
    }

    /**
     * Loads a file path or URI string into the zoom view, which holds the background behind the
     * blended photo.
     */
    private void showImage(String path) {
        Glide.with(this)
                .load(path)
                .into(mRotateZoomView);
    }

    @Override
    public void onThumbnailSelected(String path) {
        showImage(path);
    }

    @Override
    public void onPaintingSelected(int index) {
        // Empty implementation
    }

    @Override
    public void onBackPressed() {
        // Guards against a back event arriving after teardown. super.onBackPressed is never
        // called, so only the dialog can close this screen.
        if (isDestroyed()) return;

        // A new dialog is made on every press. The field keeps the latest one so onDestroy can
        // dismiss it.
        exitDialog = new ExitDialog(this);
        exitDialog.setListener(() -> {
            exitDialog.dismiss();
            Intent intent = new Intent(this, MainActivity.class);
            // CLEAR_TASK with NEW-task semantics starts MainActivity as a fresh task, so back from
            // there does not return to this editor.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        });

        exitDialog.show();
    }

    @Override
    public void onFilterSelected(FilterItem filter, int index) {
        downloadAndApplyFilter(filter, index);
    }

    /**
     * Filters with no bitmap name use their config string directly and are applied at once. Named
     * filters are applied if their file is already present and are downloaded first otherwise.
     */
    private void downloadAndApplyFilter(FilterItem filter, int index) {
        if (!TextUtils.isEmpty(filter.getNameBitmap())) {
            if (FileUtils.filterFileExists(this, filter)) {
                applyFilter(filter);
            } else {
                FileUtils.downloadFilter(this, filter, new StickerActionListener() {
                    @Override
                    public void onUpdate(boolean hasError, String message) {
                        if (hasError) {
                            Toast.makeText(BlendActivity.this, R.string.error_internet, Toast.LENGTH_SHORT).show();
                        }
                        filterDownloadDialog.showFailed();
                    }

                    @Override
                    public void onClose() {
                        filterDownloadDialog.show();
                        filterDownloadDialog.loadImage(filter.getThumbnail());
                        filterDownloadDialog.showDownloading();
                    }

                    @Override
                    public void onReset() {
                        filterDownloadDialog.showSuccess();
                        if (filterFragment != null && filterFragment.isAdded()) {
                            filterFragment.refreshBitmap(index);
                        }
                        applyFilter(filter);
                    }

                    @Override
                    public void onSelect(int progress) {
                        filterDownloadDialog.setProgress(progress);
                    }
                });
            }
        } else {
            applyFilter(filter);
        }
    }

    @Override
    public Bitmap loadBitmap(String filterPath) {
        return CGENativeLibrary.filterImage_MultipleEffects(thumbnailBitmap, FilterConfigs.FILTER_DIR + filterPath, 1.0f);
    }

    @Override
    public List<Bitmap> processFilters(List<FilterItem> filters) {
        // Builds the previews on the first successful call only. Later calls return the same list
        // without filtering again.
        if (!filtersApplied) {
            try {
                for (int i = 0; i < filters.size(); i++) {
                    // Same rule as applyFilter: an empty bitmap name selects the inline config,
                    // otherwise the file under FILTER_DIR.
                    String path = TextUtils.isEmpty(filters.get(i).getNameBitmap()) ?
                            filters.get(i).getConfig() :
                            FilterConfigs.FILTER_DIR + filters.get(i).getNameBitmap();

                    Bitmap result = CGENativeLibrary.filterImage_MultipleEffects(thumbnailBitmap, path, 1.0f);
                    filterBitmaps.add(result);
                }
                filtersApplied = true;
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                // A partial list would pair later previews with the wrong filters on the next call.
                filterBitmaps.clear();
            }
        }
        return filterBitmaps;
    }

    @Override
    public void onColorClick(View view, int position, ColorBlend color) {
        if (backgroundFragment != null && backgroundFragment.isAdded()) {
            mBlendView.setColor(getResources().getColor(color.getColor()));
            backgroundFragment.selectColor(position);
        }
    }

    private void showFragment(Fragment fragment) {
        // Re-selecting the panel already shown does nothing, so the fragment is not replaced by
        // itself.
        if (fragment.isAdded()) return;

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.flFeatureBlend, fragment);
        // Allowing state loss avoids an exception if the commit happens after the state has been
        // saved. The commit runs later, not at once.
        transaction.commitAllowingStateLoss();
    }

    private void applyFilter(FilterItem filter) {
        // Stores the path before starting the thread, so each new selection overwrites what a
        // running thread compares against.
        filterPath = TextUtils.isEmpty(filter.getNameBitmap()) ?
                filter.getConfig() :
                FilterConfigs.FILTER_DIR + filter.getNameBitmap();

        applyFilterInBackground();
    }

    private void applyFilterInBackground() {
        new Thread(() -> {
            // Snapshot of the chosen path. Filtering can take a while, and filterPath may change
            // before it finishes.
            String path = filterPath;
            if (path != null) {
                try {
                    Bitmap resultBitmap = CGENativeLibrary.filterImage_MultipleEffects(fullBitmap, path, 1.0f);
                    runOnUiThread(() -> {
                        // A result for a filter that a later selection replaced is dropped.
                        if (resultBitmap != null && !resultBitmap.isRecycled() && path.equals(filterPath)) {
                            mBlendView.setBitmap(resultBitmap);
                        }
                    });
                } catch (OutOfMemoryError e) {
                    // An out-of-memory failure leaves the current image as it is.
                    e.printStackTrace();
                }
            }
        }).start();
    }

    // Resizes the view to the bitmap's aspect ratio within the container bounds
    private void fitBitmapToView(Bitmap bitmap, View view) {
        if (bitmap != null) {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            float bitmapRatio = (float) bitmap.getWidth() / bitmap.getHeight();
            float viewRatio = viewWidth / viewHeight;

            // Example: a 1080×1200 container has ratio 0.9. A 2000×1000 photo (ratio 2) gets width
            // 1080 and height 1080·1000/2000 = 540. A 1000×2000 photo (ratio 0.5) gets height 1200
            // and width 1200·1000/2000 = 600. Results are truncated to int.
            if (bitmapRatio > viewRatio) {
                params.width = (int) viewWidth;
                params.height = (int) (viewWidth * bitmap.getHeight() / bitmap.getWidth());
            } else {
                params.height = (int) viewHeight;
                params.width = (int) (viewHeight * bitmap.getWidth() / bitmap.getHeight());
            }

            view.setLayoutParams(params);
            mBlendView.setBitmap(bitmap);
        }
    }

    /**
     * Resets all three tabs to black, then darkens the chosen one.
     */
    private void selectTab(TextView selectedTab) {
        mTvBlend.setBackgroundColor(getResources().getColor(R.color.black));
        mTvFilterPhoto.setBackgroundColor(getResources().getColor(R.color.black));
        mTvBackground.setBackgroundColor(getResources().getColor(R.color.black));
        selectedTab.setBackgroundColor(getResources().getColor(R.color.black_dark));
    }

    private void toggleFeaturePanel(Fragment fragment) {
        // The fragment is already in the panel, so the tap flips the panel. A different fragment
        // always opens the panel expanded and leaves it as is if it already was.
        if (fragment.isAdded()) {
            featureExpanded = !featureExpanded;
            updateFeatureLayout();
        } else if (!featureExpanded) {
            featureExpanded = true;
            updateFeatureLayout();
        }
    }

    // Anchors the feature panel above or below the feature bar and animates the change
    private void updateFeatureLayout() {
        // Starts from the live constraints so that only the panel's vertical anchor changes.
        constraintSet.clone(mRootViewBlend);
        if (featureExpanded) {
            // The opposite edge is cleared first. Otherwise both anchors would apply and the two
            // positions would conflict.
            constraintSet.clear(mFlFeatureBlend.getId(), ConstraintSet.TOP);
            constraintSet.connect(mFlFeatureBlend.getId(), ConstraintSet.BOTTOM, R.id.llFeatureBlend, ConstraintSet.TOP);
        } else {
            constraintSet.clear(mFlFeatureBlend.getId(), ConstraintSet.BOTTOM);
            constraintSet.connect(mFlFeatureBlend.getId(), ConstraintSet.TOP, R.id.llFeatureBlend, ConstraintSet.TOP);
        }
        // Must come before applyTo so the constraint change is recorded and animated instead of
        // jumping.
        TransitionManager.beginDelayedTransition(mRootViewBlend, createBoundsTransition());
        constraintSet.applyTo(mRootViewBlend);
    }

    private Transition createBoundsTransition() {
        // Animates size and position over 200 ms at constant speed.
        Transition transition = new ChangeBounds();
        transition.setDuration(200);
        transition.setInterpolator(new LinearInterpolator());
        return transition;
    }
}
