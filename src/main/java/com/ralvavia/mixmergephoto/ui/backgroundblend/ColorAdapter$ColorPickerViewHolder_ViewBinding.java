/*
 * Binds and releases the icon of ColorAdapter's picker row. The constructor finds the view with id
 * imgItemColor in the row and stores it in the holder's imgItemColor field. unbind sets that field
 * to null and throws if it is called twice.
 */
package com.ralvavia.mixmergephoto.ui.backgroundblend;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import android.view.View;
import android.widget.ImageView;

import butterknife.internal.Utils;

import butterknife.Unbinder;

import com.ralvavia.mixmergephoto.R;

public class ColorAdapter$ColorPickerViewHolder_ViewBinding implements Unbinder {
    public ColorAdapter.ColorPickerViewHolder target;

    @UiThread
    public ColorAdapter$ColorPickerViewHolder_ViewBinding(ColorAdapter.ColorPickerViewHolder target,
            View source) {
        this.target = target;

        // Throws if the row has no view with this id, and names the field in the message. The view
        // must be an ImageView.
        target.imgItemColor = Utils.findRequiredViewAsType(source, R.id.imgItemColor, "field 'imgItemColor'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ColorAdapter.ColorPickerViewHolder target = this.target;
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.imgItemColor = null;
    }
}
