/*
 * Connects an EQChannelFragment to the views of its inflated layout and later releases them. The
 * constructor stores each view found by resource id in a fragment field, and gives five of them
 * click listeners that forward to fragment methods. unbind() nulls those fields and detaches the
 * listeners, and only one call per binding is allowed.
 */
package com.sz.nakamichi.ui.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sz.nakamichi.R;

public class EQChannelFragment_ViewBinding implements Unbinder {
    private EQChannelFragment target;

    /**
     * Views given click listeners are kept here, apart from the fragment's fields, so unbind() can
     * still remove the listeners after it has nulled the fragment's copies.
     */
    private View tvChFreqView;

    private View tvChGainView;

    private View tvChQView;

    private View tvTypeView;

    private View rlEnableView;

    /**
     * source should be the root of the fragment's layout; a listed id that is absent, or that
     * belongs to a view of another class, makes the lookup throw IllegalStateException quoting the
     * field description.
     */
    public EQChannelFragment_ViewBinding(final EQChannelFragment target, View source) {
        this.target = target;

        View view;
        target.mChNumTv = Utils.findRequiredViewAsType(source, R.id.tv_ch_num, "field 'mChNumTv'", TextView.class);
        target.mChTypeTv = Utils.findRequiredViewAsType(source, R.id.tv_ch_type, "field 'mChTypeTv'", TextView.class);
        // Clickable views are found untyped first so that one reference is cast into the field,
        // saved for unbind() and given the listener.
        view = Utils.findRequiredView(source, R.id.tv_ch_freq, "field 'mChFreqTv' and method 'tv_ch_freq'");
        target.mChFreqTv = Utils.castView(view, R.id.tv_ch_freq, "field 'mChFreqTv'", TextView.class);
        tvChFreqView = view;
        // ButterKnife's debouncing listener can drop a tap repeated before the previous one is
        // handled; the next four clickable views follow this same pattern.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.tv_ch_freq(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_ch_gain, "field 'mChGainTv' and method 'tv_ch_gain'");
        target.mChGainTv = Utils.castView(view, R.id.tv_ch_gain, "field 'mChGainTv'", TextView.class);
        tvChGainView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.tv_ch_gain(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_ch_q, "field 'mChQTv' and method 'tv_ch_q'");
        target.mChQTv = Utils.castView(view, R.id.tv_ch_q, "field 'mChQTv'", TextView.class);
        tvChQView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.tv_ch_q(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_type, "field 'mTvType' and method 'tv_type'");
        target.mTvType = Utils.castView(view, R.id.tv_type, "field 'mTvType'", TextView.class);
        tvTypeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.tv_type(v);
            }
        });
        target.iv_enable = Utils.findRequiredViewAsType(source, R.id.iv_enable, "field 'iv_enable'", ImageView.class);
        target.mTrackPeqLayout = Utils.findRequiredViewAsType(source, R.id.layout_track_peq, "field 'mTrackPeqLayout'", LinearLayout.class);
        // Taps on the rl_enable layout run the fragment's iv_enable method, while the ImageView
        // bound two lines up gets no listener of its own.
        view = Utils.findRequiredView(source, R.id.rl_enable, "field 'rl_enable' and method 'iv_enable'");
        target.rl_enable = Utils.castView(view, R.id.rl_enable, "field 'rl_enable'", RelativeLayout.class);
        rlEnableView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.iv_enable(v);
            }
        });
    }

    @Override
    public void unbind() {
        // Clearing the field before any other work makes a second unbind() fail at once with the
        // exception instead of touching views again.
        EQChannelFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mChNumTv = null;
        target.mChTypeTv = null;
        target.mChFreqTv = null;
        target.mChGainTv = null;
        target.mChQTv = null;
        target.mTvType = null;
        target.iv_enable = null;
        target.mTrackPeqLayout = null;
        target.rl_enable = null;

        // Each anonymous listener captures target, so it is detached to keep the views from
        // holding the fragment.
        tvChFreqView.setOnClickListener(null);
        tvChFreqView = null;
        tvChGainView.setOnClickListener(null);
        tvChGainView = null;
        tvChQView.setOnClickListener(null);
        tvChQView = null;
        tvTypeView.setOnClickListener(null);
        tvTypeView = null;
        rlEnableView.setOnClickListener(null);
        rlEnableView = null;
    }
}
