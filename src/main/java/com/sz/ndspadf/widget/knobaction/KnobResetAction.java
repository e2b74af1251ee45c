/*
 * Knob action that returns the knob to its starting angle on a double tap; calls with false do
 * nothing.
 */
package com.sz.ndspadf.widget.knobaction;

import com.sz.ndspadf.widget.KnobView;

//Implement KnobActionListener
public class KnobResetAction implements KnobActionListener {
    private KnobView knobView;

    public KnobResetAction(KnobView view){
        knobView = view;
    }

    @Override
    public void onAction(boolean isDoubleTap){
        if(isDoubleTap){
            knobView.setAngle(knobView.getStartingAngle());
        }
    }
}
