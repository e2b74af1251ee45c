/*
 * Empty implementations of both angle callbacks, so a subclass overrides only the ones it needs.
 */
package com.sz.ndspadf.widget.knoblistener;

import com.sz.ndspadf.widget.KnobView;

//Implement KnobAngleListener
public class KnobAngleAdapter extends KnobAngleListener{
   @Override
    public void onAngleChange(float angle, KnobView knobView){}

    @Override
    public void onAngleEnd(float angle, KnobView knobView){}

}
