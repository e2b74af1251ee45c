/*
 * Shows the player screen for a sound-processing device. Two rows of eleven source buttons pick
 * the device's input and mixer source, and a control strip drives playback for the active source.
 * Clicks are written to the device through JNA calls on a worker pool, then read back on the UI
 * thread by getInputSource or getMixSource, which store the index and redraw through changeBgInput
 * and changeBgMixer. At index 6, playback controls go to native calls and the USB child fragment
 * shows; at index 2 they go out as type 1022 EventBus messages through btPlayControl. Status comes
 * back as MsgEvents in refreshData, and a MediaSession routes hardware media keys onto the index-2
 * path.
 */
package com.sz.nakamichi.ui.fragment;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.media.session.MediaSession;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.fastjson.JSONObject;
import com.sun.jna.Memory;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sz.nakamichi.R;
import com.sz.nakamichi.ui.MainActivity;
import com.sz.ndspadf.Constant;
import com.sz.ndspadf.base.BaseFragment;
import com.sz.ndspadf.bean.InputVolume;
import com.sz.ndspadf.bean.MsgEvent;
import com.sz.ndspadf.bean.Song;
import com.sz.ndspadf.effect.JNAEffectRespCurv;
import com.sz.ndspadf.service.MediaButtonReceiver;
import com.sz.ndspadf.uitls.LLog;
import com.sz.ndspadf.uitls.NdspUtils;
import com.sz.ndspadf.uitls.StringUtil;
import com.sz.ndspadf.uitls.ThreadPoolUtils;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Listens for clicks on the 22 source buttons, which initializeAdvance wires by hand; the
 * transport and volume buttons go through the ButterKnife onBindClick method instead.
 */
