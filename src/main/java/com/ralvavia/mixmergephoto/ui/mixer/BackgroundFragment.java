/*
 * Horizontal strip of selectable backgrounds for the mixer screen. onCreateView builds the adapter
 * over an empty list, then a worker thread gathers bundled assets and files from the app's
 * background folder. The UI thread inserts those entries at the front and refreshes the adapter.
 * Item taps and store button taps go to the host activity through the listener interfaces it
 * implements, captured in onAttach. addBackground appends further entries later, and the
 * checkBlend argument is passed to the adapter unchanged.
 */
package com.ralvavia.mixmergephoto.ui.mixer;

import android.content.Context;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.background.BackgroundAdapter;
import app.util.FileHelper;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ralvavia.mixmergephoto.R;
import com.ralvavia.mixmergephoto.model.Background;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public class BackgroundFragment extends Fragment {
  /**
   * Argument key read in onCreateView; a missing bundle or key gives false.
   */
  public static final String KEY_CHECK_BLEND = "check_blend_key";

  @BindView(R.id.recyclerViewBackground) public RecyclerView recyclerViewBackground;
  @BindView(R.id.btnShop) public ImageView btnStoreBackground;

  /**
   * Both listeners are taken from the host in onAttach and stay null if it does not implement the
   * interface.
   */
  public OnStoreClickListener storeListener;
  public BackgroundAdapter.BackgroundClickListener itemListener;
  public BackgroundAdapter adapter;
  /**
   * Created anew in each onCreateView and handed to the adapter, so it is null until the first
   * view is created.
   */
  public ArrayList<Background> backgrounds;

  /**
   * Stores checkBlend in the arguments so the value survives recreation of the fragment.
   */
  public static BackgroundFragment newInstance(boolean checkBlend) {
    Bundle args = new Bundle();
    BackgroundFragment fragment = new BackgroundFragment();
    args.putBoolean(KEY_CHECK_BLEND, checkBlend);
    fragment.setArguments(args);
    return fragment;
  }

  /**
   * Returns the bare names inside the assets background folder. An I/O error or a missing activity
   * gives an empty list instead of an exception.
   */
  private List<String> listAssetBackgrounds() {
    List<String> images = new ArrayList<>();
    if (getActivity() != null) {
      AssetManager assetManager = getActivity().getAssets();
      if (assetManager != null) {
        try {
          String[] result = assetManager.list("background");
          if (result != null) {
            images.addAll(Arrays.asList(result));
          }
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
    return images;
  }

  /**
   * Runs on a worker thread. An asset gets the same android_asset URI in all three fields. A file
   * gets its absolute path, its name, and its absolute path again. File.listFiles guarantees no
   * order. Fills the given list, which the UI thread then puts before the adapter's entries.
   */
  private void loadBackgrounds(List<Background> backgrounds) {
    if (getActivity() != null) {
      List<String> assetBackgrounds = listAssetBackgrounds();
      if (assetBackgrounds.size() > 0) {
        for (String asset : assetBackgrounds) {
          backgrounds.add(new Background(
              Uri.parse("file:///android_asset/" + "background/" + asset).toString(),
              Uri.parse("file:///android_asset/" + "background/" + asset).toString(),
              Uri.parse("file:///android_asset/" + "background/" + asset).toString()
          ));
        }
      }

      // Files in the background directory are added after all assets; a null directory or an empty
      // listing adds nothing.
      File bgDir = FileHelper.getBackgroundDir(getActivity());

      if (bgDir != null) {
        File[] files = bgDir.listFiles();

        if (files != null && files.length > 0) {
          for (File file : Objects.requireNonNull(files)) {
            backgrounds.add(new Background(file.getAbsolutePath(), file.getName(),
                file.getAbsolutePath()));
          }
        }
      }
    }
  }

  @Override
  public void onAttach(@NonNull Context context) {
    // Listeners are captured before super.onAttach; a host implementing neither interface leaves
    // both null.
    if (context instanceof BackgroundAdapter.BackgroundClickListener) {
      itemListener = (BackgroundAdapter.BackgroundClickListener) context;
    }

    if (context instanceof OnStoreClickListener) {
      storeListener = (OnStoreClickListener) context;
    }
    super.onAttach(context);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_background, container, false);
    ButterKnife.bind(this, view);
    boolean checkBlend = false;
    if (getArguments() != null) {
      checkBlend = getArguments().getBoolean(KEY_CHECK_BLEND);
    }
    backgrounds = new ArrayList<>();
    adapter = new BackgroundAdapter(getActivity(), backgrounds, checkBlend);
    adapter.setListener(itemListener);
    recyclerViewBackground.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false));
    recyclerViewBackground.setAdapter(adapter);
    // Asset listing and directory scanning run off the UI thread. Results are posted back only if
    // the fragment still has an activity at that moment; otherwise they are dropped.
    new Thread(() -> {
      List<Background> loaded = new ArrayList<>();
      loadBackgrounds(loaded);
      FragmentActivity activity = getActivity();
      if (activity != null) {
        activity.runOnUiThread(() -> {
          // Inserted at index 0, so entries already appended through addBackground end up after
          // the loaded ones.
          backgrounds.addAll(0, loaded);
          adapter.notifyDataSetChanged();
        });
      }
    }).start();
    // A tap on the store button calls the host's onStoreClick.
    btnStoreBackground.setOnClickListener(v -> storeListener.onStoreClick());
    return view;
  }

  /**
   * Appends to the end of the list and refreshes the adapter only while the fragment is added. The
   * list exists only once onCreateView has run.
   */
  public void addBackground(Background background) {
    backgrounds.add(background);
    if (isAdded()) {
      adapter.notifyDataSetChanged();
    }
  }

  /**
   * Implemented by the host activity to respond to the store button.
   */
  public interface OnStoreClickListener {
    void onStoreClick();
  }
}
