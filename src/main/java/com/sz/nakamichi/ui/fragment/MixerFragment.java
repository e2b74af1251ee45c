/*
 * Shows and edits an audio routing matrix of up to 24 inputs by 24 outputs and syncs it with a
 * native device layer. Setup builds 24 output radio buttons, 24 input rows (label toggle, seekbar
 * and value text) and a MixerItem cache indexed as [output][input]. Picking an output runs
 * changeBg, then get_input_source, which reads each input's enable flag and gain for that output
 * on a pool thread into the cache; refreshUI then paints the rows from the cache on the UI thread.
 * Label taps and seekbar drags update the cached item and send it through ndsp_set_matrix.
 * getMainChannels reloads the channel counts and input source, first 300 ms after setup and later
 * whenever the fragment is shown or event 1013 or 1027 arrives.
 */
package com.sz.nakamichi.ui.fragment;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;

import com.sun.jna.Memory;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sz.nakamichi.HandlerUtil;
import com.sz.nakamichi.R;
import com.sz.nakamichi.ui.MainActivity;
import com.sz.ndspadf.Constant;
import com.sz.ndspadf.base.BaseFragment;
import com.sz.ndspadf.bean.MixerItem;
import com.sz.ndspadf.bean.MsgEvent;
import com.sz.ndspadf.effect.JNAEffectRespCurv;
import com.sz.ndspadf.uitls.LLog;
import com.sz.ndspadf.uitls.NdspUtils;
import com.sz.ndspadf.uitls.StringUtil;
import com.sz.ndspadf.uitls.ThreadPoolUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * class : MixerFragment
 * describe: 调音矩阵
 */
