/*
 * Knob that sets a gain in dB. Its 270-degree sweep starts at 45 degrees and maps to −12 dB … (max
 * − 12) dB. initView primes progress before the view exists, and initializeAdvance applies it.
 * Turning the knob sends the dB value, rounded to 0.1, to mListener. setProgress moves the knob
 * from a dB value.
 */
package com.sz.nakamichi.ui.fragment;

import android.os.Bundle;
import android.widget.TextView;

import butterknife.BindView;

import com.sz.nakamichi.R;
import com.sz.ndspadf.base.BaseFragment;
import com.sz.ndspadf.widget.KnobView;
import com.sz.ndspadf.widget.KonbChangeListener;
import com.sz.ndspadf.widget.ProgressBarView;

public class Knob1Fragment extends BaseFragment {
    @BindView(R.id.progressbar_view)
    public ProgressBarView mViewProgressbar;
    @BindView(R.id.knob)
    public KnobView        mKnob;
    @BindView(R.id.tv_knob_value)
    public TextView        mKnobValueTv;
    public String          proVal;
    public float           progress  = 12;
    public float           max       = 24;
    public TextView        mTextView;
    public KonbChangeListener
            mListener;

    public void initView(TextView vol1Tv,float max,float pro) {
        this.max = max;
        // Here pro is an absolute position from 0 to max, so 12 is subtracted for the dB label,
        // while setProgress takes dB directly.
        proVal = pro-12 + "dB";
        progress = pro/max*270;
    }

    @Override
    protected int[] getLayoutResource() {
        return new int[] { R.layout.fragment_knob_2 };
    }

    @Override
    protected void initializeAdvance(Bundle savedInstanceState) {
        mViewProgressbar.setMax(270);
        mViewProgressbar.setProgress(progress);
        mKnob.setIfLongPress(false);
        // The knob angle is the progress plus 45; the listener takes the 45 off again.
        mKnob.setCurrentAngle(progress + 45);
        mKnob.setListener(angle -> {
            // Angles of 360 or more wrap back by one turn before they are mapped.
            if (angle >= 360) {
                angle = angle - 360;
            }
            mViewProgressbar.setProgress(angle - 45);
            double temp = (angle - 45) / 270 * max - 12;
            // Rounds to one decimal: −3.14 becomes round(−31.4) = −31, which is −3.1.
            temp = Math.round(temp * 10) / 10f;
            if (mListener != null) {
                mListener.change((float) temp, 0);
            }
        });
    }

    public void setProgress(float pro) {
        mViewProgressbar.setMax(270);
        proVal = pro+ "dB";
        // Here pro is in dB: with pro −6 and max 24, progress = 6 × 270 / 24 = 67.5, and the rotor
        // goes to 112.5 degrees.
        progress = (12+pro)*270/max;
        mViewProgressbar.setProgress(progress);
        mKnob.setRotorAngle(progress + 45);
    }

    public KonbChangeListener getListener() {
        return mListener;
    }

    public void setListener(KonbChangeListener listener) {
        mListener = listener;
    }

}
