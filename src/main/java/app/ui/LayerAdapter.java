/*
 * Lists sticker layers in a RecyclerView, one row per Sticker: a text row for TextSticker and an
 * image row for every other kind, each with a lock icon and a drag handle. Row taps, lock taps and
 * drag moves go to a LayerListener. Touching a handle asks the DragStartListener to start an
 * ItemTouchHelper drag, which comes back through onItemMove. The listener receives move positions
 * counted from the end of the list. selectedPosition tracks the highlighted row across selectItem
 * and moves.
 */
package app.ui;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.xiaopo.flying.sticker.BitmapSticker;
import com.xiaopo.flying.sticker.DrawableSticker;
import com.xiaopo.flying.sticker.Sticker;
import com.xiaopo.flying.sticker.TextSticker;

import com.ralvavia.mixmergephoto.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LayerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ItemTouchAdapter {

    public static final int TYPE_TEXT = 0;
    public static final int TYPE_STICKER = 1;
    public static final String TAG = "LayerAdapter";
    /**
     * replaceItems copies stickers into this list; neither it nor clearItems calls notify, so the
     * caller must refresh the view afterwards.
     */
    public List<Sticker> items = new ArrayList<>();
    /**
     * -1 means no row is highlighted; otherwise it is an index into items, kept in step by
     * selectItem and onItemMove.
     */
    public int selectedPosition = -1;
    /**
     * Must be set before any tap or move, because the row and move handlers call it without a null
     * check.
     */
    public LayerListener listener;
    public final DragStartListener callback;

    public LayerAdapter(DragStartListener callback) {
        this.callback = callback;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only TextSticker items use the text layout; every other sticker is shown as a sticker row.
        if (items.get(position) instanceof TextSticker) {
            return TYPE_TEXT;
        } else {
            return TYPE_STICKER;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof TextViewHolder) {
            ((TextViewHolder) holder).textView.setText(((TextSticker)items.get(position)).getText());
            // The lock icon follows isLocked(): outline when true, open when false.
            if (items.get(position).isLocked()) {
                ((TextViewHolder) holder).lockView.setImageResource(R.drawable.ic_lock_outline_white_24dp);
            } else {
                ((TextViewHolder) holder).lockView.setImageResource(R.drawable.ic_lock_open_white_24dp);
            }

        } else if (holder instanceof StickerViewHolder) {
            Sticker current = items.get(position);
            // A sticker that is neither a DrawableSticker nor a BitmapSticker keeps whatever image
            // the recycled view last showed.
            if (current instanceof DrawableSticker) {
                ((StickerViewHolder) holder).imageView.setImageDrawable(current.getDrawable());
            } else if (current instanceof BitmapSticker) {
                ((StickerViewHolder) holder).imageView.setImageBitmap(((BitmapSticker)current).getBitmap());
            }
            if (items.get(position).isLocked()) {
                ((StickerViewHolder) holder).lockView.setImageResource(R.drawable.ic_lock_outline_white_24dp);
            } else {
                ((StickerViewHolder) holder).lockView.setImageResource(R.drawable.ic_lock_open_white_24dp);
            }
        }
        // Every bind sets the background, either the accent color or transparent, so a recycled
        // row never keeps an old highlight.
        if (position == selectedPosition) {
            holder.itemView.setBackgroundColor(ContextCompat.getColor(holder.itemView.getContext(),
                    com.darsh.multipleimageselect.R.color.colorAccent));
        } else {
            holder.itemView.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_TEXT) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_layer_text, parent, false);
            return new TextViewHolder(view);

        } else if (viewType == TYPE_STICKER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_layer_sticker, parent, false);
            return new StickerViewHolder(view);

        } else {
            // Unknown view types fall back to the sticker row, matching getItemViewType's default.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_layer_sticker, parent, false);
            return new StickerViewHolder(view);
        }

    }

    /**
     * Copies the given stickers into the owned list without notifying, and leaves selectedPosition
     * unchanged.
     */
    public void replaceItems(List<Sticker> items) {
        this.items.clear();
        this.items.addAll(items);
    }

    /**
     * Returns true for an empty list, since no unlocked layer is found.
     */
    public boolean allLocked() {
        for (Sticker layer : items) {
            if (!layer.isLocked()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Leaves selectedPosition and view notifications to the caller.
     */
    public void clearItems() {
        this.items.clear();
    }

    public void setListener(LayerListener listener) {
        this.listener = listener;
    }

    /**
     * Finds the layer with indexOf; a layer not in the list gives -1 and clears the highlight. The
     * old row and the new row are both rebound, so only one stays colored. For example, moving
     * from row 2 to row 5 rebinds rows 2 and 5.
     */
    public void selectItem(Sticker layer) {
        int oldSelectedPosition = selectedPosition;
        selectedPosition = items.indexOf(layer);
        if (oldSelectedPosition != -1) notifyItemChanged(oldSelectedPosition);
        if (selectedPosition != -1) notifyItemChanged(selectedPosition);
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Swaps the two entries and reports the move so the RecyclerView animates it.
        Collections.swap(items, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
        // Converts to positions counted from the end: with 5 items, a move from 0 to 1 is reported
        // as 4 to 3.
        int rFrom = items.size() - 1 - fromPosition;
        int rTo = items.size() - 1 - toPosition;
        listener.onItemMoved(rFrom, rTo);

        // Shifts selectedPosition as if the dragged row were removed at fromPosition and inserted
        // at toPosition. For example, with row 2 selected, a move from 1 to 2 sets it to 1, where
        // the swap placed that sticker.
        if (fromPosition == selectedPosition) {
            selectedPosition = toPosition;
        } else if (fromPosition < selectedPosition && toPosition >= selectedPosition) {
            // fromIndex < selected <= toIndex
            selectedPosition = selectedPosition - 1;
        } else if (fromPosition > selectedPosition && toPosition <= selectedPosition) {
            // fromIndex > selected >= toIndex
            selectedPosition = selectedPosition + 1;
        }
        return true;
    }

    @Override
    public void onItemDismiss(int position) {

    }

    /**
     * Row for a TextSticker; clicks, handle touches and lock taps each find their sticker by the
     * holder's current adapter position.
     */
    public class TextViewHolder extends RecyclerView.ViewHolder implements ItemTouchViewHolder {

        public TextView textView;
        public ImageView handleView;
        public ImageView lockView;

        @SuppressLint("ClickableViewAccessibility")
        public TextViewHolder(View itemView) {
            super(itemView);
            handleView = itemView.findViewById(R.id.imageViewHandle);
            lockView = itemView.findViewById(R.id.imageViewLock);
            textView = itemView.findViewById(R.id.textView);

            itemView.setOnClickListener(v -> {
                int position = getAdapterPosition();
                // -1 means the holder is no longer bound to a position, so the tap is dropped.
                if (position != -1) {
                    listener.onItemClick(items.get(getAdapterPosition()));
                }
            });
            // Starting the drag on ACTION_DOWN lets the handle drag immediately, without a long
            // press, and consuming every event keeps the touch from reaching the row's click.
            handleView.setOnTouchListener((view, event) -> {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    callback.onStartDrag(this);
                }
                return true;
            });
            lockView.setOnClickListener((view) -> onLockClicked());
        }

        /**
         * Uses the adapter position without a -1 check, so it must only run while the row is
         * bound.
         */
        public void onLockClicked() {
            listener.onLockToggle(items.get(getAdapterPosition()));
        }

        @Override
        public void onItemSelected() {

        }

        @Override
        public void onItemClear() {

        }
    }

    /**
     * Image row for any non-text sticker; its tap handler also checks that the position is below
     * items.size().
     */
    public class StickerViewHolder extends RecyclerView.ViewHolder implements ItemTouchViewHolder{

        public ImageView imageView;
        public ImageView handleView;
        public ImageView lockView;

        @SuppressLint("ClickableViewAccessibility")
        public StickerViewHolder(View itemView) {
            super(itemView);
            handleView = itemView.findViewById(R.id.imageViewHandle);
            lockView = itemView.findViewById(R.id.imageViewLock);
            imageView = itemView.findViewById(R.id.imageView);

            itemView.setOnClickListener(v -> {
                int position = getAdapterPosition();
                if (position >= 0 && position < items.size()) {
                    listener.onItemClick(items.get(position));
                }

            });
            handleView.setOnTouchListener((view, event) -> {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    callback.onStartDrag(this);
                }
                return true;
            });
            lockView.setOnClickListener((view) -> onLockClicked());
        }

        public void onLockClicked() {
            listener.onLockToggle(items.get(getAdapterPosition()));
        }

        @Override
        public void onItemSelected() {

        }

        @Override
        public void onItemClear() {

        }
    }

    /**
     * onItemMoved receives positions counted from the end; the other two methods receive the
     * Sticker itself.
     */
    public interface LayerListener {
        void onItemMoved(int fromPosition, int toPosition);

        void onLockToggle(Sticker layer);

        void onItemClick(Sticker layer);
    }


}
