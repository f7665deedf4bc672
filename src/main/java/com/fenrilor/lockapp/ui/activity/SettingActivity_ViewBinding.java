/*
 * Looks up three views of a SettingActivity by resource id and stores them in the activity's
 * fields, then sets those fields back to null on unbind. The constructor has to run after the
 * activity's layout is in place, and each instance can be unbound only once.
 */
package com.fenrilor.lockapp.ui.activity;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Switch;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.gms.ads.AdView;
import com.fenrilor.lockapp.R;

public final class SettingActivity_ViewBinding implements Unbinder {
  private SettingActivity target;

  @UiThread
  public SettingActivity_ViewBinding(SettingActivity target) {
    // Searches from the window's decor view, so the content view must already be set or the
    // required lookups below throw.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SettingActivity_ViewBinding(SettingActivity target, View source) {
    this.target = target;

    target.swHideApp = Utils.findRequiredViewAsType(source, R.id.swHideApp, "field 'swHideApp'", Switch.class);
    target.adView = Utils.findRequiredViewAsType(source, R.id.adView, "field 'adView'", AdView.class);
    target.btnVersionApp = Utils.findRequiredViewAsType(source, R.id.btnVersionApp, "field 'btnVersionApp'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    SettingActivity target = this.target;
    // Clearing this.target first makes a second unbind fail here instead of nulling fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.swHideApp = null;
    target.adView = null;
    target.btnVersionApp = null;
  }
}
