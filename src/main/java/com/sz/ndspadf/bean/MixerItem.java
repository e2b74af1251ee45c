package com.sz.ndspadf.bean;

/**
 * One cell of the input-to-output mixer: on/off and level of input inChID on output outChID.
 */
public class MixerItem {
    private int inChID;
    private int outChID;
    private boolean enable;
    private int vol; // level sent to the device, 0..100
    private int progress; // level shown, 0 while off
    private String name; // row label
    private boolean visible;

    public int getInChID() {
        return inChID;
    }

    public void setInChID(int inChID) {
        this.inChID = inChID;
    }

    public int getOutChID() {
        return outChID;
    }

    public void setOutChID(int outChID) {
        this.outChID = outChID;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public int getVol() {
        return vol;
    }

    public void setVol(int vol) {
        this.vol = vol;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
