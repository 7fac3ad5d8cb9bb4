/*
 * Shows the background panel of the editor, where the user picks a background image from a two-row
 * grid that scrolls sideways, picks a solid colour from a palette strip, and sets a blur strength.
 * Every choice goes to a BackgroundListener, which is taken from the attached context in onAttach;
 * if there is none, taps and blur changes have no effect. An optional bitmap passed in the
 * arguments becomes the blur preview, and blurEnabled decides whether the blur seekbar and icon
 * show when the view is built. The image list is parsed from stored JSON on a worker thread and
 * handed to BackgroundAdapter on the UI thread. The host can later call selectBackground to redraw
 * one image and setMainBitmap to swap the preview.
 */
package app.editor.panels;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.R;
import app.base.BaseEditorFragment;
import app.prefs.AppPrefs;
import app.prefs.ColorPalette;
import app.prefs.FileUtils;

import com.google.gson.Gson;
import com.solvenor.catcamera.frame.models.Background;

import java.util.ArrayList;
import java.util.List;

public class BackgroundFragment extends BaseEditorFragment {
    public RecyclerView imageRecycler;
    public RecyclerView colorRecycler;

    public BackgroundAdapter backgroundAdapter;
    public PaletteAdapter colorAdapter;
    public BackgroundListener listener;
    /**
     * Palette colour strings, refilled from ColorPalette each time the view is built; clearing
     * first keeps a rebuilt view from holding two copies of the palette.
     */
    public List<String> colorList = new ArrayList<>();

    public ProgressBar progressBar;
    public SeekBar blurSeekBar;
    public ImageView blurIcon;

    public ImageView mainBlurIcon;
    public ImageView mainBlurImage;
    /**
     * The 500x500 copy taken from the arguments in onCreate, or null when the fragment came from
     * newInstance; null hides every blur view in onCreateView.
     */
    public Bitmap bitmap;
    /**
     * Remembers whether the blur seekbar and its icon are shown, so a rebuilt view restores the
     * same state; only showBlur and hideBlur change it, and only while the fragment is added.
     */
    public boolean blurEnabled = true;

    public static BackgroundFragment newInstance() {
        return new BackgroundFragment();
    }

    /**
     * The bitmap is scaled to exactly 500x500 with no filtering before it goes into the arguments,
     * so a 1000x500 source becomes 500x500 and its aspect ratio changes; this also keeps the
     * parcelled bundle small.
     */
    public static BackgroundFragment withBitmap(Bitmap bitmap) {

        Bundle args = new Bundle();
        args.putParcelable("bitmap", Bitmap.createScaledBitmap(bitmap, 500, 500, false));
        BackgroundFragment fragment = new BackgroundFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener is set only when the context implements BackgroundListener; otherwise it
        // stays null and every callback below is skipped.
        if (context instanceof BackgroundListener) {
            listener = (BackgroundListener) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The bitmap is read once, before the arguments are cleared in onViewCreated.
        if (getArguments() != null) {
            bitmap = getArguments().getParcelable("bitmap");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_background_catcamera, container, false);
        bindViews(view);
        bindClickListeners(view);

        backgroundAdapter = new BackgroundAdapter(getContext());
        imageRecycler.setAdapter(backgroundAdapter);
        // A horizontal GridLayoutManager with a span count of 2 gives two rows that scroll
        // sideways.
        imageRecycler.setLayoutManager(new GridLayoutManager(getContext(), 2, GridLayoutManager.HORIZONTAL, false));

        colorAdapter = new PaletteAdapter(getContext());
        colorList.clear();
        colorList.addAll(ColorPalette.getPaletteColors());
        // setColors does not notify the adapter, so it runs before setAdapter; the first layout
        // then reads the full list.
        colorAdapter.setColors(colorList);
        colorRecycler.setAdapter(colorAdapter);
        colorRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));

        loadBackgrounds();

