/*
 * Builds a layered photo collage: chosen photos become bitmap stickers in a StickerView over a
 * background ImageView, both inside flContain, which is resized to the background's aspect ratio
 * and finally rendered to a file. Two bottom tabs swap one fragment at a time into
 * FrameLayoutMixer: the background list and the control panel, whose alpha and blur changes go to
 * the selected sticker. Each image source first requests a runtime permission whose code is
 * matched in onRequestPermissionsResult, then launches an activity whose request code is matched
 * in onActivityResult to load either a layer image or a background. backgroundSelected and
 * controlSelected record the open tab and must stay in step with the fragment transactions and
 * button colours. contentWidth and contentHeight keep the container's first laid-out size, the
 * bounding box for all later resizing.
 */
package com.ralvavia.mixmergephoto.ui.mixer;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import app.ads.InterstitialAdManager;
import app.ui.ConfirmListener;
import app.ui.DeleteAllDialog;
import app.ui.DownloadDialog;
import app.ui.ExitDialog;
import app.ui.TakePhotoDialog;
import app.ui.background.BackgroundAdapter;
import app.ui.background.BitmapLoadListener;
import app.ui.background.EditorLaunchCallback;
import app.util.DialogUtils;
import app.util.FileHelper;
import com.jaredrummler.android.colorpicker.ColorPickerDialog;
import com.jaredrummler.android.colorpicker.ColorPickerDialogListener;
import com.xiaopo.flying.sticker.BitmapSticker;
import com.xiaopo.flying.sticker.FlipHorizontallyEvent;
import app.prefs.FileUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.example.samplestickerapp.stickermaker.erase.erase.EraserActivity;
import com.ralvavia.mixmergephoto.R;
import com.ralvavia.mixmergephoto.base.BaseActivity;
import com.ralvavia.mixmergephoto.model.Background;
import com.ralvavia.mixmergephoto.ui.store.StoreBackgroundActivity;
import com.ralvavia.mixmergephoto.view.LayerListView;
import com.xiaopo.flying.sticker.BitmapStickerIcon;
import com.xiaopo.flying.sticker.DeleteIconEvent;
import com.xiaopo.flying.sticker.Sticker;
import com.xiaopo.flying.sticker.StickerIconEvent;
import com.xiaopo.flying.sticker.StickerView;
import com.xiaopo.flying.sticker.ZoomIconEvent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Objects;

/**
 * Implements the control, background-list and store callbacks so the hosted fragments and adapter
 * report straight back to this activity.
 */
public class MixerActivity extends BaseActivity implements ControlFragment.OnControlChangeListener, BackgroundAdapter.BackgroundClickListener, BackgroundFragment.OnStoreClickListener {
    /**
     * Holds both the background and the sticker layer, so it is the view whose size follows the
     * background and the view saved on Done.
     */
    @BindView(R.id.flContain)
    public FrameLayout flContain;
    @BindView(R.id.stickerView)
    public StickerView stickerView;
    @BindView(R.id.imgBackground)
    public ImageView imgBackground;
    @BindView(R.id.btnBackground)
    public TextView btnBackground;
    @BindView(R.id.btnCamera)
    public TextView btnCamera;
    @BindView(R.id.btnControl)
    public TextView btnControl;
    /**
     * Is given the full sticker list again after each add or delete, and its selection is kept in
     * step with the StickerView's current sticker.
     */
    @BindView(R.id.layerList)
    public LayerListView layerListView;
    /**
     * Shown when a sticker is clicked and hidden when the selection is cleared, deleted or the
     * control tab is closed.
     */
    @BindView(R.id.imgDelete)
    public ImageView imgDelete;
    @BindView(R.id.toolbar)
    public Toolbar mToolbar;
    @BindView(R.id.imgDeleteAll)
    public ImageView imgDeleteAll;
    /**
     * Overlay shown while bitmaps are written or loaded off the UI thread.
     */
    @BindView(R.id.flProgress)
    public FrameLayout flProgress;
    /**
     * Null until the control tab is first opened; a new instance is made on each opening, seeded
     * with the selected sticker's values.
     */
    public ControlFragment controlFragment;
    /**
     * One instance for the activity's life; each opening replaces it back into the container
     * rather than creating a new one.
     */
    public BackgroundFragment backgroundFragment = BackgroundFragment.newInstance(false);
    /**
     * Created in onCreate; used for store background downloads and dismissed in onDestroy.
     */
    public DownloadDialog progressDialog;
    public boolean backgroundSelected = false;
    public boolean controlSelected = false;
    public Point screenSize = new Point();
    public ExitDialog exitDialog;
    /**
     * Set just before a capture is launched and read when the result comes back, because the
     * camera writes to this file instead of returning the image in the result Intent.
     */
    public String cameraImagePath;
    /**
     * -1 means not yet measured; the global layout listener in onCreate fills both once, from
     * flContain's first layout.
     */
    public float contentWidth = -1;
    public float contentHeight = -1;

