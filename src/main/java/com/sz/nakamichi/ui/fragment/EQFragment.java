/*
 * Drives the output-equaliser screen: channel buttons choose an output channel, and that channel's
 * peaking bands plus its two edge filters are read from the device into a two-level BqfItem table.
 * Each band is mirrored into a native response-curve object so the chart and setup child fragments
 * can draw the combined curve and the selected node's curve. Edits come in three ways: EventBus
 * messages from the child fragments, drags on the chart through changeChart, and bypass or type
 * switches. Each edit goes through updateBqf, which updates the native curve and, when asked and
 * not in encryption state, sends the band to the device. When channel linking is on, a partner
 * channel is worked out from stored speaker type and index lists; edits are sent to the lower of
 * the two channel indexes, and both buttons are highlighted.
 */
package com.sz.nakamichi.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.fastjson.JSONObject;
import com.sun.jna.Memory;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sz.nakamichi.HandlerUtil;
import com.sz.nakamichi.R;
import com.sz.nakamichi.ui.MainActivity;
import com.sz.nakamichi.widget.MyChartView;
import com.sz.ndspadf.Constant;
import com.sz.ndspadf.base.BaseFragment;
import com.sz.ndspadf.bean.BqfItem;
import com.sz.ndspadf.bean.MsgEvent;
import com.sz.ndspadf.effect.JNAEffectRespCurv;
import com.sz.ndspadf.uitls.LLog;
import com.sz.ndspadf.uitls.NdspUtils;
import com.sz.ndspadf.uitls.StringUtil;
import com.sz.ndspadf.uitls.ThreadPoolUtils;

import java.text.DecimalFormat;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Several callbacks run on pool threads or in NdspUtils callbacks and then return to the UI thread
 * through activity.runOnUiThread before touching views.
 */
public class EQFragment extends BaseFragment implements View.OnClickListener, MyChartView.ChartPointChange {
  /**
   * Main-looper handler, used only to delay the first load and the reload after the fragment is
   * shown again.
   */
  private Handler handler = new Handler(Looper.getMainLooper());

  @BindView(R.id.rd_ch1)
  public Button mRdCh1;
  @BindView(R.id.rd_ch2)
  public Button mRdCh2;
  @BindView(R.id.rd_ch3)
  public Button mRdCh3;
  @BindView(R.id.rd_ch4)
  public Button mRdCh4;
  @BindView(R.id.rd_ch5)
  public Button mRdCh5;
  @BindView(R.id.rd_ch6)
  public Button mRdCh6;
  @BindView(R.id.rd_ch7)
  public Button mRdCh7;
  @BindView(R.id.rd_ch8)
  public Button mRdCh8;
  @BindView(R.id.rd_ch9)
  public Button mRdCh9;
  @BindView(R.id.rd_ch10)
  public Button mRdCh10;
  @BindView(R.id.rd_ch11)
  public Button mRdCh11;
  @BindView(R.id.rd_ch12)
  public Button mRdCh12;
  @BindView(R.id.rd_ch13)
  public Button mRdCh13;
  @BindView(R.id.rd_ch14)
  public Button mRdCh14;
  @BindView(R.id.rd_ch15)
  public Button mRdCh15;
  @BindView(R.id.rd_ch16)
  public Button mRdCh16;
  @BindView(R.id.rd_ch17)
  public Button mRdCh17;
  @BindView(R.id.rd_ch18)
  public Button mRdCh18;
  @BindView(R.id.rd_ch19)
  public Button mRdCh19;
  @BindView(R.id.rd_ch20)
  public Button mRdCh20;
  @BindView(R.id.rd_ch21)
  public Button mRdCh21;
  @BindView(R.id.rd_ch22)
  public Button mRdCh22;
  @BindView(R.id.rd_ch23)
  public Button mRdCh23;
  @BindView(R.id.rd_ch24)
  public Button mRdCh24;
  @BindView(R.id.tv_bypass_cover)
  public Button mTvBypassCover;
  @BindView(R.id.layout_eq_chart)
  public LinearLayout mLayoutEqChart;
  @BindView(R.id.btn_back)
  public Button mBtnBack;
  @BindView(R.id.layout_eq_setup)
  public LinearLayout mLayoutEqSetup;
  @BindView(R.id.tv_eq_type_p)
  public TextView mTvEqTypeP;
  @BindView(R.id.tv_eq_type_l)
  public TextView mTvEqTypeL;
  @BindView(R.id.tv_eq_type_h)
  public TextView mTvEqTypeH;
  @BindView(R.id.tv_eq_num)
  public TextView mTvEqNum;
  @BindView(R.id.layout_eq_phl)
  public LinearLayout mLayoutEqPhl;
  @BindView(R.id.ll_encrypt)
  LinearLayout mLlEncrypt;

  private EQSetUpFragment mEqSetUpFragment;
  private EChartFragment mEChartFragment;

  /**
   * Native response-curve handle from effectRespCurv_create; every effectRespCurv_* call needs it,
   * so initChart must run before getBQFs or updateBqf.
   */
  private Pointer mEffectRespCurv;
  /**
   * Number of points on the chart's x axis; it sizes curAxisX and both response arrays.
   */
  private int axisXLength;
  private float[] curAxisX;
  private float[] freqs;
  /**
   * Combined response of all nodes, filled by effectRespCurv_get_line in showChartData.
   */
  private float[] ResponseMagdB;
  /**
   * Response of currentNode alone, filled by effectRespCurv_get_nodeline.
   */
  private float[] ResponseMagdB_node;

  private ThreadPoolUtils mThreadPoolUtils;
  /**
   * Indexed [channel][node]. Nodes below Constant.LINE_NUM - 2 are peaking bands; the last two are
   * edge filters. A null slot means the node has not yet been added to the native curve, so
   * getBQFs adds it the next time it runs.
   */
  private BqfItem[][] mBqfItems;//所有通道的均衡

  private boolean ifLink;//是否关联
  private boolean ifL2R;
  /**
   * Parallel to speakIndexs and indexed by channel; both are filled only by getLinkState when
   * linking is on.
   */
  private int[] speakTypes;
  private int[] speakIndexs;

  private int mEq_type;
  /**
   * 1 means the EQ is active and 0 means bypassed. updateBqf sends enable 0 for every peaking band
   * while this is 0.
   */
  private int eqEnable;
  private boolean mPegMode;

