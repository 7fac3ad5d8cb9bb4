/*
 * Feeds a RecyclerView one picker cell followed by one circle per color. Adapter position 0 is the
 * picker, and position n maps to colors index n - 1; getItemCount, getItemViewType and
 * onBindViewHolder all rely on this offset. Taps go to the OnColorClickListener: the picker calls
 * onPickerClick, and a color calls onColorClick with its list index and item. setColors replaces
 * the contents and redraws every row.
 */
package com.ralvavia.mixmergephoto.ui.backgroundblend;

import androidx.annotation.NonNull;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;

import com.ralvavia.mixmergephoto.R;
import com.ralvavia.mixmergephoto.model.ColorBlend;
import com.ralvavia.mixmergephoto.view.CircleView;

import java.util.ArrayList;
import java.util.List;

public class ColorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int VIEW_TYPE_PICKER = 1;
    public static final int VIEW_TYPE_ITEM = 2;
    public List<ColorBlend> colors = new ArrayList<>();
    public OnColorClickListener listener;

    public void setListener(OnColorClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // the picker occupies position 0, colors follow it
        return colors.size() + 1;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ColorPickerViewHolder) {
            ColorPickerViewHolder colorPickerViewHolder = ((ColorPickerViewHolder) holder);
            Glide.with(holder.itemView.getContext())
                    .load(R.drawable.ic_painting)
                    .into(colorPickerViewHolder.imgItemColor);

            // The lambda reads the listener field at tap time, so a listener set after binding
            // still receives the tap.
            holder.itemView.setOnClickListener(v -> listener.onPickerClick());

        } else if (holder instanceof ColorItemViewHolder) {
            ColorItemViewHolder colorItemViewHolder = ((ColorItemViewHolder) holder);
            // Adapter position 3 shows colors.get(2). The stored int is a color resource id,
            // resolved to a color value through the context's resources.
            ColorBlend colorBlend = colors.get(position - 1);
            colorItemViewHolder.circleView.setCircleColor(holder.itemView.getContext().getResources().getColor(colorBlend.getColor()));
            colorItemViewHolder.circleView.setViewChoose(colorBlend.isChosen());
            // Passes the list index, such as 2 for position 3, which matches the pos that
            // BgBlendFragment.selectColor expects.
            holder.itemView.setOnClickListener(v -> listener.onColorClick(v, position - 1, colorBlend));
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_PICKER) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_picker_color, parent, false);
            return new ColorPickerViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_color, parent, false);
            return new ColorItemViewHolder(view);
        }
    }

    public void setColors(List<ColorBlend> colorBlends) {
        // Copies the entries rather than keeping the caller's list, so later size changes to that
        // list do not show until setColors runs again. The items themselves are shared.
        if (colors.size() > 0)
            colors.clear();
        colors.addAll(colorBlends);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Must agree with onCreateViewHolder, which inflates the picker layout for
        // VIEW_TYPE_PICKER and the color layout for any other type.
        if (position == 0) return VIEW_TYPE_PICKER;
        else return VIEW_TYPE_ITEM;
    }

    public class ColorPickerViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.imgItemColor)
        public ImageView imgItemColor;

        public ColorPickerViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    public class ColorItemViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tvItemColor)
        public CircleView circleView;

        public ColorItemViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    public interface OnColorClickListener {
        void onPickerClick();

        void onColorClick(View view, int position, ColorBlend colorBlend);
    }
}
