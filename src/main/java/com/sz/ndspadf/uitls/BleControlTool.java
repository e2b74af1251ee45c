/*
 * Drives a classic Bluetooth audio connection to one device. startBlueToothConnect turns the
 * adapter on, registers a receiver for discovery, bond and connection broadcasts, and requests the
 * A2DP profile proxy. Discovery starts five seconds after the proxy arrives. A found device with
 * the fixed address is bonded, a failed bond is retried once, and a completed bond triggers the
 * A2DP connect. A connection reported by either the adapter or the A2DP broadcast ends the session
 * through destroyBT, which releases the proxy and unregisters the receiver. All of this state
 * lives in the singleton, so every getInstance caller shares it.
 */
package com.sz.ndspadf.uitls;

import android.app.Activity;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

import com.sz.ndspadf.MyApplication;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class BleControlTool {

    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothA2dp mBluetoothA2dp;
    private BluetoothReceiver mReceiver;
    private static BleControlTool mInstance = null;
    private Activity mActivity;
    /**
     * The discovered device whose address matched; createBond and connectClassic always act on it.
     */
    private BluetoothDevice mDeviceResult;
    /**
     * Reset each time the target is found, so every fresh match gets one bond retry.
     */
    private boolean bondRetried;

    private BleControlTool() {
    }

    /**
     * Double-checked locking, so concurrent first calls create a single instance.
     */
    public static BleControlTool getInstance() {
        if (mInstance == null) {
            synchronized (BleControlTool.class) {
                if (mInstance == null) {
                    mInstance = new BleControlTool();
                }
            }
        }
        return mInstance;
    }

    /**
     * enable() returns before the adapter is on. Discovery starts only from the proxy callback, so
     * if the A2DP proxy never connects, no scan happens.
     */
    public void startBlueToothConnect(Activity activity) {
        mActivity = activity;
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (!mBluetoothAdapter.isEnabled()) {
            mBluetoothAdapter.enable();
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothDevice.ACTION_FOUND);
        intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        intentFilter.addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);
        intentFilter.addAction(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);
        mReceiver = new BluetoothReceiver();
        // Registered on this activity; destroyBT unregisters it from the same activity.
        mActivity.registerReceiver(mReceiver, intentFilter);
        mBluetoothAdapter.getProfileProxy(mActivity, new BluetoothProfile.ServiceListener() {
            @Override
            public void onServiceConnected(int profile, BluetoothProfile proxy) {
                LLog.e("-----onServiceConnected1");

                if (profile == BluetoothProfile.A2DP) {
                    LLog.e("-----onServiceConnected2");

                    mBluetoothA2dp = (BluetoothA2dp) proxy;

                    // The Handler binds to the Looper of the thread running this callback.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            startDiscovery();
                        }
                    },5000);
                }
            }

            @Override
            public void onServiceDisconnected(int profile) {
                LLog.e("-----onServiceDisconnected3");
            }

        }, BluetoothProfile.A2DP);

    }

    /**
     * Bonding completes asynchronously; its outcome arrives as ACTION_BOND_STATE_CHANGED in the
     * receiver.
     */
    private void createBond() {
        if (mDeviceResult != null) {
            LLog.d("-----createBond");

            mDeviceResult.createBond();
        }
    }

    private void startDiscovery() {
        if (this.mBluetoothAdapter != null) {
            this.mBluetoothAdapter.startDiscovery();
        }
    }

    public void cancelDiscovery() {
        if (this.mBluetoothAdapter != null) {
            this.mBluetoothAdapter.cancelDiscovery();
        }
    }

    /**
     * Does nothing once destroyBT has cleared the proxy. The connect result arrives later as an
     * A2DP connection state broadcast.
     */
    private void connectClassic() {
        try {
            if(mBluetoothA2dp == null) {
                return;
            }
            // BluetoothA2dp.connect is hidden, so it is called by reflection
            Method method = mBluetoothA2dp.getClass().getMethod("connect", BluetoothDevice.class);
            method.invoke(mBluetoothA2dp, mDeviceResult);
            LLog.d("直接开始连接经典blue----------connectClassic-");
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * The proxy and adapter are released only when both are set. A second call finds mActivity
     * null and does nothing, which avoids unregistering the receiver twice.
     */
    public void destroyBT() {
        if(mBluetoothAdapter !=null&&mBluetoothA2dp!=null){
            mBluetoothAdapter.closeProfileProxy(BluetoothProfile.A2DP,mBluetoothA2dp);
            mBluetoothA2dp = null;
            mBluetoothAdapter=null;
        }
        if(mActivity!=null){
            mActivity.unregisterReceiver(mReceiver);
            mActivity=null;
        }
    }
    private class BluetoothReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts that arrive while the activity is finishing are ignored.
            if (mActivity.isFinishing()) {
                LLog.d("-----------return");
                return;
            }
            if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
                BluetoothDevice dev = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

                if (dev == null) {
                    return;
                }
                LLog.d("扫描到可连接的蓝牙设备  name:" + dev.getName() + "  mac:" + dev.getAddress());

                if (!StringUtil.isBlank(dev.getName())) {
                    DataManager.getInstance(MyApplication.getInstance()).readStringData("mac");

                    // Devices with blank names are skipped before this check, and the comparison
                    // is an exact, case-sensitive string match.
                    if (dev.getAddress().equals("E3:99:83:97:78:0E")) {
                        mDeviceResult = dev;
                        bondRetried = false;
                        createBond();
                    }
                }
            } else if (BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED.equals(intent.getAction())) {
                LLog.d("-=-==============BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED");

                // A missing extra gives -1, which matches no case.
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, -1);
                LLog.d("=======state:" + state);
                switch (state) {
                    case BluetoothAdapter.STATE_DISCONNECTED:
                        LLog.d("=======STATE_DISCONNECTED");
                        break;
                    case BluetoothAdapter.STATE_CONNECTING:
                        LLog.d("=======STATE_CONNECTING");
                        break;
                    case BluetoothAdapter.STATE_CONNECTED:
                        LLog.d("=======STATE_CONNECTED，连接成功就销毁，这里销毁也是关键");
                        // An adapter-level connection on any profile also ends the session.
                        destroyBT();

                        break;
                }
            } else if (BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED.equals(intent.getAction())) {
                LLog.d("=-------BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED");

                BluetoothDevice dev = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                int state = intent.getIntExtra(BluetoothA2dp.EXTRA_STATE, -1);
                // A missing EXTRA_STATE gives -1, which matches no case.
                switch (state) {

                    case BluetoothProfile.STATE_DISCONNECTING:
                        LLog.d("=====连接断开 device: ");
                        break;
                    case BluetoothProfile.STATE_CONNECTING:
                        BluetoothDevice connectingDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

                        LLog.d("=====连接中: " + connectingDevice.getName() + " connecting");
                        break;
                    case BluetoothProfile.STATE_CONNECTED:
                        LLog.d("=====连接成功 device: " + dev.getAddress() + " connected");
                        destroyBT();
                        break;
                    case BluetoothProfile.STATE_DISCONNECTED:
                        LLog.d("=====连接断开2 device: ");

                        break;
                }
            } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(intent.getAction())) {
                int bondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, 10);
                BluetoothDevice dev = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (dev == null) {
                    return;
                }
                switch (bondState) {
                    case BluetoothDevice.BOND_NONE:
                        LLog.d("=====配对失败 Device:" + dev.getAddress() + " not bonded.");
                        // A failed bond with mDeviceResult is retried once. Other devices' bond
                        // changes are left alone.
                        if (dev.equals(mDeviceResult) && !bondRetried) {
                            bondRetried = true;
                            createBond();
                        }
                        break;

                    case BluetoothDevice.BOND_BONDING:
                        LLog.d("=====配对中 Device:" + dev.getAddress() + " bonding.");
                        break;

                    case BluetoothDevice.BOND_BONDED:
                        LLog.d("=====配对ok Device:" + dev.getAddress() + " bonded.");
                        // Any device reaching BOND_BONDED triggers the connect, but connectClassic
                        // always targets mDeviceResult, not dev.
                        connectClassic();
                        break;
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(intent.getAction())) {
                // Only logged: discovery is not restarted, so if the target was not found, nothing
                // further happens.
                System.out.println("------扫描结束");
            }
        }
    }
}
