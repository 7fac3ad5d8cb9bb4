package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.graphics.drawable.ColorDrawable;

import com.xiaopo.flying.sticker.DrawableSticker;
import com.xiaopo.flying.sticker.Sticker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LayerAdapterTest {

    @Test
    public void aDragOverARowShiftsTheRowsBetweenAndKeepsTheSelection() {
        Sticker a = new DrawableSticker(new ColorDrawable());
        Sticker b = new DrawableSticker(new ColorDrawable());
        Sticker c = new DrawableSticker(new ColorDrawable());
        Sticker d = new DrawableSticker(new ColorDrawable());
        LayerAdapter adapter = new LayerAdapter(holder -> { });
        adapter.setListener(new LayerAdapter.LayerListener() {
            @Override
            public void onItemMoved(int fromPosition, int toPosition) {
            }

            @Override
            public void onLockToggle(Sticker layer) {
            }

            @Override
            public void onItemClick(Sticker layer) {
            }
        });
        adapter.replaceItems(Arrays.asList(a, b, c, d));
        adapter.selectItem(b);

        // In a two-column grid, dragging the first row one row down lands it on position 2.
        adapter.onItemMove(0, 2);
        assertEquals(Arrays.asList(b, c, a, d), adapter.items);
        assertSame(b, adapter.items.get(adapter.selectedPosition));
    }
}
