/*
 * Provides the device's main control screen: five knobs (main volume, low volume and three tone
 * levels), six preset tiles, two input-source buttons and plus/minus buttons, each wired to native
 * DSP calls through NdspUtils or JNAEffectRespCurv. User changes flow one way, from knob callbacks
 * and button clicks to the device. Device state flows back through getPresetList, which reads
 * volumes, tones, encryption and cascade on a pool thread and then applies them on the UI thread.
 * EventBus events and fragment visibility decide when that reload runs. The ifActiveSet flags are
 * set just before code moves a knob, so the next change callback clears its flag instead of
 * writing the value back to the device. initializeAdvance must run first, because it creates the
 * arrays, knobs and listeners that every later method uses.
 */
package com.sz.nakamichi.ui.fragment;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.fastjson.JSONObject;
import com.sun.jna.Memory;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sz.nakamichi.HandlerUtil;
import com.sz.nakamichi.R;
import com.sz.nakamichi.ui.MainActivity;
import com.sz.nakamichi.ui.adapter.ItemAdapter;
import com.sz.ndspadf.Constant;
import com.sz.ndspadf.MyApplication;
import com.sz.ndspadf.base.BaseFragment;
import com.sz.ndspadf.bean.InputSource;
import com.sz.ndspadf.bean.MsgEvent;
import com.sz.ndspadf.effect.JNAEffectRespCurv;
import com.sz.ndspadf.uitls.BlueToothClientManager;
import com.sz.ndspadf.uitls.LLog;
import com.sz.ndspadf.uitls.NdspUtils;
import com.sz.ndspadf.uitls.StringUtil;
import com.sz.ndspadf.uitls.ThreadPoolUtils;
import com.sz.ndspadf.widget.KonbChangeListener;
import com.sz.ndspadf.widget.LoadingDialog;
import com.sz.ndspadf.widget.WrapContentLinearLayoutManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as its own click listener for the six preset tiles and the ten plus/minus buttons, and
 * dispatches both kinds of view in onClick.
 */
public class MainFragment extends BaseFragment implements View.OnClickListener {


    /**
     * Wraps the low-volume controls; it is hidden whenever Constant.isQiYin is set.
     */
    @BindView(R.id.ll_bass_vol)
    LinearLayout mLlBassVol;
    /**
     * Knob children created and attached in initializeAdvance. The plus/minus handlers clamp the
     * main knob to 0..66, the low knob to 0..60 and the three tone knobs to -12..12.
     */
    private KnobFragment mKnobFragment_main;
    private KnobFragment mKnobFragment_low;
    private Knob1Fragment knob1Fragment1;
    private Knob1Fragment knob1Fragment2;
    private Knob1Fragment knob1Fragment3;
    /**
     * Six preset tiles; tile i corresponds to the activity's select index i + 1.
     */
    private int[] layoutIds = {R.id.layout_dsp_mode_1, R.id.layout_dsp_mode_2, R.id.layout_dsp_mode_3, R.id.layout_dsp_mode_4, R.id.layout_dsp_mode_5, R.id.layout_dsp_mode_6};
    private LoadingDialog mLoadingDialog;

    /**
     * Echo guards: each is set to true right before a programmatic setProgress on its knob, and
     * the matching listener clears it on its next callback without sending anything to the device.
     */
    private boolean ifActiveSet = false;
    private boolean ifActiveSet_low = false;
    private boolean ifActiveSet1, ifActiveSet2, ifActiveSet3;
    /**
     * Set when a preset reload starts and cleared at the end of changeBg, so the first changeBg
     * after a reload refreshes the tiles without loading a preset.
     */
    private boolean ifFirst;

    private Timer mTimer;
    /**
     * Updated only by events 21 and 22; changeBg refuses to load a preset while this is false.
     */
    private boolean ifDeviceConnected;
    /**
     * Last known knob values that the plus/minus buttons step from: 0 main, 1 low, 2
     * knob1Fragment1 (tone3), 3 knob1Fragment2 (tone2), 4 knob1Fragment3 (tone1).
     */
    private Float[] volFloats;
    /**
     * Set by event 1013 and cleared after one registration check, so each such event triggers at
     * most one ndsp_check_regist.
     */
    private boolean ifRegisterCheck;

    @BindView(R.id.tv_vol_1)
    public TextView mVol1Tv;
    @BindView(R.id.tv_vol_2)
    public TextView mVol2Tv;
    @BindView(R.id.tv_vol_eq_1)
    public TextView mVolEq1Tv;
    @BindView(R.id.tv_vol_eq_2)
    public TextView mVolEq2Tv;
    @BindView(R.id.tv_vol_eq_3)
    public TextView mVolEq3Tv;
    @BindView(R.id.tv_vol_1_title)
    public TextView mVol1TitleTv;

    @BindView(R.id.btn_input)
    public Button mInputBtn;
    private ThreadPoolUtils mThreadPoolUtils;
    /**
     * Parallel per-tile arrays filled in initializeAdvance; index i holds the tile, its icon and
     * its label for tile i.
     */
    private ImageView[] mImageViews;
    private TextView[] mTextViews;
    private View[] mViews;
    @BindView(R.id.btn_input_1)
    public Button mBtnInput1;
    /**
     * Source ids used as the column and row of the activity's 11-wide mixer table; inputSource is
     * the row and mixSource the column.
     */
    private int mixSource;
    private int inputSource;
    private Thread thread;
    /**
     * While true, event 1036 skips getMainVolume; setMainVolume sets it and clears it 2000 ms
     * later.
     */
    private boolean isMainSetting;
    private int mainMute;
    /**
     * Cascade value read from the device on QiYin builds; values above 0 other than 255 lock the
     * input buttons and the main knob.
     */
    private int cascade;
    private int subMute;
    private int encryptionState;
    @BindView(R.id.ll_register)
    LinearLayout mLlRegister;
    /**
     * The only messages posted here are the isMainSetting resets from setMainVolume.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * The base class inflates the single layout returned here.
     */
    @Override
    protected int[] getLayoutResource() {
        return new int[]{R.layout.fragment_main};
    }

