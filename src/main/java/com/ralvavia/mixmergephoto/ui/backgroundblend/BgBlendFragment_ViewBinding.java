package com.ralvavia.mixmergephoto.ui.backgroundblend;

import a.b.i_2;
import a.b.w0;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.clicks.g_2;

import butterknife.Unbinder;

import com.ralvavia.mixmergephoto.R;

/**
 * Fills mRecyclerView from the fragment's inflated view. unbind clears it, and a second unbind
 * throws IllegalStateException.
 */
public class BgBlendFragment_ViewBinding implements Unbinder {
    public BgBlendFragment target;

    @w0
    public BgBlendFragment_ViewBinding(BgBlendFragment target, View source) {
        this.target = target;

        target.mRecyclerView = g_2.c(source, R.id.recyclerViewBgBlend, "field 'mRecyclerView'", RecyclerView.class);
    }

    @Override
    @i_2
    public void unbind() {
        BgBlendFragment target = this.target;
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mRecyclerView = null;
    }
}