public class MixerFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Shown only when there are more than 12 outputs.
     */
    @BindView(R.id.ll_channel_3)
    LinearLayout mLlChannel3;
    /**
     * Shown only when there are more than 18 outputs.
     */
    @BindView(R.id.ll_channel_4)
    LinearLayout mLlChannel4;
    /**
     * Visible only while the stored encryptionState is 1. Its click casts activity to
     * MainActivity, so any other host activity would throw ClassCastException.
     */
    @BindView(R.id.ll_encrypt)
    LinearLayout mLlEncrypt;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registration lets refreshData receive MsgEvent posts on the main thread.
        EventBus.getDefault().register(this);
    }

    /**
     * Selected output, counted from 1. currentChannel is the same output counted from 0, and both
     * are set together. Every cache access in the UI uses selectIndex - 1; for example, tapping
     * the third button gives selectIndex 3 and currentChannel 2.
     */
    private int selectIndex = 1;
    private RadioButton[] mViews;
    /**
     * This array's length also sizes the per-input-row arrays. That works only because
     * layoutMixerIds likewise has 24 entries.
     */
    int[] layoutIds = {R.id.rd_mixer_out1, R.id.rd_mixer_out2, R.id.rd_mixer_out3, R.id.rd_mixer_out4,
            R.id.rd_mixer_out5, R.id.rd_mixer_out6, R.id.rd_mixer_out7, R.id.rd_mixer_out8,
            R.id.rd_mixer_out9, R.id.rd_mixer_out10, R.id.rd_mixer_out11, R.id.rd_mixer_out12,
            R.id.rd_mixer_out13, R.id.rd_mixer_out14, R.id.rd_mixer_out15, R.id.rd_mixer_out16,
            R.id.rd_mixer_out17, R.id.rd_mixer_out18, R.id.rd_mixer_out19, R.id.rd_mixer_out20,
            R.id.rd_mixer_out21, R.id.rd_mixer_out22, R.id.rd_mixer_out23, R.id.rd_mixer_out24};
    /**
     * Each id is a row that contains layout_mixer_in_label, tv_mixer_in_label, tv_mixer_in_value
     * and seekbar_mixer.
     */
    int[] layoutMixerIds = {R.id.layout_mixer_in1, R.id.layout_mixer_in2, R.id.layout_mixer_in3, R.id.layout_mixer_in4,
            R.id.layout_mixer_in5, R.id.layout_mixer_in6, R.id.layout_mixer_in7, R.id.layout_mixer_in8,
            R.id.layout_mixer_in9, R.id.layout_mixer_in10, R.id.layout_mixer_in11, R.id.layout_mixer_in12,
            R.id.layout_mixer_in13, R.id.layout_mixer_in14, R.id.layout_mixer_in15, R.id.layout_mixer_in16,
            R.id.layout_mixer_in17, R.id.layout_mixer_in18, R.id.layout_mixer_in19, R.id.layout_mixer_in20,
            R.id.layout_mixer_in21, R.id.layout_mixer_in22, R.id.layout_mixer_in23, R.id.layout_mixer_in24};
    private SeekBar[] mSeekBars;
    private TextView[] mTextViews;
    private ImageView[] mImageViews;
    private View[] layouts;
    private View[] layoutMixers;
    private TextView[] mTvs;
    /**
     * Runs the blocking native matrix reads in get_input_source off the UI thread.
     */
    private ThreadPoolUtils mMThreadPoolUtils;

    @Override
    protected int[] getLayoutResource() {
        return new int[]{R.layout.fragment_mixer};
    }

    /**
     * Cache of routing state, indexed [output][input], kept across output switches.
     */
    private MixerItem[][] mMixerItems;

    @Override
    protected void initializeAdvance(Bundle savedInstanceState) {
        mMThreadPoolUtils = new ThreadPoolUtils(ThreadPoolUtils.Type.CachedThread, 20);
        mViews = new RadioButton[layoutIds.length];
        layouts = new View[layoutIds.length];
        layoutMixers = new View[layoutIds.length];
        mImageViews = new ImageView[layoutIds.length];
        mSeekBars = new SeekBar[layoutIds.length];
        mTextViews = new TextView[layoutIds.length];
        mTvs = new TextView[layoutIds.length];
        // Every cell gets a fresh MixerItem, so later reads never find null.
        mMixerItems = new MixerItem[layoutIds.length][];
        for (int i = 0; i < layoutIds.length; i++) {
            RadioButton view = (RadioButton) rootView.findViewById(layoutIds[i]);
            mViews[i] = view;
            view.setOnClickListener(this);
            // Button labels come from HandlerUtil by output index, and taps go to this fragment's
            // onClick.
            view.setText(HandlerUtil.handlerOutputChannelName(i));
            mMixerItems[i] = new MixerItem[layoutMixerIds.length];
            for (int ii = 0; ii < layoutMixerIds.length; ii++) {
                mMixerItems[i][ii] = new MixerItem();
            }
        }

        for (int i = 0; i < layoutMixerIds.length; i++) {
            View layoutMixer = rootView.findViewById(layoutMixerIds[i]);
            View layout = layoutMixer.findViewById(R.id.layout_mixer_in_label);
            TextView tv = (TextView) layoutMixer.findViewById(R.id.tv_mixer_in_label);
            TextView value = (TextView) layoutMixer.findViewById(R.id.tv_mixer_in_value);
            // Shows 0 until refreshUI fills in the real value.
            value.setText("0");
            SeekBar seekBar = (SeekBar) layoutMixer.findViewById(R.id.seekbar_mixer);
            layouts[i] = layout;
            layoutMixers[i] = layoutMixer;
            mSeekBars[i] = seekBar;
            mTextViews[i] = value;
            mTvs[i] = tv;
            // finalI lets each listener know which input row it belongs to.
            int finalI = i;

            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A tap toggles this input on the selected output. Disabling shows 0 but keeps
                    // vol, so enabling again restores the last gain: vol 35 → tap → progress 0 →
                    // tap → progress 35.
                    MixerItem mixerItem = mMixerItems[selectIndex - 1][finalI];
                    mixerItem.setEnable(!mixerItem.isEnable());
                    if (mixerItem.isEnable()) {
                        mixerItem.setProgress(mixerItem.getVol());
                    } else {
                        mixerItem.setProgress(0);
                    }
                    layouts[finalI].setSelected(mixerItem.isEnable());
                    mMixerItems[selectIndex - 1][finalI] = mixerItem;
                    // The device write sends vol rather than progress, so a disabled input still
                    // carries its old gain together with enable 0.
                    ndsp_set_matrix(mixerItem, finalI);
                    value.setText(mixerItem.getProgress() + "");
                }
            });
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                // isTouched limits handling to drags, so the setProgress calls from refreshUI and
                // ndsp_set_matrix do not write the values back.
                boolean isTouched;

                @Override
                public void onProgressChanged(SeekBar seekBar, int i, boolean fromUser) {
                    if (isTouched) {
                        MixerItem mixerItem = mMixerItems[selectIndex - 1][finalI];
                        // Dragging to 0 on an input that is disabled and already 0 only updates
                        // the text and does not enable it.
                        if (i == 0 && mixerItem.getProgress() == 0 && !mixerItem.isEnable()) {
                            value.setText(i + "");
                            return;
                        }
                        // The value is unchanged, so the duplicate device write is skipped.
                        if (mixerItem.getProgress() == i) {
                            return;
                        }
                        // Any other position enables the input and sets both progress and vol;
                        // dragging a disabled row to 20 sends enable 1 with gain 20.
                        mixerItem.setProgress(i);
                        mixerItem.setVol(i);
                        mixerItem.setEnable(true);
                        mMixerItems[selectIndex - 1][finalI] = mixerItem;
                        ndsp_set_matrix(mixerItem, finalI);
                        value.setText(i + "");
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    isTouched = true;
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    isTouched = false;
                }
            });
        }
        mLlEncrypt.setOnClickListener(view ->
                ((MainActivity) activity).encryptAlert()
        );
        // The first button is checked to match the initial selectIndex of 1.
        mViews[0].setChecked(true);
        // ifFirst becomes true only after this first load, so onHiddenChanged and refreshData do
        // nothing before it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                getMainChannels();
                ifFirst = true;
            }
        }, 300);
    }

    /**
     * While hidden is true, refreshData skips reloading.
     */
    private boolean hidden;
    private boolean ifFirst;

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        this.hidden = hidden;
        if (!hidden && ifFirst) {
            // Showing the fragment again resets the selection to the first output before
            // reloading.
            selectIndex = 1;
            currentChannel = 0;
            getMainChannels();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshData(MsgEvent msgEvent) {
        switch (msgEvent.getType()) {
            // Only these two event types trigger a reload; all other types are ignored.
            case 1013:
            case 1027:
                if (!hidden && ifFirst) {
                    getMainChannels();
                }
                break;
        }
    }

    /**
     * mInChs_int limits how many input rows are read and shown, and mOutChs_int limits how many
     * output buttons are visible. input_source goes into every matrix read and write and chooses
     * the row names.
     */
    private int mInChs_int, mOutChs_int;
    private int input_source;

    private void getMainChannels() {
        int encryptionState = mDataManager.readIntData("encryptionState");
        mLlEncrypt.setVisibility(encryptionState == 1 ? View.VISIBLE : View.GONE);
        NdspUtils.getInstance().ndsp_dev_sys_get_input_source(new NdspUtils.CallBack<String>() {
            @Override
            public void callBack(String... t) {
                // The counts are read from mDataManager inside the callback, and the view changes
                // are posted through runOnUiThread.
                mInChs_int = mDataManager.readIntData("inChs");
                mOutChs_int = mDataManager.readIntData("outChs");
                input_source = mDataManager.readIntData("input_source");

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mLlChannel3.setVisibility(mOutChs_int > 12 ? View.VISIBLE : View.GONE);
                        mLlChannel4.setVisibility(mOutChs_int > 18 ? View.VISIBLE : View.GONE);
                        for (int j = 0; j < mViews.length; j++) {
                            // Outputs beyond the count become INVISIBLE, so they keep their space.
                            // With 12 outputs, indices 0–11 stay visible, 12–23 are hidden, and
                            // neither channel block is shown.
                            if (j > mOutChs_int - 1) {
                                mViews[j].setVisibility(View.INVISIBLE);
                            } else {
                                mViews[j].setVisibility(View.VISIBLE);
                            }
                        }
                        // changeBg then re-reads the matrix for the selected output.
                        changeBg();
                    }
                });
            }
        });
    }

    /**
     * Writes a mixer item to the matrix for the current output channel.
     *
     * @param mixerItem 输入通道的设置
     * @param finalI    输入通道
     */
    private void ndsp_set_matrix(MixerItem mixerItem, int finalI) {
        int input_src = input_source;
        // Writes go to the currently selected output.
        int out_chs = currentChannel;
        int progress = mixerItem.getProgress();
        LLog.e("ndsp_set_matrix", progress + "  ");
        // Syncs the row's label and seekbar before the native call. During a drag the seekbar
        // already holds this progress, so no further change callback fires.
        layouts[finalI].setSelected(mixerItem.isEnable());
        mSeekBars[finalI].setProgress(progress);
        // Sends input source, input index, output index, enable as 1 or 0, and vol as the gain.
        NdspUtils.getInstance().ndsp_set_matrix(input_src, finalI, out_chs, mixerItem.isEnable() ? 1 : 0, mixerItem.getVol());
    }

    int currentChannel = 0;

    @Override
    public void onClick(View view) {
        // Only the 24 output buttons are matched, compared by identity.
        for (int i = 0; i < layoutIds.length; i++) {
            if (view == mViews[i]) {
                selectIndex = i + 1;
                currentChannel = i;
                changeBg();
            }
        }
    }

    private void changeBg() {
        for (int i = 0; i < layoutIds.length; i++) {
            mViews[i].setChecked(false);
        }
        // This range check keeps selectIndex within 1 to 24 before it is used as an index.
        if (selectIndex > 0 && selectIndex <= layoutIds.length) {
            mViews[selectIndex - 1].setChecked(true);
        }
        // Every change of selection triggers a full re-read from the device.
        get_input_source();
    }

    private void get_input_source() {
        mMThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                // Each out-parameter buffer is sized to one native int.
                int size_int = Native.getNativeSize(Integer.class);
                // The output is fixed for the whole read, even if another one is tapped meanwhile.
                int channel = currentChannel;
                // Only the first mInChs_int inputs are read; later rows keep their old cache
                // values and refreshUI hides them.
                for (int i = 0; i < mInChs_int; i++) {
                    Pointer enable = new Memory(size_int);
                    Pointer gain = new Memory(size_int);
                    // ndsp_get_matrix fills the enable and gain buffers. The result goes to
                    // StringUtil.handlerJNA, and any nonzero result marks the item not visible.
                    int result = JNAEffectRespCurv.INSTANCE.ndsp_get_matrix(input_source, i, channel, enable, gain);
                    StringUtil.handlerJNA("ndsp_get_matrix", result);
                    int gainInt = gain.getInt(0);
                    int enable1 = enable.getInt(0);
                    LLog.e("ndsp_get_matrix", i + " enable: " + enable1 + "  gain :" + gainInt);
                    MixerItem mixerItem = mMixerItems[channel][i];
                    mixerItem.setEnable(enable1 != 0);
                    mixerItem.setVol(gainInt);
                    // Source 3 numbers the inputs -1, -2, …; any other source names index 0 "-L"
                    // and every later index "-R". So four inputs give L, R, R, R.
                    int name = HandlerUtil.handlerDefaultSource(input_source);
                    if (input_source == 3) {
                        mixerItem.setName(activity.getString(name) + "-" + (i + 1));
                    } else {
                        if (i == 0) {
                            mixerItem.setName(activity.getString(name) + "-" + "L");
                        } else {
                            mixerItem.setName(activity.getString(name) + "-" + "R");
                        }
                    }
                    mixerItem.setVisible(result == 0);
                    mMixerItems[channel][i] = mixerItem;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // refreshUI paints whichever output is selected at the time it runs.
                        refreshUI();
                    }
                });
            }
        });
    }

    private void refreshUI() {
        // When encryptionState is 1, every shown row displays 0 and is unselected. Only progress
        // is cleared in the cache; enable and vol are kept.
        int encryptionState = mDataManager.readIntData("encryptionState");
        for (int i = 0; i < layoutMixerIds.length; i++) {
            MixerItem mixerItem = mMixerItems[selectIndex - 1][i];
            if (i < mInChs_int) {
                layoutMixers[i].setVisibility(View.VISIBLE);
                if (encryptionState == 1) {
                    layouts[i].setSelected(false);
                    mixerItem.setProgress(0);
                    mTextViews[i].setText("0");
                    mSeekBars[i].setProgress(0);
                } else {
                    // With isQiYin set, outputs 13 and 14 lock their rows and tint them with
                    // hint_color. Inputs 0 and 1 are set to enabled with vol 50 in the cache only,
                    // not written to the device here. Any other output unlocks the rows and clears
                    // the tint.
                    if (Constant.isQiYin) {
                        if (selectIndex == 13 || selectIndex == 14) {
                            mSeekBars[i].setEnabled(false);
                            layouts[i].setEnabled(false);
                            if (i == 1||i==0) {
                                mixerItem.setVol(50);
                                mixerItem.setEnable(true);
                            }
                            layoutMixers[i].setForeground(new ColorDrawable(getResources().getColor(R.color.hint_color)));
                        } else {
                            mSeekBars[i].setEnabled(true);
                            layouts[i].setEnabled(true);
                            layoutMixers[i].setForeground(new ColorDrawable(getResources().getColor(R.color.transparent)));
                        }
                    }
                    layouts[i].setSelected(mixerItem.isEnable());
                    // Same rule as a label tap: progress shows vol only while the input is
                    // enabled.
                    if (mixerItem.isEnable()) {
                        mixerItem.setProgress(mixerItem.getVol());
                    } else {
                        mixerItem.setProgress(0);
                    }
                    mTextViews[i].setText(mixerItem.getProgress() + "");
                    mSeekBars[i].setProgress(mixerItem.getProgress());
                }
                // Input names are shown whether or not encryption is on.
                mTvs[i].setText(mixerItem.getName());
            } else {
                // Rows at or beyond the input count are removed from the layout.
                layoutMixers[i].setVisibility(View.GONE);
            }
        }
    }
}
