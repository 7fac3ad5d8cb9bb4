/*
 * Assigns ControlFragment's two seek bars from the fragment's inflated view and fails if either id
 * is missing or of another type; unbind clears both.
 */
package com.ralvavia.mixmergephoto.ui.mixer;

import android.view.View;
import android.widget.SeekBar;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralvavia.mixmergephoto.R;

public class ControlFragment_ViewBinding implements Unbinder {
  public ControlFragment target;

  @UiThread
  public ControlFragment_ViewBinding(ControlFragment target, View source) {
    this.target = target;

    target.mSeekBarAlpha = Utils.findRequiredViewAsType(source, R.id.seekBarAlpha, "field 'mSeekBarAlpha'", SeekBar.class);
    target.mSeekBarBlur = Utils.findRequiredViewAsType(source, R.id.seekBarBlur, "field 'mSeekBarBlur'", SeekBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ControlFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first lets a repeated unbind be detected and rejected.
    this.target = null;

    target.mSeekBarAlpha = null;
    target.mSeekBarBlur = null;
  }
}
