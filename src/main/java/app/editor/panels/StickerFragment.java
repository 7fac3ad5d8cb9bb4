/*
 * Editor panel with a horizontal row of sticker categories above a five-column sticker grid. Once
 * the view exists, the adapters are wired, then a background thread builds the categories: cat
 * faces and dog faces from StickerRepository, then those parsed from JSON in AppPrefs, each given
 * an icon by its position. The list is posted to the UI thread, where the first category's
 * stickers fill the grid. A category tap swaps the grid content and shows the grid; a sticker tap
 * hides the grid and passes the sticker to the host's StickerListener.
 */
package app.editor.panels;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.R;
import app.base.BaseEditorFragment;
import app.prefs.AppPrefs;
import app.prefs.StickerRepository;
import app.sticker.adapter.CategoryAdapter;
import app.sticker.adapter.StickerAdapter;

import com.google.gson.Gson;
import com.solvenor.catcamera.adapter.sticker.models.StickerCategory;
import com.solvenor.catcamera.adapter.sticker.models.StickerIcon;

import java.util.ArrayList;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link StickerFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class StickerFragment extends BaseEditorFragment implements StickerAdapter.OnStickerClickListener, CategoryAdapter.OnCategoryClickListener {

    public RecyclerView stickerRecycler;
    public RecyclerView categoryRecycler;

    public CategoryAdapter categoryAdapter;

    public StickerAdapter stickerAdapter;

    public StickerListener listener;

    public StickerFragment() {
        // Required empty public constructor
    }

    public static StickerFragment newInstance() {
        StickerFragment fragment = new StickerFragment();
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof StickerListener)
            listener = (StickerListener) getContext();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_sticker, container, false);
        stickerRecycler = view.findViewById(R.id.recyclerSticker);
        categoryRecycler = view.findViewById(R.id.recyclerStickerCategory);

        // The adapters must exist before loadStickers runs, because its posted callback fills both
        // of them.
        setupAdapters();
        loadStickers();
        return view;
    }

    private void setupAdapters() {
        //Init Category Adapter
        categoryAdapter = new CategoryAdapter(getContext());
        categoryAdapter.setListener(this);
        // Init Sticker Adapter
        stickerAdapter = new StickerAdapter(getContext());
        stickerAdapter.setListener(this);
        stickerRecycler.setAdapter(stickerAdapter);
        // Five stickers per row.
        stickerRecycler.setLayoutManager(new GridLayoutManager(getContext(), 5));
        categoryRecycler.setAdapter(categoryAdapter);
        categoryRecycler.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
    }


    /**
     * The category order is: cat faces, then dog faces, then the categories from stored
     * JSON. Nothing loads if no sticker JSON is stored.
     */
    private void loadStickers() {
        new Thread(() -> {
            if (AppPrefs.hasStickerJson()) {
                // Stops early if the fragment has already been detached when the thread starts.
                // The context is kept, because getContext() turns null once the fragment detaches.
                final Context context = getContext();
                if (context == null)
                    return;
                Gson gson = new Gson();
                final List<StickerCategory> categories = new ArrayList<>();
                final StickerCategory catFaceCategory = StickerRepository.createCatFaceCategory(context);
                // A null result from the repository is skipped, so the list holds only the face
                // categories that were built.
                if (catFaceCategory != null)
                    categories.add(catFaceCategory);
                final StickerCategory dogFaceCategory = StickerRepository.createDogFaceCategory(context);
                if (dogFaceCategory != null)
                    categories.add(dogFaceCategory);
                final List<StickerCategory> filesCategory = gson.fromJson(AppPrefs.getStickerJson(),
                        new StickerCategoryTypeToken().getType());
                // Category i takes the i-th icon; past the end of the array, ic_sticker is used.
                // Example: 3 icons for 5 stored categories gives ic_sticker to categories 3 and 4.
                TypedArray iconArrays = context.getResources().obtainTypedArray(R.array.sticker_category_icons);
                for (int i = 0; i < filesCategory.size(); i++) {
                    Drawable drawable = androidx.core.content.ContextCompat.getDrawable(context, iconArrays.getResourceId(i, R.drawable.ic_sticker));
                    filesCategory.get(i).setDrawable(drawable);
                }
                // Releases the TypedArray once every icon has been read.
                iconArrays.recycle();
                categories.addAll(filesCategory);
                final android.app.Activity activity = getActivity();
                // If the fragment has left its activity, the built list is dropped.
                if (activity == null) return;
                activity.runOnUiThread(() -> {
                    if (isAdded()) {
                        categoryAdapter.setCategories(categories);
                        // The grid starts on the first category, which is the cat faces when they
                        // were built.
                        StickerCategory first = categories.get(0);
                        stickerAdapter.setStickers(first.getList());
                    }
                });
            }
        }).start();
    }

    @Override
    public void onCategoryClick(int index) {
        StickerCategory category = categoryAdapter.getCategory(index);
        stickerAdapter.setStickers(category.getList());
        // Shows the grid again after a sticker pick has hidden it.
        if(stickerRecycler.getVisibility() == View.GONE) {
            stickerRecycler.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onStickerClick(int index) {
        // Hides the grid once a sticker is chosen; a category tap shows it again.
        stickerRecycler.setVisibility(View.GONE);
        if (listener != null) {
            listener.onStickerPicked(stickerAdapter.getStickerOrNull(index));
        }
    }

    public interface StickerListener {
        void onStickerPicked(StickerIcon stickerIcon);
    }
}
