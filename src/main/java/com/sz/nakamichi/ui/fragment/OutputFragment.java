/*
 * Shows up to 24 output channels of the audio DSP, one child OutputChannelFragment per channel,
 * and keeps each channel's gain, phase, mute and speaker assignment in step with the device
 * through JNAEffectRespCurv calls. getChannel runs on a pool thread: it reads outChs, builds one
 * ChannelItem per output with getChannelItem, then calls getLinkState, which reads the joint and
 * bridge state and, on the main thread, works out the linked source and destination pair and calls
 * refreshChannel. refreshChannel pushes each item to its child and saves the speakType and
 * speakIndex strings. EventBus messages from the children open the speaker-assignment dialog,
 * write edits back through setChannelItem, or trigger reloads. The main thread and worker threads
 * share mChannelItems, channelId, channelId_src and channelId_dst, and the ifLink, ifL2R and
 * ifBridge flags.
 */
package com.sz.nakamichi.ui.fragment;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.alibaba.fastjson.JSONObject;
import com.sun.jna.Memory;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sz.nakamichi.R;
import com.sz.nakamichi.ui.MainActivity;
import com.sz.nakamichi.ui.adapter.ItemAdapter;
import com.sz.nakamichi.ui.adapter.ItemSelectAdapter;
import com.sz.ndspadf.Constant;
import com.sz.ndspadf.base.BaseFragment;
import com.sz.ndspadf.bean.ChannelItem;
import com.sz.ndspadf.bean.InputSource;
import com.sz.ndspadf.bean.MsgEvent;
import com.sz.ndspadf.effect.JNAEffectRespCurv;
import com.sz.ndspadf.uitls.LLog;
import com.sz.ndspadf.uitls.NdspUtils;
import com.sz.ndspadf.uitls.StringUtil;
import com.sz.ndspadf.uitls.ThreadPoolUtils;
import com.sz.ndspadf.widget.WrapContentLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The first load is posted 300 ms after initializeAdvance, and ifFirstLoad is set at that point.
 * Later reloads from onHiddenChanged or the 1013 and 1027 events are accepted only after that, so
 * nothing reloads before the first load has been queued.
 */
public class OutputFragment extends BaseFragment {

    /**
     * Toggles the output joint; its selected state follows ifLink, which getLinkState sets from
     * the device.
     */
    @BindView(R.id.btn_link)
    public Button mBtnLink;
    /**
     * Opens the dialog that either clears all speaker assignments or restores the defaults on the
     * device.
     */
    @BindView(R.id.btn_reset)
    public Button mBtnReset;
    /**
     * Toggles bridge mode; it is shown only when Constant.isQiYin is true, and only then is the
     * bridge state read back from the device.
     */
    @BindView(R.id.btn_bridge)
    public Button mBtnBridge;

    /**
     * Visible only while the stored encryptionState is 1; getChannel checks this again on every
     * reload, and a click calls MainActivity.encryptAlert.
     */
    @BindView(R.id.ll_encrypt)
    LinearLayout mLlEncrypt;


    /**
     * One item per device output, where array index equals channel id, because getChannelItem(i)
     * sets channelId to i. The array stays null until the first getChannel pass has run, and every
     * method that indexes it assumes that pass is done.
     */
    private ChannelItem[] mChannelItems;
    /**
     * Parallel to layoutIds: child i hosts channel i. All 24 children exist whatever outChs is.
     */
    private OutputChannelFragment[] mFragments;

    /**
     * Container ids for the 24 channel children. The length of this array caps how many channels
     * getChannel can show and how many children are created.
     */
    private int[] layoutIds = {
            R.id.layout_output_ch1,
            R.id.layout_output_ch2,
            R.id.layout_output_ch3,
            R.id.layout_output_ch4,
            R.id.layout_output_ch5,
            R.id.layout_output_ch6,
            R.id.layout_output_ch7,
            R.id.layout_output_ch8,
            R.id.layout_output_ch9,
            R.id.layout_output_ch10,
            R.id.layout_output_ch11,
            R.id.layout_output_ch12,
            R.id.layout_output_ch13,
            R.id.layout_output_ch14,
            R.id.layout_output_ch15,
            R.id.layout_output_ch16,
            R.id.layout_output_ch17,
            R.id.layout_output_ch18,
            R.id.layout_output_ch19,
            R.id.layout_output_ch20,
            R.id.layout_output_ch21,
            R.id.layout_output_ch22,
            R.id.layout_output_ch23,
            R.id.layout_output_ch24,
    };
    /**
     * Each pair of consecutive channels shares one group container. For example, channels 0 and 1
     * both use group_1 and channels 22 and 23 both use group_12. getChannel sets a group's
     * visibility from each channel's own entry.
     */
    private int[] groupIds = {
            R.id.layout_output_group_1,
            R.id.layout_output_group_1,
            R.id.layout_output_group_2,
            R.id.layout_output_group_2,
            R.id.layout_output_group_3,
            R.id.layout_output_group_3,
            R.id.layout_output_group_4,
            R.id.layout_output_group_4,
            R.id.layout_output_group_5,
            R.id.layout_output_group_5,
            R.id.layout_output_group_6,
            R.id.layout_output_group_6,
            R.id.layout_output_group_7,
            R.id.layout_output_group_7,
            R.id.layout_output_group_8,
            R.id.layout_output_group_8,
            R.id.layout_output_group_9,
            R.id.layout_output_group_9,
            R.id.layout_output_group_10,
            R.id.layout_output_group_10,
            R.id.layout_output_group_11,
            R.id.layout_output_group_11,
            R.id.layout_output_group_12,
            R.id.layout_output_group_12,
    };

