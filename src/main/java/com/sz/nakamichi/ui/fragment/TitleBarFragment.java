/*
 * Drives the title bar's device workflow. The connect button either confirms a disconnect, or
 * checks location and Bluetooth and then scans for BLE devices whose scan record contains the hex
 * of the stored model name, listing them in a dialog. A picked device goes to the bound MyService,
 * and the connection outcome comes back as MsgEvent types 21–24 on the main thread through
 * EventBus. After a connect, getInfo opens the native link on a worker thread while a Timer polls
 * native progress into the loading dialog. An unrequested drop gets one automatic reconnect, with
 * isConnecting, isActiveDisconnect and retryConnectTime shared between click handlers, refreshData
 * and background threads.
 */
package com.sz.nakamichi.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.sun.jna.Memory;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sz.blemanager.bluetooth.BleManager;
import com.sz.blemanager.bluetooth.callback.BleScanCallback;
import com.sz.blemanager.bluetooth.data.BleDevice;
import com.sz.blemanager.bluetooth.scan.BleScanRuleConfig;
import com.sz.nakamichi.R;
import com.sz.nakamichi.ui.MainActivity;
import com.sz.nakamichi.ui.adapter.DeviceItemAdapter;
import com.sz.ndspadf.base.BaseFragment;
import com.sz.ndspadf.bean.MsgEvent;
import com.sz.ndspadf.effect.JNAEffectRespCurv;
import com.sz.ndspadf.service.MyService;
import com.sz.ndspadf.uitls.HexUtil;
import com.sz.ndspadf.uitls.LLog;
import com.sz.ndspadf.uitls.StringUtil;
import com.sz.ndspadf.widget.LoadingDialog;
import com.sz.ndspadf.widget.WrapContentLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/*****************************************
 *          Title Bar
 * functions:
 *          Return
 *          Device Search
 *          Connect/Disconnect
 *          Get Parameters
 *
 * ***************************************/
public class TitleBarFragment extends BaseFragment {

    /**
     * Set in onDestroy and read by the timer task and the getInfo worker, which then return
     * instead of touching the UI after teardown.
     */
    private boolean isDestroy; //record the fragment destroyed

    /**
     * Matched in onActivityResult; the Bluetooth-enable request uses the literal code 1 instead.
     */
    private static final int REQUEST_CODE_LOCATION_SETTINGS = 2; //location

    /**
     * True from choosing a device, or from an automatic retry, until event 21, 22 or 24 arrives;
     * while it is set, searchDevice returns at once, so no new scan starts mid-connect.
     */
    private boolean isConnecting; //is connecting..

    @BindView(R.id.btn_back)
    public Button mBackBtn;
    @BindView(R.id.tv_titlebar)
    public TextView mTitlebarTv;
    @BindView(R.id.tv_model)
    public TextView mModelTv;
    @BindView(R.id.iv_logo)
    public ImageView ivImage;

    @BindView(R.id.btn_input)
    public Button mInputBtn;
    @BindView(R.id.btn_dev_connect)
    public Button mDevConnectBtn;
    @BindView(R.id.layout_self)
    public LinearLayout mSelfLayout;

    /**
     * Worker started by getInfo, kept so onDestroy can interrupt it.
     */
    private Thread ndsp_dev_link; //device link thread

    /**
     * Replaced by each startTimer call and set back to null by stopTimer.
     */
    private Timer mTimer; //progress

    /**
     * Last device chosen from the list; bleReconnect connects to it again after an unrequested
     * drop.
     */
    private BleDevice mBleDevice;

    /**
     * When null, the next matching scan result opens a new list dialog; otherwise results only
     * refresh mAdapter.
     */
    private AlertDialog mAlertDialog;
    private DeviceItemAdapter mAdapter;
    /**
     * Matching scan results; macList holds their MACs so each device is listed once per scan.
     */
    private List<BleDevice> mDeviceList;
    private List<String> macList;

    /**
     * Its bytes, as hex, must appear in a device's scan record for the device to be listed; loaded
     * from stored data and replaced by setModel.
     */
    private String model;

    private LoadingDialog mLoadingDialog;
    /**
     * Automatic reconnects since the last successful connect; bleReconnect allows one.
     */
    private int retryConnectTime = 0;

