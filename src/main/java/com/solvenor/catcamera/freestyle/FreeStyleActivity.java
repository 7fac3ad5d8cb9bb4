/*
 * Runs a free-style collage editor: picked photos become movable cards in a CollageView, and panel
 * fragments for ratio, border, background, overlay, sticker, text, filter and per-card tools
 * report back through the listener interfaces this activity implements. Three parallel lists
 * (imagePaths, originalPaths, filterConfigs) hold one entry per card at the card's position, and
 * adds, removes and reorders keep all three aligned. Bitmaps load through Glide on plain
 * background threads and are filtered in a transparent ImageGLSurfaceView, whose results come back
 * through two callbacks that update the selected card on the UI thread. Two constraint layouts,
 * animated with one shared ChangeBounds transition, switch between showing the toolbar and tool
 * strip and showing the detail panel. A back press first closes an open panel and then asks
 * whether to save, and saving passes resultFrame to FileUtils.saveViewToFile before opening a
 * share screen.
 */
package com.solvenor.catcamera.freestyle;

import androidx.annotation.NonNull;
import androidx.transition.TransitionManager;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Layout;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.transition.ChangeBounds;
import androidx.transition.Transition;

import app.R;
import app.adapter.filter.FilterAdapter;
import app.adapter.filter.FilterListener;
import app.base.BaseEditorFragment;
import app.base.FilterConfigs;
import app.editor.CardBorderFragment;
import app.editor.FilterFragment;
import app.editor.RatioFragment;
import app.editor.ToolsFragment;
import app.editor.panels.BackgroundFragment;
import app.editor.panels.OverlayFragment;
import app.editor.panels.StickerFragment;
import app.editor.panels.ToolCategory;
import app.editor2.TextEditorFragment;
import app.prefs.PuzzleLayouts;
import app.prefs.CropCallback;
import app.prefs.FileUtils;
import app.prefs.StickerRepository;
import app.sticker.StickerActionListener;
import app.ui2.DownloadDialog;
import app.ui2.FontSelectDialog;

import com.xiaopo.flying.sticker.DeleteIconEvent;
import com.xiaopo.flying.sticker.DrawableSticker;
import com.xiaopo.flying.sticker.FlipHorizontallyEvent;
import com.xiaopo.flying.sticker.BitmapStickerIcon;
import com.xiaopo.flying.sticker.Sticker;
import com.xiaopo.flying.sticker.StickerIconEvent;
import com.xiaopo.flying.sticker.TextSticker;
import com.xiaopo.flying.sticker.ZoomIconEvent;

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
import com.solvenor.catcamera.widget.FreeStyleToolsView;
import com.solvenor.catcamera.widget.ImageDetailToolsView;
import com.thuytrinh.android.collageviews.CardView;
import com.thuytrinh.android.collageviews.CollageView;
import com.xiaopo.flying.sticker.StickerView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.wysaid.nativePort.CGENativeLibrary;
import org.wysaid.view.ImageGLSurfaceView;

/**
 * Listener for the tool strip, the bottom detail bar, each panel fragment and the filter list;
 * panels call back here and the activity applies the change to the collage, stickers, background
 * or overlay.
 */