  /**
   * Zero-based index into mRadioButtons and the first index of mBqfItems.
   */
  private int currentChannel = 0; //当前通道
  /**
   * Linked partner of currentChannel; it equals currentChannel when no partner is found or linking
   * is off.
   */
  private int dstChannel = 0; //通道目标(关联复制)
  private Button[] mRadioButtons;
  /**
   * Selected node index, which may be an edge filter; currentNode_item only ever takes a
   * peaking-band index.
   */
  private int currentNode = 0;
  private int currentNode_item = 0;
  /**
   * Which value of the selected node is being edited; case 1004 treats 1 as frequency, 2 as gain
   * and 3 as Q, and 0 marks an unselected item.
   */
  private int mSelectType = 1;
  /**
   * One-based copy of the selected channel; changeBg treats 0 as "not yet chosen".
   */
  private int selectIndex;
  /**
   * Becomes true after the first delayed load, so onHiddenChanged reloads only once initialisation
   * has finished.
   */
  private boolean ifFirst;
  /**
   * Bridge flag read in getLinkState on QiYin builds; while set, the button at index 10 is greyed
   * and onClick ignores it.
   */
  private boolean ifBridge;

  @Override
  protected int[] getLayoutResource() {
    return new int[]{R.layout.fragment_eq};
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    EventBus.getDefault().register(this);
  }

  @Override
  protected void initializeAdvance(Bundle savedInstanceState) {
    mThreadPoolUtils = new ThreadPoolUtils(ThreadPoolUtils.Type.CachedThread, 20);
    FragmentManager mFragmentManager = getChildFragmentManager();
    FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
    mEChartFragment = new EChartFragment();
    mEqSetUpFragment = new EQSetUpFragment();
    fragmentTransaction.add(R.id.layout_eq_chart, mEChartFragment);
    fragmentTransaction.add(R.id.layout_eq_setup, mEqSetUpFragment);
    // The chart and setup fragments are added asynchronously; getBQFs calls into them, which is
    // one reason the first load is delayed below.
    fragmentTransaction.commit();
    ifLink = mDataManager.readBooleanData("ifLink", false);

    int encryptionState = mDataManager.readIntData("encryptionState");
    // Shows the encryption banner; changeBg refreshes it on each channel change.
    mLlEncrypt.setVisibility(encryptionState == 1 ? View.VISIBLE : View.GONE);

    mRadioButtons = new Button[]{mRdCh1, mRdCh2, mRdCh3, mRdCh4, mRdCh5, mRdCh6, mRdCh7, mRdCh8, mRdCh9, mRdCh10, mRdCh11,
      mRdCh12, mRdCh13, mRdCh14, mRdCh15, mRdCh16, mRdCh17, mRdCh18, mRdCh19, mRdCh20, mRdCh21, mRdCh22, mRdCh23, mRdCh24
    };
    getLinkState();
    initChannal();
    initChart();
    // After 300 ms the chart listener is attached, the current channel's bands are loaded and
    // highlighted, and ifFirst is set so later onHiddenChanged calls may reload.
    handler.postDelayed(new Runnable() {
      @Override
      public void run() {
        mEChartFragment.setListener(EQFragment.this::changeChart);
        getBQFs();
        changeBg();
        ifFirst = true;
      }
    }, 300);
  }

  /**
   * Reads the bridge state on QiYin builds, then, if linking is on, parses the speaker lists and
   * finds dstChannel for currentChannel.
   */
  private void getLinkState() {
    LLog.e("ifLink", ifLink + "");
    if (Constant.isQiYin) {
      // Allocates native memory the size of a native int as an output parameter for the JNA call,
      // then reads it back with getInt(0).
      int size_int = Native.getNativeSize(Integer.class);
      Pointer mEqEnable = new Memory(size_int);
      int ret = JNAEffectRespCurv.INSTANCE.ndsp_dev_sys_get_bridgeEn(mEqEnable);
      StringUtil.handlerJNA2("ndsp_dev_sys_get_bridgeEn", ret, mEqEnable.getInt(0));
      ifBridge = mEqEnable.getInt(0) != 0;
      mRadioButtons[10].setTextColor(ifBridge ? getResources().getColor(R.color.color_text_grey_1) : getResources().getColor(R.color.color_text));
    }
    // The stored strings are comma-separated integers, one per channel; speakIndex is read at the
    // same positions as speakType, so it needs at least as many entries. A non-numeric entry makes
    // Integer.parseInt throw.
    if (ifLink) {
      ifL2R = mDataManager.readBooleanData("ifL2R", false);
      String speakTypeString = mDataManager.readStringData("speakType");
      String speakIndexString = mDataManager.readStringData("speakIndex");
      LLog.e("speakType", speakTypeString);
      String[] speakTypesStrings = speakTypeString.split(",");
      String[] speakIndexsStrings = speakIndexString.split(",");
      speakTypes = new int[speakTypesStrings.length];
      speakIndexs = new int[speakIndexsStrings.length];
      for (int i = 0; i < speakTypesStrings.length; i++) {
        speakTypes[i] = Integer.parseInt(speakTypesStrings[i]);
        speakIndexs[i] = Integer.parseInt(speakIndexsStrings[i]);
      }
      if (ifLink) {
        int myIndex = speakIndexs[currentChannel];
        int myType = speakTypes[currentChannel];
        dstChannel = currentChannel;
        //查找同类型且位置配对的通道
        if (myIndex != 0) {
          for (int i = 0; i < speakIndexs.length; i++) {
            int j = speakIndexs[i];
            if (j == 0 || currentChannel == i) continue;
            int type = speakTypes[i];
            if (myType != type) continue;
            if (myIndex == 1) {
              if (j == 2) {
                dstChannel = i;
              }
            } else if (myIndex == 2) {
              if (j == 1) {
                dstChannel = i;
              }
            } else if (myIndex == 3) {
              if (j == 4) {
                dstChannel = i;
              }
            } else if (myIndex == 4) {
              if (j == 3) {
                dstChannel = i;
              }
            } else if (myIndex == 8) {
              if (j == 7) {
                dstChannel = i;
              }
            } else if (myIndex == 7) {
              if (j == 8) {
                dstChannel = i;
              }
            }
          }
        }
      }
    }
    LLog.e("ifLink", ifLink + "");
    // Parses the same lists again and repeats the search, this time returning early when the
    // current index is 0, so dstChannel stays equal to currentChannel.
    if (ifLink) {
      ifL2R = mDataManager.readBooleanData("ifL2R", false);
      String speakTypeString = mDataManager.readStringData("speakType");
      String speakIndexString = mDataManager.readStringData("speakIndex");
      LLog.e("speakType", speakTypeString);
      String[] speakTypesStrings = speakTypeString.split(",");
      String[] speakIndexsStrings = speakIndexString.split(",");
      speakTypes = new int[speakTypesStrings.length];
      speakIndexs = new int[speakIndexsStrings.length];
      for (int i = 0; i < speakTypesStrings.length; i++) {
        speakTypes[i] = Integer.parseInt(speakTypesStrings[i]);
        speakIndexs[i] = Integer.parseInt(speakIndexsStrings[i]);
      }
      if (ifLink) {
        int myIndex = speakIndexs[currentChannel];
        int myType = speakTypes[currentChannel];
        dstChannel = currentChannel;
        if (myIndex == 0) return;
        for (int i = 0; i < speakIndexs.length; i++) {
          int j = speakIndexs[i];
          if (j == 0 || currentChannel == i) continue;
          int type = speakTypes[i];
          if (myType != type) continue;
          if (myIndex == 1) {
            if (j == 2) {
              dstChannel = i;
            }
          } else if (myIndex == 2) {
            if (j == 1) {
              dstChannel = i;
            }
          } else if (myIndex == 3) {
            if (j == 4) {
              dstChannel = i;
            }
          } else if (myIndex == 4) {
            if (j == 3) {
              dstChannel = i;
            }
          } else if (myIndex == 8) {
            if (j == 7) {
              dstChannel = i;
            }
          } else if (myIndex == 7) {
            if (j == 8) {
              dstChannel = i;
            }
          }
        }
      }
    }
  }