    @Override
    protected int[] getLayoutResource() {
        return new int[]{R.layout.fragment_title_bar};
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Paired with the unregister in onDestroy, so refreshData gets events only while the
        // fragment lives.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void initializeAdvance(Bundle savedInstanceState) {
        //bind service
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // mService stays null until onServiceConnected runs after this delayed bind.
                bindService();
            }
        }, 500);
        model = mDataManager.readStringData("model");
    }

    public void showBackBtn(boolean isShow) {
        mBackBtn.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    @OnClick({R.id.btn_back, R.id.btn_dev_connect})
    public void onBindClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back: //back to the main parameter ui
                ((MainActivity) activity).showMain();
                break;
            case R.id.btn_dev_connect:
                // MainActivity holds the connected flag, which refreshData sets on events 21 and
                // 22.
                if (((MainActivity) activity).isIfDeviceConnected()) {
                    showMsgForDis(); //show disconnect warn
                } else {
                    // Scanning needs location on; otherwise the user is offered the system
                    // settings screen, and onActivityResult searches again on return.
                    if (isLocationEnable(activity))
                        searchDevice();
                    else showLocationAlert();
                }
                break;
        }
    }

    private void showLocationAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View view1 = LayoutInflater.from(activity).inflate(R.layout.dialog_message, null);
        TextView msg = view1.findViewById(R.id.tv_message_title);
        Button btn_yes = view1.findViewById(R.id.btn_msg_yes);
        Button btn_no = view1.findViewById(R.id.btn_msg_no);
        msg.setText(activity.getString(R.string.location_service));
        builder.setView(view1);
        builder.setTitle("");
        final AlertDialog alertDialog = builder.create();
        btn_yes.setText(activity.getString(R.string.go_settings));
        btn_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the location settings screen, whose result lands under
                // REQUEST_CODE_LOCATION_SETTINGS.
                setLocationService();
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
        // where dialog width is in pixels
        alertDialog.getWindow().setLayout(StringUtil.dip2px(activity, 320), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * check location service status
     */
    public static final boolean isLocationEnable(Context context) {
        // Either the network or the GPS provider being enabled is enough to return true.
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean networkProvider = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        boolean gpsProvider = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (networkProvider || gpsProvider) {
            //ok
            return true;
        }
        return false;
    }

    /**
     * jump to settings if not open
     */
    private void setLocationService() {
        Intent locationIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        startActivityForResult(locationIntent, REQUEST_CODE_LOCATION_SETTINGS);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1 is the Bluetooth prompt from searchDevice; on success this calls initBle
        // directly, so searchDevice's isConnecting check is not repeated.
        switch (requestCode) {
            case 1: //bluetooth enable request
                if (resultCode == Activity.RESULT_OK) {
                    //must shown in mainthread
                    showToast(activity.getString(R.string.bt_open_successful));
                    initBle(); //open search
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    showToast(activity.getString(R.string.bt_open_fail));
                }
                break;
            case REQUEST_CODE_LOCATION_SETTINGS:
                // Location is checked again here; resultCode is not consulted for this request.
                if (isLocationEnable(activity)) {
                    searchDevice();
                } else {
                    showToast(activity.getString(R.string.location_access_disable));
                }
                break;
            default:
                break;
        }
    }

    /**
     * show disconnect warn
     */
    private void showMsgForDis() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View view1 = LayoutInflater.from(activity).inflate(R.layout.dialog_message, null);
        TextView msg = view1.findViewById(R.id.tv_message_title);
        Button btn_yes = view1.findViewById(R.id.btn_msg_yes);
        Button btn_no = view1.findViewById(R.id.btn_msg_no);
        msg.setText(activity.getString(R.string.dis_warn));
        builder.setView(view1);
        builder.setTitle("");
        final AlertDialog alertDialog = builder.create();
        btn_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Confirming disconnects; the "no" button only closes the dialog.
                disLink();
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
        // where dialog width is in pixels
        alertDialog.getWindow().setLayout(StringUtil.dip2px(activity, 320), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    //disconnect
    private boolean isActiveDisconnect; //is act disconnect

    /**
     * disconnect
     */
    private void disLink() {
        // Runs off the main thread: releases the native link with first argument 0, then flags the
        // coming drop as user-requested before asking the service to disconnect. When mService is
        // null, neither the flag nor the service disconnect happens.
        new Thread(new Runnable() {
            @Override
            public void run() {
                LLog.e("unlink");
                int ret = JNAEffectRespCurv.INSTANCE.ndsp_dev_link(0, 1);
                StringUtil.handlerJNA("ndsp_dev_link enble 0 ", ret);
                if (mService != null) {
                    // Set before disconnect() so the resulting event 22 finds it and skips the
                    // automatic reconnect.
                    isActiveDisconnect = true;
                    mService.disconnect(); //service disconnect
                }
            }
        }).start();
    }

    /**
     * check status
     */
    void searchDevice() {
        // With Bluetooth off, the system prompt is shown under request code 1 and onActivityResult
        // starts the scan after it.
        if (isConnecting) return;
        if (BleManager.getInstance().isBlueEnable()) {
            initBle();
        } else {
            //BT not open
            Intent intent = new Intent(
                    BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(intent, 1);
        }
    }

    /**
     * init ble
     */
    private void initBle() {
        // New lists on each search, so devices and MACs from an earlier scan neither show nor
        // block re-adding.
        mDeviceList = new ArrayList<>();
        macList = new ArrayList<>();
        // Dropping the reference makes this scan's first match open a fresh dialog instead of only
        // refreshing an old adapter.
        if (mAlertDialog != null) mAlertDialog = null;
        //init
        BleManager.getInstance().enableLog(false)
                .setReConnectCount(5, 3000) //reconnect time num
                .setSplitWriteNum(500)
                .setConnectOverTime(10000)
                .setOperateTimeout(3000);

        //init search param
        BleScanRuleConfig scanRuleConfig = new BleScanRuleConfig.Builder()
                .setScanTimeOut(10000)
                .build();
        // Scanning stops after 10000 ms, and onScanFinished then reports whether anything matched.
        BleManager.getInstance().initScanRule(scanRuleConfig);

        //ready for search
        BleManager.getInstance().scan(new BleScanCallback() {
            @Override
            public void onScanStarted(boolean success) {
                showToast(activity.getString(R.string.device_searching));
            }

            @Override
            public void onScanning(BleDevice bleDevice) {
                String name = bleDevice.getName();
                //match devices whose scan record contains the model name
                byte[] scanRecord = bleDevice.getScanRecord();
                // Both sides go through the same hex encoder, so their case agrees; for example, a
                // model "AB" gives bytes 0x41 0x42, and its hex must appear inside the record's
                // hex.
                String recorbyte = HexUtil.encodeHexStr(scanRecord);
                byte[] modelByte = model.getBytes();
                String modelStr = HexUtil.encodeHexStr(modelByte);
                // The MAC check keeps repeated advertisements from one device from adding it
                // twice.
                if (recorbyte.contains(modelStr) && !macList.contains(bleDevice.getMac())) {
                    mDeviceList.add(bleDevice);
                    macList.add(bleDevice.getMac());
                    if (mAlertDialog == null)
                        showDeviceList();
                    else if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onScanFinished(List<BleDevice> scanResultList) {
                // The user hears about the scan's end only when nothing matched; otherwise the
                // list dialog stays up.
                if (mDeviceList.size() == 0) {
                    showToast(activity.getString(R.string.no_match_device));
                }
            }
        });
    }

    /**
     * show device list
     */
    private void showDeviceList() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View view1 = LayoutInflater.from(activity).inflate(R.layout.dialog_btdevice_list, null);
        TextView title = view1.findViewById(R.id.tv_title);
        RecyclerView recyclerView = view1.findViewById(R.id.new_devices);
        Button btn_cancel = view1.findViewById(R.id.btn_cancel);
        builder.setView(view1);
        // Not cancelable, so only the cancel button or choosing a device closes it, and both also
        // stop the scan.
        builder.setCancelable(false);
        mAlertDialog = builder.create();
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(activity));
        mAdapter = new DeviceItemAdapter(R.layout.item_listview, mDeviceList);
        mAdapter.setModelName(model);
        btn_cancel.setOnClickListener(view -> {
            if (mAlertDialog != null)
                mAlertDialog.dismiss();
            BleManager.getInstance().cancelScan();
        });
        //item
        mAdapter.addChildClickViewIds(R.id.btn_item);
        mAdapter.setOnItemChildClickListener((baseQuickAdapter, view, i) -> {
            // The choice is kept for bleReconnect, and the scan is stopped before connecting. The
            // connect runs only when the underlying device exists, and the dialog closes either
            // way.
            mBleDevice = mDeviceList.get(i);
            BleManager.getInstance().cancelScan();
            if (mBleDevice.getDevice() != null) {
                mService.connect(mBleDevice);
                isConnecting = true;
            }
            if (mAlertDialog != null) {
                mAlertDialog.dismiss();
            }
        });
        recyclerView.setAdapter(mAdapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(activity, DividerItemDecoration.VERTICAL));
        title.setText(activity.getString(R.string.select_device));
        mAlertDialog.show();
    }

    /**
     * update ui
     *
     * @param messageEvent message
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshData(MsgEvent messageEvent) {
        // Runs on the main thread; the event type picks the branch.
        switch (messageEvent.getType()) {
            case 21: //ble connected

                // A successful connect re-arms the single automatic retry, and the next drop is
                // not the user's own disconnect.
                retryConnectTime = 0;
                isActiveDisconnect = false;
                LLog.e("ble1", "连接成功");
                isConnecting = false;
                ((MainActivity) activity).setIfDeviceConnected(true);
                mDevConnectBtn.setSelected(true);
                showProgress(R.string.dev_connect_ok);
                // getInfo runs 400 ms later on the main looper and starts native link setup with
                // progress polling.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getInfo();
                    }
                }, 400);
                break;
            case 22: //ble disconnect
                // Every drop clears the connected state, stops polling and hides progress;
                // isActiveDisconnect then decides between a retry (false) and resetting the flag
                // (true) so the next drop counts as unrequested.
                isConnecting = false;
                ((MainActivity) activity).setIfDeviceConnected(false);
                mDevConnectBtn.setSelected(false);
                // The library's link is released on every disconnect, whether it was requested or
                // dropped. Only that: a dropped link keeps the device for the retry below.
                new Thread(() -> JNAEffectRespCurv.INSTANCE.ndsp_dev_link(0, 1)).start();

                stopTimer();
                hideProgress();
                if (!isActiveDisconnect) {
                    bleReconnect();
                } else {
                    isActiveDisconnect = false;
                }
                break;
            case 23: //ble connecting
                showProgress(R.string.dev_connecting);
                break;
            case 24: //ble connect fail
                // disLink sets isActiveDisconnect when the service exists, so a following event 22
                // will not reconnect automatically.
                isConnecting = false;
                showToast(activity.getString(R.string.dev_connect_fail));
                hideProgress();
                disLink();
                break;
            // Type 0x0402 (decimal 1026) takes the same path as a confirmed disconnect.
            case 0x0402:
                disLink();
                break;
        }
    }

    //reconnect
    private void bleReconnect() {
        // One retry per successful connect: the first unrequested drop finds 0, reconnects and
        // sets 1; if that retry drops too, the 1 is reset to 0 and nothing more is tried. Event 21
        // also resets it to 0.
        if (retryConnectTime > 0) {
            retryConnectTime = 0; //reset counter
            return;
        }
        // Without a remembered device or a bound service, nothing happens and the counter is
        // unchanged.
        if (mBleDevice != null && mBleDevice.getDevice() != null && mService != null) {
            mService.connect(mBleDevice);
            retryConnectTime++;
            isConnecting = true;
        }
    }

    //get device info
    private void getInfo() {
        // Polling is scheduled before the worker starts, with its first poll after 1000 ms.
        startTimer();
        showProgress(R.string.reloading);
        ndsp_dev_link = new Thread(new Runnable() {
            @Override
            public void run() {
                // The link is released with first argument 0, then opened with first argument 1
                // after 100 ms; a nonzero return from the second call means failure.
                int ret = JNAEffectRespCurv.INSTANCE.ndsp_dev_link(0, 1);
                StringUtil.handlerJNA("ndsp_dev_link", ret);
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                int enble = JNAEffectRespCurv.INSTANCE.ndsp_dev_link(1, 1);
                // handlerJNA's int result is used as a string resource id for the failure toast.
                int msg = StringUtil.handlerJNA("ndsp_dev_link", enble);
                if (enble != 0) {
                    // After teardown the worker just returns; otherwise the toast and disLink run
                    // on the UI thread, and progress and polling stop.
                    if (isDestroy) return;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showToast(activity.getString(msg));
                            disLink();
                        }
                    });
                    hideProgress();
                    stopTimer();
                    return;
                }
                // On success, MsgEvent 1013 is posted through EventBus for other subscribers and
                // the user gets a toast.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MsgEvent messageEvent = new MsgEvent();
                        messageEvent.setType(1013);
                        EventBus.getDefault().post(messageEvent);
                        showToast(activity.getString(R.string.reloading_ok));
                    }
                });
            }
        });
        ndsp_dev_link.start();
    }

    private void showProgress(int msg) {
        // One LoadingDialog is created lazily and reused; it is shown only when hidden, and the
        // tip is always updated, so repeated calls just change the text.
        if (mLoadingDialog == null)
            mLoadingDialog = new LoadingDialog(context, R.style.progressDialog, false);
        if (!mLoadingDialog.isShowing())
            mLoadingDialog.show();
        mLoadingDialog.setTip(activity.getString(msg));
    }

    private void hideProgress() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    private void startTimer() {
        mTimer = new Timer();
        // First poll after 1000 ms, then every 500 ms.
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (isDestroy) return;
                // Two int-sized native buffers receive the maximum and current progress; only the
                // current value drives the dialog, and the maximum is only logged.
                int nativeSize = Native.getNativeSize(Integer.class);
                Pointer maxPointer = new Memory(nativeSize);
                Pointer valuePointer = new Memory(nativeSize);
                JNAEffectRespCurv.INSTANCE.ndsp_dev_get_process(maxPointer, valuePointer);
                int value = valuePointer.getInt(0);
                // Negative values are not shown; at exactly 100 the dialog hides and this task
                // cancels itself.
                if (value >= 0 && mLoadingDialog != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mLoadingDialog.setProgress(value);
                        }
                    });
                }
                if (value == 100) {
                    hideProgress();
                    cancel();
                }
                LLog.e("ndsp_dev_get_process", maxPointer.getInt(0) + "  " + value);
            }
        }, 1000, 500);
    }

    private void stopTimer() {
        if (mTimer != null) {
            // purge drops cancelled tasks and cancel stops the timer thread; the null lets
            // onDestroy and later calls skip it.
            mTimer.purge();
            mTimer.cancel();
            mTimer = null;
        }

    }

    //service
    private MyService mService;
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // mService is assigned here, and onServiceDisconnected leaves it unchanged.
            mService = ((MyService.LocalBinder) service).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
        }
    };

    private void bindService() {
        Intent bindIntent = new Intent(activity, MyService.class);
        // BIND_AUTO_CREATE creates the service when it is not already running.
        activity.bindService(bindIntent, mConnection, Context.BIND_AUTO_CREATE);
        LLog.v("MyService", "bindService");
    }

    private void unBindService() {
        Intent unbindIntent = new Intent(activity, MyService.class);
        activity.unbindService(mConnection);
        LLog.v("MyService", "unBindService");
    }

    public void setModel(String model) {
        // The new model filters the next scan and is shown on mInputBtn; the logo is made
        // INVISIBLE, keeping its space, only for "DSP1".
        this.model = model;
        mInputBtn.setVisibility(View.VISIBLE);
        mInputBtn.setText(model);
        if (model.equals("DSP1")) ivImage.setVisibility(View.INVISIBLE);
        else ivImage.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Teardown sets isDestroy first, so the timer task and worker stop touching the UI. Next
        // come the timer stop and the native link release on this thread, then the service stop
        // and unbind. Last, the worker is interrupted, which ends its 100 ms sleep early, and
        // EventBus is unregistered.
        isDestroy = true;

        if (mTimer != null)
            stopTimer();
        JNAEffectRespCurv.INSTANCE.ndsp_dev_link(0, 1);
        if (mService != null) {
            mService.stopSelf();
            unBindService();
        }

        if (ndsp_dev_link != null) {
            ndsp_dev_link.interrupt();
            ndsp_dev_link = null;
        }
        EventBus.getDefault().unregister(this);
    }


}
