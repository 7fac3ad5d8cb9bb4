/*
 * Binds a list of ImageItem entries to a RecyclerView, one inflated item_erase_album_image row
 * each, and uses Glide to load each row's picture from the item's path. Row clicks go through the
 * holder to the single OnImageClickListener, which receives only a position. The caller maps that
 * position back into its own list, so that list must stay the one this adapter reads.
 */
package com.example.samplestickerapp.stickermaker.erase.erase.albums;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.example.samplestickerapp.stickermaker.erase.R;

import java.util.List;

/**
 * One thumbnail per saved file; a click reports the adapter position.
 */
public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ImageViewHolder> {

    public interface OnImageClickListener {
        void onImageClick(int position);
    }

    public Context context;
    public List<ImageItem> items;
    public OnImageClickListener listener;

    public ImageAdapter(Context context, List<ImageItem> items) {
        this.context = context;
        this.items = items;
    }

    public void setOnImageClickListener(OnImageClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public ImageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ImageViewHolder(LayoutInflater.from(context).inflate(R.layout.item_erase_album_image, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ImageViewHolder holder, int position) {
        // Glide loads from the path asynchronously into this holder's ImageView, and binding the
        // same view to another position replaces its pending request.
        Glide.with(context).load(items.get(position).path).into(holder.imageView);
    }

    public class ImageViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;

        public ImageViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.img);
            itemView.setOnClickListener(v -> {
                if (listener != null) {
                    // The position is read when the row is clicked, not when it is bound, so it
                    // reflects any moves made since binding.
                    listener.onImageClick(getAdapterPosition());
                }
            });
        }
    }
}
