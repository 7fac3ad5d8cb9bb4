/*
 * Binds the store screen's toolbar, tab layout, pager and progress bar onto a
 * StoreBackgroundActivity. Each view is looked up by id, and binding fails if one is absent or of
 * another type. unbind clears those four fields and can run only once.
 */
package com.ralvavia.mixmergephoto.ui.store;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import butterknife.internal.Utils;

import butterknife.Unbinder;

import com.google.android.material.tabs.TabLayout;
import com.ralvavia.mixmergephoto.R;

public class StoreBackgroundActivity_ViewBinding implements Unbinder {
    public StoreBackgroundActivity target;

    @UiThread
    public StoreBackgroundActivity_ViewBinding(StoreBackgroundActivity target) {
        // Using the decor view as the root means the content view must already be set.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public StoreBackgroundActivity_ViewBinding(StoreBackgroundActivity target, View source) {
        this.target = target;
        target.toolbarStore = Utils.findRequiredViewAsType(source, R.id.toolbarStore, "field 'toolbarStore'", Toolbar.class);
        target.tabLayoutStore = Utils.findRequiredViewAsType(source, R.id.tabLayoutStore, "field 'tabLayoutStore'", TabLayout.class);
        target.viewPagerStore = Utils.findRequiredViewAsType(source, R.id.viewPagerStore, "field 'viewPagerStore'", ViewPager.class);
        target.progressBarBackground = Utils.findRequiredViewAsType(source, R.id.progress_bar_background_store, "field 'progressBarBackground'", ProgressBar.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        StoreBackgroundActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Nulling target before the fields makes any repeated unbind fail at the check above with
        // IllegalStateException.
        this.target = null;
        target.toolbarStore = null;
        target.tabLayoutStore = null;
        target.viewPagerStore = null;
        target.progressBarBackground = null;
    }
}
