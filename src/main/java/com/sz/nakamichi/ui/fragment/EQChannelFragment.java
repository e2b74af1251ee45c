/*
 * Shows one biquad filter row and turns taps on it into EventBus messages that change that filter.
 * setBqf stores the row's BqfItem and the global EQ switch, then reFlashUI draws either a numbered
 * parametric band or, for the last two IDs (LINE_NUM-2 and LINE_NUM-1), a low/high crossover row
 * with slope and filter-function labels. Click handlers open list dialogs or a logarithmic
 * frequency slider; every choice is posted as a MsgEvent (1003 selection, 1004 parameter, 1023
 * enable). None of them edits mBqfItem directly, so the row only changes when setBqf is called
 * again with new data.
 */
package com.sz.nakamichi.ui.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.fastjson.JSONObject;
import com.sz.nakamichi.R;
import com.sz.nakamichi.ui.MainActivity;
import com.sz.nakamichi.ui.adapter.ItemAdapter;
import com.sz.ndspadf.Constant;
import com.sz.ndspadf.base.BaseFragment;
import com.sz.ndspadf.bean.BqfItem;
import com.sz.ndspadf.bean.InputSource;
import com.sz.ndspadf.bean.MsgEvent;
import com.sz.ndspadf.uitls.LLog;
import com.sz.ndspadf.uitls.StringUtil;
import com.sz.ndspadf.widget.WrapContentLinearLayoutManager;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Fragment for a single filter row; setBqf must run after the views are bound, because reFlashUI
 * writes straight into the bound views and reads strings through activity.
 */
public class EQChannelFragment extends BaseFragment {

    @BindView(R.id.tv_ch_num)
    public TextView        mChNumTv;
    @BindView(R.id.tv_type)
    public TextView        mTvType;
    @BindView(R.id.tv_ch_freq)
    public TextView        mChFreqTv;
    @BindView(R.id.tv_ch_q)
    public TextView        mChQTv;
    @BindView(R.id.tv_ch_gain)
    public TextView        mChGainTv;
    @BindView(R.id.layout_track_peq)
    public LinearLayout    mTrackPeqLayout;
    @BindView(R.id.iv_enable)
    public ImageView       iv_enable;
    @BindView(R.id.rl_enable)
    public RelativeLayout  rl_enable;
    @BindView(R.id.tv_ch_type)
    public TextView        mChTypeTv;
    /**
     * Filter data last passed to setBqf; every click handler reads ID and channel from it, so it
     * must be set before any click arrives.
     */
    private BqfItem        mBqfItem;
    private int            currentChannel;
    /**
     * Global EQ switch from setBqf; when false, a band shows 0.0dB and the disabled icon even if
     * its own enable flag is 1.
     */
    private boolean        eqEnable;
    /**
     * Filter ID copied by changeFreq for updateBqf; it is separate from the local id in reFlashUI.
     */
    private int            id;
    /**
     * Number of slider steps across the full frequency range, set to 100 by changeFreq before
     * updateBqf uses it as the divisor.
     */
    private int            xTotalLen;
    /**
     * Value label of the frequency dialog currently open; assigned in changeFreq and rewritten by
     * updateBqf on each step.
     */
    private TextView       tv_value;
    private SeekBar        seekbar_dialog;
    /**
     * Current slider step (0..xTotalLen) shared by the +/- buttons and updateBqf, which snaps it
     * back when the frequency is clamped.
     */
    private int            seekProgress;
    /**
     * Limit frequency read from MainActivity when the dialog opens; updateBqf keeps the new value
     * from crossing it.
     */
    private float          freq_d;
    /**
     * Slope labels indexed by the slope code 0 to 7 (6 dB steps up to 48); code 8 is shown through
     * the off label instead.
     */
    int[] slope_str = {R.string.filter_rate_6, R.string.filter_rate_12,
                       R.string.filter_rate_18, R.string.filter_rate_24, R.string.filter_rate_30,
                       R.string.filter_rate_36, R.string.filter_rate_42, R.string.filter_rate_48,};

    public EQChannelFragment() {
    }

    @Override
    protected int[] getLayoutResource() {
        return new int[]{R.layout.fragment_eqsetup_ch};
    }

    @Override
    protected void initializeAdvance(Bundle savedInstanceState) {

    }

    /**
     * Stores the item and the EQ switch and redraws at once; callers push fresh data here after
     * the posted events have taken effect.
     */
    public void setBqf(BqfItem bqf, boolean eqEnable) {
        mBqfItem = bqf;
        this.eqEnable = eqEnable;
        reFlashUI();

    }

