package com.sz.ndspadf.widget.knobaction;

/**
 * What a knob does on a gesture, such as a long press.
 */
public interface KnobActionListener {
    void onAction(boolean isLongPress);
}
