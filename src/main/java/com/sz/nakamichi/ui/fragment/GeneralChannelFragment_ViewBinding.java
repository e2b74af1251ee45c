/*
 * Connects GeneralChannelFragment's six text views and its row layout to the inflated layout, and
 * forwards clicks on that row to onBindClick with the clicked view. The constructor stores each
 * view it finds in the fragment's fields. unbind, which may run only once, nulls those fields and
 * removes the row's click listener.
 */
package com.sz.nakamichi.ui.fragment;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sz.nakamichi.R;

public class GeneralChannelFragment_ViewBinding implements Unbinder {
  private GeneralChannelFragment target;

  /**
   * Kept only so that unbind can remove the listener set on the row.
   */
  private View layoutGeneralChView;

  public GeneralChannelFragment_ViewBinding(final GeneralChannelFragment target, View source) {
    this.target = target;

    target.mGeneralChLabelTv = Utils.findRequiredViewAsType(source, R.id.tv_general_ch_label, "field 'mGeneralChLabelTv'", TextView.class);
    target.mRouterTv = Utils.findRequiredViewAsType(source, R.id.tv_router, "field 'mRouterTv'", TextView.class);
    target.mGainTv = Utils.findRequiredViewAsType(source, R.id.tv_gain, "field 'mGainTv'", TextView.class);
    target.mDelayMsTv = Utils.findRequiredViewAsType(source, R.id.tv_delay_ms, "field 'mDelayMsTv'", TextView.class);
    target.mDelayMmTv = Utils.findRequiredViewAsType(source, R.id.tv_delay_mm, "field 'mDelayMmTv'", TextView.class);
    target.mDelayInchTv = Utils.findRequiredViewAsType(source, R.id.tv_delay_inch, "field 'mDelayInchTv'", TextView.class);
    View view;
    // The row is looked up once and serves both as mLayoutGeneralCh and as the click source. A
    // missing id or a view that is not a LinearLayout throws with this description.
    view = Utils.findRequiredView(source, R.id.layout_general_ch, "field 'mLayoutGeneralCh' and method 'onBindClick'");
    target.mLayoutGeneralCh = Utils.castView(view, R.id.layout_general_ch, "field 'mLayoutGeneralCh'", LinearLayout.class);
    layoutGeneralChView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBindClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    GeneralChannelFragment target = this.target;
    // A second unbind throws, because the first call nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mGeneralChLabelTv = null;
    target.mRouterTv = null;
    target.mGainTv = null;
    target.mDelayMsTv = null;
    target.mDelayMmTv = null;
    target.mDelayInchTv = null;
    target.mLayoutGeneralCh = null;

    layoutGeneralChView.setOnClickListener(null);
    layoutGeneralChView = null;
  }
}
