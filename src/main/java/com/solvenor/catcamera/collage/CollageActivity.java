/*
 * Runs a photo collage editor: it arranges the picked photos in a SquarePuzzleView and lets the
 * user open one tool panel at a time in a detail container (layout, filter, border, corner,
 * background, overlay, stickers, text, shape colour, per-piece tools). The composed photoLayout is
 * then saved to a temp file. Bitmaps are decoded with Glide on worker threads and handed back
 * through runOnUiThread, and filters run on a hidden ImageGLSurfaceView whose result callbacks
 * write into the shared bitmaps list. The lists imagePaths, bitmaps and filterConfigs are kept
 * index-aligned with the puzzle pieces, and currentTool records the open panel so that a back
 * press closes it before offering to save. With a single photo the activity keeps two entries:
 * index 0 is a blurred background and index 1 is the photo itself.
 */
package com.solvenor.catcamera.collage;

import static app.editor.panels.ToolCategory.BACKGROUND_TYPE;
import static app.editor.panels.ToolCategory.BORDER_TYPE;
import static app.editor.panels.ToolCategory.CORNER_TYPE;
import static app.editor.panels.ToolCategory.FILTER_TYPE;
import static app.editor.panels.ToolCategory.LAYOUT_TYPE;
import static app.editor.panels.ToolCategory.OVERLAY_TYPE;
import static app.editor.panels.ToolCategory.SHAPE_COLOR_TYPE;
import static app.editor.panels.ToolCategory.STICKER_TYPE;
import static app.editor.panels.ToolCategory.TEXT_TYPE;
import static app.editor.panels.ToolCategory.TOOLS_TYPE;
import static app.editor.panels.ToolCategory.UNKNOWN;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.transition.TransitionManager;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Layout;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.transition.ChangeBounds;
import androidx.transition.Transition;

import app.adapter.filter.FilterAdapter;
import app.adapter.filter.FilterListener;
import app.base.BitmapUtils;
import app.editor.FilterFragment;
import app.editor.panels.BackgroundFragment;
import app.editor.panels.BorderColorFragment;
import app.editor.panels.OverlayFragment;
import app.editor.panels.StickerFragment;
import app.editor.panels.ToolCategory;
import app.editor2.TextEditorFragment;
import app.prefs.CropCallback;
import app.prefs.FileUtils;
import app.prefs.ImageFlipUtils;
import app.prefs.StickerRepository;
import app.puzzle.BorderFragment;
import app.puzzle.CornerFragment;
import app.puzzle.PuzzleAdapter;
import app.puzzle.PuzzleLayoutFragment;
import app.puzzle.PuzzleUtils;
import app.puzzle.ToolsFragment;
import app.layout.straight.FreeLayout;
import app.sticker.StickerActionListener;
import app.ui2.DownloadDialog;
import app.ui2.FontSelectDialog;

import com.bumptech.glide.Glide;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.xiaopo.flying.puzzle.straight.ShapePuzzleLayout;
import com.xiaopo.flying.sticker.BitmapStickerIcon;
import com.xiaopo.flying.sticker.DeleteIconEvent;
import com.xiaopo.flying.sticker.DrawableSticker;
import com.xiaopo.flying.sticker.R;
import com.xiaopo.flying.sticker.Sticker;
import com.xiaopo.flying.sticker.StickerIconEvent;
import com.xiaopo.flying.sticker.TextSticker;
import com.xiaopo.flying.sticker.ZoomIconEvent;
import com.xiaopo.flying.sticker.FlipHorizontallyEvent;

import com.darsh.multipleimageselect.activities.AlbumSelectActivity;
import com.darsh.multipleimageselect.models.Image;
import com.flask.colorpicker.ColorPickerView;
import com.solvenor.catcamera.CropImageActivity;
import com.solvenor.catcamera.adapter.filters.FilterItem;
import com.solvenor.catcamera.adapter.sticker.models.StickerIcon;
import com.solvenor.catcamera.commom.BaseActivity;
import com.solvenor.catcamera.frame.EffectActivity;
import com.solvenor.catcamera.frame.models.Background;
import com.solvenor.catcamera.frame.models.Overlay;
import com.solvenor.catcamera.photoeditor.TextInfo;
import com.solvenor.catcamera.widget.BottomDetailBar;
import com.solvenor.catcamera.widget.CollageToolsView;
import com.solvenor.catcamera.widget.ImageDetailToolsView;
import com.xiaopo.flying.puzzle.PuzzleLayout;
import com.xiaopo.flying.puzzle.SquarePuzzleView;
import com.xiaopo.flying.sticker.StickerView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.wysaid.nativePort.CGENativeLibrary;
import org.wysaid.view.ImageGLSurfaceView;

/**
 * Every listener interface here is a callback from the tool panels, the bottom bar or the puzzle
 * adapter, and each one leads back into the shared state below, so the whole editor lives in this
 * one activity.
 */