  //从另个Fragment传来的消息
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void refreshData(MsgEvent msgEvent) {
    // Message types are dispatched by number. Each case indexes mBqfItems with the channel and
    // node ID carried in the message, so those slots must already be filled by getBQFs.
    JSONObject data = msgEvent.getData();
    switch (msgEvent.getType()) {
      case 1009:  //均衡重置
        // The channel is captured first so a channel switch during the background reset cannot
        // redirect it.
        int channelID = currentChannel;
        mThreadPoolUtils.execute(() -> {
          int ret = JNAEffectRespCurv.INSTANCE.ndsp_audio_output_eq_reset(channelID);
          StringUtil.handlerJNA("ndsp_audio_output_eq_reset", ret);
          // Only peaking-band slots are cleared. On 1027, getBQFs re-adds them to the native curve
          // and reads them back from the device, while the edge filters keep their slots.
          for (int i = 0; i < mBqfItems[channelID].length; i++) {
            if (i < Constant.LINE_NUM - 2) mBqfItems[channelID][i] = null;
          }
          EventBus.getDefault().post(new MsgEvent(1027));
        });
        break;
      case 1003: //均衡选中
        mSelectType = data.getIntValue("selectType");
        int id = data.getIntValue("ID");
        int channelIndex1 = data.getIntValue("channelID");
        // currentNode_item tracks only peaking bands, while currentNode also accepts the edge
        // filters.
        if (id < Constant.LINE_NUM - 2) currentNode_item = id;
        currentNode = id;
        for (int i = 0; i < mBqfItems[channelIndex1].length; i++) {
          BqfItem bqfItem = mBqfItems[channelIndex1][i];
          if (bqfItem == null) continue;
          if (i == id) {
            if (id < Constant.LINE_NUM - 2) {
              // Example: a selected band in PEQ mode whose type has no gain is forced to
              // selectType 1 (frequency); a band not in PEQ mode always gets 2.
              if (!bqfItem.isPegMode()) {//非PEQ模式 则高亮scrollView
                mSelectType = 2;
              } else {
                if (!StringUtil.ifGainEnable(bqfItem.getType())) {
                  mSelectType = 1;
                }
              }
            }
            bqfItem.setSelectType(mSelectType);
            bqfItem.setIfSelected(true);
          } else {
            bqfItem.setIfSelected(false);
            bqfItem.setSelectType(0);
          }
        }
        showChartData();
        break;
      case 1004: //均衡选项值改变
        id = data.getIntValue("ID");
        channelIndex1 = data.getIntValue("channelID");
        BqfItem bqfItem = mBqfItems[channelIndex1][id];
        // For edge filters, a missing "type" means a plain frequency value. "slope" with value 8
        // switches the filter off instead of setting a slope. Any other key name also sets
        // frequency.
        if (id >= Constant.LINE_NUM - 2) { //靠边滤波器
          String type = data.getString("type");
          if (StringUtil.isBlank(type)) {
            float freq = data.getFloat("value");
            bqfItem.setFreq(freq);
          } else {
            float value = data.getFloatValue("value");
            LLog.e("BFQ_ITEM_CHANGE_VALUE", type);
            if (type.equals("slope")) {
              if (value == 8) bqfItem.setEnable(0);
              else {
                bqfItem.setSlope((int) value);
                bqfItem.setEnable(1);
              }
            } else if (type.equals("func")) {
              bqfItem.setFunction((int) value);
              // On FDSD builds, function 2 together with slope 0, 2, 4 or 6 disables the filter.
              if (Constant.isFDSD && value == 2 && (bqfItem.getSlope() == 0 || bqfItem.getSlope() == 2 || bqfItem.getSlope() == 4 || bqfItem.getSlope() == 6)) {
                bqfItem.setEnable(0);
              }
            } else {
              bqfItem.setFreq(value);
            }
          }
        } else if (data.containsKey("type")) {//PEQ的类型改变
          String type = data.getString("type");
          // Switching to a gain-capable type keeps the band disabled while its gain is 0;
          // switching to a gain-less type resets gain to 0 and enables the band.
          if (type.equals("type")) {
            int value = data.getIntValue("value");
            if (StringUtil.ifGainEnable(value)) {
              float gain = bqfItem.getGain();
              if (gain == 0) bqfItem.setEnable(0);
            } else {
              bqfItem.setGain(0);
              bqfItem.setEnable(1);
            }
            bqfItem.setType(value);
          }
        } else {
          int selectType = data.getIntValue("selectType");
          float value = data.getFloat("value");
          switch (selectType) {
            case 1:
              bqfItem.setFreq(value);
              break;
            case 2:
              bqfItem.setGain(value);
              // A nonzero gain enables the band; a zero gain leaves enable as it was, and
              // updateBqf later disables gain-capable bands at 0.
              if (value != 0) {
                bqfItem.setEnable(1);
              }
              break;
            case 3:
              bqfItem.setQ(value);
              break;
            default:

          }
        }
        // Both child fragments are refreshed before updateBqf sends the band (up = true). A gain
        // edit (selectType 2) also goes through eqRecovery, which turns the EQ back on if it was
        // bypassed.
        mBqfItems[channelIndex1][id] = bqfItem;
        mEqSetUpFragment.setBqfItems(mBqfItems[channelIndex1], eqEnable == 1);
        mEChartFragment.setBqfItems(mBqfItems[channelIndex1], eqEnable == 1);
        updateBqf(bqfItem, true, false);
        if (data.containsKey("selectType")) {
          int selectType = data.getIntValue("selectType");
          if (selectType == 2) {
            eqRecovery(currentNode);
          } else
            showChartData();
        } else
          showChartData();
        break;
      case 1005: //均衡Y值改变
        float x = data.getFloatValue("x");
        float y = data.getFloatValue("y");
        boolean touchSelected = data.getBooleanValue("touchSelected");
        break;
      case 1002: //旁通改变
        // A true eqEnable value is passed on as bypass, so true ends with eqEnable set to 0.
        boolean eq_enable = data.getBooleanValue("eqEnable");
        enableBypass(eq_enable);
        break;
      case 1027: //刷新均衡结果
        getBQFs();
        break;
      case 1001: //类型改变
        int type = data.getIntValue("type");
        changeEqType(type);
        break;
      case 1023: //均衡选项使能改变
        // Unlike case 1003, a PEQ band with a gain-less type keeps the selectType sent in the
        // message.
        mSelectType = data.getIntValue("selectType");
        id = data.getIntValue("ID");
        int channelIndex = data.getIntValue("channelID");
        int enable = data.getIntValue("enable");
        BqfItem bqfItem1 = mBqfItems[channelIndex][id];
        bqfItem1.setEnable(enable);
        LLog.e("BFQ_ITEM_CHANGE_ENABLE", JSONObject.toJSONString(bqfItem1));
        if (id < Constant.LINE_NUM - 2) currentNode_item = id;
        currentNode = id;
        for (int i = 0; i < mBqfItems[channelIndex].length; i++) {
          BqfItem item = mBqfItems[channelIndex][i];
          if (item == null) continue;
          if (i == id) {
            if (id < Constant.LINE_NUM - 2) {
              if (!item.isPegMode()) {//非PEQ模式 则高亮scrollView
                mSelectType = 2;
              }
            }
            item.setSelectType(mSelectType);
            item.setIfSelected(true);
          } else {
            item.setIfSelected(false);
            item.setSelectType(0);
          }
        }
        // When the message is for a channel other than the one shown, the same node on the shown
        // channel gets the same enable value.
        if (currentChannel != channelIndex) {
          mBqfItems[currentChannel][id].setEnable(enable);
        }
        mBqfItems[channelIndex][id] = bqfItem1;
        mEqSetUpFragment.setBqfItems(mBqfItems[channelIndex], eqEnable == 1);
        mEChartFragment.setBqfItems(mBqfItems[channelIndex], eqEnable == 1);
        // The change is sent to the device, then eqRecovery turns the EQ on if it was bypassed and
        // redraws.
        updateBqf(bqfItem1, true, false);
        eqRecovery(currentNode);
        break;
    }
  }

