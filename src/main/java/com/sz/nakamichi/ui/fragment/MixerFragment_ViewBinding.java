/*
 * Looks up MixerFragment's three @BindView LinearLayouts as required views in source and assigns
 * them, then nulls them in unbind. No listeners are attached, so unbind only clears fields.
 */
package com.sz.nakamichi.ui.fragment;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sz.nakamichi.R;

public class MixerFragment_ViewBinding implements Unbinder {
  private MixerFragment target;

  public MixerFragment_ViewBinding(MixerFragment target, View source) {
    this.target = target;

    target.mLlEncrypt = Utils.findRequiredViewAsType(source, R.id.ll_encrypt, "field 'mLlEncrypt'", LinearLayout.class);
    target.mLlChannel4 = Utils.findRequiredViewAsType(source, R.id.ll_channel_4, "field 'mLlChannel4'", LinearLayout.class);
    target.mLlChannel3 = Utils.findRequiredViewAsType(source, R.id.ll_channel_3, "field 'mLlChannel3'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    MixerFragment target = this.target;
    // target is nulled first, so a second unbind throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLlEncrypt = null;
    target.mLlChannel4 = null;
    target.mLlChannel3 = null;
  }
}
