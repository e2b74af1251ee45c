package com.sz.nakamichi.ui.fragment;

/**
 * Runnable that carries the fragment and fifteen captured values. When run, it passes them
 * unchanged and in the same order to the fragment method it calls. Constructor and call order must
 * match that method's parameters: three ints, two strings, then ten ints.
 */
public final class ShowSettingsTask implements Runnable {
  public final SettingFragment fragment;
  public final int shutdown;
  public final int startup;
  public final int attenuation;
  public final String effect;
  public final String defaultSource;
  public final int noisegate;
  public final int volUsb;
  public final int volBt;
  public final int volOpt;
  public final int volAptx;
  public final int volRadio;
  public final int volBtPhone;
  public final int volAux;
  public final int volHigh;
  public final int volUac;

  public ShowSettingsTask(SettingFragment fragment, int shutdown, int startup, int attenuation,
      String effect, String defaultSource, int noisegate, int volUsb, int volBt, int volOpt,
      int volAptx, int volRadio, int volBtPhone, int volAux, int volHigh, int volUac) {
    this.fragment = fragment;
    this.shutdown = shutdown;
    this.startup = startup;
    this.attenuation = attenuation;
    this.effect = effect;
    this.defaultSource = defaultSource;
    this.noisegate = noisegate;
    this.volUsb = volUsb;
    this.volBt = volBt;
    this.volOpt = volOpt;
    this.volAptx = volAptx;
    this.volRadio = volRadio;
    this.volBtPhone = volBtPhone;
    this.volAux = volAux;
    this.volHigh = volHigh;
    this.volUac = volUac;
  }

  @Override
  public final void run() {
    this.fragment.showSettings(this.shutdown, this.startup, this.attenuation, this.effect,
        this.defaultSource, this.noisegate, this.volUsb, this.volBt, this.volOpt, this.volAptx,
        this.volRadio, this.volBtPhone, this.volAux, this.volHigh, this.volUac);
  }
}
