/*
 * Runs a photo editor for the first image handed in by the launching intent. The image is rendered
 * through a native GL filter view, and a blurred background, an overlay picture, freehand strokes
 * and text or drawable stickers are layered over it. One expandable panel hosts a single tool
 * fragment at a time: switchMode sets currentMode, and the bottom bar's apply and discard buttons,
 * or back, route through applyEdit, discardEdit or confirmDiscard, which all end in resetEditMode.
 * Filter, overlay and transform each keep a working value beside a saved one, and refreshEditor
 * redraws from the saved values. Saving captures contentLayout to a file and opens a share screen.
 */
package com.solvenor.catcamera;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.swiperefreshlayout.widget.CircularProgressDrawable;
import androidx.transition.TransitionManager;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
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
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.transition.ChangeBounds;
import androidx.transition.Transition;

import app.base.BitmapUtils;
import app.base.FilterConfigs;
import app.edit.transform.EditOperation;
import app.editor.RatioFragment;
import app.editor.panels.BackgroundFragment;
import app.editor.panels.ToolCategory;
import app.editor2.BrushEditorFragment;
import app.editor2.FilterEditorFragment;
import app.editor2.OverlayEditorFragment;
import app.editor2.StickerEditorFragment;
import app.editor2.TextEditorFragment;
import app.editor2.TransformEditorFragment;
import app.prefs.AppPrefs;
import app.prefs.CropCallback;
import app.prefs.FileUtils;
import app.prefs.StickerRepository;
import app.sticker.StickerActionListener;
import app.ui2.DownloadDialog;
import app.ui2.FontSelectDialog;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.raed.drawingview.brushes.BrushSettings;
import com.xiaopo.flying.sticker.BitmapStickerIcon;
import com.xiaopo.flying.sticker.DeleteIconEvent;
import com.xiaopo.flying.sticker.DrawableSticker;
import com.xiaopo.flying.sticker.FlipHorizontallyEvent;
import com.xiaopo.flying.sticker.R;
import com.xiaopo.flying.sticker.Sticker;
import com.xiaopo.flying.sticker.StickerIconEvent;
import com.xiaopo.flying.sticker.TextSticker;
import com.xiaopo.flying.sticker.ZoomIconEvent;

import com.bumptech.glide.load.engine.GlideException;
import com.darsh.multipleimageselect.activities.AlbumSelectActivity;
import com.darsh.multipleimageselect.models.Image;
import com.flask.colorpicker.ColorPickerView;
import com.github.chrisbanes.photoview.PhotoView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.raed.drawingview.DrawingView;
import com.solvenor.catcamera.adapter.filters.FilterItem;
import com.solvenor.catcamera.adapter.sticker.models.StickerCategory;
import com.solvenor.catcamera.adapter.sticker.models.StickerIcon;
import com.solvenor.catcamera.commom.BaseActivity;
import com.solvenor.catcamera.frame.models.Background;
import com.solvenor.catcamera.frame.models.Overlay;
import com.solvenor.catcamera.photoeditor.TextInfo;
import com.solvenor.catcamera.widget.BottomDetailBar;
import com.solvenor.catcamera.widget.PhotoEditorToolsView;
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
 * The activity is the callback target for every tool fragment and for the tools bar, so all edits
 * flow back here and act on the shared view and bitmap fields below.
 */
