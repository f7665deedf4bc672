/*
 * Fills the name and last-modified TextViews of a FolderAdapter.ListViewHolder from the list row
 * view, and nulls both on unbind. Binding happens once in the constructor. After the first unbind,
 * any later unbind throws IllegalStateException.
 */
package com.fenrilor.lockapp.ui.adapter;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fenrilor.lockapp.R;

public final class FolderAdapter$ListViewHolder_ViewBinding implements Unbinder {
    private FolderAdapter.ListViewHolder target;

    @UiThread
    public FolderAdapter$ListViewHolder_ViewBinding(FolderAdapter.ListViewHolder target, View view) {
        this.target = target;

        target.tvFolderName = Utils.findRequiredViewAsType(view, R.id.tvFolderName, "field 'tvFolderName'", TextView.class);
        // Each lookup fails with an exception if the row layout lacks this id or the view there is
        // not a TextView.
        target.tvLastModified = Utils.findRequiredViewAsType(view, R.id.tvLastModified, "field 'tvLastModified'", TextView.class);
    }

    @Override
    public void unbind() {
        FolderAdapter.ListViewHolder target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Nulling target first makes later unbind calls fail rather than touch the holder again.
        this.target = null;

        target.tvFolderName = null;
        target.tvLastModified = null;
    }
}
