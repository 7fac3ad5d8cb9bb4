/*
 * Screen that loads one image from the "image_path" extra, shows a strip of filter previews and
 * lets the user apply a filter at an adjustable strength before returning the result. On the first
 * layout pass a worker thread decodes the image and a thumbnail, then the UI thread sizes the GL
 * surface and calls loadFilters, which renders one preview per filter on another thread. A click
 * sets currentConfig on the hidden ImageGLSurfaceView, whose result arrives through filterCallback
 * and becomes currentBitmap in the visible GestureImageView. Filters with a nameBitmap need a file
 * in app storage, downloaded when absent and read back through loadImageCallback.
 */
package com.solvenor.catcamera.frame;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.R;
import app.adapter.filter.FilterAdapter;
import app.adapter.filter.FilterListener;
import app.base.BitmapUtils;
import app.base.FilterConfigs;
import app.editor.panels.FilterListToken;
import app.prefs.AppPrefs;
import app.prefs.CropCallback;
import app.prefs.FileUtils;
import app.sticker.StickerActionListener;
import app.ui2.DownloadDialog;

import com.bumptech.glide.Glide;

import com.alexvasilkov.gestures.views.GestureImageView;
import com.google.gson.Gson;
import com.solvenor.catcamera.adapter.filters.FilterItem;
import com.solvenor.catcamera.commom.BaseActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.wysaid.nativePort.CGENativeLibrary;
import org.wysaid.view.ImageGLSurfaceView;

public class EffectActivity extends BaseActivity implements FilterListener {
    /**
     * Result extra holding the absolute path of the saved filtered image.
     */
    public static final String EFFECT_FILE_EXTRA = "effect_file";

    /**
     * Chuỗi filter config được chọn
     */
    public static final String CONFIG_KEY_EXTRA = "config_key";

    /**
     * Built-in filters first, then any pro filters from stored JSON; positions here are the ones
     * FilterAdapter reports back and renderFilteredBitmap indexes.
     */
    public List<FilterItem> filterItems = new ArrayList<>();

    public CGENativeLibrary.LoadImageCallback loadImageCallback;

    public RecyclerView effectsList;
    public FilterAdapter filterAdapter;
    public Toolbar toolbar;
    public ImageGLSurfaceView surfaceView;
    public GestureImageView imageView;
    public FrameLayout frameLayout;
    public SeekBar seekBar;
    public ProgressBar progressBar;

    /**
     * Progress view thể hiện trong khi tải các bộ filter từ nguồn online
     */
    public DownloadDialog progressDialog;


    /**
     * Decoded to fit the screen size; every filter is rendered from this image, never from a
     * previous result.
     */
    public Bitmap originalBitmap;
    /**
     * Latest filtered result, or the original until a filter result arrives; this is what Apply
     * saves.
     */
    public Bitmap currentBitmap;
    public Bitmap thumbnailSourceBitmap; // bitmap của thumbnail của ảnh gốc
    /**
     * Same order and length as filterItems, so index i is the preview for item i.
     */
    public List<Bitmap> filterBitmaps;

    /**
     * Reapplied by the surface-created callback and returned in CONFIG_KEY_EXTRA; stays empty
     * until a filter is applied.
     */
    public String currentConfig = "";
    /**
     * Mức độ áp dụng filter vào bức ảnh, từ 0 - 100%.
     */
    public float intensity = 0.5f;

    /**
     * The global layout listener fires on every layout pass; this flag lets only the first one
     * start the image load.
     */
    public boolean firstLoad = true;

    /**
     * Measured size of frameLayout, read by fitViewToBitmap to scale the surface.
     */
    public float containerWidth, containerHeight;

