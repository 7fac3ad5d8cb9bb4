/*
 * Binds the fragment's color list by id from the inflated view and releases it again. The
 * constructor stores the view in the public mRecyclerView field. unbind sets that field to null
 * and throws if it is called a second time.
 */
package com.ralvavia.mixmergephoto.ui.backgroundblend;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import butterknife.Unbinder;

import com.ralvavia.mixmergephoto.R;

public class BgBlendFragment_ViewBinding implements Unbinder {
    public BgBlendFragment target;

    @UiThread
    public BgBlendFragment_ViewBinding(BgBlendFragment target, View source) {
        this.target = target;

        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerViewBgBlend, "field 'mRecyclerView'", RecyclerView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        BgBlendFragment target = this.target;
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mRecyclerView = null;
    }
}
