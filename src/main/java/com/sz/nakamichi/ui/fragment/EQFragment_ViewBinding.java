/*
 * Connects an EQFragment to its layout's views and later releases them. The constructor fills
 * thirty-four view fields on the fragment by resource id and attaches one click listener, on the
 * back button, which forwards to the fragment's back method. unbind() clears those same fields,
 * detaches that listener, and throws if it is called a second time.
 */
package com.sz.nakamichi.ui.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sz.nakamichi.R;

public class EQFragment_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until unbind(), which clears it first; a null value means the
     * bindings have already been released.
     */
    private EQFragment target;

    /**
     * Only the back button is kept here, because it is the one view given a listener by this class
     * and unbind() must remove that listener.
     */
    private View btnBackView;

    /**
     * source should be the root of the fragment's inflated layout; any listed id that is absent,
     * or that belongs to a view of another class, makes the lookup throw IllegalStateException
     * quoting the field description.
     */
    public EQFragment_ViewBinding(final EQFragment target, View source) {
        this.target = target;

        View view;
        // The back button is fetched untyped and then cast, because the same reference is also
        // stored for unbind() and given the listener.
        view = Utils.findRequiredView(source, R.id.btn_back, "field 'mBtnBack' and method 'back'");
        target.mBtnBack = Utils.castView(view, R.id.btn_back, "field 'mBtnBack'", Button.class);
        btnBackView = view;
        // ButterKnife's debouncing listener can drop a tap that repeats before the previous one is
        // handled, so a quick double tap need not call back twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.back(v);
            }
        });
        // The twenty-four channel buttons are only looked up and cast to Button here; none of them
        // receives a listener from this binding.
        target.mRdCh1 = Utils.findRequiredViewAsType(source, R.id.rd_ch1, "field 'mRdCh1'", Button.class);
        target.mRdCh2 = Utils.findRequiredViewAsType(source, R.id.rd_ch2, "field 'mRdCh2'", Button.class);
        target.mRdCh3 = Utils.findRequiredViewAsType(source, R.id.rd_ch3, "field 'mRdCh3'", Button.class);
        target.mRdCh4 = Utils.findRequiredViewAsType(source, R.id.rd_ch4, "field 'mRdCh4'", Button.class);
        target.mRdCh5 = Utils.findRequiredViewAsType(source, R.id.rd_ch5, "field 'mRdCh5'", Button.class);
        target.mRdCh6 = Utils.findRequiredViewAsType(source, R.id.rd_ch6, "field 'mRdCh6'", Button.class);
        target.mRdCh7 = Utils.findRequiredViewAsType(source, R.id.rd_ch7, "field 'mRdCh7'", Button.class);
        target.mRdCh8 = Utils.findRequiredViewAsType(source, R.id.rd_ch8, "field 'mRdCh8'", Button.class);
        target.mRdCh9 = Utils.findRequiredViewAsType(source, R.id.rd_ch9, "field 'mRdCh9'", Button.class);
        target.mRdCh10 = Utils.findRequiredViewAsType(source, R.id.rd_ch10, "field 'mRdCh10'", Button.class);
        target.mRdCh11 = Utils.findRequiredViewAsType(source, R.id.rd_ch11, "field 'mRdCh11'", Button.class);
        target.mRdCh12 = Utils.findRequiredViewAsType(source, R.id.rd_ch12, "field 'mRdCh12'", Button.class);
        target.mRdCh13 = Utils.findRequiredViewAsType(source, R.id.rd_ch13, "field 'mRdCh13'", Button.class);
        target.mRdCh14 = Utils.findRequiredViewAsType(source, R.id.rd_ch14, "field 'mRdCh14'", Button.class);
        target.mRdCh15 = Utils.findRequiredViewAsType(source, R.id.rd_ch15, "field 'mRdCh15'", Button.class);
        target.mRdCh16 = Utils.findRequiredViewAsType(source, R.id.rd_ch16, "field 'mRdCh16'", Button.class);
        target.mRdCh17 = Utils.findRequiredViewAsType(source, R.id.rd_ch17, "field 'mRdCh17'", Button.class);
        target.mRdCh18 = Utils.findRequiredViewAsType(source, R.id.rd_ch18, "field 'mRdCh18'", Button.class);
        target.mRdCh19 = Utils.findRequiredViewAsType(source, R.id.rd_ch19, "field 'mRdCh19'", Button.class);
        target.mRdCh20 = Utils.findRequiredViewAsType(source, R.id.rd_ch20, "field 'mRdCh20'", Button.class);
        target.mRdCh21 = Utils.findRequiredViewAsType(source, R.id.rd_ch21, "field 'mRdCh21'", Button.class);
        target.mRdCh22 = Utils.findRequiredViewAsType(source, R.id.rd_ch22, "field 'mRdCh22'", Button.class);
        target.mRdCh23 = Utils.findRequiredViewAsType(source, R.id.rd_ch23, "field 'mRdCh23'", Button.class);
        target.mRdCh24 = Utils.findRequiredViewAsType(source, R.id.rd_ch24, "field 'mRdCh24'", Button.class);
        target.mTvEqNum = Utils.findRequiredViewAsType(source, R.id.tv_eq_num, "field 'mTvEqNum'", TextView.class);
        target.mTvEqTypeP = Utils.findRequiredViewAsType(source, R.id.tv_eq_type_p, "field 'mTvEqTypeP'", TextView.class);
        target.mTvEqTypeH = Utils.findRequiredViewAsType(source, R.id.tv_eq_type_h, "field 'mTvEqTypeH'", TextView.class);
        target.mTvEqTypeL = Utils.findRequiredViewAsType(source, R.id.tv_eq_type_l, "field 'mTvEqTypeL'", TextView.class);
        target.mLayoutEqPhl = Utils.findRequiredViewAsType(source, R.id.layout_eq_phl, "field 'mLayoutEqPhl'", LinearLayout.class);
        target.mLayoutEqChart = Utils.findRequiredViewAsType(source, R.id.layout_eq_chart, "field 'mLayoutEqChart'", LinearLayout.class);
        // Bound with the Button class, so the view with this id must be a Button or a subclass of
        // it, or the type check throws.
        target.mTvBypassCover = Utils.findRequiredViewAsType(source, R.id.tv_bypass_cover, "field 'mTvBypassCover'", Button.class);
        target.mLayoutEqSetup = Utils.findRequiredViewAsType(source, R.id.layout_eq_setup, "field 'mLayoutEqSetup'", LinearLayout.class);
        target.mLlEncrypt = Utils.findRequiredViewAsType(source, R.id.ll_encrypt, "field 'mLlEncrypt'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        // As in the channel binding, target is cleared before anything else so that a repeated
        // call fails immediately.
        EQFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling every bound field lets the views be collected once nothing else holds them, even
        // if the fragment object stays alive.
        target.mBtnBack = null;
        target.mRdCh1 = null;
        target.mRdCh2 = null;
        target.mRdCh3 = null;
        target.mRdCh4 = null;
        target.mRdCh5 = null;
        target.mRdCh6 = null;
        target.mRdCh7 = null;
        target.mRdCh8 = null;
        target.mRdCh9 = null;
        target.mRdCh10 = null;
        target.mRdCh11 = null;
        target.mRdCh12 = null;
        target.mRdCh13 = null;
        target.mRdCh14 = null;
        target.mRdCh15 = null;
        target.mRdCh16 = null;
        target.mRdCh17 = null;
        target.mRdCh18 = null;
        target.mRdCh19 = null;
        target.mRdCh20 = null;
        target.mRdCh21 = null;
        target.mRdCh22 = null;
        target.mRdCh23 = null;
        target.mRdCh24 = null;
        target.mTvEqNum = null;
        target.mTvEqTypeP = null;
        target.mTvEqTypeH = null;
        target.mTvEqTypeL = null;
        target.mLayoutEqPhl = null;
        target.mLayoutEqChart = null;
        target.mTvBypassCover = null;
        target.mLayoutEqSetup = null;
        target.mLlEncrypt = null;

        // Removing the listener drops the reference from the back button to the fragment that the
        // anonymous listener held.
        btnBackView.setOnClickListener(null);
        btnBackView = null;
    }
}
