/*
 * Lists puzzle layouts as previews that ignore touch in a RecyclerView and keeps one row selected.
 * The selection is held twice: in each PuzzleItem's flag and in selectedPosition, which starts at
 * the first flagged item or 0. A tap moves the flag, rebinds the old row and highlights the tapped
 * row directly. It then derives a theme number from the layout's concrete type and passes layout
 * and theme to the listener. Binding colours each row red when its flag is set and black
 * otherwise.
 */
package app.puzzle;

import androidx.annotation.NonNull;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import app.R;
import app.puzzle.diagonal.DiagonalPuzzleLayout;
import app.puzzle.round.RoundPuzzleLayout;
import app.layout.straight.BaseStraightLayout;
import app.layout.straight.BaseStraightLayoutAlt;
import app.layout.straight.FreePuzzleLayout;

import com.xiaopo.flying.puzzle.PuzzleLayout;
import com.xiaopo.flying.puzzle.SquarePuzzleView;

import java.util.List;

public class PuzzleAdapter extends RecyclerView.Adapter<PuzzleAdapter.PuzzleViewHolder> {
    private Context context;
    private List<PuzzleItem> items;
    private int selectedPosition;

    public interface OnPuzzleSelectedListener {
        void onPuzzleSelected(PuzzleLayout layout, int theme);
    }

    private PuzzleAdapter.OnPuzzleSelectedListener listener;

    public void setListener(PuzzleAdapter.OnPuzzleSelectedListener listener) {
        this.listener = listener;
    }

    public PuzzleAdapter(Context context, List<PuzzleItem> items) {
        this.context = context;
        this.items = items;
        // Computed once from the list as given at construction; items added later do not move it.
        selectedPosition = findSelectedIndex();
    }

    /**
     * Returns the first flagged index; with none flagged, or an empty list, returns 0.
     */
    private int findSelectedIndex() {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isSelected()) {
                return i;
            }
        }
            return 0;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * Positions at or past the end give null; callers must pass a non-negative position.
     */
    public PuzzleLayout getPuzzleLayout(int position) {
        return position >= items.size() ? null : items.get(position).getLayout();
    }

    @Override
    public void onBindViewHolder(@NonNull PuzzleAdapter.PuzzleViewHolder holder, int position) {
        // Binding uses the position argument; the holder's adapter position is unknown while
        // updates are pending.
        holder.onBind(position);
    }

    @NonNull
    @Override
    public PuzzleViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_puzzle, parent, false);
        return new PuzzleViewHolder(view);
    }

    public class PuzzleViewHolder extends RecyclerView.ViewHolder {

        private SquarePuzzleView puzzleView;
        private FrameLayout container;

        public PuzzleViewHolder(View itemView) {
            super(itemView);
            puzzleView = itemView.findViewById(R.id.puzzle);
            container = itemView.findViewById(R.id.flContain);

            puzzleView.setOnClickListener(v -> {
                selectItem();
            });
            // The previews draw inner and outer lines but take no touch input, so the click
            // listener above is their only interaction.
            puzzleView.setNeedDrawLine(true);
            puzzleView.setNeedDrawOuterLine(true);
            puzzleView.setTouchEnable(false);
        }

        private void selectItem() {
            int current = getAdapterPosition();
            // A row being removed or rebound has no adapter position and ignores the tap.
            if (current == RecyclerView.NO_POSITION) return;
            // A tap on the already selected row does nothing, and so does any tap while
            // selectedPosition lies outside the list, for example after items were removed.
            if (current == selectedPosition || selectedPosition >= items.size()) {
                return;
            }
            items.get(selectedPosition).setSelected(false);
            // Only the old row is rebound through the adapter; the new row is recoloured directly
            // just below.
            notifyItemChanged(selectedPosition);
            selectedPosition = current;
            items.get(selectedPosition).setSelected(true);

            // indicate where it is choose

            container.setBackgroundColor(context.getResources().getColor(android.R.color.holo_red_light));

            PuzzleLayout layout = items.get(current).getLayout();
            // A null layout keeps the new selection but skips the listener.
            if (layout == null) {
                return;
            }
            if (listener != null) {
                // The theme depends on the layout type: degree for diagonal and free layouts,
                // radius for round ones, getTheme for both straight kinds, and 0 for any other
                // type. For example, a RoundPuzzleLayout with radius 20 reports theme 20.
                int theme = 0;
                if (layout instanceof DiagonalPuzzleLayout) {
                    theme = ((DiagonalPuzzleLayout) layout).getDegree();
                } else if (layout instanceof RoundPuzzleLayout) {
                    theme = ((RoundPuzzleLayout) layout).getRadius();
                } else if (layout instanceof BaseStraightLayout) {
                    theme = ((BaseStraightLayout) layout).getTheme();
                } else if (layout instanceof BaseStraightLayoutAlt) {
                    theme = ((BaseStraightLayoutAlt) layout).getTheme();
                }
                else if (layout instanceof FreePuzzleLayout) {
                    theme = ((FreePuzzleLayout) layout).getDegree();
                }

                listener.onPuzzleSelected(layout, theme);
            }
        }

        private void onBind(int position) {

            PuzzleItem item = items.get(position);
            // A null item leaves the recycled view as it was, with its previous layout and colour.
            if (item != null) {
                puzzleView.setPuzzleLayout(item.getLayout());

                // The colour follows the item's flag, so a recycled view shows the current
                // selection and not that of its previous row.
                if (item.isSelected()) {
                    // be selected
                    container.setBackgroundColor(context.getResources().getColor(android.R.color.holo_red_light));
                } else {
                    container.setBackgroundColor(context.getResources().getColor(android.R.color.black));
                }
            }


        }
    }
}
