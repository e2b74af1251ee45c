/*
 * Mutable holder for one filter entry of a channel, identified by ch and ID. One constructor fills
 * the function and slope form and the other fills the type, gain and q form, leaving the other
 * form's fields at zero. copy transfers the filter values between items while keeping each item's
 * own UI state.
 */
package com.sz.ndspadf.bean;

public class BqfItem {
    private int ch;
    private int ID;
    private int function;
    private int slope;
    private int type;
    private int enable;
    private float gain;
    private float q;
    private float freq;
    /**
     * Not set by either constructor or by copy; it changes only through setOldGain.
     */
    private float oldGain;
    private boolean pegMode;
    /**
     * Starts at 1 for every new item; copy leaves it, ifSelected, pegMode and oldGain untouched.
     */
    private int selectType = 1;
    private boolean ifSelected;

    /**
     * gain, q and type stay 0 here and read as 0 until set.
     */
    public BqfItem(int ch, int ID, int enable, float freq, int function, int slope) {
        this.enable = enable;
        this.freq = freq;
        this.function = function;
        this.slope = slope;
        this.ID = ID;
        this.ch = ch;
    }

    /**
     * function and slope stay 0 here.
     */
    public BqfItem(int ch, int ID, int enable, int type, float gain, float q, float freq) {
        this.enable = enable;
        this.type = type;
        this.gain = gain;
        this.q = q;
        this.freq = freq;
        this.ID = ID;
        this.ch = ch;
    }

    /**
     * Copies all nine filter fields from item, including ch and ID, so this object takes over the
     * source's identity; item must not be null.
     */
    public void copy(BqfItem item) {
        this.enable = item.getEnable();
        this.ch = item.getCh();
        this.ID = item.getID();
        this.freq = item.getFreq();
        this.gain = item.getGain();
        this.q = item.getQ();
        this.type = item.getType();
        this.function = item.getFunction();
        this.slope = item.getSlope();
    }

    public float getOldGain() {
        return oldGain;
    }

    public void setOldGain(float oldGain) {
        this.oldGain = oldGain;
    }

    public int getCh() {
        return ch;
    }

    public void setCh(int ch) {
        this.ch = ch;
    }

    public boolean isPegMode() {
        return pegMode;
    }

    public void setPegMode(boolean pegMode) {
        this.pegMode = pegMode;
    }

    public int getSelectType() {
        return selectType;
    }

    public void setSelectType(int selectType) {
        this.selectType = selectType;
    }

    public boolean isIfSelected() {
        return ifSelected;
    }

    public void setIfSelected(boolean ifSelected) {
        this.ifSelected = ifSelected;
    }

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public int getFunction() {
        return function;
    }

    public void setFunction(int function) {
        this.function = function;
    }

    public int getSlope() {
        return slope;
    }

    public void setSlope(int slope) {
        this.slope = slope;
    }

    public int getEnable() {
        return enable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public float getGain() {
        return gain;
    }

    public void setGain(float gain) {
        this.gain = gain;
    }

    public float getQ() {
        return q;
    }

    public void setQ(float q) {
        this.q = q;
    }

    public float getFreq() {
        return freq;
    }

    public void setFreq(float freq) {
        this.freq = freq;
    }
}
