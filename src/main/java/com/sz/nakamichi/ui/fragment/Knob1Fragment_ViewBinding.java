/*
 * Butter Knife binder for Knob1Fragment. The constructor fills the progress bar, knob and value
 * label fields from the source view by id. unbind sets them back to null and clears its own
 * target, so a second call throws.
 */
package com.sz.nakamichi.ui.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sz.nakamichi.R;
import com.sz.ndspadf.widget.KnobView;
import com.sz.ndspadf.widget.ProgressBarView;

public class Knob1Fragment_ViewBinding implements Unbinder {
  private Knob1Fragment target;

  public Knob1Fragment_ViewBinding(Knob1Fragment target, View source) {
    this.target = target;

    target.mViewProgressbar = Utils.findRequiredViewAsType(source, R.id.progressbar_view, "field 'mViewProgressbar'", ProgressBarView.class);
    target.mKnob = Utils.findRequiredViewAsType(source, R.id.knob, "field 'mKnob'", KnobView.class);
    target.mKnobValueTv = Utils.findRequiredViewAsType(source, R.id.tv_knob_value, "field 'mKnobValueTv'", TextView.class);
  }

  @Override
  public void unbind() {
    Knob1Fragment target = this.target;
    // A second unbind would find target null, so it throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mViewProgressbar = null;
    target.mKnob = null;
    target.mKnobValueTv = null;
  }
}
