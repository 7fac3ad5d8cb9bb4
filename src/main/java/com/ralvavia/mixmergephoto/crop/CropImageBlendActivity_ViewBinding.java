/*
 * Binds and releases the three views of CropImageBlendActivity. The constructor looks up the
 * toolbar, ratio list and crop view by id in a source view and stores them in the activity's
 * public fields. unbind clears those fields and works only once.
 */
package com.ralvavia.mixmergephoto.crop;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import butterknife.Unbinder;

import com.ralvavia.mixmergephoto.R;
import com.theartofdev.edmodo.cropper.CropImageView;

public class CropImageBlendActivity_ViewBinding implements Unbinder {
    public CropImageBlendActivity target;

    @UiThread
    public CropImageBlendActivity_ViewBinding(CropImageBlendActivity target) {
        // Uses the window's decor view as the source, so the activity's content view must already
        // be set.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public CropImageBlendActivity_ViewBinding(CropImageBlendActivity target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if no view with this id exists, and names the field in its
        // message.
        target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbarCrop, "field 'mToolbar'", Toolbar.class);
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.rvRatioCrop, "field 'mRecyclerView'", RecyclerView.class);
        target.mCropImageView = Utils.findRequiredViewAsType(source, R.id.cropImgViewBlend, "field 'mCropImageView'", CropImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        CropImageBlendActivity target = this.target;
        // A second call throws, because the first call sets target to null.
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mToolbar = null;
        target.mRecyclerView = null;
        target.mCropImageView = null;
    }
}
