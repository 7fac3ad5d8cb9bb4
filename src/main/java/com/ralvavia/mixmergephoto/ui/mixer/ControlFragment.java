/*
 * Two sliders that set the mixer's alpha and blur. Starting values travel in the arguments:
 * onCreate reads them and onViewCreated applies them to the seek bars. Every later progress change
 * goes to the host through OnControlChangeListener, whether it comes from the user or from
 * setAlphaProgress and setBlurProgress.
 */
package com.ralvavia.mixmergephoto.ui.mixer;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ralvavia.mixmergephoto.R;

public class ControlFragment extends Fragment {
  public static final String KEY_ALPHA = "alpha_key";
  public static final String KEY_BLUR = "blur_key";

  @BindView(R.id.seekBarAlpha) public SeekBar mSeekBarAlpha;
  @BindView(R.id.seekBarBlur) public SeekBar mSeekBarBlur;

  public OnControlChangeListener listener;

  /**
   * Starting progress values; both stay 0 when the fragment has no arguments.
   */
  public int alpha;
  public int blur;

  /**
   * Puts both values into the arguments so a recreated fragment restores the same starting
   * progress.
   */
  public static ControlFragment newInstance(int alpha, int blur) {
    Bundle args = new Bundle();
    args.putInt(KEY_ALPHA, alpha);
    args.putInt(KEY_BLUR, blur);
    ControlFragment fragment = new ControlFragment();
    fragment.setArguments(args);
    return fragment;
  }

  /**
   * Does nothing while the fragment is not added. Otherwise the change fires onProgressChanged,
   * which reports it to the listener because fromUser is not checked.
   */
  public void setAlphaProgress(int progress) {
    if (isAdded()) {
      mSeekBarAlpha.setProgress(progress);
    }
  }

  public void setBlurProgress(int progress) {
    if (isAdded()) {
      mSeekBarBlur.setProgress(progress);
    }
  }

  @Override
  public void onAttach(@NonNull Context context) {
    super.onAttach(context);
    if (context instanceof OnControlChangeListener) {
      listener = (OnControlChangeListener) context;
    }
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Bundle bundle = getArguments();
    if (bundle != null) {
      // The defaults 127 and 100 apply only when arguments exist but lack the key.
      alpha = bundle.getInt(KEY_ALPHA, 127);
      blur = bundle.getInt(KEY_BLUR, 100);
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_control, container, false);
    ButterKnife.bind(this, view);
    return view;
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Starting progress is set before the listeners are registered, so restoring the values does
    // not notify the host. The seek bar clamps any value outside its range.
    mSeekBarAlpha.setProgress(alpha);
    mSeekBarBlur.setProgress(blur);
    mSeekBarAlpha.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The listener is null if the host does not implement the interface, and the change is
        // then dropped.
        if (listener != null) {
          listener.onAlphaChanged(progress);
        }
      }

      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {

      }

      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {

      }
    });

    mSeekBarBlur.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Blur changes take the same path, reported whether or not the user made them.
        if (listener != null) {
          listener.onBlurChanged(progress);
        }
      }

      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {

      }

      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {

      }
    });
  }

  /**
   * Implemented by the host and given the raw seek bar progress values.
   */
  public interface OnControlChangeListener {
    void onAlphaChanged(int alpha);

    void onBlurChanged(int blur);
  }
}
