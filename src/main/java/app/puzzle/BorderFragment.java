/*
 * Shows a seek bar that starts at a given border value and reports each progress change to the
 * hosting context, if that context implements OnBorderChangeListener. The value goes from
 * newInstance into the argument bundle, is read in onCreate and is applied to the seek bar in
 * onCreateView. onViewCreated then clears the bundle, so any later read of these arguments finds
 * no key and gets 0.
 */
package app.puzzle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import app.R;
import app.base.BaseEditorFragment;

public class BorderFragment extends BaseEditorFragment {
    private int border;
    private static final String KEY_BORDER = "border_key";

    /**
     * The starting value travels in the argument bundle and is read back in onCreate.
     */
    public static BorderFragment newInstance(int border) {
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_BORDER, border);
        BorderFragment fragment = new BorderFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // A missing key, as after onViewCreated has cleared the bundle, gives 0.
            border = getArguments().getInt(KEY_BORDER, 0);
        }
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_border, container, false);
        seekBar = (SeekBar) view.findViewById(R.id.seekBarBorder);
        // The progress is set before the change listener is attached, so this starting value is
        // not reported back as a change.
        seekBar.setProgress(border);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                // Runs for user drags and for programmatic changes alike, since the fromUser flag
                // is ignored; without a listener host the value is dropped.
                if (listener != null) {
                    listener.onBorderChanged(progress);
                }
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


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getArguments() != null) {
            // After this the starting value is applied once only; a later onCreate reads 0.
            getArguments().clear();
        }
    }

    public interface OnBorderChangeListener {
        void onBorderChanged(int border);
    }
    private OnBorderChangeListener listener;

    private SeekBar seekBar;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the interface leaves listener null, and changes are then
        // not reported.
        if (context instanceof OnBorderChangeListener) {
            listener = (OnBorderChangeListener) context;
        }
    }
}
