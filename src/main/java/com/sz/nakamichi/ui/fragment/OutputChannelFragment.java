/*
 * Shows one output channel's gain, speaker mute, 180° phase flip, fine phase and routing, backed
 * by the ChannelItem passed to setChannelItem. Each user edit writes into that item, marks it
 * selected and posts a MsgEvent of type 1007 on the default EventBus, carrying the item and a
 * code: 1 for gain, 2 for fine phase, 3 for the mute or 180° toggles, 0 for a router tap. A router
 * tap also posts type 1008. setChannelItem pushes the item's values into the views, or neutral
 * values when the stored encryptionState is 1. The views must be bound before setChannelItem runs,
 * and setChannelItem must run before any user input, since every listener dereferences
 * mChannelItem.
 */
package com.sz.nakamichi.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;

import com.alibaba.fastjson.JSONObject;
import com.sz.nakamichi.HandlerUtil;
import com.sz.nakamichi.R;
import com.sz.ndspadf.base.BaseFragment;
import com.sz.ndspadf.bean.ChannelItem;
import com.sz.ndspadf.bean.MsgEvent;

import org.greenrobot.eventbus.EventBus;

public class OutputChannelFragment extends BaseFragment {
  /**
   * Degrees per phase seek bar step: with the max of 63 the range is 0 to 63 × 5.625 = 354.375°.
   */
  float step = 5.625f;
  boolean ifActive;
  @BindView(R.id.tv_output_ch_label)
  public TextView mTvOutputChLabel;
  @BindView(R.id.tv_router)
  public TextView mTvRouter;
  @BindView(R.id.layout_vol_output)
  public LinearLayout mLayoutVolOutput;
  @BindView(R.id.btn_spk_mute)
  public ImageView mBtnSpkMute;
  @BindView(R.id.btn_phase)
  public ImageView mBtnPhase;
  @BindView(R.id.tv_gain)
  public TextView mTvGain;
  @BindView(R.id.seekbar_vol)
  public SeekBar mSeekbarVol;
  @BindView(R.id.layout_output_ch)
  public LinearLayout mLayoutOutputCh;
  @BindView(R.id.tv_enable_cover)
  public TextView mTvEnableCover;
  @BindView(R.id.tv_phase)
  public TextView mTvPhase;
  @BindView(R.id.tv_phase_title)
  public TextView mTvPhaseTitle;
  @BindView(R.id.seekbar_phase)
  public SeekBar mSeekbarPhase;
  /**
   * Shared by reference with the caller: edits mutate the caller's object, and this same instance
   * is the one put into posted events.
   */
  ChannelItem mChannelItem;

  @Override
  protected int[] getLayoutResource() {
    return new int[] {
        R.layout.fragment_output_ch
    };
  }

