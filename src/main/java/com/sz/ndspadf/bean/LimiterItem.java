/*
 * Holds one output channel's limiter settings as plain fields with getters and setters, without
 * checks or conversions. The fields match the out-values of ndsp_audio_output_limiter_get, plus
 * active, which matches ndsp_audio_output_limiter_active_get.
 */
package com.sz.ndspadf.bean;

/**
 * One output channel's limiter as the device reports it.
 */
public class LimiterItem {
    private int channelId;
    private int enable;
    private int attack_ms;
    private int release_ms;
    /**
     * A float, like the thresholddB that ndsp_audio_output_limiter_set takes.
     */
    private float threshold_dB;
    private int mode;
    private int active; // 1 while the limiter is engaged

    public int getChannelId() {
        return channelId;
    }

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }

    public int getEnable() {
        return enable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public int getAttack_ms() {
        return attack_ms;
    }

    public void setAttack_ms(int attack_ms) {
        this.attack_ms = attack_ms;
    }

    public int getRelease_ms() {
        return release_ms;
    }

    public void setRelease_ms(int release_ms) {
        this.release_ms = release_ms;
    }

    public float getThreshold_dB() {
        return threshold_dB;
    }

    public void setThreshold_dB(float threshold_dB) {
        this.threshold_dB = threshold_dB;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getActive() {
        return active;
    }

    public void setActive(int active) {
        this.active = active;
    }
}