public class PhotoEditorActivity extends BaseActivity
        implements PhotoEditorToolsView.OnToolsClickListener,
        BrushEditorFragment.BrushEditorCallback,
        OverlayEditorFragment.OverlayEditorCallback,
        TextEditorFragment.TextEditorListener,
        FilterEditorFragment.FilterEditorCallback,
        TransformEditorFragment.TransformListener,
        StickerEditorFragment.StickerEditorListener,
        BackgroundFragment.BackgroundListener,
        RatioFragment.RatioListener {

    /**
     * Passed as the third argument of logItemEvent for every tool selection made through
     * trackToolEvent.
     */
    public static final String PHOTO_EDITOR_EVENT = "photo_editor_event";

    /**
     * Request code for the album picker launched by onImageRequested; onActivityResult uses the
     * first returned image as the new background source.
     */
    public static final int REQUEST_PICK_IMAGE = 1010;
    /**
     * Request code for the storage permission prompt; onRequestPermissionsResult saves only when
     * the first grant result is PERMISSION_GRANTED.
     */
    public static final int REQUEST_WRITE_PERMISSION = 2019;

    // Variables
    public Bitmap sourceBitmap;
    /**
     * The committed photo, decoded at screen size. Filters, intensity changes, blur previews and
     * transform discards all start from it, and commitTransform replaces it with the transformed
     * copy.
     */
    public Bitmap originalBitmap;
    /**
     * Working bitmap of the transform tool, replaced by each rotate, flip or crop;
     * updateImageLayout takes its aspect ratio to size the content box.
     */
    public Bitmap transformBitmap;
    /**
     * Input for rotate90 and flip, so each transform step is computed from this bitmap and
     * transformMatrix rather than from the last result; it is reset from transformBitmap on
     * commit, discard and crop.
     */
    public Bitmap backupBitmap;
    /**
     * Small copy of the photo that renderThumbnails and loadBitmap filter, which keeps thumbnail
     * rendering cheap.
     */
    public Bitmap thumbBitmap;
    public String savedImagePath;
    public DownloadDialog downloadProgressDialog;
    /**
     * Reused by setToolsExpanded, which clones the bottom layout into it each time, so no
     * constraints carry over between calls.
     */
    public ConstraintSet constraintSet = new ConstraintSet();

    // Photo Filter related variables
    public String filterConfig;
    /**
     * Filter strength from 0 to 1, derived from slider progress divided by 100 and reset to 1 when
     * a new filter is applied.
     */
    public float filterIntensity;
    /**
     * The filter applied by the last apply, with an empty string meaning no filter; refreshEditor
     * renders with this pair and copies it back into the working fields.
     */
    public String savedFilterConfig;
    public float savedFilterIntensity;
    /**
     * Overlay opacity from 0 to 1; the saved value is what refreshEditor restores on the overlay
     * view.
     */
    public float overlayAlpha;
    public float savedOverlayAlpha;

    /**
     * Working and saved overlays; hasOverlayChanged compares them by reference, so a different
     * Overlay instance counts as a change even if it has the same data.
     */
    public Overlay overlay;
    public Overlay savedOverlay;
    /**
     * Appended to the blur effect string on every background render; onBlurChanged updates it,
     * e.g. 1.0 gives a config ending in "lerp 1.0".
     */
    public float effectIntensity = 1f;
    public CircularProgressDrawable loadingDrawable;
    /**
     * Guards loadFonts so the font name and typeface lists are filled only once.
     */
    public boolean fontsLoaded;

    /**
     * Decides whether back asks for confirmation. switchMode clears it, checkEditChanged
     * recomputes it for transform, filter and overlay, and the brush draw listener sets it on the
     * first stroke.
     */
    public boolean editChanged;

    // Views
    public FrameLayout mainLayout;
    public FrameLayout contentLayout;
    public ImageView overlayImage;
    public ImageView backgroundImage;
    public StickerView stickerView;
    public DrawingView drawingView;
    public ProgressBar progressBar;
    public PhotoView photoView;
    public BottomDetailBar bottomDetailBar;
    // Controllers
    public BrushEditorFragment brushController;
    /**
     * Tool fragments. Most are created once in setupEditor and reused, but textController is
     * recreated for each text sticker being edited and backgroundController is only assigned once
     * the photo has decoded on the worker thread.
     */
    public TextEditorFragment textController;
    public OverlayEditorFragment overlayController;
    public FilterEditorFragment filterController;
    public TransformEditorFragment transformController;
    public StickerEditorFragment stickerController;
    public RatioFragment ratioController;
    public BackgroundFragment backgroundController;

    public PhotoEditorToolsView toolsView;
    /**
     * Native GL view that applies filter configs to originalBitmap or transformBitmap; its
     * rendered result is copied into photoView, which is the view the user sees and zooms.
     */
    public ImageGLSurfaceView glSurfaceView;

    public ConstraintLayout rootLayout;
    public ConstraintLayout bottomLayout;
    public LinearLayout toolExpandLayout;
    public ConstraintLayout ratioBackground;

    public Toolbar toolbar;

    /**
     * Images passed in the intent under "list_image"; only the first entry is used, for the
     * preview, the decode and the crop.
     */
    public List<Image> selectedImages;

    /**
     * Accumulated rotate and flip state handed to BitmapUtils; selectTransformTool resets both
     * matrices to identity, and hasTransformChanged compares them.
     */
    public Matrix transformMatrix;
    public Matrix savedMatrix;
    /**
     * Set when a crop result loads, because cropping replaces the bitmap without touching
     * transformMatrix and would otherwise look unchanged.
     */
    public boolean transformChanged;

    /**
     * Tool currently open, or null when the panel is collapsed; back with null leaves the
     * activity, and resetEditMode requires a non-null value.
     */
    public ToolCategory currentMode;

    /**
     * Supplies images the native filter library asks for by name. The name is resolved inside the
     * app's private files directory and decoded, with null returned when the file is missing or
     * decoding fails, including on OutOfMemoryError. loadImageOK recycles each bitmap once the
     * library reports it is done with it, so none are cached here.
     */
    public CGENativeLibrary.LoadImageCallback loadImageCallback = new CGENativeLibrary.LoadImageCallback() {
        @Override
        public Bitmap loadImage(String name, Object arg) {
            Log.i("libCGE_java", "Loading file: " + name);

            File file = new File(getFilesDir(), name);

            if (file.exists()) {
                try (InputStream is = new FileInputStream(file)) {
                    return BitmapFactory.decodeStream(is);
                } catch (IOException | OutOfMemoryError e) {
                    Log.e("libCGE_java", "Can not open file " + name);
                }
            }

            return null;
        }

        @Override
        public void loadImageOK(Bitmap bmp, Object arg) {
            Log.i("libCGE_java", "Loading bitmap over, you can choose to recycle or cache");
            try {
                bmp.recycle();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Filter previews cached by renderThumbnails; thumbsLoaded keeps them from being rebuilt for
     * each request.
     */
    public List<Bitmap> filterThumbnails = new ArrayList<>();
    public ArrayList<Typeface> fontTypefaces = new ArrayList<>();
    public ArrayList<String> fontNames = new ArrayList<>();
    /**
     * The global layout listener fires on every layout pass, and this flag makes sure viewWidth
     * and viewHeight are captured from the first pass only.
     */
    public boolean firstLayout = true;
    /**
     * Size of mainLayout, used as the bounding box by updateImageLayout and updateContentRatio;
     * both are zero until the first layout pass runs.
     */
    public int viewWidth;
    public int viewHeight;
    /**
     * Ratio chosen in RatioFragment, defaulting to 1:1; setFitToScreen(false) applies it through
     * updateContentRatio.
     */
    public int ratioWidth = 1;
    public int ratioHeight = 1;

    /**
     * When true, the content box follows the image's aspect ratio; when false, it follows
     * ratioWidth:ratioHeight and the ratio background is shown around it.
     */
    public boolean fitToScreen = true;
    /**
     * overlayShown records whether an overlay was visible after the last apply, and overlayApplied
     * is the panel's working state. They differ only while the overlay tool has unsaved changes.
     */
    public boolean overlayShown;
    public boolean overlayApplied;

    /**
     * Last PhotoView zoom, restored by refreshEditor when fitToScreen is false, because a
     * re-render would otherwise lose the user's zoom.
     */
    public float photoScale = 1f;

    /**
     * Builds the default text sticker: placeholder text, centered, accent color and style 0
     * (normal). resizeText must run after setting these so the sticker's bounds match the text.
     */
    @NonNull
    private TextSticker createTextSticker() {
        TextSticker textSticker = new TextSticker(this);
        textSticker.setText(getString(app.R.string.add_text_here));
        textSticker.setTextAlign(Layout.Alignment.ALIGN_CENTER);
        textSticker.setTextColor(ContextCompat.getColor(this, app.R.color.colorAccent));
        textSticker.setTextStyle(0);
        textSticker.resizeText();
        return textSticker;
    }

    /**
     * 350 ms bounds animation with a slight overshoot, used by setToolsExpanded whenever the tool
     * panel slides in or out.
     */
    public static Transition createBoundsTransition() {
        Transition transition = new ChangeBounds();
        transition.setDuration(350);
        transition.setInterpolator(new AnticipateOvershootInterpolator(0.5f));
        return transition;
    }

    /**
     * Prepares editor state before any view is wired. It registers the native image loader, reads
     * the picked images and shows the first one in photoView as a quick preview while the GL
     * pipeline decodes its own copy. The intensity fields end at 0.5, after being set to 1 just
     * before.
     */
    private void initEditorState() {
        // Cau hinh Edittor
        CGENativeLibrary.setLoadImageCallback(loadImageCallback, null);
        // Lay du lieu
        selectedImages = getIntent().getParcelableArrayListExtra("list_image");
        // With no image list there is nothing to edit, so the activity shows an error and
        // finishes; the return keeps the code below from indexing the null list.
        if (selectedImages == null) {
            Toast.makeText(this, getString(app.R.string.error), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        Glide.with(this)
                .load(selectedImages.get(0).path)
                .into(photoView);
        // Zoom is bounded to half size through four times size; photoScale tracks where the user
        // ends up within this range.
        photoView.setMaximumScale(4f);
        photoView.setMinimumScale(0.5f);
        // Khoi tao cac gia tri
        editChanged = false;
        overlayShown = false;
        savedOverlay = null;
        savedOverlayAlpha = 0.5f;
        overlayApplied = false;
        savedFilterConfig = "";
        filterConfig = "";
        filterIntensity = 1f;
        savedFilterIntensity = 1f;
        // A fresh output path is generated again in saveImage, so each save writes a new file.
        savedImagePath = FileUtils.newImagePath();

        fontsLoaded = false;

        filterIntensity = 0.5f;
        savedFilterIntensity = 0.5f;

        // Cleared so the first renderThumbnails call builds the preview list.
        thumbsLoaded = false;
    }

    public boolean thumbsLoaded;

    /**
     * Sets up the sticker layer. The four corner icons are delete at top left, scale at bottom
     * right, flip at top right and edit at bottom left. The edit icon opens the matching tool for
     * the current sticker, and the listener closes the text or sticker tool when the user taps
     * outside or deletes a sticker.
     */
    private void setupStickerView() {
        final BitmapStickerIcon deleteIcon = new BitmapStickerIcon(ContextCompat.getDrawable(this, R.drawable.sticker_ic_close_white_18dp), BitmapStickerIcon.LEFT_TOP);
        deleteIcon.setIconEvent(new DeleteIconEvent());

        final BitmapStickerIcon scaleIcon = new BitmapStickerIcon(ContextCompat.getDrawable(this, R.drawable.sticker_ic_scale_white_18dp), BitmapStickerIcon.RIGHT_BOTOM);
        scaleIcon.setIconEvent(new ZoomIconEvent());

        final BitmapStickerIcon flipIcon = new BitmapStickerIcon(ContextCompat.getDrawable(this, R.drawable.sticker_ic_flip_white_18dp), BitmapStickerIcon.RIGHT_TOP);
        flipIcon.setIconEvent(new FlipHorizontallyEvent());

        final BitmapStickerIcon editIcon = new BitmapStickerIcon(ContextCompat.getDrawable(this, app.R.drawable.ic_mode_edit), BitmapStickerIcon.LEFT_BOTTOM);
        editIcon.setIconEvent(new StickerIconEvent() {
            @Override
            public void onActionUp(StickerView stickerView, MotionEvent motionEvent) {
                Sticker currentSticker = stickerView.getCurrentSticker();
                // The edit icon acts only when no tool is open, so it cannot switch panels in the
                // middle of another edit.
                if (currentMode == null) {
                    if (currentSticker instanceof TextSticker) {
                        currentMode = ToolCategory.TEXT_TYPE;
                        bottomDetailBar.setTitle(app.R.string.text);
                        editChanged = false;
                        // TextInfo copies the sticker's current text properties so the new
                        // TextEditorFragment starts from them.
                        TextInfo textInfo = new TextInfo(((TextSticker) currentSticker));
                        textController = TextEditorFragment.newInstance(textInfo);
                        showToolFragment(textController);
                        // The ratio background is hidden while editing; resetEditMode shows it
                        // again when fitToScreen is false.
                        ratioBackground.setVisibility(View.GONE);
                        setToolsExpanded(true);
                    } else if (currentSticker instanceof DrawableSticker) {
                        currentMode = ToolCategory.STICKER_TYPE;
                        bottomDetailBar.setTitle(app.R.string.label_sticker);
                        editChanged = false;
                        showToolFragment(stickerController);
                        ratioBackground.setVisibility(View.GONE);
                        setToolsExpanded(true);
                        // Seeds the sticker panel with the current drawable's raw alpha value,
                        // which ranges from 0 to 255.
                        stickerController.setTransparency(currentSticker.getDrawable().getAlpha());
                    }
                }
            }

            @Override
            public void onActionDown(StickerView stickerView, MotionEvent motionEvent) {

            }

            @Override
            public void onActionMove(StickerView stickerView, MotionEvent motionEvent) {

            }
        });

        // Icon order in this list has no effect on placement, which comes from the position
        // constant given to each BitmapStickerIcon.
        stickerView.setIcons(Arrays.asList(deleteIcon, scaleIcon, flipIcon, editIcon));
        stickerView.setBackgroundColor(Color.TRANSPARENT);
        stickerView.setLocked(false);
        stickerView.setConstrained(true);
        // switchMode sets this to true in brush mode and resetEditMode sets it back to false, so
        // it stays false outside brush editing.
        stickerView.setDispatchToChild(false);

        stickerView.setOnStickerOperationListener(new StickerView.OnStickerOperationListener() {
            @Override
            public void onOutsideTouched() {
                if (currentMode == ToolCategory.TEXT_TYPE) {
                    onBackPressed();
                } else if (currentMode == ToolCategory.STICKER_TYPE) {
                    onBackPressed();
                }
            }

            @Override
            public void onStickerDragFinished(@NonNull Sticker sticker) {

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

            @Override
            public void onStickerAdded(@NonNull Sticker sticker) {

            }

            // Deleting the sticker being edited leaves the panel with nothing to act on, so it is
            // closed through the same back path.
            @Override
            public void onStickerDeleted(@NonNull Sticker sticker) {
                if (currentMode == ToolCategory.TEXT_TYPE) {
                    onBackPressed();
                } else if (currentMode == ToolCategory.STICKER_TYPE) {
                    onBackPressed();
                }
            }

            @Override
            public void onStickerDoubleTapped(@NonNull Sticker sticker) {

            }

            // Works like the edit icon but without its currentMode check, so tapping a sticker
            // switches the panel to text or sticker editing even when another tool is open.
            @Override
            public void onStickerClicked(@NonNull Sticker sticker) {
                if (sticker instanceof TextSticker) {
                    currentMode = ToolCategory.TEXT_TYPE;
                    bottomDetailBar.setTitle(app.R.string.text);
                    editChanged = false;
                    textController = TextEditorFragment.newInstance(new TextInfo((TextSticker) sticker));
                    showToolFragment(textController);
                    ratioBackground.setVisibility(View.GONE);
                    setToolsExpanded(true);
                } else if (sticker instanceof DrawableSticker) {
                    currentMode = ToolCategory.STICKER_TYPE;
                    bottomDetailBar.setTitle(app.R.string.label_sticker);
                    editChanged = false;
                    showToolFragment(stickerController);
                    ratioBackground.setVisibility(View.GONE);
                    setToolsExpanded(true);
                    stickerController.setTransparency(sticker.getDrawable().getAlpha());
                }
            }

            @Override
            public void onStickerMoved(@NonNull Sticker sticker) {

            }
        });
    }

    /**
     * Binds the view fields; it has to run right after setContentView because every later setup
     * step reads these fields.
     */
    private void findViews() {
        glSurfaceView = findViewById(app.R.id.imgSurfaceView);
        backgroundImage = findViewById(app.R.id.imgBackground);
        stickerView = findViewById(app.R.id.stickerView);
        drawingView = findViewById(app.R.id.drawing_view);
        overlayImage = findViewById(app.R.id.imgOverlay);
        contentLayout = findViewById(app.R.id.clContent);
        mainLayout = findViewById(app.R.id.flMain);
        progressBar = findViewById(app.R.id.progressBar);
        rootLayout = findViewById(app.R.id.rootView);
        bottomLayout = findViewById(app.R.id.layout_bottom);
        toolExpandLayout = findViewById(app.R.id.layout_tool_expand);
        toolsView = findViewById(app.R.id.photoEditorToolsView);
        photoView = findViewById(app.R.id.photoView);
        toolbar = findViewById(app.R.id.toolbar);
        bottomDetailBar = findViewById(app.R.id.bottomDetailBar);
        ratioBackground = findViewById(app.R.id.clRatioBg);
    }

    /**
     * Wires the editor once views exist. The GL surface callback starts the real image load, the
     * sticker layer and bottom bar are set up, and the reusable tool fragments are created.
     */
    private void setupEditor() {
        filterConfig = "";
        savedFilterConfig = "";
        savedFilterIntensity = 1f;
        glSurfaceView.setSurfaceCreatedCallback(
                () -> {
                    glSurfaceView.setFilterWithConfig(filterConfig);
                    glSurfaceView.setFilterIntensity(1f);
                    glSurfaceView.setDisplayMode(ImageGLSurfaceView.DisplayMode.DISPLAY_ASPECT_FIT);

                    // The decode is bounded to screen size. Glide's future get() blocks, which is
                    // why the decode runs on a separate thread instead of the GL or main thread.
                    Point p = BitmapUtils.getInstance(this).getScreenSize();
                    new Thread(() -> {
                        try {
                            originalBitmap = Glide.with(PhotoEditorActivity.this)
                                    .asBitmap()
                                    .load(selectedImages.get(0).path)
                                    .submit(p.x, p.y).get();
                            // If the decode yields nothing, the thread stops and the bitmap fields
                            // stay null; updateImageLayout and discardEdit check for null before
                            // using them.
                            if (originalBitmap == null || originalBitmap.isRecycled()) {
                                return;
                            }
                            // Independent mutable copies, so recycling transformBitmap or
                            // backupBitmap during transform edits never recycles the committed
                            // original.
                            sourceBitmap = originalBitmap.copy(originalBitmap.getConfig(), true);
                            transformBitmap = originalBitmap.copy(originalBitmap.getConfig(), true);
                            backupBitmap = originalBitmap.copy(originalBitmap.getConfig(), true);
                            thumbBitmap = BitmapUtils.getInstance(getApplicationContext()).createThumbnail(originalBitmap);
                            // Blurred version of the photo, shown behind the content and handed to
                            // BackgroundFragment as its preview bitmap.
                            Bitmap fx = CGENativeLibrary.filterImage_MultipleEffects(originalBitmap,
                                    "#unpack @blur lerp " + effectIntensity, 1.0f);
                            // backgroundController exists only from here on, so code that calls it
                            // before the first decode finishes finds it null.
                            backgroundController = BackgroundFragment.withBitmap(fx);
                            // View updates are posted to the main thread because this block runs
                            // on the worker thread.
                            runOnUiThread(() -> {
                                glSurfaceView.setImageBitmap(originalBitmap);
                                backgroundImage.setImageBitmap(fx);
                                // Sizes the content box to the decoded image, which needs
                                // viewWidth and viewHeight from the first layout pass.
                                updateImageLayout();
                            });
                        } catch (InterruptedException | ExecutionException | OutOfMemoryError e) {
                            e.printStackTrace();
                        }
                    }).start();
                });

        setupStickerView();
        // Undo and redo are enabled only while the brush tool is open; switchMode turns them on
        // and resetEditMode turns them off again.
        drawingView.setUndoAndRedoEnable(false);

        bottomDetailBar.setActionVisible(true);
        bottomDetailBar.setOnBottomDetailBarClickListener(bottomBarListener);
        toolsView.setOnPhotoEditorToolsClickListener(this);

        // Each of these fragments is created once and swapped into the panel by showToolFragment
        // whenever its tool is selected.
        brushController = BrushEditorFragment.newInstance();
        overlayController = OverlayEditorFragment.newInstance();
        filterController = FilterEditorFragment.newInstance();
        transformController = TransformEditorFragment.newInstance();
        stickerController = StickerEditorFragment.newInstance();
        ratioController = RatioFragment.newInstance(false);
        ratioController.setSelectedIndex(1);
    }

    /**
     * Fills fontNames and fontTypefaces in step, so index i in both lists refers to the same font.
     * Each listed name must contain a dot, because the display name is the text before the last
     * dot, e.g. "Script.ttf" becomes "Script", and the typeface is read from "fonts/Script.ttf".
     */
    private void loadFonts() {
        StickerRepository.initAssets(this);
        String[] list = StickerRepository.listFonts();
        // A null list leaves both lists empty, and the font dialog then has nothing to offer.
        if (list == null) {
            return;
        }
        for (String name : list) {
            fontNames.add(name.substring(0, name.lastIndexOf('.')));
            fontTypefaces.add(Typeface.createFromAsset(getAssets(), new StringBuilder().append("fonts/").append(name).toString()));
        }
    }

    /**
     * Right button applies the open tool and left button discards it. After a discard the ratio
     * background returns when the chosen ratio is active, and any selected sticker loses its
     * selection frame.
     */
    public BottomDetailBar.OnDetailBarClickListener bottomBarListener = new BottomDetailBar.OnDetailBarClickListener() {
        @Override
        public void onRightClick() {
            applyEdit();
        }

        @Override
        public void onLeftClick() {
            discardEdit();
            if (!fitToScreen) {
                ratioBackground.setVisibility(View.VISIBLE);
            }
            stickerView.deselectSticker();
        }
    };

    private void selectRatioTool() {
        switchMode(ToolCategory.RATIO_TYPE);
        trackToolEvent("tool_ratio", "Tool Ratio");
    }

    /**
     * Commits the open tool's working state and closes the panel. Brush, background and ratio
     * edits already live on their views, so they need no commit step. A null mode returns at once,
     * which keeps resetEditMode from being called without a mode.
     */
    private void applyEdit() {
        if (currentMode == null) {
            return;
        }
        switch (currentMode) {
            case BRUSH_TYPE:
                break;
            case TEXT_TYPE:
                deselectSticker();
                break;
            case TRANSFORM_TYPE:
                // Makes transformBitmap the new originalBitmap and backupBitmap, so later filters
                // and discards start from the transformed image.
                commitTransform();
                break;
            case FILTER_TYPE:
                // Copies the working filter into the saved pair; later refreshEditor calls then
                // keep this filter instead of reverting it.
                saveFilterState();
                break;
            case STICKER_TYPE:
                stickerView.deselectSticker();
                break;
            case OVERLAY_TYPE:
                // Turns the working overlay into the saved one, or hides the overlay if the panel
                // cleared it.
                showOverlayState();
                break;
            case BACKGROUND_TYPE:
                break;
            case RATIO_TYPE:
                break;
        }
        // Cleared before resetEditMode so nothing reads a stale change flag after the panel
        // closes.
        editChanged = false;
        resetEditMode();
    }

    /**
     * Reverts the open tool to the last applied state, then closes the panel. Calls wrapped in
     * runOnUiThread run immediately when discardEdit is invoked on the main thread, as it is from
     * the bottom bar and the dialog buttons.
     */
    private void discardEdit() {
        if (currentMode == null) {
            return;
        }
        switch (currentMode) {
            case BRUSH_TYPE:
                // Re-renders the current GL image with the saved filter, and clear removes every
                // stroke made in this brush session.
                refreshEditor(false);
                drawingView.clear();
                editChanged = false;
                break;
            case TEXT_TYPE:
                runOnUiThread(() -> {
                    refreshEditor(false);
                    editChanged = false;
                });
                break;
            case TRANSFORM_TYPE:
                runOnUiThread(() -> {
                    // Without a committed original there is nothing to restore, so the transform
                    // discard stops here.
                    if (originalBitmap == null) {
                        return;
                    }
                    if (transformBitmap != null && !transformBitmap.isRecycled()) {
                        try {
                            transformBitmap.recycle();
                        } catch (RuntimeException e) {
                            e.printStackTrace();
                        }
                    }
                    try {
                        // The working and backup bitmaps are rebuilt from the committed original,
                        // dropping every rotate, flip or crop since the last apply.
                        transformBitmap = originalBitmap.copy(originalBitmap.getConfig(), true);
                        backupBitmap.recycle();
                        backupBitmap = transformBitmap.copy(transformBitmap.getConfig(), true);
                        // true pushes originalBitmap back into the GL view, replacing the rotated
                        // or flipped image it was showing.
                        refreshEditor(true);
                        editChanged = false;
                    } catch (RuntimeException | OutOfMemoryError e) {
                        e.printStackTrace();
                    }
                });
                break;
            case FILTER_TYPE:
                runOnUiThread(() -> {
                    refreshEditor(false);
                    editChanged = false;
                });
                break;
            case STICKER_TYPE:
                refreshEditor(false);
                drawingView.clear();
                editChanged = false;
                break;
            case OVERLAY_TYPE:
                // The working overlay goes back to the applied one, as refreshEditor does for the
                // filter, so a later apply or back sees no change.
                overlayApplied = overlayShown;
                overlay = savedOverlay;
                overlayAlpha = savedOverlayAlpha;
                refreshEditor(false);
                break;
            case BACKGROUND_TYPE:
                break;
            case RATIO_TYPE:
                break;
        }
        resetEditMode();
    }

    /**
     * Rotates by computing from backupBitmap and transformMatrix rather than from the last result.
     * A copy of the result becomes the new transformBitmap, the result itself is shown in the GL
     * view, and refreshEditor(false) re-applies the saved filter to it.
     */
    private void rotateImage() {
        Bitmap b = null;
        try {
            b = BitmapUtils.getInstance(this).rotate90(backupBitmap, transformMatrix);
            if (b != null) {
                if (transformBitmap != null && !transformBitmap.isRecycled()) {
                    try {
                        transformBitmap.recycle();
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    }
                }
                // transformBitmap gets its own copy, so recycling it later does not recycle the
                // bitmap the GL view was given.
                transformBitmap = b.copy(b.getConfig(), true);
                glSurfaceView.setImageBitmap(b);
                refreshEditor(false);
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    /**
     * Renders contentLayout, which holds the photo, overlay, drawing and stickers, to a new file.
     * On success it opens ShareActivity with the path under "image_path"; on failure it shows a
     * dialog whose button only closes it.
     */
    private void saveImage() {
        savedImagePath = FileUtils.newImagePath();
        // The selection frame and corner icons belong to the sticker view, so the sticker is
        // deselected before capture to keep them out of the saved image.
        stickerView.deselectSticker();
        FileUtils.saveViewToFile(contentLayout, savedImagePath, 100, new CropCallback() {
            @Override
            public void onSaved() {
                Toast.makeText(PhotoEditorActivity.this, app.R.string.save_image_success, Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(PhotoEditorActivity.this, ShareActivity.class);
                intent.putExtra("image_path", savedImagePath);
                startActivity(intent);
            }

            @Override
            public void onFailed() {
                AlertDialog.Builder b = new AlertDialog.Builder(PhotoEditorActivity.this);
                b.setTitle(app.R.string.app_name);
                b.setMessage(app.R.string.save_image_failed);
                b.setPositiveButton(app.R.string.OK, (dialog, which) -> {
                    // do nothing
                });
                AlertDialog dialog = b.create();
                dialog.show();
            }
        });
    }

    /**
     * Rebuilds the blurred background from originalBitmap with the current effectIntensity; an
     * OutOfMemoryError leaves the old background in place.
     */
    private void refreshPreviewFilter() {
        try {
            Bitmap fx = CGENativeLibrary.filterImage_MultipleEffects(originalBitmap,
                    "#unpack @blur lerp " + effectIntensity, 1.0f);
            backgroundImage.setImageBitmap(fx);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    /**
     * Update Layout của ảnh sau khi bị resize
     */
    private void updateImageLayout() {
        if (transformBitmap == null) {
            return;
        }
        // Zoom is reset first so the photo fills the newly sized box at scale 1.
        photoView.setScale(1.0f);
        float maxWidth = viewWidth;
        float maxHeight = viewHeight;
        float w = transformBitmap.getWidth();
        float h = transformBitmap.getHeight();
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) contentLayout.getLayoutParams();
        if (w / h >= maxWidth * 1.0f / maxHeight) {
            params.width = viewWidth;
            params.height = (int) (maxWidth * h / w);
        } else {
            params.height = viewHeight;
            params.width = (int) (maxHeight * w / h);
        }
        contentLayout.setLayoutParams(params);
    }

    /**
     * These two tool entries live in the activity layout rather than in PhotoEditorToolsView, so
     * their clicks are bound here directly.
     */
    private void bindToolClicks() {
        findViewById(app.R.id.tvRatio).setOnClickListener(v -> selectRatioTool());
        findViewById(app.R.id.tvBackground).setOnClickListener(v -> selectBackgroundTool());
    }

    /**
     * Shows the up arrow; pressing it reaches onOptionsItemSelected as android.R.id.home, which
     * routes to onBackPressed.
     */
    private void setupToolbar() {
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    private void saveFilterState() {
        savedFilterConfig = filterConfig;
        savedFilterIntensity = filterIntensity;
    }

    /**
     * Called on apply in overlay mode. If the panel cleared the overlay, it is hidden and marked
     * not shown while savedOverlay keeps its old value; otherwise the working overlay and alpha
     * become the saved ones and the image is reloaded into the overlay view.
     */
    private void showOverlayState() {
        if (!overlayApplied) {
            overlayShown = false;
            overlayImage.setVisibility(View.INVISIBLE);
        } else {
            overlayShown = true;
            savedOverlayAlpha = overlayAlpha;
            savedOverlay = overlay;
            overlayImage.setVisibility(View.VISIBLE);
            overlayImage.setAlpha(savedOverlayAlpha);
            loadOverlay(savedOverlay);
        }
    }

    private void deselectSticker() {
        stickerView.deselectSticker();
    }

    /**
     * Recycles the old original and replaces it and backupBitmap with separate copies of
     * transformBitmap, so further transform steps on transformBitmap leave the committed image
     * alone.
     */
    private void commitTransform() {
        if (originalBitmap != null && !originalBitmap.isRecycled()) {
            originalBitmap.recycle();
        }
        if (transformBitmap != null && !transformBitmap.isRecycled()) {
            try {
                originalBitmap = transformBitmap.copy(transformBitmap.getConfig(), true);
                try {
                    backupBitmap.recycle();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }

                backupBitmap = transformBitmap.copy(transformBitmap.getConfig(), true);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Offered when back is pressed with unsaved changes. Apply and discard run the same paths as
     * the bottom bar, while cancel leaves the tool open with its edits.
     */
    private void confirmDiscard() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle(app.R.string.warning).setMessage(app.R.string.apply_confirm_message)
                .setPositiveButton(app.R.string.apply, (dialog, which) -> applyEdit())
                .setNegativeButton(app.R.string.discard, (dialog, which) -> discardEdit())
                .setNeutralButton(app.R.string.cancel, (dialog, which) -> {
                    // do nothing
                });

        final AlertDialog alert = dialogBuilder.create();
        alert.show();
    }

    /**
     * Compares the panel's overlay with the last applied one. If visibility differs the overlay
     * changed; if both are off nothing changed; if both are on, a different Overlay object or a
     * different alpha counts as a change, e.g. saved alpha 0.5 and a slider at 70 (alpha 0.7)
     * return true.
     */
    private boolean hasOverlayChanged() {
        if (overlayApplied != overlayShown) {
            return true;
        } else if (!overlayApplied) {
            return false;
        } else if (overlay != savedOverlay) {
            return true;
        } else if (overlayAlpha == savedOverlayAlpha) {
            return false;
        }
        return true;
    }

    /**
     * Undoes the view state of the open tool, collapses the panel and clears currentMode.
     * currentMode must not be null here, since a switch on a null enum throws
     * NullPointerException; every caller in this class checks it first.
     */
    private void resetEditMode() {
        if (!fitToScreen) {
            ratioBackground.setVisibility(View.VISIBLE);
        }
        switch (currentMode) {
            case BRUSH_TYPE:
                // Leaving brush mode makes the drawing view stop handling touches and turns undo
                // and redo off again, which reverses what switchMode set.
                drawingView.setDispatch(false);
                drawingView.invalidate();
                stickerView.setDispatchToChild(false);
                drawingView.setUndoAndRedoEnable(false);
                break;
            case TEXT_TYPE:
                stickerView.deselectSticker();
                break;
            case BACKGROUND_TYPE:
                break;
            case TRANSFORM_TYPE:
                break;
            case FILTER_TYPE:
                break;
            case STICKER_TYPE:
                stickerController.hideStickerViews();
                break;
            case OVERLAY_TYPE:
                break;
        }
        setToolsExpanded(false);
        currentMode = null;
    }

    /**
     * Crops the original picked file, not the edited bitmap; the result arrives in
     * onActivityResult under request code 1000 and goes to loadCroppedImage.
     */
    private void openCrop() {
        Intent intent = new Intent(this, CropImageActivity.class);
        intent.putExtra("image_path", selectedImages.get(0).path);
        startActivityForResult(intent, 1000);
    }

    /**
     * Gives the brush fragment the drawing view so it can read and change brush settings directly.
     */
    @Override
    public DrawingView getDrawingView() {
        return drawingView;
    }

    @Override
    public void selectBrushTool() {
        switchMode(ToolCategory.BRUSH_TYPE);
        trackToolEvent("tool_brush", "Tool Brush");
    }

    /**
     * Both matrices start as identity, so hasTransformChanged reports no change until a rotate,
     * flip or crop happens.
     */
    @Override
    public void selectTransformTool() {
        transformMatrix = new Matrix();
        savedMatrix = new Matrix();
        transformChanged = false;
        switchMode(ToolCategory.TRANSFORM_TYPE);
        trackToolEvent("tool_transform", "Tool Transform");
    }

    @Override
    public void selectFilterTool() {
        switchMode(ToolCategory.FILTER_TYPE);
        trackToolEvent("tool_filter", "Tool Filter");
    }

    @Override
    public void selectStickerTool() {
        switchMode(ToolCategory.STICKER_TYPE);
        trackToolEvent("tool_sticker", "Tool Sticker");
    }

    @Override
    public void selectOverlayTool() {
        switchMode(ToolCategory.OVERLAY_TYPE);
        trackToolEvent("tool_overlay", "Tool Overlay");
    }

    @Override
    public void selectTextTool() {
        switchMode(ToolCategory.TEXT_TYPE);
        trackToolEvent("tool_text", "Tool Text");
    }

    private void selectBackgroundTool() {
        switchMode(ToolCategory.BACKGROUND_TYPE);
        trackToolEvent("tool_background", "Tool Background");
    }

    /**
     * Creates a new default sticker and a fresh text fragment bound to it, then adds the sticker
     * to the view.
     */
    @Override
    public void onAddTextStickerClicked() {
        TextSticker textSticker = createTextSticker();
        textController = TextEditorFragment.newInstance(new TextInfo(textSticker));
        showToolFragment(textController);
        stickerView.addSticker(textSticker);
    }

    /**
     * Check xem filter có thay đổi hay ko
     */
    public boolean hasFilterChanged() {
        if (!filterConfig.equals(savedFilterConfig)) {
            return true;
        } else if (savedFilterConfig.equals("")) {
            return false;
        } else if (filterIntensity == savedFilterIntensity) {
            return false;
        }
        return true;
    }

    /**
     * A crop sets transformChanged directly; rotate and flip count as changes when transformMatrix
     * no longer equals the identity savedMatrix by value.
     */
    public boolean hasTransformChanged() {
        if (transformChanged) {
            return true;
        }
        if (!transformMatrix.equals(savedMatrix)) {
            return true;
        }
        return false;
    }

    /**
     * Request 1000 delivers a crop result path under "crop_file_path". REQUEST_PICK_IMAGE takes
     * the first picked image as the background source, blurs it on a worker thread and posts it to
     * the background view.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1000:
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        loadCroppedImage(data.getStringExtra("crop_file_path"));
                    }
                }
                break;
            case REQUEST_PICK_IMAGE:
                if (resultCode == RESULT_OK && data != null) {
                    List<Image> images = data.getParcelableArrayListExtra("images");
                    if (images.size() > 0) {
                        // set image
                        new Thread(() -> {
                            try {
                                // submit() without a size asks Glide for the image at its original
                                // dimensions, unlike the screen-bounded decode of the main photo.
                                sourceBitmap = Glide.with(PhotoEditorActivity.this).asBitmap().load(images.get(0).path).submit().get();
                                Bitmap fx = CGENativeLibrary.filterImage_MultipleEffects(sourceBitmap,
                                        "#unpack @blur lerp " + effectIntensity, 1.0f);
                                runOnUiThread(() -> {
                                    backgroundImage.setImageBitmap(fx);
                                });
                            } catch (InterruptedException | ExecutionException | OutOfMemoryError e) {
                                e.printStackTrace();
                            }
                        }).start();
                        // Runs right away, before the worker thread finishes; backgroundController
                        // is null until the main photo has finished decoding.
                        if (backgroundController != null) {
                            backgroundController.showBlur();
                        }
                    }
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        if (currentMode == null) {
            FileUtils.clearTempDir(this);
            super.onBackPressed();
            return;
        }
        // Only transform, filter and overlay are recomputed here; for other modes the flag keeps
        // the value set by switchMode or by the brush draw listener.
        checkEditChanged(currentMode);
        if (editChanged) {
            confirmDiscard();
        } else {
            resetEditMode();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(app.R.layout.activity_photo_editor);
        findViews();
        setupToolbar();
        downloadProgressDialog = new DownloadDialog(PhotoEditorActivity.this);
        initEditorState();
        setupEditor();

        // Captures the main area's size on the first layout pass; the image and ratio sizing
        // depend on these values.
        mainLayout.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            if (firstLayout) {
                firstLayout = false;
                viewWidth = mainLayout.getWidth();
                viewHeight = mainLayout.getHeight();
            }
        });

        drawingView.setDispatch(false);
        drawingView.invalidate();

        // Tracks the zoom so refreshEditor can restore it when not in fit-to-screen mode.
        photoView.setOnScaleChangeListener((scaleFactor, focusX, focusY) -> {
            photoScale = scaleFactor;
        });

        bindToolClicks();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(app.R.menu.menu_edit_photo, menu);
        return true;
    }

    /**
     * Save checks the storage permission at runtime from API 23 on; if it is missing, a prompt is
     * shown and saveImage runs from onRequestPermissionsResult instead. Below API 23 it saves
     * directly. Every item returns true.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        } else if (item.getItemId() == app.R.id.itemSave) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    saveImage();
                } else {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            REQUEST_WRITE_PERMISSION);
                }
            } else {
                saveImage();
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_WRITE_PERMISSION) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                saveImage();
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onPaletteRequested() {
        BrushSettings brush = drawingView.getBrushSettings();
        ColorPickerDialogBuilder.with(this)
                .setTitle(app.R.string.choose_color)
                .initialColor(brush.getColor())
                .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                .density(12)
                .setPositiveButton(app.R.string.OK, (dialog, selectedColor, allColors) -> brush.setColor(selectedColor))
                .setNegativeButton(app.R.string.cancel, (dialog, which) -> {
                    // Do nothing
                })
                .build()
                .show();
    }

    @Override
    public void onBrushSelected(int brush) {
        BrushSettings b = drawingView.getBrushSettings();

        b.setSelectedBrush(brush);

        try {
            int alpha = (int) (b.getSelectedBrushSize() / 2 * 100);
            brushController.setStrokeProgress(alpha);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStrokeSizeChanged(int progress) {
        BrushSettings b = drawingView.getBrushSettings();
        float factor = progress / 100.0f;
        b.setSelectedBrushSize(factor * 2);
    }

    @Override
    public void onBoldChanged() {
        Sticker currentSticker;
        if (!(stickerView.getCurrentSticker() instanceof TextSticker)) {
            return;
        }
        currentSticker = stickerView.getCurrentSticker();
        TextSticker sticker = (TextSticker) currentSticker;
        sticker.setPaintFlags(sticker.getPaintFlags() ^ Paint.FAKE_BOLD_TEXT_FLAG);
        sticker.resizeText();
        stickerView.invalidate();
    }

    @Override
    public void onTextColorClicked() {
        Sticker currentSticker;
        if (!(stickerView.getCurrentSticker() instanceof TextSticker)) {
            return;
        }
        currentSticker = stickerView.getCurrentSticker();
        final TextSticker textSticker = (TextSticker) currentSticker;
        if (textSticker == null) {
            return;
        }
        ColorPickerDialogBuilder.with(this)
                .setTitle(app.R.string.choose_color)
                .initialColor(textSticker.getTextColor())
                .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                .density(12)
                .setPositiveButton(app.R.string.OK, (dialog, selectedColor, allColors) -> {
                    textSticker.setTextColor(selectedColor);
                    stickerView.invalidate();
                    textController.setTextColor(selectedColor);
                })
                .setNegativeButton(app.R.string.cancel, (dialog, which) -> {
                    // Do nothing
                })
                .build()
                .show();
    }

    @Override
    public void onUnderlineChanged() {
        Sticker currentSticker;
        if (!(stickerView.getCurrentSticker() instanceof TextSticker)) {
            return;
        }
        currentSticker = stickerView.getCurrentSticker();
        TextSticker sticker = (TextSticker) currentSticker;
        sticker.setPaintFlags(sticker.getPaintFlags() ^ Paint.UNDERLINE_TEXT_FLAG);
        sticker.resizeText();
        stickerView.invalidate();
    }

    @Override
    public void onItalicChanged() {
        Sticker currentSticker;
        if (!(stickerView.getCurrentSticker() instanceof TextSticker)) {
            return;
        }
        currentSticker = stickerView.getCurrentSticker();
        TextSticker sticker = (TextSticker) currentSticker;
        sticker.setTextStyle(sticker.getTextStyle() ^ Typeface.ITALIC);
        sticker.resizeText();
        stickerView.invalidate();
    }

    @Override
    public void onAlignmentChanged(Layout.Alignment alignment) {
        Sticker currentSticker;
        if (!(stickerView.getCurrentSticker() instanceof TextSticker)) {
            return;
        }
        currentSticker = stickerView.getCurrentSticker();
        TextSticker sticker = (TextSticker) currentSticker;
        sticker.setTextAlign(alignment);
        sticker.resizeText();
        stickerView.invalidate();
    }

    @Override
    public void onBgColorClicked() {
        Sticker currentSticker;
        if (!(stickerView.getCurrentSticker() instanceof TextSticker)) {
            return;
        }
        currentSticker = stickerView.getCurrentSticker();
        final TextSticker sticker = (TextSticker) currentSticker;
        ColorPickerDialogBuilder.with(this)
                .setTitle(app.R.string.choose_color)
                .initialColor(sticker.getBackgroundColor())
                .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                .density(12)
                .setPositiveButton(app.R.string.OK, (dialog, selectedColor, allColors) -> {
                    sticker.setBackgroundColor(selectedColor);
                    stickerView.invalidate();
                    textController.setBgColor(selectedColor);
                })
                .setNegativeButton(app.R.string.cancel, (dialog, which) -> {
                    // Do nothing
                })
                .build()
                .show();
    }

    @Override
    public void onFontClicked() {
        Sticker currentSticker;
        if (!(stickerView.getCurrentSticker() instanceof TextSticker)) {
            return;
        }
        currentSticker = stickerView.getCurrentSticker();
        final TextSticker sticker = (TextSticker) currentSticker;

        if (!fontsLoaded) {
            loadFonts();
            fontsLoaded = true;
        }

        final FontSelectDialog fontDialog = new FontSelectDialog(this);
        fontDialog.setTitle(app.R.string.select_font);
        fontDialog.setFonts(fontNames, fontTypefaces)
                .setOnFontSelectListener(typeface -> {
                })
                .setNegativeButton(app.R.string.cancel, (dialog, which) -> {
                    // Do nothing
                })
                .setPositiveButton(app.R.string.OK, (dialog, which) -> {
                    Typeface selectedTypeFace = fontDialog.getSelectedFont();
                    if (selectedTypeFace == null) {
                        return;
                    }
                    sticker.setTypeface(selectedTypeFace);
                    stickerView.invalidate();
                });
        AlertDialog dialog = fontDialog.create();
        dialog.show();
    }

    /**
     * Loads the cropped file at screen size. An empty path or a failed load shows an error toast.
     * On success, transformBitmap and backupBitmap are replaced with ARGB_8888 copies, the crop is
     * flagged in transformChanged, and the result is rendered with the saved filter;
     * originalBitmap changes only when the transform is applied.
     */
    private void loadCroppedImage(String croppedImagePath) {
        if (TextUtils.isEmpty(croppedImagePath)) {
            Toast.makeText(this, app.R.string.error_when_effect_image, Toast.LENGTH_SHORT).show();
            return;
        }
        Point p = BitmapUtils.getInstance(this).getScreenSize();
        Glide.with(PhotoEditorActivity.this)
                .asBitmap()
                .load(croppedImagePath)
                .listener(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        Toast.makeText(PhotoEditorActivity.this, app.R.string.error_when_effect_image, Toast.LENGTH_SHORT).show();
                        // Returning false lets Glide continue its normal failure handling after
                        // the toast.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        String tag = className;
                        String message = "onResourceReady: " + resource.getConfig().name();
                        if (transformBitmap != null && !transformBitmap.isRecycled()) {
                            try {
                                transformBitmap.recycle();
                            } catch (RuntimeException e) {
                                e.printStackTrace();
                            }
                        }
                        transformBitmap = resource.copy(Bitmap.Config.ARGB_8888, true);
                        if (backupBitmap != null && !backupBitmap.isRecycled()) {
                            try {
                                backupBitmap.recycle();
                            } catch (RuntimeException e) {
                                e.printStackTrace();
                            }
                        }
                        backupBitmap = resource.copy(Bitmap.Config.ARGB_8888, true);
                        transformChanged = true;
                        glSurfaceView.setImageBitmap(transformBitmap);
                        refreshEditor(false);
                        return true;
                    }
                })
                .submit(p.x, p.y);
    }

    /**
     * Same flow as rotateImage but mirrored: isVertical is true for FLIP_VERTICAL and false for
     * FLIP_HORIZONTAL, and the result is computed from backupBitmap and transformMatrix.
     */
    private void flipBitmap(boolean isVertical) {
        Bitmap b = null;
        try {
            b = BitmapUtils.getInstance(this).flip(backupBitmap, isVertical, transformMatrix);
            if (b != null) {
                if (transformBitmap != null && !transformBitmap.isRecycled()) {
                    try {
                        transformBitmap.recycle();
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    }
                }
                transformBitmap = b.copy(b.getConfig(), true);
                glSurfaceView.setImageBitmap(b);
                refreshEditor(false);
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStickerChosen(final StickerIcon icon) {
        if (icon == null) {
            return;
        }
        if (icon.isFromAssets() || FileUtils.stickerFileExists(this, icon)) {
            addStickerFromIcon(icon);
        } else {
            FileUtils.downloadSticker(this, icon, new StickerActionListener() {
                @Override
                public void onUpdate(boolean error, String message) {
                    if (error) {
                        Toast.makeText(PhotoEditorActivity.this, app.R.string.error_internet, Toast.LENGTH_SHORT).show();
                    }
                    downloadProgressDialog.dismiss();
                }

                @Override
                public void onClose() {
                    downloadProgressDialog.show();
                    downloadProgressDialog.loadImage(icon.getThumb());
                    downloadProgressDialog.showDownloading();
                }

                @Override
                public void onReset() {
                    downloadProgressDialog.showSuccess();
                    addStickerFromIcon(icon);
                }

                @Override
                public void onSelect(int progress) {
                    downloadProgressDialog.setProgress(progress);
                }
            });
        }
    }

    @Override
    public List<StickerCategory> getStickerCategories() {
        List<StickerCategory> stickerCategories = new ArrayList<>();
        StickerCategory faceCategory = StickerRepository.createCatFaceCategory(this);
        if (faceCategory != null) {
            stickerCategories.add(faceCategory);
        }
        faceCategory = StickerRepository.createDogFaceCategory(this);
        if (faceCategory != null) {
            stickerCategories.add(faceCategory);
        }
        if (AppPrefs.hasStickerJson()) {
            Gson gson = new Gson();
            String json = AppPrefs.getStickerJson();
            try {
                List<StickerCategory> categories = gson.fromJson(json, new TypeToken<List<StickerCategory>>() {
                }.getType());
                // icon for category;
                TypedArray icons = getResources().obtainTypedArray(app.R.array.sticker_category_icons);
                for (int i = 0; i < categories.size(); i++) {
                    int iconRes = icons.getResourceId(i, app.R.drawable.ic_sticker);
                    Drawable drawable = ContextCompat.getDrawable(this, iconRes);
                    categories.get(i).setDrawable(drawable);
                }
                // The TypedArray is recycled after the loop, once every icon has been read.
                icons.recycle();
                stickerCategories.addAll(categories);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
        }
        return stickerCategories;
    }

    /**
     * Loads a bundled sticker from assets or a downloaded one from its file path. If loading
     * throws, sticker stays null and nothing is added.
     */
    private void addStickerFromIcon(StickerIcon icon) {
        DrawableSticker sticker = null;
        if (icon.isFromAssets()) {
            try {
                Drawable drawable = Drawable.createFromStream(getAssets().open(icon.getFull()), null);
                sticker = new DrawableSticker(drawable);
            } catch (IOException | OutOfMemoryError e) {
                e.printStackTrace();
            }
        } else {
            try {
                Drawable drawable = Drawable.createFromPath(FileUtils.getStickerPath(this, icon));
                sticker = new DrawableSticker(drawable);
            } catch (RuntimeException | OutOfMemoryError e) {
                e.printStackTrace();
            }
        }
        if (sticker != null) {
            stickerView.addSticker(sticker);
        }
    }

    @Override
    public void onTransparencyChanged(int alpha) {
        Sticker currentSticker = stickerView.getCurrentSticker();
        if (currentSticker == null) {
            return;
        }
        // Slider percent becomes drawable alpha out of 255, e.g. 50 gives 255*50/100 = 127.5,
        // truncated to 127.
        if (currentSticker instanceof DrawableSticker) {
            ((DrawableSticker) currentSticker).setAlpha((int) (255f * alpha / 100));
            stickerView.invalidate();
        }
    }

    @Override
    public int getCurrentTransparency() {
        Sticker currentSticker = stickerView.getCurrentSticker();
        if (currentSticker instanceof DrawableSticker) {
            return currentSticker.getDrawable().getAlpha();
        }
        return 255;
    }

    @Override
    public void onMainBlurRequested() {
        try {
            sourceBitmap = originalBitmap.copy(originalBitmap.getConfig(), true);
            refreshPreviewFilter();
            backgroundController.showBlur();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onColorRequested() {
        ColorPickerDialogBuilder.with(this)
                .setTitle(app.R.string.choose_color)
                .initialColor(Color.WHITE)
                .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                .density(12)
                .setPositiveButton(app.R.string.OK, (dialog, selectedColor, allColors) -> {
                    String code = String.format("#%06X", 0xFFFFFF & selectedColor);
                    backgroundImage.setImageBitmap(null);
                    backgroundImage.setBackgroundColor(Color.parseColor(code));
                    backgroundController.hideBlur();
                })
                .setNegativeButton(app.R.string.cancel, (dialog, which) -> {
                    dialog.cancel();
                })
                .build()
                .show();
    }

    @Override
    public void onBackgroundColorPicked(String colorCode) {
        backgroundImage.setImageBitmap(null);
        backgroundImage.setBackgroundColor(Color.parseColor(colorCode));
        backgroundController.hideBlur();
    }

    @Override
    public void onImageRequested() {
        Intent intent = new Intent(PhotoEditorActivity.this, AlbumSelectActivity.class);
        intent.putExtra("type", 1);
        startActivityForResult(intent, REQUEST_PICK_IMAGE);
    }

    @Override
    public void onFullRatioSelected() {

    }

    @Override
    public void onRatioSelected(int ratioWidth, int ratioHeight) {
        this.ratioWidth = ratioWidth;
        this.ratioHeight = ratioHeight;
        updateContentRatio(ratioWidth, ratioHeight);
    }

    /**
     * Update Layout của ảnh sau khi bị resize
     */
    private void updateContentRatio(int ratioWidth, int ratioHeight) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) contentLayout.getLayoutParams();
        float maxWidth = viewWidth;
        float maxHeight = viewHeight;
        float currentRatio = ratioWidth * 1.0f / ratioHeight;
        float fullRatio = maxWidth * 1.0f / maxHeight;
        if (currentRatio >= fullRatio) {
            params.width = viewWidth;
            params.height = viewWidth * ratioHeight / ratioWidth;
        } else {
            params.width = ratioWidth * viewHeight / ratioHeight;
            params.height = viewHeight;
        }
        contentLayout.setLayoutParams(params);
    }

    @Override
    public void onOverlayCleared() {
        if (overlayImage.getVisibility() == View.VISIBLE) {
            overlayImage.setVisibility(View.GONE);
        }
        overlayApplied = false;
    }

    @Override
    public void onOverlayApplied(final Overlay item, final float alpha) {
        if (FileUtils.overlayFileExists(this, item)) {
            showOverlay(item, alpha);
        } else {
            FileUtils.downloadOverlay(PhotoEditorActivity.this, item, new StickerActionListener() {
                @Override
                public void onUpdate(boolean error, String message) {
                    if (error) {
                        Toast.makeText(PhotoEditorActivity.this, app.R.string.error_internet, Toast.LENGTH_SHORT).show();
                    }
                    downloadProgressDialog.dismiss();
                }

                @Override
                public void onClose() {
                    downloadProgressDialog.show();
                    downloadProgressDialog.loadImage(item.getThumb());
                    downloadProgressDialog.showDownloading();
                }

                @Override
                public void onReset() {
                    downloadProgressDialog.showSuccess();
                    showOverlay(item, alpha);
                    // Tells the overlay fragment the item now has its file, so its list can
                    // reflect the download.
                    overlayController.notifyOverlayChanged(item);
                }

                @Override
                public void onSelect(int progress) {
                    downloadProgressDialog.setProgress(progress);
                }
            });
        }
    }

    /**
     * Shows the overlay right away and records it as the working overlay and alpha; the saved
     * copies are updated only in showOverlayState on apply.
     */
    private void showOverlay(Overlay overlay, float alpha) {
        if (overlayImage.getVisibility() != View.VISIBLE) {
            overlayImage.setVisibility(View.VISIBLE);
        }
        loadOverlay(overlay);
        this.overlay = overlay;
        this.overlayAlpha = alpha;
        overlayImage.setAlpha(alpha);
        overlayApplied = true;
    }

    @Override
    public void onOpacityChanged(int opacity) {
        float alpha = opacity * 1.0f / 100;
        overlayAlpha = alpha;
        overlayImage.setAlpha(overlayAlpha);
    }

    @Override
    public void onIntensityChanged(int intensity) {
        filterIntensity = intensity / 100.0f;
        progressBar.setVisibility(View.VISIBLE);
        if (originalBitmap != null) {
            glSurfaceView.setImageBitmap(originalBitmap);
        }
        glSurfaceView.setFilterWithConfig(filterConfig);
        glSurfaceView.setFilterIntensity(filterIntensity);

        try {
            glSurfaceView.getResultBitmap(bitmap -> runOnUiThread(() -> {
                if (bitmap != null) {
                    photoView.setImageBitmap(bitmap);
                }
                progressBar.setVisibility(View.GONE);
            }));
        } catch (NullPointerException | OutOfMemoryError e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onFilterSelected(final FilterItem item, final int position) {
        if (TextUtils.isEmpty(item.getNameBitmap())) {
            applyFilter(item);
            return;
        }
        if (FileUtils.filterFileExists(this, item)) {
            applyFilter(item);
        } else {
            FileUtils.downloadFilter(this, item, new StickerActionListener() {
                @Override
                public void onUpdate(boolean error, String message) {
                    if (error) {
                        Toast.makeText(PhotoEditorActivity.this, app.R.string.error_internet, Toast.LENGTH_SHORT).show();
                    }
                    downloadProgressDialog.dismiss();
                }

                @Override
                public void onClose() {
                    downloadProgressDialog.show();
                    downloadProgressDialog.loadImage(item.getThumbnail());
                    downloadProgressDialog.showDownloading();
                }

                @Override
                public void onReset() {
                    downloadProgressDialog.showSuccess();
                    // The thumbnail at this position is refreshed once the filter's file exists,
                    // then the filter is applied.
                    filterController.updateThumbnail(position);
                    applyFilter(item);
                }

                @Override
                public void onSelect(int progress) {
                    downloadProgressDialog.setProgress(progress);
                }
            });
        }
    }

    private void applyFilter(FilterItem item) {
        // The config is either the item's own string or FILTER_DIR plus the bitmap name. A new
        // filter starts at full strength, and it becomes the saved filter only on apply.
        progressBar.setVisibility(View.VISIBLE);
        filterConfig = TextUtils.isEmpty(item.getNameBitmap()) ? item.getConfig()
                : FilterConfigs.FILTER_DIR + item.getNameBitmap();
        String message = "filter: " + filterConfig;
        if (originalBitmap != null) {
            glSurfaceView.setImageBitmap(originalBitmap);
            glSurfaceView.setFilterWithConfig(filterConfig);
            filterIntensity = 1f;
            glSurfaceView.setFilterIntensity(1f);
        }
        try {
            glSurfaceView.getResultBitmap(bitmap -> runOnUiThread(() -> {
                if (bitmap != null) {
                    photoView.setImageBitmap(bitmap);
                }
                progressBar.setVisibility(View.GONE);
            }));
        } catch (NullPointerException | OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads an overlay image from its local path into the overlay view. A spinner placeholder is
     * built and started once and then reused. Glide cannot start a load for a destroyed activity,
     * so the load is skipped in that case.
     */
    private void loadOverlay(Overlay overlay) {
        if (loadingDrawable == null) {
            loadingDrawable = new CircularProgressDrawable(this);
            loadingDrawable.setColorSchemeColors(new int[]{getResources().getColor(app.R.color.colorAccent)});
            loadingDrawable.setStrokeWidth(10f);
            loadingDrawable.setCenterRadius(30f);
            loadingDrawable.start();
        }
        String fullPath = FileUtils.getOverlayPath(PhotoEditorActivity.this, overlay);
        if (!isDestroyed()) {
            Glide.with(this)
                    .load(fullPath)
                    .apply(new RequestOptions()
                            .placeholder(loadingDrawable))
                    .into(overlayImage);
        }
    }

    @Override
    public void onTextEdited(String content) {
        Sticker currentSticker = stickerView.getCurrentSticker();
        if (currentSticker == null) {
            return;
        }
        if (!(currentSticker instanceof TextSticker)) {
            return;
        }

        TextSticker sticker = (TextSticker) currentSticker;
        sticker.setText(content);
        sticker.resizeText();
        stickerView.invalidate();
    }

    /**
     * Replaces whatever fragment is in the panel container. An exception from the transaction,
     * such as a commit after the state was saved, is logged and the previous fragment stays.
     */
    private void showToolFragment(Fragment fragment) {
        try {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(app.R.id.frame_tools_expand, fragment);
            transaction.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setFitToScreen(boolean fitToScreen) {
        this.fitToScreen = fitToScreen;
        if (fitToScreen) {
            ratioBackground.setVisibility(View.GONE);
            updateImageLayout();
            photoView.setDispatch(false);
        } else {
            ratioBackground.setVisibility(View.VISIBLE);
            updateContentRatio(ratioWidth, ratioHeight);
            photoView.setDispatch(true);
        }
    }

    @Override
    public void onStrikeThroughChanged() {
        Sticker currentSticker;
        if (!(stickerView.getCurrentSticker() instanceof TextSticker)) {
            return;
        }
        currentSticker = stickerView.getCurrentSticker();
        TextSticker sticker = (TextSticker) currentSticker;
        sticker.setPaintFlags(sticker.getPaintFlags() ^ Paint.STRIKE_THRU_TEXT_FLAG);
        sticker.resizeText();
        stickerView.invalidate();
    }

    @Override
    public List<Bitmap> renderThumbnails(List<FilterItem> items) {
        if (!thumbsLoaded) {
            try {
                for (int i = 0; i < items.size(); i++) {
                    String config = TextUtils.isEmpty(items.get(i).getNameBitmap()) ? items.get(i).getConfig() :
                            FilterConfigs.FILTER_DIR +
                                    items.get(i).getNameBitmap();
                    Bitmap thumb = CGENativeLibrary.filterImage_MultipleEffects(thumbBitmap, config, 1.0f);
                    filterThumbnails.add(thumb);
                }
                thumbsLoaded = true;
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
        }
        return filterThumbnails;
    }

    @Override
    public Bitmap loadBitmap(String config) {
        return CGENativeLibrary.filterImage_MultipleEffects(thumbBitmap, FilterConfigs.FILTER_DIR + config, 1.0f);
    }

    @Override
    public void onTransformOperation(EditOperation operation) {
        switch (operation) {
            case CROP:
                openCrop();
                break;
            case FLIP_HORIZONTAL:
                flipBitmap(false);
                break;
            case FLIP_VERTICAL:
                flipBitmap(true);
                break;
            case ROTATE:
                rotateImage();
                break;
        }
    }

    /**
     * Only these three tools can compare working state with saved state; for other modes
     * editChanged keeps its current value.
     */
    private void checkEditChanged(ToolCategory mode) {
        switch (mode) {
            case TRANSFORM_TYPE:
                editChanged = hasTransformChanged();
                break;
            case FILTER_TYPE:
                editChanged = hasFilterChanged();
                break;
            case OVERLAY_TYPE:
                editChanged = hasOverlayChanged();
                break;
        }
    }

    /**
     * Decodes the background file at full size on a worker thread, blurs it with the current
     * effectIntensity and posts it to the background view. showBlur runs right away, before the
     * decode finishes.
     */
    private void applyBackground(final Background item) {
        new Thread(() -> {
            try {
                sourceBitmap = Glide.with(PhotoEditorActivity.this).asBitmap()
                        .load(FileUtils.getBackgroundPath(PhotoEditorActivity.this, item)).submit().get();
                Bitmap fx = CGENativeLibrary.filterImage_MultipleEffects(sourceBitmap,
                        "#unpack @blur lerp " + effectIntensity, 1.0f);
                runOnUiThread(() -> backgroundImage.setImageBitmap(fx));
            } catch (InterruptedException | ExecutionException | OutOfMemoryError e) {
                e.printStackTrace();
            }
        }).start();
        backgroundController.showBlur();
    }

    @Override
    public void onBackgroundSelected(final Background item) {
        if (FileUtils.backgroundFileExists(PhotoEditorActivity.this, item)) {
            applyBackground(item);
        } else {
            FileUtils.downloadBackground(PhotoEditorActivity.this,
                    item, new StickerActionListener() {
                        @Override
                        public void onUpdate(boolean error, String message) {
                            if (error) {
                                Toast.makeText(PhotoEditorActivity.this, app.R.string.error_internet, Toast.LENGTH_SHORT).show();
                            }
                            downloadProgressDialog.dismiss();
                        }

                        @Override
                        public void onClose() {
                            downloadProgressDialog.show();
                            downloadProgressDialog.loadImage(item.getThumb());
                            downloadProgressDialog.showDownloading();
                        }

                        @Override
                        public void onReset() {
                            downloadProgressDialog.showSuccess();
                            applyBackground(item);
                            // The selection is marked in the fragment only after a download, since
                            // the fragment's own selection covers local items.
                            backgroundController.selectBackground(item);
                        }

                        @Override
                        public void onSelect(int progress) {
                            downloadProgressDialog.setProgress(progress);
                        }
                    });
        }
    }

    @Override
    public void onBlurChanged(float blurInt) {
        this.effectIntensity = blurInt;
        try {
            Bitmap output = CGENativeLibrary.filterImage_MultipleEffects(originalBitmap,
                    "#unpack @blur lerp " + effectIntensity, 1.0f);
            backgroundController.setMainBitmap(output);

            Bitmap output2 = CGENativeLibrary.filterImage_MultipleEffects(sourceBitmap,
                    "#unpack @blur lerp " + effectIntensity, 1.0f);
            backgroundImage.setImageBitmap(output2);
        } catch (OutOfMemoryError oome) {
            oome.printStackTrace();
        }
    }

    /**
     * Opens a tool: hides the ratio background, sets the mode, title and a cleared change flag,
     * puts the tool's fragment in the panel and expands it. Brush mode also turns on drawing, undo
     * and redo; text mode adds a fresh sticker with its own fragment.
     */
    public void switchMode(ToolCategory newMode) {
        ratioBackground.setVisibility(View.GONE);
        switch (newMode) {
            case BRUSH_TYPE:
                currentMode = ToolCategory.BRUSH_TYPE;
                drawingView.setDispatch(true);
                drawingView.invalidate();
                bottomDetailBar.setTitle(app.R.string.label_brush);
                stickerView.setDispatchToChild(true);
                drawingView.setUndoAndRedoEnable(true);
                editChanged = false;
                showToolFragment(brushController);
                setToolsExpanded(true);
                // Brush mode has no saved state to compare against, so the first stroke sets
                // editChanged and back then asks for confirmation.
                drawingView.setOnDrawListener(() -> {
                    if (!editChanged) {
                        editChanged = true;
                    }
                });
                break;
            case TEXT_TYPE:
                currentMode = ToolCategory.TEXT_TYPE;
                bottomDetailBar.setTitle(app.R.string.text);
                editChanged = false;
                TextSticker textSticker = createTextSticker();
                stickerView.addSticker(textSticker);
                textController = TextEditorFragment.newInstance(new TextInfo(textSticker));
                showToolFragment(textController);
                setToolsExpanded(true);
                break;
            case TRANSFORM_TYPE:
                currentMode = ToolCategory.TRANSFORM_TYPE;
                bottomDetailBar.setTitle(app.R.string.label_transform);
                editChanged = false;
                showToolFragment(transformController);
                setToolsExpanded(true);
                break;
            case FILTER_TYPE:
                currentMode = ToolCategory.FILTER_TYPE;
                bottomDetailBar.setTitle(app.R.string.label_filter);
                editChanged = false;
                showToolFragment(filterController);
                setToolsExpanded(true);
                break;
            case STICKER_TYPE:
                currentMode = ToolCategory.STICKER_TYPE;
                bottomDetailBar.setTitle(app.R.string.label_sticker);
                editChanged = false;
                showToolFragment(stickerController);
                setToolsExpanded(true);
                break;
            case OVERLAY_TYPE:
                currentMode = ToolCategory.OVERLAY_TYPE;
                bottomDetailBar.setTitle(app.R.string.overlay);
                editChanged = false;
                showToolFragment(overlayController);
                setToolsExpanded(true);
                break;
            case BACKGROUND_TYPE:
                currentMode = ToolCategory.BACKGROUND_TYPE;
                bottomDetailBar.setTitle(app.R.string.background);
                editChanged = false;
                showToolFragment(backgroundController);
                setToolsExpanded(true);
                break;
            case RATIO_TYPE:
                currentMode = ToolCategory.RATIO_TYPE;
                bottomDetailBar.setTitle(app.R.string.ratio);
                editChanged = false;
                showToolFragment(ratioController);
                setToolsExpanded(true);
                break;
        }
    }

    /**
     * Slides the panel by re-anchoring it to the parent, constraint id 0. Expanded pins its bottom
     * to the parent's bottom; collapsed attaches its top to the parent's bottom so it sits below
     * view. beginDelayedTransition must run before applyTo so the start bounds are captured for
     * the animation.
     */
    private void setToolsExpanded(boolean expanded) {
        constraintSet.clone(bottomLayout);
        if (expanded) {
            constraintSet.clear(toolExpandLayout.getId(), ConstraintSet.TOP);
            constraintSet.connect(toolExpandLayout.getId(), ConstraintSet.BOTTOM, 0, ConstraintSet.BOTTOM);
        } else {
            constraintSet.clear(toolExpandLayout.getId(), ConstraintSet.BOTTOM);
            constraintSet.connect(toolExpandLayout.getId(), ConstraintSet.TOP, 0, ConstraintSet.BOTTOM);
        }
        TransitionManager.beginDelayedTransition(bottomLayout, createBoundsTransition());
        constraintSet.applyTo(bottomLayout);
    }

    /**
     * Sends the tool id and name to logItemEvent with PHOTO_EDITOR_EVENT as the third argument.
     */
    private void trackToolEvent(String id, String name) {
        logItemEvent(id, name, PHOTO_EDITOR_EVENT);
    }

    /**
     * Redraws the GL image with the saved filter, reloading originalBitmap first when asked, and
     * copies the result into photoView, then fits the box or restores the zoom. It also resets the
     * working filter to the saved one, shows or hides the overlay from its saved state and
     * deselects any sticker.
     */
    private void refreshEditor(boolean isOriginal) {
        if (isOriginal && originalBitmap != null) {
            glSurfaceView.setImageBitmap(originalBitmap);
        }
        glSurfaceView.setFilterWithConfig(savedFilterConfig);
        glSurfaceView.setFilterIntensity(savedFilterIntensity);
        try {
            glSurfaceView.getResultBitmap(bitmap -> runOnUiThread(() -> {
                if (bitmap != null) {
                    String message = "refreshEditor: " + bitmap;
                    photoView.setImageBitmap(bitmap);
                }
                if (fitToScreen) {
                    updateImageLayout();
                } else {
                    photoView.setScale(photoScale);
                }
            }));
        } catch (NullPointerException | OutOfMemoryError e) {
            e.printStackTrace();
        }
        // After this, hasFilterChanged returns false, because the working filter and intensity
        // equal the saved ones.
        filterConfig = savedFilterConfig;
        filterIntensity = savedFilterIntensity;
        // The overlay view follows the applied state rather than the panel's working state, so
        // discarded overlay edits disappear.
        if (overlayShown) {
            overlayImage.setVisibility(View.VISIBLE);
            overlayImage.setAlpha(savedOverlayAlpha);
            loadOverlay(savedOverlay);
        } else {
            runOnUiThread(() -> overlayImage.setVisibility(View.INVISIBLE));
        }
        runOnUiThread(() -> {
            stickerView.deselectSticker();
        });
    }

}
