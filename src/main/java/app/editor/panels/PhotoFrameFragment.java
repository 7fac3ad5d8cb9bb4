/*
 * Editor panel for photo frames: it hosts a frame list as a child fragment and a seek bar for
 * frame transparency. The starting transparency comes from the TRANSPARENT_KEY argument, read in
 * onCreate, and the arguments are cleared once the view exists. Seek bar moves go to the host
 * through TransparencyListener, which is set only when the attached context implements it.
 */
package app.editor.panels;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import app.R;
import app.base.BaseEditorFragment;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link PhotoFrameFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class PhotoFrameFragment extends BaseEditorFragment {

    public final static String TRANSPARENT_KEY = "transparent";

    public FrameListFragment frameList;

    /**
     * Stays 0 when no arguments are given.
     */
    public int transparency;

    public SeekBar seekBar;

    public TransparencyListener listener;

    public PhotoFrameFragment() {
        // Required empty public constructor
    }

    public static PhotoFrameFragment newInstance() {
        PhotoFrameFragment fragment = new PhotoFrameFragment();
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof TransparencyListener)
            listener = (TransparencyListener) context;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // onCreate has already read the value; a later onCreate with this same bundle finds no
        // key, and getInt then gives 0.
        if (getArguments() != null)
            getArguments().clear();

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            transparency = getArguments().getInt(TRANSPARENT_KEY);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_photo_frames, container, false);
        seekBar = view.findViewById(R.id.transparentSeekBar);

        // The child fragment manager ties the list to this fragment's lifecycle; replace swaps out
        // any list left in flContain by an earlier onCreateView.
        frameList = FrameListFragment.newInstance(FrameListFragment.TYPE_SECOND);
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.flContain, frameList);
        transaction.commit();

        // Set up seek bar
        seekBar.setProgress(transparency);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The value goes straight to the host; the transparency field keeps its argument
                // value.
                if (listener != null)
                    listener.onFrameTransparencyChanged(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        return view;
    }

    /**
     * Does nothing until onCreateView has created the frame list.
     */
    public void resetFrame() {
        if (frameList != null)
            frameList.refreshCurrentFragment();
    }

    public interface TransparencyListener {
        void onFrameTransparencyChanged(int value);
    }
}
