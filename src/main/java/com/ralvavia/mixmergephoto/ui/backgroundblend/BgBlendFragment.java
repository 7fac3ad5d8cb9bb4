/*
 * Shows a horizontal strip of colors, led by a picker button, and passes taps to the host
 * activity. onAttach keeps the host as the click listener. onCreateView binds the list and builds
 * the adapter. A background thread then fills colorList from DialogUtils.colorIds and posts the
 * list to the adapter on the UI thread. selectColor marks one entry as chosen and redraws the
 * list.
 */
package com.ralvavia.mixmergephoto.ui.backgroundblend;

import androidx.annotation.NonNull;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.DialogUtils;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ralvavia.mixmergephoto.R;
import com.ralvavia.mixmergephoto.model.ColorBlend;

import java.util.ArrayList;
import java.util.List;

public class BgBlendFragment extends Fragment {
    @BindView(R.id.recyclerViewBgBlend)
    public RecyclerView mRecyclerView;
    public ColorAdapter.OnColorClickListener listener;
    public List<ColorBlend> colorList = new ArrayList<>();
    public ColorAdapter colorAdapter;

    public BgBlendFragment() {
        // Required empty public constructor
    }

    public static BgBlendFragment newInstance() {

        Bundle args = new Bundle();

        BgBlendFragment fragment = new BgBlendFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Only a host that implements the interface becomes the listener; otherwise the field
        // stays null.
        if (context instanceof ColorAdapter.OnColorClickListener) {
            listener = (ColorAdapter.OnColorClickListener) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_background_blend, container, false);
        ButterKnife.bind(this, view);

        setupRecyclerView();
        return view;
    }

    private void loadColors() {

        // Clearing first keeps repeated calls from doubling the list, so each call leaves exactly
        // one unchosen entry per id in colorIds.
        if (colorList.size() > 0)
            colorList.clear();
        for (int i = 0; i < DialogUtils.colorIds.length; i++) {
            colorList.add(new ColorBlend(DialogUtils.colorIds[i]));
        }
    }

    private void setupRecyclerView() {
        if (getActivity() != null) {
            colorAdapter = new ColorAdapter();
            colorAdapter.setListener(listener);
            mRecyclerView.setAdapter(colorAdapter);
            mRecyclerView.setHasFixedSize(true);
            mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));

            // Fills the list off the UI thread, then hands it to the adapter on the UI thread.
            // The activity is taken here, as getActivity() is null once the fragment is detached.
            FragmentActivity activity = getActivity();
            new Thread(() -> {
                loadColors();
                // setColors copies the entries into the adapter's own list, but the ColorBlend
                // objects are shared, so flag changes made by selectColor reach the adapter.
                activity.runOnUiThread(() -> colorAdapter.setColors(colorList));
            }).start();
        }
    }

    public void selectColor(int pos) {
        // pos is a color index, without the picker offset. With pos 2, entry 2 becomes chosen and
        // every other entry is cleared. A pos outside the list clears them all.
        for (int i = 0; i < colorList.size(); i++) {
            if (i == pos) {
                colorList.get(i).setChosen(true);
            } else colorList.get(i).setChosen(false);
        }
        colorAdapter.notifyDataSetChanged();
    }
}
