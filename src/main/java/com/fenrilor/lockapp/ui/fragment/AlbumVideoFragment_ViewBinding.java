/*
 * Assigns an AlbumVideoFragment's video RecyclerView, empty-state text and floating gallery button
 * from a supplied root view, and nulls them again on unbind. The only constructor takes that root
 * view explicitly, so the fragment's layout must be inflated first.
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

public final class AlbumVideoFragment_ViewBinding implements Unbinder {
  private AlbumVideoFragment target;

  @UiThread
  public AlbumVideoFragment_ViewBinding(AlbumVideoFragment target, View source) {
    this.target = target;

    // Throws IllegalStateException if the id is missing under source or the view is not of the
    // requested class.
    target.rvVideo = Utils.findRequiredViewAsType(source, R.id.rvVideo, "field 'rvVideo'", RecyclerView.class);
    target.tvEmpty = Utils.findRequiredViewAsType(source, R.id.tvEmpty, "field 'tvEmpty'", TextView.class);
    target.fabGallery = Utils.findRequiredViewAsType(source, R.id.fabGallery, "field 'fabGallery'", FloatingActionButton.class);
  }

  @Override
  public void unbind() {
    AlbumVideoFragment target = this.target;
    // Guards against double unbinding: target is set to null next, so any later call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvVideo = null;
    target.tvEmpty = null;
    target.fabGallery = null;
  }
}
