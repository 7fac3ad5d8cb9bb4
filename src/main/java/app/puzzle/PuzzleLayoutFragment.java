package app.puzzle;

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

import com.xiaopo.flying.puzzle.PuzzleLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Panel that lists every layout for the piece count. The adapter shares this fragment's items
 * list, so filling the list changes what it shows.
 */
public class PuzzleLayoutFragment extends BaseEditorFragment {
    private RecyclerView recyclerView;
    private PuzzleAdapter adapter;
    private PuzzleAdapter.OnPuzzleSelectedListener listener;
    private int pieceCount;
    private static final String KEY_PIECE_COUNT = "piece_count";
    private List<PuzzleItem> items = new ArrayList<>();

    /**
     * Runs on a worker thread and marks only the first layout selected. The refresh is posted to
     * the UI thread and skipped once the fragment is no longer added. The items are built in a
     * list of their own and added in that refresh, so the adapter's list only changes on the UI
     * thread.
     */
    private void loadLayouts(int count) {
        List<PuzzleLayout> layouts = PuzzleUtils.getLayouts(count);
        List<PuzzleItem> loaded = new ArrayList<>();
        for (int i = 0; i < layouts.size(); i++) {

            loaded.add(new PuzzleItem(layouts.get(i), i == 0 ? true : false));
        }


        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> {
                if (isAdded()) {
                    items.addAll(loaded);
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }


    public static PuzzleLayoutFragment newInstance(int pieceCount) {
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_PIECE_COUNT, pieceCount);
        PuzzleLayoutFragment fragment = new PuzzleLayoutFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof PuzzleAdapter.OnPuzzleSelectedListener) {
            listener = (PuzzleAdapter.OnPuzzleSelectedListener) context;
        }
    }

    @Override

    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // onViewCreated cleared the arguments, so a recreated fragment reads the count it saved.
            pieceCount = savedInstanceState.getInt(KEY_PIECE_COUNT, 1);
        } else if (getArguments() != null) {
            // Without a count in the arguments, keeps the count read before (this fragment added
            // again), else defaults to 1 piece.
            pieceCount = getArguments().getInt(KEY_PIECE_COUNT, pieceCount == 0 ? 1 : pieceCount);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_PIECE_COUNT, pieceCount);
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_layouts, container, false);
        recyclerView = view.findViewById(R.id.recyclerLayouts);
        // Clearing before the load keeps a recreated view from listing each layout twice.
        // Clearing before the adapter is made keeps it from taking the old list's selection.
        items.clear();
        // The adapter receives this fragment's list, not a copy, along with the host listener
        // captured in onAttach.
        adapter = new PuzzleAdapter(getContext(), items);
        adapter.setListener(listener);

        recyclerView.setAdapter(adapter);
        // Layouts are built off the main thread. loadLayouts then posts the refresh.
        new Thread(() -> loadLayouts(pieceCount)).start();

        // Two rows that scroll horizontally.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2, GridLayoutManager.HORIZONTAL, false));
        return view;
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getArguments() != null) {
            // After this the piece count is gone, so reading the arguments again gives the default
            // 1, or the count read before, and a recreated fragment reads its saved count.
            getArguments().clear();
        }
    }

}
