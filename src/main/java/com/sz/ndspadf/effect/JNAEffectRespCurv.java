/*
 * Declares the ndsp C functions and callback types for JNA, so Java code calls them like ordinary
 * interface methods. Out values come back three ways: through caller-allocated Pointers, primitive
 * arrays JNA copies back, or by-reference structures. Response-curve functions all work on one
 * handle from effectRespCurv_create. Callbacks registered with the library are plain Java objects
 * that JNA wraps in native stubs. Those stubs live only while Java still references the object.
 */
package com.sz.ndspadf.effect;

import com.sun.jna.Callback;
import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

import java.io.UnsupportedEncodingException;

/**
 * The DSP library "ndsp": response curves for the EQ chart, and every device command. Commands
 * return a status (0 ok, negative error); "get" calls write their results into the Pointers
 * passed in. Frames to the device leave through the write callbacks given to ndsp_open and
 * ndsp_open_port2; frames from the device come in through ndsp_com_send_data(_port2).
 */
public interface JNAEffectRespCurv extends Library {
    /**
     * If the library cannot be loaded, first use of the interface fails with an
     * UnsatisfiedLinkError; a single missing function fails only when it is called.
     */
    JNAEffectRespCurv INSTANCE = Native.load("ndsp", JNAEffectRespCurv.class);

    /** Device reports: 1 heartbeat, 2 source changed, 3 SWC learning result, 4 volume, 5 udisk, 6 heartbeat timeout, 10 limiter, 11 reset. */
    interface CB extends Callback {
        /**
         * JNA reads the structure from native memory before invoke, so the data fields are already
         * filled; which fields apply depends on type.
         */
        void invoke(int type, tSwcFuncResult.ByReference data);
    }

    /** Media replies: 1 playback status, 2 song list info, 3 song list entry, 4 song info, 5 song error. */
    interface CB1 extends Callback {
        /**
         * The implementation must read p with the layout that matches type. An exception thrown
         * here does not reach the native caller; JNA hands it to its callback exception handler.
         */
        void invoke(int type, Pointer p) throws UnsupportedEncodingException;
    }

    /** Sends len bytes of a frame to the device; returns the bytes taken. */
    interface com_write_fptr extends Callback {
        /**
         * Keep the object referenced as long as the link is open, or JNA may free its native stub
         * while the library still calls it.
         */
        int invoke(Pointer ctx, Pointer data, int len);
    }

    /** Receives a saved scene. */
    interface preset_write_fptr extends Callback {
        /**
         * Handed to ndsp_client_scence_save; the bytes it receives are in native memory and are
         * only readable as data with len.
         */
        int invoke(Pointer data, int len);
    }

    interface otaPercentCB extends Callback {
        void invoke(int percent);
    }

    // response curves
    Pointer effectRespCurv_create(int nodeNum, int pointNum, int fs, int flags);

    /**
     * Releases a handle from effectRespCurv_create; every other effectRespCurv_ call takes such a
     * handle as curv, and a released one must not be passed again.
     */
    int effectRespCurv_destroy(Pointer curv);

    int effectRespCurv_set_xZone(Pointer curv, float fMin, float fMax);

    /**
     * JNA copies a primitive array into native memory before the call and back afterwards, so
     * axisX must be at least as long as what the library writes.
     */
    int effectRespCurv_get_axisX(Pointer curv, float[] axisX);

    int effectRespCurv_nodeDisable_showbypass(Pointer curv, int show);

    int effectRespCurv_add_bqf(Pointer curv, int id);

    int effectRespCurv_add_xover(Pointer curv, int id);

    int effectRespCurv_set_bqf(Pointer curv, int id, int en, int type, float gain, float q, float freq);

    int effectRespCurv_set_xover(Pointer curv, int id, int en, int passType, int func, float freq, int slope);

    int effectRespCurv_set_eq_enable(Pointer curv, int en);

    /**
     * Filled by the same array copy-back as axisX, with the same length rule.
     */
    int effectRespCurv_get_line(Pointer curv, float[] magdB);

    int effectRespCurv_get_nodeline(Pointer curv, int node, float[] magdB);

    // link and transport
    int ndsp_open(String model, int mode, tNdspComConfig.ByReference config);

    int ndsp_open_port2(tNdspComConfig.ByReference config);

    int ndsp_close();

    int ndsp_close_port2();

    /**
     * The parameter is a Pointer, so bytes held in a Java byte[] must first be copied into native
     * memory, for example a JNA Memory.
     */
    int ndsp_com_send_data(Pointer data, int len);

    int ndsp_com_send_data_port2(Pointer data, int len);

    /**
     * The CB object must stay referenced from Java while registered, or JNA may free its stub and
     * the library would call freed memory.
     */
    int ndsp_set_devReport_callback(CB cb);

    /**
     * The same reference rule as for the report callback.
     */
    int ndsp_set_media_callback(CB1 cb);

    int ndsp_dev_link(int enable, int arg);

    int ndsp_dev_link_restore();

    // device and system
    int ndsp_get_srate();

