package com.sz.ndspadf.uitls;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.sun.jna.Memory;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sz.ndspadf.Constant;
import com.sz.ndspadf.MyApplication;
import com.sz.ndspadf.bean.BqfItem;
import com.sz.ndspadf.bean.ChannelItem;
import com.sz.ndspadf.bean.InputVolume;
import com.sz.ndspadf.bean.MsgEvent;
import com.sz.ndspadf.effect.JNAEffectRespCurv;

import org.greenrobot.eventbus.EventBus;

/**
 * The screens' way to the DSP. Every call runs off the main thread, one at a time in the order
 * made, so the last value set is the one the device keeps; results of reads come back on the
 * main thread.
 */
public class NdspUtils {
    private static NdspUtils instance;

    private final DataManager mDataManager;
    private final ThreadPoolUtils mThreadPoolUtils = new ThreadPoolUtils(ThreadPoolUtils.Type.CachedThread, 1);
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final int size_int = Native.getNativeSize(Integer.class);

    public interface CallBack<T> {
        void callBack(T... t);
    }

    private NdspUtils(Context context) {
        mDataManager = DataManager.getInstance(context);
    }

    /**
     * Only the first call creates the instance.
     */
    public static synchronized NdspUtils init(Context context) {
        if (instance == null) {
            instance = new NdspUtils(context.getApplicationContext());
        }
        return instance;
    }

    public static NdspUtils getInstance() {
        return init(MyApplication.getContext());
    }

    private void run(String fn, IntCall call) {
        mThreadPoolUtils.execute(() -> StringUtil.handlerJNA(fn, call.call()));
    }

    private interface IntCall {
        int call();
    }

    /**
     * Saves "input_source", "inChs" (the product's inputs for the high-level source 3, else 2) and
     * "outChs", then hands the source number to the callback as text.
     */
    public void ndsp_dev_sys_get_input_source(CallBack<String> callBack) {
        mThreadPoolUtils.execute(() -> {
            Pointer source = new Memory(size_int);
            StringUtil.handlerJNA("ndsp_dev_sys_get_input_source", JNAEffectRespCurv.INSTANCE.ndsp_dev_sys_get_input_source(source));
            Pointer inChs = new Memory(size_int);
            Pointer outChs = new Memory(size_int);
            StringUtil.handlerJNA("ndsp_get_product_mainChannels", JNAEffectRespCurv.INSTANCE.ndsp_get_product_mainChannels(inChs, outChs));
            int inputSource = source.getInt(0);
            mDataManager.saveIntData("input_source", inputSource);
            mDataManager.saveIntData("inChs", inputSource == 3 ? inChs.getInt(0) : 2);
            mDataManager.saveIntData("outChs", outChs.getInt(0));
            mHandler.post(() -> callBack.callBack(String.valueOf(inputSource)));
        });
    }

    public void ndsp_audio_output_eq_get_enable(int ch, CallBack<Integer> callBack) {
        mThreadPoolUtils.execute(() -> {
            Pointer enable = new Memory(size_int);
            StringUtil.handlerJNA("ndsp_audio_output_eq_get_enable", JNAEffectRespCurv.INSTANCE.ndsp_audio_output_eq_get_enable(ch, enable));
            mHandler.post(() -> callBack.callBack(enable.getInt(0)));
        });
    }

    public void ndsp_audio_output_eq_get_type(int ch, CallBack<Integer> callBack) {
        mThreadPoolUtils.execute(() -> {
            Pointer type = new Memory(size_int);
            StringUtil.handlerJNA("ndsp_audio_output_eq_get_type", JNAEffectRespCurv.INSTANCE.ndsp_audio_output_eq_get_type(ch, type));
            mHandler.post(() -> callBack.callBack(type.getInt(0)));
        });
    }

    public void ndsp_dev_sys_set_main_volume(int volume, int mute) {
        run("ndsp_dev_sys_set_main_volume_linear", () -> JNAEffectRespCurv.INSTANCE.ndsp_dev_sys_set_main_volume_linear(volume, mute));
    }

    public void ndsp_dev_sys_set_low_volume(int volume, int mute) {
        run("ndsp_dev_sys_set_subwoofer_volume_linear", () -> JNAEffectRespCurv.INSTANCE.ndsp_dev_sys_set_subwoofer_volume_linear(volume, mute));
    }

