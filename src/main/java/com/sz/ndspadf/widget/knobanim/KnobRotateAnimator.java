/*
 * Animates a knob's rotor toward a target angle by posting a frame task every 16 ms on a Handler.
 * Each frame adds a fixed step, and the last frame snaps to the exact target. Frames are ticks/16,
 * where ticks = max(128, round(|delta|/360*1024)). So a 90-degree turn takes 16 frames of 5.625
 * degrees, and any turn gets at least 8 frames. stop cancels pending frames without snapping.
 */
package com.sz.ndspadf.widget.knobanim;

import android.os.Handler;

import com.sz.ndspadf.widget.KnobView;

public class KnobRotateAnimator extends RotateAnimator {
    protected KnobView knobView;
    private int fullTurnTicks = 1024;
    private int minSteps = 128;
    private int framesLeft = 0;
    private float rotorAngle;
    private float stepAngle;
    private Handler mHandler = new Handler();

    private Runnable createFrameTask(){
        Runnable task = () -> {
            if(framesLeft > 0){
                knobView.setRotorAngle(knobView.getCurrentAngle() + stepAngle);
                framesLeft--;
                mHandler.postDelayed(createFrameTask(), 16);    //16ms count as a frame time
            } else {
                knobView.setRotorAngle(rotorAngle);
                running = false;
                knobView = null;
            }
        };
        return task;
    }

    @Override
    public void startRotation(KnobView view, float targetAngle){
        knobView = view;
        rotorAngle = targetAngle;
        float totalAngle = (targetAngle - knobView.getCurrentAngle()) % 360;    //角度
        int ticks = Math.max(minSteps, Math.round(Math.abs(totalAngle) / 360 * fullTurnTicks));
        framesLeft = ticks / 16;
        stepAngle = totalAngle / framesLeft;    //length of step
        mHandler.postDelayed(createFrameTask(), 16);
        running = true;
    }

    @Override
    public boolean isRunning(){
        return running;
    }

    @Override
    public void stop(){
        mHandler.removeCallbacksAndMessages(null);
        running = false;
    }
}
