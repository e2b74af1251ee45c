/*
 * Shows and edits the settings of a connected DSP device: per-source input volumes, noise gate,
 * power-saving time, startup and shutdown delays, default and reversing sources, presets,
 * encryption, the Wi-Fi access point and, when Constant.isQiYin is set, dynamic bass, amplifier,
 * virtual surround and cascade mode. getSettings reads every value through JNAEffectRespCurv on a
 * pool thread and hands them to showSettings on the UI thread, which fills the widgets and then
 * applies the cascade lock through handlerMode. User edits flow the other way, either straight
 * through NdspUtils or through JNA calls run on mThreadPoolUtils, whose results come back through
 * runOnUiThread. Fields such as cascade, enablePowerSaving, carValue and encryptionState are
 * shared by the worker threads, timers and click handlers. Reloads start from the delayed first
 * load, onHiddenChanged, EventBus type 1013 and a finished progress poll.
 */
package com.sz.nakamichi.ui.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.sun.jna.Memory;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sz.nakamichi.HandlerUtil;
import com.sz.nakamichi.R;
import com.sz.nakamichi.ui.HighSensitivityActivity;
import com.sz.nakamichi.ui.MainActivity;
import com.sz.nakamichi.ui.adapter.ItemAdapter;
import com.sz.ndspadf.Constant;
import com.sz.ndspadf.SWCActivity;
import com.sz.ndspadf.base.BaseFragment;
import com.sz.ndspadf.bean.InputSource;
import com.sz.ndspadf.bean.InputVolume;
import com.sz.ndspadf.bean.MsgEvent;
import com.sz.ndspadf.effect.JNAEffectRespCurv;
import com.sz.ndspadf.uitls.LLog;
import com.sz.ndspadf.uitls.NdspUtils;
import com.sz.ndspadf.uitls.NetworkUtils;
import com.sz.ndspadf.uitls.StringUtil;
import com.sz.ndspadf.uitls.ThreadPoolUtils;
import com.sz.ndspadf.widget.LimitInputTextWatcher;
import com.sz.ndspadf.widget.LoadingDialog;
import com.sz.ndspadf.widget.WrapContentLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * ButterKnife fills the annotated view fields from fragment_setting before initializeAdvance uses
 * them; the plain fields hold device values that several threads read and write.
 */
