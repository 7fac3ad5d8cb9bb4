/*
 * Shows sticker categories in a horizontal strip and the stickers of the chosen category in a
 * five-column grid, and after a sticker is picked swaps the grid for a transparency seek bar. The
 * attached host supplies the categories and the current transparency, and receives each chosen
 * sticker and each seek bar change through StickerEditorListener. Transparency arrives on a 0–255
 * scale and is shown as a 0–100 progress. A value set before the view exists is held in
 * hasPendingTransparency and pendingTransparency and applied in onViewCreated.
 */
package app.editor2;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.photo.editor.R;
import app.base.BaseEditorFragment;
import app.sticker.adapter.CategoryAdapter;
import app.sticker.adapter.StickerAdapter;

import com.solvenor.catcamera.adapter.sticker.models.StickerCategory;
import com.solvenor.catcamera.adapter.sticker.models.StickerIcon;

import java.util.List;

public class StickerEditorFragment extends BaseEditorFragment
        implements
        CategoryAdapter.OnCategoryClickListener,
        StickerAdapter.OnStickerClickListener {
    public RecyclerView stickerCategoryView;
    public ConstraintLayout rootView;
    public RecyclerView stickerView;
    public SeekBar transparencySeekBar;
    public CategoryAdapter stickerCategoryAdapter;
    public StickerAdapter stickerAdapter;
    public LinearLayout seekBarLayout;
    /**
     * Set by setTransparency while no view exists; onViewCreated consumes it and clears the flag,
     * so a stored value is applied at most once.
     */
    public boolean hasPendingTransparency = false;
    public int pendingTransparency;
    /**
     * True only between onViewCreated and onDestroyView; setTransparency uses it to choose between
     * updating the seek bar and storing a pending value.
     */
    public boolean viewCreated = false;

    public static StickerEditorFragment newInstance() {
        StickerEditorFragment fragment = new StickerEditorFragment();
        return fragment;
    }

    /**
     * Set in onAttach only when the host context implements StickerEditorListener, otherwise left
     * null.
     */
    public StickerEditorListener listener;

    public interface StickerEditorListener {
        void onStickerChosen(StickerIcon stickerIcon);
        void onTransparencyChanged(int progress);
        int getCurrentTransparency();
        List<StickerCategory> getStickerCategories();
    }


    public StickerEditorFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof StickerEditorListener) {
            listener = (StickerEditorListener) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        stickerCategoryAdapter = new CategoryAdapter(getContext());
        stickerAdapter = new StickerAdapter(getContext());

        // The host must already implement StickerEditorListener at this point, because the
        // categories are read from the listener that onAttach assigned before onCreate runs.
        List<StickerCategory> stickerCategories = listener.getStickerCategories();

        stickerCategoryAdapter.setCategories(stickerCategories);
        stickerCategoryAdapter.notifyDataSetChanged();
        stickerCategoryAdapter.setListener(this);

        // The grid starts with the first category's stickers; with a null or empty list it stays
        // without stickers until a category is clicked.
        if (stickerCategories != null && stickerCategories.size() > 0) {
            stickerAdapter.setStickers(stickerCategories.get(0).getList());
        }
        stickerAdapter.setListener(this);


    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_sticker_editor, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // From here on setTransparency stores values as pending instead of touching the old seek
        // bar.
        viewCreated = false;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        bindViews(view);

        LinearLayoutManager categoryLayoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        stickerCategoryView.setLayoutManager(categoryLayoutManager);
        stickerCategoryView.setItemAnimator(new DefaultItemAnimator());
        stickerCategoryView.setAdapter(stickerCategoryAdapter);

        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 5);
        stickerView.setLayoutManager(gridLayoutManager);
        stickerView.setItemAnimator(new DefaultItemAnimator());
        stickerView.setAdapter(stickerAdapter);

        // The listener is attached before any pending value is applied, so the setProgress below
        // also reaches the host through onTransparencyChanged.
        transparencySeekBar.setOnSeekBarChangeListener(seekBarListener);
        // The seek bar starts hidden and appears only once a transparency is set or a sticker is
        // picked.
        seekBarLayout.setVisibility(View.GONE);
        viewCreated = true;
        if (hasPendingTransparency) {
            hasPendingTransparency = false;
            setSeekBarVisible(true);
            // Converts 0–255 to a percentage with truncation, e.g. 128 / 255 * 100 = 50.19, which
            // is stored as progress 50.
            transparencySeekBar.setProgress((int) (pendingTransparency / 255f * 100));
        }
    }

    private void bindViews(View view) {
        stickerCategoryView = view.findViewById(R.id.recyclerViewStickerCategory);
        stickerView = view.findViewById(R.id.recyclerViewSticker);
        transparencySeekBar = view.findViewById(R.id.seekbarTransparent);
        seekBarLayout = view.findViewById(R.id.layout_seekbar);
        rootView = view.findViewById(R.id.rootView);
    }

    private void setSeekBarVisible(boolean isVisible) {
        if (isVisible) {
            seekBarLayout.setVisibility(View.VISIBLE);
        } else {
            seekBarLayout.setVisibility(View.GONE);
        }
    }

    private void setStickerListVisible(boolean isVisible) {
        if (isVisible) {
            stickerView.setVisibility(View.VISIBLE);
        } else {
            stickerView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCategoryClick(int position) {
        // Switching category brings the grid back and hides the seek bar that the last sticker
        // pick showed.
        setStickerListVisible(true);
        setSeekBarVisible(false);

        stickerAdapter.setStickers(stickerCategoryAdapter.getCategory(position).getList());
        stickerAdapter.notifyDataSetChanged();
    }

    @Override
    public void onStickerClick(int position) {
        if (listener != null) {
            listener.onStickerChosen(stickerAdapter.getStickerAt(position));
        }
        setStickerListVisible(false);
        setSeekBarVisible(true);

        // Seeds the seek bar from the host's current value, e.g. 255 gives progress 100 and 0
        // gives 0.
        int currentTransparency = listener.getCurrentTransparency();
        transparencySeekBar.setProgress((int) (currentTransparency / 255f * 100));
    }


    /**
     * Expects value on the 0–255 scale; the same conversion as in onViewCreated turns it into a
     * percentage.
     */
    public void setTransparency(int value) {
        if (viewCreated) {
            setSeekBarVisible(true);
            transparencySeekBar.setProgress((int) (value / 255f * 100));
        } else {
            // view not created yet, set after this
            hasPendingTransparency = true;
            pendingTransparency = value;
        }
    }

    public void hideStickerViews() {
        // The views are null until the first onViewCreated, so calls made before then do nothing.
        if (stickerView != null && seekBarLayout != null) {
            stickerView.setVisibility(View.GONE);
            seekBarLayout.setVisibility(View.GONE);
        }
    }

    public SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (listener != null) {
                // Progress is passed on in the seek bar's own units, not converted back to 0–255,
                // and this also fires for setProgress calls made in this class when the value
                // changes, with fromUser false.
                listener.onTransparencyChanged(progress);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };
}
