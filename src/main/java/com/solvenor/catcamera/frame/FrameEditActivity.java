/*
 * Runs a photo-frame editor that stacks a frame image over a user photo in a collage view, with an
 * overlay layer above and a background layer below, all inside resultContainer. onCreate binds
 * views, wires listeners and creates the reusable tool fragments. The first global layout measures
 * the main container and then loads the frame from the intent, downloading it first if needed.
 * Every layer is then sized to the frame's aspect ratio. Tool callbacks swap a fragment into the
 * detail container and animate constraints to slide the detail panel in; confirm, cancel or back
 * slide it out. Results from the album picker (2000), crop (1000) and effect (1001) screens reload
 * the photo off the main thread, and saving renders resultContainer to a file.
 */
package com.solvenor.catcamera.frame;

import android.animation.TimeInterpolator;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.fragment.app.FragmentTransaction;
import androidx.transition.ChangeBounds;
import androidx.transition.Transition;
import androidx.transition.TransitionManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.request.RequestOptions;
import app.R;
import app.base.BaseEditorFragment;
import app.editor.panels.BackgroundFragment;
import app.editor.panels.FilterFragment;
import app.editor.panels.FrameAdapter;
import app.editor.panels.PermissionHelper;
import app.editor.panels.PhotoFrameFragment;
import app.editor.panels.ToolCategory;
import app.editor.panels.ToolsFragment;
import app.prefs.ImageFlipUtils;
import app.prefs.CropCallback;
import app.prefs.FileUtils;
import app.sticker.StickerActionListener;
import app.ui2.DownloadDialog;

import com.tormezo.MyBannerView;
import com.darsh.multipleimageselect.activities.AlbumSelectActivity;
import com.darsh.multipleimageselect.models.Image;
import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.solvenor.catcamera.CropImageActivity;
import com.solvenor.catcamera.commom.BaseActivity;
import com.solvenor.catcamera.frame.models.Background;
import com.solvenor.catcamera.frame.models.Frame;
import com.solvenor.catcamera.frame.models.Overlay;
import com.solvenor.catcamera.widget.BottomDetailBar;
import com.solvenor.catcamera.widget.FrameToolsView;
import com.solvenor.catcamera.widget.ImageDetailToolsView;
import com.thuytrinh.android.collageviews.CardView;
import com.thuytrinh.android.collageviews.CollageView;

import collage.touch.OnCardActionListener;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.RuntimePermissions;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

/**
 * Listens to the tool views, the frame list and the filter, frame and background panels, so every
 * edit arrives here as a callback and lands on one of the stacked image layers.
 */
