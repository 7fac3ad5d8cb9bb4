/*
 * Binds and releases the circle view of one color row in ColorAdapter. The constructor finds the
 * view with id tvItemColor in the row and stores it in the holder's circleView field. unbind sets
 * that field to null and throws if it is called twice.
 */
package com.ralvavia.mixmergephoto.ui.backgroundblend;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import android.view.View;

import butterknife.internal.Utils;

import butterknife.Unbinder;

import com.ralvavia.mixmergephoto.R;
import com.ralvavia.mixmergephoto.view.CircleView;

public class ColorAdapter$ColorItemViewHolder_ViewBinding implements Unbinder {
    public ColorAdapter.ColorItemViewHolder target;

    @UiThread
    public ColorAdapter$ColorItemViewHolder_ViewBinding(ColorAdapter.ColorItemViewHolder target,
            View source) {
        this.target = target;

        // Throws if the row has no view with this id, and names the field in the message. The view
        // must be a CircleView.
        target.circleView = Utils.findRequiredViewAsType(source, R.id.tvItemColor, "field 'circleView'", CircleView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ColorAdapter.ColorItemViewHolder target = this.target;
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.circleView = null;
    }
}