        // Progress runs from 0 to 200 and is divided by 100, so the listener gets 0.0 to 2.0 and
        // the default of 100 sends 1.0; for example, progress 150 gives 1.5.
        blurSeekBar.setMax(200);
        blurSeekBar.setProgress(100);
        blurSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            // The value is sent only when the touch ends, not on each step of the drag, so the
            // listener gets one update per gesture.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (listener != null) {
                    listener.onBlurChanged((float) seekBar.getProgress() / 100);
                }
            }
        });

        // With a bitmap, the preview is always shown and only the seekbar and its icon follow
        // blurEnabled; without one, the preview and its icon are hidden too.
        if (bitmap != null) {
            mainBlurImage.setImageBitmap(bitmap);
            if (blurEnabled) showBlur();
            else hideBlur();
        } else {
            hideBlurViews();
        }
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The bitmap has already been copied into its field in onCreate, so clearing the arguments
        // only drops the bundle's copy of it.
        if (getArguments() != null) {
            getArguments().clear();
        }
    }

    private void bindViews(View view) {
        imageRecycler = view.findViewById(R.id.recyclerImages);
        colorRecycler = view.findViewById(R.id.recyclerColors);
        progressBar = view.findViewById(R.id.progressBarImage);
        blurSeekBar = view.findViewById(R.id.seekBarOneBlur);
        blurIcon = view.findViewById(R.id.imgBlurIcon);
        mainBlurIcon = view.findViewById(R.id.imgMainBlurIcon);
        mainBlurImage = view.findViewById(R.id.imgMainBlur);
    }

    private void bindClickListeners(View view) {
        view.findViewById(R.id.imgImageIcon).setOnClickListener(v -> onImageClick());
        view.findViewById(R.id.imgColorIcon).setOnClickListener(v -> onColorClick());
        // The blur icon and the blur preview image both open the same main-blur request.
        view.findViewById(R.id.imgMainBlurIcon).setOnClickListener(v -> onMainBlurClick());
        view.findViewById(R.id.imgMainBlur).setOnClickListener(v -> onMainBlurClick());
    }

    /**
     * Unlike hideBlur, this also hides the main blur icon and preview and does not touch
     * blurEnabled.
     */
    private void hideBlurViews() {
        blurIcon.setVisibility(View.GONE);
        blurSeekBar.setVisibility(View.GONE);
        mainBlurIcon.setVisibility(View.GONE);
        mainBlurImage.setVisibility(View.GONE);
    }

    // Parses the stored background list off the main thread, then fills the adapter on the UI thread
    private void loadBackgrounds() {
        progressBar.setVisibility(View.VISIBLE);
        new Thread(() -> {
            if (AppPrefs.hasBackgroundJson()) {
                // The list is parsed only when stored JSON exists; BackgroundListToken supplies
                // the List<Background> type, so Gson builds Background elements.
                final List<Background> list = new Gson().fromJson(AppPrefs.getBackgroundJson(), new BackgroundListToken().getType());
                final android.app.Activity activity = getActivity();
                if (activity != null) {
                    activity.runOnUiThread(() -> {
                        // By the time the runnable runs, the fragment may have been detached;
                        // isAdded guards against touching its views and adapter then.
                        if (isAdded()) {
                            progressBar.setVisibility(View.GONE);
                            backgroundAdapter.setImages(list);
                        }
                    });
                }
            }
        }).start();
    }

    public void onImageClick() {
        if (listener != null) listener.onImageRequested();
    }

    public void onColorClick() {
        if (listener != null) listener.onColorRequested();
    }


    public void onMainBlurClick() {
        if (listener != null) listener.onMainBlurRequested();
    }


    /**
     * If the fragment is not added, nothing changes, including blurEnabled.
     */
    public void showBlur() {
        if (isAdded()) {
            blurIcon.setVisibility(View.VISIBLE);
            blurSeekBar.setVisibility(View.VISIBLE);
            blurEnabled = true;
        }
    }

    public void hideBlur() {
        if (isAdded()) {
            blurIcon.setVisibility(View.GONE);
            blurSeekBar.setVisibility(View.GONE);
            blurEnabled = false;
        }

    }

    /**
     * Finds the adapter item whose name equals the given background's name and rebinds it. For
     * example, with names [a, b, c] and "b", position 1 is refreshed; if no name matches, position
     * 0 is refreshed.
     */
    public void selectBackground(Background background) {
        int position = 0;
        for (Background image : backgroundAdapter.getBackgroundList()) {
            if (background.getName().equals(image.getName())) {
                position = backgroundAdapter.getBackgroundList().indexOf(image);
                break;
            }
        }

        // Rebinding runs onBind again, which checks the file on disk again, so a background that
        // was downloaded since loses its dimming and download icon.
        backgroundAdapter.notifyItemChanged(position);
    }

    /**
     * Only replaces the preview image; blur visibility is left as it is.
     */
    public void setMainBitmap(Bitmap bgBitmap) {
        mainBlurImage.setImageBitmap(bgBitmap);
    }

    /**
     * Lists background thumbnails in the image grid. It keeps its own list, and setImages copies
     * entries into it, so the caller's list can change without affecting the adapter.
     */
    public class BackgroundAdapter extends RecyclerView.Adapter<BackgroundAdapter.BackgroundViewHolder> {

        public List<Background> backgrounds;
        public Context context;

        public BackgroundAdapter(Context context) {
            this.context = context;
            this.backgrounds = new ArrayList<>();
        }

        @Override
        public int getItemCount() {
            return backgrounds == null ? 0 : backgrounds.size();
        }

        public void setImages(List<Background> backgrounds) {
            this.backgrounds.clear();
            this.backgrounds.addAll(backgrounds);
            notifyDataSetChanged();
        }


        @Override
        public void onBindViewHolder(@NonNull BackgroundViewHolder backgroundViewHolder, int i) {
            // The holder looks up its item with getAdapterPosition rather than the index i passed
            // here.
            backgroundViewHolder.onBind();
        }

        /**
         * Returns the adapter's live list, which selectBackground scans.
         */
        public List<Background> getBackgroundList() {
            return backgrounds;
        }

        @NonNull
        @Override
        public BackgroundViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_frame_background, viewGroup, false);
            return new BackgroundViewHolder(view);
        }

        public class BackgroundViewHolder extends RecyclerView.ViewHolder {
            public ImageView imageView;
            public ImageView downloadIcon;

            // Backgrounds not yet downloaded are dimmed and show the download icon
            private void onBind() {
                Background background = backgrounds.get(getAdapterPosition());
                if (background != null) {
                    String url = background.getThumb();
                    com.bumptech.glide.Glide.with(context).load(url).into(imageView);
                    // Holders are recycled, so both branches set the icon and the colour filter; a
                    // transparent filter clears the dimming left by an item bound earlier.
                    if (FileUtils.backgroundFileExists(context, background)) {
                        downloadIcon.setVisibility(View.GONE);
                        imageView.setColorFilter(Color.TRANSPARENT);
                    } else {
                        downloadIcon.setVisibility(View.VISIBLE);
                        imageView.setColorFilter(context.getResources().getColor(R.color.black_filter));

                    }
                }
            }

            /**
             * The tap is forwarded whether or not the file exists; the listener decides what to do
             * with a background that is not downloaded.
             */
            public void onItemClick() {
                if (listener != null)
                    listener.onBackgroundSelected(backgrounds.get(getAdapterPosition()));
            }

            public BackgroundViewHolder(View itemView) {
                super(itemView);
                imageView = itemView.findViewById(R.id.img);
                downloadIcon = itemView.findViewById(R.id.imgDownload);
                imageView.setOnClickListener(view -> onItemClick());
            }
        }
    }
    /**
     * Shows each palette string as the background colour of the same item layout the image grid
     * uses, with that layout's download icon hidden.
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
                // Color.parseColor accepts forms such as "#RRGGBB" and "#AARRGGBB"; an entry it
                // cannot parse throws IllegalArgumentException while the item is bound.
                colorView.setBackgroundColor(Color.parseColor(colors.get(getAdapterPosition())));
            }

            public ColorViewHolder(View itemView) {
                super(itemView);
                colorView = itemView.findViewById(R.id.img);
                downloadIcon = itemView.findViewById(R.id.imgDownload);

                colorView.setOnClickListener(view -> onItemClick());

                // Colours never need downloading, so the icon is hidden once when the holder is
                // created.
                downloadIcon.setVisibility(View.GONE);
            }

            public void onItemClick() {
                if (listener != null) listener.onBackgroundColorPicked(colors.get(getAdapterPosition()));
            }
        }
    }

    /**
     * Callbacks the attached context implements to receive this panel's choices; onBlurChanged
     * gets 0.0 to 2.0 from the seekbar.
     */
    public interface BackgroundListener {
        void onBackgroundSelected(Background background);

        void onBackgroundColorPicked(String color);

        void onBlurChanged(float value);

        void onColorRequested();

        void onImageRequested();


        void onMainBlurRequested();
    }
}
