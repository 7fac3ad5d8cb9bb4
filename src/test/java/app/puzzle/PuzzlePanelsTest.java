/*
 * Robolectric tests for the puzzle layout panel and the piece tools panel. Host is a
 * FragmentActivity that receives the panel's PuzzleAdapter.OnPuzzleSelectedListener calls and
 * keeps the last layout tapped. show attaches a fragment to a fresh container. loadedList polls
 * the main looper until the layout list has items, then measures and lays it out so that its rows
 * exist. The tests check that a tapped layout is reported, that the list length survives re-adding
 * and recreation, that a layout can be picked again after the view is rebuilt, that every count's
 * layouts fill the square, and that piece tools hide some items for one photo.
 */
package app.puzzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.RectF;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import app.layout.straight.FreeLayout;

import com.xiaopo.flying.puzzle.PuzzleLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PuzzlePanelsTest {

    /**
     * Stands in for the screen that hosts the panel; the panel reports taps to it, and the theme
     * argument is ignored here.
     */
    public static class Host extends FragmentActivity implements PuzzleAdapter.OnPuzzleSelectedListener {
        PuzzleLayout picked;

        @Override
        public void onPuzzleSelected(PuzzleLayout layout, int theme) {
            picked = layout;
        }
    }

    /**
     * The generated id gives the container an id of its own, and commitNow makes sure the
     * fragment's view exists once show returns.
     */
    private Host show(Fragment fragment) {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        FrameLayout root = new FrameLayout(host);
        root.setId(View.generateViewId());
        host.setContentView(root);
        host.getSupportFragmentManager().beginTransaction().add(root.getId(), fragment).commitNow();
        return host;
    }

    @Test
    public void layoutPanelListsTheLayoutsForTheCountAndReportsTheOneTapped() throws Exception {
        Host host = show(PuzzleLayoutFragment.newInstance(3));
        RecyclerView list = host.findViewById(app.R.id.recyclerLayouts);
        // The adapter can still be empty right after the panel is shown, so this idles the main
        // looper up to 100 times, sleeping 20 ms each time, which is about 2 s in all.
        for (int i = 0; i < 100 && list.getAdapter().getItemCount() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(PuzzleUtils.getLayouts(3).size(), list.getAdapter().getItemCount());
        // Without a measure and layout the RecyclerView creates no rows, and
        // findViewHolderForAdapterPosition would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 400);
        // Position 2 is the third layout; the click goes to the row's puzzle view, not to the row
        // itself.
        list.findViewHolderForAdapterPosition(2).itemView.findViewById(app.R.id.puzzle).performClick();
        assertSame(((PuzzleAdapter) list.getAdapter()).getPuzzleLayout(2), host.picked);
        // Each layout listed for a count of 3 has three areas.
        assertEquals(3, host.picked.getAreaCount());
    }

    /** The layout list once its layouts are loaded, laid out so that its rows exist. */
    private static RecyclerView loadedList(FragmentActivity host) throws Exception {
        RecyclerView list = host.findViewById(app.R.id.recyclerLayouts);
        for (int i = 0; i < 100 && list.getAdapter().getItemCount() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 400);
        return list;
    }

    @Test
    public void layoutPanelKeepsItsCountWhenAddedAgainOrRecreated() throws Exception {
        // The controller is kept so that recreate can be called on the same activity later.
        ActivityController<Host> controller = Robolectric.buildActivity(Host.class).setup();
        FragmentManager fragments = controller.get().getSupportFragmentManager();
        PuzzleLayoutFragment panel = PuzzleLayoutFragment.newInstance(3);
        int count = PuzzleUtils.getLayouts(3).size();
        fragments.beginTransaction().replace(android.R.id.content, panel).commitNow();
        assertEquals(count, loadedList(controller.get()).getAdapter().getItemCount());
        // The collage screen shows its panels in one container and adds this same panel again.
        fragments.beginTransaction().replace(android.R.id.content, ToolsFragment.newInstance(false)).commitNow();
        // The same fragment instance is added again and must still list the layouts for its count,
        // as it did the first time.
        fragments.beginTransaction().replace(android.R.id.content, panel).commitNow();
        assertEquals(count, loadedList(controller.get()).getAdapter().getItemCount());
        // recreate destroys the activity and builds it again; the panel that the fragment manager
        // restores must still show count layouts.
        controller.recreate();
        assertEquals(count, loadedList(controller.get()).getAdapter().getItemCount());
    }

    @Test
    public void layoutPanelShownAgainLetsTheLayoutPickedBeforeBePickedAgain() throws Exception {
        PuzzleLayoutFragment panel = PuzzleLayoutFragment.newInstance(3);
        Host host = show(panel);
        loadedList(host).findViewHolderForAdapterPosition(2).itemView.findViewById(app.R.id.puzzle).performClick();
        // The panel's view is made again, as when it comes back from the back stack.
        host.getSupportFragmentManager().beginTransaction().detach(panel).commitNow();
        host.getSupportFragmentManager().beginTransaction().attach(panel).commitNow();
        // Clearing picked first proves that the second tap reported the layout, not the first.
        host.picked = null;
        RecyclerView list = loadedList(host);
        list.findViewHolderForAdapterPosition(2).itemView.findViewById(app.R.id.puzzle).performClick();
        assertSame(((PuzzleAdapter) list.getAdapter()).getPuzzleLayout(2), host.picked);
    }

    @Test
    public void everyCountHasLayoutsWhoseAreasFillTheSquare() {
        // Counts 1 to 9 are checked; each must have at least one layout.
        for (int count = 1; count <= 9; count++) {
            List<PuzzleLayout> layouts = PuzzleUtils.getLayouts(count);
            assertFalse(layouts.isEmpty());
            for (PuzzleLayout layout : layouts) {
                // A FreeLayout has 2 areas whatever the count, and its areas are left out of the
                // size check.
                if (layout instanceof FreeLayout) {
                    assertEquals(2, layout.getAreaCount());
                    continue;
                }
                assertEquals(count, layout.getAreaCount());
                float sum = 0;
                // Areas are taken as fractions of a unit square, so their sizes must add up to 1;
                // for example, two halves give 0.5 + 0.5.
                for (RectF area : layout.getAreas()) sum += area.width() * area.height();
                assertEquals(1f, sum, 1e-4);
            }
        }
    }

    @Test
    public void pieceToolsHideChangePhotoForOnePhoto() {
        // newInstance(true) is the one-photo case: change-photo and to-top are hidden, while
        // rotate-right is still in the layout.
        Host host = show(ToolsFragment.newInstance(true));
        assertEquals(View.GONE, host.findViewById(app.R.id.itemChangePhoto).getVisibility());
        assertEquals(View.GONE, host.findViewById(app.R.id.itemToTop).getVisibility());
        assertNotNull(host.findViewById(app.R.id.itemRotateRight));
        // With more than one photo, change-photo is visible.
        assertEquals(View.VISIBLE, show(ToolsFragment.newInstance(false)).findViewById(app.R.id.itemChangePhoto).getVisibility());
    }
}
