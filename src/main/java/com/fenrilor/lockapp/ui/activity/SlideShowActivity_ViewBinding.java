/*
 * Wires the ten views of a SlideShowActivity, namely the image pager, the navigation, delete,
 * unlock, share and rotate buttons and the two container layouts, into the activity's fields.
 * Unbind later nulls the same ten fields. The constructor call comes first and unbind runs once at
 * most.
 */
package com.fenrilor.lockapp.ui.activity;

import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fenrilor.lockapp.R;

public final class SlideShowActivity_ViewBinding implements Unbinder {
  private SlideShowActivity target;

  @UiThread
  public SlideShowActivity_ViewBinding(SlideShowActivity target) {
    // Uses the whole decor view as the search root, which only works once the activity has set its
    // content view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SlideShowActivity_ViewBinding(SlideShowActivity target, View source) {
    // The target is kept so that unbind knows which activity's fields to clear.
    this.target = target;

    // Each lookup throws IllegalStateException if the id is absent or the view has another type;
    // the quoted string only names the field in that message.
    target.pagerImageSlider = Utils.findRequiredViewAsType(source, R.id.pagerImageSlider, "field 'pagerImageSlider'", ViewPager.class);
    target.btnPrevious = Utils.findRequiredViewAsType(source, R.id.btnPrevious, "field 'btnPrevious'", RelativeLayout.class);
    target.btnNext = Utils.findRequiredViewAsType(source, R.id.btnNext, "field 'btnNext'", RelativeLayout.class);
    target.btnDelete = Utils.findRequiredViewAsType(source, R.id.btnDelete, "field 'btnDelete'", RelativeLayout.class);
    target.layoutControl = Utils.findRequiredViewAsType(source, R.id.layoutControl, "field 'layoutControl'", LinearLayout.class);
    target.layoutRootContainer = Utils.findRequiredViewAsType(source, R.id.layoutRootContainer, "field 'layoutRootContainer'", FrameLayout.class);
    target.btnUnlock = Utils.findRequiredViewAsType(source, R.id.btnUnlock, "field 'btnUnlock'", RelativeLayout.class);
    target.btnShare = Utils.findRequiredViewAsType(source, R.id.btnShare, "field 'btnShare'", RelativeLayout.class);
    target.btnRotateLeft = Utils.findRequiredViewAsType(source, R.id.btnRotateLeft, "field 'btnRotateLeft'", RelativeLayout.class);
    target.btnRotateRight = Utils.findRequiredViewAsType(source, R.id.btnRotateRight, "field 'btnRotateRight'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    SlideShowActivity target = this.target;
    // Repeated unbind is an error rather than a no-op, because target is set to null just below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every field assigned in the constructor is nulled here, so the activity holds no view
    // references after unbinding.
    target.pagerImageSlider = null;
    target.btnPrevious = null;
    target.btnNext = null;
    target.btnDelete = null;
    target.layoutControl = null;
    target.layoutRootContainer = null;
    target.btnUnlock = null;
    target.btnShare = null;
    target.btnRotateLeft = null;
    target.btnRotateRight = null;
  }
}
