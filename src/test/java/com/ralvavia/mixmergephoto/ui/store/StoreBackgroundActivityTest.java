/*
 * Robolectric tests for StoreBackgroundActivity. Each test stores the background list as JSON
 * through AppPrefs before building the activity. open() then waits for loading to end and lays out
 * the pager, so the first category's grid can be reached. Network state is set on the
 * ConnectivityManager shadow. The tests check the activity's result: a path for a background
 * already on disk, a Background object when a download is needed and the network is up, and
 * nothing when offline or when the list is empty.
 */
package com.ralvavia.mixmergephoto.ui.store;

import static com.ralvavia.mixmergephoto.ui.mixer.MixerActivityTest.laidOut;
import static com.ralvavia.mixmergephoto.ui.mixer.MixerActivityTest.png;
import static com.ralvavia.mixmergephoto.ui.mixer.MixerActivityTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.prefs.AppPrefs;
import app.util.FileHelper;

import com.ralvavia.mixmergephoto.R;
import com.ralvavia.mixmergephoto.model.Background;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class StoreBackgroundActivityTest {
    private StoreBackgroundActivity store;

    /** The store's JSON as the remote list holds it: categories, each with its backgrounds. */
    private static String json() throws Exception {
        // Thumbnails point at a local PNG, so they load without a network.
        String thumb = Uri.fromFile(png(RuntimeEnvironment.getApplication().getCacheDir(), "t.png", 40, 40, Color.YELLOW)).toString();
        // %1$s puts the same name into both the full path and the name field.
        String item = "{\"fullPath\":\"http://127.0.0.1:9/%1$s\",\"thumbPath\":\"" + thumb + "\",\"name\":\"%1$s\"}";
        return "[{\"name\":\"Nature\",\"list\":[" + String.format(item, "beach.jpg") + "," + String.format(item, "forest.jpg")
                + "]},{\"name\":\"City\",\"list\":[" + String.format(item, "night.jpg") + "]}]";
    }

    /**
     * The JSON must be stored before the activity is built, since it is read during setup.
     */
    private RecyclerView open(String json) throws Exception {
        AppPrefs.setMixerBackgroundJson(json);
        store = Robolectric.buildActivity(StoreBackgroundActivity.class).setup().get();
        // The progress bar disappearing marks the end of loading.
        waitUntil(() -> store.progressBarBackground.getVisibility() == View.GONE);
        // Without a forced measure and layout, the pager creates no pages.
        store.viewPagerStore.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        store.viewPagerStore.layout(0, 0, 1000, 1000);
        // Returns null when the pager has no page, as with an empty list.
        return store.viewPagerStore.getChildCount() == 0 ? null
                : laidOut(store.viewPagerStore.getChildAt(0).findViewById(R.id.recycler_view_store_background));
    }

    private View cell(RecyclerView grid, int position) {
        return laidOut(grid).findViewHolderForAdapterPosition(position).itemView;
    }

    private void setNetwork(NetworkInfo network) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(network);
    }

    @Test
    public void categoriesBecomeTabsAndADownloadedBackgroundIsReturnedByItsPath() throws Exception {
        // A file with this name already in the background folder makes "forest.jpg" count as
        // downloaded.
        File forest = png(FileHelper.getBackgroundDir(RuntimeEnvironment.getApplication()), "forest.jpg", 30, 30, Color.GREEN);
        RecyclerView grid = open(json());
        assertEquals(2, store.tabLayoutStore.getTabCount());
        assertEquals("Nature", store.tabLayoutStore.getTabAt(0).getText().toString());
        assertEquals("City", store.tabLayoutStore.getTabAt(1).getText().toString());
        assertEquals(2, grid.getAdapter().getItemCount());
        // The download icon is visible only on the background that is not on disk.
        assertEquals(View.VISIBLE, cell(grid, 0).findViewById(R.id.img_download_image).getVisibility());
        assertEquals(View.GONE, cell(grid, 1).findViewById(R.id.img_download_image).getVisibility());

        // With no network, the downloaded background is still returned, under file_path_key.
        setNetwork(null);
        cell(grid, 1).performClick();
        waitUntil(() -> store.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(store).getResultCode());
        assertEquals(forest.getAbsolutePath(), shadowOf(store).getResultIntent().getStringExtra("file_path_key"));
    }

    @Test
    public void aBackgroundNotYetDownloadedIsReturnedOnlyWithANetwork() throws Exception {
        RecyclerView grid = open(json());
        setNetwork(null);
        cell(grid, 0).performClick();
        // With no network, choosing a background not on disk only shows a toast.
        waitUntil(() -> store.getString(R.string.connect_internet).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(store.isFinishing());

        // A connected Wi-Fi network lets the same choice finish with a Background under
        // background_key.
        setNetwork(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        cell(grid, 0).performClick();
        waitUntil(() -> store.isFinishing());
        Background chosen = shadowOf(store).getResultIntent().getParcelableExtra("background_key");
        assertEquals("beach.jpg", chosen.getName());
        assertEquals("http://127.0.0.1:9/beach.jpg", chosen.getFullPath());
    }

    @Test
    public void withNoStoreListTheScreenShowsNoTabsAndStaysOpen() throws Exception {
        // An empty string gives no pages, no tabs and a screen that stays open.
        assertNull(open(""));
        assertEquals(0, store.tabLayoutStore.getTabCount());
        assertFalse(store.isFinishing());
    }
}
