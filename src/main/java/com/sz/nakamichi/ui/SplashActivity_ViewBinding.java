/*
 * ButterKnife binding for SplashActivity. The constructor finds three buttons in the source view,
 * stores them in the activity's fields and gives each a debouncing listener that forwards clicks
 * to onBindClick. unbind undoes each step.
 */
package com.sz.nakamichi.ui;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sz.nakamichi.R;

/**
 * Binds the three model buttons of SplashActivity; each click goes to onBindClick.
 */
public class SplashActivity_ViewBinding implements Unbinder {
  private SplashActivity target;

  /**
   * Kept so that unbind can remove this view's listener without looking it up again.
   */
  private View model1View;

  private View model2View;

  private View model3View;

  public SplashActivity_ViewBinding(final SplashActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent from the layout; the text names the field and
    // method in that error.
    view = Utils.findRequiredView(source, R.id.btn_model_1, "field 'mModel1Btn1' and method 'onBindClick'");
    target.mModel1Btn1 = Utils.castView(view, R.id.btn_model_1, "field 'mModel1Btn1'", Button.class);
    model1View = view;
    // DebouncingOnClickListener ignores further clicks until the main thread has run once after a
    // click, so a double tap gives one onBindClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // All three buttons call the same method, which must tell them apart by v's id.
        target.onBindClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_model_2, "field 'mModel1Btn2' and method 'onBindClick'");
    target.mModel1Btn2 = Utils.castView(view, R.id.btn_model_2, "field 'mModel1Btn2'", Button.class);
    model2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBindClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_model_3, "field 'mModel1Btn3' and method 'onBindClick'");
    target.mModel1Btn3 = Utils.castView(view, R.id.btn_model_3, "field 'mModel1Btn3'", Button.class);
    model3View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBindClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    SplashActivity target = this.target;
    // target doubles as the bound flag, so a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mModel1Btn1 = null;
    target.mModel1Btn2 = null;
    target.mModel1Btn3 = null;

    // Removing the listeners drops the anonymous listeners' references to the activity.
    model1View.setOnClickListener(null);
    model1View = null;
    model2View.setOnClickListener(null);
    model2View = null;
    model3View.setOnClickListener(null);
    model3View = null;
  }
}