    /**
     * The trailing numbers are the speaker type values that getChannelName maps to these strings
     * for index 1: type 1 gives high, 2 mid, 3 low, 4 mid-high, 5 mid-low and 0 full.
     */
    private int[] channelLabelIds_fl = {
            R.string.ch_router_fl_high,//1
            R.string.ch_router_fl_mid,//2
            R.string.ch_router_fl_low,//3
            R.string.ch_router_fl_mid_high,//4
            R.string.ch_router_fl_mid_low,//5
            R.string.ch_router_fl_full,//0
    };
    private int[] channelLabelIds_fr = {
            R.string.ch_router_fr_high,//1
            R.string.ch_router_fr_mid,//2
            R.string.ch_router_fr_low,//3
            R.string.ch_router_fr_mid_high,//4
            R.string.ch_router_fr_mid_low,//5
            R.string.ch_router_fr_full,//0
    };
    /**
     * Rear lists have no mid-high entry and place mid-low (type 5) before low (type 3), matching
     * getChannelName, which has no type 4 case for indices 3 and 4.
     */
    private int[] channelLabelIds_rl = {
            R.string.ch_router_rl_high,//1
            R.string.ch_router_rl_mid,//2
            R.string.ch_router_rl_mid_low,//5
            R.string.ch_router_rl_low,//3
            R.string.ch_router_rl_full,//0
    };
    private int[] channelLabelIds_rr = {
            R.string.ch_router_rr_high,//1
            R.string.ch_router_rr_mid,//2
            R.string.ch_router_rr_mid_low,//5
            R.string.ch_router_rr_low,//3
            R.string.ch_router_rr_full,//0
    };
    private int[] channelLabelIds_fm = {
            R.string.ch_router_fm_high,
            R.string.ch_router_fm_low,

            R.string.ch_router_rm_high,
            R.string.ch_router_rm_low,
    };
    private int[] channelLabelIds_subwoofer = {
            R.string.ch_router_sub_l,
            R.string.ch_router_sub_r,
            R.string.ch_router_sub,
    };
    private int[] channelLabelIds_surround = {
            R.string.ch_router_surround_l,
            R.string.ch_router_surround_r,
    };
    /**
     * Entries marked "0 lable" are the section titles (front, rear, center, subwoofer, surround);
     * the other entries are the speaker labels.
     */
    private int[] channelLabelIds = {
            R.string.ch_router_null,
            R.string.ch_router_front,//0 lable

            R.string.ch_router_fl_high,
            R.string.ch_router_fl_mid,
            R.string.ch_router_fl_low,
            R.string.ch_router_fl_mid_high,
            R.string.ch_router_fl_mid_low,
            R.string.ch_router_fl_full,

            R.string.ch_router_fr_high,
            R.string.ch_router_fr_mid,
            R.string.ch_router_fr_low,
            R.string.ch_router_fr_mid_high,
            R.string.ch_router_fr_mid_low,
            R.string.ch_router_fr_full,

            R.string.ch_router_rear,//0 lable

            R.string.ch_router_rl_high,
            R.string.ch_router_rl_mid,
            R.string.ch_router_rl_mid_low,
            R.string.ch_router_rl_low,
            R.string.ch_router_rl_full,

            R.string.ch_router_rr_high,
            R.string.ch_router_rr_mid,
            R.string.ch_router_rr_mid_low,
            R.string.ch_router_rr_low,
            R.string.ch_router_rr_full,

            R.string.ch_router_center,//0 lable
            R.string.ch_router_fm_high,
            R.string.ch_router_fm_low,

            R.string.ch_router_rm_high,
            R.string.ch_router_rm_low,

            R.string.ch_router_subwoofer,//0 lable

            R.string.ch_router_sub_l,
            R.string.ch_router_sub_r,
            R.string.ch_router_sub,

            R.string.ch_router_surround,//0 lable
            R.string.ch_router_surround_l,
            R.string.ch_router_surround_r,
    };
    private int[] channelLabelIds_normal = {
            R.string.ch_router_fl_full,
            R.string.ch_router_fr_full,
            R.string.ch_router_rl_full,
            R.string.ch_router_rr_full,
            R.string.ch_router_sub_l,
            R.string.ch_router_sub_r,
    };