    /**
     * Registers with EventBus so refreshData receives MsgEvents on the main thread.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        EventBus.getDefault().register(this);

    }


    /**
     * Builds the screen once: it sizes the state arrays, binds buttons and tiles, adds the five
     * knob children in one transaction and installs the knob listeners.
     */
    @Override
    protected void initializeAdvance(Bundle savedInstanceState) {
        mThreadPoolUtils = new ThreadPoolUtils(ThreadPoolUtils.Type.CachedThread, 20);
        mImageViews = new ImageView[6];
        mTextViews = new TextView[6];
        mViews = new View[6];
        volFloats = new Float[5];
        // Plus/minus buttons are clickable in every build but are visible only when isFDSD, isND
        // or isFHB is set.
        for (int i = 0; i < btnSubIds.length; i++) {
            int id = btnSubIds[i];
            View viewById = rootView.findViewById(id);
            viewById.setOnClickListener(this);
            if (Constant.isFDSD || Constant.isND || Constant.isFHB) {
                viewById.setVisibility(View.VISIBLE);
            } else {
                viewById.setVisibility(View.GONE);
            }
        }
        for (int i = 0; i < btnAddIds.length; i++) {
            int id = btnAddIds[i];
            View viewById = rootView.findViewById(id);
            viewById.setOnClickListener(this);
            if (Constant.isFDSD || Constant.isND || Constant.isFHB) {
                viewById.setVisibility(View.VISIBLE);
            } else {
                viewById.setVisibility(View.GONE);
            }
        }
        // Each tile starts labelled with the mode name plus its 1-based index, for example the
        // name followed by "3" for i = 2, until changeBg applies preset names.
        for (int i = 0; i < 6; i++) {
            int id = layoutIds[i];
            View viewById = rootView.findViewById(id);
            mViews[i] = viewById;
            viewById.setOnClickListener(this);
            ImageView imageView = viewById.findViewById(R.id.iv_dsp_mode);
            mImageViews[i] = imageView;
            mTextViews[i] = viewById.findViewById(R.id.tv_dsp_mode);
            mTextViews[i].setText(activity.getString(R.string.dsp_mode_name) + (i + 1));
        }
        FragmentManager mFragmentManager = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
        mKnobFragment_main = new KnobFragment();
        // The two numbers are passed through to the knob without being used anywhere else in this
        // class.
        mKnobFragment_main.initView(mVol1Tv, 66, 20);
        mKnobFragment_low = new KnobFragment();
        mKnobFragment_low.initView(mVol2Tv, 60, 30);
        knob1Fragment1 = new Knob1Fragment();
        knob1Fragment1.initView(mVolEq1Tv, 24, 12);
        knob1Fragment2 = new Knob1Fragment();
        knob1Fragment2.initView(mVolEq2Tv, 24, 12);
        knob1Fragment3 = new Knob1Fragment();
        knob1Fragment3.initView(mVolEq3Tv, 24, 12);

        fragmentTransaction.add(R.id.layout_vol_1, mKnobFragment_main);
        fragmentTransaction.add(R.id.layout_vol_2, mKnobFragment_low);
        fragmentTransaction.add(R.id.layout_vol_eq_1, knob1Fragment1);
        fragmentTransaction.add(R.id.layout_vol_eq_2, knob1Fragment2);
        fragmentTransaction.add(R.id.layout_vol_eq_3, knob1Fragment3);
        fragmentTransaction.commit();

        // For the main list, selectInput ignores its second argument because it reads mixer rows
        // only when type is 2.
        mInputBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectInput(1, 10);
            }
        });
        // Passes the current input source so the dialog reads that source's row of the mixer
        // enable table.
        mBtnInput1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectInput(2, inputSource);
            }
        });
        // Displays and stores the integer part of the value, for example 37.8 shows "37" and
        // stores 37.0, and then sends it through setMainVolume unless the echo guard is set.
        mKnobFragment_main.setListener(new KonbChangeListener() {
            @Override
            public void change(float volume, int mute) {
                mVol1Tv.setText((int) volume + "");
                volFloats[0] = (float) ((int) volume);
                if (!ifActiveSet) {
                    setMainVolume((int) (volume), mute);
                } else {
                    ifActiveSet = false;
                }
            }
        });
        // knob1Fragment2 drives tone2 and holds the value read from tone index 1.
        knob1Fragment2.setListener(new KonbChangeListener() {
            @Override
            public void change(float volume, int mute) {
                mVolEq2Tv.setText(String.format("%.1f", volume));
                volFloats[3] = volume;
                if (!ifActiveSet2) {
                    NdspUtils.getInstance().ndsp_dev_set_tone2_volume(volume);
                } else {
                    ifActiveSet2 = false;
                }
            }
        });
        // knob1Fragment3 drives tone1 and holds the value read from tone index 0.
        knob1Fragment3.setListener(new KonbChangeListener() {
            @Override
            public void change(float volume, int mute) {
                mVolEq3Tv.setText(String.format("%.1f", volume));
                volFloats[4] = volume;
                if (!ifActiveSet3) {
                    NdspUtils.getInstance().ndsp_dev_set_tone1_volume(volume);
                } else {
                    ifActiveSet3 = false;
                }
            }
        });
        // knob1Fragment1 drives tone3 and holds the value read from tone index 2, so each knob
        // reads and writes the same tone.
        knob1Fragment1.setListener(new KonbChangeListener() {
            @Override
            public void change(float volume, int mute) {
                mVolEq1Tv.setText(String.format("%.1f", volume));
                volFloats[2] = volume;
                if (!ifActiveSet1) {
                    NdspUtils.getInstance().ndsp_dev_set_tone3_volume(volume);
                } else {
                    ifActiveSet1 = false;
                }
            }
        });
        // Unlike the main knob, the low knob writes straight to the device with no 1036 hold-off
        // period.
        mKnobFragment_low.setListener(new KonbChangeListener() {
            @Override
            public void change(float volume, int mute) {
                mVol2Tv.setText((int) volume + "");
                volFloats[1] = (float) ((int) volume);
                if (!ifActiveSet_low) {
                    NdspUtils.getInstance().ndsp_dev_sys_set_low_volume((int) (volume), mute);
                } else {
                    ifActiveSet_low = false;
                }
            }
        });

        if (Constant.isQiYin) {
            mLlBassVol.setVisibility(View.GONE);
        } else {
            mLlBassVol.setVisibility(View.VISIBLE);

        }
        // From here on, onHiddenChanged reloads device state every time the fragment becomes
        // visible.
        ifFirstLoad = true;
    }

    private boolean hidden = false;

    /**
     * Each time the fragment is shown after initialization, device values are reloaded;
     * getPresetList drops the request if a reload is already running.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        this.hidden = hidden;
        super.onHiddenChanged(hidden);
        if (!hidden) {
            if (ifFirstLoad) {
                getPresetList();
            }
        }
    }


    /**
     * Runs on the main thread, so the native reads triggered from here, such as getMainVolume,
     * also run on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshData(MsgEvent msgEvent) {
        switch (msgEvent.getType()) {
            // Event 21 marks the device as connected, both in this fragment and in temporary
            // storage.
            case 21:
                ifDeviceConnected = true;
                mDataManager.saveBooleanTempData("ifDeviceConnected", true);

                break;
            // Event 22 clears both the connection flag and the load-success flag.
            case 22:
                ifDeviceConnected = false;
                mDataManager.saveBooleanTempData("ifDeviceConnected", false);
                mDataManager.saveBooleanTempData("ifLoadSuccess", false);

                break;
            // Event 1013 marks the load as successful, arms a single registration check and starts
            // a full reload.
            case 1013:
                ifRegisterCheck = true;
                mDataManager.saveBooleanTempData("ifLoadSuccess", true);
                LLog.e("NDSP_DEV_LINK_SUCCESS");
                getPresetList();

                break;
            case 1024:
                getInputSource();
                break;
            // Event 1019 shows the failure text and drops the Bluetooth connection.
            case 1019:
                showToast(activity.getString(R.string.auth_fail));
                BlueToothClientManager.getInstance(MyApplication.getContext()).disconnect().enqueue();
                break;
            // Event 1036 refreshes the knobs from the device unless the user changed main volume
            // within the last 2000 ms.
            case 1036:
                if (!isMainSetting)
                    getMainVolume();
                break;
            // Event 1037 passes the USB disk state to the activity, which checks it before
            // allowing source 6, and then refreshes the source labels.
            case 1037:
                int UDiskStatus = JNAEffectRespCurv.INSTANCE.ndsp_get_udisk();
                ((MainActivity) activity).setUsbState(UDiskStatus);
                LLog.e("ndsp_get_udisk", UDiskStatus + "");
                getInputSource();

                break;
            case 1042:
                showToast(getString(com.sz.nakamichi_fds.R.string.dev_resource_limit));
                break;
        }
    }


    /**
     * Reads the current preset index and passes the result to the shared logging helper; the value
     * is not stored.
     */
    private void getCurrentPreset() {
        int current = JNAEffectRespCurv.INSTANCE.ndsp_dev_get_current_preset();
        StringUtil.handlerJNA("ndsp_dev_get_current_preset", current);

    }

    /**
     * Asks the activity for the model, and on ND builds sends the phone's local date and time to
     * the device from a pool thread.
     */
    private void syncTime() {
        ((MainActivity) activity).getModel();
        if (Constant.isND) {
            mThreadPoolUtils.execute(() -> {
                Date myDate = new Date();

                Calendar calendar = Calendar.getInstance();
                calendar.setTime(myDate);
                int year = calendar.get(Calendar.YEAR);
                // Calendar months are zero-based, so March comes back as 2 and is sent as 3.
                int month = calendar.get(Calendar.MONTH) + 1;
                int day = calendar.get(Calendar.DAY_OF_MONTH);
                int hour = calendar.get(Calendar.HOUR_OF_DAY);
                int minute = calendar.get(Calendar.MINUTE);
                int second = calendar.get(Calendar.SECOND);
                int time = JNAEffectRespCurv.INSTANCE.ndsp_set_time(year, month, day, hour, minute, second);
                StringUtil.handlerJNA("ndsp_set_time", time);
            });
        }
    }

    private boolean ifFirstLoad;

    private boolean isGetPresetList;

    /**
     * Returns at once if the activity has not opened the native link or if a reload is already
     * running. The busy flag is cleared on the UI thread only after all values have been applied.
     */
    public synchronized void getPresetList() {
        if (!((MainActivity) activity).isIfNdspOpened()) {
            return;
        }
        if (isGetPresetList) {
            return;
        }
        isGetPresetList = true;
        LLog.e("getPresetList", "ndsp_dev_get_preset_list");

        mThreadPoolUtils.execute(() -> {
            // The class-wide lock serializes the worker bodies, so two reloads never issue native
            // reads at the same time.
            synchronized (MainFragment.class) {

                ifFirst = true;
                ((MainActivity) activity).getPresets();
                // Native sizes of int and float, used to allocate one-value output buffers for the
                // native getters.
                final int size_int = Native.getNativeSize(Integer.class);
                final int size_float = Native.getNativeSize(Float.class);

                //region get vol
                Pointer volPointer = new Memory(size_int);
                Pointer volMutePointer = new Memory(size_int);
                // Main volume and mute come back through the two out-buffers; the mute buffer is
                // read later on the UI thread.
                int i = JNAEffectRespCurv.INSTANCE.ndsp_dev_sys_get_main_volume_linear(volPointer, volMutePointer);

                StringUtil.handlerJNA("ndsp_dev_sys_get_main_volume_linear", i);
                final int vol = volPointer.getInt(0);
                Pointer volPointer1 = new Memory(size_int);
                Pointer volMutePointer1 = new Memory(size_int);
                int i1 = JNAEffectRespCurv.INSTANCE.ndsp_dev_sys_get_subwoofer_volume_linear(volPointer1, volMutePointer1);

                StringUtil.handlerJNA("ndsp_dev_sys_get_subwoofer_volume_linear", i1);
                final int vol1 = volPointer1.getInt(0);
                LLog.e("ndsp_dev_sys_get_subwoofer_volume_linear", vol1 + "");

                //endregion
                //region 获取三段音量
                float eqLow = 0;
                float eqMid = 0;
                float eqHigh = 0;
                // QiYin builds have no tone controls, so the tones stay 0 and are not applied to
                // the knobs.
                if (!Constant.isQiYin) {
                    Pointer volPointer2 = new Memory(size_float);
                    Pointer volPointer3 = new Memory(size_float);
                    Pointer volPointer4 = new Memory(size_float);

                    int i2 = JNAEffectRespCurv.INSTANCE.ndsp_audio_tone_get(0, volPointer2);
                    int i3 = JNAEffectRespCurv.INSTANCE.ndsp_audio_tone_get(1, volPointer3);
                    int i4 = JNAEffectRespCurv.INSTANCE.ndsp_audio_tone_get(2, volPointer4);

                    StringUtil.handlerJNA("ndsp_audio_tone_get", i2);
                    StringUtil.handlerJNA("ndsp_audio_tone_get", i3);
                    StringUtil.handlerJNA("ndsp_audio_tone_get", i4);
                    eqLow = volPointer2.getFloat(0);
                    eqMid = volPointer3.getFloat(0);
                    eqHigh = volPointer4.getFloat(0);
                    LLog.e("tone_get", eqLow + " " + eqMid + " " + eqHigh);
                }
                //endregion
                //region  获取是否加密
                Pointer encryptionPointer2 = new Memory(size_int);
                int getEncryptionResult = JNAEffectRespCurv.INSTANCE.ndsp_encryption_get(encryptionPointer2);
                StringUtil.handlerJNA("ndsp_encryption_get", getEncryptionResult);
                encryptionState = encryptionPointer2.getInt(0);
                mDataManager.saveIntData("encryptionState", encryptionState);

                //endregion
                //region get source
                ((MainActivity) activity).getSourceList();
                // Both calls start on this worker thread; getRegisterStatus then hands its own
                // native call to the pool.
                if (ifBleConnected()) {
                    getRegisterStatus();
                    syncTime();
                }
                //endregion
                if (Constant.isQiYin) {
                    cascade = getCascade();
                }
                // Copies into effectively final locals so the UI lambda can capture them.
                float finalEqLow = eqLow;
                float finalEqMid = eqMid;
                float finalEqHigh = eqHigh;
                // Applies the values on the UI thread. Each echo guard is raised before its
                // setProgress, so restoring the device state does not write it back to the device.
                activity.runOnUiThread(() -> {

                    ifActiveSet_low = true;
                    mKnobFragment_low.setProgress(vol1);
                    subMute = volMutePointer1.getInt(0);
                    // A knob is enabled only when its mute value is 0.
                    mKnobFragment_low.setEnable(subMute == 0);
                    volFloats[0] = (float) vol;
                    volFloats[1] = (float) vol1;
                    ifActiveSet = true;
                    mKnobFragment_main.setProgress(vol);
                    mainMute = volMutePointer.getInt(0);
                    mKnobFragment_main.setEnable(mainMute == 0);
                    LLog.e("ndsp_dev_sys_get_main_volume_linear", vol + "");
                    if (!Constant.isQiYin) {

                        ifActiveSet1 = true;
                        ifActiveSet2 = true;
                        ifActiveSet3 = true;
                        knob1Fragment1.setProgress(finalEqHigh);
                        knob1Fragment2.setProgress(finalEqMid);
                        knob1Fragment3.setProgress(finalEqLow);
                        volFloats[2] = finalEqHigh;
                        volFloats[3] = finalEqMid;
                        volFloats[4] = finalEqLow;
                    }
                    // Refreshes the two source labels, which also re-reads the mix source.
                    getInputSource();
                    isGetPresetList = false;
                    if (Constant.isQiYin) {

                        // For example, a cascade of 3 greys out both input buttons and the main
                        // volume controls, while 0 or 255 enables them again.
                        if (cascade > 0 && cascade != 255) {
                            mInputBtn.setEnabled(false);
                            mBtnInput1.setEnabled(false);
                            mInputBtn.setTextColor(getResources().getColor(R.color.color_text_grey_1));
                            mBtnInput1.setTextColor(getResources().getColor(R.color.color_text_grey_1));
                            mKnobFragment_main.setEnable(false);
                            mVol1Tv.setEnabled(false);
                            mVol1TitleTv.setEnabled(false);
                            mVol1Tv.setTextColor(getResources().getColor(R.color.color_text_grey_1));
                            mVol1TitleTv.setTextColor(getResources().getColor(R.color.color_text_grey_1));
                        } else {
                            mInputBtn.setEnabled(true);
                            mInputBtn.setTextColor(getResources().getColor(R.color.color_text));
                            mBtnInput1.setEnabled(true);
                            mBtnInput1.setTextColor(getResources().getColor(R.color.color_text));
                            mKnobFragment_main.setEnable(true);
                            mVol1Tv.setEnabled(true);
                            mVol1TitleTv.setEnabled(true);
                            mVol1Tv.setTextColor(getResources().getColor(R.color.color_text));
                            mVol1TitleTv.setTextColor(getResources().getColor(R.color.color_text));
                        }
                    }

                });
            }
        });
    }

    /**
     * Returns the out-buffer value whatever the result code is; the result and the value are only
     * logged.
     */
    private int getCascade() {
        int size_int = Native.getNativeSize(Integer.class);
        Pointer cascadePointer = new Memory(size_int);

        int result = JNAEffectRespCurv.INSTANCE.ndsp_dev_Cascade_get(cascadePointer);
        StringUtil.handlerJNA2("ndsp_dev_Cascade_get", result, cascadePointer.getInt(0));
        return cascadePointer.getInt(0);

    }

    /**
     * 获取输入源的配置情况
     */
    private void getSourceOption() {
        // Queries the option for source types 6 and 10 on a pool thread and passes the results to
        // the activity.
        mThreadPoolUtils.execute(() -> {
            int usbResult = JNAEffectRespCurv.INSTANCE.ndsp_get_inSource_option(6);
            int uacResult = JNAEffectRespCurv.INSTANCE.ndsp_get_inSource_option(10);
            ((MainActivity) activity).setUacOption(uacResult);
            ((MainActivity) activity).setUsbOption(usbResult);
        });
    }

    /**
     * Does nothing on QiYin builds or when no check is armed. Otherwise it runs one
     * ndsp_check_regist and disarms the check on the pool thread.
     */
    private void getRegisterStatus() {
        if (Constant.isQiYin) {
            return;
        }
        if (ifRegisterCheck) {
            mThreadPoolUtils.execute(() -> {
                int i = JNAEffectRespCurv.INSTANCE.ndsp_check_regist();
                activity.runOnUiThread(() -> {
                    showDeviceNotRegister(i);
                });
                StringUtil.handlerJNA("ndsp_check_regist", i);
                ifRegisterCheck = false;
            });
        }
    }

    /**
     * A result of -14 shows the registration row; any other result hides it.
     */
    private void showDeviceNotRegister(int i) {
        if (i == -14) {
            mLlRegister.setVisibility(View.VISIBLE);
        } else {
            mLlRegister.setVisibility(View.GONE);
        }
    }

    /**
     * Called by the main knob listener and the main plus/minus buttons; mute is passed through
     * unchanged.
     */
    private void setMainVolume(int volume, int mute) {
        // While this is true, event 1036 does not pull volumes back from the device. This stops
        // the knob jumping back while the user is still turning it. Every call replaces the
        // pending reset with a new one 2000 ms later.
        isMainSetting = true;
        NdspUtils.getInstance().ndsp_dev_sys_set_main_volume(volume, mute);
        mHandler.removeCallbacksAndMessages(null);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                isMainSetting = false;
            }
        }, 2000);
    }

    /**
     * Applies the device's main and low volumes directly to the knobs, raising each echo guard
     * first. It is called from the main-thread event handler.
     */
    private void getMainVolume() {
        int size_int = Native.getNativeSize(Integer.class);
        final int size_float = Native.getNativeSize(Float.class);

        //region get vol
        Pointer volPointer = new Memory(size_int);
        Pointer volMutePointer = new Memory(size_int);
        int i = JNAEffectRespCurv.INSTANCE.ndsp_dev_sys_get_main_volume_linear(volPointer, volMutePointer);

        StringUtil.handlerJNA("ndsp_dev_sys_get_main_volume_linear", i);
        final int vol = volPointer.getInt(0);
        ifActiveSet = true;
        mKnobFragment_main.setProgress(vol);
        mKnobFragment_main.setEnable(volMutePointer.getInt(0) == 0);
        LLog.e("ndsp_dev_sys_get_main_volume_linear", vol + "");
        Pointer volPointer1 = new Memory(size_int);
        Pointer volMutePointer1 = new Memory(size_int);
        int i1 = JNAEffectRespCurv.INSTANCE.ndsp_dev_sys_get_subwoofer_volume_linear(volPointer1, volMutePointer1);

        StringUtil.handlerJNA("ndsp_dev_sys_get_subwoofer_volume_linear", i1);
        final int vol1 = volPointer1.getInt(0);
        ifActiveSet_low = true;
        mKnobFragment_low.setProgress(vol1);
        mKnobFragment_low.setEnable(volMutePointer1.getInt(0) == 0);
        LLog.e("ndsp_dev_sys_get_subwoofer_volume_linear", vol1 + "");
    }

    /**
     * 选择输入源
     *
     * @param type        1：main 2：mix
     * @param otherSource input source if type is mix
     */
    private void selectInput(int type, int otherSource) {
        int[] inSourceEn = ((MainActivity) activity).getInSourceEn();
        int[] mixerSourceEn = ((MainActivity) activity).getMixerSourceEn();
        int[] sourceIdStr = ((MainActivity) activity).getSourceIdStr();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_list_view, null);
        TextView title = (TextView) view.findViewById(R.id.tv_list_view_title);
        RecyclerView recyclerview = (RecyclerView) view.findViewById(R.id.recyclerview);
        List<InputSource> list = new ArrayList<>();

        builder.setView(view);//自定义dialog
        builder.setTitle("");
        final AlertDialog alertDialog = builder.create();

        LLog.e("ndsp_get_sourceTable", JSONObject.toJSONString(inSourceEn));
        int[] ints = new int[11];

        // The mixer table is flattened 11 entries per input source, so input source 3, column 4 is
        // entry 3 * 11 + 4 = 37.
        if (type == 2) {

            for (int i = 0; i < 11; i++) {
                ints[i] = mixerSourceEn[otherSource * 11 + i];
            }
        }
        // Option 1 for source 7 counts as online; any other value counts as offline.
        int i = JNAEffectRespCurv.INSTANCE.ndsp_get_inSource_option(7);
        boolean aptxIfOnline;
        if (i == 1) {
            aptxIfOnline = true;
        } else {
            aptxIfOnline = false;
        }
        // While connected, source 2 is hidden when source 7 is online (except on ZP_3548 builds),
        // and source 7 is hidden when it is offline.
        for (int i1 = 0; i1 < 11; i1++) {
            if (((MainActivity) activity).isIfDeviceConnected()) {


                if (!Constant.isZP_3548 && i1 == 2 && aptxIfOnline) {
                    continue;
                }
                if (i1 == 7 && !aptxIfOnline) {
                    continue;
                }
            }
            // Sources whose main enable entry is 0 are left out. Others are listed, but only an
            // entry equal to 1 is marked enabled, taken from the mixer row for the mix list and
            // from the main table otherwise.
            if (inSourceEn[i1] != 0) {
                boolean ifEnable;
                if (type == 2) {
                    ifEnable = mixerSourceEn[otherSource * 11 + i1] == 1;
                } else {
                    ifEnable = inSourceEn[i1] == 1;
                }
                list.add(new InputSource(activity.getString(sourceIdStr[i1]), i1, ifEnable));
            }
        }
        // The mix list always ends with an enabled entry for source 0, added even if that source
        // was already listed.
        if (type == 2) {
            list.add(new InputSource(activity.getString(sourceIdStr[0]), 0, true));
        }

        LLog.e("ndsp_get_sourceTable", JSONObject.toJSONString(list));
        recyclerview.setLayoutManager(new WrapContentLinearLayoutManager(activity));
        ItemAdapter adapter = new ItemAdapter(R.layout.item_listview, list);
        adapter.addChildClickViewIds(R.id.btn_item);
        // For sources reporting option 2, types 6, 7 and 10 need media present. The USB state,
        // aptX status or UAC status of 0 shows a toast and closes the dialog without changing
        // anything.
        adapter.setOnItemChildClickListener((adapter1, view1, position) -> {

            InputSource inputSource = list.get(position);
            int option = JNAEffectRespCurv.INSTANCE.ndsp_get_inSource_option(inputSource.getInputType());
            LLog.e("ndsp_get_inSource_option", option + "");
            if (option == 2) {
                if (inputSource.getInputType() == 6) {

                    if (((MainActivity) activity).getUsbState() == 0) {
                        showToast(activity.getString(R.string.no_media));
                        alertDialog.dismiss();
                        return;
                    }
                } else if (inputSource.getInputType() == 7) {

                    if (JNAEffectRespCurv.INSTANCE.ndsp_get_AptxStatus() == 0) {
                        showToast(activity.getString(R.string.no_media));
                        alertDialog.dismiss();
                        return;
                    }
                } else if (inputSource.getInputType() == 10) {

                    if (JNAEffectRespCurv.INSTANCE.ndsp_get_UacStatus() == 0) {
                        showToast(activity.getString(R.string.no_media));
                        alertDialog.dismiss();
                        return;
                    }
                }
            }
            // The button label changes at once, while the native set runs later on a pool thread.
            if (type == 1) {
                mInputBtn.setText(inputSource.getName());
                setInputSource(inputSource.getInputType());

            } else {
                mBtnInput1.setText(inputSource.getName());
                setMixSource(inputSource.getInputType());
            }
            // Event 1011 is posted after every accepted choice, before the native set has
            // finished.
            MsgEvent msgEvent = new MsgEvent();
            msgEvent.setType(1011);
            EventBus.getDefault().post(msgEvent);
            alertDialog.dismiss();
        });
        recyclerview.setAdapter(adapter);
        recyclerview.addItemDecoration(new DividerItemDecoration(activity, DividerItemDecoration.VERTICAL));
        if (type == 1) {
            title.setText(activity.getString(R.string.input_title));
        } else {
            title.setText(activity.getString(R.string.input_title_1));
        }
        alertDialog.show();
        // The 200 dp width is applied after show(), because the dialog window sets its layout when
        // it is shown.
        alertDialog.getWindow().setLayout(StringUtil.dip2px(activity, 200), WindowManager.LayoutParams.WRAP_CONTENT);

    }

    /**
     * The new source is kept in memory only when the native set returns 0, but it is persisted and
     * the channel counts are refreshed in every case.
     */
    private void setInputSource(int inputSource) {

        mThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                int result = JNAEffectRespCurv.INSTANCE.ndsp_dev_sys_set_input_source(inputSource);
                StringUtil.handlerJNA("ndsp_dev_sys_set_input_source", result);
                if (result == 0) {
                    MainFragment.this.inputSource = inputSource;
                }
                LLog.e("ndsp_dev_sys_set_input_source", inputSource + "");
                mDataManager.saveIntData("input_source", inputSource);
                getMainChannels();

                // Runs after getMainChannels, so any source other than 3 replaces the
                // device-reported input count with 2.
                if (inputSource != 3) {
                    mDataManager.saveIntData("inChs", 2);
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        changeMixSourceColor();
                    }
                });

            }
        });


    }

    /**
     * Reads the product's input and output channel counts and persists them as "inChs" and
     * "outChs".
     */
    private void getMainChannels() {
        int size_int = Native.getNativeSize(Integer.class);
        final Pointer mInChs = new Memory(size_int);
        final Pointer mOutChs = new Memory(size_int);

        int mainChannels = JNAEffectRespCurv.INSTANCE.ndsp_get_product_mainChannels(mInChs, mOutChs);
        StringUtil.handlerJNA("ndsp_get_product_mainChannels", mainChannels);
        int mInChs_int = mInChs.getInt(0);
        int mOutChs_int = mOutChs.getInt(0);
        LLog.e("ndsp_get_product_mainChannels", mInChs_int + "  " + mOutChs_int);
        mDataManager.saveIntData("inChs", mInChs_int);
        mDataManager.saveIntData("outChs", mOutChs_int);
    }

    /**
     * Keeps the new mix source only when the native set returns 0, then refreshes the mix label on
     * the UI thread.
     */
    private void setMixSource(int inputSource) {
        mThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {

                int result = JNAEffectRespCurv.INSTANCE.ndsp_dev_sys_set_mix_source(inputSource);
                if (result == 0) {
                    MainFragment.this.mixSource = inputSource;
                }
                StringUtil.handlerJNA("ndsp_dev_sys_set_mix_source", result);
                LLog.e("ndsp_dev_sys_set_mix_source", inputSource + "");
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        changeMixSourceColor();
                    }
                });

            }
        });

    }

    /**
     * Reads the device's mix source and updates the mix label, including the off check against the
     * current input row.
     */
    private void getMixSource() {
        int size_int = Native.getNativeSize(Integer.class);
        Pointer inputType = new Memory(size_int);

        int result = JNAEffectRespCurv.INSTANCE.ndsp_dev_sys_get_mix_source(inputType);
        StringUtil.handlerJNA("ndsp_dev_sys_get_mix_source", result);

        mixSource = inputType.getInt(0);
        String name = activity.getString(HandlerUtil.handlerDefaultSource(mixSource));

        mBtnInput1.setText(name);
        changeMixSourceColor();
    }

    /**
     * Sets only the button text: for example, input 2 with mix 5 reads entry 27, and if that entry
     * is 0 the label shows the off string instead of the source name.
     */
    private void changeMixSourceColor() {
        String name = activity.getString(HandlerUtil.handlerDefaultSource(mixSource));
        mBtnInput1.setText(name);
        int[] mixerSourceEn = ((MainActivity) activity).getMixerSourceEn();
        if (mixerSourceEn[(inputSource * 11) + mixSource] == 0) {
            mBtnInput1.setText(activity.getString(R.string.filter_rate_off));
        }
    }

    /**
     * Parses the first callback string as the input source id and then refreshes the mix source,
     * so the mix label always follows the main one.
     */
    private void getInputSource() {
        NdspUtils.getInstance().ndsp_dev_sys_get_input_source(new NdspUtils.CallBack<String>() {
            @Override
            public void callBack(String... t) {
                inputSource = Integer.parseInt(t[0]);
                String name = activity.getString(HandlerUtil.handlerDefaultSource(inputSource));
                mInputBtn.setText(name);
                getMixSource();
            }
        });

    }

    /**
     * A tile click sets the activity's select index and runs changeBg, unless that tile is already
     * selected. Tile ids match no case below, so they end at the default branch.
     */
    @Override
    public void onClick(View v) {
        int selectIndex = ((MainActivity) activity).getSelectIndex();

        for (int i = 0; i < 6; i++) {
            if (v == mViews[i]) {

                if (selectIndex == i + 1) {
                    return;
                }
                ((MainActivity) activity).setSelectIndex(i + 1);
                changeBg();
            }
        }

        switch (v.getId()) {
            case R.id.btn_sub_1:
                // Main steps by 1 between 0 and 66 and resends the stored main mute.
                volFloats[0] = valueMinus(volFloats[0], 0, 1);
                setMainVolume(volFloats[0].intValue(), mainMute);
                mKnobFragment_main.setProgress(volFloats[0].intValue());
                break;
            case R.id.btn_add_1:
                volFloats[0] = valueAdd(volFloats[0], 66, 1);
                setMainVolume(volFloats[0].intValue(), mainMute);
                mKnobFragment_main.setProgress(volFloats[0].intValue());
                break;
            case R.id.btn_add_2:
                volFloats[1] = valueAdd(volFloats[1], 60, 1);
                // The low buttons always send mute 0, unlike the low knob, which passes its
                // callback mute.
                NdspUtils.getInstance().ndsp_dev_sys_set_low_volume(volFloats[1].intValue(), 0);
                mKnobFragment_low.setProgress(volFloats[1].intValue());
                break;
            case R.id.btn_sub_2:

                volFloats[1] = valueMinus(volFloats[1], 0, 1);
                NdspUtils.getInstance().ndsp_dev_sys_set_low_volume(volFloats[1].intValue(), 0);
                mKnobFragment_low.setProgress(volFloats[1].intValue());
                break;
            case R.id.btn_add_3:
                // Tones step by 0.1 within -12..12; for example 11.95 becomes 12.05, which is
                // clamped to 12.
                volFloats[2] = valueAdd(volFloats[2], 12, 0.1f);
                NdspUtils.getInstance().ndsp_dev_set_tone3_volume(volFloats[2]);
                knob1Fragment1.setProgress(volFloats[2]);

                break;
            case R.id.btn_sub_3:
                volFloats[2] = valueMinus(volFloats[2], -12, 0.1f);
                NdspUtils.getInstance().ndsp_dev_set_tone3_volume(volFloats[2]);
                knob1Fragment1.setProgress(volFloats[2]);

                break;
            case R.id.btn_add_4:
                volFloats[3] = valueAdd(volFloats[3], 12, 0.1f);
                NdspUtils.getInstance().ndsp_dev_set_tone2_volume(volFloats[3]);
                knob1Fragment2.setProgress(volFloats[3]);

                break;
            case R.id.btn_sub_4:
                volFloats[3] = valueMinus(volFloats[3], -12, 0.1f);
                NdspUtils.getInstance().ndsp_dev_set_tone2_volume(volFloats[3]);
                knob1Fragment2.setProgress(volFloats[3]);

                break;
            case R.id.btn_add_5:
                volFloats[4] = valueAdd(volFloats[4], 12, 0.1f);
                NdspUtils.getInstance().ndsp_dev_set_tone1_volume(volFloats[4]);
                knob1Fragment3.setProgress(volFloats[4]);

                break;
            case R.id.btn_sub_5:
                volFloats[4] = valueMinus(volFloats[4], -12, 0.1f);
                NdspUtils.getInstance().ndsp_dev_set_tone1_volume(volFloats[4]);
                knob1Fragment3.setProgress(volFloats[4]);

                break;
            default:
                break;
        }
    }

    /**
     * Returns the value unchanged if it is already at or below min, otherwise subtracts offset and
     * clamps. For example, -11.95 minus 0.1 gives -12.05, which is clamped to -12.
     */
    private float valueMinus(float value, float min, float offset) {

        if (value <= min) {
            return value;
        }
        value -= offset;
        if (value <= min) {

            value = min;
        }
        return value;
    }

    /**
     * Mirrors valueMinus: at or above max the value is returned as is, otherwise it is raised by
     * offset and capped. For example, 60 plus 1 with max 66 gives 61.
     */
    private float valueAdd(float value, float max, float offset) {

        if (value >= max) {
            return value;
        }
        value += offset;
        if (value >= max) {
            value = max;
        }
        return value;
    }

    /**
     * Clears every tile's selection and relabels it with the activity's preset name, or the
     * default label when the name is blank. It then highlights the selected tile when the index is
     * between 1 and 6.
     */
    public void changeBg() {
        String[] presetList = ((MainActivity) activity).getPresetList();
        Pointer[] pointers = ((MainActivity) activity).getPointers();
        int selectIndex = ((MainActivity) activity).getSelectIndex();
        for (int i = 0; i < 6; i++) {
            mViews[i].setSelected(false);
            mImageViews[i].setSelected(false);
            mTextViews[i].setSelected(false);

            String presetName = presetList[i];
            if (!StringUtil.isBlank(presetName)) {
                mTextViews[i].setText(presetName);
            } else {
                mTextViews[i].setText(activity.getString(R.string.dsp_mode_name) + (i + 1));
            }
        }
        if (selectIndex > 0 && selectIndex <= 6) {
            mViews[selectIndex - 1].setSelected(true);
            mImageViews[selectIndex - 1].setSelected(true);
            mTextViews[selectIndex - 1].setSelected(true);
        }

        // A preset is loaded only outside the post-reload pass, while connected, and when the
        // selected slot's pointer holds a non-blank name.
        if (!ifFirst) {
            if (ifDeviceConnected) {
                if (selectIndex - 1 < pointers.length) {
                    Pointer pointer = pointers[selectIndex - 1];
                    if (pointer != null && !StringUtil.isBlank(pointer.getString(0))) {
                        loadPreset(selectIndex);
                    }
                }
            } else {
                showToast(activity.getString(R.string.device_disconnected));
            }
        }
        // Stores the zero-based slot, so tile 3 is saved as 2.
        mDataManager.saveIntData("currentPerset", selectIndex - 1);
        ifFirst = false;
    }

    /**
     * Starts progress polling and the loading dialog before the load thread. On failure the load
     * thread shows the error and closes both; on success it reloads device values, and the poll
     * timer closes the dialog when progress reaches 100.
     */
    private void loadPreset(int selectIndex) {
        startTimer();
        showProgress();
        new Thread(() -> {
            int i = JNAEffectRespCurv.INSTANCE.ndsp_dev_preset_load(selectIndex - 1);
            // The helper's return value is used as a string resource id for the error toast.
            int msg = StringUtil.handlerJNA("ndsp_dev_preset_load", i);
            if (i != 0) {
                activity.runOnUiThread(() -> {
                    showToast(activity.getString(msg));
                });
                hideProgress();
                stopTimer();
            } else {
                activity.runOnUiThread(() -> {
                    getPresetList();
                });
            }
        }).start();
    }

    /**
     * Each call creates a new timer that polls load progress every 500 ms after a 1000 ms delay.
     * Values of 0 or more update the dialog, and 100 stops the timer, hides the dialog and
     * confirms the reload.
     */
    private void startTimer() {
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                int size_int = Native.getNativeSize(Integer.class);
                final Pointer stagePointer = new Memory(size_int);
                final Pointer percentPointer = new Memory(size_int);
                JNAEffectRespCurv.INSTANCE.ndsp_dev_get_process(stagePointer, percentPointer);
                int percent = percentPointer.getInt(0);
                if (percent >= 0 && mLoadingDialog != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mLoadingDialog.setProgress(percent);
                        }
                    });

                }
                if (percent == 100) {
                    stopTimer();
                    hideProgress();
                    showToast(getString(R.string.reloading_ok));
                    cancel();
                }
                LLog.e("ndsp_dev_get_process", stagePointer.getInt(0) + "  " + percent);

            }
        }, 1000, 500);
    }

    /**
     * Cancels the most recently started timer, if any.
     */
    private void stopTimer() {
        if (mTimer != null) {
            mTimer.cancel();
        }
    }

    /**
     * Creates the dialog once and reuses it; a call while it is already showing does nothing.
     */
    private void showProgress() {
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(context, R.style.progressDialog, false);//不可多次创建
        }
        if (mLoadingDialog.isShowing()) {
            return;
        }
        mLoadingDialog.show();
        mLoadingDialog.setTip(getString(R.string.reloading));
    }

    private void hideProgress() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Each page tile asks the activity to show the matching page.
     */
    @OnClick({R.id.layout_page_general, R.id.layout_page_mixer, R.id.layout_page_musicplayer, R.id.layout_page_eq, R.id.layout_page_output, R.id.layout_page_setting})
    public void onBindClick(View view) {
        switch (view.getId()) {
            case R.id.layout_page_general:
                ((MainActivity) getActivity()).showGeneral();
                break;
            case R.id.layout_page_mixer:
                ((MainActivity) getActivity()).showMixer();
                break;
            case R.id.layout_page_musicplayer:
                ((MainActivity) getActivity()).showMusicPlayer();
                break;
            case R.id.layout_page_eq:
                ((MainActivity) getActivity()).showEq();
                break;
            case R.id.layout_page_output:
                ((MainActivity) getActivity()).showOutput();
                break;
            case R.id.layout_page_setting:
                ((MainActivity) getActivity()).showSetting();
                break;
            default:
                break;
        }
    }

    /**
     * Index k of each array pairs the minus and plus buttons of one control with volFloats[k].
     * Field initializers run before any method, so initializeAdvance can read these arrays.
     */
    private int[] btnSubIds = {R.id.btn_sub_1, R.id.btn_sub_2, R.id.btn_sub_3, R.id.btn_sub_4, R.id.btn_sub_5};
    private int[] btnAddIds = {R.id.btn_add_1, R.id.btn_add_2, R.id.btn_add_3, R.id.btn_add_4, R.id.btn_add_5};

}
