/*
 * Shows one output channel's label, gain and delay, and opens a dialog for editing that channel's
 * delay. setChannelItem fills the row and stores the ChannelItem; tapping the row marks it
 * selected and opens the dialog built in selectValue. Each change made through the dialog's
 * buttons, long-press repeat or seek bar writes the new delay into that same ChannelItem and posts
 * it through changeGeneral on the default EventBus. Delays move in whole multiples of step, and
 * formatDelayTimeWithUnit turns one delay into its MS, CM and INCH texts.
 */
package com.sz.nakamichi.ui.fragment;

import android.app.AlertDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.fastjson.JSONObject;
import com.sz.nakamichi.HandlerUtil;
import com.sz.nakamichi.R;
import com.sz.ndspadf.Constant;
import com.sz.ndspadf.base.BaseFragment;
import com.sz.ndspadf.bean.ChannelItem;
import com.sz.ndspadf.bean.MsgEvent;
import com.sz.ndspadf.uitls.StringUtil;

import java.text.DecimalFormat;

import org.greenrobot.eventbus.EventBus;

public class GeneralChannelFragment extends BaseFragment {

  @BindView(R.id.tv_general_ch_label)
  public TextView mGeneralChLabelTv;
  @BindView(R.id.tv_router)
  public TextView mRouterTv;
  @BindView(R.id.tv_gain)
  public TextView mGainTv;
  @BindView(R.id.tv_delay_ms)
  public TextView mDelayMsTv;
  @BindView(R.id.tv_delay_mm)
  public TextView mDelayMmTv;
  @BindView(R.id.tv_delay_inch)
  public TextView mDelayInchTv;
  @BindView(R.id.layout_general_ch)
  public LinearLayout mLayoutGeneralCh;

  /**
   * Keeps a long-press repeat loop running. A long click sets it, and ACTION_UP or ACTION_CANCEL
   * on either button clears it; the add and sub buttons share this flag.
   */
  private boolean onClick ;
  private Thread mThread1;
  /**
   * Size of one seek bar step, so delay = progress * step / 1000. initializeAdvance replaces this
   * default with the stored delay_step value.
   */
  private float step = 20.833334F;

  @Override
  protected int[] getLayoutResource() {
    return new int[]{R.layout.fragment_general_ch};
  }

  @Override
  protected void initializeAdvance(Bundle savedInstanceState) {
    step = mDataManager.readFloatData("delay_step");
  }

  /**
   * Must run before the row is clicked, because onBindClick and the dialog use the mChannelItem
   * stored here. Only mDelayMsTv receives the delay text, with its unit chosen by the delay type;
   * any type other than 1, 2 or 3 leaves that text unchanged.
   */
  public void setChannelItem(ChannelItem channelItem) {
    mGeneralChLabelTv.setText(HandlerUtil.handlerOutputChannelName(channelItem.getChannelId()));
    mChannelItem = channelItem;
    int gain = channelItem.getGain();
    mGainTv.setText(gain + "");
    int delayType = channelItem.getDelayType();
    float delayTime = channelItem.getDelayTime();
    int state = mDataManager.readIntData("encryptionState");
    // With encryptionState 1 the shown delay is forced to 0, while the ChannelItem keeps its own
    // value.
    if (state == 1){
      delayTime = 0;
    }
    if (delayType == 1){  //  ms
      DecimalFormat df = new DecimalFormat("0.000");//格式化小数，不足的补0
      String filesize = df.format((delayTime));//返回的是String类型的
      mDelayMsTv.setText(filesize + "MS");
    } else if (delayType == 2) { // cm
      // Example: 1.5 becomes 1.5 * 34.6 = 51.9, shown as "51.90CM".
      delayTime = delayTime*34.6f;
      DecimalFormat df = new DecimalFormat("0.00");//格式化小数，不足的补0
      String filesize = df.format((delayTime));//返回的是String类型的
      mDelayMsTv.setText(filesize + "CM");
    }else if (delayType == 3){  // INCH
      // At the maximum delay, the inch text is a fixed 273 or 341 for a MAX_DELAY_MS_VALUE of
      // 20000 or 25000. Other delays go through the CM figure and then * 0.39370078, so 1.5 gives
      // 51.9 and then "20.43INCH".
      if (Constant.MAX_DELAY_MS_VALUE == delayTime * 1000) {  // 最大延时时设置为定值
        if (Constant.MAX_DELAY_MS_VALUE == 20000) {
          delayTime = 273;
        }
        if (Constant.MAX_DELAY_MS_VALUE == 25000) {
          delayTime = 341;
        }
      }else {
        delayTime = delayTime * 34.6f;
        delayTime = delayTime * 0.39370078f;
      }
      DecimalFormat df = new DecimalFormat("0.00");//格式化小数，不足的补0
      String filesize = df.format((delayTime));//返回的是String类型的
      mDelayMsTv.setText(filesize + "INCH");
    }
    mLayoutGeneralCh.setSelected(channelItem.isIfSelected());
  }

