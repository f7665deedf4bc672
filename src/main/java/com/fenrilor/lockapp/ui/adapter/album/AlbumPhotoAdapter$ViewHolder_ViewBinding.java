/*
 * Looks up the thumbnail and selection-border ImageViews inside a row view and stores them in the
 * matching fields of an AlbumPhotoAdapter.ViewHolder, then clears them again on unbind. The
 * constructor does the lookups at once and fails if either id is absent from the row, and unbind
 * may run only once per binding object.
 */
package com.fenrilor.lockapp.ui.adapter.album;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fenrilor.lockapp.R;

public final class AlbumPhotoAdapter$ViewHolder_ViewBinding implements Unbinder {
    private AlbumPhotoAdapter.ViewHolder target;

    @UiThread
    public AlbumPhotoAdapter$ViewHolder_ViewBinding(AlbumPhotoAdapter.ViewHolder target, View source) {
        this.target = target;

        target.imvThumbnail = Utils.findRequiredViewAsType(source, R.id.imvThumbnail, "field 'imvThumbnail'", ImageView.class);
        target.imvSelectedBorder = Utils.findRequiredViewAsType(source, R.id.imvSelectedBorder, "field 'imvSelectedBorder'", ImageView.class);
    }

    @Override
    public void unbind() {
        AlbumPhotoAdapter.ViewHolder target = this.target;
        // A second unbind finds target already nulled and throws instead of doing nothing.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        this.target = null;

        target.imvThumbnail = null;
        target.imvSelectedBorder = null;
    }
}
