/*
 * ButterKnife's view binding for the folder list screen. Four view fields are filled from the
 * layout when the binding is constructed and set to null on unbind. It must be created after the
 * content view exists and unbound only once.
 */
package com.fenrilor.lockapp.ui.activity;

import android.support.annotation.UiThread;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.gms.ads.AdView;
import com.fenrilor.lockapp.R;

/**
 * Binds FolderListActivity's folder list, create button, empty text and ad view.
 */
public final class FolderListActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a repeated unbind is detected.
   */
  private FolderListActivity target;

  @UiThread
  public FolderListActivity_ViewBinding(FolderListActivity target) {
    // The decor view is the root searched, so the layout must be inflated first.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public FolderListActivity_ViewBinding(FolderListActivity target, View source) {
    this.target = target;

    // A missing id or a wrong view class throws at once, naming the field in the message.
    target.rvFolder = Utils.findRequiredViewAsType(source, R.id.rvFolder, "field 'rvFolder'", RecyclerView.class);
    target.fabCreateFolder = Utils.findRequiredViewAsType(source, R.id.fabCreateFolder, "field 'fabCreateFolder'", FloatingActionButton.class);
    target.tvEmpty = Utils.findRequiredViewAsType(source, R.id.tvEmpty, "field 'tvEmpty'", TextView.class);
    target.adView = Utils.findRequiredViewAsType(source, R.id.adView, "field 'adView'", AdView.class);
  }

  @Override
  public void unbind() {
    FolderListActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before its fields, so the binding cannot be used again.
    this.target = null;

    // Releases the views so the activity holds none of them after unbinding.
    target.rvFolder = null;
    target.fabCreateFolder = null;
    target.tvEmpty = null;
    target.adView = null;
  }
}