    /**
     * Index of the channel currently selected in the UI. It starts at 0, so channel 0 is selected
     * after the first load, and it changes only when a 1007 event arrives for another channel.
     */
    private int channelId;
    /**
     * Output count read from the stored "outChs" value on each getChannel pass.
     */
    private int mOutChs_int;
    /**
     * True when the device joint value is nonzero. While it is true, 1008 events are ignored and
     * gain edits are copied across the linked pair.
     */
    private boolean ifLink;
    /**
     * True only when the device joint value is exactly 1. It decides which side of a linked pair
     * becomes the source.
     */
    private boolean ifL2R;
    /**
     * Bridge state. The button flips it and writes it; getLinkState overwrites it from the device
     * when Constant.isQiYin is true.
     */
    private boolean ifBridge;
    /**
     * Set once the first delayed load has been queued; it gates reloads from onHiddenChanged and
     * from the 1013 and 1027 events.
     */
    private boolean ifFirstLoad;
    /**
     * Destination of the linked pair. It equals channelId_src when the selected channel has no
     * partner.
     */
    private int channelId_dst;
    /**
     * Source of the linked pair. It is computed in getLinkState and again when a 1007 event
     * selects a different channel.
     */
    private int channelId_src;
    /**
     * Last value passed to onHiddenChanged; reload events are skipped while it is true.
     */
    private boolean hidden;
    /**
     * Pool for the native calls that run off the main thread, including every getChannel pass.
     */
    private ThreadPoolUtils mThreadPoolUtils;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registration lets refreshData receive MsgEvents, which are delivered on the main thread.
        EventBus.getDefault().register(this);
    }

    @Override
    protected int[] getLayoutResource() {
        return new int[]{R.layout.fragment_output};
    }

    @Override
    protected void initializeAdvance(Bundle savedInstanceState) {

        // The arguments are passed as they stand. getChannel, speakerReset, speakerClear, the link
        // and bridge toggles and setChannelItem type 3 all queue their work here.
        mThreadPoolUtils = new ThreadPoolUtils(ThreadPoolUtils.Type.CachedThread, 20);

        // Every child is created up front, and getChannel later hides containers at or above
        // outChs instead of removing fragments, so mFragments[i] is never null for i below 24.
        mFragments = new OutputChannelFragment[layoutIds.length];
        FragmentManager mFragmentManager = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
        for (int i = 0; i < layoutIds.length; i++) {
            OutputChannelFragment fragment = new OutputChannelFragment();
            mFragments[i] = fragment;
            fragmentTransaction.add(layoutIds[i], fragment);
        }
        // commit schedules the transaction rather than running it, so the children are attached
        // later on the main thread.
        fragmentTransaction.commit();

        // Sets the initial visibility from stored data before any device read; getChannel
        // refreshes it on every reload.
        int encryptionState = mDataManager.readIntData("encryptionState");
        mLlEncrypt.setVisibility(encryptionState == 1 ? View.VISIBLE : View.GONE);
        mLlEncrypt.setOnClickListener(v -> {
            ((MainActivity) activity).encryptAlert();
        });

        // When linked, a click unlinks at once: it writes joint 0, clears the old pair's
        // selection, reselects channelId and refreshes. When not linked, it opens the direction
        // dialog in showAlert.
        mBtnLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ifLink) {
                    ifLink = false;
                    mBtnLink.setSelected(ifLink);
                    // The joint write is queued on the pool, while the selection changes below run
                    // straight away on the main thread without waiting for it.
                    mThreadPoolUtils.execute(() -> {
                        JNAEffectRespCurv.INSTANCE.ndsp_output_joint_set(0);
                    });
                    // channelId_src and channelId_dst still hold the last pair, so both sides are
                    // cleared before the current channel is selected again.
                    mChannelItems[channelId_src].setIfSelected(false);
                    mChannelItems[channelId_dst].setIfSelected(false);
                    mChannelItems[channelId].setIfSelected(true);
                    refreshChannel();
                } else {
                    showAlert();
                }
            }
        });
        mBtnReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDefaultAlert();
            }
        });
        // Flips ifBridge, writes 1 or 0 to the device, and refreshes, which hands the flag to
        // child 10 when Constant.isQiYin is true.
        mBtnBridge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ifBridge) {
                    ifBridge = false;
                    mBtnBridge.setSelected(ifBridge);
                } else {
                    ifBridge = true;
                    mBtnBridge.setSelected(ifBridge);
                }
                // The lambda reads ifBridge when it runs on the pool, after the flip above has
                // already happened on the main thread.
                mThreadPoolUtils.execute(() -> {
                    JNAEffectRespCurv.INSTANCE.ndsp_dev_sys_set_bridgeEn(ifBridge ? 1 : 0);
                });
                refreshChannel();
            }
        });
        if (Constant.isQiYin) {
            mBtnBridge.setVisibility(View.VISIBLE);
        } else {
            mBtnBridge.setVisibility(View.GONE);
        }

        // Handler() binds to the main thread's looper here, so the first getChannel call is made
        // from the main thread and its device reads run on the pool.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                getChannel();
                // Set once the first load is queued, not when it completes, so a reload trigger
                // can arrive while that load is still running.
                ifFirstLoad = true;
            }
        }, 300);
    }

    /* 恢复默认设置或直接清除 */
    private void showDefaultAlert() {
        // Builds a two-button message dialog: "yes", labelled clear, calls speakerClear, and "no",
        // labelled Default, calls speakerReset. Both buttons then dismiss the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View inflate = LayoutInflater.from(activity).inflate(R.layout.dialog_message, null);
        TextView msg = inflate.findViewById(R.id.tv_message_title);
        Button btn_yes = inflate.findViewById(R.id.btn_msg_yes);
        Button btn_no = inflate.findViewById(R.id.btn_msg_no);
        msg.setText(activity.getString(R.string.Opt_Channel_Set));
        btn_yes.setText(activity.getString(R.string.dialog_clear));
        btn_no.setText(activity.getString(R.string.Default));
        builder.setView(inflate);
        builder.setTitle("");

        AlertDialog alertDialog = builder.create();
        btn_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                speakerClear();
                alertDialog.dismiss();
            }
        });

        btn_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                speakerReset();
                alertDialog.dismiss();
            }
        });

        alertDialog.show();
        // The width is 320 dp converted to pixels. It is set after show(), once the dialog's
        // window exists.
        alertDialog.getWindow().setLayout(StringUtil.dip2px(activity, 320), WindowManager.LayoutParams.WRAP_CONTENT);
    }

    /**
     * The reset and the reload run in one pool task, so getChannel reads the device only after the
     * reset call has returned.
     */
    private void speakerReset() {
        mThreadPoolUtils.execute(() -> {
            JNAEffectRespCurv.INSTANCE.ndsp_audio_output_speaker_reset();
            getChannel();
        });
    }

    /**
     * Same order as speakerReset: clear on the device first, then reload from it.
     */
    private void speakerClear() {
        mThreadPoolUtils.execute(() -> {
            JNAEffectRespCurv.INSTANCE.ndsp_audio_output_speaker_clear();
            getChannel();
        });

    }

    /**
     * Reloads each time the fragment becomes visible again, but only after the first delayed load
     * has been queued.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        this.hidden = hidden;
        if (!hidden && ifFirstLoad) {
            getChannel();
        }
    }

    /**
     * Reads each output on a pool thread and only touches views through runOnUiThread. The
     * encryption check below runs right away on the caller's thread.
     */
    private void getChannel() {
        mThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                // If outChs is 0, a new empty array is created, every container is hidden and no
                // device channel is read.
                mOutChs_int = mDataManager.readIntData("outChs");
                if (mChannelItems == null || mChannelItems.length != mOutChs_int) {
                    // The array is created again whenever outChs differs from its length, so a
                    // device with more or fewer outputs gets one item per output.
                    mChannelItems = new ChannelItem[mOutChs_int];
                }
                // Loops over all 24 containers instead of outChs. For example, with outChs 8,
                // channels 0 to 7 are read and shown and 8 to 23 are hidden.
                for (int i = 0; i < layoutIds.length; i++) {
                    // Copy of the loop index, because the posted runnable needs a value that is
                    // effectively final.
                    int finalI = i;
                    if (i >= mOutChs_int) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                rootView.findViewById(layoutIds[finalI]).setVisibility(View.GONE);
                                rootView.findViewById(groupIds[finalI]).setVisibility(View.GONE);
                            }
                        });
                    } else {
                        // Each channel costs three or four blocking native calls, made here on the
                        // pool thread one channel at a time.
                        ChannelItem channelItem = getChannelItem(i);
                        mChannelItems[i] = channelItem;
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                rootView.findViewById(layoutIds[finalI]).setVisibility(View.VISIBLE);
                                rootView.findViewById(groupIds[finalI]).setVisibility(View.VISIBLE);
                            }
                        });
                    }
                }
                // Called on the same pool thread after every item is stored, so the pairing in
                // getLinkState sees the values just read.
                getLinkState();
            }
        });

        // This read runs on the caller's thread as soon as the reload is queued, not after the
        // reload finishes. Callers may be pool threads, so the view is changed on the main thread.
        int encryptionState = mDataManager.readIntData("encryptionState");
        activity.runOnUiThread(() -> mLlEncrypt.setVisibility(encryptionState == 1 ? View.VISIBLE : View.GONE));
    }

    /**
     * Reads the joint value into a native int buffer. Examples: 0 gives ifLink false and ifL2R
     * false; 1 gives true and true; 2 gives true and false. copyL2R writes 1 or 2 depending on the
     * chosen direction.
     */
    private void getLinkState() {
        // JNA reports 4 bytes for Integer, so the Memory block holds exactly one C int.
        int size_int = Native.getNativeSize(Integer.class);
        Pointer link = new Memory(size_int);
        JNAEffectRespCurv.INSTANCE.ndsp_output_joint_get(link);
        ifLink = link.getInt(0) != 0;
        ifL2R = link.getInt(0) == 1;
        // Stored through mDataManager so the link state can be read without another native call.
        mDataManager.saveBooleanTempData("ifLink", ifLink);
        mDataManager.saveBooleanTempData("ifL2R", ifL2R);
        // Reuses the same buffer; the joint value has already been read, so overwriting it with
        // the bridge flag is harmless.
        if (Constant.isQiYin) {
            int getBr = JNAEffectRespCurv.INSTANCE.ndsp_dev_sys_get_bridgeEn(link);
            StringUtil.handlerJNA2("ndsp_dev_sys_get_bridgeEn", getBr, link.getInt(0));
            ifBridge = link.getInt(0) != 0;
        }
        // Selection and pairing run on the main thread because they touch buttons and child
        // fragments; mChannelItems is read there after the pool thread has finished filling it.
        activity.runOnUiThread(() -> {
            mBtnLink.setSelected(ifLink);
            mBtnBridge.setSelected(ifBridge);
            // Clears every selection first, so only channelId, plus its partner when linked, ends
            // up selected.
            for (int i = 0; i < mChannelItems.length; i++) {
                mChannelItems[i].setIfSelected(false);
            }
            // channelId must be below the current output count, or this index falls outside the
            // array.
            mChannelItems[channelId].setIfSelected(true);
            if (ifLink) {
                int speakType_src = mChannelItems[channelId].getSpeakType();
                int speakIndex_src = mChannelItems[channelId].getSpeakIndex();
                // Defaults both ends to the selected channel, so an unmatched channel is selected
                // alone while linked.
                channelId_dst = channelId_src = channelId;
                // Speaker index 0 is the unassigned choice (getChannelName maps it to
                // ch_router_null), so no partner is searched for.
                if (speakIndex_src == 0) {
                    channelId_dst = channelId_src = channelId;
                } else {
                    // look for the paired left/right channel of the same speaker type
                    for (ChannelItem item : mChannelItems) {
                        int speakIndex_dst = item.getSpeakIndex();
                        // Unassigned items never take part in a pair.
                        if (speakIndex_dst == 0) {
                            continue;
                        }
                        int channelId_t = item.getChannelId();
                        // Skips the selected item itself so it cannot pair with itself.
                        if (channelId_t == channelId) {
                            continue;
                        }
                        int speakType_dst = item.getSpeakType();
                        // Partners must share a speaker type. For example, index 1 type 1 pairs
                        // with index 2 type 1, but not with index 2 type 2. If several items
                        // match, the last one in array order sets the pair.
                        if (speakType_src == speakType_dst) {
                            // The pairs are 1/2, 3/4, 7/8, 9/10 and 11/12, and with ifL2R the odd
                            // (left) side is always the source. Example: channel 2 is index 1,
                            // type 3, and channel 5 is index 2, type 3. Selecting channel 5 with
                            // ifL2R gives src 2 and dst 5. Either side of a pair finds the
                            // other. Indices 5 and 6 have no partner.
                            if (speakIndex_src == 1) {
                                if (speakIndex_dst == 2) {
                                    if (ifL2R) {
                                        channelId_dst = channelId_t;
                                        channelId_src = channelId;
                                    } else {
                                        channelId_src = channelId_t;
                                        channelId_dst = channelId;
                                    }
                                }
                            } else if (speakIndex_src == 2) {
                                if (speakIndex_dst == 1) {
                                    if (ifL2R) {
                                        channelId_dst = channelId;
                                        channelId_src = channelId_t;
                                    } else {
                                        channelId_src = channelId;
                                        channelId_dst = channelId_t;
                                    }
                                }
                            } else if (speakIndex_src == 3) {
                                if (speakIndex_dst == 4) {
                                    if (ifL2R) {
                                        channelId_dst = channelId_t;
                                        channelId_src = channelId;
                                    } else {
                                        channelId_src = channelId_t;
                                        channelId_dst = channelId;
                                    }
                                }
                            } else if (speakIndex_src == 4) {
                                if (speakIndex_dst == 3) {
                                    if (ifL2R) {
                                        channelId_dst = channelId;
                                        channelId_src = channelId_t;
                                    } else {
                                        channelId_src = channelId;
                                        channelId_dst = channelId_t;
                                    }
                                }
                            } else if (speakIndex_src == 8) {
                                if (speakIndex_dst == 7) {
                                    if (ifL2R) {
                                        channelId_dst = channelId;
                                        channelId_src = channelId_t;
                                    } else {
                                        channelId_src = channelId;
                                        channelId_dst = channelId_t;
                                    }
                                }
                            } else if (speakIndex_src == 7) {
                                if (speakIndex_dst == 8) {
                                    if (ifL2R) {
                                        channelId_dst = channelId_t;
                                        channelId_src = channelId;
                                    } else {
                                        channelId_src = channelId_t;
                                        channelId_dst = channelId;
                                    }
                                }
                            } else if (speakIndex_src == 9) {
                                if (speakIndex_dst == 10) {
                                    if (ifL2R) {
                                        channelId_dst = channelId_t;
                                        channelId_src = channelId;
                                    } else {
                                        channelId_src = channelId_t;
                                        channelId_dst = channelId;
                                    }
                                }
                            } else if (speakIndex_src == 10) {
                                if (speakIndex_dst == 9) {
                                    if (ifL2R) {
                                        channelId_dst = channelId;
                                        channelId_src = channelId_t;
                                    } else {
                                        channelId_src = channelId;
                                        channelId_dst = channelId_t;
                                    }
                                }
                            } else if (speakIndex_src == 11) {
                                if (speakIndex_dst == 12) {
                                    if (ifL2R) {
                                        channelId_dst = channelId_t;
                                        channelId_src = channelId;
                                    } else {
                                        channelId_src = channelId_t;
                                        channelId_dst = channelId;
                                    }
                                }
                            } else if (speakIndex_src == 12) {
                                if (speakIndex_dst == 11) {
                                    if (ifL2R) {
                                        channelId_dst = channelId;
                                        channelId_src = channelId_t;
                                    } else {
                                        channelId_src = channelId;
                                        channelId_dst = channelId_t;
                                    }
                                }
                            }
                        }
                    }
                }
                // Marks both ends of the pair; when there is no partner, both calls select the
                // same item.
                mChannelItems[channelId_src].setIfSelected(true);
                mChannelItems[channelId_dst].setIfSelected(true);
            }
            // Pushes every item to its child and saves the assignment strings, now that the
            // selection flags are final.
            refreshChannel();
        });
    }

    /* 查询通道状态 */
    private ChannelItem getChannelItem(int channelId) {
        // Both sizes are 4 bytes in JNA, one buffer for each value that the native getters write
        // out.
        int size_int = Native.getNativeSize(Integer.class);
        int size_float = Native.getNativeSize(Float.class);
        // Each Memory block receives one output value, and the value is read only after its native
        // call has returned.
        Pointer gain_speaker_id = new Memory(size_int);
        Pointer speaker_type = new Memory(size_int);
        Pointer phase_180 = new Memory(size_int);
        Pointer phase = new Memory(size_float);
        Pointer gain = new Memory(size_int);
        Pointer mute_enable = new Memory(size_int);

        // Fills phase_180, gain and mute_enable for this channel. The result code goes to
        // StringUtil.handlerJNA, and the buffers are read whatever that code is.
        int getGain = JNAEffectRespCurv.INSTANCE.ndsp_audio_output_gain_get_linear(channelId, phase_180, gain, mute_enable);
        StringUtil.handlerJNA("ndsp_audio_output_gain_get_linear", getGain);

        // Fills the speaker position index and the band type that decide the channel's label and
        // its pairing.
        int getSpeaker = JNAEffectRespCurv.INSTANCE.ndsp_audio_output_speaker_get(channelId, gain_speaker_id, speaker_type);
        StringUtil.handlerJNA("ndsp_audio_output_speaker_get", getSpeaker);
        ChannelItem item = new ChannelItem();
        item.setChannelId(channelId);
        item.setGain(gain.getInt(0));
        item.setSpeakMuteEnable(mute_enable.getInt(0) == 1);
        item.setIfPhase180(phase_180.getInt(0) == 1);
        // These two values later drive getChannelName, the link pairing, showAlert's check and the
        // saved speakIndex and speakType strings.
        int idxInt = gain_speaker_id.getInt(0);
        int typeInt = speaker_type.getInt(0);
        item.setSpeakIndex(idxInt);
        item.setSpeakType(typeInt);
        // Phase is read only for items that report isHasPhase(), so setPhase is not called for the
        // others.
        if (item.isHasPhase()) {
            int getPhase = JNAEffectRespCurv.INSTANCE.ndsp_audio_output_phase_get(channelId, phase);
            StringUtil.handlerJNA("ndsp_audio_output_phase_get", getPhase);
            item.setPhase(phase.getFloat(0));
        }
        // For example, index 2 with type 3 gives ch_router_fr_low.
        int channelName = getChannelName(idxInt, typeInt);
        item.setChannelName(channelName);
        // Logs the raw values in the order phase_180, gain, mute, index, type.
        LLog.e("out put： phase/gain/mute/idx/type", phase_180.getInt(0) + "/" + gain.getInt(0) + "/" + mute_enable.getInt(0) + "/" + idxInt + "/" + typeInt);
        return item;
    }

    /**
     * Maps a speaker position index and band type to a label string id. Indices 1 to 6 use the
     * type; indices 7 to 12 ignore it. For example, (1,4) gives ch_router_fl_mid_high, (3,6) gives
     * ch_router_sub_l, (3,4) has no case and stays ch_router_null, and any index above 12 also
     * stays null.
     */
    private int getChannelName(int index, int type) {
        // Fallback for every index or type combination that no case below handles.
        int _index = R.string.ch_router_null;
        switch (index) {
            case 0://null
                _index = R.string.ch_router_null;
                break;
            case 1://front_left
                switch (type) {
                    case 0: //L
                        _index = R.string.ch_router_fl_full;
                        break;
                    case 1: //LH
                        _index = R.string.ch_router_fl_high;
                        break;
                    case 2: //LM
                        _index = R.string.ch_router_fl_mid;
                        break;
                    case 3: //LL
                        _index = R.string.ch_router_fl_low;
                        break;
                    case 4: //LMH
                        _index = R.string.ch_router_fl_mid_high;
                        break;
                    case 5: //LML
                        _index = R.string.ch_router_fl_mid_low;
                        break;
                }
                break;
            case 2://front_right
                switch (type) {
                    case 0: //R
                        _index = R.string.ch_router_fr_full;
                        break;
                    case 1: //RH
                        _index = R.string.ch_router_fr_high;
                        break;
                    case 2: //RM
                        _index = R.string.ch_router_fr_mid;
                        break;
                    case 3: //RL
                        _index = R.string.ch_router_fr_low;
                        break;
                    case 4: //RMH
                        _index = R.string.ch_router_fr_mid_high;
                        break;
                    case 5: //RML
                        _index = R.string.ch_router_fr_mid_low;
                        break;
                }
                break;
            case 3://rear_left
                switch (type) {
                    case 0: //L
                        _index = R.string.ch_router_rl_full;
                        break;
                    case 1: //LH
                        _index = R.string.ch_router_rl_high;
                        break;
                    case 2: //LM
                        _index = R.string.ch_router_rl_mid;
                        break;
                    case 3: //LL
                        _index = R.string.ch_router_rl_low;
                        break;
                    case 5: //LML
                        _index = R.string.ch_router_rl_mid_low;
                        break;
                    // Type 6 under rear left, rear right and rear middle is how the subwoofer
                    // choices are encoded; selectRouter offers them as (3,6), (4,6) and (6,6).
                    case 6: //LS
                        _index = R.string.ch_router_sub_l;
                        break;
                }
                break;
            case 4://rear_right
                switch (type) {
                    case 0: //R
                        _index = R.string.ch_router_rr_full;
                        break;
                    case 1: //RH
                        _index = R.string.ch_router_rr_high;
                        break;
                    case 2: //RM
                        _index = R.string.ch_router_rr_mid;
                        break;
                    case 3: //RL
                        _index = R.string.ch_router_rr_low;
                        break;
                    case 5: //RML
                        _index = R.string.ch_router_rr_mid_low;
                        break;
                    case 6: //RS
                        _index = R.string.ch_router_sub_r;
                        break;
                }
                break;
            case 5://mono
                switch (type) {
                    case 0: //M
                        _index = R.string.ch_router_m_full;
                        break;
                    case 1: //MH
                        _index = R.string.ch_router_m_high;
                        break;
                    case 2: //MM
                        _index = R.string.ch_router_m_mid;
                        break;
                    case 3: //ML
                        _index = R.string.ch_router_m_low;
                        break;
                    case 4: //MMH
                        _index = R.string.ch_router_m_mid_high;
                        break;
                    case 5: //MML
                        _index = R.string.ch_router_m_mid_low;
                        break;
                }
                break;
            case 6://rear_middle
                switch (type) {
                    case 0: //MR
                        _index = R.string.ch_router_rm_full;
                        break;
                    case 1: //MRH
                        _index = R.string.ch_router_rm_high;
                        break;
                    case 2: //MRM
                        _index = R.string.ch_router_rm_mid;
                        break;
                    case 3: //MRL
                        _index = R.string.ch_router_rm_low;
                        break;
                    case 5: //MRML
                        _index = R.string.ch_router_rm_mid_low;
                        break;
                    case 6: //MRS
                        _index = R.string.ch_router_sub;
                        break;
                }
                break;
            // Indices 7 to 12 carry no band, so selectRouter always pairs them with type 0.
            case 7://surround_left
                _index = R.string.ch_router_surround_l;
                break;
            case 8://surround_right
                _index = R.string.ch_router_surround_r;
                break;
            case 9://车顶 前左
                _index = R.string.ch_router_t_fl;
                break;
            case 10://车顶 前右
                _index = R.string.ch_router_t_fr;
                break;
            case 11://车顶 后左
                _index = R.string.ch_router_t_rl;
                break;
            case 12://车顶 后右
                _index = R.string.ch_router_t_rr;
                break;
        }
        return _index;
    }

    /**
     * Delivered on the main thread, so the dialogs, the model and the child fragments are all
     * touched on that thread here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshData(MsgEvent msgEvent) {
        JSONObject data = msgEvent.getData();
        switch (msgEvent.getType()) {
            // Event 1008 opens the speaker-assignment dialog for the item's channel. It is ignored
            // while linked, so the linked pair cannot be reassigned until the link is removed.
            case 1008:
                if (ifLink) {
                    return;
                }
                ChannelItem _item = (ChannelItem) data.get("data");
                int channelId = _item.getChannelId();
                int index = _item.getSpeakIndex();
                int type = _item.getSpeakType();

                // Passes the clicked channel's id, not this.channelId, so assigning a speaker does
                // not change the selection.
                selectRouter(channelId, _item);

                // Runs while the dialog is still open; choosing an entry refreshes again with the
                // new assignment.
                refreshChannel();
                break;
            // Event 1007 carries an edited item plus a "type" that picks the device write: 0 none,
            // 1 gain, 2 phase, 3 phase-invert, gain and mute together. fastjson's getIntValue
            // yields 0 when "type" is absent, which means no write.
            case 1007:
                ChannelItem item = (ChannelItem) data.get("data");
                int setType = data.getIntValue("type");
                channelId = item.getChannelId();
                int _gain = item.getGain();
                boolean _phase180 = item.isIfPhase180();
                boolean _mute = item.isSpeakMuteEnable();
                // Copies the edited values into the model first, because setChannelItem writes
                // from mChannelItems and not from the event's item.
                mChannelItems[channelId].setIfPhase180(_phase180);
                mChannelItems[channelId].setSpeakMuteEnable(_mute);
                mChannelItems[channelId].setGain(_gain);
                mChannelItems[channelId].setIfSelected(true);
                setChannelItem(channelId, setType);
                // An edit to the selected channel only updates that channel's view. When linked
                // and the edit is a gain edit, it also spreads the gain across the pair.
                if (channelId == this.channelId) {

                    mFragments[channelId].setChannelItem(mChannelItems[channelId]);

                    if (ifLink && setType == 1) {

                        mChannelItems[channelId_src].setGain(_gain);
                        // Example with src 2 and dst 5: an edit on 5 was already written above, so
                        // 2 gets the gain and its own write here. An edit on 2 skips this write,
                        // and 5 gets the gain in its model and view.
                        if (channelId != channelId_src) {
                            setChannelItem(channelId_src, setType);
                            mFragments[channelId_src].setChannelItem(mChannelItems[channelId_src]);
                        }

                        // Skipped when the pair collapsed to a single channel, where src equals
                        // dst.
                        if (channelId_src != channelId_dst) {
                            if (channelId != channelId_dst) {
                                mChannelItems[channelId_dst].setGain(_gain);
                                mFragments[channelId_dst].setChannelItem(mChannelItems[channelId_dst]);
                            }
                        }
                    }
                } else {

                    // An edit on another channel makes that channel the selection and repeats the
                    // pairing search from getLinkState for it.
                    this.channelId = channelId;
                    for (int i = 0; i < mChannelItems.length; i++) {
                        mChannelItems[i].setIfSelected(false);
                    }
                    mChannelItems[channelId].setIfSelected(true);
                    if (ifLink) {

                        int speakType_src = mChannelItems[channelId].getSpeakType();
                        int speakIndex_src = mChannelItems[channelId].getSpeakIndex();
                        // Same default as in getLinkState: with no partner, both ends point at the
                        // newly selected channel.
                        channelId_dst = channelId_src = channelId;
                        if (speakIndex_src == 0) {
                            channelId_dst = channelId_src = channelId;
                        } else {
                            for (ChannelItem item1 : mChannelItems) {
                                int speakIndex_dst = item1.getSpeakIndex();
                                if (speakIndex_dst == 0) {
                                    continue;
                                }
                                int channelId_t = item1.getChannelId();
                                if (channelId_t == channelId) {
                                    continue;
                                }
                                int speakType_dst = item1.getSpeakType();
                                if (speakType_src == speakType_dst) {
                                    if (speakIndex_src == 1) {
                                        if (speakIndex_dst == 2) {
                                            if (ifL2R) {
                                                channelId_dst = channelId_t;
                                                channelId_src = channelId;
                                            } else {
                                                channelId_src = channelId_t;
                                                channelId_dst = channelId;
                                            }
                                        }
                                    } else if (speakIndex_src == 2) {
                                        if (speakIndex_dst == 1) {
                                            if (ifL2R) {
                                                channelId_dst = channelId;
                                                channelId_src = channelId_t;
                                            } else {
                                                channelId_src = channelId;
                                                channelId_dst = channelId_t;
                                            }
                                        }
                                    } else if (speakIndex_src == 3) {
                                        if (speakIndex_dst == 4) {
                                            if (ifL2R) {
                                                channelId_dst = channelId_t;
                                                channelId_src = channelId;
                                            } else {
                                                channelId_src = channelId_t;
                                                channelId_dst = channelId;
                                            }
                                        }
                                    } else if (speakIndex_src == 4) {
                                        if (speakIndex_dst == 3) {
                                            if (ifL2R) {
                                                channelId_dst = channelId;
                                                channelId_src = channelId_t;
                                            } else {
                                                channelId_src = channelId;
                                                channelId_dst = channelId_t;
                                            }
                                        }
                                    } else if (speakIndex_src == 8) {
                                        if (speakIndex_dst == 7) {
                                            if (ifL2R) {
                                                channelId_dst = channelId;
                                                channelId_src = channelId_t;
                                            } else {
                                                channelId_src = channelId;
                                                channelId_dst = channelId_t;
                                            }
                                        }
                                    } else if (speakIndex_src == 7) {
                                        if (speakIndex_dst == 8) {
                                            if (ifL2R) {
                                                channelId_dst = channelId_t;
                                                channelId_src = channelId;
                                            } else {
                                                channelId_src = channelId_t;
                                                channelId_dst = channelId;
                                            }
                                        }
                                    } else if (speakIndex_src == 9) {
                                        if (speakIndex_dst == 10) {
                                            if (ifL2R) {
                                                channelId_dst = channelId_t;
                                                channelId_src = channelId;
                                            } else {
                                                channelId_src = channelId_t;
                                                channelId_dst = channelId;
                                            }
                                        }
                                    } else if (speakIndex_src == 10) {
                                        if (speakIndex_dst == 9) {
                                            if (ifL2R) {
                                                channelId_dst = channelId;
                                                channelId_src = channelId_t;
                                            } else {
                                                channelId_src = channelId;
                                                channelId_dst = channelId_t;
                                            }
                                        }
                                    } else if (speakIndex_src == 11) {
                                        if (speakIndex_dst == 12) {
                                            if (ifL2R) {
                                                channelId_dst = channelId_t;
                                                channelId_src = channelId;
                                            } else {
                                                channelId_src = channelId_t;
                                                channelId_dst = channelId;
                                            }
                                        }
                                    } else if (speakIndex_src == 12) {
                                        if (speakIndex_dst == 11) {
                                            if (ifL2R) {
                                                channelId_dst = channelId;
                                                channelId_src = channelId_t;
                                            } else {
                                                channelId_src = channelId;
                                                channelId_dst = channelId_t;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // Here the gain goes to both ends of the pair for any setType, in the
                        // model only; no device write is made for the partner in this branch.
                        mChannelItems[channelId_src].setGain(_gain);
                        mChannelItems[channelId_src].setIfSelected(true);
                        mChannelItems[channelId_dst].setGain(_gain);
                        mChannelItems[channelId_dst].setIfSelected(true);
                    }
                    // Pushes the new selection and gains to every child and saves the assignment
                    // strings.
                    refreshChannel();
                }
                break;
            // Events 1013 and 1027 both reload from the device, but only while the fragment is
            // visible and after the first load has been queued.
            case 1013:
                if (!hidden && ifFirstLoad) {
                    getChannel();
                }
                break;
            case 1027:
                if (!hidden && ifFirstLoad) {
                    getChannel();
                }
                break;
        }

    }

    /**
     * Writes one channel's model values to the device, choosing the call by type. The caller must
     * update mChannelItems[id] first, as the 1007 handler does.
     */
    private void setChannelItem(int id, int type) {
        if (type == 0) {
            return;
        }
        ChannelItem channelItem = mChannelItems[id];
        // The gain and phase writes go through NdspUtils on the calling thread, which is the main
        // thread when called from refreshData.
        if (type == 1) {//增益
            NdspUtils.getInstance().ndsp_audio_output_gain_set(channelItem);
        } else if (type == 2) {//相位
            if (channelItem.isHasPhase()) {
                NdspUtils.getInstance().ndsp_audio_output_phase_set(channelItem);
            }
        } else if (type == 3) {//反相、增益、静音
            // Type 3 sends phase-invert, gain and mute in one native call on the pool, with the
            // two flags passed as 1 or 0.
            mThreadPoolUtils.execute(new Runnable() {
                @Override
                public void run() {
                    // The fields are read when the task runs, so a model change made between
                    // queueing and running is what gets sent.
                    int LRMS = channelItem.getChannelId();
                    boolean isChange = channelItem.isIfPhase180();
                    int left = channelItem.getGain();
                    boolean mute = channelItem.isSpeakMuteEnable();
                    StringUtil.handlerJNA("ndsp_audio_output_gain_set_linear", JNAEffectRespCurv.INSTANCE.ndsp_audio_output_gain_set_linear(LRMS, isChange ? 1 : 0, left, mute ? 1 : 0));
                }
            });
        }
    }

    /**
     * Sends the model item for this id through NdspUtils' copy variant of the gain write.
     */
    private void setChannelItem_copy(int id) {
        ChannelItem channelItem = mChannelItems[id];
        NdspUtils.getInstance().ndsp_audio_output_gain_set_copy(channelItem);
    }

    /**
     * Builds the list of speaker choices for one channel. The NULL choice comes first, and each
     * section title is a ChannelItem with index 0 and type 0 carrying only a label. Picking an
     * entry stores its index and type in the model and on the device.
     */
    private void selectRouter(final int channelId, ChannelItem channelItem_old) {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View inflate = LayoutInflater.from(activity).inflate(R.layout.dialog_list_view, null);
        TextView title = inflate.findViewById(R.id.tv_list_view_title);
        RecyclerView recyclerView = inflate.findViewById(R.id.recyclerview);
        List<ChannelItem> list = new ArrayList<>();
        builder.setView(inflate);
        builder.setTitle("");

        AlertDialog alertDialog = builder.create();
        // First entry is the unassigned choice, (0,0), labelled ch_router_null.
        list.add(new ChannelItem(getChannelName(0, 0), 0, 0));//NULL

        // The roof entries, indices 9 to 12, are offered only when Constant.isQiYin is true.
        if (Constant.isQiYin) {
            list.add(new ChannelItem(R.string.ch_router_top, 0, 0));
            list.add(new ChannelItem(getChannelName(9, 0), 9, 0));//车顶
            list.add(new ChannelItem(getChannelName(10, 0), 10, 0));//车顶
            list.add(new ChannelItem(getChannelName(11, 0), 11, 0));//车顶
            list.add(new ChannelItem(getChannelName(12, 0), 12, 0));//车顶
        }

        list.add(new ChannelItem(R.string.ch_router_front, 0, 0));
        list.add(new ChannelItem(getChannelName(1, 0), 1, 0));//fl
        list.add(new ChannelItem(getChannelName(1, 1), 1, 1));
        list.add(new ChannelItem(getChannelName(1, 2), 1, 2));
        list.add(new ChannelItem(getChannelName(1, 3), 1, 3));
        list.add(new ChannelItem(getChannelName(1, 4), 1, 4));
        list.add(new ChannelItem(getChannelName(1, 5), 1, 5));

        list.add(new ChannelItem(getChannelName(2, 0), 2, 0));//fr
        list.add(new ChannelItem(getChannelName(2, 1), 2, 1));
        list.add(new ChannelItem(getChannelName(2, 2), 2, 2));
        list.add(new ChannelItem(getChannelName(2, 3), 2, 3));
        list.add(new ChannelItem(getChannelName(2, 4), 2, 4));
        list.add(new ChannelItem(getChannelName(2, 5), 2, 5));


        list.add(new ChannelItem(R.string.ch_router_rear, 0, 0));
        list.add(new ChannelItem(getChannelName(3, 0), 3, 0));//rl
        list.add(new ChannelItem(getChannelName(3, 1), 3, 1));
        list.add(new ChannelItem(getChannelName(3, 2), 3, 2));
        list.add(new ChannelItem(getChannelName(3, 3), 3, 3));
        // Rear left and rear right offer no type 4, matching getChannelName, which has no mid-high
        // label for indices 3 and 4.
        list.add(new ChannelItem(getChannelName(3, 5), 3, 5));

        list.add(new ChannelItem(getChannelName(4, 0), 4, 0));//rr
        list.add(new ChannelItem(getChannelName(4, 1), 4, 1));
        list.add(new ChannelItem(getChannelName(4, 2), 4, 2));
        list.add(new ChannelItem(getChannelName(4, 3), 4, 3));
        list.add(new ChannelItem(getChannelName(4, 5), 4, 5));

        list.add(new ChannelItem(R.string.ch_router_center, 0, 0));
        // With Constant.isQiYin, center offers all six bands in type order 0 to 5. Otherwise it
        // offers only high, low and full, in that order.
        if (Constant.isQiYin) {
            list.add(new ChannelItem(getChannelName(5, 0), 5, 0));//mid
            list.add(new ChannelItem(getChannelName(5, 1), 5, 1));//mid
            list.add(new ChannelItem(getChannelName(5, 2), 5, 2));//mid
            list.add(new ChannelItem(getChannelName(5, 3), 5, 3));//mid
            list.add(new ChannelItem(getChannelName(5, 4), 5, 4));//mid
            list.add(new ChannelItem(getChannelName(5, 5), 5, 5));//mid
        } else {
            list.add(new ChannelItem(getChannelName(5, 1), 5, 1));//mid
            list.add(new ChannelItem(getChannelName(5, 3), 5, 3));//mid
            list.add(new ChannelItem(getChannelName(5, 0), 5, 0));//mid
        }

        list.add(new ChannelItem(R.string.ch_router_subwoofer, 0, 0));
        // The subwoofer choices reuse rear left, rear right and rear middle with type 6.
        list.add(new ChannelItem(getChannelName(3, 6), 3, 6));//sub_rl
        list.add(new ChannelItem(getChannelName(4, 6), 4, 6));//sub_rr
        list.add(new ChannelItem(getChannelName(6, 6), 6, 6));//sub

        list.add(new ChannelItem(R.string.ch_router_surround, 0, 0));
        list.add(new ChannelItem(getChannelName(7, 0), 7, 0));//sl
        list.add(new ChannelItem(getChannelName(8, 0), 8, 0));//sr


        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(activity));
        ItemSelectAdapter adapter = new ItemSelectAdapter(R.layout.item_listview, list, activity);
        adapter.addChildClickViewIds(R.id.btn_item, R.id.tv_item_label);
        // The adapter gets the current items and the channel's old item alongside the choice list.
        adapter.setChannelItems(mChannelItems);
        adapter.setChannelItem(channelItem_old);
        adapter.setOnItemChildClickListener((baseQuickAdapter, view, i) -> {
            switch (view.getId()) {
                case R.id.btn_item:
                    // The model is updated at once on the main thread, so refreshChannel below
                    // already shows and saves the new label, index and type.
                    mChannelItems[channelId].setChannelName(list.get(i).getChannelName());
                    mChannelItems[channelId].setSpeakType(list.get(i).getSpeakType());
                    mChannelItems[channelId].setSpeakIndex(list.get(i).getSpeakIndex());
                    // The native write runs on its own thread and is not awaited; the list it
                    // reads is not changed after the dialog is built.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            JNAEffectRespCurv.INSTANCE.ndsp_audio_output_speaker_set(channelId, list.get(i).getSpeakIndex(), list.get(i).getSpeakType());
                        }
                    }).start();
                    refreshChannel();
                    alertDialog.dismiss();
                    break;
            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(activity, DividerItemDecoration.VERTICAL));
        title.setText(activity.getString(R.string.ch_router_title));
        alertDialog.show();
        // Width is 250 dp converted to pixels, set after show() once the window exists.
        alertDialog.getWindow().setLayout(StringUtil.dip2px(activity, 250), WindowManager.LayoutParams.WRAP_CONTENT);
    }

    //保存当前的设置状态
    private void refreshChannel() {
        // Serialises every item's type and index as comma-separated strings. For example, three
        // items with types 0, 1, 3 and indices 1, 2, 0 save "0,1,3" and "1,2,0".
        StringBuilder speakType = new StringBuilder();
        StringBuilder speakIndex = new StringBuilder();
        // Assumes mChannelItems is loaded and no longer than mFragments; every call in this class
        // comes from the main thread.
        for (int i = 0; i < mChannelItems.length; i++) {
            int index = mChannelItems[i].getSpeakIndex();
            int type = mChannelItems[i].getSpeakType();
            speakType.append(type);
            speakIndex.append(index);
            if (i < mChannelItems.length - 1) {
                speakType.append(",");
                speakIndex.append(",");
            }
            // Child i always receives item i, because both arrays are indexed by channel id.
            mFragments[i].setChannelItem(mChannelItems[i]);
            // Only child 10 receives the bridge flag, and only when Constant.isQiYin is true.
            if (Constant.isQiYin) {
                if (i == 10) {
                    mFragments[i].setBridge(ifBridge);
                }
            }
        }
        mDataManager.saveStringData("speakType", speakType.toString());
        mDataManager.saveStringData("speakIndex", speakIndex.toString());
    }

    //显示连接通道的配置
    private void showAlert() {

        // Before offering a direction, checks that at least one pair exists: two items with the
        // same type and partner indices. For example, items (1,3) and (2,3) qualify, while a
        // single front-left item does not.
        int index_dst = 0;

        int index_src = 0;

        boolean ifHasChannelJoint = false;
        for (int i = 0; i < mChannelItems.length; i++) {
            int speakType_src = mChannelItems[i].getSpeakType();
            int speakIndex_src = mChannelItems[i].getSpeakIndex();
            // Reset for each outer item, so a pair found for an earlier item does not count for a
            // later one.
            index_dst = index_src = i;
            for (int j = 0; j < mChannelItems.length; j++) {
                if (i == j) {
                    continue;
                }
                int speakType_dst = mChannelItems[j].getSpeakType();
                int speakIndex_dst = mChannelItems[j].getSpeakIndex();
                // Sources 10 and 12 have no branch, but the pairs 9/10 and 11/12 are still found
                // when the outer loop reaches 9 or 11.
                if (speakType_src == speakType_dst) {
                    if (speakIndex_src == 1) {
                        if (speakIndex_dst == 2) {
                            index_dst = j;
                            index_src = i;
                        }
                    } else if (speakIndex_src == 2) {
                        if (speakIndex_dst == 1) {
                            index_dst = j;
                            index_src = i;
                        }
                    } else if (speakIndex_src == 3) {
                        if (speakIndex_dst == 4) {
                            index_dst = j;
                            index_src = i;
                        }
                    } else if (speakIndex_src == 4) {
                        if (speakIndex_dst == 3) {
                            index_dst = j;
                            index_src = i;
                        }
                    } else if (speakIndex_src == 8) {
                        if (speakIndex_dst == 7) {
                            index_dst = j;
                            index_src = i;
                        }
                    } else if (speakIndex_src == 7) {
                        if (speakIndex_dst == 8) {
                            index_dst = j;
                            index_src = i;
                        }
                    } else if (speakIndex_src == 9) {
                        if (speakIndex_dst == 10) {
                            index_dst = j;
                            index_src = i;
                        }
                    } else if (speakIndex_src == 11) {
                        if (speakIndex_dst == 12) {
                            index_dst = j;
                            index_src = i;
                        }
                    }
                    // Once any pair is found, the flag stays true; the remaining loops do not
                    // change the outcome.
                    if (index_src != index_dst) {
                        ifHasChannelJoint = true;
                    }
                }
            }
        }

        // With no pair, only a toast is shown and the joint is not changed.
        if (!ifHasChannelJoint) {
            showToast(activity.getString(R.string.no_channel_for_joint));
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View inflate = LayoutInflater.from(activity).inflate(R.layout.dialog_list_view, null);
        TextView title = inflate.findViewById(R.id.tv_list_view_title);
        RecyclerView recyclerView = inflate.findViewById(R.id.recyclerview);
        builder.setView(inflate);
        builder.setTitle("");

        AlertDialog alertDialog = builder.create();

        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(activity));
        List<InputSource> list = new ArrayList<>();
        // Choices sit at positions 0 and 1; copyL2R turns the clicked position into joint value 1
        // or 2.
        list.add(new InputSource(activity.getString(R.string.link_l_to_r), 0));
        list.add(new InputSource(activity.getString(R.string.link_r_to_l), 1));

        ItemAdapter adapter = new ItemAdapter(R.layout.item_listview, list);
        adapter.addChildClickViewIds(R.id.btn_item);
        adapter.setOnItemChildClickListener((baseQuickAdapter, view, i) -> {
            copyL2R(i);
            alertDialog.dismiss();
        });

        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(activity, DividerItemDecoration.VERTICAL));
        title.setText(activity.getString(R.string.link_title));
        alertDialog.show();
        alertDialog.getWindow().setLayout(StringUtil.dip2px(activity, 250), WindowManager.LayoutParams.WRAP_CONTENT);
    }

    //左右声道复制值
    private void copyL2R(int i) {
        // Runs on a new thread: it sets the flags, writes the joint value (position 0 gives 1,
        // position 1 gives 2), then reloads. getLinkState reads the joint back and overwrites
        // ifLink and ifL2R from the device.
        new Thread(() -> {
            ifLink = true;
            JNAEffectRespCurv.INSTANCE.ndsp_output_joint_set(i + 1);
            if (i == 0) {
                ifL2R = true;
            } else {
                ifL2R = false;
            }
            // getChannel queues the reload on the pool, so this thread ends straight after the
            // joint write.
            getChannel();
        }).start();
    }

    /**
     * Stores the link flags, then on the main thread selects both ends of the current pair,
     * updates the link button and refreshes the children and saved strings.
     */
    private void copyGain() {
        mDataManager.saveBooleanTempData("ifLink", ifLink);
        mDataManager.saveBooleanTempData("ifL2R", ifL2R);
        activity.runOnUiThread(() -> {
            mChannelItems[channelId_src].setIfSelected(true);
            mChannelItems[channelId_dst].setIfSelected(true);
            mBtnLink.setSelected(ifLink);
            refreshChannel();
        });
    }
}
