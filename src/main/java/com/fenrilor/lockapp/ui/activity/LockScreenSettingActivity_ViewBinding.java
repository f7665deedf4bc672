/*
 * Binds LockScreenSettingActivity's pattern and password buttons, its security-type radio group
 * and its ad view from a source view, and clears them in unbind. The one-argument constructor uses
 * the activity's decor view, so the content view must already be set, and a missing id makes the
 * lookup throw.
 */
package com.fenrilor.lockapp.ui.activity;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.gms.ads.AdView;
import com.fenrilor.lockapp.R;

/**
 * Binds LockScreenSettingActivity's two buttons, the security-type group and the ad view.
 */
public final class LockScreenSettingActivity_ViewBinding implements Unbinder {
  private LockScreenSettingActivity target;

  @UiThread
  public LockScreenSettingActivity_ViewBinding(LockScreenSettingActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LockScreenSettingActivity_ViewBinding(LockScreenSettingActivity target, View source) {
    this.target = target;

    target.btnUnlockPattern = Utils.findRequiredViewAsType(source, R.id.btnUnlockPattern, "field 'btnUnlockPattern'", Button.class);
    target.btnUnlockPassword = Utils.findRequiredViewAsType(source, R.id.btnUnlockPassword, "field 'btnUnlockPassword'", Button.class);
    target.radioGroup = Utils.findRequiredViewAsType(source, R.id.radio_security_type, "field 'radioGroup'", RadioGroup.class);
    // This ad view comes from the adMobView id, not the adView id that the home and help bindings
    // use.
    target.adView = Utils.findRequiredViewAsType(source, R.id.adMobView, "field 'adView'", AdView.class);
  }

  @Override
  public void unbind() {
    LockScreenSettingActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnUnlockPattern = null;
    target.btnUnlockPassword = null;
    target.radioGroup = null;
    target.adView = null;
  }
}
