/*
 * Looks up the recycler view and the store image view in the inflated fragment layout and assigns
 * them to the fragment's fields; Utils.findRequiredViewAsType fails when a view is absent or of
 * another type. unbind nulls those fields and the target, so a second unbind throws.
 */
package com.ralvavia.mixmergephoto.ui.blend;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralvavia.mixmergephoto.R;

public class BlendFragment_ViewBinding implements Unbinder {
  public BlendFragment target;

  @UiThread
  public BlendFragment_ViewBinding(BlendFragment target, View source) {
    this.target = target;

    target.mRcBlend = Utils.findRequiredViewAsType(source, R.id.rcBlend, "field 'mRcBlend'", RecyclerView.class);
    target.mImgStoreBlend = Utils.findRequiredViewAsType(source, R.id.imgStoreBlend, "field 'mImgStoreBlend'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BlendFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRcBlend = null;
    target.mImgStoreBlend = null;
  }
}
