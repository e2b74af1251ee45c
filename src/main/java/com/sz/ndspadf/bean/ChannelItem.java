/*
 * Mutable model of one output channel: a string-resource id for its label, its speaker index, type
 * and id, selection and long-press UI flags, mute and 180-degree phase flags, delay settings,
 * phase, gain and a free-text name. isHasPhase is the only derived value, and it decides from
 * speakType and a global Constant flag whether the channel offers phase control.
 */
package com.sz.ndspadf.bean;

import com.sz.ndspadf.Constant;
import com.sz.ndspadf.R;

public class ChannelItem {
    //基础参数
    private int channelName = R.string.ch_router_null;
    private int channelId;
    private int speakIndex;
    private int speakType;
    private int speakId;
    private boolean ifSelected;
    private boolean onLongClick;
    private boolean speakMuteEnable;
    private boolean ifPhase180;
    //延时参数
    private int delayType;
    private float delayTime;
    private float delayStep;

    public int getDelayType() {
        return delayType;
    }

    public void setDelayType(int delayType) {
        this.delayType = delayType;
    }

    public float getDelayStep() {
        return delayStep;
    }

    public void setDelayStep(float delayStep) {
        this.delayStep = delayStep;
    }

    //相位参数
    private float phase;

    /**
     * A whole-number gain, unlike phase and the delay values, which are floats.
     */
    private int gain;//增益

    public float getDelayTime() {
        return delayTime;
    }

    public void setDelayTime(float delayTime) {
        this.delayTime = delayTime;
    }


    /**
     * Separate from channelName: free text rather than a resource id, and null until setName is
     * called.
     */
    private String name;


    public ChannelItem() {
    }

    /**
     * With Constant.isPhaseSUBWF set, only speakType 6 qualifies; otherwise types 1, 2 and 6 do.
     * For example, speakType 2 yields true when the flag is false and false when it is true, and a
     * channel from the no-argument constructor (speakType 0) always yields false.
     */
    public boolean isHasPhase() {
        boolean ifContain = false;
        if (Constant.isPhaseSUBWF) {
            if (speakType == 6) {
                ifContain = true;
            }
        } else {
            if (speakType == 1 || speakType == 2 || speakType == 6) {
                ifContain = true;
            }
        }
        return ifContain;
    }

    public float getPhase() {
        return phase;
    }

    public void setPhase(float phase) {
        this.phase = phase;
    }

    /**
     * channelId, speakId and every flag stay at their defaults of 0 and false.
     */
    public ChannelItem(int channelName, int speakIndex, int speakType) {
        this.channelName = channelName;
        this.speakIndex = speakIndex;
        this.speakType = speakType;
    }

    public ChannelItem(int channelName, int speakIndex, int speakType, int speakId) {
        this.channelName = channelName;
        this.speakIndex = speakIndex;
        this.speakType = speakType;
        this.speakId = speakId;
    }

    public int getSpeakIndex() {
        return speakIndex;
    }

    public void setSpeakIndex(int speakIndex) {
        this.speakIndex = speakIndex;
    }

    public int getSpeakType() {
        return speakType;
    }

    public int getSpeakId() {
        return speakId;
    }

    public void setSpeakId(int speakId) {
        this.speakId = speakId;
    }

    public void setSpeakType(int speakType) {
        this.speakType = speakType;
    }

    public boolean isIfSelected() {
        return ifSelected;
    }

    public void setIfSelected(boolean ifSelected) {
        this.ifSelected = ifSelected;
    }

    public int getChannelId() {
        return channelId;
    }

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }


    public int getChannelName() {
        return channelName;
    }

    public void setChannelName(int channelName) {
        this.channelName = channelName;
    }

    public int getGain() {
        return gain;
    }

    public void setGain(int gain) {
        this.gain = gain;
    }

    public boolean isIfPhase180() {
        return ifPhase180;
    }

    public void setIfPhase180(boolean ifPhase180) {
        this.ifPhase180 = ifPhase180;
    }

    public boolean isSpeakMuteEnable() {
        return speakMuteEnable;
    }

    public void setSpeakMuteEnable(boolean speakMuteEnable) {
        this.speakMuteEnable = speakMuteEnable;
    }

    public boolean isOnLongClick() {
        return onLongClick;
    }

    public void setOnLongClick(boolean onLongClick) {
        this.onLongClick = onLongClick;
    }

    public String getName() {
        return  name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
