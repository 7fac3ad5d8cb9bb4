/*
 * Shows a border-size seek bar, a horizontal strip of palette color swatches and a custom-color
 * button, and passes each user action to the hosting activity through CardBorderListener. onAttach
 * keeps the host as the listener only if it implements that interface. onCreateView then wires the
 * seek bar, fills the shared colors list from ColorPalette and copies it into PaletteAdapter. A
 * swatch click reads the fragment's own colors list at the holder's adapter position, so both
 * lists must keep the same order. With no listener, each action is dropped without effect.
 */
package app.editor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.R;
import app.base.BaseEditorFragment;
import app.prefs.ColorPalette;

import java.util.ArrayList;
import java.util.List;

public class CardBorderFragment extends BaseEditorFragment {
    public SeekBar sizeSeekBar;
    public RecyclerView colorList;
    public CardBorderListener listener;
    /**
     * Starting progress of the size seek bar. It is applied before the change listener is
     * attached, so the host is not told about this default.
     */
    public static final int DEFAULT_SIZE = 8;
    /**
     * Palette color strings in display order. Swatch clicks index into this list, not into the
     * adapter's copy, and it is cleared and refilled each time the view is created.
     */
    public List<String> colors = new ArrayList<>();

    public CardBorderFragment() {
        // Required empty public constructor
    }


    public static CardBorderFragment newInstance() {
        CardBorderFragment fragment = new CardBorderFragment();
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that doesn't implement the interface leaves listener null, and every callback
        // below is then skipped.
        if (context instanceof CardBorderListener) {
            listener = (CardBorderListener) context;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_card_border, container, false);
        sizeSeekBar = view.findViewById(R.id.seekBarSize);
        colorList = view.findViewById(R.id.recyclerColors);
        view.findViewById(R.id.imgColor).setOnClickListener(v -> onColorPickerClick());
        // This runs before setOnSeekBarChangeListener, so the initial value of 8 never reaches
        // onSizeChanged.
        sizeSeekBar.setProgress(DEFAULT_SIZE);
        sizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // This fires for user drags and for programmatic changes alike, because fromUser
                // is ignored. The raw progress value is reported as the size.
                if (listener != null) {
                    listener.onSizeChanged(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        PaletteAdapter colorAdapter = new PaletteAdapter(getContext());
        // The list is cleared first so that a second onCreateView, such as a return from the back
        // stack, does not append the palette twice.
        colors.clear();
        colors.addAll(ColorPalette.getPaletteColors());
        // setColors copies the entries into the adapter's own list and does not notify the
        // RecyclerView, so it is called here before the adapter is attached.
        colorAdapter.setColors(colors);
        colorList.setAdapter(colorAdapter);
        colorList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        return view;
    }

    /**
     * Request user select a custom color to use for the card
     */
    public void onColorPickerClick() {
        if (listener != null) {
            listener.onPickColor();
        }
    }

    public interface CardBorderListener {
        void onSizeChanged(int size);

        void onColorSelected(String color);

        void onPickColor();
    }

    /**
     * Binds each color string to a swatch view. It keeps its own list, which is filled by
     * setColors.
     */
    public class PaletteAdapter extends RecyclerView.Adapter<PaletteAdapter.ColorViewHolder> {
        public List<String> colors;
        public Context context;

        @Override
        public int getItemCount() {
            // A null list counts as empty, so no rows are created.
            return colors == null ? 0 : colors.size();
        }

        public PaletteAdapter(Context context) {
            this.context = context;
            this.colors = new ArrayList<>();
        }

        @Override
        public void onBindViewHolder(@NonNull ColorViewHolder holder, int position) {
            holder.onBind();

        }

        @NonNull
        @Override
        public ColorViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Uses the item_frame_background layout. The holder hides that layout's download icon.
            View view = LayoutInflater.from(context).inflate(R.layout.item_frame_background, parent, false);
            return new ColorViewHolder(view);
        }

        public void setColors(List<String> colors) {
            // Replaces the contents rather than appending, so repeated calls don't duplicate
            // colors.
            this.colors.clear();
            this.colors.addAll(colors);
        }

        public class ColorViewHolder extends RecyclerView.ViewHolder {
            public ImageView colorView;
            public ImageView downloadView;

            public ColorViewHolder(View view) {
                super(view);
                colorView = view.findViewById(R.id.img);
                downloadView = view.findViewById(R.id.imgDownload);
                colorView.setOnClickListener(v -> onItemClick());
                downloadView.setVisibility(View.GONE);
            }

            private void onBind() {

                // Each entry must be in a format Color.parseColor accepts, such as "#RRGGBB".
                // Otherwise binding throws IllegalArgumentException.
                colorView.setBackgroundColor(Color.parseColor(colors.get(getAdapterPosition())));
            }

            public void onItemClick() {
                if (listener != null) {
                    // Reads the outer fragment's list. After onCreateView it holds the same
                    // entries in the same order as the adapter's copy.
                    listener.onColorSelected(CardBorderFragment.this.colors.get(getAdapterPosition()));
                }
            }
        }
    }
}
