package com.sz.ndspadf.widget;

/**
 * A knob's value changed: the value, and 1 when muted, else 0.
 */
public interface KonbChangeListener {
    void change(float volume, int mute);
}
