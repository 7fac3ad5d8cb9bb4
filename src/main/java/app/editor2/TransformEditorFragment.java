/*
 * Hosts a TransformToolsView and passes each transform operation clicked in it on to the attached
 * host through TransformListener. The host is picked up in onAttach and the tool view is wired up
 * in onViewCreated. Clicks are dropped when the host does not implement the listener.
 */
package app.editor2;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.photo.editor.R;
import app.base.BaseEditorFragment;
import app.edit.transform.EditOperation;

import com.solvenor.catcamera.widget.TransformToolsView;

public class TransformEditorFragment extends BaseEditorFragment
        implements TransformToolsView.OnTransformToolsViewClickListener {

    public TransformToolsView transformToolsView;
    /**
     * Set in onAttach only when the host context implements TransformListener, otherwise null.
     */
    public TransformListener listener;

    public static TransformEditorFragment newInstance() {
        TransformEditorFragment fragment = new TransformEditorFragment();
        return fragment;
    }

    public interface TransformListener {
        void onTransformOperation(EditOperation photoOperation);
    }


    public TransformEditorFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof TransformListener) {
            listener = (TransformListener) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_transform_editor, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        transformToolsView = view.findViewById(R.id.transformToolsView);
        // This fragment itself is the click listener, so tool clicks reach onTransformToolClick
        // only after the view has been created.
        transformToolsView.setOnTransformToolsViewClickListener(this);

    }

    @Override
    public void onTransformToolClick(EditOperation photoOperation) {
        // With no listener, the clicked operation goes nowhere and nothing else reacts to it.
        if (listener != null) {
            listener.onTransformOperation(photoOperation);
        }
    }
}
