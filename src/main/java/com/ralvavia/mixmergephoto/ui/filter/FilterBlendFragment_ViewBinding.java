/*
 * Finds the filter recycler view and the progress bar in the inflated layout and assigns them to
 * the fragment's fields; Utils.findRequiredViewAsType fails when a view is missing or of another
 * type. unbind clears those fields and the target reference once, and throws IllegalStateException
 * if called again.
 */
package com.ralvavia.mixmergephoto.ui.filter;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import android.view.View;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralvavia.mixmergephoto.R;

public class FilterBlendFragment_ViewBinding implements Unbinder {
  public FilterBlendFragment target;

  @UiThread
  public FilterBlendFragment_ViewBinding(FilterBlendFragment target, View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerViewFilterBlend, "field 'mRecyclerView'", RecyclerView.class);
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progressBarFilterBlend, "field 'mProgressBar'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FilterBlendFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.mProgressBar = null;
  }
}
