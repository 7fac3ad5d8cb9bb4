/*
 * Robolectric tests for the editor's panel fragments, each hosted in a bare FragmentActivity and
 * checked after one of two lifecycle events. A full activity recreation rebuilds the fragment from
 * saved state, while a detach and attach rebuilds only its view. The checks read what the rebuilt
 * views show: adapter item counts, a view's visibility, tab count, tab titles and text colour. One
 * test feeds the frame list from a JSON file named by a system property and polls the main looper
 * until tabs appear.
 */
package app.editor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import app.editor.panels.BackgroundFragment;
import app.editor.panels.BorderColorFragment;
import app.editor.panels.FrameListFragment;
import app.editor.panels.FramePageFragment;
import app.editor.panels.OverlayAdapter;
import app.prefs.ColorPalette;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.database.FirebaseDatabase;
import com.solvenor.catcamera.frame.models.Frame;
import com.solvenor.catcamera.frame.models.Overlay;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class EditorPanelsTest {

    /**
     * Panels inflate with the app theme, which must be applied before super.onCreate so that
     * fragments restored during that call resolve their theme attributes.
     */
    public static class Host extends FragmentActivity {
        @Override
        protected void onCreate(android.os.Bundle savedInstanceState) {
            setTheme(com.ralvavia.mixmergephoto.R.style.AppTheme);
            super.onCreate(savedInstanceState);
        }
    }

    private static ActivityController<Host> show(Fragment fragment) {
        // setup() drives the activity to the resumed state, so commitNow takes the fragment
        // straight through to having a view.
        ActivityController<Host> controller = Robolectric.buildActivity(Host.class).setup();
        controller.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment, "panel").commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /** The activity is recreated, as on rotation; the panel comes back from its saved state. */
    private static <T extends Fragment> T recreated(ActivityController<Host> controller) {
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        // Recreation builds a new fragment instance, so it is found again by the tag given in
        // show. The cast is unchecked and fails at the caller's assignment if a different type is
        // expected.
        return (T) controller.get().getSupportFragmentManager().findFragmentByTag("panel");
    }

    /** The panel's view is destroyed and made again while the fragment itself is kept. */
    private static void rebuildView(ActivityController<Host> controller, Fragment fragment) {
        FragmentManager fm = controller.get().getSupportFragmentManager();
        // Detach destroys the view but keeps the fragment and its fields. Attach then calls
        // onCreateView again, which the colour test relies on.
        fm.beginTransaction().detach(fragment).commitNow();
        fm.beginTransaction().attach(fragment).commitNow();
    }

    private static int colorCount(Fragment fragment) {
        return ((RecyclerView) fragment.getView().findViewById(app.R.id.recyclerColors)).getAdapter().getItemCount();
    }

    @Test
    public void colourRowsListThePaletteOnceWhenTheirViewIsMadeAgain() {
        int palette = ColorPalette.getPaletteColors().size();
        Fragment[] panels = {CardBorderFragment.newInstance(), BorderColorFragment.newInstance(), BackgroundFragment.newInstance()};
        for (Fragment panel : panels) {
            ActivityController<Host> controller = show(panel);
            assertEquals(palette, colorCount(panel));
            rebuildView(controller, panel);
            rebuildView(controller, panel);
            assertEquals(panel.getClass().getSimpleName(), palette, colorCount(panel));
        }
    }

    @Test
    public void ratioPanelKeepsTheFullOptionAfterRecreation() {
        ActivityController<Host> controller = show(RatioFragment.newInstance(true));
        RatioFragment ratio = recreated(controller);
        // The full option shown at creation must still be visible after recreation, so that choice
        // has to come back from the fragment's arguments or saved state.
        assertEquals(View.VISIBLE, ratio.getView().findViewById(app.R.id.tvFull).getVisibility());
    }

    @Test
    public void framePageKeepsItsFramesAfterRecreation() {
        Frame one = new Frame();
        one.name = "one.png";
        Frame two = new Frame();
        two.name = "two.png";
        ActivityController<Host> controller = show(FramePageFragment.newInstance(new ArrayList<>(Arrays.asList(one, two)), 2));
        FramePageFragment page = recreated(controller);
        RecyclerView grid = page.getView().findViewById(app.R.id.recyclerFrames);
        // Both frames passed to newInstance must be listed again by the recreated page.
        assertEquals(2, grid.getAdapter().getItemCount());
    }

    @Test
    public void secondTypeFrameListKeepsItsTypeAfterRecreation() {
        ActivityController<Host> controller = show(FrameListFragment.newInstance(FrameListFragment.TYPE_SECOND));
        FrameListFragment list = recreated(controller);
        TabLayout tabs = list.getView().findViewById(app.R.id.tabLayout);
        // In this test, only the tab text colour tells the two types apart; white is expected for
        // TYPE_SECOND after recreation.
        assertEquals(Color.WHITE, tabs.getTabTextColors().getDefaultColor());
    }

    @Test
    public void frameListWithoutCacheFetchesTheFrames() throws Exception {
        File database = new File(RuntimeEnvironment.getApplication().getCacheDir(), "database.json");
        try (FileWriter out = new FileWriter(database)) {
            // Two groups, Love at position 1 and Birthday at position 2, each with one frame. The
            // test expects one tab per group, with Love first.
            out.write("{\"frames\":[{\"name\":\"Love\",\"position\":1,\"list\":[{\"name\":\"love_1.png\"}]},"
                    + "{\"name\":\"Birthday\",\"position\":2,\"list\":[{\"name\":\"cake_1.png\"}]}]}");
        }
        System.setProperty("firebase.database.file", database.getPath());
        Field instance = FirebaseDatabase.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // The static instance field is cleared so that no instance created earlier in the process
        // is reused. The finally block clears it again for later tests.
        instance.set(null, null);
        try {
            FrameListFragment list = (FrameListFragment) show(FrameListFragment.newInstance(FrameListFragment.TYPE_MAIN))
                    .get().getSupportFragmentManager().findFragmentByTag("panel");
            TabLayout tabs = list.getView().findViewById(app.R.id.tabLayout);
            // Polls up to 200 times at 10 ms, about two seconds in all, idling the main looper
            // each round so that results posted from another thread are delivered.
            for (int i = 0; i < 200 && tabs.getTabCount() == 0; i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(2, tabs.getTabCount());
            assertEquals("Love", tabs.getTabAt(0).getText().toString());
        } finally {
            System.clearProperty("firebase.database.file");
            instance.set(null, null);
        }
    }

    @Test
    public void overlayHolderShowsTheOverlayOfTheBoundPosition() throws Exception {
        OverlayAdapter adapter = new OverlayAdapter(RuntimeEnvironment.getApplication());
        new File(RuntimeEnvironment.getApplication().getFilesDir(), "second.png").createNewFile();
        Overlay first = new Overlay();
        first.name = "first.png";
        Overlay second = new Overlay();
        second.name = "second.png";
        adapter.setOverlays(Arrays.asList(first, second));
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        // A holder bound outside a RecyclerView layout pass has no live position of its own.
        OverlayAdapter.OverlayViewHolder holder = adapter.createViewHolder(parent, 0);
        // The holder must pick its overlay from this passed position, 1, so it is checked against
        // second.png, the file created above in the files directory.
        adapter.bindViewHolder(holder, 1);
        // The second overlay is downloaded, so its holder shows no download icon.
        assertEquals(View.GONE, holder.downloadIcon.getVisibility());
    }
}
