/*
 * Connects EQSetUpFragment's buttons, text view and scroll view to the views in its inflated
 * layout, and routes clicks on four of those buttons to the fragment's handler methods. The
 * constructor looks up each required view by id, casts it to the field's type and stores it in the
 * fragment. unbind later nulls those fields and removes the click listeners. The fragment's bound
 * fields and handlers therefore only work between construction and unbind, and unbind may run only
 * once.
 */
package com.sz.nakamichi.ui.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sz.nakamichi.R;

public class EQSetUpFragment_ViewBinding implements Unbinder {
  /**
   * Held until unbind runs; a null here marks the bindings as already cleared.
   */
  private EQSetUpFragment target;

  /**
   * These four views are kept only so that unbind can remove the click listeners set on them.
   */
  private View eqResetView;

  private View eqPassView;

  private View peqUpView;

  private View peqDownView;

  public EQSetUpFragment_ViewBinding(final EQSetUpFragment target, View source) {
    this.target = target;

    View view;
    // If the id is missing or the view has the wrong type, the lookup throws, naming the field and
    // method from this description string.
    view = Utils.findRequiredView(source, R.id.btn_eq_reset, "field 'mEqResetBtn' and method 'btn_eq_reset'");
    target.mEqResetBtn = Utils.castView(view, R.id.btn_eq_reset, "field 'mEqResetBtn'", Button.class);
    eqResetView = view;
    // The debouncing listener lets only one click through per burst of taps within a single frame,
    // so a quick double tap calls btn_eq_reset once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.btn_eq_reset();
      }
    });
    target.mPeqModeBtn = Utils.findRequiredViewAsType(source, R.id.btn_peq_mode, "field 'mPeqModeBtn'", Button.class);
    view = Utils.findRequiredView(source, R.id.btn_eq_pass, "field 'mEqPassBtn' and method 'btn_eq_pass'");
    target.mEqPassBtn = Utils.castView(view, R.id.btn_eq_pass, "field 'mEqPassBtn'", Button.class);
    eqPassView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // btn_eq_pass and btn_peq_down receive the clicked view; the other two handlers take no
        // argument.
        target.btn_eq_pass(v);
      }
    });
    target.mPeqParamsTv = Utils.findRequiredViewAsType(source, R.id.tv_peq_params, "field 'mPeqParamsTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_peq_up, "field 'mPeqUpBtn' and method 'btn_peq_up'");
    target.mPeqUpBtn = Utils.castView(view, R.id.btn_peq_up, "field 'mPeqUpBtn'", Button.class);
    peqUpView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.btn_peq_up();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_peq_down, "field 'mPeqDownBtn' and method 'btn_peq_down'");
    target.mPeqDownBtn = Utils.castView(view, R.id.btn_peq_down, "field 'mPeqDownBtn'", Button.class);
    peqDownView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.btn_peq_down(v);
      }
    });
    target.mPeqSubBtn = Utils.findRequiredViewAsType(source, R.id.btn_peq_sub, "field 'mPeqSubBtn'", Button.class);
    target.mPeqAddBtn = Utils.findRequiredViewAsType(source, R.id.btn_peq_add, "field 'mPeqAddBtn'", Button.class);
    target.mPeqScrollview = Utils.findRequiredViewAsType(source, R.id.peq_scrollview, "field 'mPeqScrollview'", HorizontalScrollView.class);
    target.mTvBypassCover1 = Utils.findRequiredViewAsType(source, R.id.tv_bypass_cover_1, "field 'mTvBypassCover1'", Button.class);
    target.mTvBypassCover = Utils.findRequiredViewAsType(source, R.id.tv_bypass_cover, "field 'mTvBypassCover'", Button.class);
  }

  @Override
  public void unbind() {
    EQSetUpFragment target = this.target;
    // A second unbind throws here instead of failing on the already nulled fields below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEqResetBtn = null;
    target.mPeqModeBtn = null;
    target.mEqPassBtn = null;
    target.mPeqParamsTv = null;
    target.mPeqUpBtn = null;
    target.mPeqDownBtn = null;
    target.mPeqSubBtn = null;
    target.mPeqAddBtn = null;
    target.mPeqScrollview = null;
    target.mTvBypassCover1 = null;
    target.mTvBypassCover = null;

    // Clearing the listeners drops each view's reference to its anonymous listener, which holds
    // the fragment.
    eqResetView.setOnClickListener(null);
    eqResetView = null;
    eqPassView.setOnClickListener(null);
    eqPassView = null;
    peqUpView.setOnClickListener(null);
    peqUpView = null;
    peqDownView.setOnClickListener(null);
    peqDownView = null;
  }
}
