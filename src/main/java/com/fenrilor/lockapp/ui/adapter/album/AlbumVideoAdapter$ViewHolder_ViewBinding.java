/*
 * Puts a video album row's thumbnail and selection-border ImageViews into the holder's fields when
 * it is built, and sets them back to null on unbind. Construction must come first, and unbind
 * works once: a second call throws because the stored target is already null.
 */
package com.fenrilor.lockapp.ui.adapter.album;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fenrilor.lockapp.R;

public final class AlbumVideoAdapter$ViewHolder_ViewBinding implements Unbinder {
    private AlbumVideoAdapter.ViewHolder target;

    @UiThread
    public AlbumVideoAdapter$ViewHolder_ViewBinding(AlbumVideoAdapter.ViewHolder target, View view) {
        this.target = target;
        target.imvThumbnail = Utils.findRequiredViewAsType(view, R.id.imvThumbnail, "field 'imvThumbnail'", ImageView.class);
        target.imvSelectedBorder = Utils.findRequiredViewAsType(view, R.id.imvSelectedBorder, "field 'imvSelectedBorder'", ImageView.class);
    }

    @Override
    public void unbind() {
        AlbumVideoAdapter.ViewHolder target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // The reference is cleared first, so any later unbind call fails the null check above.
        this.target = null;
        target.imvThumbnail = null;
        target.imvSelectedBorder = null;
    }
}
