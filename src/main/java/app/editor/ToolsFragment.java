/*
 * Hosts an ImageDetailToolsView, connects its clicks to the activity when the activity implements
 * the tools click listener, and hides the zoom-in, zoom-out and rotate buttons each time the view
 * is inflated.
 */
package app.editor;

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
 * Shows the image detail tools with the zoom and rotate buttons hidden.
 */
public class ToolsFragment extends BaseEditorFragment {
    public ImageDetailToolsView toolsView;
    public ImageDetailToolsView.OnFrameDetailToolsClickListener listener;

    public ToolsFragment() {
        // Required empty public constructor
    }


    /**
     * Create a {@link ToolsFragment} instance.
     * You don't need to pass any arguments for this fragment.
     */
    public static ToolsFragment newInstance() {
        return new ToolsFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that doesn't implement the listener leaves the tools view with no click listener
        // from this fragment.
        if (context instanceof ImageDetailToolsView.OnFrameDetailToolsClickListener) {
            listener = (ImageDetailToolsView.OnFrameDetailToolsClickListener) context;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tools, container, false);
        toolsView = view.findViewById(R.id.frameDetailToolsView);
        // onAttach runs before onCreateView, so the listener captured there is already available
        // here.
        if (listener != null) {
            toolsView.setOnFrameDetailToolsClickListener(listener);
        }
        // These three buttons are hidden on every inflation. The remaining buttons keep the
        // visibility set in the layout.
        toolsView.setZoomInVisibility(View.GONE);
        toolsView.setZoomOutVisibility(View.GONE);
        toolsView.setRotateVisibility(View.GONE);
        return view;
    }
}
