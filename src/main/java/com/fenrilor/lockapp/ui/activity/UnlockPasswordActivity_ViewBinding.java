/*
 * Finds fourteen views of an UnlockPasswordActivity and assigns them to the activity's fields: the
 * PIN lock view and its indicator dots, a step view, an ad view, the message and forgot-password
 * texts, two email inputs, skip and done buttons, and several layouts. Unbind nulls the same
 * fields. A single constructor call pairs with at most one unbind, and the layout must contain
 * every id or binding throws.
 */
package com.fenrilor.lockapp.ui.activity;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.andrognito.pinlockview.IndicatorDots;
import com.andrognito.pinlockview.PinLockView;
import com.baoyachi.stepview.HorizontalStepView;
import com.google.android.gms.ads.AdView;
import com.fenrilor.lockapp.R;

public final class UnlockPasswordActivity_ViewBinding implements Unbinder {
  private UnlockPasswordActivity target;

  @UiThread
  public UnlockPasswordActivity_ViewBinding(UnlockPasswordActivity target) {
    // Falls back to the decor view as root, so this form is only usable after the activity's
    // content view is set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public UnlockPasswordActivity_ViewBinding(UnlockPasswordActivity target, View source) {
    // Stored so that unbind can later reach the activity whose fields it must clear.
    this.target = target;

    target.pinLockView = Utils.findRequiredViewAsType(source, R.id.pinLockView, "field 'pinLockView'", PinLockView.class);
    // The layout id indicator_dots differs from the field name indicatorDots; the quoted text
    // names the Java field, so a failure message points at indicatorDots.
    target.indicatorDots = Utils.findRequiredViewAsType(source, R.id.indicator_dots, "field 'indicatorDots'", IndicatorDots.class);
    target.adView = Utils.findRequiredViewAsType(source, R.id.adView, "field 'adView'", AdView.class);
    target.tvMessage = Utils.findRequiredViewAsType(source, R.id.tvMessage, "field 'tvMessage'", TextView.class);
    target.layoutInputEmail = Utils.findRequiredViewAsType(source, R.id.layoutInputEmail, "field 'layoutInputEmail'", LinearLayout.class);
    target.edtInputEmail = Utils.findRequiredViewAsType(source, R.id.edtInputEmail, "field 'edtInputEmail'", EditText.class);
    target.btnSkip = Utils.findRequiredViewAsType(source, R.id.btnSkip, "field 'btnSkip'", Button.class);
    target.btnDone = Utils.findRequiredViewAsType(source, R.id.btnDone, "field 'btnDone'", Button.class);
    target.layoutPinLockView = Utils.findRequiredViewAsType(source, R.id.layoutPinLockView, "field 'layoutPinLockView'", LinearLayout.class);
    target.stepView = Utils.findRequiredViewAsType(source, R.id.stepView, "field 'stepView'", HorizontalStepView.class);
    target.layoutProgressBar = Utils.findRequiredViewAsType(source, R.id.layoutProgressBar, "field 'layoutProgressBar'", LinearLayout.class);
    target.tvForgetPassword = Utils.findRequiredViewAsType(source, R.id.tvForgetPassword, "field 'tvForgetPassword'", TextView.class);
    target.layoutForgetPassword = Utils.findRequiredViewAsType(source, R.id.layoutForgetPassword, "field 'layoutForgetPassword'", LinearLayout.class);
    target.edtEmailForgetPassword = Utils.findRequiredViewAsType(source, R.id.edtEmailForgetPassword, "field 'edtEmailForgetPassword'", EditText.class);
  }

  @Override
  public void unbind() {
    UnlockPasswordActivity target = this.target;
    // The null check turns a second unbind into an IllegalStateException, since target is cleared
    // right after it.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The fourteen assignments mirror the constructor one for one; a view added there needs a
    // matching null here.
    target.pinLockView = null;
    target.indicatorDots = null;
    target.adView = null;
    target.tvMessage = null;
    target.layoutInputEmail = null;
    target.edtInputEmail = null;
    target.btnSkip = null;
    target.btnDone = null;
    target.layoutPinLockView = null;
    target.stepView = null;
    target.layoutProgressBar = null;
    target.tvForgetPassword = null;
    target.layoutForgetPassword = null;
    target.edtEmailForgetPassword = null;
  }
}
