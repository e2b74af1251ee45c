package com.sz.nakamichi.ui.fragment;

/**
 * Runnable that carries the fragment and fifteen captured values. When run, it passes them
 * unchanged and in the same order to the fragment method it calls. Constructor and call order must
 * match that method's parameters: three ints, two strings, then ten ints.
 */
public final /* synthetic */ class SettingFragment$$ExternalSyntheticLambda9 implements Runnable {
  public final /* synthetic */ SettingFragment f$0;
  public final /* synthetic */ int f$1;
  public final /* synthetic */ int f$2;
  public final /* synthetic */ int f$3;
  public final /* synthetic */ String f$4;
  public final /* synthetic */ String f$5;
  public final /* synthetic */ int f$6;
  public final /* synthetic */ int f$7;
  public final /* synthetic */ int f$8;
  public final /* synthetic */ int f$9;
  public final /* synthetic */ int f$10;
  public final /* synthetic */ int f$11;
  public final /* synthetic */ int f$12;
  public final /* synthetic */ int f$13;
  public final /* synthetic */ int f$14;
  public final /* synthetic */ int f$15;

  public /* synthetic */ SettingFragment$$ExternalSyntheticLambda9(SettingFragment settingFragment,
      int i, int i2, int i3, String str, String str2, int i4, int i5, int i6, int i7, int i8, int i9,
      int i10, int i11, int i12, int i13) {
    this.f$0 = settingFragment;
    this.f$1 = i;
    this.f$2 = i2;
    this.f$3 = i3;
    this.f$4 = str;
    this.f$5 = str2;
    this.f$6 = i4;
    this.f$7 = i5;
    this.f$8 = i6;
    this.f$9 = i7;
    this.f$10 = i8;
    this.f$11 = i9;
    this.f$12 = i10;
    this.f$13 = i11;
    this.f$14 = i12;
    this.f$15 = i13;
  }

  @Override
  public final void run() {
    this.f$0._lambda$getSettings$5$com_sz_nakamichi_ui_fragment_SettingFragment(this.f$1, this.f$2, this.f$3, this.f$4, this.f$5, this.f$6, this.f$7, this.f$8, this.f$9, this.f$10, this.f$11, this.f$12, this.f$13, this.f$14, this.f$15);
  }
}
