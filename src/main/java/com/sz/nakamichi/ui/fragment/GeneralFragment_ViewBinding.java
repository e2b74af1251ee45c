/*
 * Butter Knife view binder for GeneralFragment. The constructor looks up each required view by id
 * and stores it in the fragment's fields. The three unit labels get a DebouncingOnClickListener
 * that forwards to onBindClick. unbind clears those fields and removes the listeners, and it may
 * run only once.
 */
package com.sz.nakamichi.ui.fragment;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sz.nakamichi.R;
import com.sz.ndspadf.widget.delayView.DelayView;

public class GeneralFragment_ViewBinding implements Unbinder {
  private GeneralFragment target;

  /**
   * Each label view is kept here so that unbind can remove its click listener after the target's
   * fields are cleared.
   */
  private View viewDelayUnitMs;

  private View viewDelayUnitMm;

  private View viewDelayUnitInch;

  public GeneralFragment_ViewBinding(final GeneralFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType uses the quoted text to describe a view that is missing or of the
    // wrong type.
    target.mViewDelay = Utils.findRequiredViewAsType(source, R.id.delay_view, "field 'mViewDelay'", DelayView.class);
    View view;
    // One lookup serves both the field and the click binding, so the label is fetched once and
    // then cast to TextView.
    view = Utils.findRequiredView(source, R.id.tv_delay_unit_ms, "field 'mTvDelayUnitMs' and method 'onBindClick'");
    target.mTvDelayUnitMs = Utils.castView(view, R.id.tv_delay_unit_ms, "field 'mTvDelayUnitMs'", TextView.class);
    viewDelayUnitMs = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBindClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_delay_unit_mm, "field 'mTvDelayUnitMm' and method 'onBindClick'");
    target.mTvDelayUnitMm = Utils.castView(view, R.id.tv_delay_unit_mm, "field 'mTvDelayUnitMm'", TextView.class);
    viewDelayUnitMm = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBindClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_delay_unit_inch, "field 'mTvDelayUnitInch' and method 'onBindClick'");
    target.mTvDelayUnitInch = Utils.castView(view, R.id.tv_delay_unit_inch, "field 'mTvDelayUnitInch'", TextView.class);
    viewDelayUnitInch = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBindClick(v);
      }
    });
    target.mLlEncrypt = Utils.findRequiredViewAsType(source, R.id.ll_encrypt, "field 'mLlEncrypt'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    GeneralFragment target = this.target;
    // Nulling target below makes a second unbind throw instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mViewDelay = null;
    target.mTvDelayUnitMs = null;
    target.mTvDelayUnitMm = null;
    target.mTvDelayUnitInch = null;
    target.mLlEncrypt = null;

    // The listeners hold the fragment, so they are removed along with the field references.
    viewDelayUnitMs.setOnClickListener(null);
    viewDelayUnitMs = null;
    viewDelayUnitMm.setOnClickListener(null);
    viewDelayUnitMm = null;
    viewDelayUnitInch.setOnClickListener(null);
    viewDelayUnitInch = null;
  }
}
