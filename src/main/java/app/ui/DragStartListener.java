package app.ui;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Layer holders call this on touch down on their drag handle.
 */
public interface DragStartListener {
    /**
     * Called when a view is requesting a start of a drag.
     */
    void onStartDrag(RecyclerView.ViewHolder viewHolder);
}
