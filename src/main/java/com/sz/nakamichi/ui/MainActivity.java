/*
 * Hosts the app's single screen: it binds a DSP service and a music playback service, swaps the
 * feature fragments in and out, and reads preset names, link state and source tables from a native
 * DSP library through JNA. Setup in initBaseView opens the DSP through MyService once it connects,
 * and that connection asks MainFragment to load presets. Fragments then read the shared state this
 * activity keeps (preset names, selected index, USB state, source-enable tables) through its
 * getters. EventBus messages drive playback and USB state. Audio focus and phone state both pause
 * the music service.
 */
package com.sz.nakamichi.ui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.sun.jna.Memory;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.Structure;
import com.sz.nakamichi.R;
import com.sz.nakamichi.ui.fragment.EQFragment;
import com.sz.nakamichi.ui.fragment.GeneralFragment;
import com.sz.nakamichi.ui.fragment.MainFragment;
import com.sz.nakamichi.ui.fragment.MixerFragment;
import com.sz.nakamichi.ui.fragment.MusicPlayerFragment;
import com.sz.nakamichi.ui.fragment.OutputFragment;
import com.sz.nakamichi.ui.fragment.SettingFragment;
import com.sz.nakamichi.ui.fragment.TitleBarFragment;
import com.sz.ndspadf.Constant;
import com.sz.ndspadf.MyApplication;
import com.sz.ndspadf.base.BaseActivity;
import com.sz.ndspadf.bean.MsgEvent;
import com.sz.ndspadf.bean.Song;
import com.sz.ndspadf.effect.JNAEffectRespCurv;
import com.sz.ndspadf.effect.tSourceTable;
import com.sz.ndspadf.service.MusicService;
import com.sz.ndspadf.service.MyService;
import com.sz.ndspadf.uitls.BlueToothClientManager;
import com.sz.ndspadf.uitls.LLog;
import com.sz.ndspadf.uitls.NdspUtils;
import com.sz.ndspadf.uitls.StringUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Doubles as the audio focus listener. On API 26 and above it is registered through the
 * AudioFocusRequest built in audioListener; below that it is passed directly to requestAudioFocus.
 */
public class MainActivity extends BaseActivity implements AudioManager.OnAudioFocusChangeListener {

    private MainFragment mMainFragment;
    private TitleBarFragment mTitleBarFragment;
    private EQFragment mEqFragment;
    private OutputFragment mOutputFragment;
    private MixerFragment mMixerFragment;
    private SettingFragment mSettingFragment;
    private GeneralFragment mGeneralFragment;
    private MusicPlayerFragment mMusicPlayerFragment;
    private FragmentManager mFragmentManager;