  /**
   * If the EQ is bypassed, turns it back on so only node id keeps its gain: every other peaking
   * band with nonzero gain is set to gain 0 on the curve only. The device is then told to recover,
   * node id is sent and EQ enable is set. If the EQ is already on, only the chart is redrawn.
   */
  public void eqRecovery(int id) {
    // The channel is captured so the background task acts on the channel that was current at call
    // time.
    int ch = currentChannel;
    if (eqEnable != 1) {
      eqEnable = 1;
      BqfItem[] mBqfItem = mBqfItems[currentChannel];
      for (int i = 0; i < mBqfItem.length; i++) {
        BqfItem bqfItem = mBqfItem[i];
        // Each slot of the channel is dereferenced here, so all must have been filled by getBQFs.
        if (bqfItem.getID() != id) {
          if (bqfItem.getGain() != 0 && bqfItem.getID() < Constant.LINE_NUM - 2) {
            bqfItem.setGain(0);
            updateBqf(bqfItem, false, false);
          }
        }
      }
      int ret3 = JNAEffectRespCurv.INSTANCE.effectRespCurv_set_eq_enable(mEffectRespCurv, eqEnable);
      StringUtil.handlerJNA2("effectRespCurv_set_eq_enable", ret3, ch, eqEnable);

      mThreadPoolUtils.execute(() -> {
        int channelIndex = ch;
        int finalID = id;
        // Encrypted: nothing is sent to the device, as in updateBqf; only the chart is redrawn.
        if (mDataManager.readIntData("encryptionState") == 1) {
          activity.runOnUiThread(() -> showChartData());
          return;
        }
        //ret2 !=0 重发
        int ret2 = JNAEffectRespCurv.INSTANCE.ndsp_audio_output_eq_recovery(channelIndex);
        StringUtil.handlerJNA2("ndsp_audio_output_eq_recovery", ret2, channelIndex);
        if (ret2 != 0) {
          ret2 = JNAEffectRespCurv.INSTANCE.ndsp_audio_output_eq_recovery(channelIndex);
          StringUtil.handlerJNA2("ndsp_audio_output_eq_recovery retry", ret2, channelIndex);
        }
        BqfItem item = mBqfItems[channelIndex][finalID];
        updateBqf(item, true, false);
        // The local eqEnable shadows the field and holds the call's return code; this.eqEnable is
        // the state being sent.
        int eqEnable = JNAEffectRespCurv.INSTANCE.ndsp_audio_output_eq_set_enable(channelIndex, this.eqEnable);
        StringUtil.handlerJNA2("ndsp_audio_output_eq_set_enable", eqEnable, channelIndex, this.eqEnable);
        if (eqEnable != 0) {
          eqEnable = JNAEffectRespCurv.INSTANCE.ndsp_audio_output_eq_set_enable(channelIndex, this.eqEnable);
          StringUtil.handlerJNA2("ndsp_audio_output_eq_set_enable retry", eqEnable, channelIndex, this.eqEnable);
        }
        activity.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            showChartData();
          }
        });
      });
    } else
      activity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          showChartData();
        }
      });
  }


  //均衡旁通
  public void enableBypass(boolean b) {
    // Bypass on maps to enable 0, and bypass off maps to 1.
    int enalbe = b ? 0 : 1;
    eqEnable(enalbe);
  }

  /**
   * Does nothing if the state is unchanged. Otherwise it updates the native curve, sends the new
   * state to the device on a pool thread with one retry, and updates every peaking band with
   * nonzero gain on the curve only.
   */
  public void eqEnable(int enalbe) {
    int ch = currentChannel;
    if (eqEnable != enalbe) {
      this.eqEnable = enalbe;
      int ret = JNAEffectRespCurv.INSTANCE.effectRespCurv_set_eq_enable(mEffectRespCurv, eqEnable);
      StringUtil.handlerJNA2("effectRespCurv_set_eq_enable", ret, ch, eqEnable);

      mThreadPoolUtils.execute(() -> {
        // Encrypted: nothing is sent to the device, as in updateBqf.
        if (mDataManager.readIntData("encryptionState") == 1) return;
        int channelIndex = ch;
        int eqEnable = this.eqEnable;
        int ret2 = JNAEffectRespCurv.INSTANCE.ndsp_audio_output_eq_set_enable(channelIndex, eqEnable);
        StringUtil.handlerJNA2("ndsp_audio_output_eq_set_enable", ret2, channelIndex, eqEnable);
        if (ret2 != 0) {
          ret2 = JNAEffectRespCurv.INSTANCE.ndsp_audio_output_eq_set_enable(channelIndex, eqEnable);
          StringUtil.handlerJNA2("ndsp_audio_output_eq_set_enable", ret2, channelIndex, eqEnable);
        }
      });
      // Example: with gains [3, 0, -2] and enalbe 0, bands 0 and 2 get enable 0 and band 1 is left
      // unchanged, so turning the EQ back on re-enables only bands with gain.
      BqfItem[] mBqfItem = mBqfItems[currentChannel];
      for (int i = 0; i < mBqfItem.length; i++) {
        BqfItem bqfItem = mBqfItem[i];
        if (bqfItem.getID() < Constant.LINE_NUM - 2 && bqfItem.getGain() != 0) {
          bqfItem.setEnable(eqEnable);
          updateBqf(bqfItem, false, false);
        }
      }
      activity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          showChartData();
        }
      });
    }
  }


  /**
   * Re-reads one node of the current channel from the device and sets its selection flags. The
   * fresh item is kept only in the local variable and is not stored back into mBqfItems.
   */
  private void getBqfItem(int id) {
    BqfItem item = mBqfItems[currentChannel][id];
    if (id >= Constant.LINE_NUM - 2) {//靠边滤波器 单独处理
      if (id == Constant.LINE_NUM - 2) {//LPF
        item = lpf_get(id);
      } else {//HPF
        item = hpf_get(id);
      }
      if (currentNode == id) {
        item.setIfSelected(true);
        item.setSelectType(mSelectType);
      } else {
        item.setIfSelected(false);
        item.setSelectType(0);
      }
    } else {
      item = getBqf(id);
      item.setPegMode(mEq_type == 0);
      if (currentNode == id) {
        item.setIfSelected(true);
        if (item.isPegMode()) {
          item.setSelectType(mSelectType);
        } else {//非PEQ模式 则高亮scrollView
          item.setSelectType(2);
        }
      } else {
        item.setIfSelected(false);
        item.setSelectType(0);
      }
    }
  }

  /**
   * Handles chart touches for the selected node. With touchSelected, x is a 0-to-1 position and y
   * an absolute gain; otherwise x and y are drag deltas applied to the node's current frequency
   * and gain.
   */
  @Override
  public void changeChart(float x, float y, boolean touchSelected, boolean up) {
    BqfItem bqfItem = mBqfItems[currentChannel][currentNode];
    if (bqfItem.isIfSelected()) {
      float freq;
      float gain;
      if (touchSelected) {
        // The x axis is logarithmic from 20 Hz: freq = 20·10^(x·log10(N)), with N 1000 or 2000.
        // Example: N 1000 and x 0.5 gives 20·10^1.5 ≈ 632 Hz.
        freq = (float) (Math.pow(10, x * Math.log10(Constant.FREQ_MAX_40k ? 2000 : 1000)) * 20);
        gain = y;
      } else {
        freq = bqfItem.getFreq();
        gain = bqfItem.getGain();
        // xf is the node's position on a 0-to-100 scale. Example: 1000 Hz with N 1000 gives xf ≈
        // 56.6, and x = 1 moves it to about 1072 Hz. Below 100 Hz the delta is multiplied by 1.5.
        float xf = (float) (Math.log10(freq / 20) / Math.log10(Constant.FREQ_MAX_40k ? 2000 : 1000) * 100);
        if (freq > 100) freq = (float) (Math.pow(10, (xf + x) * Math.log10(Constant.FREQ_MAX_40k ? 2000 : 1000) / 100) * 20);
        else freq = (float) (Math.pow(10, (float) (xf + (x * 1.5)) * Math.log10(Constant.FREQ_MAX_40k ? 2000 : 1000) / 100) * 20);
        // Disabled nodes and a bypassed EQ start the drag from 0 dB, so dragging moves away from
        // the flat line; y is subtracted.
        if (bqfItem.getEnable() != 1) gain = 0;
        if (eqEnable != 1) {
          gain = 0;
        }
        gain = gain - y;
      }

      if (freq > Constant.MaxFreq()) freq = Constant.MaxFreq();
      if (freq < 20) freq = 20;
      // Rounds to one decimal place: 3.46 → 34.6 → 35 → "3.5" → 3.5.
      gain = Math.round((gain) * 10);
      DecimalFormat df = new DecimalFormat("0.0");
      String result = df.format(gain / 10f);
      gain = Float.parseFloat(result);

      // Frequency is stored only for PEQ nodes and edge filters; in other modes a drag changes
      // gain alone.
      if (bqfItem.isPegMode() || currentNode >= Constant.LINE_NUM - 2) {
        int freq_int = Math.round(freq);
        LLog.e("freq/gain/x/y", freq_int + "/" + gain + "/" + x + "/" + y);
        // Keeps the two edge filters apart: node LINE_NUM-2 is held at or above the stored hFreq,
        // and node LINE_NUM-1 at or below the stored lFreq.
        if (currentNode == Constant.LINE_NUM - 2) {
          float hFreq = ((MainActivity) activity).gethFreq();
          if (freq_int <= hFreq) freq_int = (int) hFreq;
        } else if (currentNode == Constant.LINE_NUM - 1) {
          float lFreq = (((MainActivity) activity).getlFreq());
          if (freq_int >= lFreq) freq_int = (int) lFreq;
        }
        bqfItem.setFreq(freq_int);
      }
      if (gain > Constant.MAX_GAIN_VALUE) gain = Constant.MAX_GAIN_VALUE;
      if (gain < Constant.MIN_GAIN_VALUE) gain = Constant.MIN_GAIN_VALUE;
      int type = bqfItem.getType();
      if (!StringUtil.ifGainEnable(type)) {
        gain = 0;
      }
      int id = bqfItem.getID();
      // Edge filters never store a gain from the chart; their fixed gain is set in lpf_get and
      // hpf_get.
      if (id < Constant.LINE_NUM - 2) bqfItem.setGain(gain);
      if (gain != 0f) {
        bqfItem.setEnable(1);
      }
      // up comes from the touch event, so the device is updated only when the chart reports it;
      // eqRecovery then turns a bypassed EQ on and redraws.
      updateBqf(bqfItem, up, false);
      eqRecovery(currentNode);
    }
  }

  /**
   * Stores the item in its channel slot and mirrors it into the native curve. When up is set and
   * encryption is off, it also sends it to the device. ifImmediately is not read here.
   */
  private void updateBqf(BqfItem bqfItem, boolean up, boolean ifImmediately) {
    int ID = bqfItem.getID();
    mBqfItems[bqfItem.getCh()][ID] = bqfItem;

    // Edge-filter frequencies are truncated to whole hertz and recorded on MainActivity, where
    // changeChart reads them as limits.
    if (ID >= Constant.LINE_NUM - 2) {
      int freq = (int) bqfItem.getFreq();
      if (ID == Constant.LINE_NUM - 2) {
        ((MainActivity) activity).setlFreq(freq);
      } else {
        ((MainActivity) activity).sethFreq(freq);
      }
      bqfItem.setFreq(freq);
      int ret = JNAEffectRespCurv.INSTANCE.effectRespCurv_set_xover(mEffectRespCurv, ID, bqfItem.getEnable(), ID == Constant.LINE_NUM - 2 ? 0 : 1, bqfItem.getFunction(), freq, bqfItem.getSlope());
      StringUtil.handlerJNA("effectRespCurv_set_xover", ret);
    } else {
      int type = bqfItem.getType();
      // A gain-capable band with 0 dB gain is disabled before it reaches the curve or the device.
      if (StringUtil.ifGainEnable(type)) {
        float gain = bqfItem.getGain();
        if (gain == 0) {
          bqfItem.setEnable(0);
        }
      }
      // When the EQ is bypassed, the curve gets enable 0 whatever the band's own flag is.
      int ret = JNAEffectRespCurv.INSTANCE.effectRespCurv_set_bqf(mEffectRespCurv, bqfItem.getID(), eqEnable == 0 ? 0 : bqfItem.getEnable(), bqfItem.getType(), bqfItem.getGain(), bqfItem.getQ(), bqfItem.getFreq());
      StringUtil.handlerJNA("effectRespCurv_set_bqf", ret);
    }

    //加密状态下 不能通过sdk发送数据
    int encryptionState = mDataManager.readIntData("encryptionState");
    if (encryptionState == 1) return;

    if (up) {
      if (ifLink) {
        int ch = currentChannel;
        int ch1 = dstChannel;
        int ownCh = bqfItem.getCh();
        // When linked, the lower of the two channel indexes is sent; the band keeps its own.
        if (ch < ch1) bqfItem.setCh(ch);
        else bqfItem.setCh(ch1);
        if (ID == Constant.LINE_NUM - 2) {
          NdspUtils.getInstance().ndsp_audio_output_lpf_set(bqfItem);
        } else if (ID == Constant.LINE_NUM - 1) {
          NdspUtils.getInstance().ndsp_audio_output_hpf_set(bqfItem);
        } else {
          int type = bqfItem.getType();
          if (StringUtil.ifGainEnable(type)) {
            float gain = bqfItem.getGain();
            if (gain == 0) {
              bqfItem.setEnable(0);
            }
          }
          NdspUtils.getInstance().setBqf(bqfItem);
        }
        bqfItem.setCh(ownCh);
      } else {
        if (ID == Constant.LINE_NUM - 2) {
          NdspUtils.getInstance().ndsp_audio_output_lpf_set(bqfItem);
        } else if (ID == Constant.LINE_NUM - 1) {
          NdspUtils.getInstance().ndsp_audio_output_hpf_set(bqfItem);
        } else {
          int type = bqfItem.getType();
          if (StringUtil.ifGainEnable(type)) {
            float gain = bqfItem.getGain();
            if (gain == 0) {
              bqfItem.setEnable(0);
            }
          }
          NdspUtils.getInstance().setBqf(bqfItem);
        }
      }
    }
  }


  /**
   * Sets the EQ type for currentChannel on a pool thread, then reloads every node on the UI
   * thread, since the type decides PEQ mode for each band.
   */
  private void changeEqType(final int type) {
    mThreadPoolUtils.execute(new Runnable() {
      @Override
      public void run() {
        int ret = JNAEffectRespCurv.INSTANCE.ndsp_audio_output_eq_set_type(currentChannel, type);
        StringUtil.handlerJNA("ndsp_audio_output_eq_set_type", ret);
        activity.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            getBQFs();
          }
        });
      }
    });
  }

  /**
   * Creates the native curve with Constant.LINE_NUM nodes and axisXLength points, limits it to 20
   * Hz up to Constant.MaxFreq(), and reads back the x-axis frequencies that later feed both chart
   * lines.
   */
  private void initChart() {
    LLog.e("chart", "effectRespCurv_create");
    axisXLength = 1500;
    curAxisX = new float[axisXLength];
    freqs = new float[10];
    ResponseMagdB = new float[axisXLength];
    ResponseMagdB_node = new float[axisXLength];

    mEffectRespCurv = JNAEffectRespCurv.INSTANCE.effectRespCurv_create(Constant.LINE_NUM, axisXLength, 96000, 0);
    JNAEffectRespCurv.INSTANCE.effectRespCurv_nodeDisable_showbypass(mEffectRespCurv, 1);
    JNAEffectRespCurv.INSTANCE.effectRespCurv_set_xZone(mEffectRespCurv, 20.0f, Constant.MaxFreq());

    int ret = JNAEffectRespCurv.INSTANCE.effectRespCurv_get_axisX(mEffectRespCurv, curAxisX);
    StringUtil.handlerJNA("effectRespCurv_get_axisX", ret);
    LLog.e("chart", JSONObject.toJSONString(curAxisX));
  }

  @Override
  public void onHiddenChanged(boolean hidden) {
    super.onHiddenChanged(hidden);
    if (!hidden) {
      if (ifFirst) {
        ifLink = mDataManager.readBooleanData("ifLink", false);
        getLinkState();
        handler.postDelayed(new Runnable() {
          @Override
          public void run() {
            if (ifLink) {
              for (int i = 0; i < mBqfItems[currentChannel].length; i++) {
                if (i < Constant.LINE_NUM - 2) mBqfItems[currentChannel][i] = null;
              }
            }
            getBQFs();
            changeBg();
          }
        }, 400);

      }
    }
  }

  /**
   * Loads the current channel in two chained callbacks: EQ enable first, then EQ type. It then
   * reads each node from the device, applies selection flags and the encryption defaults, stores
   * the item, updates the curve only (up = false) and redraws.
   */
  private void getBQFs() {
    //加密状态下，获取默认数据
    int encryptionState = mDataManager.readIntData("encryptionState");

    LLog.e("currentChannel", currentChannel + "");
    NdspUtils.getInstance().ndsp_audio_output_eq_get_enable(currentChannel, enable -> {
      int ret = JNAEffectRespCurv.INSTANCE.effectRespCurv_set_eq_enable(mEffectRespCurv, enable[0]);
      StringUtil.handlerJNA2("effectRespCurv_set_eq_enable", ret, currentChannel, enable[0]);
      setEq_enable(enable[0]);
      NdspUtils.getInstance().ndsp_audio_output_eq_get_type(currentChannel, type -> {
        int encryptionState1 = encryptionState;
        mEq_type = type[0];
        LLog.e("eq_type", mEq_type + "");
        mEqSetUpFragment.setEqType(mEq_type);
        for (int i = 0; i < Constant.LINE_NUM; i++) {
          BqfItem bqfItem;
          if (i >= Constant.LINE_NUM - 2) {//滤波器靠边的情况
            // A node is added to the native curve only while its slot is still null, so reloads do
            // not add it twice.
            if (mBqfItems[currentChannel][i] == null) {
              int ret2 = JNAEffectRespCurv.INSTANCE.effectRespCurv_add_xover(mEffectRespCurv, i);
              StringUtil.handlerJNA("effectRespCurv_add_xover", ret2);
            }
            if (i == Constant.LINE_NUM - 2) {//LPF
              bqfItem = lpf_get(i);
            } else {//HPF
              bqfItem = hpf_get(i);
            }
            if (currentNode == i) {
              bqfItem.setIfSelected(true);
              bqfItem.setSelectType(mSelectType);
            } else {
              bqfItem.setIfSelected(false);
              bqfItem.setSelectType(0);
            }

            // In encryption state the filter's device values are replaced: function 0 and slope 1,
            // with frequency 20000 for node LINE_NUM-2 and 20 for the other; the 70 set first is
            // always overwritten.
            if (encryptionState1 == 1) {
              bqfItem.setFunction(0);
              bqfItem.setFreq(70);
              bqfItem.setSlope(1);
              if (i == Constant.LINE_NUM - 2) {
                bqfItem.setFreq(20000);
              } else {
                bqfItem.setFreq(20);
              }
            }

            mBqfItems[currentChannel][i] = bqfItem;
            updateBqf(bqfItem, false, false);
          } else {
            if (mBqfItems[currentChannel][i] == null) {
              int ret2 = JNAEffectRespCurv.INSTANCE.effectRespCurv_add_bqf(mEffectRespCurv, i);
              StringUtil.handlerJNA("effectRespCurv_add_bqf", ret2);
            }
            bqfItem = getBqf(i);
            bqfItem.setPegMode(mEq_type == 0);
            // 加密情况下默认值
            if (encryptionState1 == 1) {
              bqfItem.setGain(0);
              bqfItem.setFreq(20);
              bqfItem.setQ(0.404f);
              bqfItem.setType(0);
            }

            if (currentNode == i) {
              bqfItem.setIfSelected(true);
              if (bqfItem.isPegMode()) {
                bqfItem.setSelectType(mSelectType);
              } else {//非PEQ模式 则高亮scrollView
                bqfItem.setSelectType(2);
              }
            } else {
              bqfItem.setIfSelected(false);
              bqfItem.setSelectType(0);
            }
            mBqfItems[currentChannel][i] = bqfItem;
            updateBqf(bqfItem, false, false);
          }
          LLog.e("bqf", JSONObject.toJSONString(bqfItem));
        }
        showChartData();
      });

      LLog.e("eqenable ", eqEnable + "");
    });
  }

  /**
   * Reads both curves from the native object on the calling thread, then hands them to the
   * fragments on the UI thread. In encryption state the arrays are replaced with zero-filled ones,
   * so a flat line is drawn.
   */
  private void showChartData() {
    int ret = JNAEffectRespCurv.INSTANCE.effectRespCurv_get_line(mEffectRespCurv, ResponseMagdB);
    StringUtil.handlerJNA("effectRespCurv_get_line", ret);
    int ret2 = JNAEffectRespCurv.INSTANCE.effectRespCurv_get_nodeline(mEffectRespCurv, currentNode, ResponseMagdB_node);
    StringUtil.handlerJNA("effectRespCurv_get_nodeline", ret2);
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        mEqSetUpFragment.setBqfItems(mBqfItems[currentChannel], eqEnable == 1);

        //加密状态下
        int encryptionState = mDataManager.readIntData("encryptionState");
        if (encryptionState == 1) {
          // New arrays are assigned rather than clearing the old ones; the next get_line call
          // fills whichever array the field then holds.
          ResponseMagdB = new float[axisXLength];
          ResponseMagdB_node = new float[axisXLength];
        }
        mEChartFragment.setLine(curAxisX, ResponseMagdB);
        mEChartFragment.setLine_node(curAxisX, ResponseMagdB_node);
        mEChartFragment.setBqfItems(mBqfItems[currentChannel], eqEnable == 1);
      }
    });
  }

  private void setEq_enable(int eq_enable) {
    eqEnable = eq_enable;
  }

  /**
   * Reads the channel's EQ enable synchronously through a native int output buffer.
   */
  private int getEq_enable() {
    int size_int = Native.getNativeSize(Integer.class);
    Pointer mEqEnable = new Memory(size_int);
    int ret = JNAEffectRespCurv.INSTANCE.ndsp_audio_output_eq_get_enable(currentChannel, mEqEnable);
    StringUtil.handlerJNA("ndsp_audio_output_eq_get_enable", ret);
    return mEqEnable.getInt(0);
  }

  /**
   * Reads the channel's EQ type synchronously through a native int output buffer.
   */
  private int getEq_type() {
    int size_int = Native.getNativeSize(Integer.class);
    Pointer type = new Memory(size_int);
    int ret = JNAEffectRespCurv.INSTANCE.ndsp_audio_output_eq_get_type(currentChannel, type);
    StringUtil.handlerJNA("ndsp_audio_output_eq_get_type", ret);
    return type.getInt(0);
  }

  /**
   * Reads one edge filter of currentChannel through four native output buffers, records its
   * frequency on MainActivity as lFreq and fixes its gain at -10.
   */
  private BqfItem lpf_get(int id) {
    int size_f = Native.getNativeSize(Float.class);
    int size_int = Native.getNativeSize(Integer.class);

    Pointer enable = new Memory(size_int);
    Pointer function = new Memory(size_int);
    Pointer freq = new Memory(size_f);
    Pointer slope = new Memory(size_int);

    int ret = JNAEffectRespCurv.INSTANCE.ndsp_audio_output_lpf_get(currentChannel, enable, function, freq, slope);
    StringUtil.handlerJNA("ndsp_audio_output_eq_get_type", ret);
    float freq1 = freq.getFloat(0);
    ((MainActivity) activity).setlFreq(freq1);
    BqfItem bqfItem = new BqfItem(currentChannel, id, enable.getInt(0), freq1, function.getInt(0), slope.getInt(0));
    bqfItem.setGain(-10);
    return bqfItem;
  }

  /**
   * Does the same as lpf_get for the other edge filter, recording the frequency as hFreq.
   */
  private BqfItem hpf_get(int id) {
    int size_f = Native.getNativeSize(Float.class);
    int size_int = Native.getNativeSize(Integer.class);

    Pointer enable = new Memory(size_int);
    Pointer function = new Memory(size_int);
    Pointer freq = new Memory(size_f);
    Pointer slope = new Memory(size_int);

    int ret = JNAEffectRespCurv.INSTANCE.ndsp_audio_output_hpf_get(currentChannel, enable, function, freq, slope);
    StringUtil.handlerJNA("ndsp_audio_output_hpf_get", ret);
    float freq1 = freq.getFloat(0);
    ((MainActivity) activity).sethFreq(freq1);
    BqfItem bqfItem = new BqfItem(currentChannel, id, enable.getInt(0), freq1, function.getInt(0), slope.getInt(0));
    bqfItem.setGain(-10);
    return bqfItem;
  }

  /**
   * The native call fills fc, q and gain in that order, while the BqfItem constructor takes gain,
   * q and fc; each buffer is passed to the matching argument.
   */
  private BqfItem getBqf(int id) {
    int size_f = Native.getNativeSize(Float.class);
    int size_int = Native.getNativeSize(Integer.class);

    Pointer enable = new Memory(size_int);
    Pointer type = new Memory(size_int);
    Pointer fc = new Memory(size_f);
    Pointer q = new Memory(size_f);
    Pointer gain = new Memory(size_f);

    int ret = JNAEffectRespCurv.INSTANCE.ndsp_audio_output_eq_get_bqf(currentChannel, id, enable, type, fc, q, gain);
    StringUtil.handlerJNA("ndsp_audio_output_eq_get_bqf", ret);
    return new BqfItem(currentChannel, id, enable.getInt(0), type.getInt(0), gain.getFloat(0), q.getFloat(0), fc.getFloat(0));
  }

  /**
   * Starts on channel 0, finds its linked partner, shows only the first outChs buttons, names them
   * and allocates an empty node table for all 24 buttons.
   */
  private void initChannal() {
    mRdCh1.setSelected(true);
    currentChannel = 0;

    if (ifLink) {
      // Needs speakTypes and speakIndexs from getLinkState, which runs first in initializeAdvance.
      int myType = speakTypes[0];
      int myIndex = speakIndexs[0];
      dstChannel = 0;
      if (myIndex != 0) {
        for (int i = 0; i < speakIndexs.length; i++) {
          int j = speakIndexs[i];
          if (j == 0 || currentChannel == i) continue;
          int type = speakTypes[i];
          if (myType != type) continue;
          if (myIndex == 1) {
            if (j == 2) {
              dstChannel = i;
            }
          } else if (myIndex == 2) {
            if (j == 1) {
              dstChannel = i;
            }
          } else if (myIndex == 3) {
            if (j == 4) {
              dstChannel = i;
            }
          } else if (myIndex == 4) {
            if (j == 3) {
              dstChannel = i;
            }
          } else if (myIndex == 8) {
            if (j == 7) {
              dstChannel = i;
            }
          } else if (myIndex == 7) {
            if (j == 8) {
              dstChannel = i;
            }
          }
        }
      }
    }

    int mOutChs_int = mDataManager.readIntData("outChs");
    // Example: outChs 8 leaves buttons 0 to 7 visible and hides 8 to 23. All 24 still get a name
    // and this class as their click listener.
    for (int i = 0; i < mRadioButtons.length; i++) {
      if (i >= mOutChs_int)
        mRadioButtons[i].setVisibility(View.GONE);
      else
        mRadioButtons[i].setVisibility(View.VISIBLE);
      mRadioButtons[i].setText(HandlerUtil.handlerOutputChannelName(i));
      mRadioButtons[i].setOnClickListener(this);
    }

    // Every slot starts as null, which getBQFs reads as "not yet added to the native curve".
    mBqfItems = new BqfItem[mRadioButtons.length][];
    for (int i = 0; i < mBqfItems.length; i++) {
      mBqfItems[i] = new BqfItem[Constant.LINE_NUM];
    }
  }

  private void copyChannel(int currentChannel1, int dstChannel) {
    mThreadPoolUtils.execute(new Runnable() {
      @Override
      public void run() {
      }
    });
  }

  /**
   * Resets selection to channel 0 and reapplies button visibility from outChs, without reloading
   * bands or changing the node table.
   */
  private void refreshChannal() {
    mRdCh1.setSelected(true);
    currentChannel = 0;

    int mOutChs_int = mDataManager.readIntData("outChs");
    for (int i = 0; i < mRadioButtons.length; i++) {
      if (i >= mOutChs_int) mRadioButtons[i].setVisibility(View.GONE);
      else mRadioButtons[i].setVisibility(View.VISIBLE);
    }
  }

  @OnClick(R.id.btn_back)
  public void back(View view) {
    ((MainActivity) activity).showMain();
  }

  @Override
  public void onClick(View v) {
    for (int i = 0; i < mRadioButtons.length; i++) {
      if (v == mRadioButtons[i]) {
        if (Constant.isQiYin && i == 10 && ifBridge) return;
        // selectIndex is one-based, while currentChannel is zero-based.
        selectIndex = i + 1;
        currentChannel = i;
        dstChannel = i;
        ifLink = mDataManager.readBooleanData("ifLink", false);
        if (ifLink) {
          // Uses the speaker lists from the last getLinkState; if linking was switched on since
          // then, these arrays may not have been filled.
          int myIndex = speakIndexs[i];
          int myType = speakTypes[i];
          if (myIndex != 0) {
            for (int d = 0; d < speakIndexs.length; d++) {
              int j = speakIndexs[d];
              if (j == 0 || currentChannel == d) continue;
              int type = speakTypes[d];
              if (myType != type) continue;
              if (myIndex == 1) {
                if (j == 2) {
                  dstChannel = d;
                }
              } else if (myIndex == 2) {
                if (j == 1) {
                  dstChannel = d;
                }
              } else if (myIndex == 3) {
                if (j == 4) {
                  dstChannel = d;
                }
              } else if (myIndex == 4) {
                if (j == 3) {
                  dstChannel = d;
                }
              } else if (myIndex == 8) {
                if (j == 7) {
                  dstChannel = d;
                }
              } else if (myIndex == 7) {
                if (j == 8) {
                  dstChannel = d;
                }
              }
            }
          }
        }

        changeBg();
        getBQFs();
      }
    }
  }

  /**
   * Clears every button, then highlights the current channel and, when linked, its partner; it
   * also refreshes the encryption banner.
   */
  private void changeBg() {
    for (int i = 0; i < mRadioButtons.length; i++) {
      mRadioButtons[i].setSelected(false);
    }
    // Before the first click selectIndex is 0, so it is moved to 1 to let the highlight below run.
    if (selectIndex == 0) {
      selectIndex = 1;
    }
    if (selectIndex > 0 && selectIndex <= mRadioButtons.length) {
      mRadioButtons[currentChannel].setSelected(true);
      if (ifLink) mRadioButtons[dstChannel].setSelected(true);

    }

    int encryptionState = mDataManager.readIntData("encryptionState");
    mLlEncrypt.setVisibility(encryptionState == 1 ? View.VISIBLE : View.GONE);
  }

  @Override
  public void onResume() {
    super.onResume();
  }
}
