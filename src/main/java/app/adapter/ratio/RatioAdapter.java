/*
 * Offers a fixed list of twelve aspect ratios, the first labelled free, and marks the selected one
 * by moving an indicator with an animated constraint change. A tap stores the position and rebinds
 * every row, so both the old and new selection animate. It then reports the position to the
 * RatioListener. selectedPosition starts at 0, the free entry.
 */
package app.adapter.ratio;

import androidx.annotation.NonNull;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.transition.ChangeBounds;
import androidx.transition.Transition;
import androidx.transition.TransitionManager;

import app.R;

import java.util.ArrayList;
import java.util.List;

public class RatioAdapter extends RecyclerView.Adapter<RatioAdapter.RatioViewHolder> {

    public List<AspectRatio> ratios = new ArrayList<>();
    /**
     * One ConstraintSet serves all rows; each update first clones the target row's current
     * constraints, so nothing carries over from another row.
     */
    public ConstraintSet constraintSet;
    public int selectedPosition;

    /**
     * Same lookup as getRatioItem; both throw for positions outside 0 to 11.
     */
    public AspectRatio getRatio(int position){
        return ratios.get(position);
    }

    @Override
    public int getItemCount() {
        return ratios.size();
    }

    public RatioListener listener;

    public RatioAdapter(RatioListener listener){
        this.constraintSet = new ConstraintSet();
        this.listener = listener;
        populateRatios();
        selectedPosition = 0;
    }

    public AspectRatio getRatioItem(int position){
        return ratios.get(position);
    }

    @NonNull
    @Override
    public RatioViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_ratio_item, parent, false);
        return new RatioViewHolder(itemView);
    }

    private void populateRatios(){
        // Position 0 holds 0:0, which onBindViewHolder labels with R.string.free instead of its
        // toString.
        ratios.add(new AspectRatio(0,0));
        ratios.add(new AspectRatio(1,1));
        ratios.add(new AspectRatio(4,3));
        ratios.add(new AspectRatio(16,9));
        ratios.add(new AspectRatio(3,2));
        ratios.add(new AspectRatio(5,4));
        ratios.add(new AspectRatio(7,5));
        // These five are the landscape ratios above with width and height swapped, in the same
        // order.
        ratios.add(new AspectRatio(3,4));
        ratios.add(new AspectRatio(9,16));
        ratios.add(new AspectRatio(2,3));
        ratios.add(new AspectRatio(4,5));
        ratios.add(new AspectRatio(5,7));
    }

    @Override
    public void onBindViewHolder(@NonNull RatioViewHolder holder, int position) {
        AspectRatio ratio = ratios.get(position);
        if (position == 0){
            holder.ratioLabel.setText(R.string.free);
        }else {
            holder.ratioLabel.setText(ratio.toString());
        }
        // Runs on every bind, so rebinding an unchanged row replays the transition toward its
        // current state.
        updateSelection(position == selectedPosition,holder);
    }

    // Animates the selection indicator into place, or pushes it below the item when unselected.
    private void updateSelection(boolean isSelected, RatioViewHolder holder){

        constraintSet.clone(holder.rootView);
        if (isSelected){
            // Removing the TOP link lets the indicator settle where its remaining layout
            // constraints place it.
            constraintSet.clear(holder.imageSelect.getId(),ConstraintSet.TOP);
            holder.ratioLabel.setTextColor(ContextCompat.getColor(holder.itemView.getContext(),R.color.colorAccent));
        }else {
            constraintSet.connect(holder.imageSelect.getId(),ConstraintSet.TOP,ConstraintSet.PARENT_ID,ConstraintSet.BOTTOM);
            holder.ratioLabel.setTextColor(ContextCompat.getColor(holder.itemView.getContext(),android.R.color.white));
        }
        Transition transition = new ChangeBounds();
        transition.setDuration(350);
        transition.setInterpolator(new AnticipateOvershootInterpolator(1.0f));
        // beginDelayedTransition has to run before applyTo so the constraint change is captured
        // and animated over 350 ms with a slight overshoot.
        TransitionManager.beginDelayedTransition(holder.rootView,transition);
        constraintSet.applyTo(holder.rootView);
    }

    public class RatioViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageSelect;
        public TextView ratioLabel;
        public ConstraintLayout rootView;

        public RatioViewHolder(View itemView) {
            super(itemView);
            imageSelect = itemView.findViewById(R.id.imgSelect);
            ratioLabel = itemView.findViewById(R.id.tvRatio);
            rootView = itemView.findViewById(R.id.rootView);
            itemView.setOnClickListener(view -> {
                // The listener is called without a null check, so the constructor must be given a
                // non-null RatioListener.
                RatioAdapter.this.selectedPosition = getAdapterPosition();
                RatioAdapter.this.notifyDataSetChanged();
                RatioAdapter.this.listener.onRatioSelected(RatioAdapter.this.selectedPosition);
            });
        }
    }
}
