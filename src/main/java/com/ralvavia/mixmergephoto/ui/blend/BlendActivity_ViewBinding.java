/*
 * Fills the eleven view fields of BlendActivity by id from one root view.
 * Utils.findRequiredViewAsType fails with an error naming the field when a view is missing or has
 * another type. unbind clears the same fields and may run only once.
 */
package com.ralvavia.mixmergephoto.ui.blend;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralvavia.mixmergephoto.R;
import com.ralvavia.mixmergephoto.view.ZoomImageView;

public class BlendActivity_ViewBinding implements Unbinder {
  public BlendActivity target;

  @UiThread
  public BlendActivity_ViewBinding(BlendActivity target) {
    // Uses the window's decor view as the search root, so any view in the activity's layout is
    // found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BlendActivity_ViewBinding(BlendActivity target, View source) {
    this.target = target;

    target.mBlendView = Utils.findRequiredViewAsType(source, R.id.blendView, "field 'mBlendView'", BlendView.class);
    target.mFlContainBlend = Utils.findRequiredViewAsType(source, R.id.flContainBlend, "field 'mFlContainBlend'", FrameLayout.class);
    target.mFlFeatureBlend = Utils.findRequiredViewAsType(source, R.id.flFeatureBlend, "field 'mFlFeatureBlend'", FrameLayout.class);
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbarBlend, "field 'mToolbar'", Toolbar.class);
    target.mSeekBar = Utils.findRequiredViewAsType(source, R.id.seekBarBlend, "field 'mSeekBar'", SeekBar.class);
    target.mTvBackground = Utils.findRequiredViewAsType(source, R.id.tvBackgroundBlend, "field 'mTvBackground'", TextView.class);
    target.mTvBlend = Utils.findRequiredViewAsType(source, R.id.tvphotblenders, "field 'mTvBlend'", TextView.class);
    target.mTvFilterPhoto = Utils.findRequiredViewAsType(source, R.id.tvPhotoObjBlend, "field 'mTvFilterPhoto'", TextView.class);
    target.mRotateZoomView = Utils.findRequiredViewAsType(source, R.id.rotateZoomView, "field 'mRotateZoomView'", ZoomImageView.class);
    target.mRootViewBlend = Utils.findRequiredViewAsType(source, R.id.rootViewBlend, "field 'mRootViewBlend'", ConstraintLayout.class);
    target.mProgressBarBlend = Utils.findRequiredViewAsType(source, R.id.progressBarBlend, "field 'mProgressBarBlend'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BlendActivity target = this.target;
    // A second call fails here because the first call already cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is dropped before the views are cleared, so nothing can rebind through this
    // object.
    this.target = null;

    target.mBlendView = null;
    target.mFlContainBlend = null;
    target.mFlFeatureBlend = null;
    target.mToolbar = null;
    target.mSeekBar = null;
    target.mTvBackground = null;
    target.mTvBlend = null;
    target.mTvFilterPhoto = null;
    target.mRotateZoomView = null;
    target.mRootViewBlend = null;
    target.mProgressBarBlend = null;
  }
}
