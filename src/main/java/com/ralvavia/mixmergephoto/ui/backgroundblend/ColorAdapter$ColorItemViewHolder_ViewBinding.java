package com.ralvavia.mixmergephoto.ui.backgroundblend;

import a.b.i_2;
import a.b.w0;

import android.view.View;

import app.clicks.g_2;

import butterknife.Unbinder;

import com.ralvavia.mixmergephoto.R;
import com.ralvavia.mixmergephoto.view.CircleView;

/**
 * Fills circleView from the item view by R.id.tvItemColor. unbind clears the target and the field,
 * and a second unbind throws IllegalStateException.
 */
public class ColorAdapter$ColorItemViewHolder_ViewBinding implements Unbinder {
    public ColorAdapter.ColorItemViewHolder target;

    @w0
    public ColorAdapter$ColorItemViewHolder_ViewBinding(ColorAdapter.ColorItemViewHolder target,
            View source) {
        this.target = target;

        target.circleView = g_2.c(source, R.id.tvItemColor, "field 'circleView'", CircleView.class);
    }

    @Override
    @i_2
    public void unbind() {
        ColorAdapter.ColorItemViewHolder target = this.target;
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.circleView = null;
    }
}
