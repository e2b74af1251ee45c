/*
 * Integer volume knob with a mute state. A 270-degree sweep starting at 45 degrees maps to 0 …
 * max, and max defaults to 66. Turning the knob reports the value, rounded up, and a flag to
 * mListener. The flag is 0 while the knob is enabled and 1 while it is disabled, and a long press
 * flips it. initView primes progress before the view exists; setProgress and setEnable change the
 * knob afterwards.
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
import com.sz.ndspadf.widget.knobaction.KnobActionListener;

public class KnobFragment extends BaseFragment {
    @BindView(R.id.progressbar_view)
    public ProgressBarView mViewProgressbar;
    @BindView(R.id.knob)
    public KnobView        mKnob;
    @BindView(R.id.tv_knob_value)
    public TextView        mKnobValueTv;
    public int             proVal;
    public int             progress = 30;
    public float           max      = 66;
    public boolean         mute;
    public TextView        mTextView;
    public KonbChangeListener
            mListener;

    public void initView(TextView vol1Tv, float max, int pro) {
        this.max = max;
        proVal = pro;
        // pro is converted to degrees of sweep and truncated to an int: with pro 33 and max 66
        // that is 135.
        progress = (int) (pro / max * 270);
    }

    @Override
    protected int[] getLayoutResource() {
        return new int[] { R.layout.fragment_knob_1 };
    }

    @Override
    protected void initializeAdvance(Bundle savedInstanceState) {
        mViewProgressbar.setMax(270);
        mViewProgressbar.setProgress(progress);
        mKnob.setCurrentAngle(progress + 45);
        mKnob.setIfLongPress(false);
        mKnob.setListener(angle -> {
            if (angle >= 360) {
                angle = angle - 360;
            }
            mViewProgressbar.setProgress(angle - 45);
            // Rounds up to the next whole step, so any turn past a step boundary reports the
            // higher value.
            proVal = (int) Math.ceil((angle - 45) / 270 * max);
            mute = mKnob.isKnobEnable();
            if (mListener != null) {
                mListener.change(proVal, mute ? 0 : 1);
            }
        });
        // a long press toggles the knob between enabled and muted
        mKnob.setLongPressCommand(new KnobActionListener() {

            @Override
            public void onAction(boolean pressed) {
                // Toggles the enabled state, then reports the same proVal with the new flag.
                mKnob.setKnobEnabled(!mKnob.isKnobEnable());
                mute = mKnob.isKnobEnable();
                if (mListener != null) {
                    mListener.change(proVal, mute ? 0 : 1);
                }

            }
        });
    }

    public void setProgress(int pro) {
        mViewProgressbar.setMax(270);
        proVal = pro;
        // pro × 270 is computed in float because max is a float, and the result is then truncated.
        // With max 66, pro 33 gives 135 and a rotor angle of 180 degrees.
        progress = (int) (pro * 270 / max);
        mViewProgressbar.setProgress(progress);
        mKnob.setRotorAngle(progress + 45);
    }

    public KonbChangeListener getListener() {
        return mListener;
    }

    public void setListener(KonbChangeListener listener) {
        mListener = listener;
    }

    /**
     * b is stored in mute and also sets the knob's enabled state, so true means enabled here.
     */
    public void setEnable(boolean b) {
        mute = b;
        mKnob.setKnobEnabled(mute);
    }


}
