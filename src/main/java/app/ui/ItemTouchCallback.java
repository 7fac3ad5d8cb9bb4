package app.ui;

import a.b0.b.m;

import android.graphics.Canvas;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Sends drags to the adapter and resets each row's alpha and holder state after the base handling.
 */
public class ItemTouchCallback extends m.f_2 {
    public static final float FULL_ALPHA = 1.0f;

    public final ItemTouchAdapter adapter;

    public ItemTouchCallback(ItemTouchAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void a(Canvas c, RecyclerView recyclerView, RecyclerView.d0 viewHolder,
                  float dX, float dY, int actionState, boolean isCurrentlyActive) {
        super.a(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }

    @Override
    public boolean c() {
        return true;
    }

    @Override
    public boolean b() {
        return true;
    }

    @Override
    public boolean b(RecyclerView recyclerView,
                     RecyclerView.d0 source, RecyclerView.d0 target) {
        // Returns true whatever onItemMove returns.
        adapter.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void b(RecyclerView.d0 viewHolder, int direction) {
    }

    @Override
    public int c(RecyclerView recyclerView, RecyclerView.d0 viewHolder) {
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            // up, down, left and right
            final int dragFlags = 15;
            final int swipeFlags = 0;
            // Grid layouts: dragFlags 15 sets the four lowest bits, and swipe flags stay 0.
            return m.f_2.d(dragFlags, swipeFlags);

        } else {
            // up and down
            final int dragFlags = 3;
            final int swipeFlags = 0;
            // Other layouts: dragFlags 3 sets only the two lowest bits.
            return m.f_2.d(dragFlags, swipeFlags);
        }

    }

    @Override
    public void a(RecyclerView.d0 viewHolder, int actionState) {
        // any state other than idle
        if (actionState != 0) {
            // Holders that do not implement ItemTouchViewHolder go straight to super.
            if (viewHolder instanceof ItemTouchViewHolder) {
                ItemTouchViewHolder itemViewHolder = (ItemTouchViewHolder) viewHolder;
                itemViewHolder.onItemSelected();
            }
        }

        super.a(viewHolder, actionState);
    }

    @Override
    public void a(RecyclerView recyclerView, RecyclerView.d0 viewHolder) {
        super.a(recyclerView, viewHolder);
        // Set after super so the row ends fully opaque, whatever the base handling left.
        viewHolder.itemView.setAlpha(FULL_ALPHA);

        if (viewHolder instanceof ItemTouchViewHolder) {
            ItemTouchViewHolder itemViewHolder = (ItemTouchViewHolder) viewHolder;
            itemViewHolder.onItemClear();
        }
    }
}
