/*
 * Shows and edits the per-output delay of the native DSP: a DelayView pad plus up to 24 child
 * GeneralChannelFragment slots, one per output. initializeAdvance adds all the children, and 300
 * ms later refreshChannel reads each active output's delay over JNA into mChannelItems and hands
 * the items to the children through refreshUI. Changes come back as EventBus events (type 1006 for
 * one channel; 1013 and 1027 to reload everything) or as pad moves in onDelaysUpdated, and
 * setChannelItem writes them to the device. The three unit labels only change the display type
 * stamped on every item.
 */
package com.sz.nakamichi.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.fastjson.JSONObject;
import com.sun.jna.Memory;
import com.sun.jna.Native;
import com.sz.nakamichi.R;
import com.sz.nakamichi.ui.MainActivity;
import com.sz.ndspadf.base.BaseFragment;
import com.sz.ndspadf.bean.ChannelItem;
import com.sz.ndspadf.bean.MsgEvent;
import com.sz.ndspadf.effect.JNAEffectRespCurv;
import com.sz.ndspadf.uitls.NdspUtils;
import com.sz.ndspadf.uitls.StringUtil;
import com.sz.ndspadf.widget.delayView.DelayView;
import com.sz.ndspadf.widget.delayView.DelayViewListener;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GeneralFragment extends BaseFragment implements DelayViewListener {
    @BindView(R.id.delay_view)
    public DelayView mViewDelay;
    @BindView(R.id.tv_delay_unit_ms)
    public TextView  mTvDelayUnitMs;
    @BindView(R.id.tv_delay_unit_mm)
    public TextView  mTvDelayUnitMm;
    @BindView(R.id.tv_delay_unit_inch)
    public TextView  mTvDelayUnitInch;
    @BindView(R.id.ll_encrypt)
    LinearLayout     mLlEncrypt;

    private GeneralChannelFragment[] mChannelFragments;
    private ChannelItem[]            mChannelItems;
    /**
     * Quantum read from "delay_step" in initializeAdvance; getChannelItem snaps every device delay
     * to a multiple of it.
     */
    private float                    step;
    /**
     * Display unit code stamped on each ChannelItem: 1 for ms, 2 for mm, 3 for inch, following
     * onBindClick.
     */
    private int                      selectIndex;
    /**
     * Child fragment containers, where index i is output i; their count (24) caps how many outputs
     * can be shown and sizes mChannelFragments.
     */
    private int[]                    layoutIds      = {
            R.id.layout_track_fl, R.id.layout_track_fr, R.id.layout_track_rl,
            R.id.layout_track_rr, R.id.layout_track_ml, R.id.layout_track_mr,
            R.id.layout_track_bl, R.id.layout_track_br, R.id.layout_track_el,
            R.id.layout_track_er, R.id.layout_track_gl, R.id.layout_track_gr,
            R.id.layout_track_hl, R.id.layout_track_hr, R.id.layout_track_jl,
            R.id.layout_track_jr, R.id.layout_track_17_d, R.id.layout_track_18_d,
            R.id.layout_track_19_d, R.id.layout_track_20_d, R.id.layout_track_21_d,
            R.id.layout_track_22_d, R.id.layout_track_23_d, R.id.layout_track_24_d
    };
    /**
     * Parallel to layoutIds: group i is hidden or shown together with slot i in refreshChannel.
     */
    private int[]                    groupIds       = { R.id.layout_track_1, R.id.layout_track_2,
            R.id.layout_track_3, R.id.layout_track_4, R.id.layout_track_5,
            R.id.layout_track_6, R.id.layout_track_7, R.id.layout_track_8, R.id.layout_track_9,
            R.id.layout_track_10, R.id.layout_track_11, R.id.layout_track_12,
            R.id.layout_track_13, R.id.layout_track_14, R.id.layout_track_15,
            R.id.layout_track_16, R.id.layout_track_17, R.id.layout_track_18,
            R.id.layout_track_19, R.id.layout_track_20, R.id.layout_track_21,
            R.id.layout_track_22, R.id.layout_track_23, R.id.layout_track_24
    };
    private int[]                    channelNames   = { R.string.ch_router_fl_full,
            R.string.ch_router_fr_full, R.string.ch_router_rl_full,
            R.string.ch_router_rr_full, R.string.ch_router_sub_l, R.string.ch_router_sub_r
    };
    /**
     * Mirrors the last onHiddenChanged value so that reload events are skipped while the fragment
     * is hidden.
     */
    private boolean                  hidden;
    /**
     * Becomes true only at the end of initializeAdvance; until then onHiddenChanged and reload
     * events do not call refreshChannel.
     */
    private boolean                  ifFirstLoad;

    @Override
    protected int[] getLayoutResource() {
        return new int[] { R.layout.fragment_general };
    }

    @Override
    protected void initializeAdvance(Bundle savedInstanceState) {
        step = mDataManager.readFloatData("delay_step");
        mViewDelay.setWidthReal(1.5f);
        mViewDelay.setHeightReal(1.7f);
        mViewDelay.setDelayViewListener(this);
        // One child is made for every slot whatever outChs is; refreshChannel later hides the
        // slots past outChs.
        mChannelFragments = new GeneralChannelFragment[layoutIds.length];
        FragmentManager       mFragmentManager = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
        int mOutChs = mDataManager.readIntData("outChs");
        // The entries stay null until refreshChannel fills them.
        mChannelItems = new ChannelItem[mOutChs];
        for (int i = 0; i < layoutIds.length; i++) {
            GeneralChannelFragment mFragment = new GeneralChannelFragment();
            mChannelFragments[i] = mFragment;
            fragmentTransaction.add(layoutIds[i], mFragment);
        }
        // All children are added in one transaction; commit() only schedules it, so they are not
        // attached yet at this point.
        fragmentTransaction.commit();
        int encryptionState = mDataManager.readIntData("encryptionState");
        mLlEncrypt.setVisibility(encryptionState == 1 ? View.VISIBLE : View.GONE);
        mLlEncrypt.setOnClickListener(view -> ((MainActivity) activity).encryptAlert());
        // The first device read is deferred by 300 ms rather than run right away after the
        // scheduled commit.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshChannel();
            }
        }, 300);
        // Starts in ms, matching the label selected on the next lines.
        selectIndex = 1;
        mTvDelayUnitMs.setSelected(true);
        mTvDelayUnitMm.setSelected(false);
        mTvDelayUnitInch.setSelected(false);
        ifFirstLoad = true;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registered here so refreshData receives MsgEvents on the main thread.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        this.hidden = hidden;
        // Re-reads the device each time the fragment becomes visible again after setup.
        if (!hidden && ifFirstLoad) {
            refreshChannel();
        }
    }

    /**
     * Reads one output's delay into a fresh ChannelItem that carries the current display unit; the
     * native call's return code goes to StringUtil.handlerJNA.
     */
    private ChannelItem getChannelItem(int channelId) {
        int nativeSize = Native.getNativeSize(Float.class);
        Memory    memory = new Memory(nativeSize);
        int ndspNum = JNAEffectRespCurv.INSTANCE.ndsp_audio_output_delay_get(channelId, memory);
        StringUtil.handlerJNA("ndsp_audio_output_delay_get", ndspNum);
        ChannelItem channelItem = new ChannelItem();
        channelItem.setChannelId(channelId);
        // Converts the value to a step count: value × 1,000,000 / step, rounded. With value
        // 0.0012345 and step 10 this gives round(123.45) = 123, and the next line turns it into
        // 123 × 0.001 × 10 = 1.23, so the value × 1000 is snapped to a step/1000 grid.
        int delayStep = Math.round(memory.getFloat(0) * 1000 * 1000 / step);
        float delayTime = (float) (delayStep * 0.001 * step);
        Log.e("delay", delayStep + " : " + delayTime);
        channelItem.setDelayTime(delayTime);
        channelItem.setDelayStep(delayStep);
        channelItem.setDelayType(selectIndex);
        return channelItem;
    }

    /**
     * Refreshes the lock banner and pushes item i to child i; only the first mChannelItems.length
     * children are updated, so hidden slots keep their old items.
     */
    private void refreshUI() {
        int encryptionState = mDataManager.readIntData("encryptionState");
        mLlEncrypt.setVisibility(encryptionState == 1 ? View.VISIBLE : View.GONE);
        for (int i = 0; i < mChannelItems.length; i++) {
            mChannelFragments[i].setChannelItem(mChannelItems[i]);
        }
    }

    /**
     * The array is allocated again whenever outChs differs from its length, so it always holds one
     * item per output.
     */
    private void refreshChannel() {
        int mOutChs = mDataManager.readIntData("outChs");
        if (mChannelItems == null || mChannelItems.length != mOutChs) {
            mChannelItems = new ChannelItem[mOutChs];
        }
        // Slots at or past outChs are hidden; the others are shown and re-read from the device, so
        // each refresh replaces the items and clears any selection flag.
        for (int i = 0; i < layoutIds.length; i++) {
            if (i >= mOutChs) {
                rootView.findViewById(layoutIds[i]).setVisibility(View.GONE);
                rootView.findViewById(groupIds[i]).setVisibility(View.GONE);
            }else{
                rootView.findViewById(layoutIds[i]).setVisibility(View.VISIBLE);
                rootView.findViewById(groupIds[i]).setVisibility(View.VISIBLE);
                ChannelItem channelItem = getChannelItem(i);
                mChannelItems[i] = channelItem;
            }
        }
        refreshUI();
    }

    /**
     * Dispatches by event type, and every event, known or not, ends with refreshUI.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshData(MsgEvent event) {
        JSONObject data = event.getData();
        switch (event.getType()) {
            case 1006:
                // The event's "data" entry must be a ChannelItem whose channel id is a valid index
                // into mChannelItems.
                ChannelItem channelItem = (ChannelItem) data.get("data");
                int         channelId   = channelItem.getChannelId();
                // Selection is exclusive: every item is cleared before the edited channel is
                // marked.
                for (int i = 0; i < mChannelItems.length; i++) {
                    mChannelItems[i].setIfSelected(false);
                }
                mChannelItems[channelId].setIfSelected(true);
                // Only the delay time is copied from the event; the item is then written to the
                // device.
                mChannelItems[channelId].setDelayTime(channelItem.getDelayTime());
                setChannelItem(channelId);
                break;
            case 1013:
            case 1027:
                // Reloads are ignored while hidden or before the first load has finished.
                if (this.hidden || !ifFirstLoad) break;
                refreshChannel();
                break;
        }
        refreshUI();
    }

    /**
     * The pad's corners are the front-left, front-right, rear-left and rear-right seats: each
     * output routed to one of those speakers (speaker index 1..4) takes that corner's delay.
     */
    @Override
    public void onDelaysUpdated(int[] delays) {
        // Two native int buffers are reused for every output; each call overwrites them before
        // they are read.
        Memory index = new Memory(Native.getNativeSize(Integer.class));
        Memory type = new Memory(Native.getNativeSize(Integer.class));
        for (int i = 0; i < mChannelItems.length; i++) {
            StringUtil.handlerJNA("ndsp_audio_output_speaker_get", JNAEffectRespCurv.INSTANCE.ndsp_audio_output_speaker_get(i, index, type));
            int speaker = index.getInt(0);
            // Outputs with no item yet, or routed to a speaker outside 1..4, keep their delay.
            if (mChannelItems[i] != null && speaker >= 1 && speaker <= 4) {
                // A pad delay is divided by 1000: delays[0] = 1500 gives 1.5 for an output routed
                // to speaker 1.
                mChannelItems[i].setDelayTime(delays[speaker - 1] / 1000f);
                setChannelItem(i);
            }
        }
        refreshUI();
    }

    /**
     * The listener starts in the middle of the pad; the channel delays stay as the device has them.
     */
    @Override
    public void onInitialized() {
        mViewDelay.setTracerPosition(mViewDelay.getCenterX(), mViewDelay.getCenterY());
    }

    /**
     * Writes the item's delay to the device through NdspUtils; channelId indexes mChannelItems.
     */
    private void setChannelItem(int channelId) {
        NdspUtils.getInstance().ndsp_audio_output_delay_set(mChannelItems[channelId]);
    }

    /**
     * Each label selects only itself and sets selectIndex to 1, 2 or 3 on every item before
     * refreshUI; nothing is written to the device, because only the display unit changes.
     */
    @OnClick({ R.id.tv_delay_unit_ms, R.id.tv_delay_unit_mm, R.id.tv_delay_unit_inch })
    public void onBindClick(View view) {
        switch (view.getId()) {
            case R.id.tv_delay_unit_ms:
                mTvDelayUnitMs.setSelected(true);
                mTvDelayUnitMm.setSelected(false);
                mTvDelayUnitInch.setSelected(false);
                selectIndex = 1;
                for (int i = 0; i < mChannelItems.length; i++) {
                    mChannelItems[i].setDelayType(selectIndex);
                }
                break;
            case R.id.tv_delay_unit_mm:
                mTvDelayUnitMs.setSelected(false);
                mTvDelayUnitMm.setSelected(true);
                mTvDelayUnitInch.setSelected(false);
                selectIndex = 2;
                for (int i = 0; i < mChannelItems.length; i++) {
                    mChannelItems[i].setDelayType(selectIndex);
                }
                break;
            case R.id.tv_delay_unit_inch:
                mTvDelayUnitMs.setSelected(false);
                mTvDelayUnitMm.setSelected(false);
                mTvDelayUnitInch.setSelected(true);
                selectIndex = 3;
                for (int i = 0; i < mChannelItems.length; i++) {
                    mChannelItems[i].setDelayType(selectIndex);
                }
                break;
        }
        refreshUI();
    }
}
