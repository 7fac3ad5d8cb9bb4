/*
 * Binds the mixer screen's views onto a MixerActivity and wires five of them to the activity's
 * click handlers. The constructor looks up each view by id from a root view and assigns it to the
 * activity's field with the expected type. For clickable views it also keeps the view here, so
 * unbind can detach the listener later. unbind must run at most once, after construction. It nulls
 * the activity's view fields and removes every listener set here.
 */
package com.ralvavia.mixmergephoto.ui.mixer;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import butterknife.Unbinder;

import com.ralvavia.mixmergephoto.R;
import com.ralvavia.mixmergephoto.view.LayerListView;
import com.xiaopo.flying.sticker.StickerView;

/**
 * These fields hold the bound activity and the five clickable views. All of them become null after
 * unbind, so a second unbind fails at the target check.
 */
public class MixerActivity_ViewBinding implements Unbinder {
    public MixerActivity target;
    public View backgroundButtonView;
    public View cameraButtonView;
    public View controlButtonView;
    public View deleteButtonView;
    public View deleteAllButtonView;

    @UiThread
    public MixerActivity_ViewBinding(MixerActivity target) {
        // Uses the window's decor view as the lookup root, so every id below must be in the
        // activity's content hierarchy and this must be called only after setContentView.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public MixerActivity_ViewBinding(final MixerActivity target, View source) {
        this.target = target;
        // The quoted text only appears in the error thrown when a required id is absent or has
        // another type; it names the field and, for clickable views, the handler.
        target.flContain = Utils.findRequiredViewAsType(source, R.id.flContain, "field 'flContain'", FrameLayout.class);
        // The view is looked up untyped first so that the same View can be cast for the field,
        // stored for unbind and given the click listener.
        View backgroundView = Utils.findRequiredView(source, R.id.btnBackground, "field 'btnBackground' and method 'onBackgroundButtonClick'");
        target.btnBackground = Utils.castView(backgroundView, R.id.btnBackground, "field 'btnBackground'", TextView.class);
        this.backgroundButtonView = backgroundView;
        // The debouncing listener ignores further clicks until the main thread re-enables clicking
        // after this one, so a rapid double tap calls the handler once.
        backgroundView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onBackgroundButtonClick();
            }
        });
        View cameraView = Utils.findRequiredView(source, R.id.btnCamera, "field 'btnCamera' and method 'onCameraClick'");
        target.btnCamera = Utils.castView(cameraView, R.id.btnCamera, "field 'btnCamera'", TextView.class);
        this.cameraButtonView = cameraView;
        cameraView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onCameraClick();
            }
        });
        View controlView = Utils.findRequiredView(source, R.id.btnControl, "field 'btnControl' and method 'onControlClick'");
        target.btnControl = Utils.castView(controlView, R.id.btnControl, "field 'btnControl'", TextView.class);
        this.controlButtonView = controlView;
        controlView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onControlClick();
            }
        });
        // Views without click handlers need no stored copy; they are only looked up and cast.
        target.imgBackground = Utils.findRequiredViewAsType(source, R.id.imgBackground, "field 'imgBackground'", ImageView.class);
        target.stickerView = Utils.findRequiredViewAsType(source, R.id.stickerView, "field 'stickerView'", StickerView.class);
        View deleteView = Utils.findRequiredView(source, R.id.imgDelete, "field 'imgDelete' and method 'onDeleteClick'");
        target.imgDelete = Utils.castView(deleteView, R.id.imgDelete, "field 'imgDelete'", ImageView.class);
        this.deleteButtonView = deleteView;
        deleteView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onDeleteClick();
            }
        });
        View deleteAllView = Utils.findRequiredView(source, R.id.imgDeleteAll, "field 'imgDeleteAll' and method 'onDeleteAllClick'");
        target.imgDeleteAll = Utils.castView(deleteAllView, R.id.imgDeleteAll, "field 'imgDeleteAll'", ImageView.class);
        this.deleteAllButtonView = deleteAllView;
        deleteAllView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onDeleteAllClick();
            }
        });
        target.layerListView = Utils.findRequiredViewAsType(source, R.id.layerList, "field 'layerListView'", LayerListView.class);
        target.flProgress = Utils.findRequiredViewAsType(source, R.id.flProgress, "field 'flProgress'", FrameLayout.class);
        target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        // Reads the target into a local first so the field can be nulled before clearing, which
        // makes any later call hit the check and throw.
        MixerActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        target.flContain = null;
        target.btnBackground = null;
        target.btnCamera = null;
        target.btnControl = null;
        target.imgBackground = null;
        target.stickerView = null;
        target.imgDelete = null;
        target.imgDeleteAll = null;
        target.layerListView = null;
        target.flProgress = null;
        target.mToolbar = null;
        // Each anonymous listener holds the activity, so removing them keeps a view that outlives
        // the binding from keeping the activity reachable.
        this.backgroundButtonView.setOnClickListener(null);
        this.backgroundButtonView = null;
        this.cameraButtonView.setOnClickListener(null);
        this.cameraButtonView = null;
        this.controlButtonView.setOnClickListener(null);
        this.controlButtonView = null;
        this.deleteButtonView.setOnClickListener(null);
        this.deleteButtonView = null;
        this.deleteAllButtonView.setOnClickListener(null);
        this.deleteAllButtonView = null;
    }
}
