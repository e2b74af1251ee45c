/*
 * Binds the chart view in the fragment's layout to EChartFragment.mChartview and clears it on
 * unbind. The lookup throws if the view is absent or is of another type, and a second unbind
 * throws IllegalStateException.
 */
package com.sz.nakamichi.ui.fragment;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sz.nakamichi.R;
import com.sz.nakamichi.widget.MyChartView;

public class EChartFragment_ViewBinding implements Unbinder {
  private EChartFragment target;

  @UiThread
  public EChartFragment_ViewBinding(EChartFragment target, View source) {
    this.target = target;

    target.mChartview = Utils.findRequiredViewAsType(source, R.id.chartview, "field 'mChartview'", MyChartView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    EChartFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the field, so any later unbind call fails the null check above.
    this.target = null;

    target.mChartview = null;
  }
}