    /**
     * Redraws the row from mBqfItem: the frequency is always shown; the other three columns depend
     * on whether the ID is a crossover ID or a parametric band.
     */
    private void reFlashUI() {

        float freq = mBqfItem.getFreq();
        mChFreqTv.setText(StringUtil.formatFreq(freq));

        int id = mBqfItem.getID();
        // The last two IDs are crossover filters: the Q column shows the slope, the gain column
        // shows the filter function, and the type and enable widgets are hidden.
        if (id >= Constant.LINE_NUM - 2) {
            int slope = mBqfItem.getSlope();


            // An enable value other than 1 shows the off label in place of the slope.
            if (mBqfItem.getEnable() == 1) {
                mChQTv.setText(activity.getString(slope_str[slope]));

            } else {
                mChQTv.setText(activity.getString(R.string.filter_rate_off));
            }

            mTvType.setVisibility(View.GONE);
            rl_enable.setVisibility(View.GONE);
            // ID LINE_NUM-2 gets the low title, LINE_NUM-1 the high title.
            mChNumTv.setText(id == Constant.LINE_NUM - 2 ? activity
                    .getString(R.string.spin_filter_title_l) : activity
                    .getString(R.string.spin_filter_title_h));

            // Function codes 0 to 6 map to labels; any other code leaves the gain column empty.
            int type = mBqfItem.getFunction();

            String type_str = "";
            switch (type) {

                case 0:
                    type_str = activity.getString(R.string.filter_type_butter);
                    break;
                case 1:
                    type_str = activity.getString(R.string.filter_type_bessel);
                    break;
                case 2:
                    type_str = activity.getString(R.string.filter_type_link);
                    break;
                case 3:
                    type_str = activity.getString(R.string.filter_type_lpd1);
                    break;
                case 4:
                    type_str = activity.getString(R.string.filter_type_lpd2);
                    break;
                case 5:
                    type_str = activity.getString(R.string.filter_type_pmb1);
                    break;
                case 6:
                    type_str = activity.getString(R.string.filter_type_pmb2);
                    break;

            }
            mChGainTv.setText(type_str);
        } else {
            rl_enable.setVisibility(View.VISIBLE);


            // Bands are numbered from 1, so ID 0 shows as "1".
            mChNumTv.setText("" + (id + 1));
            DecimalFormat df = new DecimalFormat("0.0");
            // Rounds to one decimal through tenths: gain -3.46 gives round(-34.6) = -35, and
            // -35/10 prints as "-3.5" with the 0.0 pattern.
            float gain = Math.round(mBqfItem.getGain() * 10);


            DecimalFormat df1 = new DecimalFormat("0.000");
            // Q is printed with three decimals, so 0.70710 shows as "0.707".
            mChQTv.setText("" + df1.format((mBqfItem.getQ())));
            mTvType.setText(activity.getString(StringUtil.parseChType(mBqfItem.getType())));


            // Gain is shown only when both the band and the global EQ are on; otherwise a flat
            // 0.0dB and the disabled icon are shown.
            if (mBqfItem.getEnable() == 1 && eqEnable) {
                mChGainTv.setText((df.format(gain / 10)) + "dB");
                iv_enable.setBackgroundResource(R.drawable.selector_eq_enable);
            } else {

                mChGainTv.setText(("0.0dB"));
                iv_enable.setBackgroundResource(R.drawable.selector_eq_unenable);
            }


        }

        mTrackPeqLayout.setSelected(mBqfItem.isIfSelected());

        // Selection codes used for highlighting: 1 frequency, 2 gain, 3 Q, 4 type.
        int selectType = mBqfItem.getSelectType();
        mChQTv.setSelected(selectType == 3);
        mChGainTv.setSelected(selectType == 2);
        mChFreqTv.setSelected(selectType == 1);
        mTvType.setSelected(selectType == 4);

        // Outside PEG mode a band greys out Q, frequency and type and keeps gain in the normal
        // colour; crossover rows always take the else branch.
        if (!mBqfItem.isPegMode() && id < Constant.LINE_NUM - 2) {
            mChQTv.setTextColor(activity.getResources().getColor(R.color.color_text_grey));
            mChFreqTv.setTextColor(activity.getResources().getColor(R.color.color_text_grey));
            mTvType.setTextColor(activity.getResources().getColor(R.color.color_text_grey));
            mChGainTv.setTextColor(activity.getResources().getColor(R.color.tv_text));

        } else {
            mChQTv.setTextColor(activity.getResources().getColor(R.color.tv_text));
            mChFreqTv.setTextColor(activity.getResources().getColor(R.color.tv_text));
            mTvType.setTextColor(activity.getResources().getColor(R.color.tv_text));
            // In PEG mode a band whose filter type has no gain, as judged by
            // StringUtil.ifGainEnable, gets a grey gain column.
            if (!StringUtil.ifGainEnable(mBqfItem.getType()) &&
                    id < Constant.LINE_NUM - 2) {
                mChGainTv.setTextColor(activity.getResources().getColor(R.color.color_text_grey));
            } else {
                mChGainTv.setTextColor(activity.getResources().getColor(R.color.tv_text));
            }
        }
    }


