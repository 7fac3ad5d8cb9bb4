/*
 * Hosts an ImageDetailToolsView in the editor, connects its clicks to the listener taken from the
 * attached context, and hides the to-top, zoom in, zoom out and rotate tools, leaving the rest
 * visible.
 */
package app.editor.panels;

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

public class ToolsFragment extends BaseEditorFragment {
    public ImageDetailToolsView toolsView;
    /**
     * Stays null when the attached context does not implement the tools listener.
     */
    public ImageDetailToolsView.OnFrameDetailToolsClickListener listener;

    public static ToolsFragment newInstance() {
        return new ToolsFragment();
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

        toolsView = view.findViewById(R.id.frameDetailToolsView);
        // Without a listener, the tools view is shown but its taps reach no handler set here.
        if (listener != null) {
            toolsView.setOnFrameDetailToolsClickListener(listener);
        }

        // These four tools are hidden each time the view is built, so this panel never offers
        // them.
        toolsView.setToTopVisibility(View.GONE);
        toolsView.setZoomInVisibility(View.GONE);
        toolsView.setZoomOutVisibility(View.GONE);
        toolsView.setRotateVisibility(View.GONE);
        return view;
    }
}
