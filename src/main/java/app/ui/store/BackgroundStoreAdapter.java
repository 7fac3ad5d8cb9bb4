/*
 * Binds a grid of store backgrounds. Each cell loads its thumbnail with Glide and shows whether
 * the background is already on the device, judged by whether a directory of the same name exists
 * under the app's background folder. Taps report the cell's position to the ItemClickListener.
 */
package app.ui.store;

import androidx.annotation.NonNull;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.util.FileHelper;

import com.bumptech.glide.Glide;

import com.darsh.multipleimageselect.R;
import com.ralvavia.mixmergephoto.model.Background;

import java.io.File;
import java.util.List;

public class BackgroundStoreAdapter extends RecyclerView.Adapter<BackgroundStoreAdapter.StoreHolder> {
    private List<Background> backgrounds;
    private LayoutInflater inflater;
    private Context context;
    private ItemClickListener listener;

    public BackgroundStoreAdapter(ItemClickListener listener, Context context, List<Background> backgrounds) {
        this.context = context;
        this.backgrounds = backgrounds;
        this.inflater = LayoutInflater.from(context);
        this.listener = listener;
    }

    @NonNull
    @Override
    public StoreHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The layout and ids come from the app's R, written out in full because the imported R
        // belongs to the image-selector library and is used for the color below.
        View view = inflater.inflate(com.ralvavia.mixmergephoto.R.layout.item_background_store, parent, false);
        return new StoreHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull StoreHolder holder, final int position) {
        Background background = backgrounds.get(position);

        Glide.with(context)
                .load(background.getThumbPath())
                .into(holder.getThumbnail());

        File appDir = FileHelper.getBackgroundDir(context);

        // With no background folder, neither branch runs, and the icon and color filter keep
        // whatever state the holder last had.
        if (appDir != null) {
            File imgDir = new File(appDir, background.getName());
            if (!imgDir.exists()) {
                holder.getDownloadIcon().setVisibility(View.VISIBLE);
                // Not yet downloaded: the download icon shows and the thumbnail is darkened by the
                // transparent_black filter.
                holder.getThumbnail().setColorFilter(context.getResources().getColor(R.color.transparent_black));
            } else {
                holder.getDownloadIcon().setVisibility(View.GONE);
                // A fully transparent filter color removes any darkening left by an earlier bind
                // of this holder.
                holder.getThumbnail().setColorFilter(0x00000000);
            }
        }

        // The position captured here is the index into backgrounds at bind time.
        holder.itemView.setOnClickListener(v -> listener.onItemClick(position));
    }

    @Override
    public int getItemCount() {
        return backgrounds.size();
    }

    public interface ItemClickListener {
        void onItemClick(int position);
    }

    public class StoreHolder extends RecyclerView.ViewHolder {
        private ImageView thumbnail;
        private ImageView downloadIcon;

        public StoreHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(com.ralvavia.mixmergephoto.R.id.img_background_store);
            downloadIcon = itemView.findViewById(com.ralvavia.mixmergephoto.R.id.img_download_image);
        }

        public ImageView getThumbnail() {
            return thumbnail;
        }

        public ImageView getDownloadIcon() {
            return downloadIcon;
        }
    }
}
