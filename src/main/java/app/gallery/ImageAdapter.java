package app.gallery;

import androidx.annotation.NonNull;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.R;

import com.bumptech.glide.Glide;

import com.darsh.multipleimageselect.models.Image;

import java.util.List;
import java.util.concurrent.ExecutionException;

/**
 * Shows one thumbnail per Image. A click reports the adapter position through the optional
 * listener.
 */
public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ImageViewHolder> {

    public interface ImageClickListener {
        void onImageClick(int pos);
    }

    public List<Image> images;
    public Context context;
    public ImageClickListener listener;

    public ImageAdapter(Context context, List<Image> images) {
        this.context = context;
        this.images = images;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return images == null ? 0 : images.size();
    }

    public void setListener(ImageClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public ImageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_image, parent, false);
        return new ImageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ImageViewHolder holder, int position) {
        holder.onBind(position);
    }

    public class ImageViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;

        public ImageViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.img);
            itemView.setOnClickListener(v -> {
                if (listener != null) {
                    // The position is read at click time. It is -1 (RecyclerView.NO_POSITION)
                    // while the item is not laid out.
                    listener.onImageClick(getAdapterPosition());
                }
            });
        }

        private void onBind(int position) {
            // Uses the position passed to onBindViewHolder; the holder's adapter position is
            // unknown while updates are pending.
            Image image = images.get(position);
            // The view is tagged with the image it now shows; a load that ends after the view was
            // bound again is dropped, and the old image is cleared until the new one arrives.
            imageView.setTag(image);
            imageView.setImageBitmap(null);
            if (image != null) {
                // Load the bitmap off the UI thread and show it at a third of its size
                Thread thread = new Thread(() -> {
                    try {
                        // get() blocks this worker thread until the load finishes or fails.
                        Bitmap bitmap = Glide.with(context).asBitmap().load(image.path).submit().get();
                        // Each side is divided by 3 as an integer, so 1200x900 becomes 400x300.
                        // false turns off filtering.
                        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 3, bitmap.getHeight() / 3, false);
                        // The bitmap is only shown when the context is an Activity; otherwise it
                        // is dropped.
                        if (context instanceof Activity) {
                            ((Activity) context).runOnUiThread(() -> {
                                if (imageView.getTag() == image) imageView.setImageBitmap(scaledBitmap);
                            });
                        }
                    } catch (InterruptedException | ExecutionException e) {
                        e.printStackTrace();
                    }
                });
                thread.start();
            }
        }
    }
}
