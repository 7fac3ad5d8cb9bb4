/*
 * Assigns the background strip's RecyclerView and store button from the fragment's inflated view
 * into its fields; unbind sets both to null again.
 */
package com.ralvavia.mixmergephoto.ui.mixer;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralvavia.mixmergephoto.R;

public class BackgroundFragment_ViewBinding implements Unbinder {
  public BackgroundFragment target;

  @UiThread
  public BackgroundFragment_ViewBinding(BackgroundFragment target, View source) {
    this.target = target;

    // Each lookup throws if the layout lacks the id or the view there has a different type.
    target.recyclerViewBackground = Utils.findRequiredViewAsType(source, R.id.recyclerViewBackground, "field 'recyclerViewBackground'", RecyclerView.class);
    target.btnStoreBackground = Utils.findRequiredViewAsType(source, R.id.btnShop, "field 'btnStoreBackground'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BackgroundFragment target = this.target;
    // Throws on a second unbind, because the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerViewBackground = null;
    target.btnStoreBackground = null;
  }
}
