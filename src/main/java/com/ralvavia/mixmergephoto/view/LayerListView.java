/*
 * A panel that lists sticker layers, lets the user select, lock, lock all and reorder them, and
 * slides in from the left edge. It inflates its own layout into itself, drives a RecyclerView
 * through a LayerAdapter, and forwards the adapter's item callbacks to a single LayerListener set
 * by the host. The adapter starts a drag through onStartDrag, which hands the row to an
 * ItemTouchHelper attached to the same list. Sliding works by re-anchoring the inner list layout
 * with a ConstraintSet inside an animated transition. Content changes come in through setStickers
 * and clear, and both refresh the empty state and the lock-all checkbox.
 */
package com.ralvavia.mixmergephoto.view;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.transition.TransitionManager;
import androidx.constraintlayout.widget.ConstraintSet;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.transition.ChangeBounds;
import androidx.transition.Transition;

import com.xiaopo.flying.sticker.Sticker;
import app.ui.DragStartListener;
import app.ui.ItemTouchCallback;
import app.ui.LayerAdapter;

import com.ralvavia.mixmergephoto.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LayerListView extends ConstraintLayout implements DragStartListener {
    /**
     * True while the panel is shown. It starts false, so the panel begins hidden off the left
     * edge.
     */
    public boolean expanded;
    public TextView emptyText;
    public CheckBox lockAllCheckBox;
    public LayerAdapter adapter;
    public ItemTouchHelper itemTouchHelper;
    public LayerListener listener;
    public CompoundButton.OnCheckedChangeListener lockAllListener;
    public RecyclerView recyclerView;
    public ImageView layerTagImage;
    public ConstraintSet constraintSet;
    public ConstraintLayout rootView;
    public LinearLayout layerListLayout;

    /**
     * Host callbacks. onLayerMoved receives the positions exactly as the adapter reports them,
     * without undoing the reversal made in setStickers.
     */
    public interface LayerListener {
        void onLockAll(boolean isLocked);

        void onLockToggle(Sticker sticker);

        void onLayerSelected(Sticker sticker);

        void onLayerMoved(int position, int newPosition);
    }

    private void bindViews(View rootview) {
        this.emptyText = rootview.findViewById(R.id.tvNoLayer);
        this.lockAllCheckBox = rootview.findViewById(R.id.checkboxLockAll);
        this.recyclerView = rootview.findViewById(R.id.recyclerView);
        this.layerTagImage = rootview.findViewById(R.id.imageViewLayerTag);
        this.layerListLayout = rootview.findViewById(R.id.layout_layer_list);
        this.rootView = rootview.findViewById(R.id.rootView);
    }

    private void updateLayout() {
        // Cloning the current constraints first means only the list layout's horizontal anchor
        // changes and all other constraints are kept.
        this.constraintSet.clone(this.rootView);
        if (!this.expanded) {
            this.layerTagImage.setImageResource(R.drawable.ic_layers_white_24dp);
            // Collapsed: the list's end is pinned to the parent's start, so it sits wholly off the
            // left edge. START is cleared first so it does not conflict with the expanded anchor.
            this.constraintSet.clear(this.layerListLayout.getId(), ConstraintSet.START);
            this.constraintSet.connect(this.layerListLayout.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.START);
        } else {
            this.layerTagImage.setImageResource(R.drawable.ic_keyboard_arrow_left_white_24dp);
            // Expanded: the list's start is pinned to the parent's start, sliding it into view,
            // and the tag icon shows a left arrow for collapsing.
            this.constraintSet.clear(this.layerListLayout.getId(), ConstraintSet.END);
            this.constraintSet.connect(this.layerListLayout.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
        }
        // Must come before applyTo so the constraint change is captured and animated rather than
        // applied at once.
        TransitionManager.beginDelayedTransition(this.rootView, getTransition());
        this.constraintSet.applyTo(this.rootView);
    }

    private void updateEmptyState() {
        if (this.adapter.getItemCount() == 0) {
            // INVISIBLE rather than GONE keeps the checkbox's space, so the surrounding layout
            // does not shift when the list empties.
            this.lockAllCheckBox.setVisibility(View.INVISIBLE);
            this.emptyText.setVisibility(View.VISIBLE);
            return;
        }
        this.lockAllCheckBox.setVisibility(View.VISIBLE);
        this.emptyText.setVisibility(View.GONE);
    }

    /**
     * Returns a fresh 200 ms linear bounds-change transition on every call.
     */
    public static Transition getTransition() {
        Transition transition = new ChangeBounds();
        transition.setDuration(200L);
        transition.setInterpolator(new LinearInterpolator());
        return transition;
    }

    public LayerListView(Context context) {
        super(context);
        init(context, null);
    }

    public LayerListView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public LayerListView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public void clear() {
        this.adapter.clearItems();
        // Passing null drops the selection along with the items.
        this.adapter.selectItem(null);
        this.adapter.notifyDataSetChanged();
        updateEmptyState();
        refresh();
    }

    public void refresh() {
        this.adapter.notifyDataSetChanged();
        // The listener is detached while the state is set, so this programmatic change does not
        // reach onLockAll and echo back to the host. The same listener is then put back.
        this.lockAllCheckBox.setOnCheckedChangeListener(null);
        // The checked state follows adapter.allLocked().
        this.lockAllCheckBox.setChecked(this.adapter.allLocked());
        this.lockAllCheckBox.setOnCheckedChangeListener(this.lockAllListener);
    }

    public void toggleExpand() {
        this.expanded = !this.expanded;
        updateLayout();
    }

    public void setExpand(boolean expand) {
        this.expanded = expand;
        updateLayout();
    }

    public void setStickers(List<Sticker> layers) {
        // Reverses a copy so the caller's list keeps its order. For example, [a, b, c] is shown as
        // c, b, a, so the last element appears at the top of the list.
        List<Sticker> reverseLayer = new ArrayList<>(layers);
        Collections.reverse(reverseLayer);
        this.adapter.replaceItems(reverseLayer);
        this.adapter.notifyDataSetChanged();
        updateEmptyState();
        refresh();
    }

    public void setListener(LayerListener listener) {
        this.listener = listener;
    }

    public void collapse() {
        this.expanded = false;
        updateLayout();
    }

    /**
     * Only marks the layer as selected. The list contents change only through setStickers and clear.
     */
    public void setSelectedSticker(Sticker layer) {
        this.adapter.selectItem(layer);
        this.adapter.notifyDataSetChanged();
    }

    private void init(Context context, AttributeSet attrs) {
        try {
            // Inflates into this view itself, so the layout's views become children of this
            // ConstraintLayout. If memory runs out, the error is printed and setup goes on with
            // whatever views were bound.
            View rootview = inflate(context, R.layout.layout_layer_list_view, this);
            bindViews(rootview);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        this.expanded = false;
        this.constraintSet = new ConstraintSet();
        this.adapter = new LayerAdapter(this);
        // Each forward calls listener without a null check, so setListener must be called before
        // the user can tap, toggle or drag a row.
        this.adapter.setListener(new LayerAdapter.LayerListener() {
            @Override
            public void onLockToggle(Sticker item) {
                LayerListView.this.listener.onLockToggle(item);
            }

            @Override
            public void onItemClick(Sticker item) {
                LayerListView.this.listener.onLayerSelected(item);
            }

            @Override
            public void onItemMoved(int fromPos, int toPos) {
                LayerListView.this.listener.onLayerMoved(fromPos, toPos);
            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        if (this.recyclerView != null) {
            this.recyclerView.setLayoutManager(layoutManager);
            this.recyclerView.setAdapter(this.adapter);
            // The touch callback is built from the adapter. The helper is kept in a field because
            // onStartDrag needs it to begin a drag.
            this.itemTouchHelper = new ItemTouchHelper(new ItemTouchCallback(this.adapter));
            this.itemTouchHelper.attachToRecyclerView(this.recyclerView);
        }
        // Stored in a field so refresh can re-attach this same listener after muting it.
        this.lockAllListener = (buttonView, isChecked) -> LayerListView.this.listener.onLockAll(isChecked);
        if (this.lockAllCheckBox != null) {
            this.lockAllCheckBox.setOnCheckedChangeListener(this.lockAllListener);
        }
        // Applies the collapsed layout and the empty state once at startup, before any stickers
        // are set.
        updateLayout();
        updateEmptyState();
        this.layerTagImage.setOnClickListener(v -> toggleExpand());
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        // Called by the adapter, which received this view as its DragStartListener, when a row's
        // drag should begin. It needs the RecyclerView to have been found, so that the helper
        // exists.
        this.itemTouchHelper.startDrag(viewHolder);
    }
}
