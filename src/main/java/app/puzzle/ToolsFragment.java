/*
 * Builds the collage's per-piece tool bar. newInstance stores the single-photo flag in the
 * arguments, onAttach takes the host activity as click listener when it implements the interface,
 * and onCreateView hands that listener to the tools view and hides buttons. The fragment lifecycle
 * runs onAttach before onCreateView, so the listener is known when the view is wired. A host that
 * does not implement the interface leaves the listener null, and that null is handed to the view
 * as it is.
 */
package app.puzzle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.R;
import app.base.BaseEditorFragment;

import com.solvenor.catcamera.widget.ImageDetailToolsView;

/**
 * The collage's per-piece tools. A grid has no piece order, so "to top" is hidden; with one photo
 * the photo is changed from the background panel, so "change photo" is hidden too.
 */
public class ToolsFragment extends BaseEditorFragment {
    /**
     * Kept in the arguments rather than a field, so the flag survives the system recreating the
     * fragment.
     */
    private static final String KEY_SINGLE = "single_image";
    private ImageDetailToolsView.OnFrameDetailToolsClickListener listener;

    public static ToolsFragment newInstance(boolean singleImage) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(KEY_SINGLE, singleImage);
        ToolsFragment fragment = new ToolsFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ImageDetailToolsView.OnFrameDetailToolsClickListener) {
            listener = (ImageDetailToolsView.OnFrameDetailToolsClickListener) context;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tools, container, false);
        ImageDetailToolsView toolsView = view.findViewById(R.id.frameDetailToolsView);
        toolsView.setOnFrameDetailToolsClickListener(listener);
        toolsView.setToTopVisibility(View.GONE);
        // Missing arguments count as several photos, so "change photo" stays visible then.
        if (getArguments() != null && getArguments().getBoolean(KEY_SINGLE)) {
            toolsView.setChangePhotoVisibility(View.GONE);
        }
        return view;
    }
}
