/*
 * Stores the OutputFragment's link, bridge and reset buttons and its encrypt layout from the
 * inflated view into its fields, and nulls them again in unbind. Any missing or mistyped id throws
 * during construction, and a second unbind throws.
 */
package com.sz.nakamichi.ui.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sz.nakamichi.R;

public class OutputFragment_ViewBinding implements Unbinder {
  private OutputFragment target;

  public OutputFragment_ViewBinding(OutputFragment target, View source) {
    this.target = target;

    target.mBtnLink = Utils.findRequiredViewAsType(source, R.id.btn_link, "field 'mBtnLink'", Button.class);
    target.mBtnBridge = Utils.findRequiredViewAsType(source, R.id.btn_bridge, "field 'mBtnBridge'", Button.class);
    target.mBtnReset = Utils.findRequiredViewAsType(source, R.id.btn_reset, "field 'mBtnReset'", Button.class);
    target.mLlEncrypt = Utils.findRequiredViewAsType(source, R.id.ll_encrypt, "field 'mLlEncrypt'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    OutputFragment target = this.target;
    // A null target means unbind already ran.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBtnLink = null;
    target.mBtnBridge = null;
    target.mBtnReset = null;
    target.mLlEncrypt = null;
  }
}
