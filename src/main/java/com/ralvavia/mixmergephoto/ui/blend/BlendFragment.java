/*
 * Shows a horizontal list of blend backgrounds and passes taps to the host activity. onCreateView
 * builds an empty list and its adapter. A worker thread then gathers entries from the app's
 * background asset folder and from a stored background directory, and the UI thread puts them at
 * the front of the list. addBackground appends single entries at the end, and a tap on the store
 * icon goes to the host through BlendFragmentListener. onAttach takes the listeners only from the
 * attaching context, so the host must implement them for taps to reach it.
 */
package com.ralvavia.mixmergephoto.ui.blend;

import androidx.annotation.NonNull;

import android.content.Context;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import app.ui.background.BackgroundAdapter;
import app.util.FileHelper;

import com.ralvavia.mixmergephoto.R;
import com.ralvavia.mixmergephoto.model.Background;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public class BlendFragment extends Fragment {
    /**
     * Argument key for the flag that newInstance stores and onCreateView reads back and passes to
     * the adapter.
     */
    public static final String CHECK_BLEND_KEY = "check_blend_key";
    @BindView(R.id.rcBlend)
    public RecyclerView mRcBlend;
    @BindView(R.id.imgStoreBlend)
    public ImageView mImgStoreBlend;

    public BlendFragmentListener storeListener;
    public BackgroundAdapter.BackgroundClickListener backgroundClickListener;
    public ArrayList<Background> backgrounds;
    public BackgroundAdapter adapter;

    public BlendFragment() {
        // Required empty public constructor
    }

    public static BlendFragment newInstance(boolean isBlend) {
        Bundle args = new Bundle();
        BlendFragment fragment = new BlendFragment();
        args.putBoolean(CHECK_BLEND_KEY,isBlend);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Called off the UI thread from onCreateView. Asset entries come before stored files, so the
     * adapter shows assets first. Does nothing once the fragment has no activity. Fills the given
     * list, which the UI thread then puts before the adapter's entries.
     */
    private void loadBackgrounds(List<Background> backgrounds) {
        if (getActivity() == null) return;
        // Clearing first means a list that already holds entries is refilled from scratch rather
        // than added to.
        if (backgrounds.size() > 0) {
            backgrounds.clear();
        }
        List<String> names = listAssetBackgrounds();
        if (names.size() > 0) {
            for (String name : names) {
                backgrounds.add(new Background(Uri.parse("file:///android_asset/background/" + name).toString(), Uri.parse("file:///android_asset/background/" + name).toString(), Uri.parse("file:///android_asset/background/" + name).toString()));
            }
        }
        File dir = FileHelper.getBackgroundDir(getActivity());
        // A null directory, or a null listFiles result (not a directory, or an I/O error), skips
        // stored files and leaves only the asset entries.
        if (dir != null) {
            File[] backgroundFiles = dir.listFiles();
            if (backgroundFiles != null && backgroundFiles.length > 0) {
                for (File file : Objects.requireNonNull(backgroundFiles)) {
                    backgrounds.add(new Background(file.getAbsolutePath(), file.getName(), file.getAbsolutePath()));
                }
            }
        }
    }

    /**
     * Returns the names in the asset folder named background, or an empty list when there is no
     * activity or listing fails with an IOException.
     */
    private List<String> listAssetBackgrounds() {
        List<String> files = new ArrayList<>();
        if (getActivity() != null) {
            AssetManager assetManager = getActivity().getAssets();
            if (assetManager != null) {
                try {
                    String[] fileList = assetManager.list("background");
                    if (fileList != null) {
                        files.addAll(Arrays.asList(fileList));
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return files;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        // Each listener is taken only if the host context implements it; otherwise it stays null,
        // and a null click listener is what the adapter receives.
        if (context instanceof BackgroundAdapter.BackgroundClickListener) {
            backgroundClickListener = (BackgroundAdapter.BackgroundClickListener) context;
        }
        if (context instanceof BlendFragmentListener) {
            storeListener = (BlendFragmentListener) context;
        }
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_blend, container, false);
        ButterKnife.bind(this, root);

        // Missing arguments mean false.
        boolean isBlend = getArguments() == null ? false : getArguments().getBoolean(CHECK_BLEND_KEY);

        backgrounds = new ArrayList<>();
        adapter = new BackgroundAdapter(getActivity(), backgrounds,isBlend);
        adapter.setListener(backgroundClickListener);
        mRcBlend.setAdapter(adapter);
        mRcBlend.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false));

        // Loading fills a separate list on the worker thread, so the shared list changes only on
        // the UI thread; inserting at index 0 keeps the loaded entries ahead of any that
        // addBackground added while loading ran.
        new Thread(() -> {
            List<Background> loaded = new ArrayList<>();
            loadBackgrounds(loaded);
            FragmentActivity activity = getActivity();
            // If the fragment has lost its activity by now, the loaded entries are dropped.
            if (activity != null)
                activity.runOnUiThread(() -> {
                    backgrounds.addAll(0, loaded);
                    adapter.notifyDataSetChanged();
                });
        }).start();
        mImgStoreBlend.setOnClickListener(view -> storeListener.onStoreClicked());

        return root;
    }

    /**
     * Appends to the end of the list; the adapter is notified only while the fragment is added,
     * otherwise only the list changes.
     */
    public void addBackground(Background background) {
        backgrounds.add(background);
        if(isAdded()) {
            adapter.notifyItemInserted(backgrounds.size() - 1 + 2);
        }
    }

    /**
     * Implemented by the host activity to receive taps on the store icon.
     */
    public interface BlendFragmentListener {
        void onStoreClicked();
    }
}
