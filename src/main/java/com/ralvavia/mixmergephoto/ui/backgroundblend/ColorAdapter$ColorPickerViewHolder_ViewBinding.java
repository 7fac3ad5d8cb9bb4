package com.ralvavia.mixmergephoto.ui.backgroundblend;

import a.b.i_2;
import a.b.w0;

import android.view.View;
import android.widget.ImageView;

import app.clicks.g_2;

import butterknife.Unbinder;

import com.ralvavia.mixmergephoto.R;

/**
 * Fills imgItemColor from the item view by R.id.imgItemColor. unbind clears the target and the
 * field, and a second unbind throws IllegalStateException.
 */
public class ColorAdapter$ColorPickerViewHolder_ViewBinding implements Unbinder {
    public ColorAdapter.ColorPickerViewHolder target;

    @w0
    public ColorAdapter$ColorPickerViewHolder_ViewBinding(ColorAdapter.ColorPickerViewHolder target,
            View source) {
        this.target = target;

        target.imgItemColor = g_2.c(source, R.id.imgItemColor, "field 'imgItemColor'", ImageView.class);
    }

    @Override
    @i_2
    public void unbind() {
        ColorAdapter.ColorPickerViewHolder target = this.target;
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.imgItemColor = null;
    }
}