public class CollageActivity extends BaseActivity implements CollageToolsView.OnCollageToolsClickListener,
        BottomDetailBar.OnDetailBarClickListener, PuzzleAdapter.OnPuzzleSelectedListener,
        ImageDetailToolsView.OnFrameDetailToolsClickListener,
        OverlayFragment.OverlayListener, BorderFragment.OnBorderChangeListener,
        CornerFragment.OnCornerChangeListener, BackgroundFragment.BackgroundListener,
        BorderColorFragment.ColorListener, StickerFragment.StickerListener, TextEditorFragment.TextEditorListener,
        FilterListener, FilterFragment.IntensityListener {

    /**
     * The 1f factor forces float division, so the value is 35 / 50 = 0.7; plain integer division
     * would give 0.
     */
    public static final float DEFAULT_RADIAN = 1f * 35 / 50;
    public static final float DEFAULT_PIECE_PADDING = 10;
    /**
     * Picker request codes, dispatched in onActivityResult; crop and effect results use the
     * literal codes 1000 and 1001 instead.
     */
    public static final int REQUEST_ADD_IMAGES = 1202;
    public static final int REQUEST_REPLACE_IMAGES = 1203;
    public static final int DEFAULT_BORDER = 10;
    public static final int DEFAULT_CORNER = 0;
    public static final int REQUEST_PICK_IMAGES = 1204;
    public static final String EVENT_CATEGORY = "collage_event";
    /**
     * Upper end of the shape padding slider: loadShapePaddingBar maps progress 0..100 linearly
     * onto 0..30.
     */
    public static final float MAX_SHAPE_PADDING = 30;

    /**
     * Registered globally with CGENativeLibrary in initFragments and also handed to
     * filterFragment, so the native filter code and the panel read named images through the same
     * loader.
     */
    public CGENativeLibrary.LoadImageCallback loadImageCallback;
    public Toolbar toolbar;
    public ConstraintLayout rootView;
    public LinearLayout toolsContainer;
    public CollageToolsView collageTools;
    public BottomDetailBar bottomDetailBar;
    public LinearLayout detailContainer;
    public SquarePuzzleView puzzleView;
    public ProgressBar progressBar;
    public ImageView filterImageView;
    public FrameLayout detailFrame;
    public ConstraintLayout photoLayout;
    public StickerView stickerView;
    public ConstraintLayout blurSizeLayout;
    public SeekBar radianSeekBar;
    public SeekBar shapePaddingSeekBar;
    public ImageGLSurfaceView glSurfaceView;
    /**
     * True between onStart and onStop; loadBitmaps checks it before touching the puzzle view from
     * its posted UI task.
     */
    public boolean isActive;
    /** Set when loadBitmaps' posted task came while the activity was stopped. */
    public boolean bitmapsPending;
    /**
     * Gates the piece-selection listener: only the first selection opens the per-piece tools
     * panel, and closing that panel sets the flag back to true.
     */
    public boolean firstPieceSelect = true;
    public List<Image> images;
    /**
     * One path per puzzle slot; with a single picked image appendImagePaths stores the path twice,
     * so indices 0 and 1 both exist.
     */
    public List<String> imagePaths = new ArrayList<>();
    /**
     * Stays null until the first loadBitmaps run decodes the images; after that it is reused, and
     * later code swaps single entries in place by index.
     */
    public List<Bitmap> bitmaps;
    public PuzzleLayout puzzleLayout;
    public ConstraintSet constraintSet;
    /**
     * UNKNOWN means no panel is open; every tool opener compares against it with hasSameLabel to
     * avoid reopening the same panel.
     */
    public ToolCategory currentTool;
    public PuzzleLayoutFragment layoutFragment;
    public FilterFragment filterFragment;
    public ToolsFragment toolsFragment;
    public BorderFragment borderFragment;
    public CornerFragment cornerFragment;
    public OverlayFragment overlayFragment;
    public BackgroundFragment backgroundFragment;
    public BorderColorFragment shapeColorFragment;
    public TextEditorFragment textEditorFragment;
    public StickerFragment stickerFragment;
    /**
     * Set by nearly every edit and cleared only after a successful save; when true and no panel is
     * open, a back press asks whether to save.
     */
    public boolean needsSave;
    public boolean isOneImage;
    /**
     * In one-image mode sourceBitmap is the photo, baseBitmap is the unblurred background source
     * and currentBitmap is the blurred background that sits at bitmaps index 0.
     */
    public Bitmap sourceBitmap, currentBitmap, baseBitmap;
    public DownloadDialog downloadDialog;
    /**
     * Blur amount applied to the background, kept so that a new base bitmap is blurred to the
     * level the slider already shows.
     */
    public float blurLerp;
    public float radian;
    public float shapePadding;
    public boolean fontsLoaded;
    public ArrayList<Typeface> fonts;
    public ArrayList<String> fontNames;
    /**
     * Used by the sequential filter chain started in loadPuzzleImage, which renders every slot one
     * after another.
     */
    public ImageGLSurfaceView.QueryResultBitmapCallback renderCallback;
    /**
     * Used for single-piece results from crop and replace, which update only the currently handled
     * piece.
     */
    public ImageGLSurfaceView.QueryResultBitmapCallback filterCallback;
    /**
     * Slot being rendered by the chain; it is a single shared field, which is why the chain
     * renders one index at a time and never in parallel.
     */
    public int loadingPosition;
    /**
     * True while a chain runs; a chain asked for meanwhile sets chainPending, and the running one
     * starts again from index 0 at its next step instead of a second chain running beside it.
     */
    public boolean chainRunning, chainPending;
    /**
     * Config that the chain applies to every slot; applyFilter sets it and onIntensityChanged
     * reuses it.
     */
    public String currentFilterConfig;
    /**
     * Per-slot filter configs, filled with one empty string per image at start and rewritten whole
     * by applyFilter or per slot by setFilterConfig.
     */
    public List<String> filterConfigs;
    public float filterIntensity;

    /**
     * Defaults: needsSave starts true, so leaving without edits still prompts; blurLerp 1 gives
     * full blur; radian 0.7 and padding 10 feed free-form layouts.
     */
    public CollageActivity() {
        constraintSet = new ConstraintSet();
        currentTool = ToolCategory.UNKNOWN;
        needsSave = true;
        blurLerp = 1;
        radian = DEFAULT_RADIAN;
        shapePadding = DEFAULT_PIECE_PADDING;
        fontsLoaded = false;
        fonts = new ArrayList<>();
        fontNames = new ArrayList<>();
        filterConfigs = new ArrayList<>();
        filterIntensity = 1f;
    }


    /**
     * Loads a cropped file returned by CropImageActivity, filters it with the slot's stored config
     * and lets filterCallback place the result.
     */
    private void loadCroppedImage(final String path) {
        // An empty path means the crop produced nothing, so only a toast is shown and no thread is
        // started.
        if (TextUtils.isEmpty(path)) {
            Toast.makeText(this, app.R.string.error_when_crop_image, Toast.LENGTH_SHORT).show();
            return;
        }
        // Glide's get() blocks until decoding finishes, so it must run off the main thread; view
        // updates are posted back through runOnUiThread.
        new Thread(() -> {
            Point size = BitmapUtils.getInstance(this).getScreenSize();
            try {
                // The target is a square whose side is the screen width, the same size used for
                // the other full-size decodes here.
                final Bitmap bitmap = Glide.with(this)
                        .asBitmap()
                        .load(path)
                        .submit(size.x, size.x)
                        .get();

                runOnUiThread(() -> {
                    if (isOneImage) {
                        sourceBitmap = bitmap;
                        // Remove-then-add at index 1 replaces the photo path while keeping the
                        // two-entry layout of one-image mode.
                        imagePaths.remove(1);
                        imagePaths.add(1, path);
                        glSurfaceView.setImageBitmap(bitmap);
                        glSurfaceView.setFilterIntensity(filterIntensity);
                        // One-image mode keeps a single filter config at index 0, because
                        // setFilterConfig clears the list down to one entry there.
                        glSurfaceView.setFilterWithConfig(filterConfigs.get(0));
                        // The result arrives in filterCallback, which in one-image mode replaces
                        // the photo and also rebuilds the blurred background from it.
                        glSurfaceView.getResultBitmap(filterCallback);
                    } else {
                        int handlingPiecePosition = puzzleView.getHandlingPiecePosition();
                        // A negative handling position (no piece selected) or one past the bitmaps
                        // list skips the update entirely.
                        if (handlingPiecePosition >= 0 && handlingPiecePosition < bitmaps.size()) {
                            imagePaths.remove(handlingPiecePosition);
                            imagePaths.add(handlingPiecePosition, path);
                            glSurfaceView.setImageBitmap(bitmap);
                            glSurfaceView.setFilterIntensity(filterIntensity);
                            glSurfaceView.setFilterWithConfig(filterConfigs.get(handlingPiecePosition));
                            glSurfaceView.getResultBitmap(filterCallback);
                        }
                    }

                });

            } catch (InterruptedException | ExecutionException | OutOfMemoryError e) {
                e.printStackTrace();
                runOnUiThread(() -> Toast.makeText(this, app.R.string.error_when_crop_image,
                        Toast.LENGTH_SHORT).show());

            }


        }).start();

    }

    /**
     * Loads the image produced by EffectActivity; unlike the crop path, the bitmap is placed
     * directly and is not passed through the GL filter again.
     */
    private void loadEffectResult(final String path) {
        if (TextUtils.isEmpty(path)) {
            Toast.makeText(this, app.R.string.error_when_effect_image, Toast.LENGTH_SHORT).show();
            return;
        }
        new Thread(() -> {
            Point size = BitmapUtils.getInstance(this).getScreenSize();
            try {
                final Bitmap bitmap = Glide.with(this)
                        .asBitmap()
                        .load(path)
                        .submit(size.x, size.x)
                        .get();

                runOnUiThread(() -> {
                    if (isOneImage) {
                        // replaceSourceBitmap recycles the previous photo and stores a mutable
                        // copy at bitmaps index 1.
                        replaceSourceBitmap(bitmap);
                        imagePaths.remove(1);
                        imagePaths.add(1, path);
                    } else {
                        int handlingPiecePosition = puzzleView.getHandlingPiecePosition();
                        if (handlingPiecePosition >= 0 && handlingPiecePosition < bitmaps.size()) {
                            // bitmaps, the puzzle piece and imagePaths are updated at the same
                            // index so the three lists stay aligned.
                            bitmaps.remove(handlingPiecePosition);
                            bitmaps.add(handlingPiecePosition, bitmap);
                            puzzleView.replace(bitmap, path);
                            imagePaths.remove(handlingPiecePosition);
                            imagePaths.add(handlingPiecePosition, path);
                        }
                    }

                });

            } catch (InterruptedException | ExecutionException e) {
                e.printStackTrace();
                runOnUiThread(() -> Toast.makeText(this, app.R.string.error_when_crop_image,
                        Toast.LENGTH_SHORT).show());

            }


        }).start();

    }

    /**
     * Only free-form layouts have shape borders, so for any other layout the call is ignored;
     * Color.parseColor throws IllegalArgumentException on a malformed string.
     */
    private void setShapeBorderColor(String color) {
        if (!(puzzleLayout instanceof FreeLayout)) {
            return;
        }
        puzzleView.setShapeBorderColor(Color.parseColor(color));
        puzzleView.invalidate();
    }

    @Override
    public void onPuzzleSelected(PuzzleLayout layout, int position) {
        // Picking the layout that is already active does nothing, which avoids a needless reload.
        if (layout != puzzleLayout) {
            if (layout instanceof ShapePuzzleLayout) {
                // Free-form layouts are rebuilt from the adapter position and given the current
                // shapePadding and radian, so slider values survive a layout change.
                puzzleLayout = PuzzleUtils.createFreeLayout(position);
                ((ShapePuzzleLayout) puzzleLayout).setShapePadding(shapePadding);
                ((ShapePuzzleLayout) puzzleLayout).setRadian(radian);
            } else
                puzzleLayout = layout;
            puzzleView.setPuzzleLayout(puzzleLayout);
            // Since bitmaps is already filled, loadBitmaps skips decoding and only spreads the
            // existing bitmaps over the new layout's slots.
            loadBitmapsAsync();
        }
    }

    /**
     * An item with an empty nameBitmap is a built-in config and is applied at once; LUT items are
     * applied only once their file is cached, downloading it first if needed.
     */
    public void pickFilter(FilterItem filterItem, final int position) {
        if (TextUtils.isEmpty(filterItem.getNameBitmap())) {
            applyFilter(filterItem);
            return;
        }
        if (FileUtils.filterFileExists(this, filterItem)) {
            applyFilter(filterItem);
        } else {
            // The download listener drives downloadDialog through start, progress, success or
            // failure; on a missing connection a toast is added to the failed state.
            FileUtils.downloadFilter(this, filterItem, new StickerActionListener() {
                @Override
                public void onUpdate(boolean noInternet, String description) {
                    if (noInternet) {
                        Toast.makeText(CollageActivity.this, app.R.string.error_internet, Toast.LENGTH_SHORT).show();
                    }
                    downloadDialog.showFailed();
                }

                @Override
                public void onClose() {
                    downloadDialog.show();
                    downloadDialog.loadImage(filterItem.getThumbnail());
                    downloadDialog.showDownloading();

                }

                @Override
                public void onReset() {
                    downloadDialog.showSuccess();
                    // The fragment is told which position finished downloading before the filter
                    // is applied, so the list can update that item.
                    filterFragment.notifyFilterChanged(position);
                    applyFilter(filterItem);

                }

                @Override
                public void onSelect(int progress) {
                    downloadDialog.setProgress(progress);
                }
            });
        }
    }

    /**
     * Builds the config string, gives it to every slot and starts rendering all slots from index
     * 0.
     */
    private void applyFilter(FilterItem filterItem) {

        if (TextUtils.isEmpty(filterItem.getNameBitmap())) {
            currentFilterConfig = filterItem.getConfig();
        } else {
            // A LUT item becomes a config that names its file, for example nameBitmap "abc.png"
            // gives "@adjust lut abc.png"; the native library reads that file through
            // loadImageCallback.
            currentFilterConfig = "@adjust lut " + filterItem.getNameBitmap();
        }

        // The list is rebuilt with imagePaths.size() copies, so in one-image mode it briefly holds
        // two equal entries.
        filterConfigs.clear();
        for (int i = 0; i < imagePaths.size(); i++) {
            filterConfigs.add(currentFilterConfig);
        }
        // The progress bar is hidden again by renderCallback once the last index has rendered.
        progressBar.setVisibility(View.VISIBLE);
        loadPuzzleImage(0);

    }

    /**
     * Stores the config an effect was made with: one-image mode keeps a single entry, otherwise
     * the handled piece's slot is overwritten.
     */
    private void setFilterConfig(String filterConfig) {
        if (isOneImage) {
            filterConfigs.clear();
            filterConfigs.add(filterConfig);
        } else {
            int position = puzzleView.getHandlingPiecePosition();
            // The handling position is used as an index without a range check, so a piece must be
            // selected when this runs.
            filterConfigs.remove(position);
            filterConfigs.add(position, filterConfig);
        }

    }

    /**
     * Replaces the handled piece (or the only photo) with the first picked image, then filters it
     * through filterCallback.
     */
    private void replaceImages(ArrayList<Image> imagePicked) {
        Point size = BitmapUtils.getInstance(this).getScreenSize();
        // An empty pick is ignored; only the first picked image is ever used.
        if (imagePicked.size() > 0) {
            new Thread(() -> {
                try {
                    final Bitmap bitmap = Glide.with(CollageActivity.this)
                            .asBitmap()
                            .load(imagePicked.get(0).path)
                            .submit(size.x, size.x)
                            .get();
                    if (isOneImage) {
                        images.clear();
                        images.add(imagePicked.get(0));
                        images.add(imagePicked.get(0)); // add 2 images
                        // imagePaths is rebuilt from images, whose two entries make
                        // appendImagePaths add two paths without its own duplication step.
                        imagePaths.clear();
                        appendImagePaths(images);
                        glSurfaceView.setImageBitmap(bitmap);
                        glSurfaceView.setFilterIntensity(filterIntensity);
                        glSurfaceView.setFilterWithConfig(filterConfigs.get(0));
                        glSurfaceView.getResultBitmap(filterCallback);
                    } else {
                        int handlingPiecePosition = puzzleView.getHandlingPiecePosition();
                        // images and imagePaths are replaced whenever a piece is selected, but the
                        // bitmap is filtered only when the position also exists in bitmaps.
                        if (handlingPiecePosition >= 0) {
                            images.remove(handlingPiecePosition);
                            images.add(handlingPiecePosition, imagePicked.get(0));
                            imagePaths.remove(handlingPiecePosition);
                            imagePaths.add(handlingPiecePosition, imagePicked.get(0).path);
                            if (handlingPiecePosition < bitmaps.size()) {
                                glSurfaceView.setImageBitmap(bitmap);
                                glSurfaceView.setFilterIntensity(filterIntensity);
                                glSurfaceView.setFilterWithConfig(filterConfigs.get(handlingPiecePosition));
                                glSurfaceView.getResultBitmap(filterCallback);
                            }
                        }

                    }

                } catch (NullPointerException | InterruptedException | ExecutionException | OutOfMemoryError e) {
                    e.printStackTrace();
                }
            }).start();

        }


    }

    /**
     * Loads a picked image as the backdrop: one-image mode sets it as the blurred base bitmap,
     * collage mode sets it as the puzzle view's background drawable.
     */
    private void loadBackgroundImage(ArrayList<Image> imagePicked) {
        if (imagePicked.size() > 0) {
            Point size = BitmapUtils.getInstance(this).getScreenSize();
            new Thread(() -> {
                try {
                    if (isOneImage) {
                        final Bitmap bitmap = Glide.with(this)
                                .asBitmap()
                                .load(imagePicked.get(0).path)
                                .submit(size.x, size.x)
                                .get();
                        runOnUiThread(() -> setBaseBitmap(bitmap));
                    } else {
                        // This chain's result is cast to Drawable instead of Bitmap, matching
                        // setBackgroundDrawable.
                        final Drawable drawable = Glide.with(this)
                                .asDrawable()
                                .load(imagePicked.get(0).path)
                                .submit(size.x, size.x)
                                .get();
                        runOnUiThread(() -> setBackgroundDrawable(drawable));
                    }
                } catch (InterruptedException | ExecutionException e) {
                    e.printStackTrace();
                }
            }).start();
        }
    }

    @Override
    public void onFilterClicked(FilterAdapter adapter, FilterItem filterItem, int position, View view) {
        pickFilter(filterItem, position);
    }

    /**
     * Same cache-or-download flow as filters; after a download the background is applied and then
     * marked as selected in the fragment.
     */
    @Override
    public void onBackgroundSelected(Background background) {
        if (FileUtils.backgroundFileExists(this, background)) {
            applyBackground(background);
        } else {
            FileUtils.downloadBackground(this, background, new StickerActionListener() {
                @Override
                public void onUpdate(boolean noInternet, String description) {
                    if (noInternet) {
                        Toast.makeText(CollageActivity.this, app.R.string.error_internet, Toast.LENGTH_SHORT).show();
                    }
                    downloadDialog.showFailed();
                }

                @Override
                public void onClose() {
                    downloadDialog.show();
                    downloadDialog.loadImage(background.getThumb());
                    downloadDialog.showDownloading();

                }

                @Override
                public void onReset() {
                    downloadDialog.showSuccess();
                    applyBackground(background);
                    backgroundFragment.selectBackground(background);

                }

                @Override
                public void onSelect(int progress) {
                    downloadDialog.setProgress(progress);
                }
            });
        }
    }

    /**
     * One-image mode decodes the stored file, scales it to a screen-width square without filtering
     * and blurs it through setBaseBitmap; collage mode uses it unscaled as the view background.
     */
    private void applyBackground(Background background) {
        if (isOneImage) {
            Point size = BitmapUtils.getInstance(this).getScreenSize();
            Bitmap bitmap = BitmapFactory.decodeFile(FileUtils.getBackgroundPath(this, background));
            bitmap = Bitmap.createScaledBitmap(bitmap, size.x, size.x, false);
            setBaseBitmap(bitmap);
            // The blur slider is shown because the background is again a blurred image, not a flat
            // colour.
            backgroundFragment.showBlur();
        } else {
            setBackgroundDrawable(Drawable.createFromPath(FileUtils.getBackgroundPath(this, background)));
        }
    }

    @Override
    public void onColorRequested() {
        // Opens a colour wheel starting at white; the chosen colour either fills the one-image
        // background or becomes the puzzle view's background colour.
        ColorPickerDialogBuilder
                .with(this)
                .setTitle(app.R.string.choose_color)
                .initialColor(Color.WHITE)
                .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                .density(12)
                .setPositiveButton(app.R.string.OK, (dialog, selectedColor, allColors) -> {
                    // Masking with 0xFFFFFF drops alpha, for example 0xFF336699 becomes "#336699",
                    // which Color.parseColor reads as opaque.
                    String color = String.format("#%06X", 0xFFFFFF & selectedColor);
                    if (isOneImage) {
                        setOneImageBackground(color);
                        // A flat colour has nothing to blur, so the blur controls are hidden.
                        backgroundFragment.hideBlur();
                    } else {
                        setPuzzleBackground(color);
                    }

                })
                .setNegativeButton(app.R.string.cancel, (dialog, which) -> dialog.cancel())
                .build()
                .show();
    }

    @Override
    public void onBackgroundColorPicked(String color) {
        if (isOneImage) {
            setOneImageBackground(color);
            backgroundFragment.hideBlur();
        } else {
            setPuzzleBackground(color);
        }
    }

    @Override
    public void onNoneSelected() {
        // Making filterImageView fully transparent hides the overlay drawn in it without unloading
        // the image.
        filterImageView.setImageAlpha(0);
    }

    @Override
    public void onMainBlurRequested() {
        // Using the original photo as the base turns the background back into a blurred copy of
        // the photo.
        setBaseBitmap(sourceBitmap);
        backgroundFragment.showBlur();
    }

    /**
     * Slider handler: stores the value, re-blurs the background slot and refreshes the fragment's
     * preview.
     */
    @Override
    public void onBlurChanged(float lerp) {
        blurLerp = lerp;
        applyBlurAmount(lerp);
        applyBlurPreview();
    }

    /**
     * Always blurs from baseBitmap rather than the current result, so moving the slider back and
     * forth never stacks blur on blur.
     */
    private void applyBlurAmount(float lerp) {
        currentBitmap = CGENativeLibrary.filterImage_MultipleEffects(baseBitmap, "#unpack @blur lerp " + lerp, 1.0f);
        puzzleView.replaceAt(currentBitmap, 0);
        puzzleView.invalidate();
        // bitmaps index 0 is kept in step with the piece so later redistributions use the blurred
        // background.
        bitmaps.remove(0);
        bitmaps.add(0, currentBitmap);
    }

    /**
     * Builds a screen-width square ARGB_8888 bitmap filled with the colour and puts it in the
     * background slot.
     */
    private void setOneImageBackground(String color) {

        Point size = BitmapUtils.getInstance(this).getScreenSize();

        Bitmap bitmap = Bitmap.createBitmap(size.x, size.x, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.parseColor(color));
        currentBitmap = bitmap;

        puzzleView.replaceAt(bitmap, 0);
        puzzleView.refresh();
        bitmaps.remove(0);
        bitmaps.add(0, currentBitmap);

    }

    /**
     * Keeps the unblurred source for later slider changes and puts a blurred version at slot 0 at
     * the current blurLerp.
     */
    private void setBaseBitmap(Bitmap bitmap) {
        baseBitmap = bitmap;
        currentBitmap = CGENativeLibrary.filterImage_MultipleEffects(bitmap, "#unpack @blur lerp " + blurLerp, 1.0f);
        puzzleView.replaceAt(currentBitmap, 0);
        puzzleView.refresh();
        bitmaps.remove(0);
        bitmaps.add(0, currentBitmap);
    }

    private void setPuzzleBackground(String color) {
        puzzleView.setBackgroundColor(Color.parseColor(color));
    }

    private void setShapeBorderDrawable(Drawable background) {
        if (puzzleLayout instanceof FreeLayout) {
            puzzleView.setShapeBorderBitmap(background);
            puzzleView.invalidate();
        }
    }

    /**
     * Collage mode shows backgrounds through the puzzle view's own background, which shows behind
     * the pieces.
     */
    private void setBackgroundDrawable(Drawable background) {
        puzzleView.setBackground(background);
    }

    /**
     * Overlays are drawn in filterImageView above the puzzle; onTransparencyChanged later controls
     * their alpha.
     */
    private void loadOverlay(Overlay overlay) {
        String overlayPath = FileUtils.getOverlayPath(this, overlay);
        Glide.with(this).load(overlayPath).into(filterImageView);
    }


    public void onColorRequestedFromBgFragment() {

    }

    /**
     * The preview always blurs the photo itself, whatever base bitmap is set.
     */
    private void applyBlurPreview() {
        Bitmap previewBitmap = CGENativeLibrary.filterImage_MultipleEffects(sourceBitmap, "#unpack @blur lerp " + blurLerp, 1.0f);
        backgroundFragment.setMainBitmap(previewBitmap);
    }

    /**
     * Reached from REQUEST_REPLACE_IMAGES: the picked image becomes the blurred background base,
     * not the photo.
     */
    private void addImagesFromPicker(ArrayList<Image> images) {
        Point size = BitmapUtils.getInstance(this).getScreenSize();
        new Thread(() -> {
            try {
                final Bitmap bitmap = Glide.with(this)
                        .asBitmap()
                        .load(images.get(0).path)
                        .submit(size.x, size.x)
                        .get();
                runOnUiThread(() -> {
                    setBaseBitmap(bitmap);
                    backgroundFragment.showBlur();
                });
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            }
        }).start();
    }


    /**
     * Live text edits apply only when a text sticker is current; any other sticker or none is
     * ignored.
     */
    @Override
    public void onTextEdited(String newText) {

        Sticker currentSticker = stickerView.getCurrentSticker();
        if (currentSticker == null) {
            return;
        }
        if (!(currentSticker instanceof TextSticker)) {
            return;
        }
        TextSticker textSticker = (TextSticker) currentSticker;
        // The view is invalidated both before and after the sticker call, so it redraws with the
        // new text either way.
        textSticker.setText(newText);
        stickerView.invalidate();
        textSticker.resizeText();
        stickerView.invalidate();
    }

    /**
     * Shared tool-opening pattern: log, skip if the panel is already open, mark dirty, record the
     * tool and lock puzzle touches, show the panel, then animate the layout.
     */
    @Override
    public void onBorderSelected() {
        logToolEvent("tool_border", "Tool Border");
        if (!currentTool.hasSameLabel(BORDER_TYPE)) {
            needsSave = true;
            prepareToolSwitch();
            showFragment(borderFragment);
            applyToolsLayout();
        }
    }

    @Override
    public void onBorderChanged(int border) {
        // Values are applied only while the border panel is open, so callbacks arriving after it
        // closes do not move the pieces.
        if (currentTool.hasSameLabel(BORDER_TYPE)) {
            puzzleView.setPiecePadding(border);
        }
    }


    @Override
    public void onStickerSelected() {
        logToolEvent("tool_sticker", "Tool Sticker");
        if (!currentTool.hasSameLabel(STICKER_TYPE)) {
            needsSave = true;
            prepareToolSwitch();
            showFragment(stickerFragment);
            applyToolsLayout();
        }
    }

    @Override
    public void onOverlaySelected() {
        logToolEvent("tool_overlay", "Tool Overlay");
        if (!currentTool.hasSameLabel(OVERLAY_TYPE)) {
            needsSave = true;
            prepareToolSwitch();
            showFragment(overlayFragment);
            applyToolsLayout();
        }
    }

    /**
     * A fresh text sticker is created, the editor is bound to it through TextInfo and only then
     * added to the sticker view, so typing edits that sticker.
     */
    @Override
    public void onTextSelected() {
        logToolEvent("tool_text", "Tool Text");
        if (!currentTool.hasSameLabel(TEXT_TYPE)) {
            needsSave = true;
            prepareToolSwitch();
            TextSticker textSticker = createTextSticker();
            textEditorFragment = TextEditorFragment.newInstance(new TextInfo(textSticker));
            showFragment(textEditorFragment);
            applyToolsLayout();
            // The sticker is added after the panel is shown and the layout is animated.
            stickerView.addSticker(textSticker);

        }
    }


    @Override
    public void onCornerSelected() {
        logToolEvent("tool_corner", "Tool Corner");
        if (!currentTool.hasSameLabel(CORNER_TYPE)) {
            needsSave = true;
            prepareToolSwitch();
            showFragment(cornerFragment);
            applyToolsLayout();

        }
    }

    @Override
    public void onLayoutSelected() {
        logToolEvent("tool_layout", "Tool Layout");
        if (!currentTool.hasSameLabel(LAYOUT_TYPE)) {
            needsSave = true;
            prepareToolSwitch();
            showFragment(layoutFragment);
            applyToolsLayout();
        }
    }


    @Override
    public void onCornerChanged(int i) {
        // Like border values, corner values are ignored unless the corner panel is open.
        if (currentTool.hasSameLabel(CORNER_TYPE)) {
            puzzleView.setPieceRadian(i);
        }

    }

    /**
     * Font picker for the current text sticker; fonts are loaded from assets only on first use and
     * then reused.
     */
    @Override
    public void onFontClicked() {
        if (!(stickerView.getCurrentSticker() instanceof TextSticker)) {
            return;
        }
        final TextSticker textSticker = (TextSticker) stickerView.getCurrentSticker();
        // fontsLoaded stops loadFonts from appending the same fonts a second time.
        if (!fontsLoaded) {
            loadFonts();
            fontsLoaded = true;
        }
        FontSelectDialog fontSelectDialog = new FontSelectDialog(this);
        fontSelectDialog.setTitle(app.R.string.select_font);

        fontSelectDialog.setFonts(fontNames, fonts)
                .setOnFontSelectListener(new FontSelectDialog.OnFontSelectListener() {
                    // Nothing is applied while browsing the list; the choice is read only when OK
                    // is pressed.
                    @Override
                    public void onFontSelected(Typeface typeface) {

                    }
                })
                .setNegativeButton(app.R.string.cancel, (dialog, which) -> {

                })
                .setPositiveButton(app.R.string.OK, (dialog, which) -> {
                    Typeface font = fontSelectDialog.getSelectedFont();
                    // With no font selected, OK changes nothing.
                    if (font == null) {
                        return;
                    }
                    textSticker.setTypeface(font);
                    stickerView.invalidate();
                });

        fontSelectDialog.create().show();
    }

    @Override
    public void onLeftClick() {
        onRightClick();
    }

    @Override
    public void onRightClick() {
        // Leaving the filter panel this way also hides the overlay image.
        if (currentTool.hasSameLabel(FILTER_TYPE)){
            filterImageView.setImageAlpha(0);
        }
        onToTopSelected();
    }

    /**
     * Closes any open panel: restores the detail layout, clears piece selection for the tools
     * panel, sets currentTool to UNKNOWN and lets the puzzle take touches again.
     */
    @Override
    public void onToTopSelected() {
        applyDetailLayout();
        if (currentTool.hasSameLabel(TOOLS_TYPE)) {
            puzzleView.clearHandling();
            // Reset so that the next piece tap opens the tools panel again.
            firstPieceSelect = true;
        }
        currentTool = UNKNOWN;
        puzzleView.setTouchEnable(true);
        stickerView.deselectSticker();
    }

    /**
     * Picks the image path to crop: the first image in one-image mode, otherwise the handled
     * piece; no valid piece yields an empty path and a toast.
     */
    @Override
    public void onCropSelected() {
        String imagePathToCrop;
        if (isOneImage) {
            imagePathToCrop = images.get(0).path;
        } else {
            int position = puzzleView.getHandlingPiecePosition();
            if (position >= 0 && position < images.size()) {
                imagePathToCrop = images.get(position).path;
            } else
                imagePathToCrop = "";
        }



        if (!TextUtils.isEmpty(imagePathToCrop)) {
            Intent intent = new Intent(this, CropImageActivity.class);
            intent.putExtra("image_path", imagePathToCrop);
            // Request code 1000 routes the result back to loadCroppedImage.
            startActivityForResult(intent, 1000);
        } else {
            Toast.makeText(this, app.R.string.error_when_effect_image, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onEffectSelected() {
        try {
            int index = puzzleView.getHandlingPiecePosition();
            // The path comes from imagePaths at the handled position; the result returns under
            // request code 1001.
            final String imagePath = imagePaths.get(index);

            Intent intent = new Intent(this, EffectActivity.class);
            intent.putExtra("image_path", imagePath);
            startActivityForResult(intent, 1001);

        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onShapeColorSelected() {
        logToolEvent("tool_shape_color", "Tool Shape color");
        if (!currentTool.hasSameLabel(SHAPE_COLOR_TYPE)) {
            needsSave = true;
            prepareToolSwitch();
            showFragment(shapeColorFragment);
            applyToolsLayout();
        }
    }

    @Override
    public void onUnderlineChanged() {
        if (!(stickerView.getCurrentSticker() instanceof TextSticker)) {
            return;
        }
        TextSticker textSticker = (TextSticker) stickerView.getCurrentSticker();
        // XOR toggles only the underline bit of the flags read back from the sticker: with
        // UNDERLINE_TEXT_FLAG = 8, flags 9 become 1 and flags 1 become 9.
        textSticker.setPaintFlags(textSticker.getPaintFlags() ^ Paint.UNDERLINE_TEXT_FLAG);
        textSticker.resizeText();
        stickerView.invalidate();
    }

    @Override
    public void onAlignmentChanged(Layout.Alignment alignment) {
        if (!(stickerView.getCurrentSticker() instanceof TextSticker)) {
            return;
        }
        TextSticker textSticker = (TextSticker) stickerView.getCurrentSticker();
        // The view is invalidated after the sticker call, so the new alignment is drawn.
        textSticker.setTextAlign(alignment);
        textSticker.resizeText();
        stickerView.invalidate();
    }

    @Override
    public void onStickerPicked(StickerIcon stickerIcon) {
        // Asset stickers and already cached icons are added at once; others are downloaded first
        // and added on success.
        if (stickerIcon.isFromAssets() || FileUtils.stickerFileExists(this, stickerIcon)) {
            addSticker(stickerIcon);
        } else {
            FileUtils.downloadSticker(this, stickerIcon, new StickerActionListener() {
                @Override
                public void onUpdate(boolean noInternet, String description) {
                    if (noInternet) {
                        Toast.makeText(CollageActivity.this, app.R.string.error_internet, Toast.LENGTH_SHORT).show();
                    }
                    downloadDialog.showFailed();

                }

                @Override
                public void onClose() {

                    downloadDialog.show();
                    downloadDialog.loadImage(stickerIcon.getThumb());
                    downloadDialog.showDownloading();

                }

                @Override
                public void onReset() {
                    downloadDialog.showSuccess();
                    addSticker(stickerIcon);
                }

                @Override
                public void onSelect(int progress) {
                    downloadDialog.setProgress(progress);
                }
            });
        }
    }

    /**
     * Builds a drawable sticker from an asset stream or from the cached file; if the asset cannot
     * be opened the sticker stays null and nothing is added.
     */
    private void addSticker(StickerIcon stickerIcon) {
        DrawableSticker drawableSticker = null;
        if (stickerIcon.isFromAssets()) {
            try {
                InputStream inputStream = getAssets().open(stickerIcon.getFull());
                Drawable d = Drawable.createFromStream(inputStream, null);
                drawableSticker = new DrawableSticker(d);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            drawableSticker = new DrawableSticker(Drawable.createFromPath(FileUtils.getStickerPath(this, stickerIcon)));
        }

        if (drawableSticker != null) {
            stickerView.addSticker(drawableSticker);
        }
    }

    @Override
    public void onAddTextStickerClicked() {
        // Unlike onTextSelected, this adds another sticker while the text panel is already open,
        // so neither currentTool nor the layout changes.
        TextSticker textSticker = createTextSticker();
        textEditorFragment = TextEditorFragment.newInstance(new TextInfo(textSticker));
        showFragment(textEditorFragment);
        stickerView.addSticker(textSticker);
    }

    @Override
    public void onColorsConfirmed() {
        // Picked colour is sent both to the shape border (free-form layouts only) and to the
        // puzzle background.
        ColorPickerDialogBuilder
                .with(this)
                .setTitle(app.R.string.choose_color)
                .initialColor(Color.WHITE)
                .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                .density(12)
                .setPositiveButton(app.R.string.OK, (dialog, selectedColor, allColors) -> {
                    String color = String.format("#%06X", 0xFFFFFF & selectedColor);
                    setShapeBorderColor(color);
                    setPuzzleBackground(color);
                })
                .setNegativeButton(app.R.string.cancel, (dialog, which) -> dialog.cancel())
                .build()
                .show();
    }

    @Override
    public void onColorPicked(String color) {
        setShapeBorderColor(color);
        setPuzzleBackground(color);
    }


    /**
     * Builds the default sticker: placeholder text, centred, accent colour and normal style;
     * creator and text-tools code rely on these defaults.
     */
    @NonNull
    private TextSticker createTextSticker() {
        TextSticker textSticker = new TextSticker(this);
        textSticker.setText(getString(app.R.string.add_text_here));
        textSticker.setTextAlign(Layout.Alignment.ALIGN_CENTER);
        textSticker.setTextColor(ContextCompat.getColor(this, app.R.color.colorAccent));
        textSticker.setTextStyle(Typeface.NORMAL);
        textSticker.resizeText();
        return textSticker;
    }

    @Override
    public void onFilterSelected() {
        logToolEvent("tool_filter_all", "Filter All");
        // Filters use the same panel-opening pattern; picking an item then goes through
        // onFilterClicked and pickFilter.
        if (!currentTool.hasSameLabel(FILTER_TYPE)) {
            needsSave = true;
            prepareToolSwitch();
            showFragment(filterFragment);
            applyToolsLayout();
        }
    }

    @Override
    public void onIntensityChanged(float intensity) {
        // A new intensity re-renders every slot from index 0 with the current config, which is a
        // full pass, not one piece.
        this.filterIntensity = intensity;
        progressBar.setVisibility(View.VISIBLE);
        loadPuzzleImage(0);
    }

    @Override
    public void onOverlayPicked(Overlay overlay) {
        // Cached overlays load straight away; others are downloaded first, and the fragment is
        // told which overlay is now active.
        if (FileUtils.overlayFileExists(this, overlay)) {
            loadOverlay(overlay);
        } else {
            FileUtils.downloadOverlay(this, overlay, new StickerActionListener() {
                @Override
                public void onUpdate(boolean noInternet, String description) {
                    if (noInternet) {
                        Toast.makeText(CollageActivity.this, app.R.string.error_internet, Toast.LENGTH_SHORT).show();
                    }
                    downloadDialog.showFailed();
                }

                @Override
                public void onClose() {
                    downloadDialog.show();
                    downloadDialog.loadImage(overlay.getThumb());
                    downloadDialog.showDownloading();

                }

                @Override
                public void onReset() {
                    downloadDialog.showSuccess();
                    loadOverlay(overlay);
                    overlayFragment.onOverlayChanged(overlay);
                }

                @Override
                public void onSelect(int progress) {
                    downloadDialog.setProgress(progress);
                }
            });
        }
    }

    @Override
    public void onTransparencyChanged(int transparency) {
        // Alpha runs 0 to 255 for ImageView.setImageAlpha; onNoneSelected and
        // initFragments use 0 to hide the overlay.
        filterImageView.setImageAlpha(transparency);
    }

    @Override
    public void onRatioSelected() {

    }

    @Override
    public void onRotateSelected() {
        puzzleView.rotate(90.0f);
    }

    @Override
    public void onFlipHorSelected() {
        // One-image mode flips the stored photo bitmap and replaces it; collage mode leaves the
        // flip to the puzzle view.
        if (isOneImage) {
            Bitmap bitmap = ImageFlipUtils.flipHorizontal(sourceBitmap);
            replaceSourceBitmap(bitmap);
        } else
            puzzleView.flipHorizontally();
    }

    @Override
    public void onFlipVerSelected() {
        if (isOneImage) {
            Bitmap bitmap = ImageFlipUtils.flipVertical(sourceBitmap);
            replaceSourceBitmap(bitmap);
        } else
            puzzleView.flipVertically();
    }

    @Override
    public void onZoomOutSelected() {
        puzzleView.zoomOutPiece();
    }

    @Override
    public void onZoomInSelected() {
        puzzleView.zoomInPiece();
    }

    @Override
    public void onBackgroundSelected() {
        logToolEvent("tool_background", "Tool Background");
        if (!currentTool.hasSameLabel(BACKGROUND_TYPE)) {
            needsSave = true;
            prepareToolSwitch();
            showFragment(backgroundFragment);
            applyToolsLayout();
        }
    }

    /**
     * Swaps the one-image photo: recycles the old bitmap, stores a mutable copy and puts it in
     * slot 1 of the puzzle and of bitmaps.
     */
    private void replaceSourceBitmap(Bitmap newBitmap) {
        // A background blurred from the photo itself keeps the photo as its base, so it moves to
        // the new photo rather than keep the recycled one.
        boolean photoIsBase = baseBitmap == sourceBitmap;
        if (sourceBitmap != null) {
            try {
                // Recycling can throw if the bitmap is still in use; the exception is printed and
                // the swap goes on.
                sourceBitmap.recycle();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        // Copying with isMutable true makes sourceBitmap independent of the caller's bitmap, which
        // may be reused by Glide or the GL view.
        sourceBitmap = newBitmap.copy(newBitmap.getConfig(), true);
        if (photoIsBase) {
            baseBitmap = sourceBitmap;
        }
        puzzleView.replaceAt(sourceBitmap, 1);
        puzzleView.refresh();
        // With the two-entry list of one-image mode, removing index 1 and appending puts the new
        // photo back at index 1.
        bitmaps.remove(1);
        bitmaps.add(sourceBitmap);
    }

    @Override
    public void onImageRequested() {
        // In one-image mode the pick goes to addImagesFromPicker (background base); in collage
        // mode it goes to loadBackgroundImage (view background).
        Intent intent = new Intent(this, AlbumSelectActivity.class);
        intent.putExtra("type", 1);
        if (isOneImage) {
            startActivityForResult(intent, REQUEST_REPLACE_IMAGES);
        } else {
            startActivityForResult(intent, REQUEST_ADD_IMAGES);
        }
    }

    @Override
    public void onBoldChanged() {
        if (!(stickerView.getCurrentSticker() instanceof TextSticker)) {
            return;
        }
        TextSticker textSticker = (TextSticker) stickerView.getCurrentSticker();
        textSticker.setPaintFlags(textSticker.getPaintFlags() ^ Paint.FAKE_BOLD_TEXT_FLAG);
        textSticker.resizeText();
        stickerView.invalidate();
    }

    @Override
    public void onItalicChanged() {
        if (!(stickerView.getCurrentSticker() instanceof TextSticker)) {
            return;
        }
        TextSticker textSticker = (TextSticker) stickerView.getCurrentSticker();
        // Typeface.ITALIC is 2; XOR flips that bit in the style, so BOLD_ITALIC (3) becomes BOLD
        // (1) and back.
        textSticker.setTextStyle(textSticker.getTextStyle() ^ Typeface.ITALIC);
        textSticker.resizeText();
        stickerView.invalidate();
    }

    @Override
    public void onStrikeThroughChanged() {
        if (!(stickerView.getCurrentSticker() instanceof TextSticker)) {
            return;
        }
        TextSticker textSticker = (TextSticker) stickerView.getCurrentSticker();
        textSticker.setPaintFlags(textSticker.getPaintFlags() ^ Paint.STRIKE_THRU_TEXT_FLAG);
        textSticker.resizeText();
        stickerView.invalidate();
    }

    @Override
    public void onTextColorClicked() {
        if (!(stickerView.getCurrentSticker() instanceof TextSticker)) {
            return;
        }

        TextSticker textSticker = (TextSticker) stickerView.getCurrentSticker();
        // Reached only for a TextSticker, because the instanceof test above already returned
        // otherwise.
        if (textSticker == null) {
            return;
        }
        ColorPickerDialogBuilder
                .with(this)
                .setTitle(app.R.string.choose_color)
                .initialColor(textSticker.getTextColor())
                .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                .density(12)
                .setPositiveButton(app.R.string.OK, (dialog, selectedColor, allColors) -> {
                    textSticker.setTextColor(selectedColor);
                    stickerView.invalidate();
                    // The editor fragment is updated as well so its colour control matches the
                    // sticker; the text panel must have been opened before.
                    textEditorFragment.setTextColor(selectedColor);
                })
                .setNegativeButton(app.R.string.cancel, (dialog, which) -> {

                })
                .build()
                .show();
    }

    @Override
    public void onBgColorClicked() {
        if (!(stickerView.getCurrentSticker() instanceof TextSticker)) {
            return;
        }
        final TextSticker textSticker = (TextSticker) stickerView.getCurrentSticker();
        // The dialog starts from the sticker's current background colour, and OK writes the pick
        // to both the sticker and the editor fragment.
        ColorPickerDialogBuilder
                .with(this)
                .setTitle(app.R.string.choose_color)
                .initialColor(textSticker.getBackgroundColor())
                .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                .density(12)
                .setPositiveButton(app.R.string.OK, (dialog, selectedColor, allColors) -> {
                    textSticker.setBackgroundColor(selectedColor);
                    stickerView.invalidate();
                    textEditorFragment.setBgColor(selectedColor);
                })
                .setNegativeButton(app.R.string.cancel, (dialog, which) -> {

                })
                .build()
                .show();
    }

    @Override
    public void onChangePhotoSelected() {
        Intent intent = new Intent(this, AlbumSelectActivity.class);
        intent.putExtra("type", 1);
        // Result goes to replaceImages, which swaps the handled piece's image.
        startActivityForResult(intent, REQUEST_PICK_IMAGES);
    }

    /**
     * Each picker request code is routed to its handler; a cancelled result or a missing Intent is
     * ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PICK_IMAGES && resultCode == RESULT_OK && data != null) {
            replaceImages(data.getParcelableArrayListExtra("images"));
        } else if (requestCode == REQUEST_ADD_IMAGES && resultCode == RESULT_OK && data != null) {
            loadBackgroundImage(data.getParcelableArrayListExtra("images"));
        } else if (requestCode == REQUEST_REPLACE_IMAGES && resultCode == RESULT_OK && data != null) {
            addImagesFromPicker(data.getParcelableArrayListExtra("images"));
        } else if (requestCode == 1001 && resultCode == RESULT_OK && data != null) {
            String effectFile = data.getStringExtra("effect_file");
            // The effect's config is stored at the handled position before the image loads, so
            // filterConfigs already matches when the new bitmap appears.
            setFilterConfig(data.getStringExtra("config_key"));
            loadEffectResult(effectFile);
        } else if (requestCode == 1000 && resultCode == RESULT_OK && data != null) {
            loadCroppedImage(data.getStringExtra("crop_file_path"));
        }
    }

    /**
     * Sets up the icons placed around a selected sticker and the listener that opens the matching
     * panel when a sticker is used.
     */
    private void setupStickerView() {
        Drawable deleteDrawable = ContextCompat.getDrawable(this, R.drawable.sticker_ic_close_white_18dp);
        BitmapStickerIcon deleteIcon = new BitmapStickerIcon(deleteDrawable, BitmapStickerIcon.LEFT_TOP);
        deleteIcon.setIconEvent(new DeleteIconEvent());

        Drawable zoomDrawable = ContextCompat.getDrawable(this, R.drawable.sticker_ic_scale_white_18dp);
        BitmapStickerIcon zoomIcon = new BitmapStickerIcon(zoomDrawable, BitmapStickerIcon.RIGHT_BOTOM);
        zoomIcon.setIconEvent(new ZoomIconEvent());

        Drawable flipDrawable = ContextCompat.getDrawable(this, R.drawable.sticker_ic_flip_white_18dp);
        BitmapStickerIcon flipIcon = new BitmapStickerIcon(flipDrawable, BitmapStickerIcon.RIGHT_TOP);
        flipIcon.setIconEvent(new FlipHorizontallyEvent());

        // edit icon: opens the text editor for text stickers, the sticker tools otherwise
        BitmapStickerIcon editIcon = new BitmapStickerIcon(ContextCompat.getDrawable(this, app.R.drawable.ic_mode_edit), BitmapStickerIcon.LEFT_BOTTOM);
        editIcon.setIconEvent(new StickerIconEvent() {

            @Override
            public void onActionDown(StickerView stickerView, MotionEvent motionEvent) {
            }

            // For a text sticker this opens the text editor on that sticker and locks the puzzle;
            // for a drawable sticker it opens the sticker panel.
            @Override
            public void onActionUp(StickerView stickerView, MotionEvent motionEvent) {
                Sticker sticker = stickerView.getCurrentSticker();
                if (sticker instanceof TextSticker) {
                    currentTool = TEXT_TYPE;
                    textEditorFragment = TextEditorFragment.newInstance(new TextInfo((TextSticker) sticker));
                    showFragment(textEditorFragment);
                    applyToolsLayout();
                    puzzleView.setTouchEnable(false);
                    puzzleView.clearHandling();
                    stickerView.setSelected(true);
                } else if (stickerView.getCurrentSticker() instanceof DrawableSticker) {
                    // currentTool is reset to UNKNOWN first, otherwise onStickerSelected would
                    // skip opening when the sticker panel is already recorded as open.
                    currentTool = ToolCategory.UNKNOWN;
                    // Through the tool strip, so the panel opens as the sticker tool (was onStickerSelected(), which
                    // took the last strip tool's title and type).
                    collageTools.selectSticker();


                    stickerView.setSelected(true);
                }
            }

            @Override
            public void onActionMove(StickerView stickerView, MotionEvent motionEvent) {
            }

        });

        // The list order fixes which icon is which: delete, zoom, flip, then the edit icon.
        stickerView.setIcons(Arrays.asList(deleteIcon, zoomIcon, flipIcon, editIcon));

        stickerView.setBackgroundColor(Color.TRANSPARENT);
        stickerView.setLocked(false);
        stickerView.setConstrained(true);
        stickerView.setDispatchToChild(false);
        stickerView.setOnStickerOperationListener(new StickerView.OnStickerOperationListener() {
            @Override
            public void onStickerClicked(@NonNull Sticker sticker) {
                // A drawable sticker only records the sticker tool, while a text sticker also
                // opens the editor bound to it and locks the puzzle.
                if (sticker instanceof DrawableSticker) {
                    currentTool = STICKER_TYPE;

                } else if (sticker instanceof TextSticker) {
                    currentTool = TEXT_TYPE;

                    textEditorFragment = TextEditorFragment.newInstance(new TextInfo((TextSticker) sticker));
                    showFragment(textEditorFragment);
                    applyToolsLayout();
                    puzzleView.setTouchEnable(false);
                    puzzleView.clearHandling();
                }
            }

            @Override
            public void onStickerDeleted(@NonNull Sticker sticker) {
                // Closes the sticker or text panel through onBackPressed, which also sets
                // currentTool to UNKNOWN.
                if (currentTool.hasSameLabel(STICKER_TYPE) || currentTool.hasSameLabel(TEXT_TYPE)) {
                    onBackPressed();
                }

            }

            @Override
            public void onStickerDragFinished(@NonNull Sticker sticker) {

            }

            @Override
            public void onStickerMoved(@NonNull Sticker sticker) {

            }

            @Override
            public void onStickerFlipped(@NonNull Sticker sticker) {

            }

            @Override
            public void onStickerDoubleTapped(@NonNull Sticker sticker) {

            }

            @Override
            public void onStickerZoomFinished(@NonNull Sticker sticker) {

            }

            @Override
            public void onStickerTouchedDown(@NonNull Sticker sticker) {

            }

            @Override
            public void onStickerAdded(@NonNull Sticker sticker) {

            }

            @Override
            public void onOutsideTouched() {
                // Only the sticker panel closes here; an open text panel stays.
                if (currentTool.hasSameLabel(STICKER_TYPE)) {
                    onBackPressed();
                }
            }
        });
    }

    private void setupToolbar() {
        setSupportActionBar(toolbar);
        ActionBar myActionBar = getSupportActionBar();
        if (myActionBar != null) {
            myActionBar.setDisplayHomeAsUpEnabled(true);
        }
    }




    /**
     * The GL view is a hidden filter engine: images are pushed into it and results come back
     * through these callbacks, which then update the visible puzzle.
     */
    private void setupGlCallbacks() {
        // Alpha 0 keeps the GL surface invisible while it still renders results.
        glSurfaceView.setAlpha(0.0f);
        glSurfaceView.setDisplayMode(ImageGLSurfaceView.DisplayMode.DISPLAY_ASPECT_FIT);
        renderCallback = bitmap -> {
            // A null result ends the chain at once: no later slot is rendered and the progress bar
            // is not hidden.
            if (bitmap == null) {
                runOnUiThread(() -> chainRunning = false);
                return;
            }
            runOnUiThread(() -> {
                if (isOneImage) {
                    replaceSourceBitmap(bitmap);
                } else {
                    // An index outside bitmaps is skipped, but the chain still moves on to the
                    // next path.
                    if (loadingPosition >= 0 && loadingPosition < bitmaps.size()) {
                        bitmaps.remove(loadingPosition);
                        bitmaps.add(loadingPosition, bitmap);
                        puzzleView.replaceAt(bitmap, loadingPosition);
                        puzzleView.refresh();
                        puzzleView.requestLayout();
                    }
                }

                // For three paths the chain renders 0, 1, 2 and hides the progress bar after index
                // 2; in one-image mode both path entries go through replaceSourceBitmap.
                if (chainPending) {
                    // A newer config or intensity came meanwhile: every slot is rendered again.
                    chainPending = false;
                    chainRunning = false;
                    loadPuzzleImage(0);
                } else if (loadingPosition == imagePaths.size() - 1) {
                    chainRunning = false;
                    progressBar.setVisibility(View.GONE);
                } else {
                    loadPuzzleImage(loadingPosition + 1);
                }


            });

        };

        // Configure filter bitmap callback
        filterCallback = bitmap -> {
            if (bitmap == null) return;
            // filterCallback places one result: the photo in one-image mode, otherwise the handled
            // piece.
            if (isOneImage) {

                runOnUiThread(() -> {
                    replaceSourceBitmap(bitmap);
                    // The filtered photo also becomes the background base, so the blurred
                    // background matches the newly filtered photo.
                    setBaseBitmap(bitmap);
                    currentBitmap = CGENativeLibrary.filterImage_MultipleEffects(sourceBitmap, "#unpack @blur lerp " + blurLerp, 1.0f);
                    // A new BackgroundFragment is made with the blurred bitmap; the field is
                    // replaced, and the panel shows the new one the next time it opens.
                    backgroundFragment = BackgroundFragment.withBitmap(currentBitmap);
                });

            } else {
                runOnUiThread(() -> {
                    int handlingPiecePosition = puzzleView.getHandlingPiecePosition();
                    // The handled position is read when the result arrives, not when the filter
                    // started, so changing the selection meanwhile changes the target slot.
                    // With no piece selected any more the result is dropped.
                    if (handlingPiecePosition < 0) {
                        return;
                    }
                    bitmaps.remove(handlingPiecePosition);
                    bitmaps.add(handlingPiecePosition, bitmap);
                    puzzleView.replace(bitmap, "");
                });

            }
        };
    }

    /**
     * Reads font file names from StickerRepository and loads each from the assets "fonts/" folder,
     * using the name without its extension as the label, for example "abc.ttf" becomes "abc".
     */
    private void loadFonts() {
        StickerRepository.initAssets(this);
        String[] fontLists = StickerRepository.listFonts();
        if (fontLists == null) {
            return;
        }
        for (String path : fontLists) {
            // Each file name must contain a dot, since the substring ends at lastIndexOf('.').
            fontNames.add(path.substring(0, path.lastIndexOf('.')));
            fonts.add(Typeface.createFromAsset(getAssets(), "fonts/" + path));
        }
    }

    /**
     * Looks up every view used here; it must run before setupToolbar and initFragments, which use
     * these fields.
     */
    private void bindViews() {
        toolbar = findViewById(app.R.id.toolbar);
        rootView = findViewById(app.R.id.rootView);
        toolsContainer = findViewById(app.R.id.llCollageTools);
        collageTools = findViewById(app.R.id.collageTools);
        bottomDetailBar = findViewById(app.R.id.bottomDetailBar);
        detailContainer = findViewById(app.R.id.llDetail);
        puzzleView = findViewById(app.R.id.squarePuzzleView);
        progressBar = findViewById(app.R.id.progressBar);
        filterImageView = findViewById(app.R.id.imgFilter);
        detailFrame = findViewById(app.R.id.flContainDetail);
        photoLayout = findViewById(app.R.id.clPhoto);
        stickerView = findViewById(app.R.id.stickerView);
        blurSizeLayout = findViewById(app.R.id.clBlurSize);
        radianSeekBar = findViewById(app.R.id.seekBarOneSize);
        shapePaddingSeekBar = findViewById(app.R.id.seekBarShapePadding);


        glSurfaceView = findViewById(app.R.id.imgSurfaceView);
    }

    /**
     * Configures the puzzle view for the image count, installs the piece-selection listener and
     * starts loading bitmaps in the background.
     */
    private void setupPuzzle() {
        puzzleLayout = getLayoutForCount(images.size());
        if (puzzleLayout == null) {
            return;
        }

        // Free-form layouts get the current padding and radian before they are attached.
        if (puzzleLayout instanceof ShapePuzzleLayout) {
            ((ShapePuzzleLayout) puzzleLayout).setShapePadding(shapePadding);
            ((ShapePuzzleLayout) puzzleLayout).setRadian(radian);
        }
        puzzleView.setPuzzleLayout(puzzleLayout);


        puzzleView.setTouchEnable(true);
        puzzleView.setNeedDrawLine(true);
        puzzleView.setNeedDrawOuterLine(true);
        // Pieces start with 10 px padding and no corner rounding, the same defaults the border and
        // corner panels open with.
        puzzleView.setPiecePadding(DEFAULT_PIECE_PADDING);
        puzzleView.setPieceRadian(0);
        puzzleView.setLineColor(getResources().getColor(android.R.color.transparent));
        puzzleView.setBackgroundColor(Color.WHITE);
        puzzleView.setSelectedLineColor(Color.BLACK);
        puzzleView.setHandleBarColor(Color.BLACK);
        puzzleView.setAnimateDuration(300);
        puzzleView.setOnPieceSelectedListener((piece, lastPiecePosition) -> {
            if (firstPieceSelect) {
                // In one-image mode a selection event with lastPiecePosition 0 is ignored and
                // firstPieceSelect stays true.
                if (isOneImage && lastPiecePosition == 0)
                    return;
                firstPieceSelect = false;
                currentTool = TOOLS_TYPE;
                // The tools panel is opened directly here, not through prepareToolSwitch, so the
                // title comes from TOOLS_TYPE.
                bottomDetailBar.setTitle(currentTool .getLocalizedLabel(CollageActivity.this));
                showFragment(toolsFragment);
                applyToolsLayout();
                needsSave = true;
            }
        });
        loadBitmapsAsync();
    }

    /**
     * Appends one path per image; a single image is added twice, so ["a"] becomes ["a", "a"] and
     * index 1 always exists in one-image mode.
     */
    private void appendImagePaths(List<Image> images) {
        if (images == null) return;
        for (int i = 0; i < images.size(); ++i) {
            imagePaths.add(images.get(i).path);
        }
        if (imagePaths.size() == 1) {
            imagePaths.add(images.get(0).path);
        }
    }

    /**
     * One empty config per image: slots start unfiltered until a filter or effect writes a real
     * config.
     */
    private void appendEmptyFilterConfigs(List<Image> images) {
        if (images == null) return;
        for (int i = 0; i < images.size(); ++i) {
            filterConfigs.add("");
        }
    }

    private PuzzleLayout getLayoutForCount(int count) {
        // Always takes the first layout that PuzzleUtils offers for that count.
        return PuzzleUtils.getLayouts(count).get(0);
    }

    private void loadBitmapsAsync() {
        progressBar.setVisibility(View.VISIBLE);
        // loadBitmaps blocks on Glide, so it runs on a new thread; it hides the progress bar
        // itself when done.
        new Thread(this::loadBitmaps).start();

    }

    /**
     * Decodes bitmaps once, then hands them to the puzzle on the UI thread, repeating images when
     * the layout has more slots than bitmaps.
     */
    private void loadBitmaps() {
        Point size = BitmapUtils.getInstance(this).getScreenSize();
        // Decoding happens only on the first call; later calls, such as after a layout change,
        // reuse the list.
        if (bitmaps == null) {
            bitmaps = new ArrayList<>();
            if (isOneImage) {
                try {
                    if (sourceBitmap != null) {
                        try {
                            sourceBitmap.recycle();
                        } catch (RuntimeException e) {
                            e.printStackTrace();
                        }
                    }
                    sourceBitmap = Glide.with(CollageActivity.this)
                            .asBitmap()
                            .load(images.get(0).path)
                            .submit(size.x, size.x)
                            .get();
                    baseBitmap = sourceBitmap;
                    if (currentBitmap != null) {
                        try {
                            currentBitmap.recycle();
                        } catch (RuntimeException e) {
                            e.printStackTrace();
                        }
                    }
                    // The first background blur uses lerp 1.0, matching the default blurLerp.
                    currentBitmap = CGENativeLibrary.filterImage_MultipleEffects(sourceBitmap, "#unpack @blur lerp 1.0", 1.0f);
                    backgroundFragment = BackgroundFragment.withBitmap(currentBitmap);
                    // Both list entries are copies, so later recycling of currentBitmap or
                    // sourceBitmap does not free the bitmaps the puzzle holds.
                    Bitmap copy = currentBitmap.copy(currentBitmap.getConfig(), true);
                    bitmaps.add(copy);

                    Bitmap src = sourceBitmap.copy(sourceBitmap.getConfig(), true);
                    bitmaps.add(src);

                } catch (InterruptedException | ExecutionException e) {
                    e.printStackTrace();
                }

            } else {
                int decodeSize;
                // Decode size falls as the count grows: 6 or more images give 300 px, 4 or 5 give
                // 500 px, 3 or fewer use the screen width.
                if (images.size() > 5) {
                    decodeSize = 300;
                } else if (images.size() > 3) {
                    decodeSize = 500;
                } else {
                    decodeSize = size.x;
                }
                for (int i = 0; i < images.size(); i++) {

                    try {
                        Bitmap bitmap = Glide.with(this).asBitmap()
                                .load(images.get(i).path)
                                .submit(decodeSize, decodeSize)
                                .get();
                        bitmaps.add(bitmap);
                    } catch (InterruptedException | ExecutionException e) {
                        e.printStackTrace();
                    }

                }
            }
        }
        // realCount is the smaller of the bitmap count and puzzleLayout.getAreaCount(), and serves as the
        // modulus when images must repeat.
        final int realCount = bitmaps.size() > puzzleLayout.getAreaCount() ? puzzleLayout.getAreaCount() : bitmaps.size();
        runOnUiThread(() -> {
            // After onStop the posted task does nothing, so no views are touched while the
            // activity is stopped; onStart then hands the bitmaps to the puzzle again.
            if (!isActive) {
                bitmapsPending = true;
                return;
            }
            // With no picture decoded there is nothing to repeat, so the slots stay empty.
            if (realCount > 0 && bitmaps.size() < puzzleLayout.getAreaCount()) {
                // With 2 bitmaps and p() = 3, the loop passes bitmaps 0, 1, 0, cycling through
                // them to fill every slot.
                for (int i = 0; i < puzzleLayout.getAreaCount(); i++) {
                    puzzleView.addPiece(bitmaps.get(i % realCount));
                }
            } else {
                puzzleView.addPieces(bitmaps);
            }
            progressBar.setVisibility(View.GONE);
        });
    }

    /**
     * Renders one slot through the GL view with currentFilterConfig; renderCallback then starts
     * the next index, forming the sequential chain.
     */
    private void loadPuzzleImage(final int index) {
        // The chain shares loadingPosition and the GL view, so a new one waits for the running one.
        if (index == 0 && chainRunning) {
            chainPending = true;
            return;
        }
        chainRunning = true;
        new Thread(() -> {
            try {
                Point size = BitmapUtils.getInstance(this).getScreenSize();
                Bitmap bitmap = Glide.with(this)
                        .asBitmap()
                        .load(imagePaths.get(index))
                        .submit(size.x, size.x)
                        .get();
                // loadingPosition is set only after decoding succeeds and right before rendering,
                // so the callback knows which slot the result belongs to.
                loadingPosition = index;
                glSurfaceView.setImageBitmap(bitmap);
                glSurfaceView.setFilterIntensity(filterIntensity);
                glSurfaceView.setFilterWithConfig(currentFilterConfig);
                glSurfaceView.getResultBitmap(renderCallback);
            } catch (NullPointerException | InterruptedException | ExecutionException | OutOfMemoryError e) {
                // A failed decode stops the chain here, because nothing reaches renderCallback for
                // this index.
                e.printStackTrace();
                runOnUiThread(() -> chainRunning = false);
            }
        }).start();
    }

    /**
     * Reads the picked images from the Intent, builds the panels and the CGE image loader, then
     * sets up the puzzle, stickers and GL callbacks in that order.
     */
    private void initFragments() {
        filterImageView.setImageAlpha(0);
        // The list under "list_image" must be present, since images.size() is read right after.
        images = getIntent().getParcelableArrayListExtra("list_image");
        appendImagePaths(images);
        appendEmptyFilterConfigs(images);
        layoutFragment = PuzzleLayoutFragment.newInstance(images.size());
        filterFragment = FilterFragment.newInstance();
        // The tools panel is told whether exactly one image was picked.
        toolsFragment = ToolsFragment.newInstance(images.size() == 1);
        borderFragment = BorderFragment.newInstance(DEFAULT_BORDER);
        cornerFragment = CornerFragment.newInstance(DEFAULT_CORNER);
        overlayFragment = OverlayFragment.newInstance();
        if (!isOneImage) {
            backgroundFragment = BackgroundFragment.newInstance();
        }
        shapeColorFragment = BorderColorFragment.newInstance();
        stickerFragment = StickerFragment.newInstance();
        // isOneImage is set from the image count here and then picks which controls are shown.
        isOneImage = images.size() == 1;
        if (isOneImage) {
            blurSizeLayout.setVisibility(View.VISIBLE);
            collageTools.setShapeColorVisibility(View.VISIBLE);
            loadShapePaddingBar();
            // Swapping is turned off for one image, so the background and photo pieces cannot
            // trade places.
            puzzleView.setCanSwap(false);
        } else {
            blurSizeLayout.setVisibility(View.GONE);
            collageTools.setShapeColorVisibility(View.GONE);
        }

        loadImageCallback = new CGENativeLibrary.LoadImageCallback() {
            @Override
            public Bitmap loadImage(String name, Object arg) {
                Log.i("libCGE_java", "Loading file: " + name);
                Bitmap bmp = null;
                InputStream is = null;
                // Names are resolved inside getFilesDir(); a missing file returns null to the
                // native library.
                File file = new File(getFilesDir(), name);
                if (!file.exists()) {
                    return null;
                }

                try {
                    is = new FileInputStream(file);
                } catch (IOException e) {
                    Log.e("libCGE_java", "Can not open file " + name);
                    return null;
                }

                // The stream is handed to BitmapFactory.decodeStream, and the decoded bitmap, or
                // null, goes back to the caller.
                bmp = BitmapFactory.decodeStream(is);
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return bmp;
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
        filterFragment.setImageCallback(loadImageCallback);
        // Registration is global, so it has to happen before any filter config that names a file
        // is applied.
        CGENativeLibrary.setLoadImageCallback(loadImageCallback, null);

        setupPuzzle();
        setupStickerView();
        setupGlCallbacks();

    }

    /**
     * Only free-form layouts take a radian; after setting it, the layout is relaid out.
     */
    private void applyRadian(float radian) {
        if (puzzleLayout instanceof FreeLayout) {
            ((FreeLayout) puzzleLayout).setRadian(radian);
            ((FreeLayout) puzzleLayout).relayout();
            puzzleView.refresh();
        }
    }

    private void loadShapePaddingBar() {
        // 100 × 0.7 gives 70, so the slider starts at the default radian.
        radianSeekBar.setProgress((int) (100 * (DEFAULT_RADIAN)));
        radianSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The radian is progress divided by the slider max, so with max 100, progress 35
                // gives 0.35.
                radian = 1f * progress / seekBar.getMax();
                applyRadian(radian);
                needsSave = true;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Default padding 10 gives 10 / 30 × 100 = 33.3, truncated to progress 33.
        shapePaddingSeekBar.setProgress((int) (shapePadding / MAX_SHAPE_PADDING * 100));
        shapePaddingSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress maps back linearly: 33 gives 33 / 100 × 30 = 9.9, so the round trip
                // loses a little of the start value.
                shapePadding = 1f * progress / 100 * MAX_SHAPE_PADDING;
                puzzleView.setShapePadding(shapePadding);
                needsSave = true;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    /**
     * Renders photoLayout (puzzle, overlay and stickers) to a temp file, then opens the share
     * screen and clears needsSave.
     */
    private void saveCollage() {
        progressBar.setVisibility(View.VISIBLE);
        final String path = FileUtils.newImagePath();
        // Without a temp path nothing is saved and only an error toast is shown.
        if (TextUtils.isEmpty(path)) {
            Toast.makeText(this, app.R.string.error, Toast.LENGTH_SHORT).show();
            return;
        }
        stickerView.deselectSticker();
        FileUtils.saveViewToFile(photoLayout, path, 100, new CropCallback() {
            @Override
            public void onSaved() {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(CollageActivity.this, getString(app.R.string.saved_in_file) + path, Toast.LENGTH_SHORT).show();
                try {
                    // The share screen is looked up by class name at runtime; if it is absent, the
                    // stack trace is printed and no screen opens.
                    Intent intent = new Intent(CollageActivity.this, Class.forName("com.solvenor.catcamera.ShareActivity"));
                    intent.putExtra("image_path", path);
                    startActivity(intent);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
                // Cleared only on success, so a failed save still prompts on back.
                needsSave = false;
            }

            @Override
            public void onFailed() {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(CollageActivity.this, app.R.string.error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    // constraint sides: 3 = top, 4 = bottom; 0 = parent
    private void applyToolsLayout() {
        constraintSet.clone(rootView);
        constraintSet.clear(toolbar.getId(), ConstraintSet.TOP);
        constraintSet.connect(toolbar.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 10);
        constraintSet.clear(toolsContainer.getId(), ConstraintSet.BOTTOM);
        constraintSet.connect(toolsContainer.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
        constraintSet.clear(detailContainer.getId(), ConstraintSet.TOP);
        constraintSet.connect(detailContainer.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
        // The delayed transition has to start before the constraints are applied, so the position
        // change animates instead of jumping.
        TransitionManager.beginDelayedTransition(rootView, createTransition());
        constraintSet.applyTo(rootView);
    }

    /**
     * Mirror of applyToolsLayout, which restores the toolbar and tool strip and moves the detail
     * container back down.
     */
    private void applyDetailLayout() {
        constraintSet.clone(rootView);
        constraintSet.clear(toolbar.getId(), ConstraintSet.BOTTOM);
        constraintSet.connect(toolbar.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
        constraintSet.clear(toolsContainer.getId(), ConstraintSet.TOP);
        constraintSet.connect(toolsContainer.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
        constraintSet.clear(detailContainer.getId(), ConstraintSet.BOTTOM);
        constraintSet.connect(detailContainer.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
        TransitionManager.beginDelayedTransition(rootView, createTransition());
        constraintSet.applyTo(rootView);
    }

    /**
     * Records which tool the strip reports, locks the puzzle against touches while a panel is open
     * and shows that tool's label in the bar.
     */
    private void prepareToolSwitch() {
        currentTool = collageTools.getType();
        puzzleView.setTouchEnable(false);
        bottomDetailBar.setTitle(currentTool.getLocalizedLabel(this));
    }




    /**
     * Puts the fragment into the flContainDetail container; every panel shares this single slot.
     */
    private void showFragment(Fragment fragment) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(app.R.id.flContainDetail, fragment);
        fragmentTransaction.commit();
    }

    /**
     * 350 ms bounds change with an anticipate-overshoot curve, used for both layout changes.
     */
    private static Transition createTransition() {
        Transition changeBounds = new ChangeBounds();
        changeBounds.setDuration(350);
        changeBounds.setInterpolator(new AnticipateOvershootInterpolator(1.0f));
        return changeBounds;
    }

    /**
     * Three-step back: close an open panel, otherwise offer save or discard when there are unsaved
     * changes, otherwise clear temp files and leave.
     */
    @Override
    public void onBackPressed() {
        if (!currentTool.hasSameLabel(UNKNOWN)) {
            applyDetailLayout();
            if (currentTool.hasSameLabel(TOOLS_TYPE)) {
                puzzleView.clearHandling();
                firstPieceSelect = true;
            }
            puzzleView.setTouchEnable(true);
            currentTool = UNKNOWN;
        } else if (needsSave) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(app.R.string.warning)
                    .setMessage(app.R.string.save_confirm_message)
                    .setPositiveButton(app.R.string.save, (dialogInterface, i) -> {
                        dialogInterface.dismiss();
                        // Saving from the dialog does not finish the activity; the share screen
                        // opens after a successful save.
                        saveCollage();
                    })
                    .setNegativeButton(app.R.string.discard, (dialogInterface, i) -> {
                        dialogInterface.dismiss();
                        // Discard clears temp files before finishing, the same as the plain exit
                        // path.
                        FileUtils.clearTempDir(this);
                        finish();
                    })
                    .setNeutralButton(app.R.string.cancel, (dialogInterface, i) -> {
                        dialogInterface.cancel();
                    });
            builder.create().show();
        } else {
            FileUtils.clearTempDir(this);
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Views are bound before anything else, since the toolbar, the listeners and initFragments
        // all use them.
        super.onCreate(savedInstanceState);
        setContentView(app.R.layout.activity_collage);
        bindViews();
        setupToolbar();
        // The ratio tool is hidden, which is why onRatioSelected is empty.
        collageTools.setRatioVisibility(View.GONE);
        collageTools.setOnCollageToolsClickListener(this);
        bottomDetailBar.setOnBottomDetailBarClickListener(this);
        downloadDialog = new DownloadDialog(this);
        initFragments();

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(app.R.menu.menu_collage_photo, menu);
        return true;

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        int itemId = item.getItemId();
        // The home arrow goes through onBackPressed, so it follows the same close-panel and
        // save-prompt rules.
        if (itemId == android.R.id.home) {
            onBackPressed();
        } else if (itemId == app.R.id.itemSave) {
            saveCollage();
        }
        // Always returns true, which marks every menu item as handled here.
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Enables the UI updates that loadBitmaps posts, and redoes one skipped while stopped.
        isActive = true;
        if (bitmapsPending) {
            bitmapsPending = false;
            loadBitmapsAsync();
        }

    }


    @Override
    public void onStop() {
        super.onStop();
        isActive = false;
    }



    /**
     * Every tool event goes to BaseActivity's logItemEvent under the shared collage category.
     */
    private void logToolEvent(String name, String value) {
        logItemEvent(name, value, EVENT_CATEGORY);
    }

}
