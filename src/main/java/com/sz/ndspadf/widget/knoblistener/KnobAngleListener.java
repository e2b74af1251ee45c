package com.sz.ndspadf.widget.knoblistener;

import com.sz.ndspadf.widget.KnobView;

/**
 * Follows a knob's angle while it turns and when it stops.
 */
public abstract class KnobAngleListener {
    public abstract void onAngleChange(float angle, KnobView knobView);

    public abstract void onAngleEnd(float angle, KnobView knobView);
}
