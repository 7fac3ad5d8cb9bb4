package app.editor.panels;

import a.b.h0;
import a.b.i0;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.AppResources;
import app.base.BaseEditorFragment;

import com.solvenor.catcamera.widget.ImageDetailToolsView;

/**
 * Tools panel that reuses ImageDetailToolsView with four of its buttons hidden. Clicks go to the
 * host activity when it implements the listener interface.
 */
public class ToolsFragment extends BaseEditorFragment {
    public ImageDetailToolsView toolsView;
    public ImageDetailToolsView.OnFrameDetailToolsClickListener listener;

    public static ToolsFragment newInstance() {
        return new ToolsFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // If the host does not implement the interface, listener stays null and is never set on
        // the view.
        if (context instanceof ImageDetailToolsView.OnFrameDetailToolsClickListener) {
            listener = (ImageDetailToolsView.OnFrameDetailToolsClickListener) context;
        }
    }


    @i0
    @Override
    public View onCreateView(@h0 LayoutInflater inflater, @i0 ViewGroup container, @i0 Bundle savedInstanceState) {
        View view = inflater.inflate(AppResources.Layout2.fragment_tools, container, false);

        toolsView = view.findViewById(AppResources.Id.frameDetailToolsView);
        // onAttach runs before onCreateView, so listener is already known here.
        if (listener != null) {
            toolsView.setOnFrameDetailToolsClickListener(listener);
        }

        // These four buttons are hidden and take no space in this panel.
        toolsView.setToTopVisibility(View.GONE);
        toolsView.setZoomInVisibility(View.GONE);
        toolsView.setZoomOutVisibility(View.GONE);
        toolsView.setRotateVisibility(View.GONE);
        return view;
    }
}
