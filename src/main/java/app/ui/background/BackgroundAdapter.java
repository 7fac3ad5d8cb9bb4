/*
 * Feeds a RecyclerView of background choices: a few fixed action tiles come first, then one
 * thumbnail per Background entry. getItemViewType picks the tile type from the position, and
 * onCreateViewHolder turns that type into one of four holder classes over the same layout.
 * onBindViewHolder then dispatches on the holder class to set the icon and the click handler. The
 * shared extraCount, fixed in the constructor, is the number of leading tiles and the offset that
 * maps a thumbnail position back into the backgrounds list. Clicks go to the listener given
 * through setListener.
 */
package app.ui.background;

import androidx.annotation.NonNull;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import com.ralvavia.mixmergephoto.R;
import com.ralvavia.mixmergephoto.model.Background;

import java.util.List;

public class BackgroundAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int TYPE_PAINTING = 1;
    public static final int TYPE_CAMERA = 2;
    public static final int TYPE_IMAGE = 3;
    public static final int TYPE_THUMBNAIL = 4;
    private Context context;
    /**
     * Number of fixed tiles ahead of the thumbnails: 2 when hasFixedItems is true (camera, image),
     * 3 otherwise (painting, camera, image). getItemCount adds it, and thumbnail binding subtracts
     * it.
     */
    private int extraCount;

    /**
     * The click lambdas call this listener with no null check, so it has to be set before any tile
     * can be tapped.
     */
    public void setListener(BackgroundClickListener listener) {
        this.listener = listener;
    }

    private BackgroundClickListener listener;
    public interface BackgroundClickListener {
        void onPaintingSelected(int position);

        void onCameraSelected(int position);

        void onImageSelected(int position);

        void onThumbnailSelected(String url);
    }

    /**
     * Source of thumbnail entries; when it is null, only the fixed tiles are counted and shown.
     */
    private List<Background> backgrounds;
    private boolean hasFixedItems;

    public BackgroundAdapter(Context context, List<Background> backgrounds, boolean hasFixedItems) {
        this.context = context;
        this.backgrounds = backgrounds;
        this.hasFixedItems = hasFixedItems;
        // fixed items must be counted before the first getItemViewType call
        this.extraCount = hasFixedItems ? 2 : 3;
    }

    @Override
    public int getItemCount() {
        if (backgrounds == null) return extraCount;
        // Example: hasFixedItems false and 5 backgrounds give 5 + 3 = 8 items.
        return backgrounds.size() + extraCount;
    }

    @Override
    public int getItemViewType(int position) {
        if (hasFixedItems) {
            // Writes back the same value the constructor chose, so extraCount keeps matching this
            // position layout.
            extraCount = 2;
            switch (position) {
                case 0:
                    return TYPE_CAMERA;
                case 1:
                    return TYPE_IMAGE;
                default:
                    return TYPE_THUMBNAIL;
            }
        } else {
            extraCount = 3;
            switch (position) {
                case 0:
                    return TYPE_PAINTING;
                case 1:
                    return TYPE_CAMERA;
                case 2:
                    return TYPE_IMAGE;
                default:
                    // With 3 fixed tiles, position 4 lands here and is bound to backgrounds.get(4
                    // - 3), the second entry.
                    return TYPE_THUMBNAIL;
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof PaintingHolder) {
            PaintingHolder paintingHolder = (PaintingHolder) holder;
            Glide.with(context).load(R.drawable.ic_painting)
                    .into(paintingHolder.getImage());
            paintingHolder.getImage().setBackground(context.getDrawable(R.drawable.background_img_list));
            // The position is captured at bind time, so the listener receives the index the tile
            // had when it was last bound.
            paintingHolder.itemView.setOnClickListener(view -> listener.onPaintingSelected(position));

        } else if (holder instanceof CameraHolder) {
            CameraHolder cameraHolder = (CameraHolder) holder;
            Glide.with(context).load(R.drawable.ic_photo_camera_48)
                    .into(cameraHolder.getImage());
            cameraHolder.getImage().setBackground(context.getDrawable(R.drawable.background_img_list));
            cameraHolder.itemView.setOnClickListener(view -> listener.onCameraSelected(position));

        } else if (holder instanceof ImageHolder) {
            //set image and OnClick
            ImageHolder imageHolder = (ImageHolder) holder;
            Glide.with(context).load(R.drawable.ic_image_img)
                    .into(imageHolder.getImage());
            imageHolder.getImage().setBackground(context.getDrawable(R.drawable.background_img_list));

            imageHolder.itemView.setOnClickListener(view -> listener.onImageSelected(position));
        } else {
            // The guard keeps fixed positions out of the list lookup, so position - extraCount is
            // never negative here.
            if (position >= extraCount) {
                //set thumbnails and OnClick
                ThumbnailHolder thumbnailHolder = (ThumbnailHolder) holder;
                Glide.with(context).load(backgrounds.get(position - extraCount).getThumbPath())
                        .into(thumbnailHolder.getImage());
                // The listener is handed the thumbnail path itself, not the position; the path is
                // looked up again from the list when the click happens.
                thumbnailHolder.itemView.setOnClickListener(view -> listener.onThumbnailSelected(backgrounds.get(position - extraCount).getThumbPath()));
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // Every view type inflates the same item layout. Only the holder class differs, and that
        // class is what the instanceof checks in onBindViewHolder key on.
        View view = LayoutInflater.from(context).inflate(R.layout.item_backgound, viewGroup, false);
        if (viewType == TYPE_PAINTING) {
            return new PaintingHolder(view);
        } else if (viewType == TYPE_CAMERA) {
            return new CameraHolder(view);
        } else if (viewType == TYPE_IMAGE) {
            return new ImageHolder(view);
        } else {
            return new ThumbnailHolder(view);
        }

    }

    /**
     * The four holder classes are identical apart from their type; each caches the single
     * ImageView of the item layout.
     */
    public class PaintingHolder extends RecyclerView.ViewHolder {
        private ImageView image;

        public PaintingHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.img_item_background);
        }

        public ImageView getImage() {
            return image;
        }
    }

    public class CameraHolder extends RecyclerView.ViewHolder {
        private ImageView image;

        public CameraHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.img_item_background);
        }

        public ImageView getImage() {
            return image;
        }
    }

    public class ImageHolder extends RecyclerView.ViewHolder {

        private ImageView image;

        public ImageHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.img_item_background);
        }

        public ImageView getImage() {
            return image;
        }
    }


    public class ThumbnailHolder extends RecyclerView.ViewHolder {

        private ImageView image;

        public ThumbnailHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.img_item_background);
        }

        public ImageView getImage() {
            return image;
        }
    }

}