public class MusicPlayerFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Ticks the elapsed time once a second; startTimer cancels the previous one before creating
     * another, so this fragment runs at most one.
     */
    private Timer timer;
    /**
     * Loop and shuffle flags as last reported for index 6 in type 1017 events; the repeat and
     * shuffle buttons send the opposite value to the device.
     */
    private int loopState, randomState;
    /**
     * Mirrors whether the fragment is hidden; while true, refreshData skips device reads for type
     * 1013 and drops type 1017 status.
     */
    private boolean hidden;
    private USBPlayerFragment usbPlayerFragment;
    private AudioPlayerFragment audioPlayerFragment;
    private Fragment currentFragment;
    /**
     * Input-row button ids; the array position is the index passed to
     * ndsp_dev_sys_set_input_source and the index into getSourceIdStr for the label.
     */
    private final int[] layoutIds = new int[]{
            R.id.tv_input_1, R.id.tv_input_2, R.id.tv_input_3, R.id.tv_input_4,
            R.id.tv_input_5, R.id.tv_input_6, R.id.tv_input_7, R.id.tv_input_8,
            R.id.tv_input_9, R.id.tv_input_10, R.id.tv_input_11,
    };
    /**
     * Mixer-row ids in the same order; labels reuse the input row's entries, and position 0 is the
     * fallback selection in changeBgMixer.
     */
    private final int[] layoutIds_mix = new int[]{
            R.id.tv_input_1_1, R.id.tv_input_1_2, R.id.tv_input_1_3, R.id.tv_input_1_4,
            R.id.tv_input_1_5, R.id.tv_input_1_6, R.id.tv_input_1_7, R.id.tv_input_1_8,
            R.id.tv_input_1_9, R.id.tv_input_1_10, R.id.tv_input_1_11,
    };
    /**
     * Set only at the end of initializeAdvance, so onHiddenChanged and event 1013 read the device
     * only once the views and child fragments exist.
     */
    private boolean isCreated;
    private TextView[] inputTvs, mixerTvs;
    /**
     * selectIndex_input and selectIndex_mix hold the index last read from or sent to the device
     * and drive most branches below; volume is the index-6 level that the volume buttons keep
     * within 0..50; total is the track count from the last 1017 event carrying it.
     */
    private int selectIndex_input, selectIndex_mix, volume, vol_usbInt, total;
    private int playID;
    private Song song;
    @BindView(R.id.ll_music_control)
    public LinearLayout mLlMusicControl;
    @BindView(R.id.layout_vol)
    public LinearLayout mLayoutVol;
    @BindView(R.id.tv_input_cover)
    public TextView mTvInputCover;
    @BindView(R.id.tv_time_min)
    public TextView mTvTimeMin;
    @BindView(R.id.tv_time_total_min)
    public TextView mTvTimeTotalMin;
    @BindView(R.id.music_progressbar)
    public ProgressBar mMusicProgressbar;
    @BindView(R.id.tv_track_all)
    public TextView mTvTrackAll;
    @BindView(R.id.tv_track_now)
    public TextView mTvTrackNow;
    @BindView(R.id.tv_track_form)
    public TextView mTvTrackForm;
    @BindView(R.id.tv_id3)
    public TextView mTvId3;
    @BindView(R.id.tv_time_sec)
    public TextView mTvTimeSec;
    @BindView(R.id.tv_time_total_sec)
    public TextView mTvTimeTotalSec;
    @BindView(R.id.tv_folder)
    public TextView mTvFolder;
    @BindView(R.id.tv_singer)
    public TextView mTvSinger;
    @BindView(R.id.btn_play_pause)
    public ToggleButton mBtnPlayPause;
    @BindView(R.id.btn_prev)
    public Button mBtnPrev;
    @BindView(R.id.btn_vol_add)
    public Button mBtnVolAdd;
    @BindView(R.id.tv_music_vol)
    public TextView mTvMusicVol;
    @BindView(R.id.btn_vol_sub)
    public Button mBtnVolSub;
    @BindView(R.id.btn_next)
    public Button mBtnNext;
    @BindView(R.id.btn_shuffle)
    public ToggleButton mBtnShuffle;
    @BindView(R.id.btn_repeat)
    public ToggleButton mBtnRepeat;
    /**
     * Elapsed and total time in the units StringUtil.getTime formats; totalTime is also the
     * progress bar's maximum, and for index 6 the timer adds one to playedTime per tick.
     */
    private int playedTime, totalTime;
    /**
     * playState is the index-6 state, where 1 checks the play button; playState_bt is the index-2
     * state, flipped locally between 1 and 0 and overwritten by 1021 and 1020 events.
     */
    private int playState, playState_bt = 1;
    private ThreadPoolUtils mThreadPoolUtils;
    private String model;
    private MediaSession mMediaSession;
    /**
     * Local index-2 shuffle and loop flags; the buttons toggle them and they travel only inside
     * btPlayControl's 1022 message.
     */
    private int randomState_bt, loopState_bt;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registering here makes status events start reaching refreshData once the view exists.
        EventBus.getDefault().register(this);
    }

    @Override
    protected int[] getLayoutResource() {
        return new int[]{R.layout.fragment_music_player};
    }

    @Override
    protected void initializeAdvance(Bundle savedInstanceState) {
        // Worker pool for the native set calls in setInputSource and setMixSource.
        mThreadPoolUtils = new ThreadPoolUtils(ThreadPoolUtils.Type.CachedThread, 20);
        // String resource ids per source; both loops index it with 0..10, so it needs at least
        // eleven entries.
        int[] typeList = ((MainActivity) activity).getSourceIdStr();
        inputTvs = new TextView[layoutIds.length];
        mixerTvs = new TextView[layoutIds_mix.length];
        for (int i = 0; i < layoutIds.length; i++) {
            TextView tv = rootView.findViewById(layoutIds[i]);
            tv.setText(activity.getString(typeList[i]));
            inputTvs[i] = tv;
            tv.setOnClickListener(this);
        }
        for (int i = 0; i < layoutIds_mix.length; i++) {
            TextView tv = rootView.findViewById(layoutIds_mix[i]);
            tv.setText(activity.getString(typeList[i]));
            mixerTvs[i] = tv;
            tv.setOnClickListener(this);
        }
        // Both child players are added hidden; changeBgInput later shows one of them according to
        // selectIndex_input.
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.add(R.id.layout_usb_play, usbPlayerFragment = new USBPlayerFragment());
        transaction.hide(usbPlayerFragment);
        model = ((MainActivity) activity).getModel();
        // audioPlayerFragment exists only when Constant.isND is false, which is why every show or
        // hide of it below tests that flag.
        if (!Constant.isND) {
            transaction.add(R.id.layout_audio_play, audioPlayerFragment = new AudioPlayerFragment());
            transaction.hide(audioPlayerFragment);
        }
        transaction.commit();
        // Input is read before mixer because changeBgMixer uses selectIndex_input to choose which
        // row of the mixer table enables the mixer buttons.
        getInputSource();
        getMixSource();
        isCreated = true;
        mTvId3.requestFocus();

        //媒体按钮相关
        final ComponentName mbr = new ComponentName(activity.getPackageName(), MediaButtonReceiver.class.getName());
        final Intent intent = new Intent();
        PendingIntent pendingIntent;
        // The session is tied to the activity's package name and released in onDestroy.
        mMediaSession = new MediaSession(activity, activity.getPackageName());
        // 设置MediaSession可接收外部控制音频播放的命令
        mMediaSession.setFlags(MediaSession.FLAG_HANDLES_MEDIA_BUTTONS |
                MediaSession.FLAG_HANDLES_TRANSPORT_CONTROLS);
        // 设置MediaSession的回调，监听外部命令并做相应的处理
        mMediaSession.setCallback(new MediaSession.Callback() {
            @Override
            public boolean onMediaButtonEvent(Intent intent) {
                // The key event travels in EXTRA_KEY_EVENT of the delivered intent.
                KeyEvent keyEvent = (KeyEvent) intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
                LLog.e(JSONObject.toJSONString(intent));
                int keyCode = keyEvent.getKeyCode();
                int keyAction = keyEvent.getAction();
                StringBuilder sb = new StringBuilder();
                // Only key releases act, so a press and release give one command; next, previous,
                // play and pause act only while index 2 is selected, and play-pause and headset
                // hook are only logged.
                if (keyAction == KeyEvent.ACTION_UP) {
                    if (KeyEvent.KEYCODE_MEDIA_NEXT == keyCode) {
                        sb.append("KEYCODE_MEDIA_NEXT");
                        if (selectIndex_input == 2) {
                            btPlayControl(1);
                        }
                    }
                    if (KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE == keyCode) {
                        sb.append("KEYCODE_MEDIA_PLAY_PAUSE");
                    }
                    if (KeyEvent.KEYCODE_MEDIA_PLAY == keyCode) {
                        if (selectIndex_input == 2) {
                            sb.append("KEYCODE_MEDIA_PLAY");
                            // Play and pause keys both toggle like the play/pause button: with
                            // playState_bt 1 it sends state 4 and flips to 0, otherwise it sends 3
                            // and flips to 1.
                            btPlayControl(playState_bt == 1 ? 4 : 3);
                            playState_bt = playState_bt == 1 ? 0 : 1;
                            mBtnPlayPause.setChecked(playState_bt == 1);
                        }
                    }
                    if (KeyEvent.KEYCODE_MEDIA_PAUSE == keyCode) {
                        if (selectIndex_input == 2) {
                            btPlayControl(playState_bt == 1 ? 4 : 3);
                            playState_bt = playState_bt == 1 ? 0 : 1;
                            mBtnPlayPause.setChecked(playState_bt == 1);
                            sb.append("KEYCODE_MEDIA_PAUSE");
                        }
                    }
                    if (KeyEvent.KEYCODE_HEADSETHOOK == keyCode) {
                        sb.append("KEYCODE_HEADSETHOOK");
                    }
                    if (KeyEvent.KEYCODE_MEDIA_PREVIOUS == keyCode) {
                        sb.append("KEYCODE_MEDIA_PREVIOUS");
                        if (selectIndex_input == 2) {
                            btPlayControl(2);
                        }
                    }
                }
                Log.i("mMediaSession", sb.toString());
                // Returns true for every intent, so the session consumes all media button events,
                // including those it only logs.
                return true;
            }
        });
        // The intent targets MediaButtonReceiver by component name.
        intent.setComponent(mbr);

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Both branches pass FLAG_IMMUTABLE; from API 31 the intent uses FLAG_UPDATE_CURRENT, and
        // below it FLAG_ONE_SHOT, so an older device can send it once.
        if (Build.VERSION.SDK_INT >= 31) {
            pendingIntent = PendingIntent.getBroadcast(activity, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getBroadcast(activity, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        }
        // The broadcast PendingIntent to MediaButtonReceiver becomes the session activity before
        // the session is switched on.
        mMediaSession.setSessionActivity(pendingIntent);
        if (!mMediaSession.isActive()) {
            mMediaSession.setActive(true);
        }
    }

    /**
     * Sends the BLE_CHANGE_INPUT_SOURCE command with a two-byte zero payload through NdspUtils.
     */
    private void getCurrentInputSource() {
        NdspUtils.getInstance().ndsp_control_ble(Constant.BLE_CHANGE_INPUT_SOURCE,
                new byte[]{0x00, 0x00});
    }

    /**
     * Each time the fragment is shown again after creation, input and mixer are re-read from the
     * device; the hidden flag is passed to the USB child whether hiding or showing.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        this.hidden = hidden;
        LLog.e("MusicPlayerFragment onHiddenChanged", "" + hidden);
        if (!this.hidden) {
            if (isCreated) {
                getInputSource();
                getMixSource();
            }
        }
        if (usbPlayerFragment != null) {
            usbPlayerFragment.setHidden(hidden);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        LLog.e("MusicPlayerFragment onResume", "" + hidden);
        // Resyncs the flag with the fragment's real state, since onHiddenChanged is not called on
        // resume.
        hidden = isHidden();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the MediaSession so it stops receiving media buttons after the fragment is
        // gone.
        mMediaSession.release();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshData(MsgEvent messageEvent) {
        switch (messageEvent.getType()) {
            case 1013:
                if (!hidden && isCreated) {
                    getInputSource();
                    getMixSource();
                }
                break;
            case 1017:
                // Type 1017 is dropped when MainActivity reports USB state 0, while hidden, or
                // until mDataManager's ifLoadSuccess flag is true; its payload keys are then
                // handled in the order total, totalTime, playState, currentSong.
                if (((MainActivity) activity).getUsbState() == 0) {
                    return;
                }
                if (hidden) return;
                if (!mDataManager.readBooleanData("ifLoadSuccess"))
                    return;
                //播放状态
                JSONObject jsonObject = messageEvent.getData();
                if (jsonObject.containsKey("total")) {
                    total = jsonObject.getIntValue("total");
                    // The value 0x3000 ends handling of the whole event, so later keys in the same
                    // payload are skipped and the track count label keeps its old text.
                    if (total == 0x3000) return;
                    mTvTrackAll.setText(total + "");
                    // A count of 0 clears times, progress, track numbers and labels and stops the
                    // timer's advance by setting playState to 0.
                    if (total == 0) {//重置状态
                        mTvTimeMin.setText(StringUtil.getTime(0));
                        mTvTimeTotalMin.setText(StringUtil.getTime(0));
                        mMusicProgressbar.setProgress(0);
                        mTvTrackAll.setText("0");
                        mTvTrackNow.setText("0");
                        mTvId3.setText("");
                        mTvFolder.setText("");
                        mTvSinger.setText("");
                        playState = 0;
                        playedTime = totalTime = 0;
                    }
                }
                if (jsonObject.containsKey("totalTime")) {
                    int ID = jsonObject.getIntValue("ID");
                    // The ID 0xC7AE also ends the whole event, leaving playID and the times
                    // unchanged.
                    if (ID == 0xC7AE) {
                        return;
                    }
                    playID = ID;
                    playedTime = jsonObject.getIntValue("playTime");
                    totalTime = jsonObject.getIntValue("totalTime");
                    mTvTrackNow.setText(playID + "");
                    // Restarting the timer makes the next tick one second after the new playedTime
                    // rather than mid-interval.
                    startTimer();
                    refreshUI();
                }
                if (jsonObject.containsKey("playState")) {
                    playState = jsonObject.getIntValue("playState");
                    loopState = jsonObject.getIntValue("loopState");
                    randomState = jsonObject.getIntValue("randomState");
                    // Updates the play, repeat and shuffle buttons from the new flags for the
                    // selected source.
                    setLoopState();
                }
                //表示切歌
                if (jsonObject.containsKey("currentSong")) {
                    String currentSongJson = jsonObject.getString("currentSong");
                    // currentSong arrives as a JSON string nested inside the event data and is
                    // parsed on its own.
                    JSONObject currentSong = JSONObject.parseObject(currentSongJson);
                    int id = currentSong.getIntValue("ID");
                    playID = id;
                    playedTime = currentSong.getIntValue("PlayedTime");
                    totalTime = currentSong.getIntValue("TotalTime");
                    mTvTrackNow.setText(id + "");
                    mTvTrackAll.setText(total + "");
                    startTimer();
                    refreshUI();
                    setLoopState();
                    if (id == playID) {
                        String fileForm = currentSong.getString("format");
                        String singer = currentSong.getString("singer");
                        String songName = currentSong.getString("Song");
                        String folder = currentSong.getString("album");
                        mTvTrackForm.setVisibility(View.VISIBLE);
                        mTvId3.setText(songName);
                        // Missing format, singer or album show as empty text; the song name is
                        // shown as given.
                        mTvTrackForm.setText(TextUtils.isEmpty(fileForm) ? "" : fileForm);
                        mTvSinger.setText(TextUtils.isEmpty(singer) ? "" : singer);
                        mTvFolder.setText(TextUtils.isEmpty(folder) ? "" : folder);
                    }
                }
                break;
            case 1024:
                getInputSource();
                getMixSource();
                break;
            case 1030:
                // Type 1030 forwards state 10 to the index-2 player.
                btPlayControl(10);
                break;
            case 1021://播放状态
                // Type 1021 is index-2 progress: duration and currentPosition replace the times
                // and state 1 checks the play button; it is dropped while another input is
                // selected.
                if (selectIndex_input == 2) {
                    JSONObject curState = messageEvent.getData();
                    totalTime = curState.getIntValue("duration");
                    playedTime = curState.getIntValue("currentPosition");
                    int state = curState.getIntValue("state");
                    playState_bt = state;
                    mBtnPlayPause.setChecked(state == 1);
                    refreshUI();
                }
                break;
            case 1020://歌曲信息
                if (selectIndex_input == 2) {
                    JSONObject curState = messageEvent.getData();
                    // Song and list size are kept in fields so changeBgInput can redraw them when
                    // index 2 is picked again; the shown number is the id plus one, so id 0 shows
                    // as track 1.
                    song = curState.getObject("song", Song.class);
                    size = curState.getIntValue("size");
                    mTvTrackAll.setText(size + "");
                    mTvTrackNow.setText((song.getId() + 1) + "");
                    mTvId3.setText(song.getName());
                    mTvFolder.setText(song.getSinger());
                    mTvTrackForm.setVisibility(View.GONE);
                    playState_bt = 1;
                    mBtnPlayPause.setChecked(true);
                }
                break;
        }
    }

    /**
     * 获取混音设置
     */
    private void getMixSource() {
        // Allocates native memory the size of a C int, lets ndsp_dev_sys_get_mix_source fill it
        // and passes the return code to StringUtil.handlerJNA before reading the buffer.
        int result = 0;
        int inType_int = Native.getNativeSize(Integer.class);
        Pointer mixType = new Memory(inType_int);
        result = JNAEffectRespCurv.INSTANCE.ndsp_dev_sys_get_mix_source(mixType);
        StringUtil.handlerJNA("ndsp_dev_sys_get_mix_source", result);
        // changeBgMixer indexes mixerTvs with this value, so it needs to lie in 0..10.
        int mixType_int = mixType.getInt(0);
        selectIndex_mix = mixType_int;
        changeBgMixer();
    }

    /**
     * 获取通道设置
     */
    private void getInputSource() {
        // Reads the input index and, through ndsp_dev_sys_get_inupt_volume with argument 6, the
        // volume into two int-sized native buffers; then updates the volume label, tells
        // MainActivity the index, and redraws through changeBgInput.
        int result = 0;
        int inType_int = Native.getNativeSize(Integer.class);
        Pointer inType = new Memory(inType_int);
        result = JNAEffectRespCurv.INSTANCE.ndsp_dev_sys_get_input_source(inType);
        StringUtil.handlerJNA("ndsp_dev_sys_get_input_source", result);
        Pointer volume = new Memory(inType_int);
        JNAEffectRespCurv.INSTANCE.ndsp_dev_sys_get_inupt_volume(6, volume);
        // The value read from inType becomes the selected input index.
        int volume_int = inType.getInt(0);
        this.volume = volume.getInt(0);
        mTvMusicVol.setText(activity.getString(R.string.music_vol) + this.volume);
        int inSourceType = volume_int;
        selectIndex_input = inSourceType;
        ((MainActivity) activity).setIntType(inSourceType);
        changeBgInput();
    }

    /**
     * Writes the mixer index on a pool thread to keep the native call off the UI thread, then
     * reads it back on the UI thread so the highlight shows what the device reports and replaces
     * the selection onClick made beforehand.
     */
    private void setMixSource(int type) {
        mThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                int result = JNAEffectRespCurv.INSTANCE.ndsp_dev_sys_set_mix_source(type);
                StringUtil.handlerJNA("ndsp_dev_sys_set_mix_source", result);
                //Mixer
                LLog.e("ndsp_dev_sys_set_mix_source", "" + type);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getMixSource();
                    }
                });
            }
        });
    }

    private void setInputSource(int type) {
        // This repeats the USB media check from onClick because onClick only applies it when the
        // option status is 2. The device's input is read back, so the highlight leaves USB.
        if (type == 6 && ((MainActivity) activity).getUsbState() == 0) {
            showToast(activity.getString(R.string.no_media));
            getInputSource();
            return;
        }
        // Same write-then-read-back pattern as setMixSource.
        mThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                int result = JNAEffectRespCurv.INSTANCE.ndsp_dev_sys_set_input_source(type);
                StringUtil.handlerJNA("ndsp_dev_sys_set_input_source", result);
                //Input
                LLog.e("ndsp_dev_sys_set_input_source", "" + type);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getInputSource();
                    }
                });
            }
        });
    }

    /**
     * Repeat and shuffle are visible only for index 6. For index 2 repeat is checked when
     * loopState_bt is 0, for index 6 when loopState is 1; other inputs leave the checked states as
     * they were.
     */
    private void setLoopState() {
        mBtnRepeat.setVisibility(selectIndex_input == 6 ? View.VISIBLE : View.INVISIBLE);
        mBtnShuffle.setVisibility(selectIndex_input == 6 ? View.VISIBLE : View.INVISIBLE);
        if (selectIndex_input == 2) {
            mBtnPlayPause.setChecked(playState_bt == 1);
            mBtnRepeat.setChecked(loopState_bt == 0);
            mBtnShuffle.setChecked(randomState_bt == 1);
        } else if (selectIndex_input == 6) {
            mBtnPlayPause.setChecked(playState == 1);
            mBtnRepeat.setChecked(loopState == 1);
            mBtnShuffle.setChecked(randomState == 1);
        }
    }

    /**
     * Posts to the UI thread because the Timer calls it from its own thread; with playedTime 65
     * and totalTime 200 the bar gets max 200 and progress 65.
     */
    private void refreshUI() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mTvTimeMin.setText(StringUtil.getTime(playedTime));
                mTvTimeTotalMin.setText(StringUtil.getTime(totalTime));
                mMusicProgressbar.setMax(totalTime);
                mMusicProgressbar.setProgress(playedTime);
            }
        });
    }

    /**
     * First tick comes one second after the call, then every second; ticks advance only while
     * index 6 is playing and stop at totalTime, so 198 of 200 reaches 200 after two ticks and then
     * holds.
     */
    private void startTimer() {
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (selectIndex_input != 6 || playState != 1) return;
                if (playedTime >= totalTime) return;
                playedTime++;
                refreshUI();
            }
        }, 1000, 1000);
    }

    @Override
    public void onClick(View view) {
        // Searches the input row first, then the mixer row; a click on the button already selected
        // does nothing.
        for (int i = 0; i < layoutIds.length; i++) {
            if (view == inputTvs[i]) {
                if (selectIndex_input != i) {
                    // Only when ndsp_get_inSource_option returns 2 are availability checks made:
                    // index 6 needs USB state nonzero, 7 needs ndsp_get_AptxStatus nonzero, 10
                    // needs ndsp_get_UacStatus nonzero; failing one shows a no-media toast and
                    // keeps the old selection.
                    int status = JNAEffectRespCurv.INSTANCE.ndsp_get_inSource_option(i);
                    if (status == 2) {
                        if (i == 6 && ((MainActivity) activity).getUsbState() == 0) {
                            showToast(activity.getString(R.string.no_media));
                            return;
                        } else if (i == 7 && JNAEffectRespCurv.INSTANCE.ndsp_get_AptxStatus() == 0) {
                            showToast(activity.getString(R.string.no_media));
                            return;
                        } else if (i == 10 && JNAEffectRespCurv.INSTANCE.ndsp_get_UacStatus() == 0) {
                            showToast(activity.getString(R.string.no_media));
                            return;
                        }
                    }
                    // The selection is stored and redrawn before the device answers;
                    // setInputSource's read-back then replaces it with what the device reports.
                    selectIndex_input = i;
                    setInputSource(i);
                    changeBgInput();
                }
                return;
            }
        }
        for (int i = 0; i < layoutIds_mix.length; i++) {
            if (view == mixerTvs[i]) {
                if (selectIndex_mix != i) {
                    // The mixer row uses the same option lookup and checks, keyed by the same
                    // position i.
                    int status = JNAEffectRespCurv.INSTANCE.ndsp_get_inSource_option(i);
                    if (status == 2) {
                        if (i == 6 && ((MainActivity) activity).getUsbState() == 0) {
                            showToast(activity.getString(R.string.no_media));
                            return;
                        } else if (i == 7 && JNAEffectRespCurv.INSTANCE.ndsp_get_AptxStatus() == 0) {
                            showToast(activity.getString(R.string.no_media));
                            return;
                        } else if (i == 10 && JNAEffectRespCurv.INSTANCE.ndsp_get_UacStatus() == 0) {
                            showToast(activity.getString(R.string.no_media));
                            return;
                        }
                    }
                    selectIndex_mix = i;
                    setMixSource(i);
                    changeBgMixer();
                }
                return;
            }
        }
    }

    /**
     * Redraws both rows: an input button is shown and enabled only when inSourceEn holds 1 at its
     * index; a mixer button takes visibility from inSourceEn but enabling from the flat
     * mixerSourceEn table, eleven entries per input, so input 6 with mixer 3 reads entry 6*11+3 =
     * 69.
     */
    private void changeBgMixer() {
        int[] inSourceEn = ((MainActivity) activity).getInSourceEn();
        int[] mixerSourceEn = ((MainActivity) activity).getMixerSourceEn();
        for (int i = 0; i < layoutIds.length; i++) {
            inputTvs[i].setSelected(false);
            inputTvs[i].setEnabled(inSourceEn[i] == 1);
            inputTvs[i].setVisibility(inSourceEn[i] == 1 ? View.VISIBLE : View.GONE);
        }
        inputTvs[selectIndex_input].setSelected(true);
        for (int i = 0; i < layoutIds_mix.length; i++) {
            mixerTvs[i].setSelected(false);
            mixerTvs[i].setEnabled(mixerSourceEn[selectIndex_input * 11 + i] == 1);
            mixerTvs[i].setVisibility(inSourceEn[i] == 1 ? View.VISIBLE : View.GONE);
        }
        // Mixer slot 0 is always shown and enabled and serves as fallback; selection moves to it
        // when the stored mixer button is disabled or equals the input index.
        mixerTvs[0].setVisibility(View.VISIBLE);
        mixerTvs[0].setEnabled(true);
        mixerTvs[selectIndex_mix].setSelected(true);
        if (!mixerTvs[selectIndex_mix].isEnabled()) {
            mixerTvs[selectIndex_mix].setSelected(false);
            mixerTvs[0].setSelected(true);
        }
        if (selectIndex_input == selectIndex_mix) {
            mixerTvs[selectIndex_mix].setSelected(false);
            mixerTvs[0].setSelected(true);
        }
        // With Constant.isZP_3548 the slot-2 and slot-7 swap below is skipped.
        if (Constant.isZP_3548) {
            return;
        }
        // While a device is connected, option 7 equal to 1 shows slot 7 and hides slot 2 in both
        // rows, otherwise the reverse; this overrides the visibility set from inSourceEn.
        boolean ifUseApi = JNAEffectRespCurv.INSTANCE.ndsp_get_inSource_option(7) == 1;
        if (((MainActivity) activity).isIfDeviceConnected()) {
            if (ifUseApi) {
                inputTvs[2].setVisibility(View.GONE);
                mixerTvs[2].setVisibility(View.GONE);
                inputTvs[7].setVisibility(View.VISIBLE);
                mixerTvs[7].setVisibility(View.VISIBLE);
            } else {
                inputTvs[2].setVisibility(View.VISIBLE);
                mixerTvs[2].setVisibility(View.VISIBLE);

                inputTvs[7].setVisibility(View.GONE);
                mixerTvs[7].setVisibility(View.GONE);
            }
        }
    }

    /**
     * Chooses the panel for selectIndex_input: 6 shows the USB child with controls and volume; 2,
     * when neither build flag is set, shows the audio child with controls but no volume; any other
     * index hides both children and shows a cover label with the source name.
     */
    private void changeBgInput() {
        FragmentManager fm = getChildFragmentManager();
        if (fm == null) return;
        FragmentTransaction transaction = fm.beginTransaction();
        if (selectIndex_input == 6) {
            transaction.show(usbPlayerFragment);
            if (!Constant.isND) {
                transaction.hide(audioPlayerFragment);
            }
            mTvInputCover.setVisibility(View.GONE);
            mLlMusicControl.setVisibility(View.VISIBLE);
            mLayoutVol.setVisibility(View.VISIBLE);
        } else if (selectIndex_input == 2 && !Constant.isND && !Constant.isZP_3548) {
            // Redrawing index 2 resets playState_bt to 0, so the play button starts unchecked
            // until a 1020 or 1021 event arrives.
            playState_bt = 0;
            transaction.show(audioPlayerFragment);
            transaction.hide(usbPlayerFragment);
            mTvInputCover.setVisibility(View.GONE);
            mLayoutVol.setVisibility(View.GONE);
            mLlMusicControl.setVisibility(View.VISIBLE);
            // Labels are refilled from the song kept by the last 1020 event, or zeroed when none
            // has arrived.
            if (song != null) {
                mTvTrackAll.setText(size + "");
                mTvTrackNow.setText((song.getId() + 1) + "");
                mTvId3.setText(song.getName());
                mTvFolder.setText(song.getSinger());
                mTvTrackForm.setVisibility(View.GONE);
                mBtnPlayPause.setChecked(playState_bt == 1);
            } else {
                mTvTimeMin.setText(StringUtil.getTime(0));
                mTvTimeTotalMin.setText(StringUtil.getTime(0));
                mMusicProgressbar.setProgress(0);
                mTvTrackAll.setText("0");
                mTvTrackNow.setText("0");
                mTvId3.setText("");
                mTvFolder.setText("");
                mTvSinger.setText("");
                mTvTrackForm.setVisibility(View.GONE);
                mBtnPlayPause.setChecked(playState_bt == 1);
            }
        } else {
            transaction.hide(usbPlayerFragment);
            if (!Constant.isND && !Constant.isZP_3548) {
                transaction.hide(audioPlayerFragment);
            }
            mTvInputCover.setVisibility(View.VISIBLE);
            mLlMusicControl.setVisibility(View.GONE);
            mLayoutVol.setVisibility(View.GONE);
            int[] typeList = ((MainActivity) activity).getSourceIdStr();
            mTvInputCover.setText(activity.getString(typeList[selectIndex_input]));
        }
        // For every other input this sends the same state 4 the play/pause button sends when
        // playState_bt is 1, then clears playState_bt.
        if (selectIndex_input != 2) {
            mBtnPlayPause.setChecked(playState_bt == 1);
            btPlayControl(4);
            playState_bt = 0;
        }
        setLoopState();
        // changeBgMixer runs last because it reads the selectIndex_input this redraw used.
        transaction.commit();
        changeBgMixer();
    }

    /**
     * List size from the last 1020 event, reused by changeBgInput when index 2 is shown again.
     */
    private int size;

    /**
     * Each control has three paths: index 6 with ifBleConnected() calls the native playback
     * functions, index 2 uses btPlayControl or the local flags, and anything else, including index
     * 6 without a connection, shows the disconnected toast.
     */
    @OnClick({R.id.btn_next, R.id.btn_play_pause, R.id.btn_prev, R.id.btn_repeat, R.id.btn_shuffle,
            R.id.btn_vol_add, R.id.btn_vol_sub})
    public void onBindClick(View v) {
        switch (v.getId()) {
            case R.id.btn_prev:
                if (ifBleConnected() && selectIndex_input == 6) {
                    LLog.e("播放上一首");
                    JNAEffectRespCurv.INSTANCE.ndsp_playback_prev();
                } else if (selectIndex_input == 2) {
                    btPlayControl(2);
                } else {
                    showToast(getString(R.string.device_disconnected));
                }
                break;
            case R.id.btn_play_pause:
                if (ifBleConnected() && selectIndex_input == 6) {
                    LLog.e("暂停/播放 ");
                    // The button is not updated here; setLoopState checks it from playState when a
                    // 1017 event carries playState.
                    JNAEffectRespCurv.INSTANCE.ndsp_playback_playSet(2);
                    JNAEffectRespCurv.INSTANCE.nmedia_query_playbackStatus();
                } else if (selectIndex_input == 2) {
                    btPlayControl(playState_bt == 1 ? 4 : 3);
                    playState_bt = playState_bt == 1 ? 0 : 1;
                    mBtnPlayPause.setChecked(playState_bt == 1);
                } else {
                    showToast(getString(R.string.device_disconnected));
                }
                break;
            case R.id.btn_vol_add:
                if (ifBleConnected() && selectIndex_input == 6) {
                    // Volume is capped at 50: at 50 or above it is clamped and nothing is sent;
                    // otherwise 49 becomes 50, the label updates, and the level is sent with
                    // argument 6 through NdspUtils.
                    if (volume >= 50) {
                        volume = 50;
                        return;
                    }
                    this.volume = volume + 1;
                    if (volume <= 0) {
                        this.volume = 0;
                    }
                    mTvMusicVol.setText(activity.getString(R.string.music_vol) + volume);
                    NdspUtils.getInstance().ndsp_dev_sys_set_inupt_volume_usb(new InputVolume(volume,
                            6));
                } else if (selectIndex_input == 2) {

                } else {
                    showToast(getString(R.string.device_disconnected));
                }
                break;
            case R.id.btn_vol_sub:
                if (ifBleConnected() && selectIndex_input == 6) {
                    // At 0 or below nothing is sent; otherwise 1 becomes 0, the label updates, and
                    // the level is sent the same way as for raising it.
                    if (volume <= 0) {
                        volume = 0;
                        return;
                    }
                    this.volume = volume - 1;
                    if (volume >= 50) {
                        volume = 50;
                    }
                    mTvMusicVol.setText(activity.getString(R.string.music_vol) + volume);
                    NdspUtils.getInstance().ndsp_dev_sys_set_inupt_volume_usb(new InputVolume(volume,
                            6));
                } else if (selectIndex_input == 2) {

                } else {
                    showToast(getString(R.string.device_disconnected));
                }
                break;
            case R.id.btn_next:
                if (ifBleConnected() && selectIndex_input == 6) {
                    LLog.e("播放下一首");
                    JNAEffectRespCurv.INSTANCE.ndsp_playback_next();
                } else if (selectIndex_input == 2) {
                    btPlayControl(1);
                } else {
                    showToast(getString(R.string.device_disconnected));
                }
                break;
            case R.id.btn_repeat:
                if (ifBleConnected() && selectIndex_input == 6) {
                    //状态更换
                    JNAEffectRespCurv.INSTANCE.ndsp_playback_loopSet(loopState == 0 ? 1 : 0);
                    JNAEffectRespCurv.INSTANCE.nmedia_query_playbackStatus();
                } else if (selectIndex_input == 2) {
                    // For index 2 only the local flag flips; the player learns of it with the next
                    // btPlayControl message.
                    loopState_bt = loopState_bt == 0 ? 1 : 0;
                    setLoopState();
                } else {
                    showToast(getString(R.string.device_disconnected));
                }
                break;
            case R.id.btn_shuffle:
                if (ifBleConnected() && selectIndex_input == 6) {
                    //状态更换
                    JNAEffectRespCurv.INSTANCE.ndsp_playback_modeSet(randomState == 1 ? 0 : 1);
                    JNAEffectRespCurv.INSTANCE.nmedia_query_playbackStatus();
                } else if (selectIndex_input == 2) {
                    randomState_bt = randomState_bt == 0 ? 1 : 0;
                    setLoopState();
                } else {
                    showToast(getString(R.string.device_disconnected));
                }
                break;
        }
    }

    /**
     * Posts a type 1022 MsgEvent carrying the requested state and the current index-2 loop and
     * shuffle flags; this class sends 1 for next, 2 for previous, 3 and 4 from the play toggle,
     * and 10 on event 1030.
     */
    private void btPlayControl(int btPlayState) {
        MsgEvent eventMsg = new MsgEvent(1022);
        JSONObject data = new JSONObject();
        data.put("state", btPlayState);
        data.put("loopState", loopState_bt);
        data.put("randomState", randomState_bt);
        eventMsg.setData(data);
        EventBus.getDefault().post(eventMsg);
    }
}