    /**
     * Each out Pointer must point at native memory big enough for the value, for example an
     * IntByReference's pointer; read it after the call returns.
     */
    int ndsp_dev_get_process(Pointer stage, Pointer percent);

    /**
     * A Java array filled by the library and copied back by JNA after the call.
     */
    int ndsp_dev_get_mcu_version(byte[] version);

    int ndsp_dev_get_voltage(Pointer voltage);

    int ndsp_check_regist();

    int ndsp_get_product_mainChannels(Pointer inChs, Pointer outChs);

    int ndsp_set_time(int year, int month, int day, int hour, int minute, int second);

    int ndsp_encryption_get(Pointer state);

    /**
     * JNA converts String arguments to zero-terminated native strings that live only for the
     * duration of the call.
     */
    int ndsp_encryption_set(String psd, int encrypt);

    int ndsp_dev_sys_set_factory();

    int ndsp_syncup_config();

    int ndsp_set_wifiap(String ssid, String psd);

    int ndsp_check_wifiap(Pointer state, Pointer reserved);

    // presets, scenes, OTA
    int ndsp_dev_get_preset_list(Pointer[] names);

    int ndsp_dev_get_current_preset();

    int ndsp_dev_preset_load(int preset);

    int ndsp_dev_preset_save(int preset, String name);

    int ndsp_dev_preset_del(int preset);

    int ndsp_dev_preset_copy(int from, int to);

    int ndsp_client_scence_save(preset_write_fptr writer);

    /**
     * data must point to native memory holding len bytes.
     */
    int ndsp_client_scence_load(Pointer data, int len);

    /**
     * JNA writes a Structure.ByReference argument to native memory before the call and reads it
     * back after, so otaBin holds the parsed result on return.
     */
    int ndsp_otaBin_parse(Pointer data, int len, tOtaBin.ByReference otaBin);

    /**
     * cb must stay referenced until the update has finished reporting progress.
     */
    int ndsp_dev_ota(String file, int restore, Pointer data, int len, otaPercentCB cb);

    // sources and inputs
    Pointer ndsp_get_sourceTable();

    int ndsp_get_inSource_option(int source);

    int ndsp_get_udisk();

    int ndsp_get_AptxStatus();

    int ndsp_get_UacStatus();

    int ndsp_dev_sys_get_input_source(Pointer source);

    int ndsp_dev_sys_set_input_source(int source);

    int ndsp_dev_sys_get_mix_source(Pointer source);

    int ndsp_dev_sys_set_mix_source(int source);

    int ndsp_dev_sys_get_default_source(Pointer source);

    int ndsp_dev_sys_set_default_source(int source);

    int ndsp_dev_sys_get_inupt_volume(int source, Pointer volume);

    int ndsp_dev_sys_set_inupt_volume(int source, int volume);

    int ndsp_dev_sys_get_noisegate(Pointer level);

    int ndsp_dev_sys_set_noisegate(int level);

    int ndsp_dev_sys_get_mainSource_attenuation(Pointer percent);

    int ndsp_dev_sys_set_mainSource_attenuation(int percent);

    int ndsp_audio_input_sensitivity_get(int reserved, Pointer levels);

    int ndsp_audio_input_sensitivity_set(int ch, int level);

    int ndsp_carback_get(Pointer type, Pointer value);

    int ndsp_carback_set(int type, int value);

    // volumes and tones
    int ndsp_dev_sys_get_main_volume_linear(Pointer volume, Pointer mute);

    int ndsp_dev_sys_set_main_volume_linear(int volume, int mute);

    int ndsp_dev_sys_get_main_volume(Pointer volumedB, Pointer mute);

    int ndsp_dev_sys_set_main_volume(int volume, int mute);

    int ndsp_dev_sys_get_subwoofer_volume_linear(Pointer volume, Pointer mute);

    int ndsp_dev_sys_set_subwoofer_volume_linear(int volume, int mute);

    int ndsp_audio_tone_get(int index, Pointer gaindB);

    int ndsp_audio_tone_set(int index, float gaindB);

    // other settings
    int ndsp_voiceEnhance_get(Pointer level);

    int ndsp_voiceEnhance_set(int level);

    int ndsp_dev_sys_get_powersave(Pointer enable, Pointer time);

    int ndsp_dev_sys_set_powersave(int enable, int time);

    int ndsp_dev_sys_get_shutdown_delay(Pointer enable, Pointer tenths);

    int ndsp_dev_sys_set_shutdown_delay(int tenths);

    int ndsp_dev_sys_get_startup_delay(Pointer enable, Pointer tenths);

    int ndsp_dev_sys_set_startup_delay(int tenths);

    int ndsp_audio_music_effect_get(Pointer effect);

    int ndsp_audio_music_effect_set(int effect);

    int ndsp_dev_sys_get_ampEn(Pointer enable);

    int ndsp_dev_sys_set_ampEn(int enable);

    int ndsp_dev_sys_get_virt2DSurrEn(Pointer mode);

    int ndsp_dev_sys_set_virt2DSurrEn(int mode);

    int ndsp_dev_sys_get_dynamicBass(Pointer enable);

