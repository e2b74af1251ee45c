/*
 * Connects a MainFragment's view fields and page click handling to a view tree, and later removes
 * that wiring. The constructor looks up ten required views by id and stores each one in a field of
 * the target. It then finds six page layouts, keeps each in a private field, and gives each a
 * debouncing click listener that forwards to target.onBindClick. unbind must come after
 * construction and may run only once: it nulls the target's fields, removes the six listeners and
 * drops the stored views.
 */
package com.sz.nakamichi.ui.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sz.nakamichi.R;

public class MainFragment_ViewBinding implements Unbinder {
  /**
   * Holds the fragment until unbind. When it is null, the bindings are cleared and a second unbind
   * throws.
   */
  private MainFragment target;

  /**
   * Each of the six page views is kept only so that unbind can remove the listener set on it.
   */
  private View viewPageOutput;

  private View viewPageGeneral;

  private View viewPageEq;

  private View viewPageMixer;

  private View viewPageSetting;

  private View viewPageMusicplayer;

  /**
   * source must contain every id looked up here. The quoted description is the text ButterKnife
   * uses in its error when a required view is absent or has the wrong type.
   */
  public MainFragment_ViewBinding(final MainFragment target, View source) {
    this.target = target;

    // This local is reused for each of the six page lookups. Each view is stored in its own field
    // before the next lookup overwrites it.
    View view;
    target.mInputBtn = Utils.findRequiredViewAsType(source, R.id.btn_input, "field 'mInputBtn'", Button.class);
    target.mVol1Tv = Utils.findRequiredViewAsType(source, R.id.tv_vol_1, "field 'mVol1Tv'", TextView.class);
    target.mVol1TitleTv = Utils.findRequiredViewAsType(source, R.id.tv_vol_1_title, "field 'mVol1TitleTv'", TextView.class);
    target.mVol2Tv = Utils.findRequiredViewAsType(source, R.id.tv_vol_2, "field 'mVol2Tv'", TextView.class);
    target.mVolEq1Tv = Utils.findRequiredViewAsType(source, R.id.tv_vol_eq_1, "field 'mVolEq1Tv'", TextView.class);
    target.mVolEq2Tv = Utils.findRequiredViewAsType(source, R.id.tv_vol_eq_2, "field 'mVolEq2Tv'", TextView.class);
    target.mVolEq3Tv = Utils.findRequiredViewAsType(source, R.id.tv_vol_eq_3, "field 'mVolEq3Tv'", TextView.class);
    target.mBtnInput1 = Utils.findRequiredViewAsType(source, R.id.btn_input_1, "field 'mBtnInput1'", Button.class);
    target.mLlRegister = Utils.findRequiredViewAsType(source, R.id.ll_register, "field 'mLlRegister'", LinearLayout.class);
    target.mLlBassVol = Utils.findRequiredViewAsType(source, R.id.ll_bass_vol, "field 'mLlBassVol'", LinearLayout.class);
    // All six pages share one handler and pass the clicked view v, so onBindClick has to tell the
    // pages apart from the view it receives.
    view = Utils.findRequiredView(source, R.id.layout_page_output, "method 'onBindClick'");
    viewPageOutput = view;
    // ButterKnife's debouncing listener ignores further clicks until a re-enable post has run on
    // the main thread, so a quick double tap calls onBindClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBindClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_page_general, "method 'onBindClick'");
    viewPageGeneral = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBindClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_page_eq, "method 'onBindClick'");
    viewPageEq = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBindClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_page_mixer, "method 'onBindClick'");
    viewPageMixer = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBindClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_page_setting, "method 'onBindClick'");
    viewPageSetting = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBindClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_page_musicplayer, "method 'onBindClick'");
    viewPageMusicplayer = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBindClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    MainFragment target = this.target;
    // target is copied to a local and the field is nulled first, so a repeated unbind fails here
    // before touching any view.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mInputBtn = null;
    target.mVol1Tv = null;
    target.mVol1TitleTv = null;
    target.mVol2Tv = null;
    target.mVolEq1Tv = null;
    target.mVolEq2Tv = null;
    target.mVolEq3Tv = null;
    target.mBtnInput1 = null;
    target.mLlRegister = null;
    target.mLlBassVol = null;

    // The anonymous listeners capture target, so they are detached before the references are
    // dropped. Otherwise a view that outlives this binder would still reach the fragment.
    viewPageOutput.setOnClickListener(null);
    viewPageOutput = null;
    viewPageGeneral.setOnClickListener(null);
    viewPageGeneral = null;
    viewPageEq.setOnClickListener(null);
    viewPageEq = null;
    viewPageMixer.setOnClickListener(null);
    viewPageMixer = null;
    viewPageSetting.setOnClickListener(null);
    viewPageSetting = null;
    viewPageMusicplayer.setOnClickListener(null);
    viewPageMusicplayer = null;
  }
}