  @Override
  protected void initializeAdvance(Bundle savedInstanceState) {
    mSeekbarVol.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      // Set only by a real touch, so the setProgress calls in setChannelItem do not post events.
      boolean isTouched;

      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        if (isTouched) {
          // Gain is the raw progress value, 0 to 60.
          mChannelItem.setGain(progress);
          mTvGain.setText(progress + "");
          mChannelItem.setIfSelected(true);
          changeOut(1);
        }
      }

      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {
        isTouched = true;
      }

      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {
        // Posts the final position once more on release, so every drag ends with a type 1 event
        // even if the thumb never moved.
        int i = seekBar.getProgress();
        if (isTouched) {
          isTouched = false;
          mChannelItem.setGain(i);
          mTvGain.setText(i + "");
          mChannelItem.setIfSelected(true);
          changeOut(1);
        }
      }
    });
    mBtnPhase.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Only the flag flips; the button background is set only in setChannelItem.
        mChannelItem.setIfPhase180(!mChannelItem.isIfPhase180());
        mChannelItem.setIfSelected(true);
        changeOut(3);
      }
    });
    mBtnSpkMute.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        mChannelItem.setSpeakMuteEnable(!mChannelItem.isSpeakMuteEnable());
        mChannelItem.setIfSelected(true);
        changeOut(3);
      }
    });
    mTvRouter.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The type 0 event (1007) is posted before the 1008 router request.
        mChannelItem.setIfSelected(true);
        changeOut(0);
        selectRouter();
      }
    });
    mSeekbarPhase.setMax(63);
    mSeekbarPhase.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      boolean ifTouch;

      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        if (ifTouch) {
          // For example, progress 32 gives 32 × 5.625 = 180.0, shown as "180.0°".
          mChannelItem.setPhase(progress * step);
          mTvPhase.setText((progress * step) + "°");
          mChannelItem.setIfSelected(true);
          changeOut(2);
        }
      }

      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {
        ifTouch = true;
      }

      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {
        // Unlike the gain bar, release posts nothing extra.
        ifTouch = false;
      }
    });
  }

  public void setBridge(boolean ifBridge) {
    // Shows the cover view while bridging is on and removes it from layout otherwise.
    mTvEnableCover.setVisibility(ifBridge ? View.VISIBLE : View.GONE);
  }

  public void setChannelItem(ChannelItem channelItem) {
    this.mChannelItem = channelItem;
    // Needs the views already bound; the label comes from the channel id, not from the channel
    // name.
    mTvOutputChLabel.setText(HandlerUtil.handlerOutputChannelName(channelItem.getChannelId()));
    // When encryptionState is 1 only neutral values are shown and the item is left unread beyond
    // its id; the phase button background and the selection highlight keep whatever they showed
    // before.
    if (mDataManager.readIntData("encryptionState") == 1) {
      mSeekbarVol.setMax(60);
      mSeekbarVol.setProgress(0);
      mTvGain.setText("0");
      mTvRouter.setText(activity.getString(R.string.ch_router_null));
      mBtnSpkMute.setBackgroundResource(R.drawable.btn_normal_sound_left);
      mTvPhase.setText("0°");
      mSeekbarPhase.setEnabled(false);
      mSeekbarPhase.setProgress(0);
    } else {
      int gain = channelItem.getGain();
      mTvGain.setText(gain + "");
      if (channelItem.isSpeakMuteEnable()) {
        mBtnSpkMute.setBackgroundResource(R.drawable.btn_normal_mute_left);
      } else {
        mBtnSpkMute.setBackgroundResource(R.drawable.btn_normal_sound_left);
      }
      if (channelItem.isIfPhase180()) {
        mBtnPhase.setBackgroundResource(R.drawable.btn_phase_180);
      } else {
        mBtnPhase.setBackgroundResource(R.drawable.btn_phase_0);
      }
      ifActive = true;
      mSeekbarVol.setMax(60);
      // No event results, because both touch flags are false outside a drag.
      mSeekbarVol.setProgress(gain);
      mTvRouter.setText(channelItem.getChannelName());
      mLayoutOutputCh.setSelected(channelItem.isIfSelected());
      // Without phase support the bar is disabled, reset and greyed out.
      if (mChannelItem.isHasPhase()) {
        mTvPhase.setText((mChannelItem.getPhase()) + "°");
        mSeekbarPhase.setEnabled(true);
        // Stored phase maps back to the nearest step: 90 / 5.625 = 16. A phase of 100 gives 17.78,
        // rounded to 18 (101.25°), while the text still shows the stored 100.0.
        mSeekbarPhase.setProgress(Math.round(mChannelItem.getPhase() / step));
        mTvPhase.setTextColor(getResources().getColor(R.color.color_text));
        mTvPhaseTitle.setTextColor(getResources().getColor(R.color.color_text));
      } else {
        mTvPhaseTitle.setTextColor(getResources().getColor(R.color.color_text_grey_1));
        mTvPhase.setTextColor(getResources().getColor(R.color.color_text_grey_1));
        mTvPhase.setText("0°");
        mSeekbarPhase.setEnabled(false);
        mSeekbarPhase.setProgress(0);
      }
    }
  }

  /**
   * 选择路由
   */
  private void selectRouter() {
    ChannelItem channelItem = mChannelItem;
    MsgEvent event = new MsgEvent();
    // Carries only "data", with no type code, unlike changeOut.
    event.setType(1008);
    JSONObject jsonObject = new JSONObject();
    jsonObject.put("data", channelItem);
    event.setData(jsonObject);
    EventBus.getDefault().post(event);
  }

  /**
   * The type code is stored under "type" next to the item under "data" in the 1007 event.
   */
  private void changeOut(int type) {
    ChannelItem channelItem = mChannelItem;
    MsgEvent event = new MsgEvent();
    event.setType(1007);
    JSONObject jsonObject = new JSONObject();
    jsonObject.put("data", channelItem);
    jsonObject.put("type", type);
    event.setData(jsonObject);
    EventBus.getDefault().post(event);
  }

  public static void main(String[] args) {
    int a = 300000;
    if (a < 36000) {
      double d = a * 0.03;
    } else if (a > 36000 && a < 144000) {
      double d = a * 0.1 - 2520.0;
    } else if (a > 144000 && a < 300000) {
      double d = a * 0.2 - 16920.0;
    } else if (a > 300000 && a < 420000) {
      double d = a * 0.25 - 31920.0;
    } else if (a > 420000 && a < 660000) {
      double d = a * 0.3 - 52920.0;
    } else if (a > 660000 && a < 960000) {
      double d = a * 0.35 - 85920.0;
    } else if (a > 960000) {
      double d = a * 0.45 - 181920.0;
    }
  }
}
