package com.sz.ndspadf.widget.knobanim;

import com.sz.ndspadf.widget.KnobView;

/**
 * Turns a knob to a target angle over time.
 */
public abstract class RotateAnimator {
    protected boolean running;

    public abstract void startRotation(KnobView view, float targetAngle);

    public abstract boolean isRunning();

    public abstract void stop();
}