public class FreeStyleActivity extends BaseActivity
        implements FreeStyleToolsView.OnFreeStyleToolsClickListener, RatioFragment.RatioListener,
                   BottomDetailBar.OnDetailBarClickListener, OverlayFragment.OverlayListener,
                   BackgroundFragment.BackgroundListener, StickerFragment.StickerListener,
                   TextEditorFragment.TextEditorListener, CardBorderFragment.CardBorderListener,
                   ImageDetailToolsView.OnFrameDetailToolsClickListener,
                   FilterListener, FilterFragment.IntensityListener {

    /**
     * Category passed to logItemEvent for every tool tap that trackToolEvent logs.
     */
    public static final String FREE_STYLE_EVENT = "free_style_event";
    /**
     * Request codes matched in onActivityResult: add-more appends cards, background loads the
     * first picked image behind the collage, and replace swaps the selected card's photo. Crop and
     * effect use the literals 1000 and 1001 instead.
     */
    public static final int REQUEST_ADD_MORE = 1200;
    public static final int REQUEST_BACKGROUND = 1201;
    public static final int REQUEST_REPLACE = 1202;
    public ConstraintLayout rootView;
    public Toolbar toolbar;
    public FrameLayout mainFrame;
    public FrameLayout resultFrame;
    public ImageView backgroundImage;
    public CollageView collageView;
    public FreeStyleToolsView toolsView;
    public LinearLayout detailLayout;
    public BottomDetailBar bottomBar;
    public ImageView filterImage;
    public StickerView stickerView;
    public ImageGLSurfaceView glSurfaceView;
    public ProgressBar progressBar;
    /**
     * Shared ChangeBounds transition used by both constraint switches; onCreate builds it before
     * setupEditor so it exists before any switch can run.
     */
    public Transition transition;
    /**
     * Reused by both constraint methods; each call clones the current layout first, so constraints
     * not touched there are kept.
     */
    public ConstraintSet constraintSet = new ConstraintSet();
    /**
     * Panel fragments are created once in setupEditor and reused each time their tool opens;
     * textController alone is rebuilt for every text sticker that gets edited.
     */
    public FilterFragment filterController;
    public RatioFragment ratioController;
    public OverlayFragment overlayController;
    public BackgroundFragment backgroundController;
    public StickerFragment stickerController;
    public CardBorderFragment borderController;
    public ToolsFragment toolsController;
    public TextEditorFragment textController;
    /**
     * Bitmap of the card being worked on; set from a tapped card and overwritten by crop, replace
     * and effect loads running off the UI thread.
     */
    public Bitmap currentBitmap;
    /**
     * Which panel is open. UNKNOWN means none, which is what onBackPressed checks before offering
     * to save.
     */
    public ToolCategory currentToolType = ToolCategory.UNKNOWN;
    /**
     * Position ratios from PuzzleLayouts for the batch being added, read by index as each card of
     * that batch is placed.
     */
    public List<Pair<Float, Float>> cellOffsets;
    /**
     * Fonts are read from assets once, on the first font dialog, into the two parallel lists
     * below.
     */
    public boolean fontsLoaded = false;
    public ArrayList<Typeface> fonts = new ArrayList<>();
    public ArrayList<String> fontNames = new ArrayList<>();
    /**
     * Starts true, so a back press with no panel open asks before leaving; cleared after a save or
     * when the last card is removed, and set again by opening most tools.
     */
    public boolean hasChanges = true;
    /**
     * Config of the last applied filter item; every step of a filter pass uses it rather than the
     * per-card entries in filterConfigs.
     */
    public String currentFilterConfig;
    /**
     * One entry per card, at the card's index in the collage. imagePaths is what cropping starts
     * from, originalPaths feeds filter passes and the effect screen, and filterConfigs holds each
     * card's filter, empty when none.
     */
    public List<String> imagePaths = new ArrayList<>();
    public List<String> originalPaths = new ArrayList<>();
    public List<String> filterConfigs = new ArrayList<>();
    /**
     * Size of mainFrame, refreshed on every layout pass; ratio choices fit resultFrame inside it.
     * Both stay 0 until the first layout.
     */
    public float canvasWidth;
    public float canvasHeight;
    /**
     * Filter strength handed to the GL view for every filtered bitmap; 1 means full strength at
     * start.
     */
    public float filterIntensity = 1.f;
    /**
     * Card index the running filter step works on; written once that card's source bitmap has
     * loaded and read back in thumbnailCallback to pick the card and the next step.
     */
    public int currentIndex;
    /**
     * True while a filter pass walks the cards; a pass asked for meanwhile sets passPending, and
     * the running one starts again from the first card at its next step instead of a second pass
     * running beside it.
     */
    public boolean passRunning, passPending;
    /**
     * Target width and height for every Glide load, taken from PuzzleLayouts for the card count of
     * the latest batch.
     */
    public int imageSize;
    /**
     * Progress dialog shared by the filter, sticker, overlay and background downloads.
     */
    public DownloadDialog loadingDialog;

    /**
     * filteredCallback puts a single GL result on the selected card; thumbnailCallback does the
     * same for one step of a filter pass and then moves the pass on.
     */
    public ImageGLSurfaceView.QueryResultBitmapCallback filteredCallback;
    public ImageGLSurfaceView.QueryResultBitmapCallback thumbnailCallback;
    /**
     * Lets the native filter library load the images a filter config names from the app's files
     * directory.
     */
    public CGENativeLibrary.LoadImageCallback loadImageCallback;

    /**
     * Overwrites the selected card's original path in place, keeping every other index. A
     * selection outside the list, such as -1 with nothing selected, leaves the list alone.
     */
    private void replaceOriginalPath(String path) {
        int id = collageView.getSelectedPosition();
        if (id < 0 || id >= originalPaths.size()) {
            return;
        }

        originalPaths.remove(id);
        originalPaths.add(id, path);
    }

    /**
     * Same in-place swap for imagePaths: with card 1 selected, [A, B, C] and a new path X give [A,
     * X, C].
     */
    private void replaceImagePath(String path) {
        int id = collageView.getSelectedPosition();
        if (id < 0 || id >= imagePaths.size()) {
            return;
        }

        imagePaths.remove(id);
        imagePaths.add(id, path);
    }

    /**
     * Builds a centred text sticker with the placeholder string and the accent colour; each text
     * tool open and each add-text tap gets a fresh one.
     */
    @NonNull
    private TextSticker createTextSticker() {
        final TextSticker sticker = new TextSticker(this);
        sticker.setText(getString(R.string.add_text_here));
        sticker.setTextAlign(Layout.Alignment.ALIGN_CENTER);
        sticker.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
        // Starts the value that onItalicChanged toggles at 0.
        sticker.setTextStyle(0);
        // Measures the text after all its fields are set, so the sticker bounds fit the
        // placeholder.
        sticker.resizeText();

        return sticker;
    }

    /**
     * Animates bound changes over 300 ms; the interpolator with tension 1 first pulls back a
     * little, then overshoots and settles.
     */
    private Transition createBoundsTransition() {
        Transition transition = new ChangeBounds();
        transition.setDuration(300);
        transition.setInterpolator(new AnticipateOvershootInterpolator(1f));
        return transition;
    }

    /**
     * Shows the toolbar and the tool strip and hides the detail panel: the toolbar's top and the
     * strip's bottom go to the parent edges, and the panel's top goes to the parent bottom, below
     * the screen.
     */
    private void applyEditingConstraints() {
        // Each side is cleared before the opposite side is connected, since a view tied on both
        // sides would sit between the two anchors instead of sliding out.
        constraintSet.clone(rootView);
        constraintSet.clear(toolbar.getId(), ConstraintSet.BOTTOM);
        constraintSet.connect(toolbar.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
        constraintSet.clear(toolsView.getId(), ConstraintSet.TOP);
        constraintSet.connect(toolsView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
        constraintSet.clear(detailLayout.getId(), ConstraintSet.BOTTOM);
        constraintSet.connect(detailLayout.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
        // Starting the delayed transition before applyTo makes the bound change animate rather
        // than jump.
        TransitionManager.beginDelayedTransition(rootView, transition);
        constraintSet.applyTo(rootView);

    }

    /**
     * Reads the picked images, fills the three parallel lists before any card is added, creates
     * the panel fragments once, and wires the collage, native library, sticker and GL callbacks.
     */
    private void setupEditor() {
        // Expects the launching intent to carry the picked images under list_image.
        final ArrayList<Image> images = getIntent().getParcelableArrayListExtra("list_image");
        fillImagePaths(images);
        fillOriginalPaths(images);
        fillFilterConfigs(images);
        loadCollageImages(images);
        filterController = FilterFragment.newInstance();
        ratioController = RatioFragment.createInstance();
        overlayController = OverlayFragment.newInstance();
        backgroundController = BackgroundFragment.newInstance();
        stickerController = StickerFragment.newInstance();
        borderController = CardBorderFragment.newInstance();
        toolsController = ToolsFragment.newInstance();

        // The canvas size is taken on every global layout, so it follows later size changes of
        // mainFrame.
        mainFrame.getViewTreeObserver()
                 .addOnGlobalLayoutListener(() -> {
                     canvasWidth = mainFrame.getWidth();
                     canvasHeight = mainFrame.getHeight();
                 });
        bottomBar.setOnBottomDetailBarClickListener(this);
        // The overlay starts invisible. onTransparencyChanged sets the alpha, and onNoneSelected
        // returns it to 0.
        filterImage.setImageAlpha(0);
        // Starting card border width, kept until the border panel changes it through
        // onSizeChanged.
        collageView.setCardBorderWidth(8);
        collageView.setCallback(new collage.touch.OnCardActionListener() {
            @Override
            public void onCardTapped(CardView cardView) {

                // The card's entries leave the parallel lists with it, so each index still means
                // the same card.
                int index = collageView.indexOfChild(cardView);
                // The index is read before removal, since a removed card is no longer a child to
                // look up.
                collageView.removeCard(cardView);
                imagePaths.remove(index);
                originalPaths.remove(index);
                filterConfigs.remove(index);
                // Removing a card closes any open panel layout and shows the tool strip again.
                applyEditingConstraints();
                // With no cards left there is nothing to save, so back leaves without the save
                // prompt.
                if (collageView.getCount() == 0) {
                    hasChanges = false;
                }
            }

            @Override
            public void onCardSelected(CardView cardView) {
                // Keeps the tapped card's bitmap as the working image and opens the per-card tools
                // panel.
                currentBitmap = cardView.getBitmap();
                collageView.setCardSelected(cardView);
                showToolsPanel();
            }

            @Override
            public void onBlankTapped() {
                // Tapping empty space drops the card selection and closes whatever panel was open.
                currentToolType = ToolCategory.UNKNOWN;
                collageView.clearSelection();
                applyEditingConstraints();
            }
        });
        // The native library calls loadImage with a file name from a filter config; the name is
        // resolved under getFilesDir, and null comes back when the file is missing or cannot be
        // opened.
        loadImageCallback = new CGENativeLibrary.LoadImageCallback() {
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
                    // The stream is closed after decoding; a close failure is printed, and the
                    // decoded bitmap is still returned.
                    Bitmap bmp = BitmapFactory.decodeStream(is);
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    return bmp;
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
        // Registered with the filter fragment and as the library-wide load callback.
        filterController.setImageCallback(loadImageCallback);
        CGENativeLibrary.setLoadImageCallback(loadImageCallback, null);
        setupStickerView();
        // setupImageCallbacks must have run before any filter pass, crop or replace, since those
        // hand its callbacks to the GL view.
        setupImageCallbacks();
    }

    /**
     * Gives every sticker four corner icons: delete top-left, scale bottom-right, flip top-right,
     * and edit bottom-left, which opens the matching panel.
     */
    private void setupStickerView() {
        BitmapStickerIcon deleteIcon = new BitmapStickerIcon(ContextCompat.getDrawable(this, R.drawable.sticker_ic_close_white_18dp), BitmapStickerIcon.LEFT_TOP);
        deleteIcon.setIconEvent(new DeleteIconEvent());

        BitmapStickerIcon scaleIcon = new BitmapStickerIcon(ContextCompat.getDrawable(this, R.drawable.sticker_ic_scale_white_18dp), BitmapStickerIcon.RIGHT_BOTOM);
        scaleIcon.setIconEvent(new ZoomIconEvent());

        BitmapStickerIcon flipIcon = new BitmapStickerIcon(ContextCompat.getDrawable(this, R.drawable.sticker_ic_flip_white_18dp), BitmapStickerIcon.RIGHT_TOP);
        flipIcon.setIconEvent(new FlipHorizontallyEvent());

        BitmapStickerIcon editIcon = new BitmapStickerIcon(ContextCompat.getDrawable(this, R.drawable.ic_mode_edit), BitmapStickerIcon.LEFT_BOTTOM);
        // Edit icon: a text sticker gets a new text editor built from its current state, while a
        // drawable sticker reopens the shared sticker panel; both slide the detail panel in and
        // keep the sticker view selected.
        editIcon.setIconEvent(new StickerIconEvent() {
            @Override
            public void onActionUp(StickerView stickerView, MotionEvent e) {
                final Sticker sticker = stickerView.getCurrentSticker();
                if (sticker instanceof TextSticker) {
                    currentToolType = ToolCategory.TEXT_TYPE;
                    bottomBar.setTitle(currentToolType.getLocalizedLabel(FreeStyleActivity.this));
                    textController = TextEditorFragment.newInstance(new TextInfo((TextSticker) sticker));
                    showDetailFragment(textController);
                    applyDefaultConstraints();
                    stickerView.setSelected(true);
                } else if (stickerView.getCurrentSticker() instanceof DrawableSticker) {
                    currentToolType = ToolCategory.STICKER_TYPE;
                    bottomBar.setTitle(currentToolType.getLocalizedLabel(FreeStyleActivity.this));
                    showDetailFragment(stickerController);
                    applyDefaultConstraints();
                    stickerView.setSelected(true);
                }
            }

            @Override
            public void onActionDown(StickerView stickerView, MotionEvent e) {

            }

            @Override
            public void onActionMove(StickerView stickerView, MotionEvent e) {

            }
        });


        stickerView.setIcons(Arrays.asList(deleteIcon, scaleIcon, flipIcon, editIcon));
        stickerView.setBackgroundColor(Color.TRANSPARENT);
        // Unlocked, so stickers can be touched, moved and edited.
        stickerView.setLocked(false);
        stickerView.setConstrained(true);
        stickerView.setDispatchToChild(false);
        stickerView.setOnStickerOperationListener(new StickerView.OnStickerOperationListener() {
            @Override
            public void onStickerDragFinished(@NonNull Sticker sticker) {
            }

            @Override
            public void onOutsideTouched() {
                // Touching outside closes only the sticker panel; an open text panel stays.
                if (currentToolType == ToolCategory.STICKER_TYPE) {
                    onBackPressed();
                }
            }

            @Override
            public void onStickerDeleted(@NonNull Sticker sticker) {
                // Deleting the sticker being edited also closes its panel, for both sticker and
                // text.
                if (currentToolType == ToolCategory.STICKER_TYPE
                    || currentToolType == ToolCategory.TEXT_TYPE) {
                    onBackPressed();
                }
            }

            @Override
            public void onStickerZoomFinished(@NonNull Sticker sticker) {
            }

            @Override
            public void onStickerTouchedDown(@NonNull Sticker sticker) {
            }

            @Override
            public void onStickerFlipped(@NonNull Sticker sticker) {
            }

            @Override
            public void onStickerAdded(@NonNull Sticker sticker) {
            }

            @Override
            public void onStickerDoubleTapped(@NonNull Sticker sticker) {
            }

            @Override
            public void onStickerMoved(@NonNull Sticker sticker) {
            }

            @Override
            public void onStickerClicked(@NonNull Sticker sticker) {
                // A drawable sticker only marks the sticker type, so a later outside touch closes
                // the panel; a text sticker opens a fresh text editor and drops any card
                // selection.
                if (sticker instanceof DrawableSticker) {
                    currentToolType = ToolCategory.STICKER_TYPE;
                } else if (sticker instanceof TextSticker) {
                    currentToolType = ToolCategory.TEXT_TYPE;
                    bottomBar.setTitle(currentToolType.getLocalizedLabel(FreeStyleActivity.this));
                    textController = TextEditorFragment.newInstance(new TextInfo((TextSticker) sticker));
                    showDetailFragment(textController);
                    collageView.clearSelection();
                    applyDefaultConstraints();
                }
            }
        });
    }

    /**
     * Runs step i of a filter pass: loads card i's original image, filters it with
     * currentFilterConfig and filterIntensity, and hands the result to thumbnailCallback, which
     * starts step i + 1. Only i == 0 starts a pass, so later steps skip the guard below.
     */
    private void loadFilteredImage(int i) {
        // Passes share currentIndex and the GL view, so a new one waits for the running one.
        if (i == 0 && passRunning) {
            passPending = true;
            return;
        }
        passRunning = true;
        // Glide's blocking get() must not run on the main thread, so each step loads on its own
        // thread.
        new Thread(() -> {
            try {
                Bitmap bitmap = com.bumptech.glide.Glide.with(this)
                                          .asBitmap()
                                          .load(originalPaths.get(i))
                                          .submit(imageSize, imageSize)
                                          .get();
                // currentIndex is set only once the load has succeeded, just before the GL request
                // whose callback reads it.
                currentIndex = i;
                glSurfaceView.setImageBitmap(bitmap);
                glSurfaceView.setFilterWithConfig(currentFilterConfig);
                glSurfaceView.setFilterIntensity(filterIntensity);
                glSurfaceView.getResultBitmap(thumbnailCallback);
            } catch (NullPointerException | InterruptedException | ExecutionException
                    | OutOfMemoryError e) {
                // A failed load ends the pass at this card; clearing passRunning lets the next
                // filter or intensity change start over.
                e.printStackTrace();
                runOnUiThread(() -> passRunning = false);
            }
        }).start();
    }

    private void setupImageCallbacks() {
        // The GL view stays transparent: it only renders filtered bitmaps, which are then shown on
        // the collage cards.
        glSurfaceView.setAlpha(0.f);
        glSurfaceView.setDisplayMode(ImageGLSurfaceView.DisplayMode.DISPLAY_ASPECT_FIT);
        // Results arrive off the UI thread, so the card update and the next step are posted to it.
        // A null result stops the pass.
        thumbnailCallback = bitmap -> {
            if (bitmap == null) {
                runOnUiThread(() -> passRunning = false);
                return;
            }
            runOnUiThread(() -> {
                // Selecting the step's card first makes setSelectedBitmap replace that card's
                // bitmap.
                collageView.setSelectedPosition(currentIndex);
                collageView.setSelectedBitmap(bitmap);
                if (passPending) {
                    // A newer filter or intensity came meanwhile: every card is filtered again.
                    passPending = false;
                    passRunning = false;
                    loadFilteredImage(0);
                } else if (currentIndex == originalPaths.size() - 1) {
                    passRunning = false;
                    collageView.clearSelection();
                    progressBar.setVisibility(View.GONE);
                } else {
                    // Next card; passRunning stays true, and the i == 0 guard does not apply.
                    loadFilteredImage(currentIndex + 1);
                }
            });
        };
        // Result of a single-card crop or replace: kept as the working image and put on whichever
        // card is selected when the post runs.
        filteredCallback = bitmap -> {
            // A null result leaves the card as it is.
            if (bitmap == null) {
                return;
            }
            currentBitmap = bitmap;
            runOnUiThread(() -> collageView.setSelectedBitmap(currentBitmap));
        };
    }

    /**
     * Binds the views from activity_free_style; every later setup step uses these fields, so
     * onCreate runs this first.
     */
    private void bindViews() {
        rootView = findViewById(R.id.rootView);
        toolbar = findViewById(R.id.toolbar);
        mainFrame = findViewById(R.id.flMain);
        resultFrame = findViewById(R.id.flResult);
        backgroundImage = findViewById(R.id.imgBackground);
        collageView = findViewById(R.id.collageView);
        toolsView = findViewById(R.id.freeStyleToolView);
        detailLayout = findViewById(R.id.llDetail);
        bottomBar = findViewById(R.id.bottomDetailBar);
        filterImage = findViewById(R.id.imgFilter);
        stickerView = findViewById(R.id.stickerView);
        glSurfaceView = findViewById(R.id.imgSurfaceView);
        progressBar = findViewById(R.id.progressBar);
    }

    /**
     * Lists font assets and appends a name and a typeface for each at the same position, so
     * fontNames.get(k) labels fonts.get(k). A file Sample.ttf gives the name Sample.
     */
    private void loadFonts() {
        StickerRepository.initAssets(this);
        String[] files = StickerRepository.listFonts();
        // No listing leaves both lists empty.
        if (files == null) {
            return;
        }
        for (String file : files) {
            fontNames.add(file.substring(0, file.lastIndexOf('.')));
            fonts.add(Typeface.createFromAsset(getAssets(),
                                               "fonts/" + file));
        }
    }

    /**
     * Renders resultFrame to a new file at quality 100, then shows the path in a toast and opens
     * the share screen with it.
     */
    private void saveImage() {
        // Deselecting first keeps the sticker's selection handles out of the saved image.
        stickerView.deselectSticker();
        final String outputPath = FileUtils.newImagePath();
        FileUtils.saveViewToFile(resultFrame, outputPath, 100,
                                   new CropCallback() {
                                       @Override
                                       public void onSaved() {
                                           Toast.makeText(FreeStyleActivity.this,
                                                          getString(R.string.saved_in_file) + outputPath,
                                                          Toast.LENGTH_SHORT).show();
                                           try {
                                               // The share screen is looked up by class name; if it
                                               // cannot be found the error is printed and the save
                                               // still counts.
                                               Intent intent = new Intent(FreeStyleActivity.this,
                                                                          Class.forName(
                                                                                  "com.solvenor.catcamera.ShareActivity"));
                                               intent.putExtra("image_path", outputPath);
                                               startActivity(intent);
                                           } catch (ClassNotFoundException e) {
                                               e.printStackTrace();
                                           }
                                           // After a successful save, back with no panel open
                                           // leaves without the prompt.
                                           hasChanges = false;
                                       }

                                       @Override
                                       public void onFailed() {
                                           Toast.makeText(FreeStyleActivity.this,
                                                          R.string.error, Toast.LENGTH_SHORT)
                                                .show();
                                       }
                                   });
    }

    /**
     * Installs the toolbar as the action bar with an up arrow, which onOptionsItemSelected routes
     * to onBackPressed, and sends tool strip taps here.
     */
    private void setupToolbar() {
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        toolsView.setOnFreeStyleToolsClickListener(this);
    }

    /**
     * Opposite of applyEditingConstraints: the toolbar goes above the parent top with a margin of
     * 10, the tool strip below the parent bottom, and the detail panel's bottom to the parent
     * bottom so the panel shows.
     */
    private void applyDefaultConstraints() {
        constraintSet.clone(rootView);
        constraintSet.clear(toolbar.getId(), ConstraintSet.TOP);
        constraintSet.connect(toolbar.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 10);
        constraintSet.clear(toolsView.getId(), ConstraintSet.BOTTOM);
        constraintSet.connect(toolsView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
        constraintSet.clear(detailLayout.getId(), ConstraintSet.TOP);
        constraintSet.connect(detailLayout.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
        TransitionManager.beginDelayedTransition(rootView, transition);
        constraintSet.applyTo(rootView);
    }

    /**
     * Mirrors the bring-to-front reorder on both path lists by removing the selected entry and
     * appending it. For [A, B, C] with B selected, both lists become [A, C, B]. A selection out of
     * range leaves the lists untouched. filterConfigs is reordered the same way.
     */
    private void moveSelectedToEnd() {
        int selectedId = collageView.getSelectedPosition();
        if (selectedId < 0 || selectedId >= imagePaths.size()) {
            return;
        }
        String path = imagePaths.get(selectedId);
        imagePaths.remove(selectedId);
        imagePaths.add(path);

        path = originalPaths.get(selectedId);
        originalPaths.remove(selectedId);
        originalPaths.add(path);

        // The card's filter moves with it too.
        path = filterConfigs.get(selectedId);
        filterConfigs.remove(selectedId);
        filterConfigs.add(path);
    }

    /**
     * Sets currentToolType from the type the tool strip reports and titles the bottom bar with its
     * localized label.
     */
    private void updateTitleForType() {
        currentToolType = toolsView.getType();
        bottomBar.setTitle(currentToolType.getLocalizedLabel(FreeStyleActivity.this));
    }

    @Override
    public void onUnderlineChanged() {
        if (!(stickerView.getCurrentSticker() instanceof TextSticker)) {
            return;
        }
        final TextSticker sticker = (TextSticker) stickerView.getCurrentSticker();
        sticker.setPaintFlags(sticker.getPaintFlags() ^ 8);
        // Text is remeasured and the view redrawn after every style change.
        sticker.resizeText();
        stickerView.invalidate();
    }

    @Override
    public void onBgColorClicked() {
        if (!(stickerView.getCurrentSticker() instanceof TextSticker)) {
            return;
        }
        final TextSticker sticker = (TextSticker) stickerView.getCurrentSticker();
        com.flask.colorpicker.builder.ColorPickerDialogBuilder.with(this)
           .setTitle(R.string.choose_color)
           .initialColor(sticker.getBackgroundColor())
           .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
           .density(12)
           .setPositiveButton(R.string.OK, (dialog, selectedColor, allColors) -> {
               sticker.setBackgroundColor(selectedColor);
               stickerView.invalidate();
               textController.setBgColor(selectedColor);
           })
           .setNegativeButton(R.string.cancel, (dialog, which) -> {

           })
           .build()
           .show();
    }

    @Override
    public void onAddTextStickerClicked() {
        final TextSticker sticker = createTextSticker();
        textController = TextEditorFragment.newInstance(new TextInfo(sticker));
        showDetailFragment(textController);
        stickerView.addSticker(sticker);
    }

    @Override
    public void onItalicChanged() {
        if (!(stickerView.getCurrentSticker() instanceof TextSticker)) {
            return;
        }
        final TextSticker sticker = (TextSticker) stickerView.getCurrentSticker();
        sticker.setTextStyle(sticker.getTextStyle() ^ 2);
        sticker.resizeText();
        stickerView.invalidate();
    }

    @Override
    public void onFullRatioSelected() {
        final ViewGroup.LayoutParams params = resultFrame.getLayoutParams();
        params.width = (int) canvasWidth;
        params.height = (int) canvasHeight;
        resultFrame.setLayoutParams(params);
    }

    @Override
    public void onCropSelected() {
        int id = collageView.getSelectedPosition();
        if (id < 0 || id >= imagePaths.size()) {
            Toast.makeText(this, R.string.error_when_crop_image, Toast.LENGTH_SHORT)
                 .show();
            return;
        }
        Intent intent = new Intent(this, CropImageActivity.class);
        // Cropping starts from imagePaths, while onEffectSelected starts from originalPaths.
        intent.putExtra("image_path", imagePaths.get(id));
        startActivityForResult(intent, 1000);
    }

    @Override
    public void onChangePhotoSelected() {
        Intent intent = new Intent(this, AlbumSelectActivity.class);
        intent.putExtra("type", 1);
        startActivityForResult(intent, REQUEST_REPLACE);
    }

    @Override
    public void onColorRequested() {
        com.flask.colorpicker.builder.ColorPickerDialogBuilder.with(this)
           .setTitle(R.string.choose_color)
           .initialColor(Color.WHITE)
           .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
           .density(12)
           .setPositiveButton(R.string.OK, (dialog, selectedColor, allColors) -> {
               String hex = String.format("#%06X", (0xFFFFFF & selectedColor));
               setBackgroundColorValue(hex);
           })
           .setNegativeButton(R.string.cancel, (dialog, which) -> {
               dialog.cancel();
           })
           .build()
           .show();
    }

    @Override
    public void onBoldChanged() {
        if (!(stickerView.getCurrentSticker() instanceof TextSticker)) {
            return;
        }
        final TextSticker sticker = (TextSticker) stickerView.getCurrentSticker();
        sticker.setPaintFlags(sticker.getPaintFlags() ^ 0x20);
        sticker.resizeText();
        stickerView.invalidate();
    }

    @Override
    public void onRotateSelected() {
        collageView.rotateSelected();
    }

    @Override
    public void onRatioSelected() {
        trackToolEvent("tool_ratio", "Tool Ratio");
        if (currentToolType != ToolCategory.RATIO_TYPE) {
            hasChanges = true;
            updateTitleForType();
            showDetailFragment(ratioController);
            applyDefaultConstraints();
        }
    }

    @Override
    public void onBorderSelected() {
        trackToolEvent("tool_border", "Tool Border");

        if (currentToolType != ToolCategory.BORDER_TYPE) {
            hasChanges = true;
            updateTitleForType();
            showDetailFragment(borderController);
            applyDefaultConstraints();
        }
    }

    @Override
    public void onToTopSelected() {
        moveSelectedToEnd();
        collageView.bringSelectedToFront();
        collageView.requestLayout();
    }

    @Override
    public void onTextSelected() {
        trackToolEvent("tool_text", "Tool Text");
        if (currentToolType != ToolCategory.TEXT_TYPE) {
            hasChanges = true;
            updateTitleForType();
            final TextSticker sticker = createTextSticker();
            textController = TextEditorFragment.newInstance(new TextInfo(sticker));
            showDetailFragment(textController);
            applyDefaultConstraints();
            stickerView.addSticker(sticker);
        }
    }

    @Override
    public void onLeftClick() {
        currentToolType = ToolCategory.UNKNOWN;
        applyEditingConstraints();
        collageView.clearSelection();
        stickerView.deselectSticker();
    }

    @Override
    public void onRightClick() {
        onLeftClick();
    }

    @Override
    public void onFontClicked() {
        if (!(stickerView.getCurrentSticker() instanceof TextSticker)) {
            return;
        }
        final TextSticker sticker = (TextSticker) stickerView.getCurrentSticker();

        // fontsLoaded flips after the first attempt whatever it found, so assets are scanned at
        // most once.
        if (!fontsLoaded) {
            loadFonts();
            fontsLoaded = true;
        }
        FontSelectDialog dialog = new FontSelectDialog(this);
        dialog.setTitle(R.string.select_font);
        dialog.setFonts(fontNames, fonts)
              .setOnFontSelectListener(name -> {

              })
              .setNegativeButton(R.string.cancel, (dialog1, which) -> {

              })
              .setPositiveButton(R.string.OK, (dialog1, which) -> {
                  final Typeface selectedFont = dialog.getSelectedFont();
                  if (selectedFont == null) {
                      return;
                  }
                  sticker.setTypeface(selectedFont);
                  stickerView.invalidate();
              });
        dialog.create()
              .show();
    }

    @Override
    public void onBackgroundSelected() {
        trackToolEvent("tool_background", "Tool Background");
        if (currentToolType != ToolCategory.BACKGROUND_TYPE) {
            hasChanges = true;
            updateTitleForType();
            showDetailFragment(backgroundController);
            applyDefaultConstraints();
        }
    }

    /**
     * Per-card tools panel; compared by label rather than by identity, and reopening it while it
     * is open does nothing.
     */
    public void showToolsPanel() {
        if (!currentToolType.hasSameLabel(ToolCategory.TOOLS_TYPE)) {
            currentToolType = ToolCategory.TOOLS_TYPE;
            bottomBar.setTitle(currentToolType.getLocalizedLabel(this));
            showDetailFragment(toolsController);
            applyDefaultConstraints();
        }
    }

    @Override
    public void onBackgroundColorPicked(String colorValue) {
        setBackgroundColorValue(colorValue);
    }

    @Override
    public void onFlipHorSelected() {
        collageView.flipSelectedHorizontal();
    }

    @Override
    public void onFlipVerSelected() {
        collageView.flipSelectedVertical();
    }

    @Override
    public void onPickColor() {
        com.flask.colorpicker.builder.ColorPickerDialogBuilder.with(this)
           .setTitle(R.string.choose_color)
           .initialColor(Color.WHITE)
           .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
           .density(12)
           .setPositiveButton(R.string.OK, (dialog, selectedColor, allColors) -> {
               String hex = String.format("#%06X", (0xFFFFFF & selectedColor));
               collageView.setCardBorderColor(hex);
           })
           .setNegativeButton(R.string.cancel, (dialog, which) -> {
               dialog.cancel();
           })
           .build()
           .show();
    }

    @Override
    public void onSizeChanged(int size) {
        collageView.setCardBorderWidth(size);
    }

    @Override
    public void onImageRequested() {
        Intent intent = new Intent(this, AlbumSelectActivity.class);
        intent.putExtra("type", 1);
        startActivityForResult(intent, REQUEST_BACKGROUND);
    }

    @Override
    public void onStrikeThroughChanged() {
        if (!(stickerView.getCurrentSticker() instanceof TextSticker)) {
            return;
        }
        final TextSticker sticker = (TextSticker) stickerView.getCurrentSticker();
        sticker.setPaintFlags(sticker.getPaintFlags() ^ 0x10);
        sticker.resizeText();
        stickerView.invalidate();
    }

    @Override
    public void onStickerSelected() {
        trackToolEvent("tool_sticker", "Tool Sticker");
        if (currentToolType != ToolCategory.STICKER_TYPE) {
            hasChanges = true;
            updateTitleForType();
            showDetailFragment(stickerController);
            applyDefaultConstraints();
        }
    }

    public void onImageDoneClick() {

    }

    @Override
    public void onOverlaySelected() {
        trackToolEvent("tool_overlay", "Tool Overlay");
        if (currentToolType != ToolCategory.OVERLAY_TYPE) {
            hasChanges = true;
            updateTitleForType();
            showDetailFragment(overlayController);
            applyDefaultConstraints();
        }
    }

    @Override
    public void onEffectSelected() {
        int id = collageView.getSelectedPosition();
        if (id < 0 || id >= originalPaths.size()) {
            Toast.makeText(this, R.string.error_when_effect_image, Toast.LENGTH_SHORT)
                 .show();
            return;
        }

        Intent intent = new Intent(this, EffectActivity.class);
        intent.putExtra("image_path", originalPaths.get(id));
        startActivityForResult(intent, 1001);
    }

    public void onImageAdjustClick() {

    }

    public void onImageFilterClick() {

    }

    /**
     * Loads each picked image off the UI thread at imageSize and posts one addCard per image, in
     * order, so the k-th card added matches the k-th path appended for this batch. An empty batch
     * does nothing.
     */
    private void loadCollageImages(final List<Image> images) {
        if (images.size() <= 0) {
            return;
        }
        // Layout ratios and cell size come from this batch's count alone, also when adding more to
        // existing cards.
        cellOffsets = PuzzleLayouts.getLayoutRatios(images.size());
        imageSize = PuzzleLayouts.getCellWidth(this, images.size());
        new Thread(() -> {
            for (int i = 0; i < images.size(); i++) {
                Bitmap bitmap = null;
                try {
                    bitmap = com.bumptech.glide.Glide.with(FreeStyleActivity.this)
                                      .asBitmap()
                                      .load(images.get(i).path)
                                      .apply(new com.bumptech.glide.request.RequestOptions().diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE)
                                                          .skipMemoryCache(true))
                                      .submit(imageSize, imageSize)
                                      .get();
                } catch (InterruptedException | ExecutionException e) {
                    // A failed load is printed, and the card is still added with a null bitmap,
                    // keeping card and list positions in step.
                    e.printStackTrace();
                }
                final Bitmap cellBitmap = bitmap;
                int finalI = i;
                runOnUiThread(() -> {
                    collageView.addCard(cellBitmap, cellOffsets.get(finalI).first, cellOffsets.get(finalI).second);
                    // Layout is requested once, after the last card of the batch.
                    if (finalI == images.size() - 1) {
                        collageView.requestLayout();
                    }
                });

            }
        }).start();
    }

    /**
     * One empty config per new card, so a new card starts unfiltered.
     */
    private void fillFilterConfigs(List<Image> images) {
        for (int i = 0; i < images.size(); i++) {
            filterConfigs.add("");
        }
    }

    private void fillOriginalPaths(List<Image> images) {
        for (int i = 0; i < images.size(); i++) {
            originalPaths.add(images.get(i).path);
        }

    }

    private void fillImagePaths(List<Image> images) {
        for (int i = 0; i < images.size(); i++) {
            imagePaths.add(images.get(i).path);
        }
    }

    /**
     * Reloads the cropped file, then filters it with the selected card's stored config and the
     * current intensity; filteredCallback puts the result on that card. An empty path only shows a
     * toast.
     */
    private void loadCroppedImage(String croppedImagePath) {
        if (TextUtils.isEmpty(croppedImagePath)) {
            Toast.makeText(this, R.string.error_when_crop_image, Toast.LENGTH_SHORT)
                 .show();
            return;
        }
        new Thread(() -> {
            try {
                currentBitmap = com.bumptech.glide.Glide.with(this)
                                         .asBitmap()
                                         .load(croppedImagePath)
                                         .submit(imageSize, imageSize)
                                         .get();
                // The selection is checked after the load; if it no longer names a card the result
                // is dropped.
                int id = collageView.getSelectedPosition();
                if (id < 0 || id >= filterConfigs.size()) {
                    return;
                }
                glSurfaceView.setImageBitmap(currentBitmap);
                glSurfaceView.setFilterWithConfig(filterConfigs.get(id));
                glSurfaceView.setFilterIntensity(filterIntensity);
                glSurfaceView.getResultBitmap(filteredCallback);
            } catch (NullPointerException | InterruptedException | ExecutionException
                    | OutOfMemoryError e) {
                e.printStackTrace();
                runOnUiThread(() -> Toast.makeText(this, R.string.error_when_crop_image,
                                                   Toast.LENGTH_SHORT)
                                         .show());
            }
        }).start();
    }

    /**
     * Replaces the selected card's stored filter config in place; the selected position must be a
     * valid index, as remove throws otherwise.
     */
    private void replaceFilterConfig(String config) {
        int id = collageView.getSelectedPosition();
        filterConfigs.remove(id);
        filterConfigs.add(id, config);
    }

    /**
     * Clears any background image so the view's background colour shows; colorValue must be a
     * string Color.parseColor accepts, such as #336699.
     */
    private void setBackgroundColorValue(String colorValue) {
        backgroundImage.setImageBitmap(null);
        backgroundImage.setBackgroundColor(Color.parseColor(colorValue));
    }

    @Override
    public void onFilterSelected() {
        trackToolEvent("tool_filter", "Tool Filter All");
        if (currentToolType != ToolCategory.FILTER_TYPE) {
            hasChanges = true;
            updateTitleForType();
            showDetailFragment(filterController);
            applyDefaultConstraints();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The three lists grow by the batch size here, and the cards for them are added later on
        // the UI thread.
        if (requestCode == REQUEST_ADD_MORE && resultCode == RESULT_OK && data != null) {
            final ArrayList<Image> images = data.getParcelableArrayListExtra("images");
            fillImagePaths(images);
            fillOriginalPaths(images);
            fillFilterConfigs(images);
            loadCollageImages(images);
            collageView.requestLayout();
            currentToolType = ToolCategory.UNKNOWN;
        } else if (requestCode == REQUEST_BACKGROUND && resultCode == RESULT_OK && data != null) {
            final List<Image> images = data.getParcelableArrayListExtra("images");
            // The background image loads off the UI thread; only the first picked image is used.
            new Thread(() -> {
                try {
                    // Skipped once the activity is destroyed, since Glide rejects a load for a
                    // destroyed activity.
                    if (isDestroyed()) {
                        return;
                    }
                    Drawable bitmap = com.bumptech.glide.Glide.with(FreeStyleActivity.this)
                                               .asDrawable()
                                               .load(images.get(0).path)
                                               .submit(imageSize, imageSize)
                                               .get();
                    runOnUiThread(() -> {
                        showBackgroundDrawable(bitmap);
                    });
                } catch (InterruptedException | ExecutionException e) {
                    e.printStackTrace();
                }
            }).start();
            currentToolType = ToolCategory.UNKNOWN;
        } else if (requestCode == REQUEST_REPLACE && resultCode == RESULT_OK && data != null) {
            final List<Image> images = data.getParcelableArrayListExtra("images");
            // The picked photo replaces both path entries of the selected card, then is loaded and
            // refiltered with the card's stored config.
            replaceImagePath(images.get(0).path);
            replaceOriginalPath(images.get(0).path);
            new Thread(() -> {
                try {
                    currentBitmap = com.bumptech.glide.Glide.with(FreeStyleActivity.this)
                                             .asBitmap()
                                             .load(images.get(0).path)
                                             .submit(imageSize, imageSize)
                                             .get();
                    int id = collageView.getSelectedPosition();
                    if (id < 0 || id >= filterConfigs.size()) {
                        return;
                    }
                    glSurfaceView.setImageBitmap(currentBitmap);
                    glSurfaceView.setFilterWithConfig(filterConfigs.get(id));
                    glSurfaceView.setFilterIntensity(filterIntensity);
                    glSurfaceView.getResultBitmap(filteredCallback);
                } catch (NullPointerException | InterruptedException | ExecutionException
                        | OutOfMemoryError e) {
                    e.printStackTrace();
                }
            }).start();
        } else if (requestCode == 1001 && resultCode == RESULT_OK && data != null) {
            // The effect screen returns a rendered file and its config key; the key becomes the
            // card's config and the file is shown as it is, without a GL pass.
            final String path = data.getStringExtra("effect_file");
            final String config = data.getStringExtra("config_key");
            replaceFilterConfig(config);
            loadEffectImage(path);
        } else if (requestCode == 1000 && resultCode == RESULT_OK && data != null) {
            final String path = data.getStringExtra("crop_file_path");
            // The crop result replaces only the originalPaths entry; imagePaths keeps the path
            // that onCropSelected sent.
            replaceOriginalPath(path);
            loadCroppedImage(path);
        }
    }

    @Override
    public void onBackPressed() {
        if (!currentToolType.hasSameLabel(ToolCategory.UNKNOWN)) {
            applyEditingConstraints();
            if (currentToolType.hasSameLabel(ToolCategory.STICKER_TYPE)
                || currentToolType.hasSameLabel(ToolCategory.TEXT_TYPE)) {
                stickerView.deselectSticker();
            }
            currentToolType = ToolCategory.UNKNOWN;
            return;
        }
        if (hasChanges) {
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
            builder.setTitle(R.string.warning)
                   .setMessage(R.string.save_confirm_message)
                   .setPositiveButton(R.string.save, (di, which) -> {
                       di.dismiss();
                       // Save does not finish the activity; on success it opens the share screen.
                       saveImage();
                   })
                   .setNegativeButton(R.string.discard, (di, which) -> {
                       di.dismiss();
                       // Discard deletes temp files before leaving.
                       FileUtils.clearTempDir(this);
                       finish();
                   })
                   .setNeutralButton(R.string.cancel, (di, which) -> {
                       di.cancel();
                   });

            builder.create().show();
            return;
        }
        FileUtils.clearTempDir(this);
        super.onBackPressed();
    }

    @Override
    public void onCreate(@androidx.annotation.Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_free_style);
        bindViews();
        setupToolbar();
        transition = createBoundsTransition();
        loadingDialog = new DownloadDialog(this);
        setupEditor();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_collage_photo, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();
        if (i == android.R.id.home) {
            onBackPressed();
        } else if (i == R.id.itemSave) {
            saveImage();
        }
        return true;
    }

    @Override
    public void onTextColorClicked() {
        if (!(stickerView.getCurrentSticker() instanceof TextSticker)) {
            return;
        }
        final TextSticker sticker = (TextSticker) stickerView.getCurrentSticker();
        if (sticker == null) {
            return;
        }

        com.flask.colorpicker.builder.ColorPickerDialogBuilder.with(this)
           .setTitle(R.string.choose_color)
           .initialColor(sticker.getTextColor())
           .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
           .density(12)
           .setPositiveButton(R.string.OK, (dialog, selectedColor, allColors) -> {
               sticker.setTextColor(selectedColor);
               stickerView.invalidate();
               textController.setTextColor(selectedColor);
           })
           .setNegativeButton(R.string.cancel, (dialog, which) -> {

           })
           .build()
           .show();
    }

    @Override
    public void onAlignmentChanged(Layout.Alignment alignment) {
        if (!(stickerView.getCurrentSticker() instanceof TextSticker)) {
            return;
        }
        final TextSticker sticker = (TextSticker) stickerView.getCurrentSticker();
        sticker.setTextAlign(alignment);
        sticker.resizeText();
        stickerView.invalidate();
    }

    /**
     * Shows the effect screen's output on the selected card as it is; its config was already
     * stored in onActivityResult. An empty path only shows a toast.
     */
    private void loadEffectImage(String croppedImagePath) {
        if (TextUtils.isEmpty(croppedImagePath)) {
            Toast.makeText(this, R.string.error_when_effect_image, Toast.LENGTH_SHORT)
                 .show();
            return;
        }
        new Thread(() -> {
            try {
                currentBitmap = com.bumptech.glide.Glide.with(this)
                                         .asBitmap()
                                         .load(croppedImagePath)
                                         .submit(imageSize, imageSize)
                                         .get();
                runOnUiThread(() -> {
                    collageView.setSelectedBitmap(currentBitmap);
                });
            } catch (InterruptedException | ExecutionException e) {
                e.printStackTrace();
                runOnUiThread(() -> Toast.makeText(this, R.string.error_when_crop_image,
                                                   Toast.LENGTH_SHORT)
                                         .show());
            }
        }).start();
    }

    @Override
    public void onAddMoreSelected() {
        trackToolEvent("tool_add_more", "Tool Add More");
        if (currentToolType != ToolCategory.ADD_MORE_TYPE) {
            hasChanges = true;
            if (collageView.getCount() == 9) {
                Toast.makeText(this, R.string.add_more_message, Toast.LENGTH_SHORT)
                     .show();
            } else {
                // The tool type is set before the picker opens; onActivityResult resets it to
                // UNKNOWN when images come back.
                currentToolType = toolsView.getType();
                Intent intent = new Intent(this, AlbumSelectActivity.class);
                intent.putExtra("type", 0);
                intent.putExtra("limit", 9 - collageView.getCount());
                startActivityForResult(intent, REQUEST_ADD_MORE);
            }
        }
    }

    /**
     * Logs a tool tap under the free-style category through logItemEvent.
     */
    private void trackToolEvent(String toolCode, String toolName) {
        logItemEvent(toolCode, toolName, FREE_STYLE_EVENT);
    }

    @Override
    public void onFilterClicked(FilterAdapter filterAdapter, FilterItem item, int position, View holder) {
        applyFilterItem(item, position);
    }

    @Override
    public void onNoneSelected() {
        filterImage.setImageAlpha(0);
    }

    /**
     * Fits resultFrame to width:height inside the canvas. A 1080 x 1440 canvas has ratio 0.75; 1:1
     * gives 1 >= 0.75, so width 1080 and height 1080; 9:16 gives 0.5625, so height 1440 and width
     * 1440 * 9 / 16 = 810.
     */
    @Override
    public void onRatioSelected(int width, int height) {
        final ViewGroup.LayoutParams params = resultFrame.getLayoutParams();
        // The cast keeps the ratio fractional; as ints, 9 / 16 would be 0.
        if ((float) width / height >= canvasWidth / canvasHeight) {
            params.width = (int) canvasWidth;
            params.height = (int) (canvasWidth * height / width);
        } else {
            params.height = (int) canvasHeight;
            params.width = (int) (canvasHeight * width / height);
        }
        resultFrame.setLayoutParams(params);
    }

    /**
     * A filter with no bitmap name runs from its config at once; one needing a file runs now if
     * the file exists, otherwise after it downloads.
     */
    public void applyFilterItem(FilterItem item, int position) {
        if (TextUtils.isEmpty(item.getNameBitmap())) {
            applyFilter(item);
            return;
        }

        if (FileUtils.filterFileExists(this, item)) {
            applyFilter(item);
        } else {
            // Download listener: onClose opens the loading dialog with the thumbnail, onSelect
            // passes progress, onUpdate shows failure plus a toast on a loading error, and onReset
            // marks success, refreshes the filter row and applies the filter.
            FileUtils.downloadFilter(this, item, new StickerActionListener() {
                @Override
                public void onUpdate(boolean errorLoading, String errorMessage) {
                    if (errorLoading) {
                        Toast.makeText(FreeStyleActivity.this, R.string.error_internet,
                                       Toast.LENGTH_SHORT).show();
                    }
                    loadingDialog.showFailed();
                }

                @Override
                public void onClose() {
                    loadingDialog.show();
                    loadingDialog.loadImage(item.getThumbnail());
                    loadingDialog.showDownloading();
                }

                @Override
                public void onReset() {
                    loadingDialog.showSuccess();
                    filterController.notifyFilterChanged(position);
                    applyFilter(item);
                }

                @Override
                public void onSelect(int progress) {
                    loadingDialog.setProgress(progress);
                }
            });
        }
    }

    /**
     * Filters with a bitmap name use the path under FilterConfigs.FILTER_PATH as their config;
     * others use their own config string.
     */
    private void applyFilter(FilterItem item) {
        if (TextUtils.isEmpty(item.getNameBitmap())) {
            currentFilterConfig = item.getConfig();
        } else {
            currentFilterConfig = FilterConfigs.FILTER_PATH + item.getNameBitmap();
        }

        // Every card gets the same config, one per path, replacing any per-card effect config; a
        // pass then starts from card 0.
        filterConfigs.clear();
        for (int i = 0; i < imagePaths.size(); i++) {
            filterConfigs.add(currentFilterConfig);
        }

        progressBar.setVisibility(View.VISIBLE);
        loadFilteredImage(0);
    }

    @Override
    public void onIntensityChanged(float intensity) {
        filterIntensity = intensity;
        progressBar.setVisibility(View.VISIBLE);
        loadFilteredImage(0);
    }

    @Override
    public void onColorSelected(String color) {
        collageView.setCardBorderColor(color);
    }

    @Override
    public void onStickerPicked(StickerIcon stickerIcon) {
        if (stickerIcon.isFromAssets() || FileUtils.stickerFileExists(this, stickerIcon)) {
            addStickerIcon(stickerIcon);
        } else {
            FileUtils.downloadSticker(this, stickerIcon, new StickerActionListener() {
                @Override
                public void onUpdate(boolean errorLoading, String errorMessage) {
                    if (errorLoading) {
                        Toast.makeText(FreeStyleActivity.this, R.string.error_internet,
                                       Toast.LENGTH_SHORT).show();
                    }
                    loadingDialog.showFailed();
                }

                @Override
                public void onClose() {
                    loadingDialog.show();
                    loadingDialog.loadImage(stickerIcon.getThumb());
                    loadingDialog.showDownloading();
                }

                @Override
                public void onReset() {
                    loadingDialog.showSuccess();
                    addStickerIcon(stickerIcon);
                }

                @Override
                public void onSelect(int progress) {
                    loadingDialog.setProgress(progress);
                }
            });
        }
    }

    /**
     * Asset stickers are read from their assets path and downloaded ones from their file path. An
     * IOException on an asset leaves the sticker null, and nothing is added.
     */
    private void addStickerIcon(StickerIcon item) {
        DrawableSticker sticker = null;
        if (item.isFromAssets()) {
            try {
                Drawable drawable = Drawable.createFromStream(getAssets().open(item.getFull()), null);
                sticker = new DrawableSticker(drawable);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            sticker = new DrawableSticker(Drawable.createFromPath(FileUtils.getStickerPath(this, item)));
        }
        if (sticker != null) {
            stickerView.addSticker(sticker);
        }
    }

    @Override
    public void onTextEdited(final String text) {
        final Sticker sticker = stickerView.getCurrentSticker();
        if (!(sticker instanceof TextSticker)) {
            return;
        }
        final TextSticker textSticker = (TextSticker) sticker;
        textSticker.setText(text);
        stickerView.invalidate();
        textSticker.resizeText();
        stickerView.invalidate();
    }

    /**
     * Swaps the tool's fragment into the detail container; commit is asynchronous, so the fragment
     * is in place only after the current main-thread work finishes.
     */
    private void showDetailFragment(BaseEditorFragment fragment) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.flContainDetail, fragment);
        fragmentTransaction.commit();
    }

    @Override
    public void onTransparencyChanged(int alpha) {
        filterImage.setImageAlpha(alpha);
    }

    @Override
    public void onOverlayPicked(Overlay item) {
        if (FileUtils.overlayFileExists(this, item)) {
            showOverlayImage(item);
        } else {
            FileUtils.downloadOverlay(this, item, new StickerActionListener() {
                @Override
                public void onUpdate(boolean errorLoading, String errorMessage) {
                    if (errorLoading) {
                        Toast.makeText(FreeStyleActivity.this, R.string.error_internet,
                                       Toast.LENGTH_SHORT).show();
                    }
                    loadingDialog.showFailed();
                }

                @Override
                public void onClose() {
                    loadingDialog.show();
                    loadingDialog.loadImage(item.getThumb());
                    loadingDialog.showDownloading();
                }

                @Override
                public void onReset() {
                    loadingDialog.showSuccess();
                    showOverlayImage(item);
                    overlayController.onOverlayChanged(item);
                }

                @Override
                public void onSelect(int progress) {
                    loadingDialog.setProgress(progress);
                }
            });
        }
    }

    private void showOverlayImage(Overlay item) {
        // The load is skipped while the activity is finishing or destroyed; Glide.with rejects a
        // destroyed activity.
        if (!isFinishing() && !isDestroyed()) {
            final String overlayPath = FileUtils.getOverlayPath(this, item);
            com.bumptech.glide.Glide.with(this)
                     .load(overlayPath)
                     .into(filterImage);
        }
    }

    @Override
    public void onBackgroundSelected(final Background item) {
        if (FileUtils.backgroundFileExists(this, item)) {
            Drawable drawable = Drawable.createFromPath(FileUtils.getBackgroundPath(this, item));
            showBackgroundDrawable(drawable);
        } else {
            FileUtils.downloadBackground(this, item, new StickerActionListener() {
                @Override
                public void onUpdate(boolean errorLoading, String errorMessage) {
                    if (errorLoading) {
                        Toast.makeText(FreeStyleActivity.this, R.string.error_internet,
                                       Toast.LENGTH_SHORT).show();
                    }
                    loadingDialog.showFailed();
                }

                @Override
                public void onClose() {
                    loadingDialog.show();
                    loadingDialog.loadImage(item.getThumb());
                    loadingDialog.showDownloading();
                }

                @Override
                public void onReset() {
                    loadingDialog.showSuccess();
                    Drawable drawable = Drawable.createFromPath(FileUtils.getBackgroundPath(
                            FreeStyleActivity.this, item));
                    showBackgroundDrawable(drawable);
                    backgroundController.selectBackground(item);
                }

                @Override
                public void onSelect(int progress) {
                    loadingDialog.setProgress(progress);
                }
            });
        }
    }

    /**
     * Loads any drawable into the background image; an IllegalArgumentException, which Glide
     * raises for a destroyed activity, is printed and ignored.
     */
    private void showBackgroundDrawable(Drawable drawable) {
        if (isDestroyed()) {
            return;
        }
        try {
            com.bumptech.glide.Glide.with(this)
                     .load(drawable)
                     .into(backgroundImage);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    public void onIntensityChanging(float intensity) {

    }

    // The blur views stay hidden here (the background panel gets no bitmap), and so do zoom in/out.
    @Override
    public void onBlurChanged(float value) {
    }

    @Override
    public void onMainBlurRequested() {
    }

    @Override
    public void onZoomInSelected() {
    }

    @Override
    public void onZoomOutSelected() {
    }
}
