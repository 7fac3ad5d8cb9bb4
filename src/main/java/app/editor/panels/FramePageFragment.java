/*
 * Shows one pager page of frames in a vertical grid with spanCount columns, passing taps to the
 * FrameClickListener taken from the attached context. newInstance puts the frames and the column
 * count in the arguments; onCreate copies them into fields, onViewCreated clears the arguments,
 * and onSaveInstanceState saves the fields so a recreated page can read them back. refresh redraws
 * the selected frame and works only after onCreateView has built the adapter.
 */
package app.editor.panels;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.R;
import app.base.BaseEditorFragment;

import com.solvenor.catcamera.frame.models.Frame;

import java.util.ArrayList;

public class FramePageFragment extends BaseEditorFragment {
    public RecyclerView recyclerView;
    public FrameAdapter adapter;
    public ArrayList<Frame> frames;
    public FrameAdapter.FrameClickListener listener;
    /**
     * Number of grid columns; 3 is used when neither the arguments nor the saved state carry a
     * value.
     */
    public int spanCount;

    public static final String FRAME_LIST_KEY = "frame_list";
    public static final String SPAN_COUNT_KEY = "span_count";

    public static FramePageFragment newInstance(ArrayList<Frame> frames, int spanCount) {

        Bundle args = new Bundle();
        args.putParcelableArrayList(FRAME_LIST_KEY, frames);
        args.putInt(SPAN_COUNT_KEY, spanCount);

        FramePageFragment fragment = new FramePageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof FrameAdapter.FrameClickListener) {
            listener = (FrameAdapter.FrameClickListener) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            frames = getArguments().getParcelableArrayList(FRAME_LIST_KEY);
            // Saved state is read after the arguments, so when both exist the saved values win.
            spanCount = getArguments().getInt(SPAN_COUNT_KEY, 3);
        }
        if (savedInstanceState != null) {
            // The arguments were cleared in onViewCreated, so a recreated page reads its saved
            // state.
            frames = savedInstanceState.getParcelableArrayList(FRAME_LIST_KEY);
            spanCount = savedInstanceState.getInt(SPAN_COUNT_KEY, 3);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // The fields, not the cleared arguments, are saved, so a recreated page gets its frame
        // list back.
        outState.putParcelableArrayList(FRAME_LIST_KEY, frames);
        outState.putInt(SPAN_COUNT_KEY, spanCount);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.item_pager_frame, container, false);
        recyclerView = view.findViewById(R.id.recyclerFrames);

        adapter = new FrameAdapter(getContext(), frames);
        // Without a listener, the adapter gets none and taps neither record a selection nor report
        // one.
        if (listener != null) adapter.setListener(listener);
        recyclerView.setAdapter(adapter);
        // GridLayoutManager lays items out vertically by default, so a spanCount of 3 gives three
        // columns that scroll down.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), spanCount));
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Arguments are cleared once the view exists, so the frame list is not kept in the bundle
        // afterwards; onSaveInstanceState keeps it for a recreated page.
        if (getArguments() != null) {
            getArguments().clear();
        }
    }

    /**
     * adapter is created in onCreateView, so calling this earlier throws NullPointerException.
     */
    public void refresh() {
        adapter.refreshSelected();
    }
}
