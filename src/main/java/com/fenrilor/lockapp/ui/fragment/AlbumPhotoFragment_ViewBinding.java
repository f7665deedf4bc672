/*
 * Assigns an AlbumPhotoFragment's photo RecyclerView, empty-state text and floating gallery button
 * from a given root view, and nulls those fields on unbind. The caller must pass the fragment's
 * inflated view, because this class has no constructor that finds a root by itself.
 */
package com.fenrilor.lockapp.ui.fragment;

import android.support.annotation.UiThread;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fenrilor.lockapp.R;

public final class AlbumPhotoFragment_ViewBinding implements Unbinder {
  private AlbumPhotoFragment target;

  @UiThread
  public AlbumPhotoFragment_ViewBinding(AlbumPhotoFragment target, View source) {
    this.target = target;

    // Fails with IllegalStateException if source lacks the id or holds a different view type.
    target.rvPhoto = Utils.findRequiredViewAsType(source, R.id.rvPhoto, "field 'rvPhoto'", RecyclerView.class);
    target.tvEmpty = Utils.findRequiredViewAsType(source, R.id.tvEmpty, "field 'tvEmpty'", TextView.class);
    target.fabGallery = Utils.findRequiredViewAsType(source, R.id.fabGallery, "field 'fabGallery'", FloatingActionButton.class);
  }

  @Override
  public void unbind() {
    AlbumPhotoFragment target = this.target;
    // A second unbind throws here, since target is cleared just after this check.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvPhoto = null;
    target.tvEmpty = null;
    target.fabGallery = null;
  }
}
