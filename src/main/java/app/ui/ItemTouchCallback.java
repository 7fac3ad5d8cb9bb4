/*
 * Configures RecyclerView drag and drop for an ItemTouchHelper. A long press starts a drag, each
 * move step is handed to an ItemTouchAdapter, and holders that implement ItemTouchViewHolder are
 * told when they are picked up and released. Grid layouts may drag in four directions and other
 * layouts only vertically. Swipe flags are zero in both cases, so although swiping is reported as
 * enabled, no swipe begins and onSwiped does nothing.
 */
package app.ui;

import androidx.recyclerview.widget.ItemTouchHelper;

import android.graphics.Canvas;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class ItemTouchCallback extends ItemTouchHelper.Callback {
    public static final float FULL_ALPHA = 1.0f;

    /**
     * Receives every accepted move; it is fixed at construction.
     */
    public final ItemTouchAdapter adapter;

    public ItemTouchCallback(ItemTouchAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                  float dX, float dY, int actionState, boolean isCurrentlyActive) {
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return true;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView,
                     RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // Returning true tells ItemTouchHelper the move happened, so the drag continues from the
        // new slot; the adapter's own return value is ignored.
        adapter.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            // up, down, left and right
            final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            // Zero swipe flags disable swiping for grid rows.
            final int swipeFlags = 0;
            // Grid layouts drag every way; swipe flags stay 0.
            return ItemTouchHelper.Callback.makeMovementFlags(dragFlags, swipeFlags);

        } else {
            // up and down
            final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            // The same zero here disables swiping for list rows.
            final int swipeFlags = 0;
            // Other layouts drag only up and down.
            return ItemTouchHelper.Callback.makeMovementFlags(dragFlags, swipeFlags);
        }

    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // any state other than idle
        if (actionState != 0) {
            if (viewHolder instanceof ItemTouchViewHolder) {
                ItemTouchViewHolder itemViewHolder = (ItemTouchViewHolder) viewHolder;
                itemViewHolder.onItemSelected();
            }
        }

        // Runs after the holder is notified, so the holder sees the pick-up before
        // ItemTouchHelper's own handling.
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // Resets alpha to 1 on release so a row never stays translucent after the gesture ends.
        viewHolder.itemView.setAlpha(FULL_ALPHA);

        if (viewHolder instanceof ItemTouchViewHolder) {
            ItemTouchViewHolder itemViewHolder = (ItemTouchViewHolder) viewHolder;
            itemViewHolder.onItemClear();
        }
    }
}
