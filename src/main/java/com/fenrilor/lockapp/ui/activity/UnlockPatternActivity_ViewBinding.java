/*
 * Binds twelve views of an UnlockPatternActivity into the activity's fields: the pattern lock
 * view, message and forgot-password texts, an ad view, two email inputs, skip and done buttons, a
 * step view and several layouts. Unbind resets those fields to null. Every id must exist in the
 * layout with the stated type, and unbind may be called only once.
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

import com.andrognito.patternlockview.PatternLockView;
import com.baoyachi.stepview.HorizontalStepView;
import com.google.android.gms.ads.AdView;
import com.fenrilor.lockapp.R;

public final class UnlockPatternActivity_ViewBinding implements Unbinder {
  private UnlockPatternActivity target;

  @UiThread
  public UnlockPatternActivity_ViewBinding(UnlockPatternActivity target) {
    // Resolves views from the decor view, which assumes the activity has already set its content
    // view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public UnlockPatternActivity_ViewBinding(UnlockPatternActivity target, View source) {
    // Remembered so that unbind can find and clear the same activity.
    this.target = target;

    // A missing id or a view of another class makes the lookup throw IllegalStateException, naming
    // the quoted field.
    target.patternLockView = Utils.findRequiredViewAsType(source, R.id.patternLockView, "field 'patternLockView'", PatternLockView.class);
    target.tvMessage = Utils.findRequiredViewAsType(source, R.id.tvMessage, "field 'tvMessage'", TextView.class);
    target.adView = Utils.findRequiredViewAsType(source, R.id.adView, "field 'adView'", AdView.class);
    target.layoutInputEmail = Utils.findRequiredViewAsType(source, R.id.layoutInputEmail, "field 'layoutInputEmail'", LinearLayout.class);
    target.edtInputEmail = Utils.findRequiredViewAsType(source, R.id.edtInputEmail, "field 'edtInputEmail'", EditText.class);
    target.btnSkip = Utils.findRequiredViewAsType(source, R.id.btnSkip, "field 'btnSkip'", Button.class);
    target.btnDone = Utils.findRequiredViewAsType(source, R.id.btnDone, "field 'btnDone'", Button.class);
    target.stepView = Utils.findRequiredViewAsType(source, R.id.stepView, "field 'stepView'", HorizontalStepView.class);
    target.layoutProgressBar = Utils.findRequiredViewAsType(source, R.id.layoutProgressBar, "field 'layoutProgressBar'", LinearLayout.class);
    target.tvForgetPassword = Utils.findRequiredViewAsType(source, R.id.tvForgetPassword, "field 'tvForgetPassword'", TextView.class);
    target.layoutForgetPassword = Utils.findRequiredViewAsType(source, R.id.layoutForgetPassword, "field 'layoutForgetPassword'", LinearLayout.class);
    target.edtEmailForgetPassword = Utils.findRequiredViewAsType(source, R.id.edtEmailForgetPassword, "field 'edtEmailForgetPassword'", EditText.class);
  }

  @Override
  public void unbind() {
    UnlockPatternActivity target = this.target;
    // Throws on a repeat call because target becomes null just below, so the fields are cleared
    // only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Each of the twelve fields set in the constructor is reset here, so any field added there
    // must be cleared here too.
    target.patternLockView = null;
    target.tvMessage = null;
    target.adView = null;
    target.layoutInputEmail = null;
    target.edtInputEmail = null;
    target.btnSkip = null;
    target.btnDone = null;
    target.stepView = null;
    target.layoutProgressBar = null;
    target.tvForgetPassword = null;
    target.layoutForgetPassword = null;
    target.edtEmailForgetPassword = null;
  }
}
