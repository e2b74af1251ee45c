/*
 * Connects an OutputChannelFragment to its inflated layout. The constructor stores the twelve
 * required views under source, typed, in the fragment's fields without attaching listeners, since
 * the fragment wires its own. unbind nulls those fields again and throws if it is called twice.
 */
package com.sz.nakamichi.ui.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sz.nakamichi.R;

public class OutputChannelFragment_ViewBinding implements Unbinder {
  /**
   * Null after unbind, which is what the guard in unbind checks.
   */
  private OutputChannelFragment target;

  public OutputChannelFragment_ViewBinding(OutputChannelFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if an id is missing or the view has another class, so the
    // layout must contain all twelve ids.
    target.mTvOutputChLabel = Utils.findRequiredViewAsType(source, R.id.tv_output_ch_label, "field 'mTvOutputChLabel'", TextView.class);
    target.mTvRouter = Utils.findRequiredViewAsType(source, R.id.tv_router, "field 'mTvRouter'", TextView.class);
    target.mLayoutVolOutput = Utils.findRequiredViewAsType(source, R.id.layout_vol_output, "field 'mLayoutVolOutput'", LinearLayout.class);
    target.mBtnSpkMute = Utils.findRequiredViewAsType(source, R.id.btn_spk_mute, "field 'mBtnSpkMute'", ImageView.class);
    target.mBtnPhase = Utils.findRequiredViewAsType(source, R.id.btn_phase, "field 'mBtnPhase'", ImageView.class);
    target.mTvGain = Utils.findRequiredViewAsType(source, R.id.tv_gain, "field 'mTvGain'", TextView.class);
    target.mSeekbarVol = Utils.findRequiredViewAsType(source, R.id.seekbar_vol, "field 'mSeekbarVol'", SeekBar.class);
    target.mLayoutOutputCh = Utils.findRequiredViewAsType(source, R.id.layout_output_ch, "field 'mLayoutOutputCh'", LinearLayout.class);
    target.mTvEnableCover = Utils.findRequiredViewAsType(source, R.id.tv_enable_cover, "field 'mTvEnableCover'", TextView.class);
    target.mTvPhase = Utils.findRequiredViewAsType(source, R.id.tv_phase, "field 'mTvPhase'", TextView.class);
    target.mTvPhaseTitle = Utils.findRequiredViewAsType(source, R.id.tv_phase_title, "field 'mTvPhaseTitle'", TextView.class);
    target.mSeekbarPhase = Utils.findRequiredViewAsType(source, R.id.seekbar_phase, "field 'mSeekbarPhase'", SeekBar.class);
  }

  @Override
  public void unbind() {
    OutputChannelFragment target = this.target;
    // Stops a second unbind from clearing a fragment that may since have been rebound.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields lets the views be collected while the fragment instance lives on.
    target.mTvOutputChLabel = null;
    target.mTvRouter = null;
    target.mLayoutVolOutput = null;
    target.mBtnSpkMute = null;
    target.mBtnPhase = null;
    target.mTvGain = null;
    target.mSeekbarVol = null;
    target.mLayoutOutputCh = null;
    target.mTvEnableCover = null;
    target.mTvPhase = null;
    target.mTvPhaseTitle = null;
    target.mSeekbarPhase = null;
  }
}
