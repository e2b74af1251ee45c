/*
 * Hosts one EQ channel fragment per band and shows the selected band's frequency, gain or Q. It
 * turns button presses into MsgEvent posts on EventBus: 1001 switches mode, 1002 toggles bypass,
 * 1003 changes which parameter is selected, 1004 sets a new value and 1009 resets. State comes
 * back in through setBqfItems, setEqType and setEqEnable, and this fragment never changes mBqfItem
 * itself. setBqfItems must run before the up, down, add and sub buttons are used, because they all
 * read mBqfItem. Long presses start a background loop that repeats add or sub until the touch
 * listener clears the shared onClick flag.
 */
package com.sz.nakamichi.ui.fragment;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.fastjson.JSONObject;
import com.sz.nakamichi.R;
import com.sz.nakamichi.ui.MainActivity;
import com.sz.ndspadf.Constant;
import com.sz.ndspadf.base.BaseFragment;
import com.sz.ndspadf.bean.BqfItem;
import com.sz.ndspadf.bean.MsgEvent;
import com.sz.ndspadf.uitls.LLog;
import com.sz.ndspadf.uitls.StringUtil;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

public class EQSetUpFragment extends BaseFragment {
    @BindView(R.id.peq_scrollview)
    public HorizontalScrollView mPeqScrollview;
    @BindView(R.id.btn_peq_up)
    public Button                 mPeqUpBtn;
    @BindView(R.id.btn_peq_add)
    public Button                 mPeqAddBtn;
    @BindView(R.id.btn_peq_sub)
    public Button                 mPeqSubBtn;
    @BindView(R.id.btn_peq_down)
    public Button                 mPeqDownBtn;
    @BindView(R.id.btn_eq_pass)
    public Button                 mEqPassBtn;
    @BindView(R.id.btn_peq_mode)
    public Button                 mPeqModeBtn;
    @BindView(R.id.btn_eq_reset)
    public Button                 mEqResetBtn;
    @BindView(R.id.tv_peq_params)
    public TextView               mPeqParamsTv;
    @BindView(R.id.tv_bypass_cover_1)
    public Button mTvBypassCover1;
    @BindView(R.id.tv_bypass_cover)
    public Button mTvBypassCover;

    /**
     * 33 containers: the first 31 are band slots and the last two are the low and high filter
     * slots. initializeAdvance always places the last two bands in these two filter slots,
     * whatever the value of LINE_NUM.
     */
    private final int[] mChannelIDs = {R.id.layout_track_peq_1, R.id.layout_track_peq_2,
            R.id.layout_track_peq_3, R.id.layout_track_peq_4, R.id.layout_track_peq_5,
            R.id.layout_track_peq_6, R.id.layout_track_peq_7, R.id.layout_track_peq_8,
            R.id.layout_track_peq_9, R.id.layout_track_peq_10, R.id.layout_track_peq_11,
            R.id.layout_track_peq_12, R.id.layout_track_peq_13, R.id.layout_track_peq_14,
            R.id.layout_track_peq_15, R.id.layout_track_peq_16, R.id.layout_track_peq_17,
            R.id.layout_track_peq_18, R.id.layout_track_peq_19, R.id.layout_track_peq_20,
            R.id.layout_track_peq_21, R.id.layout_track_peq_22, R.id.layout_track_peq_23,
            R.id.layout_track_peq_24, R.id.layout_track_peq_25, R.id.layout_track_peq_26,
            R.id.layout_track_peq_27, R.id.layout_track_peq_28, R.id.layout_track_peq_29,
            R.id.layout_track_peq_30, R.id.layout_track_peq_31, R.id.layout_track_filter_l,
            R.id.layout_track_filter_h};
    /**
     * Sized to mChannelIDs.length, but only the first LINE_NUM entries get a fragment. setBqfItems
     * indexes this array by band position, so bqfItems may hold at most LINE_NUM items.
     */
    private EQChannelFragment[] mEQChannelFragments;
    /**
     * The item flagged isIfSelected in the latest setBqfItems call. The buttons read its ID,
     * channel and selectType when they build events, so it is null until the first call.
     */
    public BqfItem mBqfItem;
    /**
     * Set by setBqfItems and setEqEnable. When false, gain stepping starts from 0 and the gain
     * display shows 0.
     */
    private boolean eqEnable;
    /**
     * 0 or 1, as passed to setEqType. The mode button posts the other value but does not change
     * this field.
     */
    private int eq_type;
    /**
     * Shared between the touch listeners on the UI thread and the repeat loops. A long press sets
     * it, and ACTION_UP or ACTION_CANCEL clears it.
     */
    private boolean onClick;
    /**
     * Repeat loop for the sub button. mThread1 is the matching loop for the add button.
     */
    private Thread mThread;
    private Thread mThread1;
    /**
     * Counts steps since the last reset and sets the gain step size. Steps 1–20 move by 0.1, steps
     * 21–100 by 0.3 and later steps by 1. For example, the 25th repeat lowers 2.0 to 1.7.
     */
    private long time_press;
    /**
     * Scratch value that holds the new parameter until changeSelectValue posts it.
     */
    private float mValue;