    @OnClick(R.id.tv_type)
    public void tv_type(View view) {
        // The type dialog opens only in PEG mode; the selection event is posted either way.
        if (mBqfItem.isPegMode()) {
            //带参eq
            changeType();
        }
        changeSelectType(2);
    }

    @OnClick(R.id.tv_ch_freq)
    public void tv_ch_freq(View view) {
        // Only crossover rows open the frequency slider; a band tap only posts the selection
        // change.
        if (mBqfItem.getID() >= Constant.LINE_NUM - 2) {
            changeFreq();
        }

        changeSelectType(1);
    }

    @OnClick(R.id.tv_ch_gain)
    public void tv_ch_gain(View view) {
        // On crossover rows the gain column holds the filter function, so a tap opens the function
        // list instead.
        if (mBqfItem.getID() >= Constant.LINE_NUM - 2) {
            selectFilterFunc();
        }
        changeSelectType(2);
    }

    @OnClick(R.id.iv_enable)
    public void iv_enable(View view) {
        //点击下面Eq开关

        int enable = mBqfItem.getEnable();
        // Event 1023 asks for the enable flag to be flipped: 1 is sent as 0 and any other value as
        // 1; the local item keeps its old value until setBqf is called again.
        MsgEvent msgEvent = new MsgEvent();
        msgEvent.setType(1023);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("selectType", 2);
        jsonObject.put("ID", mBqfItem.getID());
        jsonObject.put("channelID", mBqfItem.getCh());
        jsonObject.put("enable", enable == 1 ? 0 : 1);
        // Logs the whole item as JSON before the change is applied.
        LLog.e("BFQ_ITEM_CHANGE_ENABLE", JSONObject.toJSONString(mBqfItem));

        msgEvent.setData(jsonObject);
        EventBus.getDefault().post(msgEvent);


    }

