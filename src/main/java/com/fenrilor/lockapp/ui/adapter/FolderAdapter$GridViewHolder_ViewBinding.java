/*
 * Fills the name TextView of a FolderAdapter.GridViewHolder by looking it up in the grid cell
 * view, and nulls it again on unbind. The constructor does the lookup, and unbind may succeed only
 * once.
 */
package com.fenrilor.lockapp.ui.adapter;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fenrilor.lockapp.R;

public final class FolderAdapter$GridViewHolder_ViewBinding implements Unbinder {
    private FolderAdapter.GridViewHolder target;

    @UiThread
    public FolderAdapter$GridViewHolder_ViewBinding(FolderAdapter.GridViewHolder target, View view) {
        this.target = target;

        // The lookup throws if the cell view has no view with this id, or if that view is not a
        // TextView.
        target.tvFolderName = Utils.findRequiredViewAsType(view, R.id.tvFolderName, "field 'tvFolderName'", TextView.class);
    }

    @Override
    public void unbind() {
        FolderAdapter.GridViewHolder target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Clearing target before the field means a second unbind call hits the null check and
        // throws.
        this.target = null;

        target.tvFolderName = null;
    }
}