    int ndsp_dev_sys_set_dynamicBass(int enable);

    int ndsp_dev_Cascade_get(Pointer mode);

    int ndsp_dev_Cascade_set(int mode);

    int ndsp_dev_sys_get_bridgeEn(Pointer enable);

    int ndsp_dev_sys_set_bridgeEn(int enable);

    int ndsp_output_joint_get(Pointer joint);

    int ndsp_output_joint_set(int joint);

    // output channels
    int ndsp_audio_output_gain_get_linear(int ch, Pointer phase180, Pointer volume, Pointer mute);

    int ndsp_audio_output_gain_set_linear(int ch, int phase180, int volume, int mute);

    int ndsp_audio_output_gain_get(int ch, Pointer phase180, Pointer volumedB, Pointer mute);

    int ndsp_audio_output_gain_set(int ch, int phase180, int volume, int mute);

    int ndsp_audio_output_phase_get(int ch, Pointer degrees);

    int ndsp_audio_output_phase_set(int ch, float degrees);

    int ndsp_audio_output_delay_get(int ch, Pointer seconds);

    int ndsp_audio_output_delay_set(int ch, float seconds);

    int ndsp_audio_output_speaker_get(int ch, Pointer index, Pointer type);

    int ndsp_audio_output_speaker_get_v2(int ch, Pointer index, Pointer type, Pointer id);

    int ndsp_audio_output_speaker_set(int ch, int index, int type);

    int ndsp_audio_output_speaker_reset();

    int ndsp_audio_output_speaker_clear();

    int ndsp_audio_output_limiter_get(int ch, Pointer enable, Pointer attackMs, Pointer releaseMs, Pointer thresholddB, Pointer mode);

    int ndsp_audio_output_limiter_set(int ch, int enable, int attackMs, int releaseMs, float thresholddB, int mode);

    int ndsp_audio_output_limiter_active_get(int ch, Pointer active);

    // output EQ and crossovers
    int ndsp_audio_output_eq_get_enable(int ch, Pointer enable);

    int ndsp_audio_output_eq_set_enable(int ch, int enable);

    int ndsp_audio_output_eq_get_type(int ch, Pointer type);

    int ndsp_audio_output_eq_set_type(int ch, int type);

    int ndsp_audio_output_eq_get_bqf(int ch, int id, Pointer enable, Pointer type, Pointer freq, Pointer q, Pointer gain);

    int ndsp_audio_output_eq_set_bqf(int ch, int id, int enable, int type, float freq, float q, float gain);

    int ndsp_audio_output_eq_reset(int ch);

    int ndsp_audio_output_eq_recovery(int ch);

    int ndsp_audio_output_lpf_get(int ch, Pointer enable, Pointer func, Pointer freq, Pointer slope);

    int ndsp_audio_output_lpf_set(int ch, int enable, int func, float freq, int slope);

    int ndsp_audio_output_hpf_get(int ch, Pointer enable, Pointer func, Pointer freq, Pointer slope);

    int ndsp_audio_output_hpf_set(int ch, int enable, int func, float freq, int slope);

    /**
     * The to array is copied into native memory before the call.
     */
    int ndsp_audio_output_EQCopy(int origin, int n, int[] to);

    int ndsp_audio_output_xoverCopy(int origin, int n, int[] to);

    // input EQ
    int ndsp_audio_input_eq_get_enable(int ch, Pointer enable);

    int ndsp_audio_input_eq_set_enable(int ch, int enable);

    int ndsp_audio_input_eq_get_type(int ch, Pointer type);

    int ndsp_audio_input_eq_get_bqf(int ch, int id, Pointer enable, Pointer type, Pointer freq, Pointer q, Pointer gain);

    int ndsp_audio_input_eq_set_bqf(int ch, int id, int enable, int type, float freq, float q, float gain);

    int ndsp_audio_input_eq_reset(int ch);

    int ndsp_audio_input_eq_recovery(int ch);

    // mixer
    int ndsp_get_matrix(int source, int in, int out, Pointer enable, Pointer gain);

    int ndsp_set_matrix(int source, int in, int out, int enable, int gain);

    // steering-wheel keys
    int ndsp_swc_get_mode(Pointer mode);

    int ndsp_swc_set_mode(int mode);

    int ndsp_swc_set(int cmd);

    /**
     * swc is written before the call and read back after, in the same way as otaBin.
     */
    int ndsp_swc_get_all(tSWC.ByReference swc);

    int ndsp_swc_getFunc(int func, tSwcElem.ByReference elem);

    int ndsp_swc_setFunc(int func, int flag, int timeoutSec);

    // USB disk playback (replies come through CB1)
    int ndsp_playback_playSet(int play);

    int ndsp_playback_loopSet(int loop);

    int ndsp_playback_modeSet(int mode);

    int ndsp_playback_next();

    int ndsp_playback_prev();

    int nmedia_play_song(int id);

    int nmedia_query_playbackStatus();

    int nmedia_query_songListInfo();

    int nmedia_query_songList(int id, int count);

    int nmedai_query_songInfo(int id);
}