    /**
     * Callback được gọi khi áp dụng xong 1 bộ filter
     */
    public ImageGLSurfaceView.QueryResultBitmapCallback filterCallback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frame_effect);

        bindViews();
        setupToolbar();


        progressDialog = new DownloadDialog(this);

        // Transparent, so the user sees the filtered bitmaps shown in imageView rather than the
        // surface itself.
        surfaceView.setAlpha(0);
        imageView.getController().getSettings().setMaxZoom(3f);
        surfaceView.setDisplayMode(ImageGLSurfaceView.DisplayMode.DISPLAY_ASPECT_FIT);

        // A newly created GL surface starts empty, so the image, intensity and current config are
        // pushed to it again each time it is created.
        surfaceView.setSurfaceCreatedCallback(() -> {
            surfaceView.setImageBitmap(originalBitmap);
            surfaceView.setFilterIntensity(intensity);
            surfaceView.setFilterWithConfig(currentConfig);
        });

        frameLayout.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            containerWidth = frameLayout.getWidth();
            containerHeight = frameLayout.getHeight();
            if (firstLoad) {
                // Cleared here on the UI thread, so later layout passes start no second load.
                firstLoad = false;
                // Glide's get() blocks until the decode finishes, so the load runs on a worker
                // thread.
                new Thread(() ->{
                    Point screenSize      = BitmapUtils.getInstance(this).getScreenSize();
                    String intentImagePath  = getIntent().getStringExtra("image_path");

                    try {
                        originalBitmap = Glide.with(this)
                                .asBitmap()
                                .load(intentImagePath)
                                .submit(screenSize.x, screenSize.y)
                                .get();
                        // Built before loadFilters runs, because createFilterBitmaps renders every
                        // preview from this thumbnail.
                        thumbnailSourceBitmap = BitmapUtils.getInstance(getApplicationContext()).createThumbnail(originalBitmap);
                        currentBitmap = originalBitmap;
                        // View changes go back to the UI thread; fitViewToBitmap needs
                        // containerWidth and containerHeight, which this layout pass has already
                        // set.
                        this.runOnUiThread(() -> {
                            fitViewToBitmap(surfaceView, originalBitmap);
                            loadFilters();
                            if (originalBitmap != null) {
                                surfaceView.setImageBitmap(originalBitmap);
                                imageView.setImageBitmap(originalBitmap);
                            }
                        });
                    } catch (InterruptedException | ExecutionException e) {
                        e.printStackTrace();
                        this.runOnUiThread(() -> Toast.makeText(this, R.string.error_when_effect_image, Toast.LENGTH_SHORT).show());
                    }
                }).start();
            }
        });


        // Drops null results; a non-null one is posted to the UI thread, where it is shown and
        // also becomes the bitmap that Apply saves.
        filterCallback = (Bitmap resultBitmap) -> {
           if(resultBitmap == null) {
                return;
            }
            runOnUiThread(() -> {
                imageView.setImageBitmap(resultBitmap);
                currentBitmap = resultBitmap;
            });
        };

        // 50 matches the default intensity of 0.5; the listener is attached afterwards, so this
        // initial value triggers no render.
        seekBar.setProgress(50);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Maps the 0 to 100 progress to a 0 to 1 strength, so progress 75 gives 0.75; each
                // change requests a fresh result bitmap.
                intensity = progress / 100.0f;
                surfaceView.setFilterIntensity(intensity);
                try {
                    surfaceView.getResultBitmap(filterCallback);
                }catch (NullPointerException | OutOfMemoryError e){
                    e.printStackTrace();
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // The filter library asks for images named in a config; names are resolved inside
        // getFilesDir(), and null is returned when the file is missing or cannot be opened.
        loadImageCallback = new CGENativeLibrary.LoadImageCallback() {
            @Override
            public Bitmap loadImage(String name, Object arg) {
                Log.i("libCGE_java", "Loading file: " + name);

                File file = new File(getFilesDir(), name);
                if (file.exists()) {
                    try (FileInputStream fis = new FileInputStream(file)) {
                        return BitmapFactory.decodeStream(fis);
                    } catch (IOException e) {
                        Log.e("libCGE_java", "Can not open file " + name);
                        return null;
                    }
                }
                return null;
            }

            @Override
            public void loadImageOK(Bitmap bmp, Object arg) {
                // Recycled once the library reports it has loaded the bitmap.
                bmp.recycle();
            }
        };

        // Registered through a static setter with a null argument, so it serves every filter
        // render in the process.
        CGENativeLibrary.setLoadImageCallback(loadImageCallback, null);

    }


    /**
     * Scales the view to the bitmap's aspect ratio inside the container. For a 4000x3000 image in
     * a 1080x1920 container, 1.33 is at least 0.56, so the view becomes 1080 wide and
     * 1080*3000/4000 = 810 high.
     */
    private void fitViewToBitmap(View view, Bitmap bitmap) {
        float imageWidth = bitmap.getWidth();
        float imageHeight = bitmap.getHeight();
        ViewGroup.LayoutParams viewParams = view.getLayoutParams();
        if (imageWidth / imageHeight >= containerWidth / containerHeight) {

            viewParams.width = (int) containerWidth;
            viewParams.height = (int) (containerWidth * imageHeight / imageWidth);
        } else {
            viewParams.height = (int) containerHeight;
            viewParams.width = (int) (containerHeight * imageWidth / imageHeight);
        }
        view.setLayoutParams(viewParams);
    }

    @Override
    public void onFilterClicked(FilterAdapter adapter, FilterItem item, int position, View view) {
        onFilterClicked(item, position);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_frame_effect, menu);
        return true;
    }

    /**
     * Entries without a nameBitmap use their own config; the others use FilterConfigs.configPrefix
     * plus nameBitmap. The config is set before the intensity, and the result comes back
     * asynchronously through filterCallback.
     */
    private void applyFilter(FilterItem item) {
        if (TextUtils.isEmpty (item.getNameBitmap())) {
            currentConfig = item.getConfig();
        } else {
            currentConfig = FilterConfigs.configPrefix +item.getNameBitmap();
        }
        surfaceView.setFilterWithConfig(currentConfig);
        surfaceView.setFilterIntensity(intensity);
        try {
            surfaceView.getResultBitmap(filterCallback);
        }catch (NullPointerException | OutOfMemoryError e){
            e.printStackTrace();
        }
    }

    /**
     * Renders the full-size original at full strength, always with configPrefix plus nameBitmap;
     * it is called only after a filter file has been downloaded, a path reached only by entries
     * that have a nameBitmap.
     */
    public Bitmap renderFilteredBitmap(int position) {
        return CGENativeLibrary.filterImage_MultipleEffects(
                originalBitmap, FilterConfigs.configPrefix + filterItems.get(position).getNameBitmap(), 1.0f
        );
    }



    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home closes the screen without a result; Apply saves and returns the image; every item
        // reports handled by returning true.
        int id = item.getItemId();
        if(id == android.R.id.home)
        {
            finish();
        } else if(id == R.id.itemApply){
            // Saves currentBitmap at quality 100; the result carries the file path and
            // currentConfig, while a failed save returns RESULT_CANCELED.
            final File fileOut = FileUtils.createTempFile(this);
            FileUtils.saveBitmapToFile(this, currentBitmap, fileOut.getAbsolutePath(), 100, new CropCallback() {
                @Override
                public void onSaved() {
                    Intent intent = new Intent();
                    intent.putExtra(EffectActivity.EFFECT_FILE_EXTRA, fileOut.getAbsolutePath());
                    intent.putExtra(CONFIG_KEY_EXTRA, currentConfig);
                    setResult(RESULT_OK, intent);
                    finish();
                }

                @Override
                public void onFailed() {
                    Toast.makeText(EffectActivity.this, R.string.error_when_effect_image, Toast.LENGTH_SHORT).show();
                    setResult(RESULT_CANCELED);
                    finish();
                }
            });
        }
        return true;
    }


    /**
     * Load the effect filters into the RecyclerView
     */
    private void loadFilters() {
        // Sets up a horizontal strip with an empty adapter right away, and shows the progress bar
        // while previews are rendered.
        LinearLayoutManager layoutManager = new LinearLayoutManager(EffectActivity.this, RecyclerView.HORIZONTAL, false);
        filterAdapter = new FilterAdapter(EffectActivity.this);
        effectsList.setAdapter(filterAdapter);
        effectsList.setLayoutManager(layoutManager);

        progressBar.setVisibility(View.VISIBLE);

        new Thread(() -> {
            // filterItems is filled on this worker thread and handed to the adapter only after
            // every preview is attached.
            filterItems.addAll(createFilterItems());
            if (AppPrefs.hasFilterJson()){
                // Stored JSON is parsed into the pro list and each entry is flagged pro; their
                // bitmaps start null because the field is transient.
                List<FilterItem> proFilters = new Gson().fromJson(AppPrefs.getFilterJson(), new FilterListToken().getType());
                for (FilterItem filterItem : proFilters) {
                    filterItem.setPro(true);
                }
                filterItems.addAll(proFilters);
            }
            // One native render per filter, each from the thumbnail; index alignment with
            // filterItems lets the loop below pair them.
            filterBitmaps = createFilterBitmaps(filterItems);

            for (int i = 0; i < filterItems.size(); i++) {
                filterItems.get(i).setBitmap(filterBitmaps.get(i));
            }
            runOnUiThread(() -> {
                progressBar.setVisibility(View.GONE);
                filterAdapter.setFilters(filterItems);

            });
        }).start();

    }

    /**
     * Pairs names[i] with configs[i]; the loop is bounded by configs.length, so names needs at
     * least that many entries.
     */
    private List<FilterItem> createFilterItems() {
        List<FilterItem> filters = new ArrayList<>();
        for (int i = 0; i < FilterConfigs.configs.length; i++) {
            FilterItem item = new FilterItem(FilterConfigs.names[i], FilterConfigs.configs[i]);
            filters.add(item);
        }
        return filters;
    }

    /**
     * Relies on setContentView having run first, since the views come from activity_frame_effect.
     */
    private void bindViews() {
        effectsList = findViewById(R.id.recyclerEffects);
        toolbar = findViewById(R.id.toolbar);
        surfaceView = findViewById(R.id.surfaceView);
        imageView = findViewById(R.id.gestureImageView);
        frameLayout = findViewById(R.id.fl);
        seekBar = findViewById(R.id.seekBar);
        progressBar = findViewById(R.id.progressBar);
    }

    private void setupToolbar() {
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }
    }

    /**
     * Entries without a nameBitmap, or whose filter file already exists, are applied at once;
     * otherwise the file is downloaded and the progress dialog tracks it.
     */
    public void onFilterClicked(final FilterItem filterItem, final int position){
        if (TextUtils.isEmpty(filterItem.getNameBitmap())){
            applyFilter(filterItem);
            return;
        }
        if(FileUtils.filterFileExists(this, filterItem)) {
            applyFilter(filterItem);
        }else {
            FileUtils.downloadFilter(this, filterItem, new StickerActionListener(){
                @Override
                public void onUpdate(boolean networkError, String message) {
                    // The network-error toast is extra; showFailed runs for every update reported
                    // here.
                    if(networkError){
                        Toast.makeText(EffectActivity.this, R.string.error_internet, Toast.LENGTH_SHORT).show();
                    }
                    progressDialog.showFailed();

                }

                @Override
                public void onClose() {
                    // This callback opens the dialog, shows the filter's thumbnail and switches
                    // the dialog to the downloading state.
                    progressDialog.show();
                    progressDialog.loadImage(filterItem.getThumbnail());
                    progressDialog.showDownloading();
                }

                @Override
                public void onReset() {
                    // After a successful download, the preview at this position is replaced with a
                    // full-size render, then the filter is applied to the image.
                    progressDialog.showSuccess();
                    filterAdapter.setFilterBitmap(position, renderFilteredBitmap(position));
                    applyFilter(filterItem);
                }

                @Override
                public void onSelect(int progress) {
                    // Download progress is forwarded straight to the dialog.
                    progressDialog.setProgress(progress);
                }
            });
        }
    }

    /**
     * Builds the preview for each item with the same config rule as applyFilter, rendering from
     * thumbnailSourceBitmap at full strength, in item order.
     */
    public List<Bitmap> createFilterBitmaps(List<FilterItem> items) {
        List<Bitmap> bitmaps = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            String config = TextUtils.isEmpty(items.get(i).getNameBitmap()) ?items.get(i).getConfig() : FilterConfigs.configPrefix+ items.get(i).getNameBitmap();
            Bitmap bitmap = CGENativeLibrary.filterImage_MultipleEffects(
                    thumbnailSourceBitmap, config, 1.0f
            );
            bitmaps.add(bitmap);
        }

        return bitmaps;

    }
}
