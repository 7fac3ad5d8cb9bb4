package com.ralvavia.mixmergephoto.crop;

import a.b.i_2;
import a.b.w0;

import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import app.clicks.g_2;

import butterknife.Unbinder;

import com.ralvavia.mixmergephoto.R;
import com.theartofdev.edmodo.cropper.CropImageView;

/**
 * Fills the activity's view fields by id from a root view, and clears them on unbind.
 */
public class CropImageBlendActivity_ViewBinding implements Unbinder {
    public CropImageBlendActivity target;

    @w0
    public CropImageBlendActivity_ViewBinding(CropImageBlendActivity target) {
        // Uses the window's decor view as the root, so ids are looked up across the whole activity
        // layout.
        this(target, target.getWindow().getDecorView());
    }

    @w0
    public CropImageBlendActivity_ViewBinding(CropImageBlendActivity target, View source) {
        this.target = target;

        target.mToolbar = g_2.c(source, R.id.toolbarCrop, "field 'mToolbar'", Toolbar.class);
        target.mRecyclerView = g_2.c(source, R.id.rvRatioCrop, "field 'mRecyclerView'", RecyclerView.class);
        target.mCropImageView = g_2.c(source, R.id.cropImgViewBlend, "field 'mCropImageView'", CropImageView.class);
    }

    @Override
    @i_2
    public void unbind() {
        CropImageBlendActivity target = this.target;
        // Unbinding twice throws, because the first call sets target to null.
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mToolbar = null;
        target.mRecyclerView = null;
        target.mCropImageView = null;
    }
}