    public void ndsp_dev_set_tone1_volume(float gain) {
        run("ndsp_audio_tone_set", () -> JNAEffectRespCurv.INSTANCE.ndsp_audio_tone_set(0, gain));
    }

    public void ndsp_dev_set_tone2_volume(float gain) {
        run("ndsp_audio_tone_set", () -> JNAEffectRespCurv.INSTANCE.ndsp_audio_tone_set(1, gain));
    }

    public void ndsp_dev_set_tone3_volume(float gain) {
        run("ndsp_audio_tone_set", () -> JNAEffectRespCurv.INSTANCE.ndsp_audio_tone_set(2, gain));
    }

    /**
     * The item holds the delay in ms; the device takes seconds.
     */
    public void ndsp_audio_output_delay_set(ChannelItem item) {
        int ch = item.getChannelId();
        float seconds = item.getDelayTime() / 1000;
        run("ndsp_audio_output_delay_set", () -> JNAEffectRespCurv.INSTANCE.ndsp_audio_output_delay_set(ch, seconds));
    }

    public void ndsp_audio_output_gain_set(ChannelItem item) {
        int ch = item.getChannelId();
        int phase180 = item.isIfPhase180() ? 1 : 0;
        int gain = item.getGain();
        int mute = item.isSpeakMuteEnable() ? 1 : 0;
        run("ndsp_audio_output_gain_set_linear", () -> JNAEffectRespCurv.INSTANCE.ndsp_audio_output_gain_set_linear(ch, phase180, gain, mute));
    }

    /**
     * For the linked partner of a channel: the item is the partner's own.
     */
    public void ndsp_audio_output_gain_set_copy(ChannelItem item) {
        ndsp_audio_output_gain_set(item);
    }

    public void ndsp_audio_output_phase_set(ChannelItem item) {
        int ch = item.getChannelId();
        float phase = item.getPhase();
        run("ndsp_audio_output_phase_set", () -> JNAEffectRespCurv.INSTANCE.ndsp_audio_output_phase_set(ch, phase));
    }

    public void ndsp_audio_output_lpf_set(BqfItem item) {
        int ch = item.getCh(), enable = item.getEnable(), func = item.getFunction(), slope = item.getSlope();
        float freq = item.getFreq();
        run("ndsp_audio_output_lpf_set", () -> JNAEffectRespCurv.INSTANCE.ndsp_audio_output_lpf_set(ch, enable, func, freq, slope));
    }

    public void ndsp_audio_output_hpf_set(BqfItem item) {
        int ch = item.getCh(), enable = item.getEnable(), func = item.getFunction(), slope = item.getSlope();
        float freq = item.getFreq();
        run("ndsp_audio_output_hpf_set", () -> JNAEffectRespCurv.INSTANCE.ndsp_audio_output_hpf_set(ch, enable, func, freq, slope));
    }

    /**
     * One PEQ band of an output channel.
     */
    public void setBqf(BqfItem item) {
        int ch = item.getCh(), id = item.getID(), enable = item.getEnable(), type = item.getType();
        float freq = item.getFreq(), q = item.getQ(), gain = item.getGain();
        run("ndsp_audio_output_eq_set_bqf", () -> JNAEffectRespCurv.INSTANCE.ndsp_audio_output_eq_set_bqf(ch, id, enable, type, freq, q, gain));
    }

    public void ndsp_set_matrix(int source, int in, int out, int enable, int gain) {
        run("ndsp_set_matrix", () -> JNAEffectRespCurv.INSTANCE.ndsp_set_matrix(source, in, out, enable, gain));
    }

    private void setInputVolume(InputVolume volume) {
        run("ndsp_dev_sys_set_inupt_volume", () -> JNAEffectRespCurv.INSTANCE.ndsp_dev_sys_set_inupt_volume(volume.getChannel(), volume.getVolume()));
    }

    public void ndsp_dev_sys_set_inupt_volume_usb(InputVolume volume) {
        setInputVolume(volume);
    }

    public void ndsp_dev_sys_set_inupt_volume_bt(InputVolume volume) {
        setInputVolume(volume);
    }

    public void ndsp_dev_sys_set_inupt_volume_opt(InputVolume volume) {
        setInputVolume(volume);
    }

