/*
 * Fills HelpActivity's eleven view fields from the layout by id and later sets them all back to
 * null. Each lookup goes through ButterKnife's findRequiredViewAsType, which throws if the id is
 * absent under source and names the field in its message using the third argument. The
 * constructors are marked for the UI thread, and each binding can be unbound once.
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
 * Binds HelpActivity's web view, its three static title and content pairs, the spinner, the ad
 * and the two layouts it switches between.
 */
public final class HelpActivity_ViewBinding implements Unbinder {
  private HelpActivity target;

  @UiThread
  public HelpActivity_ViewBinding(HelpActivity target) {
    // The window's decor view is the search root, so any view in the activity's content can be
    // found, but only after setContentView has run.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public HelpActivity_ViewBinding(HelpActivity target, View source) {
    this.target = target;

    target.wvHelpContent = Utils.findRequiredViewAsType(source, R.id.wvHelpContent, "field 'wvHelpContent'", WebView.class);
    target.tvTitle1 = Utils.findRequiredViewAsType(source, R.id.tvTitle1, "field 'tvTitle1'", TextView.class);
    target.tvContent1 = Utils.findRequiredViewAsType(source, R.id.tvContent1, "field 'tvContent1'", TextView.class);
    target.tvTitle2 = Utils.findRequiredViewAsType(source, R.id.tvTitle2, "field 'tvTitle2'", TextView.class);
    target.tvContent2 = Utils.findRequiredViewAsType(source, R.id.tvContent2, "field 'tvContent2'", TextView.class);
    target.tvTitle3 = Utils.findRequiredViewAsType(source, R.id.tvTitle3, "field 'tvTitle3'", TextView.class);
    target.tvContent3 = Utils.findRequiredViewAsType(source, R.id.tvContent3, "field 'tvContent3'", TextView.class);
    target.pbLoading = Utils.findRequiredViewAsType(source, R.id.pbLoading, "field 'pbLoading'", ProgressBar.class);
    target.adView = Utils.findRequiredViewAsType(source, R.id.adView, "field 'adView'", AdView.class);
    // layoutDefault and layoutWeb are the two containers the activity switches between: the
    // built-in text or the web page, never both visible.
    target.layoutDefault = Utils.findRequiredViewAsType(source, R.id.layoutDefault, "field 'layoutDefault'", LinearLayout.class);
    target.layoutWeb = Utils.findRequiredViewAsType(source, R.id.layoutWeb, "field 'layoutWeb'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    HelpActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target before the fields means a repeated unbind hits the check above and throws.
    this.target = null;

    target.wvHelpContent = null;
    target.tvTitle1 = null;
    target.tvContent1 = null;
    target.tvTitle2 = null;
    target.tvContent2 = null;
    target.tvTitle3 = null;
    target.tvContent3 = null;
    target.pbLoading = null;
    target.adView = null;
    target.layoutDefault = null;
    target.layoutWeb = null;
  }
}