@RuntimePermissions
public class FrameEditActivity
        extends BaseActivity
        implements
        BottomDetailBar.OnDetailBarClickListener,
        FrameToolsView.OnFrameToolsClickListener,
        ImageDetailToolsView.OnFrameDetailToolsClickListener,
        FrameAdapter.FrameClickListener,
        PhotoFrameFragment.TransparencyListener,
        FilterFragment.FilterListener,
        BackgroundFragment.BackgroundListener {

    /**
     * Event group passed with every analytics event that trackToolEvent logs.
     */
    public static final String FRAME_EVENT = "frame_event";

    /**
     * One shared instance is rewired by both applyToolsConstraints and restoreToolsConstraints,
     * and each starts by reading rootLayout's current constraints.
     */
    public ConstraintSet constraintSet = new ConstraintSet();

    /**
     * Progress dialog driven by the download listeners in selectFrame, onOverlayPicked and
     * onBackgroundSelected.
     */
    public DownloadDialog loadingDialog;
    /**
     * Assigned in onCreateOptionsMenu; setSaveVisible dereferences it, so the menu must exist
     * before a photo finishes loading.
     */
    public MenuItem saveItem;
    /**
     * Album picker result; element 0 is the only image used, and onCropSelected reads its path as
     * crop input.
     */
    public ArrayList<Image> selectedImages;
    public Toolbar toolbar;
    public CollageView collageView;
    public Button addButton;
    public FrameToolsView frameToolsView;
    public LinearLayout detailLayout;
    public MyBannerView bannerView;
    public BottomDetailBar bottomDetailBar;
    public ConstraintLayout rootLayout;

    public FrameLayout detailContainer;

    public FrameLayout mainContainer, resultContainer;
    public ImageView filterImageView, backgroundImageView;


    public ProgressBar progressBar;

    /**
     * Becomes true once the first photo is placed. It gates the tool actions, decides whether a
     * pick adds or replaces the card, and lets back exit directly while false.
     */
    public boolean hasImage = false;
    /**
     * Cleared by most callbacks and set true only after a successful save, which makes the next
     * back press finish without asking.
     */
    public boolean isSaved = false;
    /**
     * The layout listener stays registered and fires on every pass, so this flag limits loading
     * the intent's frame to the first pass.
     */
    public boolean isFirstLayout = true;

    /**
     * Path of the latest source image, whether picked, cropped or given effects; the effect screen
     * receives it.
     */
    public String imagePath;
    /**
     * Bitmap last handed to the collage card; flips and reloads replace it.
     */
    public Bitmap currentBitmap;
    /**
     * Set alongside currentBitmap by a pick or a flip; crop and effect reloads leave it unchanged.
     */
    public Bitmap originalBitmap;
    public ImageView frameImageView;

    /**
     * Refreshed on every global layout; fitBitmapToView fits layers into this box, so both values
     * are 0 before the first layout.
     */
    public float containerWidth, containerHeight;
    /**
     * Which detail panel is open; UNKNOWN means the panel is slid out of view.
     */
    public ToolCategory currentTool = ToolCategory.UNKNOWN;

    /**
     * Committed background. backgroundIsColor chooses between this colour string and
     * backgroundDrawable, and onLeftClick repaints the layer from whichever applies.
     */
    public String backgroundColor = "#FFFFFF";
    public boolean backgroundIsColor = true;
    /**
     * Tells onActivityResult that the next request-2000 result belongs to the background layer
     * rather than the photo.
     */
    public boolean isPickingBackground = false;

    /**
     * Created once in initTools and reused on every switch, so each panel fragment lives as long
     * as the activity.
     */
    public PhotoFrameFragment frameToolFragment;
    public FilterFragment filterToolFragment;
    public BackgroundFragment backgroundToolFragment;
    /**
     * Written on the loader thread in loadFrameBitmap and read on the UI thread; it is null until
     * a frame loads, and fitBitmapToView ignores null.
     */
    public Bitmap frameBitmap;
    public Drawable backgroundDrawable;

    /**
     * Shared by both constraint methods so opening and closing the panel animate the same way.
     */
    public Transition sceneTransition;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frame_edit);
        // Views must be bound before the listener, toolbar and view setup below, since all of them
        // dereference these fields.
        bindViews();
        setupListeners();
        setupToolbar();
        // Built before any constraint change can run, because both constraint methods pass it to
        // TransitionManager.
        sceneTransition = createSceneTransition();
        loadingDialog = new DownloadDialog(this);
        setupViews();
        // These tool slots are hidden in this editor; several of their callbacks below are empty.
        frameToolsView.setStickerVisibility(View.GONE);
        frameToolsView.setDrawVisibility(View.GONE);
        frameToolsView.setTextVisibility(View.GONE);
        frameToolsView.setFeedbackVisibility(View.GONE);
        frameToolsView.setAdsVisibility(View.GONE);
        bottomDetailBar.setOnBottomDetailBarClickListener(this);
        frameToolsView.setOnFrameToolsClickListener(this);
        // The fragments only need to exist before the first panel opens or a download finishes,
        // which cannot happen before the layout listener fires.
        initTools();
    }

    private void setupToolbar() {
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar can return null; the call below is skipped in that case.
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    private void initTools() {
        frameToolFragment = PhotoFrameFragment.newInstance();
        filterToolFragment = FilterFragment.newInstance();
        backgroundToolFragment = BackgroundFragment.newInstance();
    }

    private void setupViews() {
        // setImageAlpha takes 0–255, so the overlay layer starts fully transparent until an
        // overlay or transparency is chosen.
        filterImageView.setImageAlpha(0);
        collageView.setCallback(new OnCardActionListener() {
            @Override
            public void onCardTapped(CardView cardView) {
                // Tapping the photo card opens the general tools panel.
                showToolsPanel();
            }

            @Override
            public void onCardSelected(CardView cardView) {
                // A tap on the card starts with this down, so it opens the tools panel too.
                showToolsPanel();
            }

            @Override
            public void onBlankTapped() {

            }
        });
        // The collage and add button stay hidden until loadFrameBitmap has sized the layers to the
        // frame.
        collageView.setVisibility(View.GONE);
        addButton.setVisibility(View.GONE);
        // Never removed, so the container size stays current across later layouts such as the
        // animated panel moves.
        mainContainer.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            containerWidth = mainContainer.getWidth();
            containerHeight = mainContainer.getHeight();
            if (isFirstLayout) {
                isFirstLayout = false;
                // Waiting for the first layout gives the container a real size; fitting a frame
                // before that would use a 0 by 0 box.
                loadFrameFromIntent();
            }
        });
    }

    private void loadFrameFromIntent() {
        // A missing "frame_key" extra yields null, which selectFrame ignores, so the editor then
        // stays empty.
        Frame frame = getIntent().getParcelableExtra("frame_key");
        selectFrame(frame);
    }

    private void bindViews() {
        rootLayout = findViewById(R.id.rootView);
        collageView = findViewById(R.id.collageView);
        toolbar = findViewById(R.id.toolbar);
        frameImageView = findViewById(R.id.imgFrame);
        frameToolsView = findViewById(R.id.frameToolView);
        bannerView = findViewById(R.id.lnAds);
        detailLayout = findViewById(R.id.llDetail);
        detailContainer = findViewById(R.id.flContainDetail);
        bottomDetailBar= findViewById(R.id.bottomDetailBar);
        mainContainer = findViewById(R.id.flMain);
        resultContainer = findViewById(R.id.flResult);
        filterImageView = findViewById(R.id.imgFilter);
        backgroundImageView = findViewById(R.id.imgBackGround);
        progressBar = findViewById(R.id.progressBar);
        addButton = findViewById(R.id.btnAdd);
    }

    private void openAlbumPicker() {
        Intent intent = new Intent(this, AlbumSelectActivity.class);
        // Extra "type" 1 goes to the picker; request code 2000 routes the result to the
        // photo-or-background branch of onActivityResult.
        intent.putExtra("type", 1);
        startActivityForResult(intent, 2000);
        isSaved = false;
    }

    private void setupListeners() {
        // The add button goes through PermissionHelper; onStoragePermissionGranted is the method
        // annotated to run once storage permission is held.
        addButton.setOnClickListener(v -> requestStoragePermission());
    }

    @NeedsPermission({"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"})
    public void onStoragePermissionGranted() {
        // With a photo already placed, only the tools panel opens here; replacing it goes through
        // onChangePhotoSelected.
        if (!hasImage) {
            openAlbumPicker();
        }
        showToolsPanel();
    }


    @Override
    public void onStickerSelected() {

    }

    @Override
    public void onTextSelected() {

    }

    @Override
    public void onShareSelected() {
        // This slot shares the current composition: resultContainer is rendered into a cache file,
        // which goes to the share helper once the save succeeds.
        trackToolEvent("tool_share","Tool Share");
        if (!hasImage) {
            Toast.makeText(this, R.string.add_image_message, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, R.string.open_tools, Toast.LENGTH_SHORT).show();
            // Fixed file name in the cache directory, so each share overwrites the previous image.
            final File f = new File(getCacheDir(), "share_photo.jpg");
            String pathFile = f.getAbsolutePath();
            FileUtils.saveViewToFile(resultContainer, pathFile, 100, new CropCallback() {
                @Override
                public void onSaved() {
                    FileUtils.shareFile(FrameEditActivity.this, f.getAbsolutePath(), null, null);
                }

                @Override
                public void onFailed() {
                    Toast.makeText(FrameEditActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    @Override
    public void onDrawSelected() {

    }

    @Override
    public void onFeedbackSelected() {

    }

    public void onRemoveAdsSelected() {

    }

    @Override
    public void onCropSelected() {
        if (hasImage) {
            Intent intent = new Intent(this, CropImageActivity.class);
            // The crop input is the first picked image's original path, not imagePath, so earlier
            // crops or effects are not carried into a new crop.
            intent.putExtra("image_path", selectedImages.get(0).path);
            startActivityForResult(intent, 1000);
        } else {
            Toast.makeText(this, R.string.add_image_message, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onChangePhotoSelected() {
        openAlbumPicker();
    }

    @Override
    public void onFlipHorSelected() {
        if (hasImage) {
            // The flip starts from currentBitmap and makes the flipped copy the new value of both
            // fields before passing it to collageView.a with index 0.
            originalBitmap = ImageFlipUtils.flipHorizontal(currentBitmap);
            currentBitmap = originalBitmap;
            collageView.setCardBitmap(0, originalBitmap);
            isSaved = false;
        } else {
            Toast.makeText(this, R.string.add_image_message, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onFlipVerSelected() {
        if (hasImage) {
            // Same pattern as the horizontal flip, using the vertical flip helper.
            originalBitmap = ImageFlipUtils.flipVertical(currentBitmap);
            currentBitmap = originalBitmap;
            collageView.setCardBitmap(0, originalBitmap);
            isSaved = false;
        } else {
            Toast.makeText(this, R.string.add_image_message, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onRotateSelected() {
        if (hasImage) {
            collageView.setCardBitmap(0, currentBitmap);
            isSaved = false;
        } else {
            Toast.makeText(this, R.string.add_image_message, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onZoomInSelected() {

        if (hasImage) {


            isSaved = false;
        } else {
            Toast.makeText(this, R.string.add_image_message, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onZoomOutSelected() {
        if (hasImage) {

            isSaved = false;
        } else {
            Toast.makeText(this, R.string.add_image_message, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onEffectSelected() {
        if (hasImage) {
            Intent intent = new Intent(this, EffectActivity.class);
            // The effect screen gets imagePath, the latest image, so an effect applies on top of a
            // previous crop or effect.
            intent.putExtra("image_path", imagePath);
            startActivityForResult(intent, 1001);
        } else {
            Toast.makeText(this, R.string.add_image_message, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes: 2000 album picker, 1000 crop, 1001 effect. Cancelled results, null data
        // or other codes skip every branch but still clear isSaved below.
        if (requestCode == 2000 && resultCode == RESULT_OK && data != null) {
            // A background pick leaves selectedImages and imagePath on the photo, which crop and
            // effect work on.
            ArrayList<Image> picked = data.getParcelableArrayListExtra("images");
            // An empty selection changes nothing.
            if (picked.size() > 0) {
                if (!isPickingBackground) {
                    selectedImages = picked;
                    imagePath = picked.get(0).path;
                    // For the first photo the collage is sized to the frame before the card
                    // exists; if frameBitmap is still null the size is left as is.
                    if (!hasImage) {
                        fitBitmapToView(collageView, frameBitmap);
                        addButton.setVisibility(View.GONE);
                    }
                    // Hidden while decoding and shown again on the UI thread once the new bitmap
                    // is set.
                    collageView.setVisibility(View.GONE);
                    // Glide's get() blocks, so decoding runs on a plain background thread and all
                    // view changes are posted back with runOnUiThread.
                    new Thread(() -> {
                        try {
                            // The request asks for ARGB_8888 decoding, and get() waits for the
                            // result synchronously.
                            currentBitmap = Glide.with(this)
                                    .asBitmap().load(selectedImages.get(0).path)
                                    .apply(new RequestOptions().format(DecodeFormat.PREFER_ARGB_8888))
                                    .submit(1000, 1000).get();
                            originalBitmap = currentBitmap;

                            runOnUiThread(() -> {
                                collageView.setVisibility(View.VISIBLE);
                                // The first photo goes through collageView.a; later picks go
                                // through collageView.b with index 0, so picks after the first
                                // reuse card 0.
                                if (!hasImage) {
                                    collageView.addCard(currentBitmap, 0.5f, 0.5f);
                                } else {
                                    collageView.replaceCard(0, currentBitmap, 0.5f, 0.5f);
                                }
                                // hasImage flips only after the card is set, and the save item
                                // appears at the same time.
                                hasImage = true;
                                setSaveVisible(true);
                            });
                        } catch (InterruptedException | ExecutionException e) {
                            e.printStackTrace();
                            // A failed decode shows the collage again, and the add button while
                            // there is no photo yet, and says so.
                            runOnUiThread(() -> {
                                collageView.setVisibility(View.VISIBLE);
                                addButton.setVisibility(hasImage ? View.GONE : View.VISIBLE);
                                Toast.makeText(this, R.string.error, Toast.LENGTH_SHORT).show();
                            });
                        }
                    }).start();
                } else {
                    // The flag is reset first, so the next album result goes back to the photo
                    // branch; the drawable is decoded from the file on the UI thread.
                    isPickingBackground = false;
                    Drawable drawable = Drawable.createFromPath(picked.get(0).path);
                    setBackgroundDrawable(drawable);
                }
            }
        } else if (requestCode == 1000 && resultCode == RESULT_OK && data != null) {
            // The crop screen returns its file under "crop_file_path"; an empty or missing value
            // makes loadCroppedBitmap show the crop error.
            imagePath = data.getStringExtra("crop_file_path");
            loadCroppedBitmap(imagePath);
        } else if (requestCode == 1001 && resultCode == RESULT_OK && data != null) {
            imagePath = data.getStringExtra("effect_file");
            loadEffectBitmap(imagePath);
        }
        // Runs for every result, including cancelled ones, so a tool left busy by a launched
        // screen is always released.
        isSaved = false;
        // A cancelled background pick must not send the next picked photo to the background.
        isPickingBackground = false;
    }

    private void loadCroppedBitmap(String path) {
        // TextUtils.isEmpty covers both null and empty paths.
        if (TextUtils.isEmpty(path)) {
            Toast.makeText(this, R.string.error_when_crop_image, Toast.LENGTH_SHORT).show();
        } else {
            // Same blocking decode as a pick, but it always replaces card 0 and leaves
            // originalBitmap unchanged, so a later flip starts from this cropped bitmap.
            new Thread(() -> {
                try {
                    currentBitmap = Glide.with(this)
                            .asBitmap().load(path)
                            .apply(new RequestOptions().format(DecodeFormat.PREFER_ARGB_8888))
                            .submit(1000, 1000).get();

                    runOnUiThread(() -> {
                        collageView.replaceCard(0, currentBitmap, 0.5f, 0.5f);
                        collageView.requestLayout();
                    });
                } catch (InterruptedException | ExecutionException e) {
                    e.printStackTrace();
                    // As for a failed pick, a failed decode here reports the error on the UI
                    // thread.
                    runOnUiThread(() -> Toast.makeText(this, R.string.error_when_crop_image, Toast.LENGTH_SHORT).show());
                }
            }).start();
        }
    }

    /**
     * Mirrors loadCroppedBitmap, but with the effect error message; it is used for request 1001.
     */
    private void loadEffectBitmap(String path) {
        if (TextUtils.isEmpty(path)) {
            Toast.makeText(this, R.string.error_when_effect_image, Toast.LENGTH_SHORT).show();
        } else {
            new Thread(() -> {
                try {
                    currentBitmap = Glide.with(this)
                            .asBitmap().load(path)
                            .apply(new RequestOptions().format(DecodeFormat.PREFER_ARGB_8888))
                            .submit(1000, 1000).get();
                    runOnUiThread(() -> {
                        collageView.replaceCard(0, currentBitmap, 0.5f, 0.5f);
                        collageView.requestLayout();
                    });
                } catch (InterruptedException | ExecutionException e) {
                    e.printStackTrace();
                    runOnUiThread(() -> Toast.makeText(this, R.string.error_when_effect_image, Toast.LENGTH_SHORT).show());
                }
            }).start();
        }
    }

    @Override
    public void onBackPressed() {
        // Three cases: with no photo or just after a save, it clears temp files and exits with
        // RESULT_OK. With a panel open, it only closes the panel. Otherwise it asks whether to
        // save, discard or cancel.
        if (!hasImage || isSaved) {
            FileUtils.clearTempDir(this);
            setResult(RESULT_OK);
            finish();
        } else if (!currentTool.hasSameLabel(ToolCategory.UNKNOWN)) {
            // Resetting to UNKNOWN means the next back press reaches the save dialog.
            restoreToolsConstraints();
            currentTool = ToolCategory.UNKNOWN;
        } else {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setTitle(R.string.warning)
                    .setMessage(R.string.save_confirm_message)
                    .setPositiveButton(R.string.save, (dialogInterface, i) -> {
                        dialogInterface.dismiss();
                        // Saving keeps the activity open; saveImage's success handler sets isSaved,
                        // so the following back press exits.
                        setResult(Activity.RESULT_OK);
                        saveImage();
                    })
                    .setNegativeButton(R.string.discard, (dialogInterface, i) -> {
                        dialogInterface.dismiss();
                        // finish() does not end this method, so the temp-file cleanup after it
                        // still runs.
                        finish();
                        FileUtils.clearTempDir(this);
                    })
                    .setNeutralButton(R.string.cancel, (dialogInterface, i) -> dialogInterface.cancel());

            AlertDialog alert = alertDialog.create();
            alert.show();
        }
    }

    private void saveImage() {
        // Renders resultContainer, which holds every layer, so the saved image has the frame's
        // aspect ratio set by fitBitmapToView.
        final String path = FileUtils.newImagePath();
        FileUtils.saveViewToFile(resultContainer, path, 100, new CropCallback() {
            @Override
            public void onSaved() {
                Toast.makeText(FrameEditActivity.this, getString(R.string.saved_in_file) + path, Toast.LENGTH_SHORT).show();
                try {
                    // The share screen is looked up by class name at run time; if it is absent the
                    // exception is only printed, and the file stays saved.
                    Intent intent = new Intent(FrameEditActivity.this, Class.forName("com.solvenor.catcamera.ShareActivity"));
                    intent.putExtra("image_path", path);
                    startActivity(intent);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
                isSaved = true;
            }

            @Override
            public void onFailed() {
                Toast.makeText(FrameEditActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_collage_photo, menu);
        saveItem = menu.findItem(R.id.itemSave);
        // Save stays hidden until a photo is placed; onActivityResult reveals it.
        setSaveVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar's up arrow takes the same three-way path as the back key.
                onBackPressed();
                break;
            case R.id.itemSave:
                saveImage();
                break;
        }
        // Returns true for every item, so none falls through to the superclass.
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The permission result is passed on to PermissionHelper, which also issued the request in
        // requestStoragePermission.
        PermissionHelper.onPermissionResult(this, requestCode, grantResults);
    }

    /**
     * Open-panel layout. The toolbar's bottom is tied to the parent's top with margin 10, pushing
     * it above the screen. The tools view's top is tied to the parent's bottom, with the banner
     * below it, moving both off the bottom. The detail layout's bottom is tied to the parent's
     * bottom, bringing it into view.
     */
    private void applyToolsConstraints() {
        constraintSet.clone(rootLayout);
        // Toolbar
        constraintSet.clear(toolbar.getId(), ConstraintSet.TOP);
        constraintSet.connect(toolbar.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 10);
        // tools
        constraintSet.clear(frameToolsView.getId(), ConstraintSet.BOTTOM);
        constraintSet.connect(frameToolsView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
        // ads
        constraintSet.clear(bannerView.getId(), ConstraintSet.BOTTOM);
        constraintSet.connect(bannerView.getId(), ConstraintSet.TOP, frameToolsView.getId(), ConstraintSet.BOTTOM);
        // detail
        constraintSet.clear(detailLayout.getId(), ConstraintSet.TOP);
        constraintSet.connect(detailLayout.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
        // The delayed transition must start before the new constraints are applied, so
        // ChangeBounds can animate from the old bounds to the new ones.
        TransitionManager.beginDelayedTransition(rootLayout, sceneTransition);
        constraintSet.applyTo(rootLayout);
    }

    /**
     * Closed-panel layout and the exact reverse of applyToolsConstraints. The toolbar returns to
     * the top, and the tools view sits above the banner, which is tied to the bottom. The detail
     * layout's top is tied to the parent's bottom, pushing it below the screen.
     */
    private void restoreToolsConstraints() {
        constraintSet.clone(rootLayout);
        // Toolbar
        constraintSet.clear(toolbar.getId(), ConstraintSet.BOTTOM);
        constraintSet.connect(toolbar.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
        // tools
        constraintSet.clear(frameToolsView.getId(), ConstraintSet.TOP);
        constraintSet.connect(frameToolsView.getId(), ConstraintSet.BOTTOM, bannerView.getId(), ConstraintSet.TOP);
        // ads
        constraintSet.clear(bannerView.getId(), ConstraintSet.TOP);
        constraintSet.connect(bannerView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
        // detail
        constraintSet.clear(detailLayout.getId(), ConstraintSet.BOTTOM);
        constraintSet.connect(detailLayout.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
        TransitionManager.beginDelayedTransition(rootLayout, sceneTransition);
        constraintSet.applyTo(rootLayout);
    }

    public void requestStoragePermission() {
        PermissionHelper.requestStoragePermission(this);
    }

    @Override
    public void onFrameSelected(Frame frame) {
        // A frame picked from the list takes the same download-or-load path as the frame from the
        // intent.
        selectFrame(frame);
        isSaved = false;
    }


    @Override
    public void onFrameTransparencyChanged(int transparency) {
        // Frame layer opacity, 0–255; onPhotoFrameSelected passes the current value back to the
        // panel when it opens.
        frameImageView.setImageAlpha(transparency);
        isSaved = false;
    }

    @Override
    public void onTransparencyChanged(int alpha) {
        // Opacity of the overlay layer set from the filter panel.
        filterImageView.setImageAlpha(alpha);
        isSaved = false;
    }


    private void loadFrameBitmap(Frame frame){
        // The progress bar stays visible until the layers are sized on the UI thread.
        progressBar.setVisibility(View.VISIBLE);
        new Thread(() -> {
            // Path lookup and the blocking get() both run on the worker thread, keeping file and
            // decode work off the UI thread.
            String framePath = FileUtils.getFramePath(this, frame);

            Future<Bitmap> futureBitmap = Glide.with(this)
                    .asBitmap()
                    .load(framePath)
                    .submit();
            try {
                // Written here on the worker thread and read only inside the runOnUiThread block
                // that follows.
                frameBitmap = futureBitmap.get();
                runOnUiThread(() -> {
                    frameImageView.setImageBitmap(frameBitmap);
                    // All five layers get the same computed size, so they stack pixel-aligned
                    // inside the frame's aspect box.
                    fitBitmapToView(frameImageView, frameBitmap);
                    fitBitmapToView(filterImageView, frameBitmap);
                    fitBitmapToView(collageView, frameBitmap);
                    fitBitmapToView(resultContainer, frameBitmap);
                    fitBitmapToView(backgroundImageView, frameBitmap);
                    progressBar.setVisibility(View.GONE);
                    if (collageView.getVisibility() == View.GONE) {
                        collageView.setVisibility(View.VISIBLE);
                    }
                    if (!hasImage) {
                        // The add button appears only while no photo has been placed.
                        addButton.setVisibility(View.VISIBLE);
                    }
                });
            } catch (InterruptedException | ExecutionException e) {
                e.printStackTrace();
            }
        }).start();
    }

    // Resizes the view to the bitmap's aspect ratio, fitted inside the main container
    private void fitBitmapToView(View view, Bitmap bitmap) {
        // A null bitmap leaves the view untouched, which happens when a photo is picked before the
        // frame has loaded.
        if (bitmap == null) {
            return;
        }
        float bitmapWidth = bitmap.getWidth();
        float bitmapHeight = bitmap.getHeight();
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        float width = this.containerWidth;
        float height = containerHeight;
        // Fits by comparing aspect ratios. For a 1080×1440 container (0.75), a 1000×500 bitmap
        // (2.0) is wider, so it gets width 1080 and height 1080·500/1000 = 540. A 600×1200 bitmap
        // (0.5) is narrower, so it gets height 1440 and width 1440·600/1200 = 720. The int casts
        // truncate.
        if (bitmapWidth / bitmapHeight >= width / height) {
            layoutParams.width = (int) width;
            layoutParams.height = (int) (width * bitmapHeight / bitmapWidth);
        } else {
            layoutParams.height = (int) height;
            layoutParams.width = (int) (height * bitmapWidth / bitmapHeight);
        }
        // Padding is cleared so the content fills exactly the computed box.
        view.setPadding(0, 0, 0, 0);
        view.setLayoutParams(layoutParams);
    }

    private void selectFrame(final Frame frame) {
        // A null frame is ignored. A downloaded frame loads directly. Otherwise the listener
        // drives loadingDialog: onClose opens it with the thumbnail, onSelect passes the percent,
        // onReset marks success, loads the frame and resets the frame panel, and onUpdate shows a
        // toast chosen by its flag and marks failure.
        if (frame != null) {
            if (FileUtils.frameFileExists(this, frame)) {
                loadFrameBitmap(frame);
            } else {
                FileUtils.downloadFrame(this, frame, new StickerActionListener() {
                    @Override
                    public void onUpdate(boolean success, String message) {
                        if (success) {
                            Toast.makeText(FrameEditActivity.this, R.string.error_internet, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(FrameEditActivity.this, R.string.download_failed, Toast.LENGTH_SHORT).show();
                        }
                        loadingDialog.showFailed();
                    }

                    @Override
                    public void onClose() {
                        loadingDialog.show();
                        loadingDialog.loadImage(frame.getThumbnail());
                        loadingDialog.showDownloading();
                    }

                    @Override
                    public void onReset() {
                        loadingDialog.showSuccess();
                        loadFrameBitmap(frame);
                        frameToolFragment.resetFrame();
                    }

                    @Override
                    public void onSelect(int percent) {
                        loadingDialog.setProgress(percent);
                    }
                });
            }
        }
    }

    @Override
    public void onFilterSelected() {
        trackToolEvent("tool_overlay","Tool Overlay");
        // Choosing the tool that is already open does nothing, so the panel is neither rebuilt nor
        // re-animated.
        if (!currentTool.hasSameLabel(ToolCategory.FILTER_TYPE)) {
            currentTool = ToolCategory.FILTER_TYPE;
            // The panel title comes from the tool category's localized label.
            bottomDetailBar.setTitle(currentTool.getLocalizedLabel(this));
            switchFragment(filterToolFragment);
            applyToolsConstraints();
        }
    }

    @Override
    public void onBackgroundColorPicked(String color) {
        // The filter panel's colour choice goes through the same pending-preview path as the
        // background colour picker.
        applyColor(color);
    }

    @Override
    public void onNoneSelected() {
        // "None" only hides the overlay by setting alpha 0; the loaded overlay image stays in the
        // view.
        filterImageView.setImageAlpha(0);
        this.isSaved = false;
    }

    @Override
    public void onOverlayPicked(final Overlay overlay) {

        // Same download-or-apply pattern as selectFrame; after a download, the filter panel is
        // told which overlay is now active.
        if (FileUtils.overlayFileExists(this, overlay)) {
            applyOverlayImage(overlay);
        } else {
            FileUtils.downloadOverlay(this, overlay, new StickerActionListener() {
                @Override
                public void onUpdate(boolean success, String message) {
                    if (success) {
                        Toast.makeText(FrameEditActivity.this, R.string.error_internet, Toast.LENGTH_SHORT).show();
                    }
                    loadingDialog.showFailed();
                }

                @Override
                public void onClose() {
                    loadingDialog.show();
                    loadingDialog.loadImage(overlay.getThumb());
                    loadingDialog.showDownloading();
                }

                @Override
                public void onReset() {
                    loadingDialog.showSuccess();
                    applyOverlayImage(overlay);
                    filterToolFragment.onOverlayChanged(overlay);
                }

                @Override
                public void onSelect(int percent) {
                    loadingDialog.setProgress(percent);
                }
            });
        }
    }

    private void applyOverlayImage(Overlay overlay) {
        final String overlayPath = FileUtils.getOverlayPath(this, overlay);
        // The Glide load is skipped once the activity is finishing, since this can run from a
        // download callback.
        if (!this.isFinishing()) {
            Glide.with(this).load(overlayPath).into(filterImageView);
        }
        FrameEditActivity.this.isSaved = false;
    }

    @Override
    public void onBackgroundSelected() {
        trackToolEvent("tool_background","Tool Background");
        if (!currentTool.hasSameLabel(ToolCategory.BACKGROUND_TYPE)) {
            currentTool = ToolCategory.BACKGROUND_TYPE;
            bottomDetailBar.setTitle(currentTool.getLocalizedLabel(this));
            switchFragment(backgroundToolFragment);
            applyToolsConstraints();
        }
    }

    @Override
    public void onImageRequested() {
        // Set before launching the picker with the shared code 2000, so onActivityResult sends the
        // chosen image to the background layer.
        isPickingBackground = true;
        Intent intent = new Intent(this, AlbumSelectActivity.class);
        intent.putExtra("type", 1);
        startActivityForResult(intent, 2000);
    }

    @Override
    public void onColorRequested() {
        ColorPickerDialogBuilder.with(FrameEditActivity.this)
                .setTitle(R.string.choose_color)
                .initialColor(Color.WHITE)
                .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                .density(12)
                .setPositiveButton(R.string.OK, (dialog, selectedColor, allColors) -> {
                    // Masks off the alpha byte and prints six uppercase hex digits; for example,
                    // opaque red 0xFFFF0000 becomes "#FF0000", which Color.parseColor in
                    // applyColor accepts.
                    String colorString = String.format("#%06X", (0xFFFFFF & selectedColor));
                    applyColor(colorString);
                })
                .setNegativeButton(R.string.cancel, (dialog, which) -> dialog.cancel()).build().show();
    }

    private void applyColor(String colorString) {
        // The colour is previewed and stored as pending; onRightClick copies pending values into
        // the committed fields while the background panel is open.
        pendingColor = colorString;
        pendingIsColor = true;
        // The image is cleared so the background colour behind it shows through.
        backgroundImageView.setImageBitmap(null);
        backgroundImageView.setBackgroundColor(Color.parseColor(colorString));
        isSaved = false;
    }


    @Override
    public void onBackgroundSelected(Background background) {

        // Same download-or-apply pattern as selectFrame; after a download, the background panel is
        // told which background is selected.
        if (FileUtils.backgroundFileExists(this, background)) {
            Drawable bg = Drawable.createFromPath(FileUtils.getBackgroundPath(this, background));
            setBackgroundDrawable(bg);
        } else {
            FileUtils.downloadBackground(this, background, new StickerActionListener() {
                @Override
                public void onUpdate(boolean success, String message) {
                    if (success) {
                        Toast.makeText(FrameEditActivity.this, R.string.error_internet, Toast.LENGTH_SHORT).show();
                    }
                    loadingDialog.showFailed();
                }

                @Override
                public void onClose() {
                    loadingDialog.show();
                    loadingDialog.loadImage(background.getThumb());
                    loadingDialog.showDownloading();
                }

                @Override
                public void onReset() {
                    loadingDialog.showSuccess();
                    Drawable bg = Drawable.createFromPath(FileUtils.getBackgroundPath(FrameEditActivity.this, background));
                    setBackgroundDrawable(bg);
                    backgroundToolFragment.selectBackground(background);
                }

                @Override
                public void onSelect(int percent) {
                    loadingDialog.setProgress(percent);
                }
            });
        }
    }

    private void setBackgroundDrawable(Drawable drawable) {
        // A drawable preview marks the pending choice as non-colour, so onRightClick copies
        // pendingDrawable rather than pendingColor.
        pendingDrawable = drawable;
        pendingIsColor = false;
        // isDestroyed guards the Glide load, since this can run from a download callback or an
        // activity result.
        if (!isDestroyed()) {
            Glide.with(this).load(drawable).into(backgroundImageView);
        }
        isSaved = false;
    }

    /**
     * Pending background choice from the last preview; pendingColor starts null and pendingIsColor
     * false until applyColor or setBackgroundDrawable runs.
     */
    public String pendingColor;
    public Drawable pendingDrawable;
    public boolean pendingIsColor;

    @Override
    public void onMainBlurRequested() {
        // The background panel's blur controls are hidden in this editor.
    }

    @Override
    public void onBlurChanged(float amount) {

    }

    @Override
    public void onRightClick() {
        // Only the background panel keeps a pending/committed split; the other panels apply their
        // changes to the layers immediately.
        if (currentTool.hasSameLabel(ToolCategory.BACKGROUND_TYPE)) {
            backgroundIsColor = pendingIsColor;
            if (backgroundIsColor) {
                backgroundColor = pendingColor;
            } else {
                backgroundDrawable = pendingDrawable;
            }
        }
        // The panel is closed and the current tool reset for every panel, not just the background
        // one.
        restoreToolsConstraints();
        currentTool = ToolCategory.UNKNOWN;

        // Remove collage touch listener
        collageView.setOnTouchListener(null);
    }

    @Override
    public void onLeftClick() {
        // For the filter panel, the overlay is hidden by alpha 0. For the background panel, the
        // layer is repainted from the committed colour or drawable. It then closes through
        // onRightClick.
        if (currentTool.hasSameLabel(ToolCategory.FILTER_TYPE)) {
            filterImageView.setImageAlpha(0);
        } else if (currentTool.hasSameLabel(ToolCategory.BACKGROUND_TYPE)) {
            if (backgroundIsColor) {
                backgroundImageView.setImageBitmap(null);
                backgroundImageView.setBackgroundColor(Color.parseColor(backgroundColor));
            } else {

                Glide.with(this).load(backgroundDrawable).into(backgroundImageView);
            }
        }
        onRightClick();
    }

    @Override
    public void onPhotoFrameSelected() {
        trackToolEvent("tool_frame","Tool Frame");
        if (!currentTool.hasSameLabel(ToolCategory.PHOTO_FRAME_TYPE)) {
            currentTool = ToolCategory.PHOTO_FRAME_TYPE;
            bottomDetailBar.setTitle(currentTool.getLocalizedLabel(this));
            // The frame layer's current alpha goes to the reused fragment as the "transparent"
            // argument, so the panel can open at that value.
            Bundle bundle = new Bundle();
            bundle.putInt("transparent", frameImageView.getImageAlpha());
            frameToolFragment.setArguments(bundle);
            switchFragment(frameToolFragment);
            applyToolsConstraints();
        }
    }

    @Override
    public void onAdsSelected() {

    }

    @Override
    public void onToTopSelected() {

    }

    private void trackToolEvent(String itemId, String name) {
        // logItemEvent comes from BaseActivity; each tool event is logged under FRAME_EVENT.
        logItemEvent(itemId,name,FRAME_EVENT);
    }




    //animation

    public static Transition createSceneTransition() {
        // A 300 ms ChangeBounds whose AnticipateOvershootInterpolator with tension 1 pulls back
        // slightly before moving and overshoots before settling.
        Transition transition = new ChangeBounds();
        transition.setDuration(300);
        TimeInterpolator interpolator = new AnticipateOvershootInterpolator(1f);
        transition.setInterpolator(interpolator);
        return transition;
    }

    private void setSaveVisible(final boolean visible) {
        // saveItem is null until onCreateOptionsMenu has run.
        this.saveItem.setVisible(visible);
    }

    public void showToolsPanel() {
        if (!currentTool.hasSameLabel(ToolCategory.TOOLS_TYPE)) {
            currentTool = ToolCategory.TOOLS_TYPE;
            bottomDetailBar.setTitle(currentTool.getLocalizedLabel(this));
            // Unlike the other panels, a new ToolsFragment is created every time this panel opens.
            final BaseEditorFragment toolsPanel =  ToolsFragment.newInstance();
            switchFragment(toolsPanel);
            applyToolsConstraints();
        }
    }

    private void switchFragment(final BaseEditorFragment fragment) {
        // Each switch uses a fresh transaction from the support fragment manager, aimed at the
        // flContainDetail container.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.flContainDetail, fragment);
        ft.commit();
    }


    public void onOtherAppsSelected() {
        Uri uri = Uri.parse("market://details?id=com.example.catcamera");
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        // Lollipop and later use FLAG_ACTIVITY_NEW_DOCUMENT, while older versions use
        // FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET. Both add NO_HISTORY and MULTIPLE_TASK, so the store
        // page opens outside this task's back stack.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        }else {
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        }
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=com.example.catcamera")));
        }
    }


}
