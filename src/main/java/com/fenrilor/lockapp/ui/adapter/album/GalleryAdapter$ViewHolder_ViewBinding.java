/*
 * Binds a gallery holder's thumbnail, selection-count text, selection border and play icon from
 * its item view, and clears them in unbind. Only the two-argument constructor exists, because a
 * holder has no window: the item view is passed as source, and every id must exist there or the
 * lookup throws.
 */
package com.fenrilor.lockapp.ui.adapter.album;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fenrilor.lockapp.R;

/**
 * Binds the gallery holder's thumbnail, selection number, selection border and play icon from
 * the item view.
 */
public final class GalleryAdapter$ViewHolder_ViewBinding implements Unbinder {
    private GalleryAdapter.ViewHolder target;

    @UiThread
    public GalleryAdapter$ViewHolder_ViewBinding(GalleryAdapter.ViewHolder target, View source) {
        this.target = target;

        target.imvThumbnail = Utils.findRequiredViewAsType(source, R.id.imvThumbnail, "field 'imvThumbnail'", ImageView.class);
        target.tvSelectedCount = Utils.findRequiredViewAsType(source, R.id.tvSelectedCount, "field 'tvSelectedCount'", TextView.class);
        target.imvSelectedBorder = Utils.findRequiredViewAsType(source, R.id.imvSelectedBorder, "field 'imvSelectedBorder'", ImageView.class);
        target.imvPlayVideo = Utils.findRequiredViewAsType(source, R.id.imvPlayVideo, "field 'imvPlayVideo'", ImageView.class);
    }

    @Override
    public void unbind() {
        GalleryAdapter.ViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // A second unbind throws because target is already null.
        this.target = null;

        target.imvThumbnail = null;
        target.tvSelectedCount = null;
        target.imvSelectedBorder = null;
        target.imvPlayVideo = null;
    }
}
