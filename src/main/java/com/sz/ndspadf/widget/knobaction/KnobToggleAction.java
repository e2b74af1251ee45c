/*
 * Knob action that flips the knob between enabled and disabled on every call, ignoring the flag
 * passed in.
 */
package com.sz.ndspadf.widget.knobaction;

import com.sz.ndspadf.widget.KnobView;

public class KnobToggleAction implements KnobActionListener {
    private KnobView knobView;

     public KnobToggleAction(KnobView knobView){
        this.knobView = knobView;
    }

    @Override
    public void onAction(boolean isLongPress){
         knobView.setKnobEnabled(!knobView.isKnobEnable());
    }

}