    @Override
    protected int[] getLayoutResource() {
        return new int[]{R.layout.fragment_eqsetup};
    }

    @Override
    protected void initializeAdvance(Bundle savedInstanceState) {
            mEQChannelFragments = new EQChannelFragment[mChannelIDs.length];
            FragmentManager mFragmentManager = getChildFragmentManager();
            FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
            // Band i below LINE_NUM-2 goes into container i, and bands LINE_NUM-2 and LINE_NUM-1
            // go into the low and high filter containers. Container indices from LINE_NUM upward
            // have their views set to GONE.
            for (int i = 0; i < mChannelIDs.length; i++) {
                if (i < Constant.LINE_NUM-2) {
                    EQChannelFragment eqChannelFragment = new EQChannelFragment();
                    mEQChannelFragments[i] = eqChannelFragment;
                    fragmentTransaction.add(mChannelIDs[i], eqChannelFragment);
                } else if(i==Constant.LINE_NUM-2){
                    EQChannelFragment eqChannelFragment = new EQChannelFragment();
                    mEQChannelFragments[i] = eqChannelFragment;
                    fragmentTransaction.add(mChannelIDs[mChannelIDs.length-2], eqChannelFragment);
                }else if(i==Constant.LINE_NUM-1){
                    EQChannelFragment eqChannelFragment = new EQChannelFragment();
                    mEQChannelFragments[i] = eqChannelFragment;
                    fragmentTransaction.add(mChannelIDs[mChannelIDs.length-1], eqChannelFragment);
                }
                else {
                    activity.findViewById(mChannelIDs[i]).setVisibility(View.GONE);
                }
            }
            // One transaction adds every child fragment. The commit is asynchronous, so the
            // children attach later, not within this method.
            fragmentTransaction.commit();


        // Posts the opposite of eq_type. The button only changes its look when setEqType is called
        // back with the new mode.
        mPeqModeBtn.setOnClickListener(view->{
            int type = eq_type == 0 ? 1 : 0;
            LLog.e("eq_type", type + "");
            MsgEvent msgEvent = new MsgEvent();
            JSONObject data = new JSONObject();
            data.put("type", type);
            msgEvent.setData(data);
            msgEvent.setType(1001);
            EventBus.getDefault().post(msgEvent);
        });
        // A single tap resets the counter so the gain step is the smallest, 0.1.
        mPeqAddBtn.setOnClickListener(view -> {
            time_press = 0;
            btn_peq_add();
        });
        mPeqSubBtn.setOnClickListener(view -> {
            time_press = 0;
            btn_peq_sub();
        });
        // Returning false leaves the long press unconsumed, so the view's click handling still
        // runs on release.
        mPeqSubBtn.setOnLongClickListener(view -> {
            onClick = true;
            // Repeats one step every 100 ms until the touch listener sees ACTION_UP or
            // ACTION_CANCEL and clears onClick. An interrupt only cuts the current sleep short;
            // the loop keeps running while onClick is true.
            mThread = new Thread(() -> {
                // Resets the counter inside the thread so the loop starts from the smallest gain
                // step and speeds up from there.
                time_press = 0;
                while (onClick) {
                    btn_peq_sub();
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            });
            mThread.start();
            return false;
        });
        mPeqAddBtn.setOnLongClickListener(view -> {
            onClick = true;
            // Same loop as the sub button's, but it calls btn_peq_add and is tracked in mThread1.
            mThread1 = new Thread(() -> {
                time_press = 0;
                while (onClick) {
                    btn_peq_add();
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            });
            mThread1.start();
            return false;
        });
        // Returns false so the button's own click and long-click detection still receive every
        // event.
        mPeqAddBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Release or cancel ends the add loop at its next check of onClick. The interrupt
                // only wakes it from its current 100 ms sleep.
                if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                    if (mThread1 != null) {
                        mThread1.interrupt();
                    }
                    onClick = false;
                    time_press = 0;
                }
                return false;
            }
        });mPeqSubBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Stops the sub loop the same way. It does not reset time_press here; the next
                // click or loop start does that.
                if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                    onClick=false;
                    if (mThread!= null) {
                        mThread.interrupt();
                    }
                }
                return false;
            }
        });

    }
    /**
     * Asks for confirmation first. Yes posts type 1009 with no data, and No only closes the
     * dialog.
     */
    @OnClick(R.id.btn_eq_reset)
    public void btn_eq_reset(){
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View inflate = LayoutInflater.from(activity).inflate(R.layout.dialog_message, null);
        TextView msg = inflate.findViewById(R.id.tv_message_title);
        Button btn_yes = inflate.findViewById(R.id.btn_msg_yes);
        Button btn_no = inflate.findViewById(R.id.btn_msg_no);
        msg.setText(activity.getString(R.string.eq_reset_title));
        builder.setView(inflate);
        builder.setTitle("");
        AlertDialog alertDialog = builder.create();
        btn_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                //清空
                MsgEvent msgEvent = new MsgEvent();
                msgEvent.setType(1009);
                EventBus.getDefault().post(msgEvent);

                alertDialog.dismiss();
            }
        });
        btn_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
        // Sets the width to 320 dp, converted to pixels, after show() so it applies to the window
        // that now exists. The height wraps the content.
        alertDialog.getWindow().setLayout(StringUtil.dip2px(activity, 320), ViewGroup.LayoutParams.WRAP_CONTENT);

    }

    /**
     * Has no effect on the two filter bands. For the others it cycles the selected parameter
     * backwards: 1 becomes 3, 3 becomes 2 and 2 becomes 1.
     */
    @OnClick(R.id.btn_peq_up)
    public void btn_peq_up(){
        int id = mBqfItem.getID();
        if (id >= Constant.LINE_NUM - 2) {
            return;
        }
        int selectType = mBqfItem.getSelectType();
        if (selectType == 1) {
            selectType = 3;
        } else {
            selectType--;
        }
        changeSelectType(selectType);
    }

    /**
     * Posts type 1003 with the new selectType and the band's ID and channel. mBqfItem stays
     * unchanged until setBqfItems delivers fresh data.
     */
    private void changeSelectType(int selectType) {
        MsgEvent msgEvent = new MsgEvent();
        msgEvent.setType(1003);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("selectType", selectType);
        jsonObject.put("ID", mBqfItem.getID());
        jsonObject.put("channelID", mBqfItem.getCh());
        msgEvent.setData(jsonObject);
        EventBus.getDefault().post(msgEvent);
    }

    /**
     * Posts type 1004. The value is tagged with the band's current selectType, so the receiver
     * knows which parameter it replaces.
     */
    private void changeSelectValue(float value) {
        MsgEvent msgEvent = new MsgEvent();
        msgEvent.setType(1004);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("selectType", mBqfItem.getSelectType());
        jsonObject.put("ID", mBqfItem.getID());
        jsonObject.put("channelID", mBqfItem.getCh());
        jsonObject.put("value", value);
        msgEvent.setData(jsonObject);
        EventBus.getDefault().post(msgEvent);
    }

    /**
     * Cycles the other way: 1 becomes 2, 2 becomes 3 and 3 becomes 1. It also skips the two filter
     * bands.
     */
    @OnClick(R.id.btn_peq_down)
    public void btn_peq_down(View v) {
        int id = mBqfItem.getID();
        if (id >= Constant.LINE_NUM - 2) {
            return;

        }
        int selectType = mBqfItem.getSelectType();
        if (selectType == 3) {
            selectType = 1;
        } else {
            selectType++;
        }
        changeSelectType(selectType);
    }

    /**
     * The prompt depends on whether the button is selected. Yes posts 1002 with eqEnable set to
     * the button's selected state as read at that moment.
     */
    @OnClick(R.id.btn_eq_pass)
    public void btn_eq_pass(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View inflate = LayoutInflater.from(activity).inflate(R.layout.dialog_message, null);
        TextView msg = inflate.findViewById(R.id.tv_message_title);
        Button btn_yes = inflate.findViewById(R.id.btn_msg_yes);
        Button btn_no = inflate.findViewById(R.id.btn_msg_no);
        if (mEqPassBtn.isSelected()) {
            msg.setText(activity.getString(R.string.dialog_sfztsyjh));
        } else {
            msg.setText(activity.getString(R.string.dialog_sfhfsyjh));
        }
        builder.setView(inflate);
        builder.setTitle("");
        AlertDialog alertDialog = builder.create();
        btn_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MsgEvent msgEvent = new MsgEvent();
                msgEvent.setType(1002);
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("eqEnable", mEqPassBtn.isSelected());
                msgEvent.setData(jsonObject);
                EventBus.getDefault().post(msgEvent);
                alertDialog.dismiss();
            }
        });
        btn_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
        alertDialog.getWindow().setLayout(StringUtil.dip2px(activity, 320), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Lowers the selected parameter by one step and posts it. The gain and Q branches return
     * without posting when no change is possible.
     */
    public void btn_peq_sub() {
        time_press = time_press + 1;
        switch (mBqfItem.getSelectType()) {
            case 1: {
                // Frequency: above 100 it drops by 1%, so 1000 becomes 990; otherwise it drops by
                // 1, with a floor of 20. The low filter band, ID LINE_NUM-2, also may not fall
                // below MainActivity's gethFreq value.
                mValue = mBqfItem.getFreq();
                if (mValue <= 20) {
                    mValue = 20;
                }
                if (mValue > 100) {
                    mValue = mValue - mValue / 100;
                } else {
                    mValue = mValue - 1;
                }
                if (mValue < 20) {
                    mValue = 20;
                }
                if (mBqfItem.getID() == Constant.LINE_NUM - 2) {
                    float v = ((MainActivity) activity).gethFreq();
                    if (mValue <= v) {
                        mValue = v;
                    }
                }
            }
            break;

            case 2: {
                // Gain starts from 0 when the band or the EQ is disabled. Filter types for which
                // ifGainEnable is false post nothing.
                mValue = mBqfItem.getGain();
                int type = mBqfItem.getType();
                if (mBqfItem.getEnable() != 1) {
                    mValue = 0f;
                }
                if (!eqEnable) {
                    mValue = 0;
                }
                if (!StringUtil.ifGainEnable(type)) {
                    return;
                }
                if (mValue <= Constant.MIN_GAIN_VALUE) {
                    mValue = Constant.MIN_GAIN_VALUE;

                }
                if (time_press > 100) {
                    mValue = mValue - 1;
                } else if (time_press > 20) {
                    mValue = mValue - 0.3f;
                } else {
                    mValue = mValue - 0.1f;
                }

                if (mValue < Constant.MIN_GAIN_VALUE) {
                    mValue = Constant.MIN_GAIN_VALUE;
                }
                // Rounds to one decimal. For example, -3.04 becomes round(-30.4) = -30, which is
                // formatted as "-3.0" and parsed back. Locale.US forces a dot so that parseFloat
                // accepts the string.
                mValue = Math.round(mValue * 10);
                DecimalFormat df = new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.US));
                String format = df.format(mValue / 10);
                mValue = Float.parseFloat(format);
            }
            break;
            case 3: {
                // Q moves along the fixed list_Q table. At index 0 or below it returns without
                // posting.
                mValue = mBqfItem.getQ();
                int qIndex = Constant.getQIndex(mValue);
                if (qIndex <= 0) {
                    mValue = Constant.list_Q[0];
                    return;
                }
                qIndex--;
                mValue = Constant.list_Q[qIndex];
            }
            break;

        }
        changeSelectValue(mValue);
    }

    /**
     * Raises the selected parameter by one step and posts it, mirroring btn_peq_sub. The freq,
     * gain and Q branches each return without posting when the value is already at its top limit.
     */
    public void btn_peq_add() {
        time_press = time_press + 1;
        switch (mBqfItem.getSelectType()) {
            case 1: {
                // Frequency: above 100 it rises by 1%, so 1000 becomes 1010; otherwise it rises by
                // 1, for example 50 to 51. It is capped at MaxFreq. The high filter band, ID
                // LINE_NUM-1, is also capped at MainActivity's getlFreq value.
                mValue = mBqfItem.getFreq();
                LLog.e("bqf", mValue + "");
                if (mValue >= Constant.MaxFreq()) {
                    mValue = Constant.MaxFreq();
                    return;
                }

                if (mValue > 100) {
                    mValue = mValue + mValue / 100;
                } else {
                    mValue = mValue + 1;
                }
                if (mValue > Constant.MaxFreq()) {
                    mValue = Constant.MaxFreq();
                }

                if (mBqfItem.getID() == Constant.LINE_NUM - 1) {
                    float v = ((MainActivity) activity).getlFreq();
                    if (mValue >= v) {
                        mValue = v;
                    }
                }
                LLog.e("bqf", mValue + "");
            }
            break;

            case 2: {
                mValue = mBqfItem.getGain();
                if (mBqfItem.getEnable() != 1) {
                    mValue = 0f;
                }
                if (!eqEnable) {
                    mValue = 0;
                }
                int type = mBqfItem.getType();
                if (!StringUtil.ifGainEnable(type)) {
                    return;
                }
                // At MAX_GAIN_VALUE it returns before posting. A step that overshoots is clamped
                // to the maximum and then rounded to one decimal, as in btn_peq_sub.
                if (mValue >= Constant.MAX_GAIN_VALUE) {
                    mValue = Constant.MAX_GAIN_VALUE;
                    return;
                }
                if (time_press > 100) {
                    mValue = mValue + 1;
                } else if (time_press > 20) {
                    mValue = mValue + 0.3f;
                } else {
                    mValue = mValue + 0.1f;
                }

                if (mValue > Constant.MAX_GAIN_VALUE) {
                    mValue = Constant.MAX_GAIN_VALUE;
                }
                mValue = Math.round(mValue * 10);
                DecimalFormat df = new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.US));
                String format = df.format(mValue / 10);
                mValue = Float.parseFloat(format);
            }
            break;
            case 3: {
                // At the last list_Q index it returns without posting; otherwise it posts the next
                // table entry.
                mValue = mBqfItem.getQ();
                int qIndex = Constant.getQIndex(mValue);
                if (qIndex >= Constant.list_Q.length - 1) {
                    mValue = Constant.list_Q[Constant.list_Q.length - 1];
                    return;
                }
                qIndex++;
                mValue = Constant.list_Q[qIndex];
            }
            break;

        }
        changeSelectValue(mValue);
    }

    /**
     * 设置数据
     */
    public void setBqfItems(BqfItem[] bqfItems, boolean eqEnable) {
        // Item i must belong to channel fragment i. passSelected stays true only while every
        // enabled band except the last two has zero gain and a type that supports gain.
        this.eqEnable = eqEnable;
        boolean passSelected = true;
        for (int i = 0; i < bqfItems.length; i++) {
            BqfItem bqfItem = bqfItems[i];
            if (i < bqfItems.length - 2) {
                if (bqfItem.getEnable() == 1) {
                    if (bqfItem.getGain() != 0)
                        passSelected = false;
                    int type = bqfItem.getType();
                    if (!StringUtil.ifGainEnable(type)) {
                        passSelected = false;
                    }
                }
            }
            // If several items are flagged, the last one wins. If none is flagged, the previous
            // selection is kept.
            if (bqfItem.isIfSelected()) {
                mBqfItem = bqfItem;
            }
            mEQChannelFragments[i].setBqf(bqfItem, eqEnable);
        }
        // Selected (offering "Bypass") only when the EQ is enabled and at least one band is not
        // flat. Otherwise the button reads "Restore".
        mEqPassBtn.setSelected(eqEnable && !passSelected);
        mEqPassBtn.setText(eqEnable ? passSelected ? activity.getString(R.string.Restore_EQ) : activity.getString(R.string.Bypass_EQ) : activity.getString(R.string.Restore_EQ));
        changUI();
    }

    /**
     * 更新UI
     */
    private void changUI() {
        // The two filter bands always show frequency, whatever selectType is. For example, 12500
        // shows as "12.5kHz", 1250 as "1.25kHz" and 1000 as "1000Hz". These formats use the
        // default locale, so the decimal separator may vary.
        String paramStr = "";
        if (mBqfItem.getID() >= Constant.LINE_NUM - 2) {
            float freq = mBqfItem.getFreq();
            if (freq > 10000) {
                freq = freq / 1000.0f;
                DecimalFormat df = new DecimalFormat("0.0");
                paramStr = df.format(freq) + "kHz";
            } else if (freq > 1000) {
                freq = freq / 1000.0f;
                DecimalFormat df = new DecimalFormat("0.00");
                paramStr = df.format(freq) + "kHz";
            } else {
                DecimalFormat df = new DecimalFormat("0");
                paramStr = df.format(freq) + "Hz";
            }
        } else {
            switch (mBqfItem.getSelectType()) {
                case 1:
                    float freq = mBqfItem.getFreq();
                    if (freq > 10000) {
                        freq = freq / 1000.0f;
                        DecimalFormat df = new DecimalFormat("0.0");
                        paramStr = df.format(freq) + "kHz";
                    } else if (freq > 1000) {
                        freq = freq / 1000.0f;
                        DecimalFormat df = new DecimalFormat("0.00");
                        paramStr = df.format(freq) + "kHz";
                    } else {
                        DecimalFormat df = new DecimalFormat("0");
                        paramStr = df.format(freq) + "Hz";
                    }
                    break;
                case 2:
                    // Shows 0 dB when the band or the whole EQ is disabled, matching how
                    // btn_peq_add and btn_peq_sub start stepping from 0.
                    float gain = mBqfItem.getGain();
                    if (mBqfItem.getEnable() != 1) {
                        gain = 0;
                    }
                    if (!eqEnable) {
                        gain = 0;
                    }
                    DecimalFormat df = new DecimalFormat("0.0");
                    paramStr = df.format(gain) + "dB";
                    break;
                case 3:
                    float q = mBqfItem.getQ();
                    // Q is shown with three decimals and no unit.
                    DecimalFormat dfq = new DecimalFormat("0.000");
                    paramStr = dfq.format(q) + "";
                    break;
            }
        }
        mPeqParamsTv.setText(paramStr);
    }

    /**
     * Mode 0 (PEQ) selects the button and shows the up and down buttons. Mode 1 (GEQ) hides them,
     * so the selected parameter cannot be changed there.
     */
    public void setEqType(int eq_type) {
        this.eq_type = eq_type;
        mPeqModeBtn.setSelected(eq_type == 0);
        mPeqModeBtn.setText(activity.getString(eq_type == 0 ? R.string.eq_peq : R.string.eq_geq));
        mPeqDownBtn.setVisibility(eq_type == 1 ? View.GONE : View.VISIBLE);
        mPeqUpBtn.setVisibility(eq_type == 1 ? View.GONE : View.VISIBLE);
    }

    public void setEqEnable(int eq_enable) {
        // Only 1 counts as enabled. Any other value disables the EQ and shows both bypass covers.
        // Selected offers Bypass, as in setBqfItems.
        eqEnable =  eq_enable == 1;
        mEqPassBtn.setSelected(eqEnable);
        mTvBypassCover1.setVisibility(eqEnable ? View.GONE : View.VISIBLE);
        mTvBypassCover.setVisibility(eqEnable ? View.GONE : View.VISIBLE);
    }
}