    /**
     * Builds a list dialog of slope codes; tapping an item posts changeBqf("slope", code) and
     * closes the dialog.
     */
    private void selectFilterSlope() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View inflate = LayoutInflater.from(activity).inflate(R.layout.dialog_list_view, null);
        TextView title = inflate.findViewById(R.id.tv_list_view_title);
        RecyclerView recyclerView = (RecyclerView) inflate.findViewById(R.id
                .recyclerview);
        List<InputSource> inputSources = new ArrayList<>();
        // With isFDSD and function 2 only the 12, 24, 36 and 48 dB slopes (codes 1, 3, 5, 7) are
        // offered, plus off as code 8.
        if (Constant.isFDSD && mBqfItem.getFunction() == 2) {
            inputSources.add(new InputSource(activity.getString(R.string
                    .filter_rate_12), 1, true));
            inputSources.add(new InputSource(activity.getString(R.string
                    .filter_rate_24), 3, true));
            inputSources.add(new InputSource(activity.getString(R.string
                    .filter_rate_36), 5, true));
            inputSources.add(new InputSource(activity.getString(R.string
                    .filter_rate_48), 7, true));
            inputSources.add(new InputSource(activity.getString(R.string.filter_rate_off),
                    8));
        } else {


            // Otherwise all eight slopes are offered with codes 0 to 7, matching the slope_str
            // indexes, plus off as code 8.
            inputSources.add(new InputSource(activity.getString(R.string
                    .filter_rate_6), 0, true));
            inputSources.add(new InputSource(activity.getString(R.string
                    .filter_rate_12), 1, true));
            inputSources.add(new InputSource(activity.getString(R.string
                    .filter_rate_18), 2, true));
            inputSources.add(new InputSource(activity.getString(R.string
                    .filter_rate_24), 3, true));
            inputSources.add(new InputSource(activity.getString(R.string
                    .filter_rate_30), 4, true));
            inputSources.add(new InputSource(activity.getString(R.string
                    .filter_rate_36), 5, true));
            inputSources.add(new InputSource(activity.getString(R.string
                    .filter_rate_42), 6, true));
            inputSources.add(new InputSource(activity.getString(R.string
                    .filter_rate_48), 7, true));
            inputSources.add(new InputSource(activity.getString(R.string.filter_rate_off),
                    8));
        }
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(activity));
        ItemAdapter adapter = new ItemAdapter(R.layout.item_listview, inputSources);
        builder.setView(inflate);
        builder.setTitle("");
        // The dialog is created before the click listener is set so the lambda can capture it and
        // dismiss it.
        AlertDialog alertDialog = builder.create();
        adapter.addChildClickViewIds(R.id.btn_item);
        adapter.setOnItemChildClickListener((adapter1, view, position) -> {
            InputSource inputSource = (InputSource) adapter1.getData().get(position);
            changeBqf("slope", inputSource.getInputType());
            alertDialog.dismiss();
        });
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(activity,
                DividerItemDecoration.VERTICAL));
        //设置参数
        String title_str = mBqfItem.getID() == Constant.LINE_NUM - 2 ? activity.getString
                (R.string.filter_l_rate) :activity.getString(R.string.filter_h_rate);
        title.setText(title_str);
        alertDialog.show();
        // The window size is set after show(); it gives the dialog a fixed 200dp width and lets it
        // wrap its height.
        alertDialog.getWindow().setLayout(StringUtil.dip2px(activity, 200), ViewGroup
                .LayoutParams.WRAP_CONTENT);

    }

    /**
     * Lists the band filter types with their device codes, peak 9 first, and posts
     * changeBqf("type", code) on a tap.
     */
    private void changeType() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View inflate = LayoutInflater.from(activity).inflate(R.layout.dialog_list_view, null);

        TextView title = inflate.findViewById(R.id.tv_list_view_title);
        RecyclerView recyclerView = inflate.findViewById(R.id
                .recyclerview);
        List<InputSource> inputSources = new ArrayList<>();
        builder.setView(inflate);
        AlertDialog alertDialog = builder.create();

        inputSources.add(new InputSource(activity.getString(R.string
                .biquad_filter_type_peak), 9));
        // The isQiYin build offers one all-pass (0) plus low shelf 3 and high shelf 4; other
        // builds add a second all-pass with code 11.
        if (Constant.isQiYin) {
            inputSources.add(new InputSource(activity.getString(R.string
                    .biquad_filter_type_ap), 0));
            inputSources.add(new InputSource(activity.getString(R.string
                    .biquad_filter_type_ls), 3));
            inputSources.add(new InputSource(activity.getString(R.string
                    .biquad_filter_type_hs), 4));
        } else {
            inputSources.add(new InputSource(activity.getString(R.string
                    .biquad_filter_type_ap1), 0));
            inputSources.add(new InputSource(activity.getString(R.string
                    .biquad_filter_type_ap2), 11));
            inputSources.add(new InputSource(activity.getString(R.string
                    .biquad_filter_type_ls1), 3));
            inputSources.add(new InputSource(activity.getString(R.string
                    .biquad_filter_type_hs1), 4));
        }

        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(activity));
        ItemAdapter adapter = new ItemAdapter(R.layout.item_listview, inputSources);
        adapter.addChildClickViewIds(R.id.btn_item);
        adapter.setOnItemChildClickListener((adapter1, view, position) -> {
            InputSource inputSource = (InputSource) adapter1.getData().get(position);
            changeBqf("type", inputSource.getInputType());
            alertDialog.dismiss();
        });
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(activity,
                DividerItemDecoration.VERTICAL));
        //设置参数
        String title_str = activity.getString(R.string.select_type);
        title.setText(title_str);
        alertDialog.show();
        alertDialog.getWindow().setLayout(StringUtil.dip2px(activity, 200), ViewGroup.LayoutParams
                .WRAP_CONTENT);


    }


    /**
     * Offers filter functions 0 to 2 (Butterworth, Bessel, Link); reFlashUI can also label codes 3
     * to 6, but this list never sends them.
     */
    private void selectFilterFunc() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View inflate = LayoutInflater.from(activity).inflate(R.layout.dialog_list_view, null);

        TextView title = inflate.findViewById(R.id.tv_list_view_title);
        RecyclerView recyclerView = (RecyclerView) inflate.findViewById(R.id
                .recyclerview);
        List<InputSource> inputSources = new ArrayList<>();
        builder.setView(inflate);
        builder.setTitle("");
        AlertDialog alertDialog = builder.create();
        inputSources.add(new InputSource(activity.getString(R.string
                .filter_type_butter), 0));
        inputSources.add(new InputSource(activity.getString(R.string
                .filter_type_bessel), 1));
        inputSources.add(new InputSource(activity.getString(R.string
                .filter_type_link), 2));


        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(activity));
        ItemAdapter adapter = new ItemAdapter(R.layout.item_listview, inputSources);
        adapter.addChildClickViewIds(R.id.btn_item);
        adapter.setOnItemChildClickListener((adapter1, view, position) -> {
            InputSource inputSource = (InputSource) adapter1.getData().get(position);
            changeBqf("func", inputSource.getInputType());
            alertDialog.dismiss();
        });
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(activity,
                DividerItemDecoration.VERTICAL));
        //设置参数
        String title_str = mBqfItem.getID() == Constant.LINE_NUM - 2 ? activity.getString
                (R.string.filter_l_type) : activity.getString(R.string.filter_h_type);
        title.setText(title_str);
        alertDialog.show();
        alertDialog.getWindow().setLayout(StringUtil.dip2px(activity, 200), ViewGroup.LayoutParams
                .WRAP_CONTENT);


    }

    /**
     * Posts event 1004 carrying the filter ID, the channel, the parameter name ("slope", "type",
     * "func" or "freq") and its new value.
     */
    private void changeBqf(String type, Object value) {


        MsgEvent msgEvent = new MsgEvent();
        msgEvent.setType(1004);
        JSONObject jsonObject = new JSONObject();

        jsonObject.put("ID", mBqfItem.getID());
        jsonObject.put("channelID", mBqfItem.getCh());
        jsonObject.put("type", type);
        jsonObject.put("value", value);


        msgEvent.setData(jsonObject);
        EventBus.getDefault().post(msgEvent);


    }

    /**
     * Opens a 0-100 slider on a log scale from 20 Hz to 20 kHz, or to 40 kHz when FREQ_MAX_40k is
     * set; it fills the shared fields that updateBqf needs.
     */
    private void changeFreq() {

        xTotalLen = 100;
        id = mBqfItem.getID();

        float freq = mBqfItem.getFreq();
        // The low row reads its limit from gethFreq and the high row from getlFreq, so each row is
        // limited by the other one's stored frequency.
        if (id == Constant.LINE_NUM-2) {
            freq_d = ((MainActivity)activity).gethFreq();
        } else {
            freq_d = ((MainActivity) activity).getlFreq();
        }
        // Step = round(log10(freq/20)/log10(1000)*100); for 1000 Hz: log10(50)=1.699, divided by 3
        // gives 0.566, so step 57; with the 40 kHz range the divisor is 3.301, giving step 51.
        seekProgress = (int) Math.round(Math
                .log10(freq
                        / 20)
                / Math
                .log10(Constant.FREQ_MAX_40k
                        ? 2000
                        : 1000)
                * xTotalLen);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        @SuppressLint("InflateParams") View inflate = View.inflate(activity, R
                .layout.dialog_eq_setting, null);
        TextView view = inflate.findViewById(R.id.tv_title_ch);
        TextView title_tv = inflate.findViewById(R.id.tv_title);
        tv_value = inflate.findViewById(R.id.tv_value);
        Button btn_add = inflate.findViewById(R.id.btn_add);
        Button btn_sub = inflate.findViewById(R.id.btn_sub);
        seekbar_dialog = inflate.findViewById(R.id.seekbar_dialog);
        tv_value.setText(StringUtil.formatFreq(freq));
        //设置参数
        seekbar_dialog.setMax(xTotalLen);
        seekbar_dialog.setProgress(seekProgress);
        //设置监听
        btn_add.setOnClickListener(v -> {
            // The buttons stop at the ends of the range and move one step, then call updateBqf
            // themselves, since the slider listener ignores changes made in code.
            if (seekProgress == xTotalLen) {
                return;
            }
            seekProgress += 1;
            seekbar_dialog.setProgress(seekProgress);
            updateBqf(seekProgress);
        });

        btn_sub.setOnClickListener(v -> {
            if (seekProgress == 0) {
                return;
            }
            seekProgress -= 1;
            seekbar_dialog.setProgress(seekProgress);
            updateBqf(seekProgress);

        });

        seekbar_dialog.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            // True only while the user drags; it keeps setProgress calls from the buttons or from
            // updateBqf from sending updateBqf again.
            boolean touch;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                if (touch) {
                    updateBqf(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                touch = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                touch = false;
            }
        });
        String title_str = id == Constant.LINE_NUM - 2 ? activity.getString(R.string
                .filter_l_freq) :
                activity
                        .getString(R.string.filter_h_freq);
        title_tv.setText(title_str);

        builder.setView(inflate);
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
        alertDialog.getWindow().setLayout(StringUtil.dip2px(activity, 300), ViewGroup.LayoutParams
                .WRAP_CONTENT);
    }

    /**
     * Turns a slider step back into Hz, clamps it against freq_d, stores it in MainActivity,
     * updates the label and posts the change.
     */
    private void updateBqf(int progress) {
        // Hz = round(20*10^(log10(1000)*step/100)); step 50 gives 20*10^1.5 = 632.46, so 632 Hz;
        // step 100 gives 20000 Hz, or 40000 Hz with the 40 kHz range.
        int valueByChanel = (int) Math
                .round(20
                        * Math
                        .pow(10, Math
                                .log10(Constant.FREQ_MAX_40k
                                        ? 2000
                                        : 1000)
                                * progress / xTotalLen));

        // The low row must stay above freq_d: a value at or below it is raised to freq_d and the
        // slider is moved back to match.
        if (id == Constant.LINE_NUM - 2) {
            //低频
            if (valueByChanel <= freq_d) {
                valueByChanel = (int) freq_d;
                // The step is recomputed from the clamped Hz so the buttons continue from the
                // shown value; for freq_d 500 this gives round(log10(25)/3*100) = 47.
                seekProgress = (int) Math.round(Math
                        .log10(valueByChanel
                                / 20.0F)
                        / Math
                        .log10(Constant.FREQ_MAX_40k
                                ? 2000
                                : 1000)
                        * xTotalLen);
                seekbar_dialog.setProgress(seekProgress);
            } else {
                // The step is recomputed even without clamping, since rounding through Hz may land
                // on a step next to the one passed in.
                seekProgress = (int) Math.round(Math
                        .log10(valueByChanel
                                / 20.0F)
                        / Math
                        .log10(Constant.FREQ_MAX_40k
                                ? 2000
                                : 1000)
                        * xTotalLen);
            }

            ((MainActivity)activity).setlFreq(valueByChanel);
        } else {
            //高频
            if (valueByChanel >= freq_d) {
                // The high row must stay below freq_d: a value at or above it is lowered to freq_d
                // and the slider is snapped back.
                valueByChanel = (int) freq_d;
                seekProgress = (int) Math.round(Math
                        .log10(valueByChanel
                                / 20.0F)
                        / Math
                        .log10(Constant.FREQ_MAX_40k
                                ? 2000
                                : 1000)
                        * xTotalLen);
                seekbar_dialog.setProgress(seekProgress);
            } else {
                seekProgress = (int) Math.round(Math
                        .log10(valueByChanel
                                / 20.0F)
                        / Math
                        .log10(Constant.FREQ_MAX_40k
                                ? 2000
                                : 1000)
                        * xTotalLen);
            }

            ((MainActivity)activity).sethFreq(valueByChanel);
        }

        // The label shows the clamped value, and the same value is posted, so the display and the
        // device request agree.
        tv_value.setText(StringUtil.formatFreq(valueByChanel));
        changeBqf("freq", valueByChanel);
    }


    @OnClick(R.id.tv_ch_q)
    public void tv_ch_q(View view) {

        // Crossover rows open the slope list from the Q column; bands only post the selection.
        if (mBqfItem.getID() >= Constant.LINE_NUM - 2) {
            selectFilterSlope();
        }
        changeSelectType(3);
    }


    private void changeSelectType(int selectType1) {
        // Crossover rows always send selection 1 whatever column was tapped; bands send the code
        // they were given.
        int i = mBqfItem.getID() >= Constant.LINE_NUM - 2 ? 1 : selectType1;
        MsgEvent msgEvent = new MsgEvent();
        msgEvent.setType(1003);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("selectType", i);
        jsonObject.put("ID", mBqfItem.getID());
        jsonObject.put("channelID", mBqfItem.getCh());
        msgEvent.setData(jsonObject);
        EventBus.getDefault().post(msgEvent);

    }

    /**
     * Only enables or disables the row layout; it does not change the eqEnable field used by
     * reFlashUI.
     */
    public void setEnable(boolean eqEnable) {
        mTrackPeqLayout.setEnabled(eqEnable);
    }


}