  ChannelItem mChannelItem;

  @OnClick({R.id.layout_general_ch})
  public void onBindClick(View view) {
    switch (view.getId()) {
      case R.id.layout_general_ch:
        mChannelItem.setIfSelected(true);
        changeGeneral();
        selectValue();
        break;
    }
  }

  /**
   * Builds and shows the delay dialog. One progress counter is shared by the add and sub clicks,
   * the long-press workers and the seek bar. Each path clamps it to 0..max, recomputes delay =
   * progress * step / 1000, refreshes the three texts, stores the delay in mChannelItem and calls
   * changeGeneral.
   */
  private void selectValue() {
    float delayTime = mChannelItem.getDelayTime();
    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    View inflate = View.inflate(activity, R.layout.dialog_general_setting, null);
    TextView viewById = inflate.findViewById(R.id.tv_title_ch);
    TextView title_tv = inflate.findViewById(R.id.tv_title);
    TextView tv_delay_ms = inflate.findViewById(R.id.tv_delay_ms);
    TextView tv_delay_mm = inflate.findViewById(R.id.tv_delay_mm);
    TextView tv_delay_inch = inflate.findViewById(R.id.tv_delay_inch);
    Button btn_add = inflate.findViewById(R.id.btn_add);
    Button btn_sub = inflate.findViewById(R.id.btn_sub);
    SeekBar seekbar_dialog = inflate.findViewById(R.id.seekbar_dialog);
    String[] strings = formatDelayTimeWithUnit(delayTime);
    tv_delay_ms.setText(strings[0]);
    tv_delay_mm.setText(strings[1]);
    tv_delay_inch.setText(strings[2]);
    // A one-element array, so the lambdas below can change the count. With the default step, a
    // delay of 1.0 gives round(1000 / 20.833334) = 48.
    int[] progress = new int[]{Math.round(delayTime * 1000 / step)};
    // For example, a MAX_DELAY_MS_VALUE of 20000 with the default step gives round(959.99997) =
    // 960 steps.
    int max = Math.round(Constant.MAX_DELAY_MS_VALUE / step);
    seekbar_dialog.setMax(max);
    seekbar_dialog.setProgress(progress[0]);
    Log.e("sub progress:", "" + Math.round(Constant.MAX_DELAY_MS_VALUE/step) + " : " + progress);
    btn_add.setOnClickListener(v -> {
      progress[0]++;
      if (progress[0] >= max) {
        progress[0] = max;
      }
      float delayTime2 = progress[0] * step / 1000;
      String[] strings2 = formatDelayTimeWithUnit(delayTime2);
      tv_delay_ms.setText(strings2[0]);
      tv_delay_mm.setText(strings2[1]);
      tv_delay_inch.setText(strings2[2]);
      seekbar_dialog.setProgress(progress[0]);
      Log.e("add progress:", "" + progress[0] + " : " + delayTime2);
      mChannelItem.setDelayTime(delayTime2);
      changeGeneral();
    });
    // Returns false so click and long-click still fire. ACTION_UP or ACTION_CANCEL stops a
    // long-press repeat by clearing onClick and interrupting the worker's sleep.
    btn_add.setOnTouchListener((v, event) -> {
      if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
        if (mThread1 != null) {
          mThread1.interrupt();
        }
        onClick = false;
      }
      return false;
    });
    btn_sub.setOnTouchListener((v, event) -> {
      if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
        if (mThread1 != null) {
          mThread1.interrupt();
        }
        onClick = false;
      }
      return false;
    });
    // Starts a worker that adds one step every 100 ms until onClick is cleared. Once progress
    // reaches max it stays there, but the loop keeps running.
    btn_add.setOnLongClickListener(v -> {
      onClick = true;
      mThread1 = new Thread(() -> {
        while (onClick) {
          progress[0]++;
          if (progress[0] >= max) {
            progress[0] = max;
          }
          float delayTime1 = progress[0] * step / 1000;
          String[] strings1 = formatDelayTimeWithUnit(delayTime1);
          // The values are computed on the worker, and the views are changed only on the UI
          // thread.
          activity.runOnUiThread(() -> {
            tv_delay_ms.setText(strings1[0]);
            tv_delay_mm.setText(strings1[1]);
            tv_delay_inch.setText(strings1[2]);
            seekbar_dialog.setProgress(progress[0]);
            Log.e("add progress:", "" + progress[0] + " : " + delayTime1);
            mChannelItem.setDelayTime(delayTime1);
            changeGeneral();
          });
          // An interrupt from a touch listener ends this sleep early; the loop ends once it reads
          // onClick as false.
          try {
            Thread.sleep(100);
          } catch (InterruptedException e) {
            e.printStackTrace();
          }
        }
      });
      mThread1.start();
      // Returning false leaves the long click unconsumed, so releasing the button also runs the
      // click listener for one more single step.
      return false;
    });
    // Mirrors the add worker, taking off one step every 100 ms and holding at 0.
    btn_sub.setOnLongClickListener(v -> {
      onClick = true;
      mThread1 = new Thread(() -> {
        while (onClick) {
          progress[0]--;
          if (progress[0] <=  0) {
            progress[0] = 0;
          }
          float delayTime1 = progress[0] * step / 1000;
          String[] strings1 = formatDelayTimeWithUnit(delayTime1);
          activity.runOnUiThread(() -> {
            tv_delay_ms.setText(strings1[0]);
            tv_delay_mm.setText(strings1[1]);
            tv_delay_inch.setText(strings1[2]);
            seekbar_dialog.setProgress(progress[0]);
            Log.e("add progress:", "" + progress[0] + " : " + delayTime1);
            mChannelItem.setDelayTime(delayTime1);
            changeGeneral();
          });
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
    btn_sub.setOnClickListener(v -> {
      progress[0]--;
      if (progress[0] <=  0) {
        progress[0] = 0;
      }
      float delayTime1 = progress[0] * step / 1000f;
      String[] strings1 = formatDelayTimeWithUnit(delayTime1);
      tv_delay_ms.setText(strings1[0]);
      tv_delay_mm.setText(strings1[1]);
      tv_delay_inch.setText(strings1[2]);
      mChannelItem.setDelayTime(delayTime1);
      seekbar_dialog.setProgress(progress[0]);
      Log.e("sub progress:", "" + progress[0] + " : " + delayTime1);
      changeGeneral();
    });
    // ifTouch is true only while the user drags the bar. This keeps the setProgress calls made by
    // the buttons and workers from running this update a second time.
    seekbar_dialog.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      boolean ifTouch = false;

      @Override
      public void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {
        if (ifTouch) {
          progress[0] = value;
          float delayTime1 = value * step / 1000;
          String[] strings1 = formatDelayTimeWithUnit(delayTime1);
          tv_delay_ms.setText(strings1[0]);
          tv_delay_mm.setText(strings1[1]);
          tv_delay_inch.setText(strings1[2]);
          mChannelItem.setDelayTime(delayTime1);
          changeGeneral();
        }
      }

      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {
        ifTouch = true;
      }

      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {
        ifTouch = false;
      }
    });

    title_tv.setText(activity.getString(R.string.page_delay));
    builder.setView(inflate);
    AlertDialog alertDialog = builder.create();
    alertDialog.show();
    // Fixes the dialog width at 320 dp converted to pixels, and lets the height follow its
    // content.
    alertDialog.getWindow().setLayout(StringUtil.dip2px(activity, 320), WindowManager.LayoutParams.WRAP_CONTENT);
  }

  /**
   * Posts event type 1006, whose JSON "data" key holds the current ChannelItem. One event goes out
   * for each delay change, including each repeat tick.
   */
  private void changeGeneral() {
    MsgEvent msg = new MsgEvent();
    msg.setType(1006);
    JSONObject jsonObject = new JSONObject();
    jsonObject.put("data", mChannelItem);
    msg.setData(jsonObject);
    EventBus.getDefault().post(msg);
  }

  /**
   * Returns the texts in MS, CM, INCH order, matching the three views filled by selectValue. For
   * example, 1.5 gives "1.500MS", "51.90CM" and "20.43INCH".
   */
  public String[] formatDelayTimeWithUnit(float delayTime) {
    String[] strings = new String[3];
    DecimalFormat df = new DecimalFormat("0.000");//格式化小数，不足的补0
    String filesize = df.format((delayTime));//返回的是String类型的
    strings[0] = filesize + "MS";
    float i = delayTime * 34.6f;
    df = new DecimalFormat("0.00");//格式化小数，不足的补0
    filesize = df.format((i));//返回的是String类型的
    strings[1] = filesize + "CM";
    // Compares the CM figure, scaled by 1000, with the CM figure of the maximum. This gives the
    // maximum delay the same fixed 273 or 341 inch text as setChannelItem.
    if (i * 1000 == 34.6f * Constant.MAX_DELAY_MS_VALUE) {  // 最大延时时设置为定值
      if (Constant.MAX_DELAY_MS_VALUE == 20000) {
        i = 273;
      }
      if (Constant.MAX_DELAY_MS_VALUE == 25000) {
        i = 341;
      }
    }else {
      i = i * 0.39370078f;
    }
    df = new DecimalFormat("0.00");//格式化小数，不足的补0
    filesize = df.format((i));//返回的是String类型的
    strings[2] = filesize + "INCH";
    return strings;
  }
}
