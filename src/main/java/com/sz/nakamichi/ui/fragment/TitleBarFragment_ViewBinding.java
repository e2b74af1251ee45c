/*
 * Binds the fragment's view fields to views in its inflated layout and routes taps on the back and
 * connect buttons to onBindClick through debouncing listeners; unbind reverses this and can run
 * once.
 */
package com.sz.nakamichi.ui.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sz.nakamichi.R;

public class TitleBarFragment_ViewBinding implements Unbinder {
  private TitleBarFragment target;

  private View backBtnView;

  private View devConnectBtnView;

  public TitleBarFragment_ViewBinding(final TitleBarFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is missing from the layout, and its message names the
    // field and method being bound.
    view = Utils.findRequiredView(source, R.id.btn_back, "field 'mBackBtn' and method 'onBindClick'");
    target.mBackBtn = Utils.castView(view, R.id.btn_back, "field 'mBackBtn'", Button.class);
    backBtnView = view;
    // The listener is kept in backBtnView so unbind can detach it later.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBindClick(v);
      }
    });
    // Each field is looked up and cast to the declared view type, which fails at bind time rather
    // than at first use.
    target.mTitlebarTv = Utils.findRequiredViewAsType(source, R.id.tv_titlebar, "field 'mTitlebarTv'", TextView.class);
    target.mModelTv = Utils.findRequiredViewAsType(source, R.id.tv_model, "field 'mModelTv'", TextView.class);
    target.mInputBtn = Utils.findRequiredViewAsType(source, R.id.btn_input, "field 'mInputBtn'", Button.class);
    view = Utils.findRequiredView(source, R.id.btn_dev_connect, "field 'mDevConnectBtn' and method 'onBindClick'");
    target.mDevConnectBtn = Utils.castView(view, R.id.btn_dev_connect, "field 'mDevConnectBtn'", Button.class);
    devConnectBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBindClick(v);
      }
    });
    target.mSelfLayout = Utils.findRequiredViewAsType(source, R.id.layout_self, "field 'mSelfLayout'", LinearLayout.class);
    target.ivImage = Utils.findRequiredViewAsType(source, R.id.iv_logo, "field 'ivImage'", ImageView.class);
  }

  @Override
  public void unbind() {
    TitleBarFragment target = this.target;
    // A second unbind finds target already null and throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBackBtn = null;
    target.mTitlebarTv = null;
    target.mModelTv = null;
    target.mInputBtn = null;
    target.mDevConnectBtn = null;
    target.mSelfLayout = null;
    target.ivImage = null;

    // Removing the listeners stops the views from calling back into the fragment after unbind.
    backBtnView.setOnClickListener(null);
    backBtnView = null;
    devConnectBtnView.setOnClickListener(null);
    devConnectBtnView = null;
  }
}
