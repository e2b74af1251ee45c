/*
 * A key-learning screen that asks a native library, through JNA, to bind physical keys to ten
 * function slots (play/pause, previous, next, volume up/down, mute, change, hang up, answer,
 * power) and shows each slot's state on its button. Every native call runs on a cached thread
 * pool, and every view change is posted back with runOnUiThread. Learning is asynchronous:
 * learnKey shows a blocking dialog and starts the native learn, and the outcome arrives later as
 * an EventBus MsgEvent of type 1029 in refreshData. The fields swcMode, configIfSave and
 * currentFunc are shared between pool threads, the UI thread and the event handler. When leaving,
 * the screen prompts to save or discard if any slot is reported as saved.
 */
package com.sz.ndspadf;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.sun.jna.Memory;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sz.ndspadf.base.BaseActivity;
import com.sz.ndspadf.bean.MsgEvent;
import com.sz.ndspadf.effect.JNAEffectRespCurv;
import com.sz.ndspadf.effect.tSWC;
import com.sz.ndspadf.effect.tSwcElem;
import com.sz.ndspadf.effect.tSwcFuncResult;
import com.sz.ndspadf.uitls.LLog;
import com.sz.ndspadf.uitls.StringUtil;
import com.sz.ndspadf.uitls.ThreadPoolUtils;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SWCActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Closes the learning dialog when the learn timeout runs out; learnKey replaces it through
     * startTimer and refreshData stops it once a result arrives.
     */
    private Timer timer;
    /**
     * Closes the short tip dialog shown by showTips; it is rescheduled each time a new tip is
     * shown.
     */
    private Timer timer1;
    private ThreadPoolUtils mThreadPoolUtils;
    private AlertDialog alertDialog;
    private AlertDialog alertDialogTip;
    private LinearLayout llProgress, llTip;
    private TextView tvTips;
    /**
     * One flag per function index 0..9, set by refreshUI when an element's func_status is 3 and
     * read by checkConfig; an element whose func lies outside 0..9 would throw
     * ArrayIndexOutOfBoundsException in refreshUI.
     */
    private boolean[] configIfSave;
    /**
     * Function index of the latest learnKey call; refreshData compares it with the reported
     * cur_func, and the learn dialog's cancel button reads it at click time.
     */
    private int currentFunc;
    public Button mBtnBack;
    public TextView mTvTitle;
    public TextView mTvModel;
    private String modeName;
    private ImageButton mBtnPlayPause;
    private ImageButton mBtnPrevious;
    private ImageButton mBtnNext;
    private ImageButton mBtnMute;
    private ImageButton mBtnVolumeAdd;
    private ImageButton mBtnVolumeSub;
    private ImageButton mBtnChange;
    private ImageButton mBtnCallAnswer;
    private ImageButton mBtnCallHangUp;
    private ImageButton mBtnPowerOn;
    private ImageButton mBtnSave;
    private ImageButton mBtnDelete;
    /**
     * In seconds, used twice per learn: as the dialog timer delay (15 × 1000 = 15000 ms) and as
     * the timeout argument to ndsp_swc_setFunc.
     */
    private int defaultLearnTime = 15;
    public TextView mTvSwcMode;
    /**
     * 0 shows "SWC" and keeps the learn buttons enabled; 1 shows "SWI" with all twelve buttons
     * dimmed and disabled. getAll reads it from native code and setMode flips it.
     */
    private int swcMode;
    /**
     * Bound to the main looper, so delayed callbacks posted here run on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected int[] getLayoutResource() {
        return new int[]{R.layout.activity_swc};
    }

    @Override
    protected void initBaseView(Bundle savedInstanceState) {
        // Paired with unregister in onDestroy; without this registration refreshData never
        // receives learn results.
        EventBus.getDefault().register(this);
        // All native calls in this class go through this pool so the UI thread never waits on JNA.
        mThreadPoolUtils = new ThreadPoolUtils(ThreadPoolUtils.Type.CachedThread, 20);
        configIfSave = new boolean[10];
        // The local variable shadows the field; a missing or empty extra falls back to "ND481".
        String modeName = getIntent().getStringExtra("mode_name");
        if (!TextUtils.isEmpty(modeName)) {
            this.modeName = modeName;
        } else {
            this.modeName = "ND481";
        }
        mBtnBack = (Button) findViewById(R.id.btn_back);
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mTvModel = (TextView) findViewById(R.id.tv_model);
        mBtnPlayPause = (ImageButton) findViewById(R.id.btn_play_pause);
        mBtnPrevious = (ImageButton) findViewById(R.id.btn_previous);
        mBtnNext = (ImageButton) findViewById(R.id.btn_next);
        mBtnMute = (ImageButton) findViewById(R.id.btn_mute);
        mBtnVolumeAdd = (ImageButton) findViewById(R.id.btn_volume_add);
        mBtnVolumeSub = (ImageButton) findViewById(R.id.btn_volume_sub);
        mBtnChange = (ImageButton) findViewById(R.id.btn_change);
        mBtnCallHangUp = (ImageButton) findViewById(R.id.btn_call_hang_up);
        mBtnCallAnswer = (ImageButton) findViewById(R.id.btn_call_answer);
        mBtnPowerOn = (ImageButton) findViewById(R.id.btn_power_on);
        mTvSwcMode = (TextView) findViewById(R.id.tv_swc_mode);
        mBtnSave = (ImageButton) findViewById(R.id.btn_save);
        mBtnDelete = (ImageButton) findViewById(R.id.btn_delete);
        mBtnSave.setOnClickListener(this);
        mBtnDelete.setOnClickListener(this);
        mBtnCallHangUp.setOnClickListener(this);
        mBtnCallAnswer.setOnClickListener(this);
        mBtnPowerOn.setOnClickListener(this);
        mBtnBack.setOnClickListener(this);
        mBtnChange.setOnClickListener(this);
        mBtnVolumeSub.setOnClickListener(this);
        mBtnVolumeAdd.setOnClickListener(this);
        mBtnMute.setOnClickListener(this);
        mBtnNext.setOnClickListener(this);
        mBtnPrevious.setOnClickListener(this);
        mBtnPlayPause.setOnClickListener(this);
        mTvSwcMode.setOnClickListener(this);
        // On these build flags the hang-up, answer and power buttons (functions 7, 8, 9) are
        // hidden; INVISIBLE keeps their layout space, so the other buttons do not move.
        if (Constant.isFDSD || Constant.isFHB || Constant.isZP_3548 || Constant.isQiYin){
            mBtnCallHangUp.setVisibility(View.INVISIBLE);
            mBtnPowerOn.setVisibility(View.INVISIBLE);
            mBtnCallAnswer.setVisibility(View.INVISIBLE);
        }else {
            mBtnCallHangUp.setVisibility(View.VISIBLE);
            mBtnPowerOn.setVisibility(View.VISIBLE);
            mBtnCallAnswer.setVisibility(View.VISIBLE);
        }
        // With the mode label hidden, it cannot be tapped, so setMode cannot be triggered on these
        // builds.
        if (Constant.isZP_3548 || Constant.isQiYin){
            mTvSwcMode.setVisibility(View.INVISIBLE);
        }else {
            mTvSwcMode.setVisibility(View.VISIBLE);
        }
        // Called only after every view is bound and wired, because its posted callbacks update
        // those views.
        getAll();
    }

    /**
     * Flips the mode through native code on a pool thread. On success it stores the new value and
     * calls refreshMode, which also closes the tip opened in onClick. On failure it shows a toast
     * from the string resource id returned by handlerJNA, and swcMode stays unchanged.
     */
    private void setMode() {
        // For example, swcMode 0 gives newMode 1, and any non-zero value gives 0.
        int newMode = swcMode == 0 ? 1 : 0;
        mThreadPoolUtils.execute(() -> {
            int ret = JNAEffectRespCurv.INSTANCE.ndsp_swc_set_mode(newMode);
            int msg = StringUtil.handlerJNA("ndsp_swc_set_mode", ret);
            if (ret == 0) {
                SWCActivity.this.swcMode = newMode;
                refreshMode();
            } else {
                runOnUiThread(() -> showToast(activity.getString(msg)));
            }
        });
    }

    /**
     * Loads the screen's state on a pool thread: first the mode, then the whole table of function
     * elements, with the UI updates posted back to the main thread.
     */
    private void getAll() {
        mThreadPoolUtils.execute(() -> {
            // Allocates a native buffer the size of an int to receive the mode as an out
            // parameter.
            int size_int = Native.getNativeSize(Integer.class);
            Pointer mode = new Memory(size_int);
            int ret = JNAEffectRespCurv.INSTANCE.ndsp_swc_get_mode(mode);
            // The buffer is read whatever ret is; on failure swcMode takes the buffer contents,
            // but refreshMode is skipped, so the buttons keep their layout state.
            swcMode = mode.getInt(0);
            StringUtil.handlerJNA("ndsp_swc_get_mode", ret);
            if (ret == 0) {
                refreshMode();
            }
            // Sends the same flag the leave button passes to ndsp_swc_set before reading the
            // table; its return value is not checked.
            JNAEffectRespCurv.INSTANCE.ndsp_swc_set(4);
            tSWC.ByReference swc = new tSWC.ByReference();
            ret = JNAEffectRespCurv.INSTANCE.ndsp_swc_get_all(swc);
            int msg = StringUtil.handlerJNA("ndsp_swc_get_all", ret);
            if (ret == 0) {
                runOnUiThread(() -> {
                    // On ZP_3548 builds only the first seven array entries are drawn, otherwise
                    // every entry is. refreshUI picks the button by elem.func, not by array
                    // position.
                    if (Constant.isZP_3548) {
                        for (int idx = 0; idx < 7; idx++) {
                            tSwcElem elem = swc.elem[idx];
                            SWCActivity.this.refreshUI(elem);
                        }
                    } else {
                        for (int idx = 0; idx < swc.elem.length; idx++) {
                            tSwcElem elem = swc.elem[idx];
                            SWCActivity.this.refreshUI(elem);
                        }
                    }
                });
            } else {
                runOnUiThread(() -> {
                    showToast(activity.getString(msg));
                });
            }
            // The struct is logged as JSON on both paths, after the UI work has been posted.
            LLog.e("swc", JSONObject.toJSONString(swc));
        });
    }

    /**
     * Posts to the UI thread, so pool threads can call it. All twelve buttons follow one rule:
     * full alpha and enabled in mode 0, half alpha and disabled otherwise.
     */
    private void refreshMode() {
        runOnUiThread(() -> {
            dismissTipDialog();
            mTvSwcMode.setText(this.swcMode == 0 ? "SWC" : "SWI");
            mBtnCallHangUp.setAlpha(swcMode == 1 ? 0.5f : 1f);
            mBtnCallAnswer.setAlpha(swcMode == 1 ? 0.5f : 1f);
            mBtnPowerOn.setAlpha(swcMode == 1 ? 0.5f : 1f);
            mBtnChange.setAlpha(swcMode == 1 ? 0.5f : 1f);
            mBtnVolumeSub.setAlpha(swcMode == 1 ? 0.5f : 1f);
            mBtnVolumeAdd.setAlpha(swcMode == 1 ? 0.5f : 1f);
            mBtnMute.setAlpha(swcMode == 1 ? 0.5f : 1f);
            mBtnNext.setAlpha(swcMode == 1 ? 0.5f : 1f);
            mBtnPrevious.setAlpha(swcMode == 1 ? 0.5f : 1f);
            mBtnPlayPause.setAlpha(swcMode == 1 ? 0.5f : 1f);
            mBtnSave.setAlpha(swcMode == 1 ? 0.5f : 1f);
            mBtnDelete.setAlpha(swcMode == 1 ? 0.5f : 1f);
            mBtnCallHangUp.setEnabled(swcMode == 0);
            mBtnCallAnswer.setEnabled(swcMode == 0);
            mBtnPowerOn.setEnabled(swcMode == 0);
            mBtnChange.setEnabled(swcMode == 0);
            mBtnVolumeSub.setEnabled(swcMode == 0);
            mBtnVolumeAdd.setEnabled(swcMode == 0);
            mBtnMute.setEnabled(swcMode == 0);
            mBtnNext.setEnabled(swcMode == 0);
            mBtnPrevious.setEnabled(swcMode == 0);
            mBtnPlayPause.setEnabled(swcMode == 0);
            mBtnSave.setEnabled(swcMode == 0);
            mBtnDelete.setEnabled(swcMode == 0);
        });
    }

    /**
     * Records whether the slot is saved, then picks the button background. A status of 1 or 3
     * selects the "_l" drawable when key_presstype is 1 and the "_s" drawable otherwise; any other
     * status selects the plain drawable. For example, func 2 with status 3 and presstype 0 sets
     * configIfSave[2] true and shows next_s. Callers always run it on the UI thread.
     */
    private void refreshUI(tSwcElem tSwcElem) {
        int func_status = tSwcElem.func_status;
        int key_presstype = tSwcElem.key_presstype;
        if (func_status == 3) {//有保存的
            configIfSave[tSwcElem.func] = true;
        } else {
            configIfSave[tSwcElem.func] = false;
        }
        switch (tSwcElem.func) {

            case 0://播放或暂停
                if (func_status == 1 || func_status == 3) {
                    if (key_presstype == 1) {
                        mBtnPlayPause.setBackgroundResource(R.drawable.play_pause_l);
                    } else {
                        mBtnPlayPause.setBackgroundResource(R.drawable.play_pause_s);
                    }
                } else {
                    mBtnPlayPause.setBackgroundResource(R.drawable.play_pause);
                }
                break;

            case 1://上一曲
                if (func_status == 1 || func_status == 3) {
                    if (key_presstype == 1) {
                        mBtnPrevious.setBackgroundResource(R.drawable.previous_l);
                    } else {
                        mBtnPrevious.setBackgroundResource(R.drawable.previous_s);
                    }
                } else {
                    mBtnPrevious.setBackgroundResource(R.drawable.previous);
                }
                break;

            case 2://下一曲
                if (func_status == 1 || func_status == 3) {
                    if (key_presstype == 1) {
                        mBtnNext.setBackgroundResource(R.drawable.next_l);
                    } else {
                        mBtnNext.setBackgroundResource(R.drawable.next_s);
                    }
                } else {
                    mBtnNext.setBackgroundResource(R.drawable.next);
                }
                break;

            case 3://加音量
                if (func_status == 1 || func_status == 3) {
                    if (key_presstype == 1) {
                        mBtnVolumeAdd.setBackgroundResource(R.drawable.volume_add_l);
                    } else {
                        mBtnVolumeAdd.setBackgroundResource(R.drawable.volume_add_s);
                    }
                } else {
                    mBtnVolumeAdd.setBackgroundResource(R.drawable.volume_add);
                }
                break;

            case 4://减音量
                if (func_status == 1 || func_status == 3) {
                    if (key_presstype == 1) {
                        mBtnVolumeSub.setBackgroundResource(R.drawable.volume_sub_l);
                    } else {
                        mBtnVolumeSub.setBackgroundResource(R.drawable.volume_sub_s);
                    }
                } else {
                    mBtnVolumeSub.setBackgroundResource(R.drawable.volume_sub);
                }
                break;

            case 5://消音
                if (func_status == 1 || func_status == 3) {
                    if (key_presstype == 1) {
                        mBtnMute.setBackgroundResource(R.drawable.mute_l);
                    } else {
                        mBtnMute.setBackgroundResource(R.drawable.mute_s);
                    }
                } else {
                    mBtnMute.setBackgroundResource(R.drawable.mute);
                }
                break;

            case 6://切换
                if (func_status == 1 || func_status == 3) {
                    if (key_presstype == 1) {
                        mBtnChange.setBackgroundResource(R.drawable.change_l);
                    } else {
                        mBtnChange.setBackgroundResource(R.drawable.change_s);
                    }
                } else {
                    mBtnChange.setBackgroundResource(R.drawable.change);
                }
                break;

            case 7://挂断
                if (func_status == 1 || func_status == 3) {
                    if (key_presstype == 1) {
                        mBtnCallHangUp.setBackgroundResource(R.drawable.call_hang_up_1_l);
                    } else {
                        mBtnCallHangUp.setBackgroundResource(R.drawable.call_hang_up_1_s);
                    }
                } else {
                    mBtnCallHangUp.setBackgroundResource(R.drawable.call_hang_up_1);
                }
                break;

            case 8://接听
                if (func_status == 1 || func_status == 3) {
                    if (key_presstype == 1) {
                        mBtnCallAnswer.setBackgroundResource(R.drawable.call_answer_l);
                    } else {
                        mBtnCallAnswer.setBackgroundResource(R.drawable.call_answer_s);
                    }
                } else {
                    mBtnCallAnswer.setBackgroundResource(R.drawable.call_answer);
                }
                break;

            case 9://开机键
                if (func_status == 1 || func_status == 3) {
                    if (key_presstype == 1) {
                        mBtnPowerOn.setBackgroundResource(R.drawable.swc_power_on_l);
                    } else {
                        mBtnPowerOn.setBackgroundResource(R.drawable.swc_power_on_s);
                    }
                } else {
                    mBtnPowerOn.setBackgroundResource(R.drawable.swc_power_on);
                }
                break;

            // An unknown func changes no button, but configIfSave was already indexed above.
            default:
                break;
        }
    }

    /**
     * Runs on the main thread and handles only type 1029. The "result" string is parsed into a
     * tSwcFuncResult. The learn timer is stopped first so it cannot close a later dialog. A result
     * value other than 0, 1 or 2 only stops the timer and leaves the learn dialog open.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshData(MsgEvent msgEvent) {
        int type = msgEvent.getType();
        JSONObject data = msgEvent.getData();
        switch (type) {
            case 1029:
                String result1 = data.getString("result");
                tSwcFuncResult.ByReference result = JSONObject.parseObject(result1, tSwcFuncResult.ByReference.class);
                stopTimer();
                switch (result.result) {
                    case 0://学习成功
                        int cur_func = result.cur_func;
                        // On a mismatch the button is not refreshed, but the success tip is still
                        // shown below.
                        if (currentFunc != cur_func) {
                            LLog.e("NDSP_REPORT_SWC", "cur_fun 不一致" + currentFunc);
                        } else {
                            // After a 500 ms delay on the main looper, only this one function is
                            // read back and its button redrawn.
                            handler.postDelayed(() -> getCurrentFuncState(cur_func), 500);
                        }
                        dismissDialog();
                        showTips(R.string.learn_succeed);
                        break;
                    case 1://学习失败
                        dismissDialog();
                        showTips(R.string.learn_failed);
                        break;
                    case 2://学习的键代码已经在其他的功能里定义
                        dismissDialog();
                        // The conflict dialog replaces the learn dialog that was closed just
                        // before.
                        showConflict(result);
                        break;
                }
                break;
        }
    }


    /**
     * A non-cancelable choice: "replace" clears the key from conflict_func, and the other button
     * clears it from cur_func. Both go through claerKey, which reloads the whole table after the
     * native call succeeds, so either button redraws.
     */
    private void showConflict(tSwcFuncResult result) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = LayoutInflater.from(activity);
        View inflate = inflater.inflate(R.layout.dialog_message, null);
        TextView msg = inflate.findViewById(R.id.tv_message_title);
        Button btn_yes = inflate.findViewById(R.id.btn_msg_yes);
        Button btn_no = inflate.findViewById(R.id.btn_msg_no);
        msg.setText(activity.getString(R.string.conflict_alert));
        builder.setView(inflate);
        builder.setTitle("");
        AlertDialog alertDialog = builder.create();
        btn_yes.setText(activity.getString(R.string.replace));
        btn_yes.setOnClickListener(view -> {
            claerKey(result.conflict_func);
            alertDialog.dismiss();
        });
        btn_no.setOnClickListener(view -> {
            claerKey(result.cur_func);
            alertDialog.dismiss();
        });
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setCancelable(false);
        alertDialog.show();
        // The dialog width is fixed to 320 dp converted to pixels; the height wraps its content.
        // The other dialogs here use the same sizing.
        alertDialog.getWindow().setLayout(StringUtil.dip2px(activity, 320f), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Reads a single function element on a pool thread and redraws only its button, which also
     * updates that slot's configIfSave flag; a failure shows a toast instead.
     */
    private void getCurrentFuncState(int cur_func) {
        mThreadPoolUtils.execute(() -> {
            tSwcElem.ByReference elem = new tSwcElem.ByReference();
            int ret = JNAEffectRespCurv.INSTANCE.ndsp_swc_getFunc(cur_func, elem);
            int msg = StringUtil.handlerJNA("ndsp_swc_getFunc", ret);
            if (ret != 0) {
                runOnUiThread(() -> {
                    showToast(activity.getString(msg));
                });
            } else {
                LLog.e("elem", JSONObject.toJSONString(elem));
                runOnUiThread(() -> {
                    refreshUI(elem);
                });
            }
        });
    }

    @Override
    public void onClick(View view) {
        // The function indices do not follow the order of this chain: mute is 5, volume up 3 and
        // volume down 4.
        int id = view.getId();
        if (id == R.id.btn_back) {
            if (checkConfig()) {
                showAlert();
            } else {
                finish();
            }
        } else if (id == R.id.btn_play_pause) {
            learnKey(0);
        } else if (id == R.id.btn_previous) {
            learnKey(1);
        } else if (id == R.id.btn_next) {
            learnKey(2);
        } else if (id == R.id.btn_mute) {
            learnKey(5);
        } else if (id == R.id.btn_volume_add) {
            learnKey(3);
        } else if (id == R.id.btn_volume_sub) {
            learnKey(4);
        } else if (id == R.id.btn_change) {
            learnKey(6);
        } else if (id == R.id.btn_call_hang_up) {
            learnKey(7);
        } else if (id == R.id.btn_call_answer) {
            learnKey(8);
        } else if (id == R.id.btn_power_on) {
            learnKey(9);
        } else if (id == R.id.btn_save) {
            saveAlert();
        } else if (id == R.id.btn_delete) {
            deleteAlert();
        } else if (id == R.id.tv_swc_mode) {
            // The tip is shown before the native call so that refreshMode can close it on success;
            // otherwise its 2-second timer closes it.
            showTips(R.string.change_swc_mode);
            setMode();
        }
    }

    @Override
    public void onBackPressed() {
        // Same rule as the back button: prompt only when checkConfig reports a saved slot,
        // otherwise finish at once.
        if (checkConfig()) {
            showAlert();
        } else {
            finish();
        }
    }

    /**
     * Mode 1 never prompts. Otherwise the result is true if any slot has func_status 3; for
     * example, only configIfSave[5] true gives true, and the user sees showAlert.
     */
    private boolean checkConfig() {
        if (swcMode == 1) {
            return false;
        }
        boolean save = false;
        for (int i = 0; i < configIfSave.length; i++) {
            if (configIfSave[i]) {
                save = true;
                break;
            }
        }
        return save;
    }

    /**
     * Unlike the learn dialog, this one is not made non-cancelable, so dismissing it keeps the
     * user on the screen. Both buttons send a flag to ndsp_swc_set, and the activity finishes only
     * when the native call returns 0.
     */
    private void showAlert() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = LayoutInflater.from(activity);
        View inflate = inflater.inflate(R.layout.dialog_message, null);
        TextView msg = inflate.findViewById(R.id.tv_message_title);
        Button btn_yes = inflate.findViewById(R.id.btn_msg_yes);
        Button btn_no = inflate.findViewById(R.id.btn_msg_no);
        msg.setText(activity.getString(R.string.learning_config_not_save));
        btn_no.setText(activity.getString(R.string.leave));
        btn_yes.setText(activity.getString(R.string.save_learning));
        builder.setView(inflate);
        builder.setTitle("");
        AlertDialog alertDialog = builder.create();
        btn_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ndsp_swc_set(3);
                alertDialog.dismiss();
            }
        });
        btn_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ndsp_swc_set(4);
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
        alertDialog.getWindow().setLayout(StringUtil.dip2px(activity, 320f), ViewGroup.LayoutParams.WRAP_CONTENT);
    }


    /**
     * Sends one function request on a pool thread. learnKey passes flag 1 with the learn timeout;
     * cancel and clear pass 0 and 0. When refresh is true, a success re-reads the full table and
     * redraws every button, as getAll does.
     */
    private void ndsp_swc_setFunc(int func, int flag, int timeout, boolean refresh) {
        mThreadPoolUtils.execute(() -> {
            int ret = JNAEffectRespCurv.INSTANCE.ndsp_swc_setFunc(func, flag, timeout);
            int msg = StringUtil.handlerJNA("ndsp_swc_setFunc", ret);
            if (ret != 0) {
                // On failure the learn dialog is closed too, so a failed start does not leave the
                // user inside a non-cancelable dialog.
                dismissDialog();
                runOnUiThread(() -> {
                    showToast(activity.getString(msg));
                });
            } else {
                if (refresh) {
                    tSWC.ByReference swc = new tSWC.ByReference();
                    int allRet = JNAEffectRespCurv.INSTANCE.ndsp_swc_get_all(swc);
                    int msg1 = StringUtil.handlerJNA("ndsp_swc_get_all", allRet);
                    if (allRet == 0) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (Constant.isZP_3548) {
                                    for (int idx = 0; idx < 7; idx++) {
                                        tSwcElem elem = swc.elem[idx];
                                        SWCActivity.this.refreshUI(elem);
                                    }
                                } else {
                                    for (int idx = 0; idx < swc.elem.length; idx++) {
                                        tSwcElem elem = swc.elem[idx];
                                        SWCActivity.this.refreshUI(elem);
                                    }
                                }
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showToast(activity.getString(msg1));
                            }
                        });
                    }
                    // Logged only on the refresh path, whether or not the table read succeeded.
                    LLog.e("swc", JSONObject.toJSONString(swc));
                }
            }
        });
    }

    /**
     * Called from the learn dialog's cancel button; it does not refresh, so the button keeps its
     * current drawable.
     */
    private void cancelLearnKey(int swcFunc) {
        ndsp_swc_setFunc(swcFunc, 0, 0, false);
    }

    /**
     * Used by both conflict choices; it refreshes so the cleared slot's button and saved flag
     * update.
     */
    private void claerKey(int swcFunc) {
        ndsp_swc_setFunc(swcFunc, 0, 0, true);
    }

    /**
     * Touches only the learn dialog field, which is null until the first learnKey call.
     */
    private void dismissDialog() {
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
    }

    private void dismissTipDialog() {
        if (alertDialogTip != null && alertDialogTip.isShowing()) {
            alertDialogTip.dismiss();
        }
    }

    /**
     * Builds a new tip dialog on each call and stores it in alertDialogTip, so dismissTipDialog
     * and the timer reach only the newest tip; it closes itself after 2 seconds.
     */
    private void showTips(int tv_id) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = LayoutInflater.from(activity);
        View inflate = inflater.inflate(R.layout.dialog_tip, null);
        TextView tv_msg = inflate.findViewById(R.id.tv_msg);
        Button btn_msg_yes = inflate.findViewById(R.id.btn_msg_yes);
        tv_msg.setText(activity.getString(tv_id));
        builder.setView(inflate);
        builder.setTitle("");
        alertDialogTip = builder.create();
        btn_msg_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialogTip.dismiss();
            }
        });
        alertDialogTip.show();
        alertDialogTip.getWindow().setLayout(StringUtil.dip2px(activity, 320f), ViewGroup.LayoutParams.WRAP_CONTENT);
        startTipTimer(2);
    }

    /**
     * The order of steps is: remember the function, show a non-cancelable dialog, arm the
     * 15-second close timer, and only then ask native code to start learning. The result later
     * arrives through refreshData.
     */
    private void learnKey(int swcFunc) {
        this.currentFunc = swcFunc;
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = LayoutInflater.from(activity);
        View inflate = inflater.inflate(R.layout.dialog_swc, null);
        Button btn_no = inflate.findViewById(R.id.btn_msg_no);
        builder.setView(inflate);
        builder.setTitle("");
        alertDialog = builder.create();
        btn_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelLearnKey(SWCActivity.this.currentFunc);
                alertDialog.dismiss();
            }
        });
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setCancelable(false);
        alertDialog.show();
        alertDialog.getWindow().setLayout(StringUtil.dip2px(activity, 320f), ViewGroup.LayoutParams.WRAP_CONTENT);
        startTimer(defaultLearnTime);
        ndsp_swc_setFunc(swcFunc, 1, defaultLearnTime, false);
    }


    /**
     * Creates a new Timer each time because a cancelled java.util.Timer rejects new tasks; the
     * delay is seconds × 1000, so 2 gives 2000 ms. The task runs on the Timer's own thread.
     */
    private void startTipTimer(long time) {
        if (timer1 != null) {
            timer1.purge();
            timer1.cancel(); // 彻底清除
        }
        timer1 = new Timer();
        timer1.schedule(new TimerTask() {
            @Override
            public void run() {
                dismissTipDialog();
            }
        }, 1000 * time);
    }

    /**
     * Stops any earlier timer first so only one pending close of the learn dialog exists.
     */
    private void startTimer(long time) {
        stopTimer();
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                dismissDialog();
            }
        }, 1000 * time);
    }

    /**
     * The field keeps the cancelled Timer; calling cancel again has no effect, so repeated calls
     * are harmless.
     */
    private void stopTimer() {
        if (timer != null) {
            timer.purge();
            timer.cancel(); // 彻底清除
        }
    }


    /**
     * Flag 3 comes from the save buttons, 4 from the leave button and 2 from delete. On success, 3
     * and 4 finish the activity, 2 reloads and redraws the table, and any other flag does nothing
     * more; a failure only shows a toast.
     */
    private void ndsp_swc_set(int flag) {
        mThreadPoolUtils.execute(() -> {
            int ret = JNAEffectRespCurv.INSTANCE.ndsp_swc_set(flag);
            int msg = StringUtil.handlerJNA("ndsp_swc_set", ret);
            if (ret != 0) {
                runOnUiThread(() -> {
                    showToast(activity.getString(msg));
                });
            } else {
                if (flag == 3) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    });
                } else if (flag == 4) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    });
                } else if (flag == 2) {
                    tSWC.ByReference swc = new tSWC.ByReference();
                    int allRet = JNAEffectRespCurv.INSTANCE.ndsp_swc_get_all(swc);
                    int msg1 = StringUtil.handlerJNA("ndsp_swc_get_all", allRet);
                    if (allRet == 0) {
                        runOnUiThread(() -> {
                            if (Constant.isZP_3548) {
                                for (int idx = 0; idx < 7; idx++) {
                                    tSwcElem elem = swc.elem[idx];
                                    SWCActivity.this.refreshUI(elem);
                                }
                            } else {
                                for (int idx = 0; idx < swc.elem.length; idx++) {
                                    tSwcElem elem = swc.elem[idx];
                                    SWCActivity.this.refreshUI(elem);
                                }
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showToast(activity.getString(msg1));
                            }
                        });
                    }
                    LLog.e("swc", JSONObject.toJSONString(swc));
                }
            }
        });

    }

    /**
     * Confirmation before sending flag 2; the confirm button's success path redraws every button
     * from the reloaded table, and the other button just closes the dialog.
     */
    private void deleteAlert() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = LayoutInflater.from(activity);
        View inflate = inflater.inflate(R.layout.dialog_message, null);
        TextView msg = inflate.findViewById(R.id.tv_message_title);
        Button btn_yes = inflate.findViewById(R.id.btn_msg_yes);
        Button btn_no = inflate.findViewById(R.id.btn_msg_no);
        msg.setText(activity.getString(R.string.delete_learning));
        builder.setView(inflate);
        builder.setTitle("");
        AlertDialog alertDialog = builder.create();
        btn_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ndsp_swc_set(2);
                alertDialog.dismiss();
            }
        });
        btn_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
        alertDialog.getWindow().setLayout(StringUtil.dip2px(activity, 320f), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Confirmation before sending flag 3, which finishes the activity if the native call succeeds;
     * the other button just closes the dialog.
     */
    private void saveAlert() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = LayoutInflater.from(activity);
        View inflate = inflater.inflate(R.layout.dialog_message, null);
        TextView msg = inflate.findViewById(R.id.tv_message_title);
        Button btn_yes = inflate.findViewById(R.id.btn_msg_yes);
        Button btn_no = inflate.findViewById(R.id.btn_msg_no);
        msg.setText(activity.getString(R.string.save_learning));
        builder.setView(inflate);
        builder.setTitle("");
        AlertDialog alertDialog = builder.create();
        btn_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ndsp_swc_set(3);
                alertDialog.dismiss();
            }
        });
        btn_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
        alertDialog.getWindow().setLayout(StringUtil.dip2px(activity, 320f), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Unregistering matches the register call in initBaseView, so no further events reach this
     * destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


}