    /**
     * Only bitmap stickers react to the control values. Other stickers are left as they are.
     * invalidate is needed to redraw the change.
     */
    @Override
    public void onAlphaChanged(int value) {
        Sticker sticker = stickerView.getCurrentSticker();
        // The value goes unchanged to the current bitmap sticker.
        if (sticker instanceof BitmapSticker) {
            sticker.setAlpha(value);
            stickerView.invalidate();
        }
    }

    /**
     * setStatusBarColor exists from API 21, and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set for
     * the window to paint that colour; older versions keep the theme's bar.
     */
    private void setTransparentStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(Color.BLACK);
        }
    }

    /**
     * Neither choice opens anything directly: each requests its permission, and
     * onRequestPermissionsResult starts the capture for code 1000 or the gallery pick for code
     * 1001.
     */
    private void showImageSourceDialog() {
        final TakePhotoDialog dialog = new TakePhotoDialog(this);
        dialog.setListener(new TakePhotoDialog.TakePhotoListener() {
            @Override
            public void onCameraClick() {
                ActivityCompat.requestPermissions(MixerActivity.this, new String[]{
                        Manifest.permission.CAMERA
                }, 1000);
                dialog.dismiss();
            }

            @Override
            public void onGalleryClick() {
                ActivityCompat.requestPermissions(MixerActivity.this, new String[]{
                        Manifest.permission.READ_EXTERNAL_STORAGE
                }, 1001);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Gives each sticker four corner handles (delete, scale, flip and erase) and links sticker
     * events to the layer list, the delete button and the tabs.
     */
    private void initStickerView() {
        BitmapStickerIcon deleteIcon = new BitmapStickerIcon(
                ContextCompat.getDrawable(this, R.drawable.sticker_ic_close_white_18dp), BitmapStickerIcon.LEFT_TOP);
        deleteIcon.setIconEvent(new DeleteIconEvent());

        BitmapStickerIcon zoomIcon = new BitmapStickerIcon(ContextCompat.getDrawable(this, R.drawable.sticker_ic_scale_white_18dp),
                BitmapStickerIcon.RIGHT_BOTOM);
        zoomIcon.setIconEvent(new ZoomIconEvent());

        BitmapStickerIcon flipIcon = new BitmapStickerIcon(ContextCompat.getDrawable(this, R.drawable.sticker_ic_flip_white_18dp),
                BitmapStickerIcon.RIGHT_TOP);
        flipIcon.setIconEvent(new FlipHorizontallyEvent());

        BitmapStickerIcon eraseIcon = new BitmapStickerIcon(ContextCompat.getDrawable(this, R.drawable.icon_erase),
                BitmapStickerIcon.LEFT_BOTTOM);
        eraseIcon.setIconEvent(new StickerIconEvent() {
            @Override
            public void onActionUp(StickerView stickerView, MotionEvent event) {
                Sticker currentSticker = stickerView.getCurrentSticker();
                // Only bitmap stickers can be sent to the eraser. For any other sticker, the icon
                // does nothing.
                if (currentSticker instanceof BitmapSticker) {
                    BitmapSticker currentDrawableSticker = (BitmapSticker) currentSticker;
                    Bitmap bitmap = currentDrawableSticker.getBitmap();
                    // The PNG is written on a worker thread so compressing a large bitmap does not
                    // block the UI; the overlay covers the wait.
                    flProgress.setVisibility(View.VISIBLE);
                    new Thread(() -> {
                        File file = FileHelper.createOutputFile(MixerActivity.this);
                        try {
                            FileOutputStream fos = new FileOutputStream(file);
                            // PNG is lossless, so the quality argument of 100 has no effect on the
                            // output.
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                            fos.flush();
                            fos.close();
                            // Starting the activity and hiding the overlay must happen on the UI
                            // thread; the eraser's result comes back as request 1008, which
                            // replaces this sticker's bitmap.
                            runOnUiThread(() -> {
                                Intent intent = new Intent(MixerActivity.this, EraserActivity.class);
                                intent.setData(Uri.fromFile(file));
                                startActivityForResult(intent, 1008);
                                flProgress.setVisibility(View.GONE);
                            });
                        } catch (IOException e) {
                            // On a write failure only the overlay is hidden, and the sticker stays
                            // as it was.
                            e.printStackTrace();
                            runOnUiThread(() -> flProgress.setVisibility(View.GONE));
                        }
                    }).start();
                }
            }

            @Override
            public void onActionDown(StickerView stickerView, MotionEvent event) {

            }

            @Override
            public void onActionMove(StickerView stickerView, MotionEvent event) {

            }
        });
        // Each icon carries its own corner position, so list order only sets which handles are
        // drawn and hit-tested.
        stickerView.setIcons(Arrays.asList(deleteIcon, zoomIcon, flipIcon, eraseIcon));
        stickerView.setBackgroundColor(Color.TRANSPARENT);
        stickerView.setLocked(false);
        stickerView.setConstrained(true);
        stickerView.setDispatchToChild(false);
        stickerView.setOnStickerOperationListener(new StickerView.OnStickerOperationListener() {
            // Tapping empty canvas collapses the layer list, hides the delete button and closes
            // whichever tab is open.
            @Override
            public void onOutsideTouched() {
                layerListView.setExpand(false);
                layerListView.setSelectedSticker(stickerView.getCurrentSticker());
                imgDelete.setVisibility(View.GONE);
                resetTabState();
            }

            @Override
            public void onStickerMoved(@NonNull Sticker sticker) {

            }

            @Override
            public void onStickerDoubleTapped(@NonNull Sticker sticker) {

            }

            @Override
            public void onStickerAdded(@NonNull Sticker sticker) {
                // The layer list is rebuilt from the StickerView so its order matches the drawing
                // order, including the new sticker.
                layerListView.setStickers(stickerView.getStickers());
                layerListView.setSelectedSticker(stickerView.getCurrentSticker());
            }

            @Override
            public void onStickerDeleted(@NonNull Sticker sticker) {
                layerListView.setStickers(stickerView.getStickers());
                layerListView.setSelectedSticker(stickerView.getCurrentSticker());
                imgDelete.setVisibility(View.GONE);
                resetTabState();
            }

            @Override
            public void onStickerDragFinished(@NonNull Sticker sticker) {

            }

            // With the control tab open, its sliders are moved to the clicked sticker's alpha and
            // blur; otherwise onControlClick opens the tab, since controlSelected is false there.
            @Override
            public void onStickerClicked(@NonNull Sticker sticker) {

                imgDelete.setVisibility(View.VISIBLE);
                layerListView.setSelectedSticker(stickerView.getCurrentSticker());
                if (controlSelected) {
                    if (sticker instanceof BitmapSticker) {
                        controlFragment.setAlphaProgress(((BitmapSticker) sticker).getAlpha());
                        controlFragment.setBlurProgress(((BitmapSticker) sticker).getBlur());
                    }

                } else {
                    onControlClick();
                }
            }

            @Override
            public void onStickerTouchedDown(@NonNull Sticker sticker) {

            }

            @Override
            public void onStickerZoomFinished(@NonNull Sticker sticker) {

            }

            @Override
            public void onStickerFlipped(@NonNull Sticker sticker) {

            }
        });
    }

    /**
     * The up arrow this enables arrives as android.R.id.home in onOptionsItemSelected and takes
     * the same path as the back key.
     */
    private void setupToolbar() {
        setSupportActionBar(mToolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    private void removeFragments() {
        if (backgroundFragment != null) {
            hideFragment(backgroundFragment);
        }
        if (controlFragment != null) {
            hideFragment(controlFragment);
        }
    }

    /**
     * Closes both tab fragments and returns both tab buttons to the unselected colour.
     */
    private void resetTabState() {
        removeFragments();
        controlSelected = false;
        backgroundSelected = false;
        btnBackground.setBackgroundColor(ContextCompat.getColor(this, R.color.black));
        btnControl.setBackgroundColor(ContextCompat.getColor(this, R.color.black));
    }

    /**
     * Restores the first measured container size, used when the background becomes a plain colour
     * or is cleared; before the first layout both values are -1, which LayoutParams reads as
     * MATCH_PARENT.
     */
    private void applyContainerSize() {
        ViewGroup.LayoutParams layoutParams = flContain.getLayoutParams();
        layoutParams.width = (int) contentWidth;
        layoutParams.height = (int) contentHeight;
        flContain.setLayoutParams(layoutParams);

    }

    /**
     * Routes layer-list actions to the StickerView, then redraws the list and the canvas where the
     * change is visible in both.
     */
    private void initLayerListListener() {
        layerListView.setListener(new LayerListView.LayerListener() {
            @Override
            public void onLockToggle(Sticker sticker) {
                // Toggles only this sticker's lock; refresh updates the lock icon in the list and
                // invalidate redraws the canvas.
                sticker.setLocked(!sticker.isLocked());
                layerListView.refresh();
                stickerView.invalidate();
            }

            @Override
            public void onLayerSelected(Sticker sticker) {
                // Selecting from the list makes the sticker current on the canvas, the same as
                // tapping it.
                stickerView.setSelectSticker(sticker);
                stickerView.invalidate();

                layerListView.setSelectedSticker(sticker);
            }

            @Override
            public void onLockAll(boolean isLocked) {
                stickerView.setAllLock(isLocked);
                layerListView.refresh();
                stickerView.invalidate();
            }

            @Override
            public void onLayerMoved(int position, int newPosition) {
                stickerView.swapLayers(position, newPosition);
            }
        });
    }

    /**
     * Capture for a new layer: the result returns as request 1004 and goes through
     * loadImageInBackground. If no app can handle the capture Intent, nothing happens.
     */
    private void launchCameraCapture() {
        Intent pickIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (pickIntent.resolveActivity(getPackageManager()) != null) {
            // Create the file where the photo should go
            File photoFile = null;
            try {
                photoFile = FileHelper.createImageFile(MixerActivity.this);
                cameraImagePath = photoFile.getAbsolutePath();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            if (photoFile != null) {
                // The camera app writes through this content URI; getUriForFile throws if the
                // authority does not match a FileProvider configured for the app.
                Uri photoURI = FileProvider.getUriForFile(this,
                        "com.ralvavia.mixmergephoto.provider",
                        photoFile);
                pickIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(Intent.createChooser(pickIntent, getResources().getString(R.string.choose_photo_from)), 1004);
            }
        }
    }

    /**
     * Same capture steps as launchCameraCapture, but the result returns as request 1006 and
     * becomes the background instead of a layer.
     */
    private void launchCameraCaptureWithResult() {
        Intent pickIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (pickIntent.resolveActivity(getPackageManager()) != null) {
            // Create the file where the photo should go
            File photoFile = null;
            try {
                photoFile = FileHelper.createImageFile(MixerActivity.this);
                cameraImagePath = photoFile.getAbsolutePath();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            if (photoFile != null) {
                Uri photoURI = FileProvider.getUriForFile(this,
                        "com.ralvavia.mixmergephoto.provider",
                        photoFile);
                pickIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(Intent.createChooser(pickIntent, getResources().getString(R.string.choose_photo_from)), 1006);
            }
        }
    }

    /**
     * Toggles the background tab; replacing into FrameLayoutMixer also swaps out an open control
     * fragment, so only its flag and button colour need resetting here.
     */
    @OnClick(R.id.btnBackground)
    public void onBackgroundButtonClick() {

        stickerView.deselectSticker();
        if (!backgroundSelected) {
            backgroundSelected = true;
            btnBackground.setBackgroundColor(ContextCompat.getColor(this, R.color.black_dark));
            btnControl.setBackgroundColor(ContextCompat.getColor(this, R.color.black));
            controlSelected = false;
            showFragment(backgroundFragment);
        } else {
            backgroundSelected = false;
            hideFragment(backgroundFragment);
            btnBackground.setBackgroundColor(ContextCompat.getColor(this, R.color.black));
        }
    }

    /**
     * Camera entry of the background list: permission code 1002 leads to
     * launchCameraCaptureWithResult and then request 1006.
     */
    @Override
    public void onCameraSelected(int position) {
        // Below Android 6 ActivityCompat reports the install-time grant to onRequestPermissionsResult.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1002);
    }

    /**
     * Lets the user pick a plain background colour, starting at red, with presets hidden.
     */
    @Override
    public void onPaintingSelected(int position) {
        ColorPickerDialog colorPickerDialog = ColorPickerDialog.newBuilder()
                .setDialogType(ColorPickerDialog.TYPE_CUSTOM)
                .setColor(Color.RED)
                .setAllowPresets(false).create();
        colorPickerDialog.setColorPickerDialogListener(new ColorPickerDialogListener() {
            @Override
            public void onColorSelected(int dialogId, int color) {
                // A colour has no aspect ratio, so the container goes back to its first measured
                // size.
                applyContainerSize();
                // The bitmap is cleared because it would cover the view's background colour.
                imgBackground.setImageBitmap(null);
                imgBackground.setBackgroundColor(color);
            }

            @Override
            public void onDialogDismissed(int dialogId) {

            }
        });
        colorPickerDialog.show(getSupportFragmentManager(), "ColorPicker");
    }


    /**
     * Codes 1004 and 1005 load a new layer, 1006 and 1007 a background, 1008 the erased bitmap and
     * 789 a store background; any other code or a non-OK result is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1004:
                // A capture result may carry no data, so the path stored before launch is used,
                // and the file must exist for anything to load.
                if (resultCode == RESULT_OK && cameraImagePath != null) {
                    File file = new File(cameraImagePath);
                    if (file.exists()) {
                        Uri uri = Uri.fromFile(file);
                        loadImageInBackground(uri);
                    }
                }
                break;
            case 1005:
                // Gallery picks return the chosen image's URI in the result Intent.
                if (resultCode == RESULT_OK && data != null) {
                    Uri uri = data.getData();
                    if (uri != null) {
                        loadImageInBackground(uri);
                    }
                }
                break;
            case 1006:
                if (resultCode == RESULT_OK && cameraImagePath != null) {
                    File file = new File(cameraImagePath);
                    if (file.exists()) {
                        Uri uri = Uri.fromFile(file);
                        loadBackgroundFromUri(uri);
                    }
                }
                break;
            case 1007:
                if (resultCode == RESULT_OK && data != null) {
                    Uri uri = data.getData();
                    if (uri != null) {
                        loadBackgroundFromUri(uri);
                    }
                }
                break;
            case 1008:
                // The eraser returns its output path under "image_path", and it replaces the
                // bitmap of whichever sticker is current when the result arrives.
                if (resultCode == RESULT_OK && data != null && data.hasExtra("image_path")) {
                    String outPath = data.getStringExtra("image_path");
                    Sticker sticker = stickerView.getCurrentSticker();
                    if (sticker instanceof BitmapSticker) {
                        try {
                            Bitmap editedBitmap = BitmapFactory.decodeFile(outPath);
                            BitmapSticker stickerImage = (BitmapSticker) sticker;
                            stickerImage.setBitmap(editedBitmap);

                            stickerView.invalidate();
                        } catch (OutOfMemoryError error) {
                            error.printStackTrace();

                        }
                    }

                }
                break;
            // The store can return a local file path, which loads at once, or a Background to
            // download first through progressDialog.
            case 789:
                if (resultCode == RESULT_OK && data != null) {
                    Background background = Objects.requireNonNull(data).getParcelableExtra("background_key");
                    String filePath = data.getStringExtra("file_path_key");
                    if (filePath != null) {
                        loadBackgroundFromPath(filePath);
                    }
                    if ((background != null)) {
                        // Index 0 is the full path handed to download, and index 1 the name, which
                        // onFinish also uses as the saved file's name in the background folder.
                        final String[] pathAndName = {Objects.requireNonNull(background).getFullPath(), background.getName()};
                        progressDialog.show();
                        progressDialog.loadImage(background.getThumbPath());
                        progressDialog.download(pathAndName);
                        progressDialog.setListener(new DownloadDialog.DownloadListener() {
                            @Override
                            public void onFinish() {
                                // After the download the file is looked up in the background
                                // folder, shown as the background and added to the background
                                // list.
                                DialogUtils.dismissDialog(progressDialog);
                                File saveFolder = FileHelper.getBackgroundFolder(getApplicationContext());
                                if (saveFolder != null) {
                                    File file = new File(saveFolder, pathAndName[1]);
                                    String outFilePath = file.getAbsolutePath();
                                    loadBackgroundFromPath(outFilePath);
                                    backgroundFragment.addBackground(new Background(outFilePath, pathAndName[1], outFilePath));
                                }

                            }

                            @Override
                            public void onCancel() {
                                progressDialog.dismiss();

                            }
                        });
                    }


                }
                break;
        }

    }

    /**
     * The interstitial is shown first, and the exit dialog only after the ad closes;
     * super.onBackPressed is not called, so the activity finishes only from the dialog's confirm.
     */
    @Override
    public void onBackPressed() {
        InterstitialAdManager.getInstance().showInterstitial(this, new InterstitialAdManager.AdClosedListener() {
            @Override
            public void onAdClosed() {
                // The activity may have been destroyed while the ad was on screen, and a dialog
                // cannot be shown on a destroyed activity.
                if (!isDestroyed()) {
                    exitDialog = new ExitDialog(MixerActivity.this);
                    exitDialog.setListener(() -> {
                        exitDialog.dismiss();
                        MixerActivity.this.finish();
                    });
                    exitDialog.show();
                }
            }
        });
    }

    /**
     * Clears the selection and closes both tabs before asking for the image source.
     */
    @OnClick(R.id.btnCamera)
    public void onCameraClick() {
        stickerView.deselectSticker();
        resetTabState();
        showImageSourceDialog();

    }

    /**
     * Needs a selected sticker, else only a message is shown; with one it toggles the control tab.
     */
    @OnClick(R.id.btnControl)
    public void onControlClick() {
        Sticker currentSticker = stickerView.getCurrentSticker();

        if (currentSticker == null) {
            Toast.makeText(this, this.getString(R.string.message_select_photo), Toast.LENGTH_SHORT).show();
        } else {
            if (!controlSelected) {
                controlSelected = true;
                btnControl.setBackgroundColor(ContextCompat.getColor(this, R.color.black_dark));
                btnBackground.setBackgroundColor(ContextCompat.getColor(this, R.color.black));
                backgroundSelected = false;
                // For a sticker that is not a bitmap sticker the tab is marked open but no
                // fragment is shown.
                if (currentSticker instanceof BitmapSticker) {
                    BitmapSticker sticker = (BitmapSticker) currentSticker;
                    final int alpha = sticker.getAlpha();
                    final int blur = sticker.getBlur();
                    // A fresh fragment is built each time, so its sliders start at this sticker's
                    // alpha and blur.
                    controlFragment = ControlFragment.newInstance(alpha, blur);
                    showFragment(controlFragment);
                }
            } else {
                // Closing the tab also deselects the sticker and hides the delete button.
                controlSelected = false;
                stickerView.deselectSticker();
                imgDelete.setVisibility(View.GONE);
                hideFragment(controlFragment);
                btnControl.setBackgroundColor(ContextCompat.getColor(this, R.color.black));
            }

        }
    }

    /**
     * ButterKnife.bind has to run after setContentView and before setupToolbar and
     * initStickerView, which use the bound views.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindowManager().getDefaultDisplay().getSize(screenSize);
        setContentView(R.layout.activity_mixer);
        setTransparentStatusBar();
        ButterKnife.bind(this);
        setupToolbar();
        initStickerView();
        initLayerListListener();
        progressDialog = new DownloadDialog(this);
        // Default fragment
        showFragment(backgroundFragment);
        // Matches the flag and button colour to the background fragment shown as the starting tab.
        backgroundSelected = true;
        btnBackground.setBackgroundColor(ContextCompat.getColor(this, R.color.black_dark));
        // The listener stays registered, but only the first layout is recorded: with a first
        // layout of 1080×1500, later layouts after a background shrinks the container to 1080×810
        // leave the bounds at 1080×1500.
        flContain.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            if (contentWidth < 0 && contentHeight < 0) {
                contentWidth = flContain.getWidth();

                contentHeight = flContain.getHeight();
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }

    /**
     * After confirmation, removes every sticker, clears the background image and colour and
     * restores the container size.
     */
    @OnClick(R.id.imgDeleteAll)
    public void onDeleteAllClick() {
        DeleteAllDialog deleteAllDialog = new DeleteAllDialog(this);
        deleteAllDialog.setListener(new ConfirmListener() {
            @Override
            public void onConfirm() {
                stickerView.removeAllStickers();
                layerListView.setStickers(stickerView.getStickers());
                imgBackground.setImageBitmap(null);
                imgBackground.setBackgroundColor(Color.TRANSPARENT);
                applyContainerSize();

            }

            @Override
            public void onCancel() {

            }
        });
        deleteAllDialog.show();
    }

    /**
     * Removes only the current sticker and hands the shrunken list to the layer list.
     */
    @OnClick(R.id.imgDelete)
    public void onDeleteClick() {
        stickerView.removeCurrentSticker();
        layerListView.setStickers(stickerView.getStickers());
    }

    /**
     * Dialogs still showing when the activity is destroyed would leak their windows, so both are
     * dismissed here.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        DialogUtils.dismissDialog(progressDialog);
        DialogUtils.dismissDialog(exitDialog);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            // Sends the toolbar's up arrow through onBackPressed, so it also shows the ad and the
            // exit dialog.
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.itemDone:
                // Deselecting first keeps the selection frame and corner icons out of the saved
                // image.
                stickerView.deselectSticker();
                flProgress.setVisibility(View.VISIBLE);
                // The file is created and the container is saved on a worker thread;
                // EditorLaunchCallback receives the output file.
                new Thread(() -> {
                    File file = FileHelper.createOutputFile(MixerActivity.this);
                    FileUtils.saveViewToFile(flContain, file.getAbsolutePath(), 100, new EditorLaunchCallback(MixerActivity.this, file));
                }).start();
                return true;

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Each code continues its flow only if the first result is a grant; a denial or an interrupted
     * request, which gives an empty array, does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1000:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    launchCameraCapture();
                }
                break;
            case 1001:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // Gallery pick for a new layer; the chosen URI returns as request 1005.
                    Intent pickIntent = new Intent(Intent.ACTION_PICK);
                    pickIntent.setType("image/*");
                    startActivityForResult(Intent.createChooser(pickIntent, getResources().getString(R.string.choose_photo_from)), 1005);

                }
                break;
            case 1002:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    launchCameraCaptureWithResult();
                }
                break;
            case 1003:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Gallery pick for the background; the chosen URI returns as request 1007.
                    Intent pickIntent = new Intent(Intent.ACTION_PICK);
                    pickIntent.setType("image/*");
                    startActivityForResult(Intent.createChooser(pickIntent, getResources().getString(R.string.choose_photo_from)), 1007);
                }

                break;
        }
    }

    /**
     * This two-argument variant is only invoked for activities that persist across reboots; the
     * body stores nothing.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState, @NonNull PersistableBundle outPersistentState) {


    }

    /**
     * replace swaps out whatever fragment is in FrameLayoutMixer, so at most one tab is shown;
     * commitAllowingStateLoss lets this run even after the state has been saved.
     */
    private void showFragment(Fragment fragment) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.FrameLayoutMixer, fragment);
        transaction.commitAllowingStateLoss();
    }

    /**
     * The worker thread only starts the Glide request; the decoded bitmap is passed to
     * BitmapLoadListener, and submit's future is not kept.
     */
    private void loadImageInBackground(Uri uri) {
        flProgress.setVisibility(View.VISIBLE);
        new Thread(() -> Glide.with(MixerActivity.this)
                .asBitmap()
                .load(uri)
                .listener(new BitmapLoadListener(MixerActivity.this))
                .submit()).start();
    }

    /**
     * Fits the container inside the first measured bounds with the bitmap's aspect ratio. With
     * bounds 1080×1500 (ratio 0.72), a 4000×3000 bitmap (1.33) is wider and gives 1080×810, while
     * a 1000×2000 bitmap (0.5) is taller and gives 750×1500. A null bitmap leaves the size
     * unchanged.
     */
    private void fitContainerToBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            ViewGroup.LayoutParams layoutParams = flContain.getLayoutParams();
            float w_bm = bitmap.getWidth();
            float h_bm = bitmap.getHeight();
            int w_target = (int) contentWidth;
            int h_target = (int) contentHeight;
            float r_bm = w_bm / h_bm;
            float r_target = contentWidth / contentHeight;
            if (r_bm > r_target) {
                layoutParams.width = w_target;
                layoutParams.height = (int) (contentWidth * h_bm / w_bm);
            } else {
                layoutParams.height = h_target;
                layoutParams.width = (int) (contentHeight * w_bm / h_bm);
            }
            flContain.setLayoutParams(layoutParams);

        }
    }

    /**
     * Counterpart of onAlphaChanged for the blur slider: only a current bitmap sticker takes the
     * value, then the view is redrawn.
     */
    @Override
    public void onBlurChanged(int value) {
        Sticker sticker = stickerView.getCurrentSticker();
        if (sticker instanceof BitmapSticker) {
            ((BitmapSticker) sticker).setBlur(value);
            stickerView.invalidate();
        }
    }

    @Override
    public void onThumbnailSelected(String bitmapPath) {
        loadBackgroundFromPath(bitmapPath);
    }

    /**
     * Clears any plain colour so only the loaded image shows; the container is resized once the
     * bitmap is ready. Both listener methods return false, so Glide still updates the view itself,
     * and a failed load leaves the size unchanged.
     */
    public void loadBackgroundFromUri(final Uri path) {
        imgBackground.setBackgroundColor(Color.TRANSPARENT);
        Glide.with(MixerActivity.this)
                .asBitmap()
                .load(path)
                .listener(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        fitContainerToBitmap(resource);
                        return false;
                    }
                })
                .into(imgBackground);

    }

    public void loadBackgroundFromPath(final String path) {
        // This can run from the download callback after the activity is gone, and Glide.with
        // throws for a destroyed activity.
        if (!isDestroyed()) {
            imgBackground.setBackgroundColor(Color.TRANSPARENT);
            Glide.with(MixerActivity.this)
                    .asBitmap()
                    .load(path)
                    .listener(new RequestListener<Bitmap>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                            fitContainerToBitmap(resource);
                            return false;
                        }
                    })
                    .into(imgBackground);

        }

    }

    /**
     * Removes the tab fragment; a null fragment, such as a control tab never opened, is skipped.
     */
    private void hideFragment(Fragment fragment) {
        if (fragment != null) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.remove(fragment);
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * Gallery entry of the background list: permission code 1003 leads to the pick that returns as
     * request 1007.
     */
    @Override
    public void onImageSelected(int position) {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1003);
    }

    @Override
    public void onStoreClick() {
        // The store opens only after the interstitial closes, and its choice returns as request
        // 789.
        InterstitialAdManager.getInstance().showInterstitial(this, new InterstitialAdManager.AdClosedListener() {
            @Override
            public void onAdClosed() {
                Intent pickIntent = new Intent(MixerActivity.this, StoreBackgroundActivity.class);
                startActivityForResult(pickIntent, 789);
            }
        });

    }
}