public class SettingFragment extends BaseFragment {
    @BindView(R.id.iv_power_save)
    public ImageView mIvPowerSaving;
    @BindView(R.id.tv_power_saving)
    public TextView tvPowerSaving;
    @BindView(R.id.seekbar_power_saving)
    public SeekBar seekbarPowerSaving;
    @BindView(R.id.ll_power_save)
    LinearLayout mLlPowerSave;
    @BindView(R.id.tv_mode_select)
    TextView mTvModeSelect;
    /**
     * Cascade mode as read from the device, only on QiYin builds; any value above 0 other than 255
     * locks most controls in handlerMode and onBindClick, e.g. 1 locks while 0 and 255 leave
     * everything usable.
     */
    private int cascade;
    @BindView(R.id.ll_high_level)
    LinearLayout mLLHighLevel;
    @BindView(R.id.tv_about_device)
    public TextView mTvAboutDevice;
    @BindView(R.id.tv_about_software_version)
    public TextView mTvAboutSoftWareVersion;
    @BindView(R.id.tv_about_copyright)
    public TextView mTvAboutCopyRight;
    @BindView(R.id.btn_encrypt)
    Button mBtnEncrypt;
    @BindView(R.id.ll_encrypt)
    LinearLayout mLlEncrypt;
    @BindView(R.id.seekbar_vol_uac)
    public SeekBar mSeekbarVolUac;
    @BindView(R.id.tv_vol_uac)
    public TextView mTvVolUac;
    @BindView(R.id.ll_uac)
    LinearLayout mLLUac;
    @BindView(R.id.seekbar_vol_decay_rate)
    public SeekBar mSeekbarVolDecayRate;
    @BindView(R.id.tv_vol_decay_rate)
    public TextView mTvVolDecayRate;
    @BindView(R.id.ll_vol_decay_rate)
    LinearLayout mLlVolDecayRate;
    @BindView(R.id.seekbar_voice_enhance)
    public SeekBar mSeekbarVoiceEnhance;
    @BindView(R.id.tv_voice_enhance)
    public TextView mTvVoiceEnhance;
    @BindView(R.id.ll_voice_enhancement)
    LinearLayout mLlVoiceEnhancement;
    @BindView(R.id.ll_bt_phone)
    LinearLayout mLLBtPhone;
    @BindView(R.id.ll_bt_music)
    LinearLayout mLLBtMusic;
    @BindView(R.id.ll_aptx)
    LinearLayout mLLAptx;
    @BindView(R.id.ll_aux)
    LinearLayout mLLAux;
    @BindView(R.id.ll_radio)
    LinearLayout mLLRadio;
    @BindView(R.id.ll_usb)
    LinearLayout mLLUsb;
    @BindView(R.id.tv_vol_radio)
    public TextView mTvVolRadio;
    @BindView(R.id.seekbar_vol_bt_phone)
    public SeekBar mSeekbarVolBtPhone;
    @BindView(R.id.tv_vol_bt_phone)
    public TextView mTvVolBtPhone;
    @BindView(R.id.seekbar_vol_radio)
    public SeekBar mSeekbarVolRadio;
    @BindView(R.id.seekbar_tv_aux)
    public SeekBar mSeekbarVolAux;
    @BindView(R.id.tv_vol_aux)
    public TextView mTvVolAux;
    @BindView(R.id.seekbar_vol_bt)
    public SeekBar mSeekbarVolBt;
    @BindView(R.id.tv_vol_bt)
    public TextView mTvVolBt;
    @BindView(R.id.seekbar_vol_usb)
    public SeekBar mSeekbarVolUsb;
    @BindView(R.id.tv_vol_usb)
    public TextView mTvVolUsb;
    @BindView(R.id.seekbar_vol_aptx)
    public SeekBar mSeekbarVolAptx;
    @BindView(R.id.tv_vol_aptx)
    public TextView mTvVolAptx;
    @BindView(R.id.iv_dynamic_bass)
    public ImageView mIvDynamicBass;
    @BindView(R.id.ed_mode_name)
    public EditText mEdModeName;
    @BindView(R.id.tv_car_default)
    public TextView mTvCarDefault;
    @BindView(R.id.ll_reversing_source)
    LinearLayout mLlReversingSource;
    /**
     * Set true by showSettings just before it moves the power-saving bar, so the bar listener
     * swallows the resulting callback instead of writing the device's own value back to it.
     */
    private boolean ifPowersave;
    @BindView(R.id.seekbar_shutdown)
    public SeekBar mSeekbarShutdown;
    @BindView(R.id.tv_shutdown)
    public EditText mTvShutdown;
    @BindView(R.id.tv_shutdown_1)
    public TextView mTvShutdown1;
    @BindView(R.id.ll_shutdown_delay)
    LinearLayout mLlShutdownDelay;
    @BindView(R.id.seekbar_startup)
    public SeekBar mSeekbarStartup;
    @BindView(R.id.tv_startup)
    public EditText mTvStartup;
    @BindView(R.id.tv_startup_1)
    public TextView mTvStartup1;
    @BindView(R.id.ll_startup_delay)
    LinearLayout mLlStartupDelay;
    @BindView(R.id.tv_input_default)
    public TextView mTvInputDefault;
    @BindView(R.id.ll_input_default)
    LinearLayout mLlInputDefault;
    @BindView(R.id.btn_local_efx)
    public Button mBtnLocalEfx;
    @BindView(R.id.seekbar_vol_high)
    public SeekBar mSeekbarVolHigh;
    @BindView(R.id.tv_vol_high)
    public TextView mTvVolHigh;
    @BindView(R.id.btn_noise_gate_add)
    public Button mBtnNoiseGateAdd;
    @BindView(R.id.btn_noise_gate_sub)
    public Button mBtnNoiseGateSub;
    @BindView(R.id.seekbar_gate_noise)
    public SeekBar mSeekbarGateNoise;
    @BindView(R.id.tv_gate_noise)
    public TextView mTvGateNoise;
    @BindView(R.id.tv_noise_gate)
    public TextView mTvNoiseGate;
    @BindView(R.id.ll_noise_gate)
    LinearLayout mLlNoiseGate;
    @BindView(R.id.ll_input_vol)
    LinearLayout mLlInputVol;
    @BindView(R.id.btn_delete_mode)
    public Button mBtnDeleteMode;
    @BindView(R.id.btn_save_mode)
    public Button mBtnSaveMode;
    @BindView(R.id.ll_preset)
    LinearLayout mLlPreset;
    @BindView(R.id.btn_reset_factory)
    public Button mBtnResetFactory;
    @BindView(R.id.ll_reset_factory)
    LinearLayout mLlResetFactory;
    @BindView(R.id.tv_version)
    public TextView mTvVersion;
    @BindView(R.id.btn_link_all)
    public ToggleButton mBtnLinkAll;
    @BindView(R.id.iv_group_link)
    public ImageView mIvGroupLink;
    @BindView(R.id.tv_group_1)
    public TextView mTvGroup1;
    @BindView(R.id.btn_link_front)
    public ToggleButton mBtnLinkFront;
    @BindView(R.id.tv_group_2)
    public TextView mTvGroup2;
    @BindView(R.id.btn_link_rear)
    public ToggleButton mBtnLinkRear;
    @BindView(R.id.btn_link_sw)
    public ToggleButton mBtnLinkSw;
    @BindView(R.id.iv_car_reversing)
    ImageView mIvCarReversing;
    @BindView(R.id.btn_swc)
    Button mBtnSwc;
    @BindView(R.id.ll_swc)
    LinearLayout mLlSwc;
    @BindView(R.id.iv_power_amp)
    ImageView mIvPowerAmp;
    @BindView(R.id.ll_power_amp)
    LinearLayout mLlPowerAmp;
    @BindView(R.id.ll_effect)
    public LinearLayout mLlEffect; //Local EFX
    private String[] mPresetList;
    private int carType;// 倒车源
    /**
     * getCarValue only produces 0, 25, 33, 50 and 75; handlerCarset labels any other value as
     * mute.
     */
    private int carValue;//倒车增益
    /**
     * Index into mPresetList of the preset shown in the mode button and name field; restored from
     * stored data, changed by selectPreList, and used as the slot for save and delete.
     */
    private int mCurrentPreset = 0;
    @BindView(R.id.btn_setup_mode)
    public Button mBtnSetupMode;
    @BindView(R.id.btn_config_wifi)
    public Button mBtnConfigWifi;
    private WifiManager wifiManager;
    @BindView(R.id.btn_call_mode)
    public Button mBtnCallMode;
    @BindView(R.id.ll_mode_select)
    LinearLayout mLlModeSelect;
    /**
     * 1 while power saving is on, 0 otherwise; read in getSettings, flipped by the power-saving
     * icon and sent as the first argument of every ndsp_dev_set_powersave call.
     */
    private int enablePowerSaving;
    @BindView(R.id.tv_vs_state)
    TextView mTvVsState;
    /**
     * Device value 1 is labelled 2D, 2 is labelled 3D and anything else off; handlerVs and
     * selectVsState convert in both directions.
     */
    private int virt2DSurrEn; //2D
    /**
     * Switched between 0 and 1 by the dynamic bass icon and read back in getSettings on QiYin
     * builds.
     */
    private int dynamic;//音质,音阶 ,动态低音
    @BindView(R.id.ll_vs)
    LinearLayout mLl2d;
    @BindView(R.id.ll_high_sensitivity)
    LinearLayout mLlHighSensitivity;
    @BindView(R.id.ll_dynamic)
    LinearLayout mLlDynamic;
    @BindView(R.id.tv_opt_title)
    TextView mTvOptTitle;
    @BindView(R.id.ll_opt)
    LinearLayout mLLOpt;
    @BindView(R.id.seekbar_vol_opt)
    public SeekBar mSeekbarVolOpt;
    @BindView(R.id.tv_vol_opt)
    public TextView mTvVolOpt;
    private int powerAMP;// 0关闭 1开启
    private int highSensitivity;
    private LoadingDialog mLoadingDialog;
    /**
     * Progress poll created by startTimer for factory reset and config sync; each start replaces
     * it, and stopTimer or the poll task itself at 100 percent ends it.
     */
    private Timer mTimer;
    private int encryptionState;
    private boolean ifGePresetList;
    private boolean ifStartup;
    private boolean ifShutdown;
    /**
     * Main-looper handler used to raise the soft keyboard 300 ms after a dialog has been shown.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Power-saving time in bar units, 10 to 600 while enabled; it is kept while power saving is
     * off so that enabling again restores it, or uses 10 if it was 0.
     */
    private int timePowerSaving;
    private ThreadPoolUtils mThreadPoolUtils;
    /**
     * Last value passed to onHiddenChanged; while true, event 1013 does not trigger a reload.
     */
    private boolean hidden;
    /**
     * Seeded from stored data and then updated by EventBus types 21 and 22; preset delete and
     * save, SWC, Wi-Fi setup and cascade selection refuse to act while it is false.
     */
    private boolean ifDeviceConnected;
    /**
     * Timer and tick counter for polling the access point state after ndsp_set_wifiap; see
     * startWIfiTimer.
     */
    private Timer mWifiTimer;
    private int wifiTimes;
    /**
     * When true, the next getSettings run first has MainActivity reload presets and the source
     * list and then clears it; event 1013 and the finished progress poll set it.
     */
    private boolean ifConnectedInThisPage;
    /**
     * Read in getSettings, shown on a bar of 0 to 10, and overwritten by user drags before being
     * sent.
     */
    private int voiceEnhancementLevel;
    /**
     * First out-value of ndsp_get_product_mainChannels, stored by each getSettings run.
     */
    private int mInChs_int;
    /**
     * Becomes true only when the 300 ms delayed first load has started; until then onHiddenChanged
     * and event 1013 do not start a load of their own.
     */
    private boolean ifFirst;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registration lets refreshData receive connection and reload events on the main thread.
        EventBus.getDefault().register(this);
    }

    @Override
    protected int[] getLayoutResource() {
        return new int[]{R.layout.fragment_setting};
    }

    @Override
    protected void initializeAdvance(Bundle savedInstanceState) {
        // Pool that runs the blocking JNA reads and writes started from this screen, so most
        // device calls stay off the UI thread.
        mThreadPoolUtils = new ThreadPoolUtils(ThreadPoolUtils.Type.CachedThread, 20);
        // Only the starting value; refreshData keeps it current from here on.
        ifDeviceConnected = mDataManager.readBooleanData("ifDeviceConnected", false);
        mLlEffect.setVisibility(View.GONE);
        mTvVersion.setText(" V" + StringUtil.getVerName(activity));

        // Restored preset index; getPresetList later uses it to index the array MainActivity
        // returns, so it must lie inside that array.
        mCurrentPreset = mDataManager.readIntData("currentPerset");
        // The model string is appended to the about_device label and decides which About texts are
        // shown further down.
        String model = ((MainActivity) activity).getModel();
        mTvAboutDevice.setText(activity.getResources().getString(R.string.about_device) + model);

        // Each bar listener below sends only while isTouched is true, that is between touch start
        // and touch stop, so the setProgress calls in showSettings move the bars without echoing
        // the device values back. The decay bar shows a percent, e.g. progress 40 shows 40% and
        // sends 40.
        mSeekbarVolDecayRate.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            boolean isTouched;

            @Override
            public void onProgressChanged(SeekBar seekBar, int pos, boolean b) {
                if (isTouched) {
                    mTvVolDecayRate.setText(pos + "%");
                    setAttenuation(pos);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                isTouched = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                isTouched = false;
            }
        });
        // BT music volume; the InputVolume source index 2 is the same index getSettings reads this
        // bar's value with, so the bar writes and shows one setting.
        mSeekbarVolBt.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            boolean isTouched;

            @Override
            public void onProgressChanged(SeekBar seekBar, int pos, boolean b) {
                if (isTouched) {
                    mTvVolBt.setText(pos + "");
                    NdspUtils.getInstance().ndsp_dev_sys_set_inupt_volume_bt(new InputVolume(pos, 2));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                isTouched = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                isTouched = false;
            }
        });
        // OPT volume uses source index 4, matching the OPT read in getSettings and the inSourceEn
        // index 4 that getSourceList checks for this row.
        mSeekbarVolOpt.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            boolean isTouched;

            @Override
            public void onProgressChanged(SeekBar seekBar, int pos, boolean b) {
                if (isTouched) {
                    mTvVolOpt.setText(pos + "");
                    NdspUtils.getInstance().ndsp_dev_sys_set_inupt_volume_opt(new InputVolume(pos, 4));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                isTouched = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                isTouched = false;
            }
        });
        // USB volume uses source index 6 both here and in getSettings.
        mSeekbarVolUsb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            boolean isTouched;

            @Override
            public void onProgressChanged(SeekBar seekBar, int pos, boolean b) {
                if (isTouched) {
                    mTvVolUsb.setText(pos + "");
                    NdspUtils.getInstance().ndsp_dev_sys_set_inupt_volume_usb(new InputVolume(pos, 6));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                isTouched = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                isTouched = false;
            }
        });
        // APTX volume uses source index 7, the same index whose source option getPresetList checks
        // to choose between the APTX and BT music rows.
        mSeekbarVolAptx.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            boolean isTouched;

            @Override
            public void onProgressChanged(SeekBar seekBar, int pos, boolean b) {
                if (isTouched) {
                    mTvVolAptx.setText(pos + "");
                    NdspUtils.getInstance().ndsp_dev_sys_set_inupt_volume_aptx(new InputVolume(pos, 7));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                isTouched = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                isTouched = false;
            }
        });
        // Radio volume uses source index 9, matching the read in getSettings and inSourceEn index
        // 9.
        mSeekbarVolRadio.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            boolean isTouched;

            @Override
            public void onProgressChanged(SeekBar seekBar, int pos, boolean b) {
                if (isTouched) {
                    mTvVolRadio.setText(pos + "");
                    NdspUtils.getInstance().ndsp_dev_sys_set_inupt_volume_radio(new InputVolume(pos, 9));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                isTouched = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                isTouched = false;
            }
        });
        // BT phone volume uses source index 8 for both writing and reading.
        mSeekbarVolBtPhone.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            boolean isTouched;

            @Override
            public void onProgressChanged(SeekBar seekBar, int pos, boolean b) {
                if (isTouched) {
                    mTvVolBtPhone.setText(pos + "");
                    NdspUtils.getInstance().ndsp_dev_sys_set_inupt_volume_bt_phone(new InputVolume(pos, 8));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                isTouched = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                isTouched = false;
            }
        });
        // AUX volume uses source index 1, the same index getSourceList checks to show the AUX row.
        mSeekbarVolAux.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            boolean isTouched;

            @Override
            public void onProgressChanged(SeekBar seekBar, int pos, boolean b) {
                if (isTouched) {
                    mTvVolAux.setText(pos + "");
                    NdspUtils.getInstance().ndsp_dev_sys_set_inupt_volume_aux(new InputVolume(pos, 1));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                isTouched = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                isTouched = false;
            }
        });
        // High-level input volume uses source index 3, matching inSourceEn index 3 for the
        // high-level row.
        mSeekbarVolHigh.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            boolean isTouched;

            @Override
            public void onProgressChanged(SeekBar seekBar, int pos, boolean b) {
                if (isTouched) {
                    mTvVolHigh.setText(pos + "");
                    NdspUtils.getInstance().ndsp_dev_sys_set_inupt_volume_high(new InputVolume(pos, 3));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                isTouched = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                isTouched = false;
            }
        });
        // UAC volume uses source index 10, the last of the 11 source slots read from inSourceEn.
        mSeekbarVolUac.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            boolean isTouched;

            @Override
            public void onProgressChanged(SeekBar seekBar, int pos, boolean b) {
                if (isTouched) {
                    mTvVolUac.setText(pos + "");
                    NdspUtils.getInstance().ndsp_dev_sys_set_inupt_volume_uac(new InputVolume(pos, 10));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

                isTouched = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                isTouched = false;
            }
        });
        // Noise gate spans 0 to 20; each touched step goes straight to ndsp_dev_sys_set_noisegate
        // and to the value text.
        mSeekbarGateNoise.setMax(20);
        mSeekbarGateNoise.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            boolean isTouched;

            @Override
            public void onProgressChanged(SeekBar seekBar, int pos, boolean b) {
                if (isTouched) {
                    mTvGateNoise.setText(pos + "");
                    NdspUtils.getInstance().ndsp_dev_sys_set_noisegate(pos);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                isTouched = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                isTouched = false;
            }
        });

        // Both delay bars span 0 to 600; the delays themselves are shown and picked in tenths
        // through showSettings and selectDelay.
        mSeekbarShutdown.setMax(600);
        mSeekbarStartup.setMax(600);

        // Every input volume bar spans 0 to 50, the range getSettings values are placed into.
        mSeekbarVolBt.setMax(50);
        mSeekbarVolUsb.setMax(50);
        mSeekbarVolOpt.setMax(50);
        mSeekbarVolAptx.setMax(50);
        mSeekbarVolRadio.setMax(50);
        mSeekbarVolBtPhone.setMax(50);
        mSeekbarVolAux.setMax(50);
        mSeekbarVolHigh.setMax(50);
        mSeekbarVolUac.setMax(50);
        // The power-saving bar spans 0 to 600, but while enabled its listener lifts anything below
        // 10 up to 10.
        seekbarPowerSaving.setMax(600);

        // Voice enhancement drags write the shared field as well as the device, so later
        // showSettings runs start from the same level until the next read.
        mSeekbarVoiceEnhance.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            boolean ifTouch;

            @Override
            public void onProgressChanged(SeekBar seekBar, int pos, boolean b) {
                if (ifTouch) {
                    voiceEnhancementLevel = pos;
                    mTvVoiceEnhance.setText(voiceEnhancementLevel + "");
                    NdspUtils.getInstance().ndsp_dev_set_voice_enhancement(voiceEnhancementLevel);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                ifTouch = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                ifTouch = false;
            }
        });

        // Unlike the bars above, this listener acts on every progress change, touched or not, but
        // only while power saving is enabled. A position below 10 is reset to 10, which calls the
        // listener again with 10. The ifPowersave flag absorbs the one change showSettings makes:
        // device time 120 sets the bar to 120, the text shows 120, the flag is cleared and nothing
        // is sent.
        seekbarPowerSaving.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            boolean isTouched;

            @Override
            public void onProgressChanged(SeekBar seekBar, int pos, boolean b) {
                if (enablePowerSaving == 1) {
                    if (pos < 10) {
                        // Recursive step: setProgress(10) re-enters onProgressChanged with pos 10,
                        // and that call updates the text and sends.
                        seekbarPowerSaving.setProgress(10);
                    } else {
                        tvPowerSaving.setText("" + pos);
                        timePowerSaving = pos;
                        if (ifPowersave) {
                            ifPowersave = false;
                        } else {
                            // With the flag clear, each step is sent together with the current
                            // enable flag.
                            NdspUtils.getInstance().ndsp_dev_set_powersave(enablePowerSaving, pos);
                        }
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Release sends the final bar position unless the flag is still armed from
                // showSettings, in which case it is only cleared.
                if (ifPowersave) {
                    ifPowersave = false;
                } else {
                    NdspUtils.getInstance().ndsp_dev_set_powersave(enablePowerSaving, seekbarPowerSaving.getProgress());
                }
            }
        });

        // Turning off writes 0 to the enable field before moving the bar, so setProgress(0) is
        // ignored by the bar listener and the device gets one call with the kept time. Turning on
        // restores the kept time or 10 when it was 0, e.g. kept 0 gives bar 10 and a device call
        // with (1, 10).
        mIvPowerSaving.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (enablePowerSaving == 1) {
                    enablePowerSaving = 0;
                    tvPowerSaving.setText("0");
                    tvPowerSaving.setEnabled(false);
                    seekbarPowerSaving.setEnabled(false);
                    seekbarPowerSaving.setProgress(0);
                    NdspUtils.getInstance().ndsp_dev_set_powersave(enablePowerSaving, timePowerSaving);
                } else {
                    enablePowerSaving = 1;
                    tvPowerSaving.setEnabled(true);
                    if (timePowerSaving == 0) {
                        timePowerSaving = 10;
                    }
                    tvPowerSaving.setText("" + timePowerSaving);
                    seekbarPowerSaving.setEnabled(true);
                    // With enable already 1 this move also passes through the bar listener, which
                    // can send the same value before the explicit call below.
                    seekbarPowerSaving.setProgress(timePowerSaving);
                    NdspUtils.getInstance().ndsp_dev_set_powersave(enablePowerSaving, timePowerSaving);
                }
                mIvPowerSaving.setSelected(enablePowerSaving == 1);
            }
        });

        mTvCarDefault.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectCarSource();
            }
        });
        // Mode name edits pass through LimitInputTextWatcher before btn_save_mode reads the field.
        mEdModeName.addTextChangedListener(new LimitInputTextWatcher(mEdModeName));

        // Tapping the number opens a dialog where the time can be typed instead of dragged.
        tvPowerSaving.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showInputDialog();
            }
        });

        // The first load waits 300 ms and then runs getSettings; ifFirst is set only after that
        // call, so earlier onHiddenChanged calls and 1013 events cannot start a second load.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                getSettings();
                ifFirst = true;
            }
        }, 300);
        // Model "DSP1" hides the device line and uses the plain About texts; every other model
        // shows the device line with the nakamichi variants.
        if (model.equals("DSP1")) {
            mTvAboutDevice.setVisibility(View.GONE);
            mTvAboutSoftWareVersion.setText(R.string.about_software_version);
            mTvAboutCopyRight.setText(R.string.about_copyright);
        } else {
            mTvAboutDevice.setVisibility(View.VISIBLE);
            mTvAboutSoftWareVersion.setText(R.string.about_software_version_nakamichi);
            mTvAboutCopyRight.setText(R.string.about_copyright_nakamichi);
        }
        // QiYin builds show the amplifier, virtual surround, high sensitivity and mode rows and
        // hide decay rate and voice enhancement; other builds hide those QiYin rows. Dynamic bass
        // is hidden in both cases.
        if (Constant.isQiYin) {
            mLlDynamic.setVisibility(View.GONE);
            mLlVolDecayRate.setVisibility(View.GONE);
            mLlVoiceEnhancement.setVisibility(View.GONE);
            mLlPowerAmp.setVisibility(View.VISIBLE);
            mLl2d.setVisibility(View.VISIBLE);
            mLlHighSensitivity.setVisibility(View.VISIBLE);
            mLlModeSelect.setVisibility(View.VISIBLE);
        } else {

            mLlDynamic.setVisibility(View.GONE);
            mLlPowerAmp.setVisibility(View.GONE);
            mLl2d.setVisibility(View.GONE);
            mLlHighSensitivity.setVisibility(View.GONE);
            mLlModeSelect.setVisibility(View.GONE);
        }

    }

    //获取信号源列表,动态显隐
    private void getSourceList() {
        // inSourceEn is indexed by the same source numbers the volume bars use: 1 AUX, 2 BT music,
        // 3 high level, 6 USB, 7 APTX, 8 BT phone, 9 radio, 10 UAC. A value of 1 shows the row and
        // any other value hides it; the array needs at least 11 entries.
        int[] inSourceEn = ((MainActivity) activity).getInSourceEn();
        mLLAux.setVisibility(inSourceEn[1] == 1 ? View.VISIBLE : View.GONE);
        mLLBtMusic.setVisibility(inSourceEn[2] == 1 ? View.VISIBLE : View.GONE);
        mLLHighLevel.setVisibility(inSourceEn[3] == 1 ? View.VISIBLE : View.GONE);
        mLLUsb.setVisibility(inSourceEn[6] == 1 ? View.VISIBLE : View.GONE);
        mLLAptx.setVisibility(inSourceEn[7] == 1 ? View.VISIBLE : View.GONE);
        mLLBtPhone.setVisibility(inSourceEn[8] == 1 ? View.VISIBLE : View.GONE);
        mLLRadio.setVisibility(inSourceEn[9] == 1 ? View.VISIBLE : View.GONE);
        mLLUac.setVisibility(inSourceEn[10] == 1 ? View.VISIBLE : View.GONE);
        // Indexes 4 and 5 share one row and the title tells which is present: both give opt_vol,
        // only 4 gives input_opt, only 5 gives input_cx, and neither hides the row.
        if (inSourceEn[4] == 1 && inSourceEn[5] == 1) {
            mTvOptTitle.setText(R.string.opt_vol);
            mLLOpt.setVisibility(View.VISIBLE);
        } else if (inSourceEn[4] == 1) {
            mLLOpt.setVisibility(View.VISIBLE);
            mTvOptTitle.setText(R.string.input_opt);
        } else if (inSourceEn[5] == 1) {
            mLLOpt.setVisibility(View.VISIBLE);
            mTvOptTitle.setText(R.string.input_cx);
        } else {
            mLLOpt.setVisibility(View.GONE);
        }

    }

    /**
     * Dialog for typing the power-saving time, reusing the password layout with numeric input. A
     * value from 10 to 600 moves the bar, sends it, and closes the keyboard and dialog; outside
     * that range a toast appears and the dialog stays open; empty input does nothing. E.g. 5 gives
     * the out-of-range toast, 300 moves the bar to 300 and sends (enablePowerSaving, 300).
     */
    private void showInputDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View inflate = LayoutInflater.from(activity).inflate(R.layout.dialog_password, null);
        TextView title = inflate.findViewById(R.id.tv_title);
        final EditText ed_password = inflate.findViewById(R.id.ed_password);
        Button yes = inflate.findViewById(R.id.btn_msg_yes);
        Button no = inflate.findViewById(R.id.btn_msg_no);
        builder.setView(inflate);
        builder.setTitle("");
        final AlertDialog alertDialog = builder.create();
        ed_password.setInputType(InputType.TYPE_CLASS_NUMBER);
        yes.setOnClickListener(view -> {
            String trim1 = ed_password.getText().toString().trim();
            if (!TextUtils.isEmpty(trim1)) {
                int pos = Integer.parseInt(trim1);
                if (pos >= 10 && pos <= 600) {
                    // This setProgress goes through the bar listener too, which may send the same
                    // value before the explicit call below when power saving is enabled.
                    seekbarPowerSaving.setProgress(pos);
                    NdspUtils.getInstance().ndsp_dev_set_powersave(enablePowerSaving, pos);
                } else {
                    showToast(activity.getString(com.sz.nakamichi_fds.R.string.dev_out_range));
                    return;
                }
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                alertDialog.dismiss();
            }

        });

        no.setOnClickListener(view -> {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            alertDialog.dismiss();
        });
        // The keyboard action key runs the same checks as the Yes button; returning false leaves
        // the editor's default action handling in place.
        ed_password.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int i, KeyEvent keyEvent) {
                String trim = ed_password.getText().toString().trim();
                if (!TextUtils.isEmpty(trim)) {
                    int i1 = Integer.parseInt(trim);
                    if (i1 >= 10 && i1 <= 600) {
                        seekbarPowerSaving.setProgress(i1);
                        NdspUtils.getInstance().ndsp_dev_set_powersave(enablePowerSaving, i1);
                    } else {
                        showToast(activity.getString(com.sz.nakamichi_fds.R.string.dev_out_range));
                        return false;
                    }
                    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    alertDialog.dismiss();
                }
                return false;
            }
        });
        ed_password.setHint(activity.getString(R.string.time_range_600));
        ed_password.setFocusable(true);
        ed_password.setFocusableInTouchMode(true);
        ed_password.requestFocus();
        title.setText(activity.getString(R.string.Set_power_saving_mode_time));
        alertDialog.show();
        alertDialog.getWindow().setLayout(StringUtil.dip2px(activity, 240), LinearLayout.LayoutParams.WRAP_CONTENT);
        // The keyboard request is posted 300 ms after show() so it runs once the dialog and its
        // focused field are up.
        handler.postDelayed(() -> {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(ed_password, InputMethodManager.SHOW_IMPLICIT);
        }, 300);
    }

    /**
     * Lists five reversing levels whose index doubles as the input type given to getCarValue.
     * Picking one shows its label, fixes carType to 0, turns the index into a gain and sends both
     * on the pool, e.g. volume_3 is index 3, carValue 50, and ndsp_carback_set(0, 50).
     */
    private void selectCarSource() {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View inflate = LayoutInflater.from(activity).inflate(R.layout.dialog_list_view, null);
        TextView title = inflate.findViewById(R.id.tv_list_view_title);
        RecyclerView recyclerView = inflate.findViewById(R.id.recyclerview);
        List<InputSource> list = new ArrayList<>();
        builder.setView(inflate);
        builder.setTitle("");
        final AlertDialog alertDialog = builder.create();
        list.add(new InputSource(activity.getString(R.string.mute), 0, true));
        list.add(new InputSource(activity.getString(R.string.volume_1), 1, true));
        list.add(new InputSource(activity.getString(R.string.volume_2), 2, true));
        list.add(new InputSource(activity.getString(R.string.volume_3), 3, true));
        list.add(new InputSource(activity.getString(R.string.volume_4), 4, true));
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(activity));
        ItemAdapter adapter = new ItemAdapter(R.layout.item_listview, list);
        adapter.addChildClickViewIds(R.id.btn_item);
        adapter.setOnItemChildClickListener((baseQuickAdapter, view, position) -> {
            InputSource inputSource = list.get(position);
            mTvCarDefault.setText(inputSource.getName());
            carType = 0;
            getCarValue(inputSource.getInputType());
            setCarReversing();
            alertDialog.dismiss();
        });
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(activity, DividerItemDecoration.VERTICAL));
        title.setText(activity.getString(R.string.reversing_source));
        alertDialog.show();
        alertDialog.getWindow().setLayout(StringUtil.dip2px(activity, 200), LinearLayout.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Maps the list index to a gain; an index outside 0 to 4 leaves carValue as it was.
     * handlerCarset performs the reverse mapping for display.
     */
    private void getCarValue(int inputType) {
        switch (inputType) {
            case 0:
                carValue = 0;
                break;
            case 1:
                carValue = 25;
                break;
            case 2:
                carValue = 33;
                break;
            case 3:
                carValue = 50;
                break;
            case 4:
                carValue = 75;
                break;
        }
    }

    /**
     * Reads carType and carValue when the task runs, so both fields must already hold the new
     * choice, as selectCarSource ensures.
     */
    private void setCarReversing() {
        mThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                int i = JNAEffectRespCurv.INSTANCE.ndsp_carback_set(carType, carValue);
                StringUtil.handlerJNA("ndsp_carback_set", i);

            }
        });
    }


    /**
     * Reads all settings from the device on a pool thread and posts them to showSettings. Nothing
     * happens until MainActivity reports the ndsp interface opened. Each read passes a Memory
     * block sized for one native int as an out-parameter and reads it back at offset 0. The
     * QiYin-only values are written straight into fields rather than passed along, so showSettings
     * reads them from the fields.
     */
    private void getSettings() {
        if (!((MainActivity) activity).isIfNdspOpened()) {
            return;
        }
        mThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                // After a reconnect or a finished reset, MainActivity reloads presets and then the
                // source list, 200 ms apart, before any of the reads below; the flag is cleared
                // first so this happens once.
                if (ifConnectedInThisPage) {
                    ifConnectedInThisPage = false;
                    ((MainActivity) activity).getPresets2();

                    try {
                        // An interruption of the pool thread is turned into a RuntimeException,
                        // which ends this load without updating the UI.
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        throw new RuntimeException(e);
                    }
                    ((MainActivity) activity).getSourceList();

                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        throw new RuntimeException(e);
                    }

                }
                // The size JNA reports for a Java Integer sizes every out-parameter buffer in this
                // run.
                int size_int = Native.getNativeSize(Integer.class);
                Pointer pointer = new Memory(size_int);
                JNAEffectRespCurv.INSTANCE.ndsp_voiceEnhance_get(pointer);
                voiceEnhancementLevel = pointer.getInt(0);


                Pointer pointer_1 = new Memory(size_int);
                Pointer pointer_2 = new Memory(size_int);
                // The enable flag comes back in the first pointer and the time in the second; both
                // go into fields that the power-saving listeners also use.
                JNAEffectRespCurv.INSTANCE.ndsp_dev_sys_get_powersave(pointer_1, pointer_2);
                timePowerSaving = pointer_2.getInt(0);
                enablePowerSaving = pointer_1.getInt(0);

                Pointer pointer1 = new Memory(size_int);
                Pointer pointer2 = new Memory(size_int);
                Pointer pointer3 = new Memory(size_int);
                Pointer pointer4 = new Memory(size_int);
                // Only the second out-value of each delay call is used; it is in tenths, e.g. 25
                // becomes "2.5" in showSettings.
                JNAEffectRespCurv.INSTANCE.ndsp_dev_sys_get_shutdown_delay(pointer1, pointer2);
                JNAEffectRespCurv.INSTANCE.ndsp_dev_sys_get_startup_delay(pointer3, pointer4);
                int shutdown = pointer2.getInt(0);
                int startup = pointer4.getInt(0);
                Pointer pointerUsb = new Memory(size_int);
                Pointer pointerBt = new Memory(size_int);
                Pointer pointerOpt = new Memory(size_int);
                Pointer pointerAptx = new Memory(size_int);
                Pointer pointerRadio = new Memory(size_int);
                Pointer pointerBtPhone = new Memory(size_int);
                Pointer pointerUac = new Memory(size_int);
                Pointer pointerAux = new Memory(size_int);
                Pointer pointerHigh = new Memory(size_int);
                // The source indexes match the ones each bar sends with, so every bar shows the
                // value it writes.
                JNAEffectRespCurv.INSTANCE.ndsp_dev_sys_get_inupt_volume(6, pointerUsb);
                JNAEffectRespCurv.INSTANCE.ndsp_dev_sys_get_inupt_volume(2, pointerBt);
                JNAEffectRespCurv.INSTANCE.ndsp_dev_sys_get_inupt_volume(4, pointerOpt);
                JNAEffectRespCurv.INSTANCE.ndsp_dev_sys_get_inupt_volume(7, pointerAptx);
                JNAEffectRespCurv.INSTANCE.ndsp_dev_sys_get_inupt_volume(9, pointerRadio);
                JNAEffectRespCurv.INSTANCE.ndsp_dev_sys_get_inupt_volume(8, pointerBtPhone);
                JNAEffectRespCurv.INSTANCE.ndsp_dev_sys_get_inupt_volume(1, pointerAux);
                JNAEffectRespCurv.INSTANCE.ndsp_dev_sys_get_inupt_volume(3, pointerHigh);
                JNAEffectRespCurv.INSTANCE.ndsp_dev_sys_get_inupt_volume(10, pointerUac);


                int volUsb = pointerUsb.getInt(0);
                int volBt = pointerBt.getInt(0);
                int volOpt = pointerOpt.getInt(0);
                int volAptx = pointerAptx.getInt(0);
                int volRadio = pointerRadio.getInt(0);
                int volBtPhone = pointerBtPhone.getInt(0);
                int volAux = pointerAux.getInt(0);
                int volHigh = pointerHigh.getInt(0);
                int volUac = pointerUac.getInt(0);
                Pointer carType = new Memory(size_int);
                Pointer carValue = new Memory(size_int);
                // Reversing values go into fields so handlerCarset can label carValue when
                // showSettings runs.
                JNAEffectRespCurv.INSTANCE.ndsp_carback_get(carType, carValue);
                SettingFragment.this.carType = carType.getInt(0);
                SettingFragment.this.carValue = carValue.getInt(0);
                Pointer inChs = new Memory(size_int);
                Pointer outChs = new Memory(size_int);
                JNAEffectRespCurv.INSTANCE.ndsp_get_product_mainChannels(inChs, outChs);
                mInChs_int = inChs.getInt(0);

                int attenuation = getAttenuation();
                String effect = getEffect();

                String defaultSource = getDefaultSource();
                int noisegate = getNoisegate();

                // Only QiYin builds read these four; other builds keep whatever the fields already
                // hold, initially 0.
                if (Constant.isQiYin) {
                    dynamic = getDynamic();
                    powerAMP = getPowerAMP();
                    virt2DSurrEn = getVirt2DSurrEn();
                    cascade = getCascade();
                }
                // The values read above go to the UI thread in one posted Runnable.
                activity.runOnUiThread(new ShowSettingsTask(SettingFragment.this, shutdown, startup,
                        attenuation, effect, defaultSource, noisegate, volUsb, volBt, volOpt, volAptx, volRadio,
                        volBtPhone, volAux, volHigh, volUac));
            }
        });
    }

    /**
     * The UI part of getSettings, run on the UI thread with the values its worker read.
     */
    final void showSettings(int shutdown, int startup,
            int attenuation, String effect, String defaultSource, int noisegate, int volUsb, int volBt, int volOpt,
            int volAptx, int volRadio, int volBtPhone, int volAux, int volHigh, int volUac) {
        // Encryption state comes from stored data, not from the device; encrypt and the progress
        // poll keep that stored value current.
        encryptionState = mDataManager.readIntData("encryptionState");
        mBtnEncrypt.setText(getString(encryptionState == 1 ? R.string.decode : R.string.encrypt));
        // Mode selection is disabled and greyed when the device reports 255 or the settings are
        // encrypted, e.g. cascade 0 with encryptionState 1 is greyed and cannot be tapped.
        if (Constant.isQiYin) {
            mTvVsState.setText(handlerVs());
            mIvDynamicBass.setSelected(dynamic == 1);
            mIvPowerAmp.setSelected(powerAMP == 1);
            mTvModeSelect.setText(activity.getString(handlerCascade()));
            mTvModeSelect.setEnabled(cascade != 255 && encryptionState != 1);
            mTvModeSelect.setTextColor(encryptionState == 1 || cascade == 255 ? getResources().getColor(R.color.color_text_grey_1) : getResources().getColor(R.color.color_text));
            handlerMode();//在cascade返回后调用处理按钮逻辑
        }
        // Delays arrive in tenths, so 25 shows as "2.5" and 600 as "60.0".
        mTvShutdown1.setText("" + shutdown * 1.0f / 10);
        mTvStartup1.setText("" + startup * 1.0f / 10);
        mTvVoiceEnhance.setText(voiceEnhancementLevel + "");
        // Voice enhancement is a bar of 0 to 10 steps.
        mSeekbarVoiceEnhance.setMax(10);
        mSeekbarVoiceEnhance.setProgress(voiceEnhancementLevel);

        // Arms the skip flag so the power-saving setProgress below does not send the device's own
        // time back.
        ifPowersave = true;
        // A cascade lock from handlerMode keeps both disabled.
        tvPowerSaving.setEnabled(enablePowerSaving == 1 && (cascade <= 0 || cascade == 255));
        seekbarPowerSaving.setEnabled(enablePowerSaving == 1 && (cascade <= 0 || cascade == 255));
        mIvPowerSaving.setSelected(enablePowerSaving == 1);
        // Disabled power saving always shows 0, while timePowerSaving keeps the device time for
        // the next enable.
        if (enablePowerSaving == 1) {
            tvPowerSaving.setText("" + timePowerSaving);
            seekbarPowerSaving.setProgress(timePowerSaving);
        } else {
            tvPowerSaving.setText("" + 0);
            seekbarPowerSaving.setProgress(0);
        }
        // These setProgress calls are not touches, so the isTouched listeners set up in
        // initializeAdvance send nothing for them.
        mSeekbarVolDecayRate.setProgress(attenuation);
        mTvVolDecayRate.setText(attenuation + "%");
        mBtnLocalEfx.setText(activity.getString(R.string.local_efx) + ":" + effect);

        mTvInputDefault.setText(defaultSource);
        mTvGateNoise.setText(noisegate + "");
        mSeekbarGateNoise.setProgress(noisegate);

        mSeekbarVolUsb.setProgress(volUsb);
        mSeekbarVolBt.setProgress(volBt);
        mSeekbarVolOpt.setProgress(volOpt);
        mSeekbarVolAptx.setProgress(volAptx);
        mSeekbarVolRadio.setProgress(volRadio);
        mSeekbarVolBtPhone.setProgress(volBtPhone);
        mSeekbarVolAux.setProgress(volAux);
        mSeekbarVolHigh.setProgress(volHigh);
        mSeekbarVolUac.setProgress(volUac);
        mTvVolUsb.setText(volUsb + "");
        mTvVolBt.setText(volBt + "");
        mTvVolOpt.setText(volOpt + "");
        mTvVolAptx.setText(volAptx + "");
        mTvVolRadio.setText(volRadio + "");
        mTvVolBtPhone.setText(volBtPhone + "");
        mTvVolAux.setText(volAux + "");
        mTvVolHigh.setText(volHigh + "");
        mTvVolUac.setText(volUac + "");
        // Labels the reversing gain; values other than the five known gains show as mute.
        mTvCarDefault.setText(activity.getString(handlerCarset()));
        // getSourceList runs after getPresetList, so its inSourceEn-based visibility for the APTX
        // and BT music rows is what stays on screen.
        getPresetList();
        getSourceList();
    }


    /**
     * Applies the cascade lock: each listed control is enabled only when cascade is 0 or less, or
     * exactly 255, and locked rows get a hint_color overlay while unlocked rows get a transparent
     * one. E.g. cascade 1 leaves them disabled and tinted, cascade 255 enabled and clear. The 2D
     * row is tinted but not disabled here; onBindClick's cascade check stops its picker instead.
     */
    private void handlerMode() {
        mLlInputDefault.setEnabled(cascade <= 0 || cascade == 255);
        mLlResetFactory.setEnabled(cascade <= 0 || cascade == 255);
        mLlReversingSource.setEnabled(cascade <= 0 || cascade == 255);
        mLlNoiseGate.setEnabled(cascade <= 0 || cascade == 255);
        mLlShutdownDelay.setEnabled(cascade <= 0 || cascade == 255);
        mLlStartupDelay.setEnabled(cascade <= 0 || cascade == 255);
        mLlPowerSave.setEnabled(cascade <= 0 || cascade == 255);
        mLlInputVol.setEnabled(cascade <= 0 || cascade == 255);
        mLlEncrypt.setEnabled(cascade <= 0 || cascade == 255);
        mLlSwc.setEnabled(cascade <= 0 || cascade == 255);
        mLlPowerAmp.setEnabled(cascade <= 0 || cascade == 255);
        mLlPreset.setEnabled(cascade <= 0 || cascade == 255);
        mSeekbarGateNoise.setEnabled(cascade <= 0 || cascade == 255);
        mEdModeName.setEnabled(cascade <= 0 || cascade == 255);
        seekbarPowerSaving.setEnabled(cascade <= 0 || cascade == 255);
        mSeekbarVolBtPhone.setEnabled(cascade <= 0 || cascade == 255);
        mSeekbarVolAptx.setEnabled(cascade <= 0 || cascade == 255);
        mSeekbarVolAux.setEnabled(cascade <= 0 || cascade == 255);
        mSeekbarVolBt.setEnabled(cascade <= 0 || cascade == 255);
        mSeekbarVolHigh.setEnabled(cascade <= 0 || cascade == 255);
        mSeekbarVolOpt.setEnabled(cascade <= 0 || cascade == 255);
        mSeekbarVolRadio.setEnabled(cascade <= 0 || cascade == 255);
        mSeekbarVolUac.setEnabled(cascade <= 0 || cascade == 255);
        mSeekbarVolUsb.setEnabled(cascade <= 0 || cascade == 255);
        mIvPowerSaving.setEnabled(cascade <= 0 || cascade == 255);
        tvPowerSaving.setEnabled(cascade <= 0 || cascade == 255);
        mTvCarDefault.setEnabled(cascade <= 0 || cascade == 255);
        mBtnEncrypt.setEnabled(cascade <= 0 || cascade == 255);
        mBtnSaveMode.setEnabled(cascade <= 0 || cascade == 255);
        mBtnResetFactory.setEnabled(cascade <= 0 || cascade == 255);
        mBtnSwc.setEnabled(cascade <= 0 || cascade == 255);
        mBtnSetupMode.setEnabled(cascade <= 0 || cascade == 255);
        mBtnDeleteMode.setEnabled(cascade <= 0 || cascade == 255);
        if (cascade > 0 && cascade != 255) {
            mLlInputDefault.setForeground(new ColorDrawable(getResources().getColor(R.color.hint_color)));
            mLlResetFactory.setForeground(new ColorDrawable(getResources().getColor(R.color.hint_color)));
            mLlReversingSource.setForeground(new ColorDrawable(getResources().getColor(R.color.hint_color)));
            mLlNoiseGate.setForeground(new ColorDrawable(getResources().getColor(R.color.hint_color)));
            mLlPowerSave.setForeground(new ColorDrawable(getResources().getColor(R.color.hint_color)));
            mLlShutdownDelay.setForeground(new ColorDrawable(getResources().getColor(R.color.hint_color)));
            mLlStartupDelay.setForeground(new ColorDrawable(getResources().getColor(R.color.hint_color)));
            mLlInputVol.setForeground(new ColorDrawable(getResources().getColor(R.color.hint_color)));
            mLlEncrypt.setForeground(new ColorDrawable(getResources().getColor(R.color.hint_color)));
            mLlSwc.setForeground(new ColorDrawable(getResources().getColor(R.color.hint_color)));
            mLlPowerAmp.setForeground(new ColorDrawable(getResources().getColor(R.color.hint_color)));
            mLlPreset.setForeground(new ColorDrawable(getResources().getColor(R.color.hint_color)));
            mLl2d.setForeground(new ColorDrawable(getResources().getColor(R.color.hint_color)));
        } else {
            mLlInputDefault.setForeground(new ColorDrawable(getResources().getColor(R.color.transparent)));
            mLlResetFactory.setForeground(new ColorDrawable(getResources().getColor(R.color.transparent)));
            mLlReversingSource.setForeground(new ColorDrawable(getResources().getColor(R.color.transparent)));
            mLlNoiseGate.setForeground(new ColorDrawable(getResources().getColor(R.color.transparent)));
            mLlPowerSave.setForeground(new ColorDrawable(getResources().getColor(R.color.transparent)));
            mLlShutdownDelay.setForeground(new ColorDrawable(getResources().getColor(R.color.transparent)));
            mLlStartupDelay.setForeground(new ColorDrawable(getResources().getColor(R.color.transparent)));
            mLlInputVol.setForeground(new ColorDrawable(getResources().getColor(R.color.transparent)));
            mLlEncrypt.setForeground(new ColorDrawable(getResources().getColor(R.color.transparent)));
            mLlSwc.setForeground(new ColorDrawable(getResources().getColor(R.color.transparent)));
            mLlPowerAmp.setForeground(new ColorDrawable(getResources().getColor(R.color.transparent)));
            mLlPreset.setForeground(new ColorDrawable(getResources().getColor(R.color.transparent)));
            mLl2d.setForeground(new ColorDrawable(getResources().getColor(R.color.transparent)));
        }
    }

    /**
     * Inverse of selectVsState's mapping: 1 labels 2D, 2 labels 3D, and 0 or any other value the
     * off string.
     */
    private String handlerVs() {
        if (virt2DSurrEn == 1) {
            return "2D";
        } else if (virt2DSurrEn == 2) {
            return "3D";
        } else {
            return getString(R.string.input_off);
        }
    }

    /**
     * Reverse of getCarValue, from gain to label resource; a gain not in the table keeps the mute
     * default.
     */
    private int handlerCarset() {
        int resId = R.string.mute;
        switch (carValue) {

            case 0:
                resId = R.string.mute;
                break;
            case 25:
                resId = R.string.volume_1;
                break;
            case 33:
                resId = R.string.volume_2;
                break;
            case 50:
                resId = R.string.volume_3;
                break;
            case 75:
                resId = R.string.volume_4;
                break;
        }
        return resId;
    }

    /**
     * 0 and any unlisted value, including 255, label as Default; only 1 labels as cascade.
     */
    private int handlerCascade() {
        int resId = R.string.Default;
        switch (cascade) {

            case 0:
                resId = R.string.Default;
                break;
            case 1:
                resId = R.string.cascade;
                break;
        }
        return resId;
    }

    /**
     * highSensitivity 0 gives vol_eq_3, 1 gives vol_eq_2 and 2 gives vol_eq_1, so the label order
     * runs opposite to the value; unknown values fall back to vol_eq_3.
     */
    private int handlerSensitivity() {
        int resId = R.string.vol_eq_3;
        switch (highSensitivity) {

            case 0:
                resId = R.string.vol_eq_3;
                break;
            case 1:
                resId = R.string.vol_eq_2;
                break;
            case 2:
                resId = R.string.vol_eq_1;
                break;
        }
        return resId;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        this.hidden = hidden;
        // Reloads each time the fragment becomes visible again, but only once the first delayed
        // load has started.
        if (!hidden && ifFirst) {
            getSettings();
        }
    }

    /**
     * Deletes a preset on the pool. On a 0 result it toasts, posts event 1014 and renames the
     * current slot to the default name plus slot number, e.g. preset 2 becomes dsp_mode_name
     * followed by 3. The array slot comes from mCurrentPreset and the number from preset; showDel
     * passes mCurrentPreset, so both refer to the same slot.
     */
    private void presetDel(int preset) {
        mThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                int ndrddg_id_wheel = JNAEffectRespCurv.INSTANCE.ndsp_dev_preset_del(preset);
                StringUtil.handlerJNA("ndsp_dev_preset_del", ndrddg_id_wheel);
                if (ndrddg_id_wheel == 0) {
                    showToast(activity.getString(R.string.save_ok));
                    MsgEvent msgEvent = new MsgEvent();
                    msgEvent.setType(1014);
                    EventBus.getDefault().post(msgEvent);
                    mPresetList[mCurrentPreset] = activity.getString(R.string.dsp_mode_name) + (preset + 1);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mBtnSetupMode.setText(mPresetList[mCurrentPreset]);
                            mEdModeName.setText(mPresetList[mCurrentPreset]);
                        }
                    });
                }
            }
        });

    }

    /**
     * Loads a preset on the calling thread; the result code goes to handlerJNA and is not
     * returned.
     */
    private void presetLoad(int preset) {
        int ndrddg_id_wheel = JNAEffectRespCurv.INSTANCE.ndsp_dev_preset_load(preset);
        StringUtil.handlerJNA("ndsp_dev_preset_load", ndrddg_id_wheel);
    }

    /**
     * Saves the given preset slot on the pool, passing the name through StringUtil.utf8ToGBK. On a
     * 0 result it toasts, stores the unconverted name at mCurrentPreset, posts event 1014 and
     * shows the name on the mode button.
     */
    private void presetSave(int preset, String str) {
        mThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                int ndrddg_id_wheel = JNAEffectRespCurv.INSTANCE.ndsp_dev_preset_save(preset, StringUtil.utf8ToGBK(str));
                StringUtil.handlerJNA("ndsp_dev_preset_save", ndrddg_id_wheel);
                if (ndrddg_id_wheel == 0) {
                    showToast(activity.getString(R.string.save_ok));
                    mPresetList[mCurrentPreset] = str;
                    MsgEvent msgEvent = new MsgEvent();
                    msgEvent.setType(1014);
                    EventBus.getDefault().post(msgEvent);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mBtnSetupMode.setText(str);
                        }
                    });
                }

            }
        });


    }

    /**
     * Runs on the UI thread from showSettings, taking the preset names from MainActivity and
     * showing the current one in the button and name field; mCurrentPreset must be a valid index
     * into that array. While the device is connected, source option 7 then chooses between the
     * APTX and BT music rows, e.g. 1 shows APTX and hides BT music.
     */
    private void getPresetList() {
        mPresetList = ((MainActivity) activity).getPresetList();
        ((MainActivity) activity).getPointers();
        mBtnSetupMode.setText(mPresetList[mCurrentPreset]);
        mEdModeName.setText(mPresetList[mCurrentPreset]);
        //根据aptx还是蓝牙 显示不同的Button
        boolean b =
                JNAEffectRespCurv.INSTANCE.ndsp_get_inSource_option(7) == 1;
        if (((MainActivity) activity).isIfDeviceConnected()) {
            if (b) {
                mLLAptx.setVisibility(View.VISIBLE);
                mLLBtMusic.setVisibility(View.GONE);
            } else {
                mLLAptx.setVisibility(View.GONE);
                mLLBtMusic.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Same pattern as the other get helpers: one native int as out-parameter, the return code
     * passed to handlerJNA, the buffer value returned. They are called from the getSettings pool
     * thread.
     */
    private int getNoisegate() {
        int size_int = Native.getNativeSize(Integer.class);
        Pointer pointer = new Memory(size_int);
        int i = JNAEffectRespCurv.INSTANCE.ndsp_dev_sys_get_noisegate(pointer);
        StringUtil.handlerJNA("ndsp_dev_sys_get_noisegate", i);
        return pointer.getInt(0);
    }

    private String getDefaultSource() {
        int size_int = Native.getNativeSize(Integer.class);
        Pointer pointer = new Memory(size_int);
        int i = JNAEffectRespCurv.INSTANCE.ndsp_dev_sys_get_default_source(pointer);
        StringUtil.handlerJNA("ndsp_dev_sys_get_default_source", i);
        // HandlerUtil.handlerDefaultSource turns the device source number into a string resource,
        // so the UI receives text rather than the number.
        return activity.getString(HandlerUtil.handlerDefaultSource(pointer.getInt(0)));
    }

    /**
     * Six local effects with input types 0 to 5; picking one sends it on the pool and relabels the
     * button at once, without waiting for the device's answer.
     */
    private void selectEffect() {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View inflate = LayoutInflater.from(activity).inflate(R.layout.dialog_list_view, null);
        TextView title = inflate.findViewById(R.id.tv_list_view_title);
        RecyclerView recyclerView = inflate.findViewById(R.id.recyclerview);
        List<InputSource> list = new ArrayList<>();
        builder.setView(inflate);
        builder.setTitle("");
        final AlertDialog alertDialog = builder.create();
        list.add(new InputSource(activity.getString(R.string.local_efx_1), 0));
        list.add(new InputSource(activity.getString(R.string.local_efx_2), 1));
        list.add(new InputSource(activity.getString(R.string.local_efx_3), 2));
        list.add(new InputSource(activity.getString(R.string.local_efx_4), 3));
        list.add(new InputSource(activity.getString(R.string.local_efx_5), 4));
        list.add(new InputSource(activity.getString(R.string.local_efx_6), 5));
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(activity));
        ItemAdapter adapter = new ItemAdapter(R.layout.item_listview, list);
        adapter.addChildClickViewIds(R.id.btn_item);
        adapter.setOnItemChildClickListener((baseQuickAdapter, view, position) -> {
            setEffect(list.get(position).getInputType());
            String str = list.get(position).getName();
            mBtnLocalEfx.setText(activity.getString(R.string.local_efx) + ":" + str);
            alertDialog.dismiss();
        });
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(activity, DividerItemDecoration.VERTICAL));
        title.setText(activity.getString(R.string.local_efx));
        alertDialog.show();
        alertDialog.getWindow().setLayout(StringUtil.dip2px(activity, 200), LinearLayout.LayoutParams.WRAP_CONTENT);

    }

    private void setEffect(int eff_index) {
        mThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                // Uses the list entry's input type, which equals its position here.
                int i = JNAEffectRespCurv.INSTANCE.ndsp_audio_music_effect_set(eff_index);
                StringUtil.handlerJNA("ndsp_audio_music_effect_set", i);
            }
        });
    }

    private String getEffect() {
        int size_int = Native.getNativeSize(Integer.class);
        Pointer pointer = new Memory(size_int);
        int i = JNAEffectRespCurv.INSTANCE.ndsp_audio_music_effect_get(pointer);
        StringUtil.handlerJNA("ndsp_audio_music_effect_get", i);
        int pos = pointer.getInt(0);
        // The effect index becomes a label through HandlerUtil.handlerEffect before reaching the
        // button text.
        return activity.getString(HandlerUtil.handlerEffect(pos));
    }

    private void setAttenuation(int progress) {
        // Called on each touched step of the decay bar, so the device receives every intermediate
        // value.
        NdspUtils.getInstance().ndsp_dev_sys_set_mainSource_attenuation(progress);
    }

    private int getAttenuation() {
        int size_int = Native.getNativeSize(Integer.class);
        Pointer pointer = new Memory(size_int);
        int i = JNAEffectRespCurv.INSTANCE.ndsp_dev_sys_get_mainSource_attenuation(pointer);
        StringUtil.handlerJNA("ndsp_dev_sys_get_mainSource_attenuation", i);
        int pos = pointer.getInt(0);
        return pos;
    }

    private void setPowerAMP(int percent) {
        // Receives the 0 or 1 from the amplifier toggle in onBindClick.
        NdspUtils.getInstance().ndsp_dev_sys_set_ampEn(percent);
    }

    private int getPowerAMP() {
        int size_int = Native.getNativeSize(Integer.class);
        Pointer pointer = new Memory(size_int);
        int i = JNAEffectRespCurv.INSTANCE.ndsp_dev_sys_get_ampEn(pointer);
        StringUtil.handlerJNA2("ndsp_dev_sys_get_ampEn", i, pointer.getInt(0));
        return pointer.getInt(0);
    }

    /**
     * Sends the surround value through NdspUtils and then again through JNA on the pool; when the
     * JNA call returns 0, syncConfig runs on the UI thread, which it needs for its dialog.
     */
    private void setVirt2DSurrEn(int percent) {
        NdspUtils.getInstance().ndsp_dev_sys_set_virt2DSurrEn(percent);

        mThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                int i = JNAEffectRespCurv.INSTANCE.ndsp_dev_sys_set_virt2DSurrEn(percent);
                StringUtil.handlerJNA2("ndsp_dev_sys_set_virt2DSurrEn", i, percent);
                if (i == 0) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            syncConfig();
                        }
                    });
                }
            }
        });
    }

    private int getVirt2DSurrEn() {
        int size_int = Native.getNativeSize(Integer.class);
        Pointer pointer = new Memory(size_int);
        int i = JNAEffectRespCurv.INSTANCE.ndsp_dev_sys_get_virt2DSurrEn(pointer);
        // Returns the device's surround value; handlerVs turns it into the label.
        StringUtil.handlerJNA2("ndsp_dev_sys_set_virt2DSurrEn", i, pointer.getInt(0));
        return pointer.getInt(0);
    }

    //   DynamicBass

    private void setDynamic(int percent) {
        // Receives the 0 or 1 from the dynamic bass toggle in onBindClick.
        NdspUtils.getInstance().ndsp_dev_sys_set_dynamicBass(percent);
    }

    private int getDynamic() {
        int size_int = Native.getNativeSize(Integer.class);
        Pointer pointer = new Memory(size_int);
        int i = JNAEffectRespCurv.INSTANCE.ndsp_dev_sys_get_dynamicBass(pointer);
        StringUtil.handlerJNA2("ndsp_dev_sys_get_dynamicBass", i, pointer.getInt(0));
        return pointer.getInt(0);
    }

    /**
     * Writes the cascade mode on the pool; a 0 result triggers syncConfig on the UI thread, which
     * shows a reload progress dialog.
     */
    private void setCascade(int dev) {
        mThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                int i = JNAEffectRespCurv.INSTANCE.ndsp_dev_Cascade_set(dev);
                StringUtil.handlerJNA2("ndsp_dev_Cascade_set", i, dev);
                if (i == 0) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            syncConfig();
                        }
                    });
                }
            }
        });
    }

    /**
     * Must run on the UI thread because it shows the dialog. It starts the progress poll and
     * dialog, runs ndsp_syncup_config on the pool, toasts the message resource handlerJNA2 returns
     * for a non-zero code, and then hides the dialog and stops the poll whether or not the call
     * succeeded.
     */
    private void syncConfig() {
        startTimer();
        showProgress(R.string.reloading);
        mThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                int i = JNAEffectRespCurv.INSTANCE.ndsp_syncup_config();
                int hint = StringUtil.handlerJNA2("ndsp_syncup_config", i);
                if (i != 0) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showToast(activity.getString(hint));
                        }
                    });
                }
                hideProgress();
                stopTimer();
            }
        });
    }

    private int getCascade() {
        int size_int = Native.getNativeSize(Integer.class);
        Pointer pointer = new Memory(size_int);
        int i = JNAEffectRespCurv.INSTANCE.ndsp_dev_Cascade_get(pointer);
        StringUtil.handlerJNA2("ndsp_dev_Cascade_get", i, pointer.getInt(0));
        // Returns the raw mode; handlerMode and onBindClick compare it with 0 and 255.
        return pointer.getInt(0);
    }


    /**
     * Asks for confirmation first; only Yes starts the reset through ndsp_dev_sys_set_factory.
     */
    private void resetFactory() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View inflate = LayoutInflater.from(activity).inflate(R.layout.dialog_message, null);
        TextView msg = inflate.findViewById(R.id.tv_message_title);
        Button btn_yes = inflate.findViewById(R.id.btn_msg_yes);
        Button btn_no = inflate.findViewById(R.id.btn_msg_no);
        msg.setText(activity.getString(R.string.reset_factory));
        builder.setView(inflate);
        builder.setTitle("");
        final AlertDialog alertDialog = builder.create();
        btn_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ndsp_dev_sys_set_factory();
                alertDialog.dismiss();
            }
        });
        btn_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
        alertDialog.getWindow().setLayout(StringUtil.dip2px(activity, 320), LinearLayout.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Starts the progress poll and dialog, then resets on the pool. On failure a toast appears and
     * dialog and poll stop at once; on success both keep running until startTimer sees 100 percent
     * and finishes the flow there.
     */
    private void ndsp_dev_sys_set_factory() {
        startTimer();
        showProgress(R.string.reset_factory_ing);
        mThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                int i = JNAEffectRespCurv.INSTANCE.ndsp_dev_sys_set_factory();
                int handlerJNA = StringUtil.handlerJNA("ndsp_dev_sys_set_factory", i);
                if (i != 0) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showToast(activity.getString(handlerJNA));
                        }
                    });
                    hideProgress();
                    stopTimer();
                }
            }
        });
    }

    /**
     * Polls the access point state once a second, starting after one second. wifiTimes counts
     * ticks: ticks 1 to 59 call getWifiState and tick 60 cancels, so at most 59 polls. A new start
     * cancels the previous timer and resets the count. It is started from the pool thread that
     * sent ndsp_set_wifiap.
     */
    private void startWIfiTimer() {
        wifiTimes = 0;
        if (mWifiTimer != null) {
            mWifiTimer.cancel();
        }
        mWifiTimer = new Timer();
        // The task cancels the Timer it was scheduled on, held in this local, rather than whatever
        // mWifiTimer refers to by then.
        Timer thisTimer = mWifiTimer;
        mWifiTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                wifiTimes++;
                if (wifiTimes < 60) {
                    getWifiState();
                } else {
                    // The timer itself is cancelled, so its thread ends too.
                    thisTimer.cancel();
                    wifiTimes = 0;
                }
            }
        }, 1000, 1000);
    }

    /**
     * Polls ndsp_dev_get_process every 500 ms after a one-second wait and shows the second
     * out-value as the loading dialog's percent; negative values are not shown. At 100 it reads
     * the encryption state, stores it, stops, hides the dialog, toasts, posts event 1015 and
     * reloads with ifConnectedInThisPage set so presets and sources are refreshed too. Each call
     * puts a new Timer in mTimer, and stopTimer cancels only that one.
     */
    private void startTimer() {
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                int size_int = Native.getNativeSize(Integer.class);
                Pointer pointer = new Memory(size_int);
                Pointer curPercent = new Memory(size_int);
                JNAEffectRespCurv.INSTANCE.ndsp_dev_get_process(pointer, curPercent);
                int percent = curPercent.getInt(0);
                if (percent >= 0) {
                    // The dialog exists once showProgress has run, which both callers do right
                    // after starting this poll.
                    if (mLoadingDialog != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mLoadingDialog.setProgress(percent);

                            }
                        });
                    }
                }
                if (percent == 100) {
                    Pointer pointer1 = new Memory(size_int);
                    int ndsp_encryption_get = JNAEffectRespCurv.INSTANCE.ndsp_encryption_get(pointer1);
                    StringUtil.handlerJNA("ndsp_encryption_get", ndsp_encryption_get);
                    encryptionState = pointer1.getInt(0);
                    mDataManager.saveIntData("encryptionState", encryptionState);
                    stopTimer();
                    hideProgress();
                    showToast(activity.getString(R.string.reset_factory_ok));
                    EventBus.getDefault().post(new MsgEvent(1015));
                    ifConnectedInThisPage = true;
                    getSettings();
                    // Cancels this task in addition to the stopTimer call above, so no further
                    // tick runs.
                    cancel();
                }
                LLog.e("ndsp_dev_get_process", pointer.getInt(0) + "  " + percent);
            }
        }, 1000, 500);
    }

    private void stopTimer() {
        if (mTimer != null) {
            mTimer.cancel();
        }
    }

    /**
     * Creates the loading dialog on first use and reuses it afterwards; the tip is set only when
     * the dialog was not already showing, so a second call while it is up keeps the first tip.
     */
    private void showProgress(int str) {
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(context, R.style.progressDialog, false);
        }
        if (!mLoadingDialog.isShowing()) {
            mLoadingDialog.show();
            mLoadingDialog.setTip(activity.getString(str));
        }
    }

    private void hideProgress() {
        // Called from the pool and timer threads too; the dialog's views belong to the UI thread.
        activity.runOnUiThread(() -> {
            if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                mLoadingDialog.dismiss();
            }
        });
    }

    /**
     * Lists the 11 sources from MainActivity: an inSourceEn value of 0 leaves a source out, 1 adds
     * it with true as the third InputSource argument, and any other non-zero value adds it with
     * false. An entry for source 0 is appended last. Picking an item shows its name and sends its
     * source index on the pool.
     */
    private void selectDefaultSource() {
        int[] inSourceEn = ((MainActivity) activity).getInSourceEn();
        int[] sourceIdStr = ((MainActivity) activity).getSourceIdStr();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View inflate = LayoutInflater.from(activity).inflate(R.layout.dialog_list_view, null);
        TextView title = inflate.findViewById(R.id.tv_list_view_title);
        RecyclerView recyclerView = inflate.findViewById(R.id.recyclerview);
        builder.setView(inflate);
        builder.setTitle("");
        final AlertDialog alertDialog = builder.create();
        List<InputSource> list = new ArrayList<>();
        for (int i = 0; i < 11; i++) {
            if (inSourceEn[i] != 0) {
                if (inSourceEn[i] == 1) {
                    list.add(new InputSource(activity.getString(sourceIdStr[i]), i, true));
                } else {
                    list.add(new InputSource(activity.getString(sourceIdStr[i]), i, false));
                }

            }
        }

        // Source 0 is added after the loop, so it appears at the end, after the enabled sources.
        list.add(new InputSource(activity.getString(sourceIdStr[0]), 0, true));
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(activity));
        ItemAdapter adapter = new ItemAdapter(R.layout.item_listview, list);
        adapter.addChildClickViewIds(R.id.btn_item);
        adapter.setOnItemChildClickListener((baseQuickAdapter, view, position) -> {
            setDefaultSource(list.get(position).getInputType());
            String str = list.get(position).getName();
            mTvInputDefault.setText(str);
            alertDialog.dismiss();
        });
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(activity, DividerItemDecoration.VERTICAL));
        title.setText(activity.getString(R.string.input_default));
        alertDialog.show();
        alertDialog.getWindow().setLayout(StringUtil.dip2px(activity, 200), LinearLayout.LayoutParams.WRAP_CONTENT);

    }

    /**
     * Always offers six slots; blank names are listed as dsp_mode_name plus the slot number, e.g.
     * a blank slot 0 is listed with 1. The choice only changes mCurrentPreset and the shown name,
     * and nothing is sent to the device here. mPresetList must hold at least six entries.
     */
    private void selectPreList() {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View inflate = LayoutInflater.from(activity).inflate(R.layout.dialog_list_view, null);
        TextView title = inflate.findViewById(R.id.tv_list_view_title);
        RecyclerView recyclerView = inflate.findViewById(R.id.recyclerview);
        List<InputSource> list = new ArrayList<>();
        builder.setView(inflate);
        builder.setTitle("");
        final AlertDialog alertDialog = builder.create();
        for (int i = 0; i < 6; i++) {
            String mPreset = mPresetList[i];
            if (StringUtil.isBlank(mPreset)) {
                list.add(new InputSource(activity.getString(R.string.dsp_mode_name) + (i + 1), i));
            } else {
                list.add(new InputSource(mPreset, i));
            }
        }
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(activity));
        ItemAdapter adapter = new ItemAdapter(R.layout.item_listview, list);
        adapter.addChildClickViewIds(R.id.btn_item);
        adapter.setOnItemChildClickListener((baseQuickAdapter, view, position) -> {
            // The button and name field receive the raw array entry, not the list's fallback name.
            mBtnSetupMode.setText(mPresetList[position]);
            mEdModeName.setText(mPresetList[position]);
            mCurrentPreset = position;
            alertDialog.dismiss();
        });
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(activity, DividerItemDecoration.VERTICAL));
        title.setText(activity.getString(R.string.setup_mode_text));
        alertDialog.show();
        alertDialog.getWindow().setLayout(StringUtil.dip2px(activity, 200), LinearLayout.LayoutParams.WRAP_CONTENT);

    }

    private void setDefaultSource(int type) {
        mThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                int i = JNAEffectRespCurv.INSTANCE.ndsp_dev_sys_set_default_source(type);
                // The source type is included in the log tag, so each result can be matched to the
                // chosen source.
                StringUtil.handlerJNA("ndsp_dev_sys_set_default_source type/" + type, i);
            }
        });
    }

    /**
     * An empty SSID is refused with a toast; otherwise SSID and password, which may be empty, go
     * to the device on the pool, and that same thread then starts the state poll.
     */
    private void ndsp_set_wifiap(String name, String psd) {
        if (TextUtils.isEmpty(name)) {
            showToast(activity.getString(R.string.ssid_is_null));
            return;
        }
        mThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                int i = JNAEffectRespCurv.INSTANCE.ndsp_set_wifiap(name, psd);
                StringUtil.handlerJNA("ndsp_set_wifiap", i);
                startWIfiTimer();
            }
        });
    }

    /**
     * Runs on the main thread. Types 21 and 22 track the connection; 1013 triggers a full reload,
     * including the preset and source refresh, but only while visible and after the first load.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshData(MsgEvent msgEvent) {
        int type = msgEvent.getType();
        switch (type) {
            case 21:

                ifDeviceConnected = true;
                break;
            case 22:
                ifDeviceConnected = false;
                break;
            case 1013:
                if (!hidden && ifFirst) {
                    ifConnectedInThisPage = true;
                    getSettings();
                }
                break;
        }
    }


    /**
     * t equal to 1 sets the startup delay and any other value the shutdown delay. Items come from
     * Constant.delayTimeArray and the picked value is sent in tenths, e.g. 2.5 is sent as 25,
     * matching the tenths showSettings divides by 10. The int cast drops any fraction left after
     * multiplying by 10.
     */
    private void selectDelay(int t) {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View inflate = LayoutInflater.from(activity).inflate(R.layout.dialog_list_view, null);
        TextView title = inflate.findViewById(R.id.tv_list_view_title);
        RecyclerView recyclerView = inflate.findViewById(R.id.recyclerview);
        List<InputSource> list = new ArrayList<>();
        builder.setView(inflate);
        builder.setTitle("");
        final AlertDialog alertDialog = builder.create();
        for (int i = 0; i < Constant.delayTimeArray.length; i++) {
            String pos = String.valueOf(Constant.delayTimeArray[i]);
            list.add(new InputSource(pos, i));
        }
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(activity));
        ItemAdapter adapter = new ItemAdapter(R.layout.item_listview, list);
        adapter.addChildClickViewIds(R.id.btn_item);
        adapter.setOnItemChildClickListener((baseQuickAdapter, view, position) -> {
            if (t == 1) {
                mTvStartup1.setText(list.get(position).getName());
                NdspUtils.getInstance().ndsp_dev_set_startup_time((int) (Constant.delayTimeArray[position] * 10.0f));

            } else {
                mTvShutdown1.setText(list.get(position).getName());
                NdspUtils.getInstance().ndsp_dev_set_shutdown_time((int) (Constant.delayTimeArray[position] * 10.0f));
            }
            alertDialog.dismiss();
        });
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(activity, DividerItemDecoration.VERTICAL));
        if (t == 1) {
            title.setText(activity.getString(R.string.startup_delay));
        } else {
            title.setText(activity.getString(R.string.shutdown_delay));
        }
        alertDialog.show();
        alertDialog.getWindow().setLayout(StringUtil.dip2px(activity, 200), LinearLayout.LayoutParams.WRAP_CONTENT);
    }

    /**
     * One handler for the bound clicks. On QiYin builds most cases return early while cascade is
     * above 0 and not 255, mirroring handlerMode's lock; mode select, Wi-Fi setup and high
     * sensitivity have no such check. Delete, mode select, save, SWC and Wi-Fi setup also refuse
     * with a toast while ifDeviceConnected is false.
     */
    @OnClick({R.id.btn_config_wifi, R.id.iv_dynamic_bass, R.id.btn_swc, R.id.btn_encrypt, R.id.tv_startup_1,
            R.id.tv_shutdown_1, R.id.tv_input_default, R.id.btn_noise_gate_sub, R.id.btn_noise_gate_add,
            R.id.btn_setup_mode, R.id.btn_save_mode, R.id.btn_delete_mode, R.id.btn_call_mode, R.id.btn_local_efx,
            R.id.btn_reset_factory, R.id.iv_power_amp, R.id.tv_vs_state, R.id.tv_mode_select,
            R.id.btn_high_sensitivity})
    void onBindClick(View view) {
        switch (view.getId()) {
            case R.id.tv_startup_1:
                if (Constant.isQiYin) {
                    if (cascade > 0 && cascade != 255) {
                        return;
                    }
                }
                selectDelay(1);
                break;
            case R.id.tv_shutdown_1:
                if (Constant.isQiYin) {
                    if (cascade > 0 && cascade != 255) {
                        return;
                    }
                }
                selectDelay(2);
                break;
            case R.id.tv_input_default:
                if (Constant.isQiYin) {
                    if (cascade > 0 && cascade != 255) {
                        return;
                    }
                }
                selectDefaultSource();
                break;
            case R.id.tv_vs_state:
                if (Constant.isQiYin) {
                    if (cascade > 0 && cascade != 255) {
                        return;
                    }
                }
                selectVsState();
                break;
            case R.id.btn_delete_mode:
                if (Constant.isQiYin) {
                    if (cascade > 0 && cascade != 255) {
                        return;
                    }
                }
                if (ifDeviceConnected) {
                    showDel();
                } else {
                    showToast(activity.getString(R.string.device_disconnected));
                }

                break;
            case R.id.tv_mode_select:
                // Mode select skips the cascade check, so the mode can be switched back while the
                // other controls are locked.
                if (ifDeviceConnected) {
                    selectCascade();
                } else {
                    showToast(activity.getString(R.string.device_disconnected));
                }
                break;
            case R.id.btn_local_efx:
                if (Constant.isQiYin) {
                    if (cascade > 0 && cascade != 255) {
                        return;
                    }
                }
                mEdModeName.clearFocus();
                selectEffect();
                break;
            case R.id.btn_reset_factory:
                if (Constant.isQiYin) {
                    if (cascade > 0 && cascade != 255) {
                        return;
                    }
                }
                resetFactory();
                break;
            case R.id.btn_save_mode:
                if (Constant.isQiYin) {
                    if (cascade > 0 && cascade != 255) {
                        return;
                    }
                }

                // Saving needs a connected device and a non-empty trimmed name; an empty field
                // does nothing.
                if (ifDeviceConnected) {
                    String s = mEdModeName.getText().toString().trim();
                    if (s.length() > 0) {
                        if (StringUtil.isBlank(s)) {
                            // default name resource picked by preset index
                            s = activity.getString(mCurrentPreset + 1 + R.string.dsp_mode_name);
                        }
                        // Writes to the slot currently chosen through selectPreList or restored at
                        // startup.
                        presetSave(mCurrentPreset, s);
                    }

                } else {
                    showToast(activity.getString(R.string.device_disconnected));
                }
                break;
            case R.id.btn_encrypt:
                if (Constant.isQiYin) {
                    if (cascade > 0 && cascade != 255) {
                        return;
                    }
                }

                encryptAlert();
                break;
            case R.id.btn_setup_mode:

                if (Constant.isQiYin) {
                    if (cascade > 0 && cascade != 255) {
                        return;
                    }
                }

                mEdModeName.clearFocus();
                selectPreList();
                break;
            case R.id.btn_swc:
                if (Constant.isQiYin) {
                    if (cascade > 0 && cascade != 255) {
                        return;
                    }
                }

                if (ifDeviceConnected) {
                    go2SWC();
                } else {
                    showToast(activity.getString(R.string.device_disconnected));
                }

                break;
            case R.id.btn_config_wifi:
                if (ifDeviceConnected) {
                    configWifi();
                } else {
                    showToast(activity.getString(R.string.device_disconnected));
                }
                break;
            case R.id.btn_high_sensitivity:
                LLog.e("high_sensitivity:");
                // High sensitivity opens its own activity without any connection or cascade check.
                Intent intent = new Intent(activity, HighSensitivityActivity.class);

                startActivity(intent);
                break;
            case R.id.iv_dynamic_bass:
                if (Constant.isQiYin) {
                    if (cascade > 0 && cascade != 255) {
                        return;
                    }
                }

                // Flips the field between 0 and 1, sends it, and updates the icon without waiting
                // for the device result.
                if (dynamic == 1) {
                    dynamic = 0;
                } else {
                    dynamic = 1;
                }
                setDynamic(dynamic);
                mIvDynamicBass.setSelected(dynamic == 1);
                break;
            case R.id.iv_power_amp:
                if (Constant.isQiYin) {
                    if (cascade > 0 && cascade != 255) {
                        return;
                    }
                }

                // Same toggle pattern as dynamic bass, for the amplifier enable.
                if (powerAMP == 1) {
                    powerAMP = 0;
                } else {
                    powerAMP = 1;
                }
                setPowerAMP(powerAMP);
                mIvPowerAmp.setSelected(powerAMP == 1);
                break;
        }
    }

    /**
     * List positions 0, 1 and 2 map to device values 1 (2D), 2 (3D) and 0 (off), the reverse of
     * handlerVs. The label updates at once, and setVirt2DSurrEn sends the value and re-syncs on
     * success.
     */
    private void selectVsState() {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View inflate = LayoutInflater.from(activity).inflate(R.layout.dialog_list_view, null);
        TextView title = inflate.findViewById(R.id.tv_list_view_title);
        RecyclerView recyclerView = inflate.findViewById(R.id.recyclerview);
        List<InputSource> list = new ArrayList<>();
        builder.setView(inflate);
        builder.setTitle("");
        final AlertDialog alertDialog = builder.create();
        list.add(new InputSource("2D", 0));
        list.add(new InputSource("3D", 1));
        list.add(new InputSource("OFF", 2));
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(activity));
        ItemAdapter adapter = new ItemAdapter(R.layout.item_listview, list);
        adapter.addChildClickViewIds(R.id.btn_item);
        adapter.setOnItemChildClickListener((baseQuickAdapter, view, position) -> {
            int inputType = list.get(position).getInputType();
            if (inputType == 0) {
                virt2DSurrEn = 1;
            } else if (inputType == 1) {
                virt2DSurrEn = 2;
            } else {
                virt2DSurrEn = 0;
            }
            setVirt2DSurrEn(virt2DSurrEn);
            mTvVsState.setText(handlerVs());
            alertDialog.dismiss();
        });
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(activity, DividerItemDecoration.VERTICAL));
        title.setText(activity.getString(R.string.vs_2d));
        alertDialog.show();
        alertDialog.getWindow().setLayout(StringUtil.dip2px(activity, 200), LinearLayout.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Reads the SWC mode on the pool and only logs it with the return code.
     */
    private void getMode() {
        mThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                int size_int = Native.getNativeSize(Integer.class);
                Pointer pointer = new Memory(size_int);
                int i = JNAEffectRespCurv.INSTANCE.ndsp_swc_get_mode(pointer);
                int swcMode = pointer.getInt(0);
                LLog.e("ndsp_swc_get_mode", "" + i + " /" + swcMode);
            }
        });
    }

    /**
     * Sends the password with the wanted state, then reads the state back. A read-back that
     * differs from the wanted state is reported as a wrong password, e.g. unlocking with 0 while
     * the device still reports 1. Only a matching state is stored and changes the button text; a
     * failed set shows the message resource from handlerJNA.
     */
    private void encrypt(int encrypt, String psd) {
        mThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                int i = JNAEffectRespCurv.INSTANCE.ndsp_encryption_set(psd, encrypt);
                int r = StringUtil.handlerJNA("ndsp_encryption_set ", i);
                if (i == 0) {
                    int size_int = Native.getNativeSize(Integer.class);
                    Pointer pointer = new Memory(size_int);
                    int i2 = JNAEffectRespCurv.INSTANCE.ndsp_encryption_get(pointer);
                    StringUtil.handlerJNA("ndsp_encryption_get", i2);
                    encryptionState = pointer.getInt(0);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (encrypt != encryptionState) {
                                showToast(getString(R.string.password_incorrect));
                            } else {
                                mDataManager.saveIntData("encryptionState", encrypt);
                                mBtnEncrypt.setText(getString(encrypt == 1 ? R.string.decode : R.string.encrypt));
                                if (Constant.isQiYin) {
                                    // The mode selector follows the new state with the same rule
                                    // showSettings uses: disabled and greyed when encrypted or
                                    // cascade is 255.
                                    mTvModeSelect.setEnabled(cascade != 255 && encryptionState != 1);
                                    mTvModeSelect.setTextColor(encryptionState == 1 || cascade == 255 ? getResources().getColor(R.color.color_text_grey_1) : getResources().getColor(R.color.color_text));
                                }
                                LLog.e("encryptionState", encrypt + "");
                            }
                        }
                    });
                } else {

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showToast(getString(r));
                        }
                    });
                }

            }
        });
    }

    /**
     * Prefills the phone's current SSID when Wi-Fi is connected, with the quote characters Android
     * puts around it removed; otherwise the SSID field starts empty.
     */
    private void configWifi() {
        if (NetworkUtils.isWifiConnected(activity.getApplicationContext())) {
            wifiManager = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo connectionInfo = wifiManager.getConnectionInfo();
            String ssid = connectionInfo.getSSID();
            LLog.e(connectionInfo.toString());
            LLog.e(ssid);
            showConfigWifi(ssid.replace("\"", "").replace("\"", ""));
        } else {
            showConfigWifi("");
        }
    }

    /**
     * Called from the Wi-Fi timer thread; a first out-value of 1 labels the Wi-Fi button connected
     * and anything else disconnected, with the text set on the UI thread.
     */
    private void getWifiState() {
        int size_int = Native.getNativeSize(Integer.class);
        Pointer pointer = new Memory(size_int);
        Pointer pointer1 = new Memory(size_int);
        int ndsp_check_wifiap = JNAEffectRespCurv.INSTANCE.ndsp_check_wifiap(pointer, pointer1);
        StringUtil.handlerJNA("ndsp_check_wifiap", ndsp_check_wifiap);
        activity.runOnUiThread(() -> {

            int state = pointer.getInt(0) == 1 ? R.string.device_connected : R.string.device_disconnected;
            mBtnConfigWifi.setText(activity.getString(R.string.config_wifi) + "(" + activity.getString(state) + ")");
        });
    }


    /**
     * Dialog for the access point SSID and password; Yes hands both, trimmed, to ndsp_set_wifiap,
     * which refuses an empty SSID, and both buttons close the keyboard before dismissing.
     */
    private void showConfigWifi(String ssid) {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View inflate = LayoutInflater.from(activity).inflate(R.layout.dialog_wifi, null);
        TextView title = inflate.findViewById(R.id.tv_title);
        final EditText ed_ssid = inflate.findViewById(R.id.ed_ssid);
        final EditText ed_password = inflate.findViewById(R.id.ed_password);
        Button yes = inflate.findViewById(R.id.btn_msg_yes);
        Button no = inflate.findViewById(R.id.btn_msg_no);
        builder.setView(inflate);
        builder.setTitle("");
        final AlertDialog alertDialog = builder.create();
        ed_ssid.setText(ssid);
        yes.setOnClickListener(view -> {

            String psd = ed_password.getText().toString().trim();
            String name = ed_ssid.getText().toString().trim();
            ndsp_set_wifiap(name, psd);
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            alertDialog.dismiss();
        });

        no.setOnClickListener(view -> {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            alertDialog.dismiss();
        });
        ed_password.setFocusable(true);
        ed_password.setFocusableInTouchMode(true);
        ed_password.requestFocus();

        alertDialog.show();
        alertDialog.getWindow().setLayout(StringUtil.dip2px(activity, 240), LinearLayout.LayoutParams.WRAP_CONTENT);
        // Keyboard is raised for the password field 300 ms after show(), as in the other input
        // dialogs.
        handler.postDelayed(() -> {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(ed_password, InputMethodManager.SHOW_IMPLICIT);
        }, 300);
    }

    /**
     * Passes the stored "model" string to SWCActivity as the "mode_name" extra.
     */
    private void go2SWC() {
        Intent intent = new Intent(activity, SWCActivity.class);
        intent.putExtra("mode_name", mDataManager.readStringData("model"));
        startActivity(intent);
    }


    /**
     * Confirmation before presetDel of the current slot; No only closes.
     */
    private void showDel() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View inflate = LayoutInflater.from(activity).inflate(R.layout.dialog_message, null);
        TextView msg = inflate.findViewById(R.id.tv_message_title);
        Button btn_yes = inflate.findViewById(R.id.btn_msg_yes);
        Button btn_no = inflate.findViewById(R.id.btn_msg_no);
        msg.setText(activity.getString(R.string.reset_preset));
        builder.setView(inflate);
        builder.setTitle("");
        final AlertDialog alertDialog = builder.create();
        btn_yes.setOnClickListener(view -> {

            presetDel(mCurrentPreset);
            alertDialog.dismiss();
        });
        btn_no.setOnClickListener(view -> alertDialog.dismiss());
        alertDialog.show();
        alertDialog.getWindow().setLayout(StringUtil.dip2px(activity, 320), LinearLayout.LayoutParams.WRAP_CONTENT);
    }

    /**
     * When encrypted, Yes tries to unlock with the typed password and No, relabelled clear_data,
     * runs a factory reset. When not encrypted, Yes locks only with exactly six characters, e.g.
     * "12345" gives psd_length_error, and No just closes. The dialog is dismissed before these
     * checks run.
     */
    private void encryptAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View inflate = LayoutInflater.from(activity).inflate(R.layout.dialog_password, null);
        TextView msg = inflate.findViewById(R.id.tv_title);
        EditText ed_password = inflate.findViewById(R.id.ed_password);
        Button btn_yes = inflate.findViewById(R.id.btn_msg_yes);
        Button btn_no = inflate.findViewById(R.id.btn_msg_no);
        if (encryptionState == 1) {
            msg.setText(activity.getString(R.string.decode));
            btn_no.setText(R.string.clear_data);
        } else {
            msg.setText(activity.getString(R.string.encrypt));
        }
        builder.setView(inflate);
        builder.setTitle("");
        final AlertDialog alertDialog = builder.create();
        btn_yes.setOnClickListener(view -> {
            alertDialog.dismiss();
            String psd = ed_password.getText().toString().trim();
            if (encryptionState == 1) {

                encrypt(0, psd);
            } else {
                if (psd.length() == 6) {
                    encrypt(1, psd);
                } else {
                    showToast(getString(R.string.psd_length_error));
                }
            }
        });
        btn_no.setOnClickListener(view -> {
            alertDialog.dismiss();
            if (encryptionState == 1) {
                ndsp_dev_sys_set_factory();
            }
        });
        ed_password.setFocusable(true);
        ed_password.setFocusableInTouchMode(true);
        ed_password.requestFocus();

        alertDialog.show();
        alertDialog.getWindow().setLayout(StringUtil.dip2px(activity, 320), LinearLayout.LayoutParams.WRAP_CONTENT);
        handler.postDelayed(() -> {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(ed_password, InputMethodManager.SHOW_IMPLICIT);
        }, 300);
    }

    /**
     * Two choices, Default (0) and cascade (1). Only a value different from the current one is
     * stored, sent and labelled; picking the current mode just closes. From 255 either choice
     * counts as different.
     */
    private void selectCascade() {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View inflate = LayoutInflater.from(activity).inflate(R.layout.dialog_list_view, null);
        TextView title = inflate.findViewById(R.id.tv_list_view_title);
        RecyclerView recyclerView = inflate.findViewById(R.id.recyclerview);
        List<InputSource> list = new ArrayList<>();
        builder.setView(inflate);
        builder.setTitle("");
        final AlertDialog alertDialog = builder.create();
        list.add(new InputSource(activity.getString(R.string.Default), 0));
        list.add(new InputSource(activity.getString(R.string.cascade), 1));
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(activity));
        ItemAdapter adapter = new ItemAdapter(R.layout.item_listview, list);
        adapter.addChildClickViewIds(R.id.btn_item);
        adapter.setOnItemChildClickListener((baseQuickAdapter, view, position) -> {
            int inputType = list.get(position).getInputType();
            // Comparing before storing avoids a device write and the reload dialog that follows
            // when nothing changed.
            if (inputType != cascade) {
                cascade = inputType;
                setCascade(cascade);
                mTvModeSelect.setText(activity.getString(handlerCascade()));
            }
            alertDialog.dismiss();
        });
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(activity, DividerItemDecoration.VERTICAL));
        title.setText(activity.getString(R.string.mode_select));
        alertDialog.show();
        alertDialog.getWindow().setLayout(StringUtil.dip2px(activity, 200), LinearLayout.LayoutParams.WRAP_CONTENT);
    }
}
