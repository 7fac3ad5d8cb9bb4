/*
 * Shows one row per brush label, pairing it with the icon at the same index of a typed resource
 * array. The selected row is tinted with the accent color and every other row white. A tap reports
 * the row's position to the optional listener, then stores it as the selection and rebinds all
 * rows so the old highlight turns white. selectedPosition starts at 0, so the first brush is
 * highlighted before any tap.
 */
package app.adapter;

import androidx.annotation.NonNull;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.R;

public class BrushAdapter extends RecyclerView.Adapter<BrushAdapter.BrushViewHolder> {
    public Context context;
    public String[] labels;
    public TypedArray iconArray;
    public OnBrushSelectedListener listener;
    public int selectedPosition;
    public BrushAdapter(Context context){
        this.context = context;
        labels = this.context.getResources().getStringArray(R.array.brush_label);
        // The row count comes from labels alone; if the icon array has no entry at a position,
        // onBindViewHolder falls back to ic_brush.
        iconArray = this.context.getResources().obtainTypedArray(R.array.brush_icons);
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public int getItemCount() {
        return labels.length;
    }

    @Override
    public void onBindViewHolder(@NonNull BrushViewHolder holder, int position) {
        try {
            holder.labelView.setText(labels[position]);
            holder.iconView.setImageDrawable(
                    ContextCompat.getDrawable(context,iconArray.getResourceId(position,R.drawable.ic_brush))
            );
            // With selectedPosition 2, row 2 gets the accent color and rows 0, 1 and 3 get white.
            int filterColor = ContextCompat.getColor(context,R.color.colorAccent);
            if (selectedPosition!=position){
                filterColor  = Color.WHITE;
            }
            holder.labelView.setTextColor(filterColor);
            holder.iconView.setColorFilter(filterColor);
        } catch (OutOfMemoryError error) {
            error.printStackTrace();
        }

    }

    /**
     * Changes only the field; callers must notify the adapter themselves for rows to repaint.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    @NonNull
    @Override
    public BrushViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_editing_tools, parent, false);
        return new BrushViewHolder(itemView);
    }

    public void setListener(OnBrushSelectedListener listener) {
        this.listener = listener;
    }

    public class BrushViewHolder extends RecyclerView.ViewHolder{

        public TextView labelView;
        public ImageView iconView;
        public BrushViewHolder(View itemView) {
            super(itemView);
            labelView = itemView.findViewById(R.id.tvLabel);
            iconView = itemView.findViewById(R.id.imgIcon);
            itemView.setOnClickListener(view -> {
                if (listener!=null){
                    // The listener runs before selectedPosition changes, so during the callback
                    // getSelectedPosition still returns the previous brush.
                    listener.onItemSelected(getAdapterPosition());
                }
                selectedPosition = getAdapterPosition();
                BrushAdapter.this.notifyDataSetChanged();
            });
        }
    }
    public interface OnBrushSelectedListener{
        void onItemSelected(int position);
    }
}
