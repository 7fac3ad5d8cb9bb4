/*
 * Shows a fixed none row at position 0, followed by overlay thumbnails loaded with Glide. Each
 * overlay row also shows a download marker while FileUtils.overlayFileExists reports false.
 * Tapping the none row calls onNoneSelected. Tapping an overlay image calls onOverlaySelected with
 * the list entry at the tapped adapter position. Both callbacks are skipped when no listener is
 * set.
 */
package app.adapter.overlay;

import androidx.annotation.NonNull;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.R;
import app.prefs.FileUtils;

import com.solvenor.catcamera.frame.models.Overlay;

import java.util.List;

public class OverlayAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int TYPE_OVERLAY = 1;
    public static final int TYPE_NONE = 0;
    public Context context;
    public OverlayListener listener;
    public List<Overlay> overlays;

    @Override
    public int getItemCount() {
        // Counts every list entry, including index 0, whose position is taken by the none row.
        return overlays == null ? 0 : overlays.size();
    }

    public interface OverlayListener {
        void onOverlaySelected(Overlay overlay);

        void onNoneSelected();
    }

    public OverlayAdapter(Context context, List<Overlay> overlays) {
        this.context = context;
        this.overlays = overlays;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The none row has nothing to bind; only overlay rows reach the thumbnail code.
        if (holder instanceof OverlayViewHolder) {
            if (overlays.size() > 0) {
                // Adapter position and list index are the same, so position 3 shows
                // overlays.get(3) and the entry at index 0 is never displayed as an overlay.
                Overlay item = overlays.get(position);
                // A null entry leaves the recycled row with its previous image and marker.
                if (item != null) {
                    com.bumptech.glide.Glide.with(context)
                            .load(item.getThumb())
                            .into(((OverlayViewHolder) holder).imageView);

                    if (FileUtils.overlayFileExists(context, item)){
                        ((OverlayViewHolder) holder).downloadIcon.setVisibility(View.GONE);
                    }else {
                        ((OverlayViewHolder) holder).downloadIcon.setVisibility(View.VISIBLE);
                    }

                }
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_OVERLAY) {
            // Both row layouts are inflated with the constructor's context rather than the
            // parent's.
            View view1 = LayoutInflater.from(context).inflate(R.layout.item_frame_filter, parent, false);
            return new OverlayViewHolder(view1);
        }
        View view = LayoutInflater.from(context).inflate(R.layout.layout_none_overlay_item, parent, false);
        return new NoneOverlayViewHolder(view);
    }

    public void setListener(OverlayListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // The type depends on position alone, so the first row is the none row whatever the list
        // holds.
        if (position == 0) {
            return TYPE_NONE;
        } else {
            return TYPE_OVERLAY;
        }
    }

    public class OverlayViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView,downloadIcon;

        public OverlayViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.img);
            downloadIcon = itemView.findViewById(R.id.imgDownload);
            // On overlay rows only the image responds to taps, while the none row listens on its
            // whole item view.
            imageView.setOnClickListener(view -> notifyOverlayClicked());
        }

        public void notifyOverlayClicked() {
            if (listener != null) {
                listener.onOverlaySelected(overlays.get(getAdapterPosition()));
            }
        }
    }

    public class NoneOverlayViewHolder extends RecyclerView.ViewHolder {
        public NoneOverlayViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(view -> notifyNoneClicked());
        }

        public void notifyNoneClicked() {
            if (listener != null) {
                listener.onNoneSelected();
            }
        }
    }
}
