/*
 * Shows frame thumbnails in a grid and reports taps to a FrameClickListener set through
 * setListener. Frames whose file is not on the device are dimmed with an overlay and show a
 * download icon. selectedPosition records the last tapped item, so refreshSelected can rebind only
 * that item, for example after the host has stored its file. The frame list is the caller's own
 * list, held by reference.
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

import com.solvenor.catcamera.frame.models.Frame;

import java.util.List;

public class FrameAdapter extends RecyclerView.Adapter<FrameAdapter.FrameViewHolder> {

    public List<Frame> frames;
    public Context context;

    /**
     * Starts at 0 and changes only on a tap while a listener is set, so refreshSelected rebinds
     * item 0 until the first such tap.
     */
    public int selectedPosition = 0;
    public FrameClickListener listener;

    public FrameAdapter(Context context, List<Frame> frames) {
        this.context = context;
        // The caller's list is stored, not copied; a null list gives a count of 0.
        this.frames = frames;

    }

    @Override
    public int getItemCount() {
        return frames == null ? 0 : frames.size();
    }

    /**
     * Rebinding runs onBind again, which checks the file again and drops the dimming once the
     * frame exists.
     */
    public void refreshSelected() {
        notifyItemChanged(selectedPosition);
    }


    @Override
    public void onBindViewHolder(@NonNull FrameViewHolder frameViewHolder, int i) {
        frameViewHolder.onBind(i);
    }

    @NonNull
    @Override
    public FrameViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_frame, viewGroup, false);
        return new FrameViewHolder(view);
    }


    public void setListener(FrameClickListener listener) {
        this.listener = listener;
    }

    public class FrameViewHolder extends RecyclerView.ViewHolder {

        public ImageView frameView;
        public ImageView downloadIcon;
        public ImageView filterIcon;

        // Frames not yet downloaded are dimmed and show the download icon
        private void onBind(int position) {
            Frame frame = frames.get(position);
            if (frame != null) {
                String url = frames.get(position).getThumbnail();
                com.bumptech.glide.Glide.with(context)
                        .load(url)
                        .into(frameView);

                // The dimming is drawn as the background of a separate overlay view; because
                // holders are recycled, both branches set it, and transparent clears an earlier
                // dim.
                if (FileUtils.frameFileExists(context, frame)) {
                    downloadIcon.setVisibility(View.GONE);
                    filterIcon.setBackgroundColor(Color.TRANSPARENT);


                } else {
                    downloadIcon.setVisibility(View.VISIBLE);
                    filterIcon.setBackgroundColor(context.getResources().getColor(R.color.black_filter));

                }
            }
        }

        public void onItemClick() {
            if (listener != null) {
                // The position is recorded before the callback, so a refresh made from inside
                // onFrameSelected already targets the tapped item.
                selectedPosition = getAdapterPosition();
                listener.onFrameSelected(frames.get(getAdapterPosition()));
            }
        }

        public FrameViewHolder(View itemView) {
            super(itemView);
            frameView = itemView.findViewById(R.id.imgFrame);
            downloadIcon = itemView.findViewById(R.id.imgDownload);
            filterIcon = itemView.findViewById(R.id.imgFilter);

            frameView.setOnClickListener(view -> onItemClick());
        }
    }


    public interface FrameClickListener {
        void onFrameSelected(Frame frame);
    }
}
