/*
 * Shows a horizontal strip of palette colours for the border. Each tap sends the colour string to
 * ColorListener.onColorPicked, and the confirm icon sends onColorsConfirmed. The listener comes
 * from the attached context in onAttach and stays null when the context does not implement
 * ColorListener, in which case taps do nothing. The colours are reloaded from ColorPalette each
 * time the view is built.
 */
package app.editor.panels;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.R;
import app.base.BaseEditorFragment;
import app.prefs.ColorPalette;

import java.util.ArrayList;
import java.util.List;

public class BorderColorFragment extends BaseEditorFragment {

    public RecyclerView colorRecycler;

    public PaletteAdapter colorAdapter;
    public ColorListener listener;
    /**
     * Cleared before refilling, so a rebuilt view does not hold two copies of the palette.
     */
    public List<String> colors = new ArrayList<>();

    public static BorderColorFragment newInstance() {
        return new BorderColorFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ColorListener) {
            listener = (ColorListener) context;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_border_color, container, false);
        colorRecycler = view.findViewById(R.id.recyclerColors);

        // The icon with id imgColorIcon acts as the confirm button here, not as a colour choice.
        view.findViewById(R.id.imgColorIcon).setOnClickListener(v-> onConfirm());

        colorAdapter = new PaletteAdapter(getContext());
        colors.clear();
        colors.addAll(ColorPalette.getPaletteColors());
        // setColors does not notify the adapter, so the list is filled before setAdapter and the
        // first layout sees every colour.
        colorAdapter.setColors(colors);
        colorRecycler.setAdapter(colorAdapter);
        colorRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getArguments() != null) {
            getArguments().clear();
        }
    }


    public void onConfirm() {
        if (listener != null) listener.onColorsConfirmed();
    }

    /**
     * Draws each palette string as the background colour of the background-item layout and reports
     * the tapped string to the listener.
     */
    public class PaletteAdapter extends RecyclerView.Adapter<PaletteAdapter.ColorViewHolder> {

        public List<String> colors;
        public Context context;

        public PaletteAdapter(Context context) {
            this.context = context;
            this.colors = new ArrayList<>();
        }

        @Override
        public int getItemCount() {
            return colors == null ? 0 : colors.size();
        }

        @Override
        public void onBindViewHolder(@NonNull ColorViewHolder colorViewHolder, int i) {
            colorViewHolder.onBind();
        }

        @NonNull
        @Override
        public ColorViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_frame_background, viewGroup, false);
            return new ColorViewHolder(view);
        }

        public void setColors(List<String> colors) {
            this.colors.clear();
            this.colors.addAll(colors);
        }

        public class ColorViewHolder extends RecyclerView.ViewHolder {

            public ImageView colorView;
            public ImageView downloadIcon;

            private void onBind() {
                // Color.parseColor throws IllegalArgumentException for a string it cannot read, so
                // every palette entry must be a colour it accepts.
                colorView.setBackgroundColor(Color.parseColor(colors.get(getAdapterPosition())));
            }

            public ColorViewHolder(View itemView) {
                super(itemView);
                colorView = itemView.findViewById(R.id.img);
                downloadIcon = itemView.findViewById(R.id.imgDownload);

                colorView.setOnClickListener(view -> onItemClick());

                // The reused item layout carries a download icon that colours never need, so it is
                // hidden once per holder.
                downloadIcon.setVisibility(View.GONE);
            }

            public void onItemClick() {
                // The raw palette string is sent as is; parsing it is left to the listener.
                if (listener != null) listener.onColorPicked(colors.get(getAdapterPosition()));

            }
        }
    }


    /**
     * Callbacks the attached context implements: one for each colour tap and one for the confirm
     * icon.
     */
    public interface ColorListener {
        void onColorPicked(String color);

        void onColorsConfirmed();
    }
}
