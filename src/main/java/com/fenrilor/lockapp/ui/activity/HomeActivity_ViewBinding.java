/*
 * Binds HomeActivity's ten view fields by looking each id up under a source view and casting it to
 * the field's type, and unbind sets them back to null. Bindings are created on the UI thread.
 * After unbind the activity's view fields hold null, so any later use of them sees null.
 */
package com.fenrilor.lockapp.ui.activity;

import android.support.annotation.UiThread;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.gms.ads.AdView;
import com.fenrilor.lockapp.R;

/**
 * Binds HomeActivity's ten view fields; the fields are package-private, so this class stays in
 * the activity's package.
 */
public final class HomeActivity_ViewBinding implements Unbinder {
  private HomeActivity target;

  @UiThread
  public HomeActivity_ViewBinding(HomeActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public HomeActivity_ViewBinding(HomeActivity target, View source) {
    this.target = target;

    // Field names and ids differ in several places: loading comes from progressBar,
    // textViewGroupSpec from group_spec_title, searchApp from search_app, sortApp from sort_app
    // and drawer from drawer_layout. Renaming a layout id means changing it here as well.
    target.loading = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'loading'", ProgressBar.class);
    target.rvListApp = Utils.findRequiredViewAsType(source, R.id.rvListApp, "field 'rvListApp'", RecyclerView.class);
    target.rvSpecialApp = Utils.findRequiredViewAsType(source, R.id.rvSpecialApp, "field 'rvSpecialApp'", RecyclerView.class);
    target.textViewGroupSpec = Utils.findRequiredViewAsType(source, R.id.group_spec_title, "field 'textViewGroupSpec'", TextView.class);
    target.searchApp = Utils.findRequiredViewAsType(source, R.id.search_app, "field 'searchApp'", TextView.class);
    target.sortApp = Utils.findRequiredViewAsType(source, R.id.sort_app, "field 'sortApp'", RelativeLayout.class);
    target.adView = Utils.findRequiredViewAsType(source, R.id.adView, "field 'adView'", AdView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.drawer = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'drawer'", DrawerLayout.class);
    target.fab = Utils.findRequiredViewAsType(source, R.id.fab, "field 'fab'", FloatingActionButton.class);
  }

  @Override
  public void unbind() {
    HomeActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Setting target to null first turns a second unbind into an IllegalStateException.
    this.target = null;

    target.loading = null;
    target.rvListApp = null;
    target.rvSpecialApp = null;
    target.textViewGroupSpec = null;
    target.searchApp = null;
    target.sortApp = null;
    target.adView = null;
    target.toolbar = null;
    target.drawer = null;
    target.fab = null;
  }
}