    /**
     * Restarts the activity whenever the system locale changes, so every string resource is
     * reloaded in the new language.
     */
    private BroadcastReceiver languageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals(Intent.ACTION_LOCALE_CHANGED)){
                changeLanguage();
            }
        }
    };

    /**
     * Starts a fresh MainActivity in a cleared task, which ends this instance. Passing 0 to
     * overridePendingTransition turns off the animation, so the restart is not visible as a screen
     * change.
     */
    private void changeLanguage() {
        Intent intent = new Intent(this.getApplicationContext(), MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        overridePendingTransition(0, 0);
    }

    private String mModel;
    private boolean ifNdspOpened;

    private MusicService.MusicControl musicControl;
    private MyServiceConn conn;

    private Fragment currentFragment;
    /**
     * A static handler on the main looper. Audio focus callbacks are delivered through it, and it
     * delays showing the soft keyboard in encryptAlert.
     */
    public static Handler handler = new Handler(Looper.getMainLooper());

    private TelephonyManager mTelephonyManager;
    private BroadcastReceiver mPanelBroadcastReceiver;
    /**
     * Guards against unbinding the music service twice. The exit dialog sets it after unbinding,
     * so onDestroy then skips that step.
     */
    private boolean isUnbind = false;
    private boolean ifDeviceConnected;
    private int usbOption;
    private int uacOption;

    private int usbState;
    private int btState;
    private int selectIndex;

    /**
     * String ids for the eleven input sources, in the order the native source table uses.
     * getSourceIdStr may replace slot 1 in place.
     */
    private int[] sourceIdStr = new int[]{R.string.input_off, R.string.input_aux,R.string.input_bt,R.string.input_level_h, R.string.input_opt,
            R.string.input_cx,R.string.input_usb,R.string.input_aptx, R.string.input_bt_phone,R.string.input_radio, R.string.input_uac};

    /**
     * One enable flag per input source (11 entries). getSourceList replaces it with the array read
     * from the native table.
     */
    private int[] inSourceEn;

    /**
     * An 11 by 11 mixer enable matrix stored row by row, so the entry for row i and column j sits
     * at i * 11 + j.
     */
    private int[] mixerSourceEn;

    private String[] presetList;
    /**
     * Six native buffers the preset list call writes into, one per preset slot. Each is later read
     * back as a string.
     */
    private Pointer[] pointers;
    private MyService mService;

    @Override
    protected int[] getLayoutResource() {
        int[] res = new int[1];
        res[0] = R.layout.activity_main;
        return res;
    }

    /**
     * The order matters: EventBus is registered and the model config loaded before the services
     * are bound, and mModel must be set before MyService connects, because onServiceConnected
     * passes it to initNDSP.
     */
    @Override
    protected void initBaseView(Bundle savedInstanceState) {
        EventBus.getDefault().register(this);
        NdspUtils.init(this);
        mModel = getModel();
        Constant.initConfig(mModel);
        // Placeholder tables sized 11 and 121, so the getters return arrays of the right length
        // before getSourceList has run.
        inSourceEn = new int[11];
        mixerSourceEn = new int[11 * 11];
        presetList = new String[6];
        pointers = new Pointer[6];
        // Each slot gets a 20-byte native buffer and a default name built from the dsp_mode_name
        // string plus its one-based number; slot index 2, for example, gets the suffix 3.
        for (int i = 0; i < pointers.length; i++) {
            pointers[i] = new Memory(20);
            presetList[i] = activity.getString(R.string.dsp_mode_name) + (i + 1);
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_LOCALE_CHANGED);
        registerReceiver(languageReceiver, intentFilter);
        // Binds MyService first; its connection callback opens the DSP and then loads presets.
        bindService();

        Intent musicIntent = new Intent(this, MusicService.class);
        conn = new MyServiceConn();
        // Binds the music service separately. musicControl stays null until MyServiceConn is
        // called back, which is why several callers check it first.
        bindService(musicIntent, conn, BIND_AUTO_CREATE);

        mFragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
        mTitleBarFragment = new TitleBarFragment();
        mMainFragment = new MainFragment();
        fragmentTransaction.add(R.id.layout_titlebar, mTitleBarFragment);
        fragmentTransaction.add(R.id.layout_main,mMainFragment);
        fragmentTransaction.commit();
        // Hides every other fragment and shows MainFragment with the title bar visible, and
        // records it as currentFragment.
        initFragment(mMainFragment, true);

        // Resets the shared connection, load and link flags at each start so nothing is carried
        // over from an earlier run.
        mDataManager.saveBooleanTempData("ifDeviceConnected", false);
        mDataManager.saveBooleanTempData("ifLoadSuccess", false);
        mDataManager.saveBooleanTempData("ifLink", false);
        // Setting the model is delayed 300 ms because commit() runs the fragment transaction
        // asynchronously, so the title bar fragment may not be attached yet.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                mTitleBarFragment.setModel(mModel);
            }
        }, 300);

        // On API 26 and above only the focus request is built here; focus is requested later, just
        // before playback. Older versions request focus right away.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            audioListener();
        } else {
            audioListenerD26();
        }
        telephony();
    }

    /**
     * Pauses playback and unbinds the music service unless it has already been unbound. Callers
     * set isUnbind to true afterwards, so a second call does nothing.
     */
    private void unbind(boolean isUnbind) {
        if (!isUnbind) {
            musicControl.pausePlay();
            activity.unbindService(conn);
        }
    }

    public String[] getPresetList() {
        return presetList;
    }
    public Pointer[] getPointers() {
        return pointers;
    }
    public int getSelectIndex() {
        return selectIndex;
    }

    public void setSelectIndex(int selectIndex) {
        this.selectIndex = selectIndex;
    }

    /**
     * Refreshes only the preset names. Unlike getPresets, it leaves USB state, link flags and the
     * selected index alone and does not repaint MainFragment.
     */
    public void getPresets2() {
        int rtVal = JNAEffectRespCurv.INSTANCE.ndsp_dev_get_preset_list(pointers);
        StringUtil.handlerJNA("ndsp_dev_get_preset_list", rtVal);
        int index = JNAEffectRespCurv.INSTANCE.ndsp_dev_get_current_preset();
        LLog.e("ndsp_dev_get_current_preset", "" + index);
        // If the list call or the current-preset query fails (a negative result), all six names
        // fall back to the default numbered names.
        if (rtVal < 0 || index < 0) {
            for (int i = 0; i < 6; i++) {
                presetList[i] = activity.getString(R.string.dsp_mode_name) + (i + 1);
            }
            return;
        }
        for (int i = 0; i < 6; i++) {
            if (pointers[i] == null) {
                presetList[i] = activity.getString(R.string.dsp_mode_name) + (i + 1);
                continue;
            }
            LLog.e("ndsp_dev_get_preset_list", pointers[i].getString(0));
            // The raw native string is converted first. A blank result keeps the default name, so
            // no slot is ever left empty.
            String tempStr = StringUtil.unicodeToUtf8(pointers[i].getString(0));
            if (!StringUtil.isBlank(tempStr)) {
                presetList[i] = tempStr;
            } else {
                presetList[i] = activity.getString(R.string.dsp_mode_name) + (i + 1);
            }
        }
    }

    /**
     * A fuller refresh than getPresets2. It reads the USB disk state, the preset names, the
     * current preset and the output joint state, then repaints MainFragment on the UI thread.
     * Because it ends with runOnUiThread, it can be called from a background thread.
     */
    public void getPresets() {
        usbState = JNAEffectRespCurv.INSTANCE.ndsp_get_udisk();
        LLog.e("ndsp_get_udisk", "" + usbState);
        int rtVal = JNAEffectRespCurv.INSTANCE.ndsp_dev_get_preset_list(pointers);
        StringUtil.handlerJNA("ndsp_dev_get_preset_list", rtVal);
        int index = JNAEffectRespCurv.INSTANCE.ndsp_dev_get_current_preset();
        LLog.e("ndsp_dev_get_current_preset", "" + index);
        // Allocates a native int-sized buffer for ndsp_output_joint_get to write into.
        int size = Native.getNativeSize(Integer.class);
        Pointer pointer = new Memory(size);
        JNAEffectRespCurv.INSTANCE.ndsp_output_joint_get(pointer);
        // The joint value gives two flags. Any positive value means linked, and only exactly 1
        // also sets ifL2R: a value of 2 gives ifLink true and ifL2R false, and 0 gives both false.
        boolean ifLinked = pointer.getInt(0) > 0;
        boolean ifL2R = pointer.getInt(0) == 1;
        mDataManager.saveBooleanTempData("ifLink", ifLinked);
        mDataManager.saveBooleanTempData("ifL2R", ifL2R);
        if (rtVal < 0 || index < 0) {
            for (int i = 0; i < 6; i++) {
                presetList[i] = activity.getString(R.string.dsp_mode_name) + (i + 1);
            }
        } else {
            for (int i = 0; i < 6; i++) {
                if (pointers[i] == null) {
                    presetList[i] = activity.getString(R.string.dsp_mode_name) + (i + 1);
                    continue;
                }
                LLog.e("ndsp_dev_get_preset_list", pointers[i].getString(0));
                String tempStr = StringUtil.unicodeToUtf8(pointers[i].getString(0));
                if (!StringUtil.isBlank(tempStr)) {
                    presetList[i] = tempStr;
                } else {
                    presetList[i] = activity.getString(R.string.dsp_mode_name) + (i + 1);
                }
            }
        }
        // The native index is zero-based, but selectIndex is one-based. Index 2 becomes 3, and
        // anything outside 0 to 5 (including a failed negative result) falls back to 1.
        if (index >= 0 && index < 6) {
            selectIndex = index + 1;
        } else {
            selectIndex = 1;
        }
        activity.runOnUiThread(() -> {
            if (mMainFragment != null) {
                mMainFragment.changeBg();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    /**
     * Focus request for versions below API 26, made once at startup with this activity as
     * listener.
     */
    private void audioListenerD26() {
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    }

    AudioManager audioManager;

    /**
     * Asks for focus before playback on API 26 and above. The result sets the flags under
     * focusLock, and a delayed grant is remembered so a later AUDIOFOCUS_GAIN callback clears it.
     */
    private void request() {
        // Request audio focus for playback
        int res = audioManager.requestAudioFocus(focusRequest);
        synchronized (focusLock) {
            if (res == AudioManager.AUDIOFOCUS_REQUEST_FAILED) {
                playbackNowAuthorized = false;
            } else if (res == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                playbackNowAuthorized = true;
            } else if (res == AudioManager.AUDIOFOCUS_REQUEST_DELAYED) {
                playbackDelayed = true;
                playbackNowAuthorized = false;
            }
        }
    }

    /**
     * Lock guarding the three focus flags, which are written both from request() and from focus
     * callbacks arriving through the handler.
     */
    final Object focusLock = new Object();
    boolean playbackDelayed = false;
    boolean playbackNowAuthorized = false;
    boolean resumeOnFocusGain = false;

    /**
     * Any loss of focus pauses playback. A transient loss sets resumeOnFocusGain, while a
     * permanent loss clears it. On gain the flags are only reset; playback is not restarted here.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {
        LLog.e("onAudioFocusChange:" + focusChange);
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                if (playbackDelayed || resumeOnFocusGain) {
                    synchronized (focusLock) {
                        playbackDelayed = false;
                        resumeOnFocusGain = false;
                    }
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                synchronized (focusLock) {
                    resumeOnFocusGain = true;
                    playbackDelayed = false;
                }
                if (musicControl != null) {
                    musicControl.pausePlay();
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                synchronized (focusLock) {
                    resumeOnFocusGain = false;
                    playbackDelayed = false;
                }
                if (musicControl != null) {
                    musicControl.pausePlay();
                }

                break;
        }
    }

    AudioAttributes playbackAttributes;
    AudioFocusRequest focusRequest;

    /**
     * Builds the reusable focus request for music playback. It accepts delayed focus, and its
     * callbacks run on the static main-thread handler. It does not request focus yet.
     */
    private void audioListener() {
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        playbackAttributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build();
        focusRequest =
                new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                        .setAudioAttributes(playbackAttributes)
                        .setAcceptsDelayedFocusGain(true)
                        .setOnAudioFocusChangeListener(this, handler)
                        .build();
    }


    /**
     * Listens for phone state broadcasts and pauses music while the phone rings or a call is
     * active. The return to idle is only logged, so playback does not resume on its own.
     */
    private void telephony() {
        if (mTelephonyManager == null) {
            mTelephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        }
        mPanelBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                JSONObject jsonObject;
                String action = intent.getAction();
                if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(action)) {
                    try {
                        jsonObject = new JSONObject();
                        // The call state is read from TelephonyManager itself, not from the
                        // broadcast extras.
                        int state = mTelephonyManager.getCallState();
                        switch (state) {
                            case TelephonyManager.CALL_STATE_IDLE:
                                // 挂断
                                LLog.e("电话挂断...");
                                break;
                            case TelephonyManager.CALL_STATE_OFFHOOK:
                                // 拨号
                                LLog.e("正在通话...");
                                if (musicControl != null) {
                                    musicControl.pausePlay();
                                }
                                break;
                            case TelephonyManager.CALL_STATE_RINGING:
                                // 来电
                                LLog.e("电话响铃...");
                                if (musicControl != null) {
                                    musicControl.pausePlay();
                                }
                                break;
                            default:
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        // The filter gets the highest priority value an int allows.
        intentFilter.setPriority(Integer.MAX_VALUE);
        registerReceiver(mPanelBroadcastReceiver, intentFilter, null, null);
    }

    /**
     * Handles app-wide EventBus messages on the main thread, chosen by the numeric type. Types
     * 1020 and 1022 call musicControl directly, so they assume the music service is already bound.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshData(MsgEvent params) {
        int code = params.getType();
        JSONObject jsonObject = params.getData();
        switch (code) {
            // Type 1020 carries a song object. Focus is requested first on API 26 and above, then
            // the service plays the song's path.
            case 1020: {
                Song song = jsonObject.getObject("song", Song.class);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    request();
                }
                musicControl.play(song.getPath());
                break;
            }
            // Type 1022 carries a state field: 4 pauses, 3 requests focus (on API 26 and above)
            // and continues playback, and any other value is ignored.
            case 1022: {
                int state = jsonObject.getIntValue("state");
                switch (state) {
                    case 4:
                        musicControl.pausePlay();
                        break;
                    case 3:
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            request();
                        }
                        musicControl.continuePlay();
                        break;
                    default:
                        break;
                }
                break;
            }
            // Type 1017 updates usbState only when the key is present, so a message without it
            // keeps the current value.
            case 1017: {
                if (jsonObject.containsKey("usbState")) {
                    usbState = jsonObject.getIntValue("usbState");
                }
                break;
            }
            case 22: {
                usbState = 0;
                break;
            }
            default:
                break;
        }
    }

    public int getUsbState() {
        return usbState;
    }

    public void setUsbState(int usbState) {
        this.usbState = usbState;
    }
    public int getBtState() {
        return btState;
    }

    public Fragment getCurrentFragment() {
        return currentFragment;
    }

    /**
     * Reads the saved model string, which decides the config loaded at startup and the mode used
     * to open the DSP.
     */
    public String getModel() {
        return mDataManager.readStringData("model");
    }


    private void bindService() {
        Intent intent = new Intent(activity, MyService.class);
        activity.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        LLog.v("MyService", "bindService");
    }

    private void unBindService() {
        Intent intent = new Intent(activity, MyService.class);
        activity.unbindService(mConnection);
        LLog.v("MyService", "unBindService");
    }

    public boolean isIfNdspOpened() {
        return ifNdspOpened;
    }

    /**
     * When MyService connects, the DSP is opened for the current model with mode argument 2, and
     * the result is kept in ifNdspOpened. MainFragment is then asked to load its presets, which
     * ties the first preset load to this connection. A disconnect leaves mService and the flag as
     * they were.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mService = ((MyService.LocalBinder) service).getService();
            ifNdspOpened = mService.initNDSP(mModel, 2);
            if (mMainFragment != null) {
                mMainFragment.getPresetList();
            }
        }
    };

    /**
     * Teardown runs in this order: unbind MyService, unbind the music service unless the exit
     * dialog already did, close the native port and the DSP, queue a Bluetooth disconnect, then
     * end the process with System.exit.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unBindService();
        unbind(isUnbind);
        isUnbind = true;
        unregisterReceiver(languageReceiver);
        int result = JNAEffectRespCurv.INSTANCE.ndsp_close_port2();
        StringUtil.handlerJNA("ndsp_close_port2", result);
        StringUtil.handlerJNA("ndsp_close", JNAEffectRespCurv.INSTANCE.ndsp_close());
        BlueToothClientManager.getInstance(MyApplication.getContext()).disconnect().enqueue();
        System.exit(0);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * EQ is the only page shown with the title bar hidden (false), and it forces landscape if the
     * screen is in portrait. Each show method adds its fragment on first use and then reuses it.
     */
    public void showEq() {
        if (mEqFragment == null) {
            mFragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
            mEqFragment = new EQFragment();
            fragmentTransaction.add(R.id.layout_eq, mEqFragment);
            fragmentTransaction.commit();
        }
        initFragment(mEqFragment, false);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    /**
     * Mixer, Setting, General, Output and MusicPlayer all follow the same pattern: add the
     * fragment to its own container once, show it with the title bar, and turn on the back button.
     */
    public void showMixer() {
        if (mMixerFragment == null) {
            mFragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
            mMixerFragment = new MixerFragment();
            fragmentTransaction.add(R.id.layout_mixer, mMixerFragment);
            fragmentTransaction.commit();
        }
        initFragment(mMixerFragment, true);
        mTitleBarFragment.showBackBtn(true);
    }

    public void showSetting() {
        if (mSettingFragment == null) {
            mFragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
            mSettingFragment = new SettingFragment();
            fragmentTransaction.add(R.id.layout_setting, mSettingFragment);
            fragmentTransaction.commit();
        }
        initFragment(mSettingFragment, true);
        mTitleBarFragment.showBackBtn(true);
    }

    public void showGeneral() {
        if (mGeneralFragment == null) {
            mFragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
            mGeneralFragment = new GeneralFragment();
            fragmentTransaction.add(R.id.layout_general, mGeneralFragment);
            fragmentTransaction.commit();
        }
        initFragment(mGeneralFragment, true);
        mTitleBarFragment.showBackBtn(true);
    }

    public void showOutput() {
        if (mOutputFragment == null) {
            mFragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
            mOutputFragment = new OutputFragment();
            fragmentTransaction.add(R.id.layout_output, mOutputFragment);
            fragmentTransaction.commit();
        }
        initFragment(mOutputFragment, true);
        mTitleBarFragment.showBackBtn(true);
    }

    public void showMusicPlayer() {
        if (mMusicPlayerFragment == null) {
            mFragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
            mMusicPlayerFragment = new MusicPlayerFragment();
            fragmentTransaction.add(R.id.layout_musicplayer, mMusicPlayerFragment);
            fragmentTransaction.commit();
        }
        initFragment(mMusicPlayerFragment, true);
        mTitleBarFragment.showBackBtn(true);
    }

    /**
     * Returns to the main page, hides the back button and switches back to portrait if the screen
     * is landscape. This undoes the orientation that showEq forces.
     */
    public void showMain() {
        initFragment(mMainFragment, true);
        mTitleBarFragment.showBackBtn(false);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }


    /**
     * Shows exactly one page. Every created page fragment is hidden, the title bar is shown or
     * hidden according to bool, and then the target fragment is shown, all in one transaction.
     * currentFragment is updated here, and onBackPressed relies on it.
     */
    private void initFragment(Fragment fragment, boolean bool) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        if (mMainFragment != null) {
            fragmentTransaction.hide(mMainFragment);
        }
        if (mEqFragment != null) {
            fragmentTransaction.hide(mEqFragment);
        }
        if (mOutputFragment != null) {
            fragmentTransaction.hide(mOutputFragment);
        }
        if (mMixerFragment != null) {
            fragmentTransaction.hide(mMixerFragment);
        }
        if (mSettingFragment != null) {
            fragmentTransaction.hide(mSettingFragment);
        }
        if (mGeneralFragment != null) {
            fragmentTransaction.hide(mGeneralFragment);
        }
        if (mMusicPlayerFragment != null) {
            fragmentTransaction.hide(mMusicPlayerFragment);
        }
        if (!bool) {
            if (mTitleBarFragment != null) {
                fragmentTransaction.hide(mTitleBarFragment);
            }
        } else {
            if (mTitleBarFragment != null) {
                fragmentTransaction.show(mTitleBarFragment);
            }
        }
        currentFragment = fragment;
        fragmentTransaction.show(fragment);
        fragmentTransaction.commit();
    }

    /**
     * On any page other than main, back returns to main. On main it asks to confirm the exit. If
     * currentFragment is still null, the press does nothing.
     */
    @Override//切換到第一次點擊的back，提示用戶是否退出
    public void onBackPressed() {
        if (currentFragment != null) {
            if (currentFragment instanceof MainFragment) {
                showAlert();
            } else {
                showMain();
            }
        }
    }

    /**
     * Exit confirmation. Yes unbinds the music service, sets isUnbind so onDestroy skips that
     * step, and finishes the activity. The dialog width is fixed at 320 dp, converted to pixels.
     */
    private void showAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = LayoutInflater.from(activity);
        View layout = inflater.inflate(R.layout.dialog_message, null);
        TextView msg = layout.findViewById(R.id.tv_message_title);
        Button btn_yes = layout.findViewById(R.id.btn_msg_yes);
        Button btn_no = layout.findViewById(R.id.btn_msg_no);

        msg.setText(activity.getString(R.string.exit_warn));
        builder.setView(layout);
        builder.setTitle("");
        AlertDialog alertDialog = builder.create();
        btn_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unbind(isUnbind);
                isUnbind = true;
                alertDialog.dismiss();
                finish();
            }
        });
        btn_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
        alertDialog.getWindow().setLayout(StringUtil.dip2px(activity, 320), WindowManager.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Runs the native encryption set and get calls on a new thread so the UI thread is not
     * blocked. It succeeds only when the set call returns 0 and the state read back equals the
     * requested value; then it saves the state and posts event 1027 on the UI thread. Any other
     * outcome shows the incorrect-password toast.
     */
    private void encrypt(String psd, int encrypt) {
        new Thread(() -> {
            int rtVal = JNAEffectRespCurv.INSTANCE.ndsp_encryption_set(psd, encrypt);
            StringUtil.handlerJNA("ndsp_encryption_set ", rtVal);
            if (rtVal == 0) {
                int size = Native.getNativeSize(Integer.class);
                Pointer stateP = new Memory(size);
                rtVal = JNAEffectRespCurv.INSTANCE.ndsp_encryption_get(stateP);
                StringUtil.handlerJNA("ndsp_encryption_get", rtVal);
                int intValue = stateP.getInt(0);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Example: encryptAlert asks for state 0. If the device still reports 1,
                        // the password is taken as wrong and nothing is saved.
                        if (encrypt != intValue) {
                            showToast(activity.getString(R.string.password_incorrect));
                        } else {
                            mDataManager.saveIntData("encryptionState", intValue);
                            EventBus.getDefault().post(new MsgEvent(1027));
                        }
                    }
                });
            } else {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showToast(activity.getString(R.string.password_incorrect));
                    }
                });
            }
        }).start();
    }

    /**
     * Password dialog that always asks for state 0. The entered text is trimmed before it is sent.
     */
    public void encryptAlert() {
        //取消,解密
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = LayoutInflater.from(activity);
        View layout = inflater.inflate(R.layout.dialog_password, null);
        TextView msg = layout.findViewById(R.id.tv_title);
        EditText edPassword = layout.findViewById(R.id.ed_password);
        Button btn_yes = layout.findViewById(R.id.btn_msg_yes);
        Button btn_no = layout.findViewById(R.id.btn_msg_no);
        msg.setText(activity.getString(R.string.decode));
        builder.setView(layout);
        builder.setTitle("");
        AlertDialog alertDialog = builder.create();
        btn_yes.setOnClickListener(v -> {
            alertDialog.dismiss();
            String psd = edPassword.getText().toString().trim();
            encrypt(psd, 0);
        });
        btn_no.setOnClickListener(v -> {
            alertDialog.dismiss();
        });
        edPassword.setFocusable(true);
        edPassword.setFocusableInTouchMode(true);
        edPassword.requestFocus();
        alertDialog.show();
        alertDialog.getWindow().setLayout(StringUtil.dip2px(activity, 320), WindowManager.LayoutParams.WRAP_CONTENT);
        // The keyboard is requested 300 ms after the dialog opens so the field has a window to
        // attach to. SHOW_IMPLICIT leaves the system free to decline.
        handler.postDelayed(() -> {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(edPassword, InputMethodManager.SHOW_IMPLICIT);
        }, 300);
    }

    public boolean isIfDeviceConnected() {
        return ifDeviceConnected;
    }

    public void setIfDeviceConnected(boolean ifDeviceConnected) {
        this.ifDeviceConnected = ifDeviceConnected;
    }

    /**
     * Receives the music service binder and casts it straight to MusicControl. A disconnect does
     * not clear musicControl.
     */
    class MyServiceConn implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            musicControl = (MusicService.MusicControl) service;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    }

    public int getUsbOption() {
        return usbOption;
    }

    public void setUsbOption(int usbOption) {
        this.usbOption = usbOption;
    }

    public int getUacOption() {
        return uacOption;
    }

    public void setUacOption(int uacOption) {
        this.uacOption = uacOption;
    }

    public int[] getInSourceEn() {
        return inSourceEn;
    }

    public int[] getMixerSourceEn() {
        return mixerSourceEn;
    }

    /**
     * For the ZP_3548 config, slot 1 is overwritten in the shared array. The change persists for
     * later calls and is never reverted.
     */
    public int[] getSourceIdStr() {
        if (Constant.isZP_3548) {
            sourceIdStr[1] = R.string.input_aux_1;
        }
        return sourceIdStr;
    }

    /**
     * Copies the native source table into a Java tSourceTable, then adjusts it using per-input
     * options when a device is connected. The resulting arrays replace inSourceEn and
     * mixerSourceEn.
     */
    public void getSourceList() {
        Pointer pointer = JNAEffectRespCurv.INSTANCE.ndsp_get_sourceTable();
        tSourceTable.ByReference dest = Structure.newInstance(tSourceTable.ByReference.class);
        // The arrays are assigned before write() so the structure has its full size. That size is
        // exactly the number of bytes copied from the native pointer.
        dest.inSourceEn = new int[11];
        dest.mixSourceEn = new int[11 * 11];
        dest.write();
        Pointer buff = dest.getPointer();
        // Copies dest.size() bytes from the native table into the structure's own memory, then
        // read() fills the Java fields from those bytes.
        buff.write(0, pointer.getByteArray(0, dest.size()), 0, dest.size());
        dest.read();
        inSourceEn = dest.inSourceEn;
        mixerSourceEn = dest.mixSourceEn;
        LLog.e("ndsp_get_sourceTable", JSONObject.toJSONString(dest));
        // Only for a connected device, each input's enable flag is replaced by the native
        // per-input option, with any positive result becoming 1.
        if (ifDeviceConnected) {
            for (int i = 0; i < inSourceEn.length; i++) {
                int result = JNAEffectRespCurv.INSTANCE.ndsp_get_inSource_option(i);
                LLog.e("ndsp_get_inSource_option", "[" + i + " : " + result + "]");
                inSourceEn[i] = result > 0 ? 1 : 0;
            }
            // Disables every mixer entry whose column input is off. For example, if input 5 is
            // off, entries 5, 16, 27 and so on up to 115 become 0, while enabled columns keep
            // their table values.
            for (int i = 0; i < inSourceEn.length; i++) {
                for (int j = 0; j < inSourceEn.length; j++) {
                    mixerSourceEn[i * 11 + j] = inSourceEn[j] == 0 ? 0 : mixerSourceEn[i * 11 + j];
                }
            }
        }
        LLog.e("ndsp_get_sourceTable", JSONObject.toJSONString(inSourceEn));
    }

}
