/*
 * Connects MainActivity to its layout. The constructor places the toolbar and drawer into the
 * activity's fields and attaches debounced click listeners to the four image buttons, each calling
 * the matching click method. The button views are kept in fields so that unbind can detach their
 * listeners and drop every reference; unbind works once per instance.
 */
package com.ralvavia.mixmergephoto.ui.main;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralvavia.mixmergephoto.R;

public class MainActivity_ViewBinding implements Unbinder {
  public MainActivity target;

  public View viewMixer;

  public View viewEditor;

  public View viewBlend;

  public View viewAlbum;

  @UiThread
  public MainActivity_ViewBinding(MainActivity target) {
    // With only the activity given, the window's decor view is the lookup root, so the content
    // view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    View view;
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.mDrawerLayout = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'mDrawerLayout'", DrawerLayout.class);
    // A required lookup throws when the id is missing from the layout, and the description string
    // names the field or method in that error.
    view = Utils.findRequiredView(source, R.id.imgMixer, "method 'onMixerClick'");
    viewMixer = view;
    // The debouncing listener drops taps that arrive before it re-enables, so a quick double tap
    // calls onMixerClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMixerClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.imgEditor, "method 'onEditorClick'");
    viewEditor = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onEditorClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.imgBlend, "method 'onBlendClick'");
    viewBlend = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBlendClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.imgAlbum, "method 'onAlbumClick'");
    viewAlbum = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAlbumClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MainActivity target = this.target;
    // A second call throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.mDrawerLayout = null;

    // Listeners are removed before the references are dropped, so the views stop holding the
    // activity through them.
    viewMixer.setOnClickListener(null);
    viewMixer = null;
    viewEditor.setOnClickListener(null);
    viewEditor = null;
    viewBlend.setOnClickListener(null);
    viewBlend = null;
    viewAlbum.setOnClickListener(null);
    viewAlbum = null;
  }
}
