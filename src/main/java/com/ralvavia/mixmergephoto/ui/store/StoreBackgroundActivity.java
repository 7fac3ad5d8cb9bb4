/*
 * Lets the user pick a background from categories stored as JSON in app preferences, shown one
 * category per tab, and returns the choice to the calling screen. onCreate creates an empty
 * category list and hands that same list to the pager adapter. It then fills the list on a worker
 * thread and attaches the adapter on the UI thread once loading is done. Swiping tabs records the
 * current page, which onCategorySelected combines with the tapped position to find the background.
 * The result carries either a local file path, when the image is already on disk, or the
 * Background object itself, when it still has to be fetched.
 */
package com.ralvavia.mixmergephoto.ui.store;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import app.prefs.AppPrefs;
import app.ui.store.BackgroundPagerAdapter;
import app.util.FileHelper;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralvavia.mixmergephoto.R;
import com.ralvavia.mixmergephoto.model.Background;
import com.ralvavia.mixmergephoto.model.BackgroundCategory;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class StoreBackgroundActivity extends AppCompatActivity implements BackgroundPagerAdapter.PageListener {
    /**
     * Extra keys of the result. The mixer and blend screens read the same strings.
     */
    public static final String BACKGROUND_KEY = "background_key";
    public static final String FILE_PATH_KEY = "file_path_key";
    /**
     * Shared by reference with pagerAdapter; loadCategories appends into it, so it must stay the
     * list the adapter was built with.
     */
    public List<BackgroundCategory> categories;
    /**
     * Index of the selected tab. It starts at 0, which matches the first tab shown before any
     * swipe.
     */
    public int currentPage;
    @BindView(R.id.progress_bar_background_store)
    public ProgressBar progressBarBackground;
    public BackgroundPagerAdapter pagerAdapter;
    @BindView(R.id.tabLayoutStore)
    public TabLayout tabLayoutStore;
    @BindView(R.id.toolbarStore)
    public Toolbar toolbarStore;
    @BindView(R.id.viewPagerStore)
    public ViewPager viewPagerStore;

    private void loadCategories() {
        String allCategory = AppPrefs.getMixerBackgroundJson();
        // An empty string means nothing is stored; the list then stays empty and the pager has no
        // pages.
        if (!allCategory.isEmpty()) {
            // The TypeToken keeps the generic element type so that Gson builds BackgroundCategory
            // objects rather than generic maps.
            List<BackgroundCategory> tmp = new Gson().fromJson(allCategory, new TypeToken<List<BackgroundCategory>>() {}.getType());
            this.categories.addAll(tmp);
        }
    }

    private void setupToolbar() {
        setSupportActionBar(this.toolbarStore);
        // requireNonNull throws if no action bar exists after setSupportActionBar.
        Objects.requireNonNull(getSupportActionBar()).setDisplayShowTitleEnabled(false);
    }

    @Override
    public void onCategorySelected(int pos) {
        // pos indexes the background list of the category on the current tab; for example, tab 2
        // and item 5 read categories[2].list[5]. This lookup runs on the calling thread before the
        // worker starts.
        final Background background = this.categories.get(this.currentPage).getList().get(pos);
        // The disk and network checks run on a worker thread. Nothing happens when the background
        // directory is unavailable.
        new Thread(() -> {
            File file = FileHelper.getBackgroundDir(StoreBackgroundActivity.this.getApplicationContext());
            if (file != null) {
                // Return the local file if it was already downloaded, otherwise the background to download
                File destinationFile = new File(file, background.getName());
                if (!destinationFile.exists()) {
                    ConnectivityManager cm = (ConnectivityManager) Objects.requireNonNull(StoreBackgroundActivity.this.getSystemService(Context.CONNECTIVITY_SERVICE));
                    NetworkInfo networkInfo = cm.getActiveNetworkInfo();
                    // With no active network the user gets a toast, posted to the UI thread, and
                    // the screen stays open.
                    if (networkInfo != null) {
                        boolean isMobile = false;
                        // Only a Wi-Fi or mobile connection returns the background for download.
                        // With an active network of any other type nothing is returned and the
                        // screen stays open.
                        boolean isWifi = Objects.requireNonNull(networkInfo).getType() == ConnectivityManager.TYPE_WIFI;
                        if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                            isMobile = true;
                        }
                        if (isWifi | isMobile)   {
                            Intent resultIntent = new Intent();
                            resultIntent.putExtra(BACKGROUND_KEY, background);
                            StoreBackgroundActivity.this.setResult(Activity.RESULT_OK, resultIntent);
                            StoreBackgroundActivity.this.finish();
                        }
                    } else {
                        StoreBackgroundActivity.this.runOnUiThread(() -> Toast.makeText(StoreBackgroundActivity.this, StoreBackgroundActivity.this.getResources().getString(R.string.connect_internet), Toast.LENGTH_SHORT).show());
                    }
                } else {
                    // When the file is already on disk, only its absolute path is returned, under
                    // FILE_PATH_KEY, so the caller can load it without fetching.
                    Intent resultIntent2 = new Intent();
                    resultIntent2.putExtra(FILE_PATH_KEY, destinationFile.getAbsoluteFile().toString());
                    StoreBackgroundActivity.this.setResult(Activity.RESULT_OK, resultIntent2);
                    StoreBackgroundActivity.this.finish();
                }
            }
        }).start();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_background);
        ButterKnife.bind(this);
        setupToolbar();
        this.categories = new ArrayList<>();
        // The progress bar stays visible until the worker's UI callback hides it after the
        // categories load.
        this.progressBarBackground.setVisibility(View.VISIBLE);
        this.pagerAdapter = new BackgroundPagerAdapter(this, this, this.categories);
        new Thread(() -> {
            // Loading finishes before the runOnUiThread post, so the adapter already sees the full
            // list when it is attached and the tabs are built.
            loadCategories();
            StoreBackgroundActivity.this.runOnUiThread(() -> {
                StoreBackgroundActivity.this.viewPagerStore.setAdapter(StoreBackgroundActivity.this.pagerAdapter);
                // setupWithViewPager must follow setAdapter so the tabs are built from the
                // attached adapter's pages.
                StoreBackgroundActivity.this.tabLayoutStore.setupWithViewPager(StoreBackgroundActivity.this.viewPagerStore);
                StoreBackgroundActivity.this.progressBarBackground.setVisibility(View.GONE);
            });
        }).start();
        // Registered right away, before the adapter is attached; it only records the selected page
        // for onCategorySelected.
        this.viewPagerStore.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int scrollState) {
            }

            @Override
            public void onPageScrolled(int scrolledPage, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int selectedPage) {
                StoreBackgroundActivity.this.currentPage = selectedPage;
            }
        });
    }
}
