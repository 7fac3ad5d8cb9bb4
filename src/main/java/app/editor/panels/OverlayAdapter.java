/*
 * RecyclerView adapter for the overlay strip. Each row shows the overlay's thumbnail loaded with
 * Glide; overlays whose file is not yet on disk, as FileUtils reports, get a dark tint and a
 * download icon. A tap on a thumbnail reports the row's adapter position to the listener, which
 * maps it back to an overlay with getOverlay.
 */
package app.editor.panels;

import androidx.annotation.NonNull;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.R;
import app.prefs.FileUtils;

import com.bumptech.glide.Glide;

import com.solvenor.catcamera.frame.models.Overlay;

import java.util.ArrayList;
import java.util.List;

public class OverlayAdapter extends RecyclerView.Adapter<OverlayAdapter.OverlayViewHolder> {
    /**
     * One list for the adapter's lifetime: setOverlays copies into it, and getOverlays returns
     * this live list, not a copy.
     */
    public List<Overlay> overlays;
    public Context context;

    public OverlaySelectionListener listener;

    public OverlayAdapter(Context context) {
        this.context = context;
        overlays = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        if (overlays == null)
            return 0;
        return overlays.size();
    }

    public void setListener(OverlaySelectionListener listener) {
        this.listener = listener;
    }

    public List<Overlay> getOverlays() {
        return overlays;
    }

    /**
     * An index at or past the end gives null instead of throwing.
     */
    public Overlay getOverlay(int index) {
        return index < overlays.size() ? overlays.get(index) : null;
    }

    /**
     * Replaces the content in place, then rebinds every row.
     */
    public void setOverlays(List<Overlay> overlays) {
        this.overlays.clear();
        this.overlays.addAll(overlays);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public OverlayViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_frame_filter, viewGroup, false);
        return new OverlayViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull OverlayViewHolder overlayViewHolder, int i) {
        overlayViewHolder.onBind(i);
    }

    public class OverlayViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbView;
        public ImageView downloadIcon;

        public OverlayViewHolder(View itemView) {
            super(itemView);
            this.thumbView = itemView.findViewById(R.id.img);
            this.downloadIcon = itemView.findViewById(R.id.imgDownload);
            // Only the thumbnail takes clicks, not the whole row.
            thumbView.setOnClickListener(v -> onItemClicked());
        }

        private void onBind(int position) {
            // Uses the index passed to onBindViewHolder; the holder's live position can be
            // NO_POSITION or another item while adapter updates are pending.
            Overlay next = overlays.get(position);
            if (next == null) return;
            Glide
                    .with(context)
                    .load(next.getThumb())
                    .into(thumbView);
            // Both branches set the icon and the tint, because recycled holders keep the state of
            // the row they showed before.
            if(FileUtils.overlayFileExists(context, next)) {
                downloadIcon.setVisibility(View.GONE);
                thumbView.setColorFilter(Color.TRANSPARENT);
            } else {
                downloadIcon.setVisibility(View.VISIBLE);
                thumbView.setColorFilter(context.getResources().getColor(R.color.black_filter));
            }
        }

        public void onItemClicked() {
            if (listener != null) {
                // Sends the holder's current adapter position, which may differ from the index it
                // was bound with.
                listener.onOverlaySelected(getAdapterPosition());
            }
        }

    }

    public interface OverlaySelectionListener {
        void onOverlaySelected(int index);
    }
}
