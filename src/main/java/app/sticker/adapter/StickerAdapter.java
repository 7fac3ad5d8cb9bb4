/*
 * Shows sticker thumbnails loaded with Glide and puts a download icon on non-asset stickers whose
 * file FileUtils does not find. setStickers copies a non-empty list into the adapter's own list
 * and refreshes all rows, while a null or empty list is ignored. Taps report the row's adapter
 * position to the listener. Callers read stickers back through getStickerAt or getStickerOrNull
 * and repaint a single row through notifyStickerChanged.
 */
package app.sticker.adapter;

import androidx.annotation.NonNull;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.R;

import app.prefs.FileUtils;

import com.solvenor.catcamera.adapter.sticker.models.StickerIcon;

import java.util.ArrayList;
import java.util.List;

public class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.StickerViewHolder> {
    private List<StickerIcon> stickers;
    private Context context;

    public interface OnStickerClickListener {
        void onStickerClick(int position);
    }

    private OnStickerClickListener listener;

    public void setListener(OnStickerClickListener listener) {
        this.listener = listener;
    }

    public StickerAdapter(Context context) {
        this.context = context;
        stickers = new ArrayList<>();
    }

    public List<StickerIcon> getStickers() {
        return stickers;
    }

    public StickerIcon getStickerAt(int index) {
        // Both bounds are checked here, so any index outside the list, negative ones included,
        // gives null.
        if (index >= 0 && index < stickers.size()) {
            return stickers.get(index);
        }
        return null;
    }

    public void notifyStickerChanged(int index) {
        // Indexes outside the list are ignored instead of being passed to notifyItemChanged.
        if (index >= 0 && index < stickers.size()) {
            notifyItemChanged(index);
        }
    }

    public void setStickers(List<StickerIcon> stickers) {
        // A null or empty list returns early, so the adapter cannot be emptied through this
        // method.
        if (stickers == null || stickers.size() <= 0) {
            return;
        }
        // clear and addAll keep the same list object that getStickers hands out.
        this.stickers.clear();
        this.stickers.addAll(stickers);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return stickers.size();
    }

    @NonNull
    @Override
    public StickerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating with a null parent means the row root's layout params from the XML are not
        // applied.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_item_sticker, null);
        return new StickerViewHolder(view);
    }

    public StickerIcon getStickerOrNull(int adapterPosition) {
        // Only the upper bound is checked here, so callers must pass a non-negative position.
        if (adapterPosition < stickers.size()) {
            return stickers.get(adapterPosition);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull StickerViewHolder holder, int position) {
        StickerIcon sticker = stickers.get(position);
        if (sticker != null) {
            // check if sticker is from assets

            if (sticker.isFromAssets()) {
                com.bumptech.glide.Glide.with(context).
                        load(Uri.parse("file:///android_asset/" + stickers.get(position).getThumb())).into(holder.icon);
                holder.downloadIcon.setVisibility(View.GONE);
            } else {
                // load sticker thumbnail from its path
                com.bumptech.glide.Glide.with(context).load(stickers.get(position).getThumb()).into(holder.icon);

                // need check if sticker is locked or unlocked

                if (FileUtils.stickerFileExists(context, sticker)) {
                    // Reached when FileUtils finds the sticker's file, so the download icon is
                    // hidden; otherwise it is shown, and notifyStickerChanged can rebind the row
                    // once the file exists.
                    holder.downloadIcon.setVisibility(View.GONE);
                } else {
                    holder.downloadIcon.setVisibility(View.VISIBLE);
                }
            }

        }
    }


    public class StickerViewHolder extends RecyclerView.ViewHolder {

        private ImageView icon;
        private ImageView downloadIcon;

        public StickerViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.imgIcon);
            downloadIcon = itemView.findViewById(R.id.imgDownload);
            itemView.setOnClickListener(v -> {
                // Read at tap time; it is NO_POSITION (-1) while the row is being removed or
                // rebound, and it is passed on unchanged.
                int position = getAdapterPosition();
                if (listener != null) {
                    listener.onStickerClick(position);
                }
            });

        }
    }

}