    public void ndsp_dev_sys_set_inupt_volume_aptx(InputVolume volume) {
        setInputVolume(volume);
    }

    public void ndsp_dev_sys_set_inupt_volume_radio(InputVolume volume) {
        setInputVolume(volume);
    }

    public void ndsp_dev_sys_set_inupt_volume_bt_phone(InputVolume volume) {
        setInputVolume(volume);
    }

    public void ndsp_dev_sys_set_inupt_volume_aux(InputVolume volume) {
        setInputVolume(volume);
    }

    public void ndsp_dev_sys_set_inupt_volume_high(InputVolume volume) {
        setInputVolume(volume);
    }

    public void ndsp_dev_sys_set_inupt_volume_uac(InputVolume volume) {
        setInputVolume(volume);
    }

    public void ndsp_dev_sys_set_noisegate(int level) {
        run("ndsp_dev_sys_set_noisegate", () -> JNAEffectRespCurv.INSTANCE.ndsp_dev_sys_set_noisegate(level));
    }

    public void ndsp_dev_set_voice_enhancement(int level) {
        run("ndsp_voiceEnhance_set", () -> JNAEffectRespCurv.INSTANCE.ndsp_voiceEnhance_set(level));
    }

    public void ndsp_dev_set_powersave(int enable, int time) {
        run("ndsp_dev_sys_set_powersave", () -> JNAEffectRespCurv.INSTANCE.ndsp_dev_sys_set_powersave(enable, time));
    }

    /**
     * @param tenths the delay in tenths of a second
     */
    public void ndsp_dev_set_startup_time(int tenths) {
        run("ndsp_dev_sys_set_startup_delay", () -> JNAEffectRespCurv.INSTANCE.ndsp_dev_sys_set_startup_delay(tenths));
    }

    public void ndsp_dev_set_shutdown_time(int tenths) {
        run("ndsp_dev_sys_set_shutdown_delay", () -> JNAEffectRespCurv.INSTANCE.ndsp_dev_sys_set_shutdown_delay(tenths));
    }

    public void ndsp_dev_sys_set_mainSource_attenuation(int percent) {
        run("ndsp_dev_sys_set_mainSource_attenuation", () -> JNAEffectRespCurv.INSTANCE.ndsp_dev_sys_set_mainSource_attenuation(percent));
    }

    public void ndsp_dev_sys_set_ampEn(int enable) {
        run("ndsp_dev_sys_set_ampEn", () -> JNAEffectRespCurv.INSTANCE.ndsp_dev_sys_set_ampEn(enable));
    }

    public void ndsp_dev_sys_set_virt2DSurrEn(int mode) {
        run("ndsp_dev_sys_set_virt2DSurrEn", () -> JNAEffectRespCurv.INSTANCE.ndsp_dev_sys_set_virt2DSurrEn(mode));
    }

    public void ndsp_dev_sys_set_dynamicBass(int enable) {
        run("ndsp_dev_sys_set_dynamicBass", () -> JNAEffectRespCurv.INSTANCE.ndsp_dev_sys_set_dynamicBass(enable));
    }

    public void ndsp_audio_input_sensitivity_set(int ch, int level) {
        run("ndsp_audio_input_sensitivity_set", () -> JNAEffectRespCurv.INSTANCE.ndsp_audio_input_sensitivity_set(ch, level));
    }

    /**
     * Sends a control command to the device over the control channel (MyService packs it with
     * packageCode).
     */
    public void ndsp_control_ble(byte cmd, byte[] data) {
        JSONObject json = new JSONObject();
        json.put("cmd", cmd);
        json.put("data", data);
        EventBus.getDefault().post(new MsgEvent(1016, json));
    }

    /**
     * 55 AA, command, data length, data, then the low byte of the sum of command, length and data.
     */
    public byte[] packageCode(byte cmd, byte[] data) {
        byte[] code = new byte[data.length + 5];
        code[0] = Constant.BLE_PROTOCOL_HEAD_1;
        code[1] = Constant.BLE_PROTOCOL_HEAD_2;
        code[2] = cmd;
        code[3] = (byte) data.length;
        System.arraycopy(data, 0, code, 4, data.length);
        int sum = 0;
        for (int i = 2; i < code.length - 1; i++) {
            sum += code[i];
        }
        code[code.length - 1] = (byte) sum;
        return code;
    }
}
