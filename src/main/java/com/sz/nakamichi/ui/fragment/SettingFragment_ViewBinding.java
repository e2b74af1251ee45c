/*
 * Connects a SettingFragment to the views of its settings layout and later disconnects it. The
 * constructor looks up each view by id inside the given root and writes it into the matching
 * fragment field. For clickable views it also attaches a debounced listener that forwards to the
 * fragment's onBindClick, and keeps the view in a private field of this object. unbind is the only
 * other method and may run once after construction: it clears the stored fragment reference, nulls
 * every fragment field the constructor wrote, and detaches each listener through those private
 * fields. The fragment fields are assigned directly from this class, so the fragment must declare
 * them with at least package access in this package.
 */
package com.sz.nakamichi.ui.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sz.nakamichi.R;

/**
 * Holds the bound fragment plus one untyped reference per clickable view. The target field doubles
 * as the bound flag: it is non-null from construction until unbind and null afterwards.
 */
public class SettingFragment_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and cleared by unbind; unbind reads it to find the fragment and to
   * refuse a second call.
   */
  private SettingFragment target;

  /**
   * The View fields below are used only by unbind, which removes each one's listener and drops the
   * reference. Views bound without a listener need no such copy because nothing on them has to be
   * detached.
   */
  private View tvInputDefaultView;

  private View btnNoiseGateSubView;

  private View btnNoiseGateAddView;

  private View btnSetupModeView;

  private View btnSaveModeView;

  private View btnDeleteModeView;

  private View btnConfigWifiView;

  private View btnCallModeView;

  private View btnLocalEfxView;

  private View btnResetFactoryView;

  private View tvStartup1View;

  private View tvShutdown1View;

  private View ivDynamicBassView;

  private View btnEncryptView;

  private View btnSwcView;

  private View ivPowerAmpView;

  private View tvModeSelectView;

  private View tvVsStateView;

  /**
   * This is the only reference to the btn_high_sensitivity view: the fragment gets no field for
   * it, only its clicks through onBindClick.
   */
  private View btnHighSensitivityView;

  /**
   * source is the root searched for every id, so it must be the inflated settings layout that
   * holds all of them. Each lookup is required: an absent id, or a view that is not of the
   * requested class, makes the library throw IllegalStateException naming the field from the
   * description string. In that case the constructor stops partway, with earlier fields already
   * set and earlier listeners already attached.
   */
  public SettingFragment_ViewBinding(final SettingFragment target, View source) {
    // Stored before any lookup. The anonymous listeners below capture the final parameter rather
    // than this field, so clearing this field alone does not stop them.
    this.target = target;

    // Reused for each clickable view: it holds the untyped result of findRequiredView, which is
    // then cast for the fragment field and kept in the matching private field for unbind.
    View view;
    // Views without a listener use findRequiredViewAsType, which finds and casts in one call; here
    // mTvGroup1 must be a TextView or the call throws.
    target.mTvGroup1 = Utils.findRequiredViewAsType(source, R.id.tv_group_1, "field 'mTvGroup1'", TextView.class);
    target.mIvGroupLink = Utils.findRequiredViewAsType(source, R.id.iv_group_link, "field 'mIvGroupLink'", ImageView.class);
    target.mTvGroup2 = Utils.findRequiredViewAsType(source, R.id.tv_group_2, "field 'mTvGroup2'", TextView.class);
    // The four link toggles are bound without a listener, so any checked-state handling has to be
    // attached by the fragment after this constructor has filled the fields.
    target.mBtnLinkFront = Utils.findRequiredViewAsType(source, R.id.btn_link_front, "field 'mBtnLinkFront'", ToggleButton.class);
    target.mBtnLinkRear = Utils.findRequiredViewAsType(source, R.id.btn_link_rear, "field 'mBtnLinkRear'", ToggleButton.class);
    target.mBtnLinkSw = Utils.findRequiredViewAsType(source, R.id.btn_link_sw, "field 'mBtnLinkSw'", ToggleButton.class);
    target.mBtnLinkAll = Utils.findRequiredViewAsType(source, R.id.btn_link_all, "field 'mBtnLinkAll'", ToggleButton.class);
    // Each SeekBar in this class is bound without a change listener and paired with a TextView;
    // updating the text from the bar is left to the fragment.
    target.mSeekbarVolDecayRate = Utils.findRequiredViewAsType(source, R.id.seekbar_vol_decay_rate, "field 'mSeekbarVolDecayRate'", SeekBar.class);
    target.mTvVolDecayRate = Utils.findRequiredViewAsType(source, R.id.tv_vol_decay_rate, "field 'mTvVolDecayRate'", TextView.class);
    // The description names both the field and the method, so a failure message points at both
    // bindings that depend on this id.
    view = Utils.findRequiredView(source, R.id.tv_input_default, "field 'mTvInputDefault' and method 'onBindClick'");
    // castView checks the already found view against TextView and throws IllegalStateException on
    // a mismatch, so the layout view must be a TextView or a subclass of it.
    target.mTvInputDefault = Utils.castView(view, R.id.tv_input_default, "field 'mTvInputDefault'", TextView.class);
    tvInputDefaultView = view;
    // DebouncingOnClickListener lets one click through, then ignores clicks on every debounced
    // view until a re-enable task posted to the main thread has run. A fast double tap, or two
    // taps on different buttons in the same pass, therefore yields a single onBindClick call.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // Every clickable view calls the same onBindClick, passing the clicked view as v. The
        // handler must tell them apart by v's id. A new clickable view needs a case there as well
        // as a block here.
        target.onBindClick(v);
      }
    });
    // The two noise gate buttons around mTvNoiseGate are separate views with separate listeners,
    // and onBindClick can tell them apart only by id.
    view = Utils.findRequiredView(source, R.id.btn_noise_gate_sub, "field 'mBtnNoiseGateSub' and method 'onBindClick'");
    target.mBtnNoiseGateSub = Utils.castView(view, R.id.btn_noise_gate_sub, "field 'mBtnNoiseGateSub'", Button.class);
    btnNoiseGateSubView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBindClick(v);
      }
    });
    // The noise gate text sits between its two buttons in this order but has no listener of its
    // own.
    target.mTvNoiseGate = Utils.findRequiredViewAsType(source, R.id.tv_noise_gate, "field 'mTvNoiseGate'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_noise_gate_add, "field 'mBtnNoiseGateAdd' and method 'onBindClick'");
    target.mBtnNoiseGateAdd = Utils.castView(view, R.id.btn_noise_gate_add, "field 'mBtnNoiseGateAdd'", Button.class);
    btnNoiseGateAddView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBindClick(v);
      }
    });
    // The setup, save, delete, wifi, call and local effect buttons all follow the same three
    // steps: find, cast to Button, keep the view, then attach the forwarding listener.
    view = Utils.findRequiredView(source, R.id.btn_setup_mode, "field 'mBtnSetupMode' and method 'onBindClick'");
    target.mBtnSetupMode = Utils.castView(view, R.id.btn_setup_mode, "field 'mBtnSetupMode'", Button.class);
    btnSetupModeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBindClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_save_mode, "field 'mBtnSaveMode' and method 'onBindClick'");
    target.mBtnSaveMode = Utils.castView(view, R.id.btn_save_mode, "field 'mBtnSaveMode'", Button.class);
    btnSaveModeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBindClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_delete_mode, "field 'mBtnDeleteMode' and method 'onBindClick'");
    target.mBtnDeleteMode = Utils.castView(view, R.id.btn_delete_mode, "field 'mBtnDeleteMode'", Button.class);
    btnDeleteModeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBindClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_config_wifi, "field 'mBtnConfigWifi' and method 'onBindClick'");
    target.mBtnConfigWifi = Utils.castView(view, R.id.btn_config_wifi, "field 'mBtnConfigWifi'", Button.class);
    btnConfigWifiView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBindClick(v);
      }
    });
    // mEdModeName is an EditText bound with no listener; reading its text is up to the fragment.
    target.mEdModeName = Utils.findRequiredViewAsType(source, R.id.ed_mode_name, "field 'mEdModeName'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btn_call_mode, "field 'mBtnCallMode' and method 'onBindClick'");
    target.mBtnCallMode = Utils.castView(view, R.id.btn_call_mode, "field 'mBtnCallMode'", Button.class);
    btnCallModeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBindClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_local_efx, "field 'mBtnLocalEfx' and method 'onBindClick'");
    target.mBtnLocalEfx = Utils.castView(view, R.id.btn_local_efx, "field 'mBtnLocalEfx'", Button.class);
    btnLocalEfxView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBindClick(v);
      }
    });
    // Each input source gets a SeekBar and TextView pair; the matching LinearLayout containers are
    // bound further down, separately from these pairs.
    target.mSeekbarVolAptx = Utils.findRequiredViewAsType(source, R.id.seekbar_vol_aptx, "field 'mSeekbarVolAptx'", SeekBar.class);
    target.mTvVolAptx = Utils.findRequiredViewAsType(source, R.id.tv_vol_aptx, "field 'mTvVolAptx'", TextView.class);
    target.mSeekbarVolRadio = Utils.findRequiredViewAsType(source, R.id.seekbar_vol_radio, "field 'mSeekbarVolRadio'", SeekBar.class);
    target.mTvVolRadio = Utils.findRequiredViewAsType(source, R.id.tv_vol_radio, "field 'mTvVolRadio'", TextView.class);
    target.mSeekbarVolBtPhone = Utils.findRequiredViewAsType(source, R.id.seekbar_vol_bt_phone, "field 'mSeekbarVolBtPhone'", SeekBar.class);
    target.mTvVolBtPhone = Utils.findRequiredViewAsType(source, R.id.tv_vol_bt_phone, "field 'mTvVolBtPhone'", TextView.class);
    target.mSeekbarVolUsb = Utils.findRequiredViewAsType(source, R.id.seekbar_vol_usb, "field 'mSeekbarVolUsb'", SeekBar.class);
    target.mTvVolUsb = Utils.findRequiredViewAsType(source, R.id.tv_vol_usb, "field 'mTvVolUsb'", TextView.class);
    target.mSeekbarVolBt = Utils.findRequiredViewAsType(source, R.id.seekbar_vol_bt, "field 'mSeekbarVolBt'", SeekBar.class);
    target.mTvVolBt = Utils.findRequiredViewAsType(source, R.id.tv_vol_bt, "field 'mTvVolBt'", TextView.class);
    target.mSeekbarVolOpt = Utils.findRequiredViewAsType(source, R.id.seekbar_vol_opt, "field 'mSeekbarVolOpt'", SeekBar.class);
    target.mTvVolOpt = Utils.findRequiredViewAsType(source, R.id.tv_vol_opt, "field 'mTvVolOpt'", TextView.class);
    // mSeekbarVolAux is looked up under seekbar_tv_aux, not a seekbar_vol_ id, so a layout change
    // must keep that exact id.
    target.mSeekbarVolAux = Utils.findRequiredViewAsType(source, R.id.seekbar_tv_aux, "field 'mSeekbarVolAux'", SeekBar.class);
    target.mTvVolAux = Utils.findRequiredViewAsType(source, R.id.tv_vol_aux, "field 'mTvVolAux'", TextView.class);
    target.mSeekbarVolHigh = Utils.findRequiredViewAsType(source, R.id.seekbar_vol_high, "field 'mSeekbarVolHigh'", SeekBar.class);
    target.mTvVolHigh = Utils.findRequiredViewAsType(source, R.id.tv_vol_high, "field 'mTvVolHigh'", TextView.class);
    target.mSeekbarVolUac = Utils.findRequiredViewAsType(source, R.id.seekbar_vol_uac, "field 'mSeekbarVolUac'", SeekBar.class);
    target.mTvVolUac = Utils.findRequiredViewAsType(source, R.id.tv_vol_uac, "field 'mTvVolUac'", TextView.class);
    // btn_reset_factory gets a listener like the other buttons; any confirmation before acting is
    // up to onBindClick.
    view = Utils.findRequiredView(source, R.id.btn_reset_factory, "field 'mBtnResetFactory' and method 'onBindClick'");
    target.mBtnResetFactory = Utils.castView(view, R.id.btn_reset_factory, "field 'mBtnResetFactory'", Button.class);
    btnResetFactoryView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBindClick(v);
      }
    });
    // The three about texts are bound for display only, with no listener.
    target.mTvAboutDevice = Utils.findRequiredViewAsType(source, R.id.tv_about_device, "field 'mTvAboutDevice'", TextView.class);
    target.mTvAboutSoftWareVersion = Utils.findRequiredViewAsType(source, R.id.tv_about_software_version, "field 'mTvAboutSoftWareVersion'", TextView.class);
    target.mTvAboutCopyRight = Utils.findRequiredViewAsType(source, R.id.tv_about_copyright, "field 'mTvAboutCopyRight'", TextView.class);
    target.mSeekbarGateNoise = Utils.findRequiredViewAsType(source, R.id.seekbar_gate_noise, "field 'mSeekbarGateNoise'", SeekBar.class);
    target.mTvGateNoise = Utils.findRequiredViewAsType(source, R.id.tv_gate_noise, "field 'mTvGateNoise'", TextView.class);
    target.mTvCarDefault = Utils.findRequiredViewAsType(source, R.id.tv_car_default, "field 'mTvCarDefault'", TextView.class);
    // mIvPowerSaving is found under iv_power_save, and the next two fields lack the m prefix; the
    // names here must match the fragment's declarations exactly.
    target.mIvPowerSaving = Utils.findRequiredViewAsType(source, R.id.iv_power_save, "field 'mIvPowerSaving'", ImageView.class);
    target.seekbarPowerSaving = Utils.findRequiredViewAsType(source, R.id.seekbar_power_saving, "field 'seekbarPowerSaving'", SeekBar.class);
    target.tvPowerSaving = Utils.findRequiredViewAsType(source, R.id.tv_power_saving, "field 'tvPowerSaving'", TextView.class);
    target.mSeekbarStartup = Utils.findRequiredViewAsType(source, R.id.seekbar_startup, "field 'mSeekbarStartup'", SeekBar.class);
    target.mSeekbarShutdown = Utils.findRequiredViewAsType(source, R.id.seekbar_shutdown, "field 'mSeekbarShutdown'", SeekBar.class);
    // mTvStartup is cast to EditText, so the layout view with this id must be an EditText or the
    // lookup throws.
    target.mTvStartup = Utils.findRequiredViewAsType(source, R.id.tv_startup, "field 'mTvStartup'", EditText.class);
    // tv_startup_1 is a clickable TextView beside the startup EditText, and its clicks go to
    // onBindClick like the buttons.
    view = Utils.findRequiredView(source, R.id.tv_startup_1, "field 'mTvStartup1' and method 'onBindClick'");
    target.mTvStartup1 = Utils.castView(view, R.id.tv_startup_1, "field 'mTvStartup1'", TextView.class);
    tvStartup1View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBindClick(v);
      }
    });
    // mTvShutdown is likewise cast to EditText, and tv_shutdown_1 below mirrors tv_startup_1.
    target.mTvShutdown = Utils.findRequiredViewAsType(source, R.id.tv_shutdown, "field 'mTvShutdown'", EditText.class);
    view = Utils.findRequiredView(source, R.id.tv_shutdown_1, "field 'mTvShutdown1' and method 'onBindClick'");
    target.mTvShutdown1 = Utils.castView(view, R.id.tv_shutdown_1, "field 'mTvShutdown1'", TextView.class);
    tvShutdown1View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBindClick(v);
      }
    });
    target.mTvVersion = Utils.findRequiredViewAsType(source, R.id.tv_version, "field 'mTvVersion'", TextView.class);
    target.mLlEffect = Utils.findRequiredViewAsType(source, R.id.ll_effect, "field 'mLlEffect'", LinearLayout.class);
    target.mSeekbarVoiceEnhance = Utils.findRequiredViewAsType(source, R.id.seekbar_voice_enhance, "field 'mSeekbarVoiceEnhance'", SeekBar.class);
    target.mTvVoiceEnhance = Utils.findRequiredViewAsType(source, R.id.tv_voice_enhance, "field 'mTvVoiceEnhance'", TextView.class);
    // Clickable ImageViews take the same route as buttons: castView to ImageView, then the
    // forwarding listener.
    view = Utils.findRequiredView(source, R.id.iv_dynamic_bass, "field 'mIvDynamicBass' and method 'onBindClick'");
    target.mIvDynamicBass = Utils.castView(view, R.id.iv_dynamic_bass, "field 'mIvDynamicBass'", ImageView.class);
    ivDynamicBassView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBindClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_encrypt, "field 'mBtnEncrypt' and method 'onBindClick'");
    target.mBtnEncrypt = Utils.castView(view, R.id.btn_encrypt, "field 'mBtnEncrypt'", Button.class);
    btnEncryptView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBindClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_swc, "field 'mBtnSwc' and method 'onBindClick'");
    target.mBtnSwc = Utils.castView(view, R.id.btn_swc, "field 'mBtnSwc'", Button.class);
    btnSwcView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBindClick(v);
      }
    });
    // The per-source containers are bound as LinearLayout with no listener, so the fragment can
    // work on a whole row through one field.
    target.mLLAux = Utils.findRequiredViewAsType(source, R.id.ll_aux, "field 'mLLAux'", LinearLayout.class);
    target.mLLHighLevel = Utils.findRequiredViewAsType(source, R.id.ll_high_level, "field 'mLLHighLevel'", LinearLayout.class);
    target.mLLUac = Utils.findRequiredViewAsType(source, R.id.ll_uac, "field 'mLLUac'", LinearLayout.class);
    target.mLLRadio = Utils.findRequiredViewAsType(source, R.id.ll_radio, "field 'mLLRadio'", LinearLayout.class);
    target.mLLAptx = Utils.findRequiredViewAsType(source, R.id.ll_aptx, "field 'mLLAptx'", LinearLayout.class);
    target.mLLBtMusic = Utils.findRequiredViewAsType(source, R.id.ll_bt_music, "field 'mLLBtMusic'", LinearLayout.class);
    target.mLLBtPhone = Utils.findRequiredViewAsType(source, R.id.ll_bt_phone, "field 'mLLBtPhone'", LinearLayout.class);
    target.mLLOpt = Utils.findRequiredViewAsType(source, R.id.ll_opt, "field 'mLLOpt'", LinearLayout.class);
    target.mLLUsb = Utils.findRequiredViewAsType(source, R.id.ll_usb, "field 'mLLUsb'", LinearLayout.class);
    target.mTvOptTitle = Utils.findRequiredViewAsType(source, R.id.tv_opt_title, "field 'mTvOptTitle'", TextView.class);
    target.mIvCarReversing = Utils.findRequiredViewAsType(source, R.id.iv_car_reversing, "field 'mIvCarReversing'", ImageView.class);
    target.mLlDynamic = Utils.findRequiredViewAsType(source, R.id.ll_dynamic, "field 'mLlDynamic'", LinearLayout.class);
    target.mLlVoiceEnhancement = Utils.findRequiredViewAsType(source, R.id.ll_voice_enhancement, "field 'mLlVoiceEnhancement'", LinearLayout.class);
    // iv_power_amp is clickable, while its container ll_power_amp, bound next, is not.
    view = Utils.findRequiredView(source, R.id.iv_power_amp, "field 'mIvPowerAmp' and method 'onBindClick'");
    target.mIvPowerAmp = Utils.castView(view, R.id.iv_power_amp, "field 'mIvPowerAmp'", ImageView.class);
    ivPowerAmpView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBindClick(v);
      }
    });
    target.mLlPowerAmp = Utils.findRequiredViewAsType(source, R.id.ll_power_amp, "field 'mLlPowerAmp'", LinearLayout.class);
    // mLl2d is looked up under ll_vs; the field name and the id differ, and only the id ties it to
    // the layout.
    target.mLl2d = Utils.findRequiredViewAsType(source, R.id.ll_vs, "field 'mLl2d'", LinearLayout.class);
    target.mLlHighSensitivity = Utils.findRequiredViewAsType(source, R.id.ll_high_sensitivity, "field 'mLlHighSensitivity'", LinearLayout.class);
    // The mode select and vs state texts are clickable TextViews, so onBindClick needs a case for
    // each of their ids.
    view = Utils.findRequiredView(source, R.id.tv_mode_select, "field 'mTvModeSelect' and method 'onBindClick'");
    target.mTvModeSelect = Utils.castView(view, R.id.tv_mode_select, "field 'mTvModeSelect'", TextView.class);
    tvModeSelectView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBindClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_vs_state, "field 'mTvVsState' and method 'onBindClick'");
    target.mTvVsState = Utils.castView(view, R.id.tv_vs_state, "field 'mTvVsState'", TextView.class);
    tvVsStateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBindClick(v);
      }
    });
    // The remaining setting rows are bound as LinearLayout containers without listeners.
    target.mLlModeSelect = Utils.findRequiredViewAsType(source, R.id.ll_mode_select, "field 'mLlModeSelect'", LinearLayout.class);
    target.mLlVolDecayRate = Utils.findRequiredViewAsType(source, R.id.ll_vol_decay_rate, "field 'mLlVolDecayRate'", LinearLayout.class);
    target.mLlResetFactory = Utils.findRequiredViewAsType(source, R.id.ll_reset_factory, "field 'mLlResetFactory'", LinearLayout.class);
    target.mLlInputVol = Utils.findRequiredViewAsType(source, R.id.ll_input_vol, "field 'mLlInputVol'", LinearLayout.class);
    target.mLlInputDefault = Utils.findRequiredViewAsType(source, R.id.ll_input_default, "field 'mLlInputDefault'", LinearLayout.class);
    target.mLlReversingSource = Utils.findRequiredViewAsType(source, R.id.ll_reversing_source, "field 'mLlReversingSource'", LinearLayout.class);
    target.mLlNoiseGate = Utils.findRequiredViewAsType(source, R.id.ll_noise_gate, "field 'mLlNoiseGate'", LinearLayout.class);
    target.mLlPowerSave = Utils.findRequiredViewAsType(source, R.id.ll_power_save, "field 'mLlPowerSave'", LinearLayout.class);
    target.mLlStartupDelay = Utils.findRequiredViewAsType(source, R.id.ll_startup_delay, "field 'mLlStartupDelay'", LinearLayout.class);
    target.mLlShutdownDelay = Utils.findRequiredViewAsType(source, R.id.ll_shutdown_delay, "field 'mLlShutdownDelay'", LinearLayout.class);
    target.mLlEncrypt = Utils.findRequiredViewAsType(source, R.id.ll_encrypt, "field 'mLlEncrypt'", LinearLayout.class);
    target.mLlSwc = Utils.findRequiredViewAsType(source, R.id.ll_swc, "field 'mLlSwc'", LinearLayout.class);
    target.mLlPreset = Utils.findRequiredViewAsType(source, R.id.ll_preset, "field 'mLlPreset'", LinearLayout.class);
    // The description names only the method because the fragment has no field for this view; no
    // cast follows, so any View class with this id is accepted.
    view = Utils.findRequiredView(source, R.id.btn_high_sensitivity, "method 'onBindClick'");
    // Without this field unbind would have no way to reach this view, since no fragment field
    // refers to it.
    btnHighSensitivityView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBindClick(v);
      }
    });
  }

  /**
   * Valid only once after construction; a second call finds target null and throws
   * IllegalStateException.
   */
  @Override
  public void unbind() {
    // Read into a local before the field is cleared, so the nulling below still reaches the
    // fragment.
    SettingFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before any other step, so a repeated call fails at the check above even if a later
    // step here throws.
    this.target = null;

    // Nulls every fragment field the constructor assigned, so the fragment keeps no views of the
    // released layout. Fragment code that runs after unbind will find these fields null.
    target.mTvGroup1 = null;
    target.mIvGroupLink = null;
    target.mTvGroup2 = null;
    target.mBtnLinkFront = null;
    target.mBtnLinkRear = null;
    target.mBtnLinkSw = null;
    target.mBtnLinkAll = null;
    target.mSeekbarVolDecayRate = null;
    target.mTvVolDecayRate = null;
    target.mTvInputDefault = null;
    target.mBtnNoiseGateSub = null;
    target.mTvNoiseGate = null;
    target.mBtnNoiseGateAdd = null;
    target.mBtnSetupMode = null;
    target.mBtnSaveMode = null;
    target.mBtnDeleteMode = null;
    target.mBtnConfigWifi = null;
    target.mEdModeName = null;
    target.mBtnCallMode = null;
    target.mBtnLocalEfx = null;
    target.mSeekbarVolAptx = null;
    target.mTvVolAptx = null;
    target.mSeekbarVolRadio = null;
    target.mTvVolRadio = null;
    target.mSeekbarVolBtPhone = null;
    target.mTvVolBtPhone = null;
    target.mSeekbarVolUsb = null;
    target.mTvVolUsb = null;
    target.mSeekbarVolBt = null;
    target.mTvVolBt = null;
    target.mSeekbarVolOpt = null;
    target.mTvVolOpt = null;
    target.mSeekbarVolAux = null;
    target.mTvVolAux = null;
    target.mSeekbarVolHigh = null;
    target.mTvVolHigh = null;
    target.mSeekbarVolUac = null;
    target.mTvVolUac = null;
    target.mBtnResetFactory = null;
    target.mTvAboutDevice = null;
    target.mTvAboutSoftWareVersion = null;
    target.mTvAboutCopyRight = null;
    target.mSeekbarGateNoise = null;
    target.mTvGateNoise = null;
    target.mTvCarDefault = null;
    target.mIvPowerSaving = null;
    target.seekbarPowerSaving = null;
    target.tvPowerSaving = null;
    target.mSeekbarStartup = null;
    target.mSeekbarShutdown = null;
    target.mTvStartup = null;
    target.mTvStartup1 = null;
    target.mTvShutdown = null;
    target.mTvShutdown1 = null;
    target.mTvVersion = null;
    target.mLlEffect = null;
    target.mSeekbarVoiceEnhance = null;
    target.mTvVoiceEnhance = null;
    target.mIvDynamicBass = null;
    target.mBtnEncrypt = null;
    target.mBtnSwc = null;
    target.mLLAux = null;
    target.mLLHighLevel = null;
    target.mLLUac = null;
    target.mLLRadio = null;
    target.mLLAptx = null;
    target.mLLBtMusic = null;
    target.mLLBtPhone = null;
    target.mLLOpt = null;
    target.mLLUsb = null;
    target.mTvOptTitle = null;
    target.mIvCarReversing = null;
    target.mLlDynamic = null;
    target.mLlVoiceEnhancement = null;
    target.mIvPowerAmp = null;
    target.mLlPowerAmp = null;
    target.mLl2d = null;
    target.mLlHighSensitivity = null;
    target.mTvModeSelect = null;
    target.mTvVsState = null;
    target.mLlModeSelect = null;
    target.mLlVolDecayRate = null;
    target.mLlResetFactory = null;
    target.mLlInputVol = null;
    target.mLlInputDefault = null;
    target.mLlReversingSource = null;
    target.mLlNoiseGate = null;
    target.mLlPowerSave = null;
    target.mLlStartupDelay = null;
    target.mLlShutdownDelay = null;
    target.mLlEncrypt = null;
    target.mLlSwc = null;
    target.mLlPreset = null;

    // Detaching matters because each anonymous listener captured the fragment through the
    // constructor's final parameter; a view left attached would still call onBindClick after
    // unbind.
    tvInputDefaultView.setOnClickListener(null);
    tvInputDefaultView = null;
    btnNoiseGateSubView.setOnClickListener(null);
    btnNoiseGateSubView = null;
    btnNoiseGateAddView.setOnClickListener(null);
    btnNoiseGateAddView = null;
    btnSetupModeView.setOnClickListener(null);
    btnSetupModeView = null;
    btnSaveModeView.setOnClickListener(null);
    btnSaveModeView = null;
    btnDeleteModeView.setOnClickListener(null);
    btnDeleteModeView = null;
    btnConfigWifiView.setOnClickListener(null);
    btnConfigWifiView = null;
    btnCallModeView.setOnClickListener(null);
    btnCallModeView = null;
    btnLocalEfxView.setOnClickListener(null);
    btnLocalEfxView = null;
    btnResetFactoryView.setOnClickListener(null);
    btnResetFactoryView = null;
    tvStartup1View.setOnClickListener(null);
    tvStartup1View = null;
    tvShutdown1View.setOnClickListener(null);
    tvShutdown1View = null;
    ivDynamicBassView.setOnClickListener(null);
    ivDynamicBassView = null;
    btnEncryptView.setOnClickListener(null);
    btnEncryptView = null;
    btnSwcView.setOnClickListener(null);
    btnSwcView = null;
    ivPowerAmpView.setOnClickListener(null);
    ivPowerAmpView = null;
    tvModeSelectView.setOnClickListener(null);
    tvModeSelectView = null;
    tvVsStateView.setOnClickListener(null);
    tvVsStateView = null;
    // btn_high_sensitivity is cleared only here, since there is no fragment field for it to null
    // above.
    btnHighSensitivityView.setOnClickListener(null);
    btnHighSensitivityView = null;
  }
}
