/*
 * ButterKnife's view binding for the about screen. It fills the activity's view fields from its
 * layout and nulls them again on unbind. Its constructor must run after the activity's content
 * view is set, and unbind may run only once.
 */
package com.fenrilor.lockapp.ui.activity;

import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.gms.ads.AdView;
import com.fenrilor.lockapp.R;

/**
 * Binds AboutUsActivity's six view fields.
 */
public final class AboutUsActivity_ViewBinding implements Unbinder {
  /**
   * Becomes null on unbind. That null marks the binding as cleared.
   */
  private AboutUsActivity target;

  @UiThread
  public AboutUsActivity_ViewBinding(AboutUsActivity target) {
    // Searches the decor view, so setContentView must already have run.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AboutUsActivity_ViewBinding(AboutUsActivity target, View source) {
    this.target = target;

    // Throws when the id is missing or the view has another type. The quoted field name is used in
    // that error message.
    target.adView = Utils.findRequiredViewAsType(source, R.id.adView, "field 'adView'", AdView.class);
    target.layoutDefault = Utils.findRequiredViewAsType(source, R.id.layoutDefault, "field 'layoutDefault'", LinearLayout.class);
    target.layoutWeb = Utils.findRequiredViewAsType(source, R.id.layoutWeb, "field 'layoutWeb'", FrameLayout.class);
    target.pbLoading = Utils.findRequiredViewAsType(source, R.id.pbLoading, "field 'pbLoading'", ProgressBar.class);
    target.wvHelpContent = Utils.findRequiredViewAsType(source, R.id.wvHelpContent, "field 'wvHelpContent'", WebView.class);
    target.tvContent = Utils.findRequiredViewAsType(source, R.id.tvContent, "field 'tvContent'", TextView.class);
  }

  @Override
  public void unbind() {
    AboutUsActivity target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields drops the activity's references to the views after they are gone.
    target.adView = null;
    target.layoutDefault = null;
    target.layoutWeb = null;
    target.pbLoading = null;
    target.wvHelpContent = null;
    target.tvContent = null;
  }
}
