/*
 * Connects to a BLE peripheral through the Nordic BleManager and links two of its characteristics
 * to native code through JNA. Incoming notifications are copied into native memory and passed to
 * the JNAEffectRespCurv entry points. Outgoing bytes go out through authWrite and codeWrite as
 * queued writes, and state changes reach the rest of the app as MsgEvent posts on EventBus. The
 * library runs isRequiredServiceSupported before initialize; that check fills the characteristic
 * fields used by initialize, the notification toggles and the write methods, and
 * onServicesInvalidated clears them again.
 */
package com.sz.ndspadf.uitls;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.sun.jna.Memory;
import com.sun.jna.Pointer;
import com.sz.ndspadf.Constant;
import com.sz.ndspadf.bean.MsgEvent;
import com.sz.ndspadf.effect.JNAEffectRespCurv;

import java.util.LinkedList;
import java.util.UUID;

import no.nordicsemi.android.ble.BleManager;
import no.nordicsemi.android.ble.callback.DataReceivedCallback;
import no.nordicsemi.android.ble.callback.DataSentCallback;

import org.greenrobot.eventbus.EventBus;

public class BlueToothClientManager extends BleManager {
    private static final String TAG = "MyBleManager";

    /**
     * Both characteristics used here are taken from the UUID_SERVICE service.
     */
    public static final UUID UUID_SERVICE = UUID.fromString("000000fe-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_SERVICE1 = UUID.fromString("000000ff-0000-1000-8000-00805f9b34fb");
    private static final UUID UUID_AUTH = UUID.fromString("0000fe01-0000-1000-8000-00805f9b34fb");
    private static final UUID UUID_CODE = UUID.fromString("0000fe02-0000-1000-8000-00805f9b34fb");
    private static final UUID UUID_CODE1 = UUID.fromString("0000ff01-0000-1000-8000-00805f9b34fb");

    /**
     * Filled during service discovery and set back to null when services are invalidated;
     * authWrite and codeWrite test for null before writing.
     */
    private BluetoothGattCharacteristic authCharacteristic, codeCharacteristic;

    private Context context;
    /**
     * Result of the last support check; while false, shouldClearCacheWhenDisconnected asks the
     * library to drop cached services on disconnect.
     */
    private boolean supported;
    public static BlueToothClientManager instance;

    private LinkedList<byte[]> mAuthList;
    private LinkedList<byte[]> mCodeList;

    /**
     * Auth notifications are copied into native memory sized exactly to the payload and passed to
     * the port2 entry point. An empty one is dropped. Exceptions here are not caught.
     */
    private final DataReceivedCallback authDataCallBack = (device, data) -> {
        final byte[] bytes = data.getValue();
        if (bytes == null || bytes.length == 0) return;
        final Pointer p = new Memory(bytes.length);
        p.write(0, bytes, 0, bytes.length);
        JNAEffectRespCurv.INSTANCE.ndsp_com_send_data_port2(p, bytes.length);
    };

    /**
     * Unlike the auth callback there is no empty check here; any exception, including one from the
     * native call, is caught and printed rather than propagated.
     */
    private final DataReceivedCallback codeDataCallBack = (device, data) -> {
        try {
            final byte[] bytes = data.getValue();
            final Pointer p = new Memory(bytes.length);
            p.write(0, bytes, 0, bytes.length);
            JNAEffectRespCurv.INSTANCE.ndsp_com_send_data(p, bytes.length);
        }catch (Exception e){
            e.printStackTrace();
        }
    };

    /**
     * Built from the application context, so the shared instance does not hold on to an Activity.
     */
    public static BlueToothClientManager getInstance(Context context) {
        if (instance == null)
            instance = new BlueToothClientManager(context.getApplicationContext());
        return instance;
    }

    public BlueToothClientManager(Context context) {
        super(context);
    }

    @Override
    protected BleManagerGattCallback getGattCallback() {
        return new MyBleManagerGattCallback();
    }

    @Override
    protected boolean shouldClearCacheWhenDisconnected() {
        return !supported;
    }

    /**
     * Notification callbacks are set before the enable requests are queued, so packets that arrive
     * right after enabling already have a handler. The library runs queued requests in order, and
     * the MTU request of 512 comes last; the peripheral may grant less.
     */
    @Override
    protected void initialize() {
        mAuthList = new LinkedList<>();
        mCodeList = new LinkedList<>();

        setNotificationCallback(authCharacteristic).with(authDataCallBack);
        setNotificationCallback(codeCharacteristic).with(codeDataCallBack);

        enableNotifications(authCharacteristic).enqueue();
        enableNotifications(codeCharacteristic).enqueue();

        requestMtu(512).enqueue();
    }

    /**
     * Both toggles only queue the request, so it runs after any requests already pending.
     */
    public void disableAuthNotify() {
        disableNotifications(authCharacteristic).enqueue();
    }

    public void enableAuthNotify() {
        enableNotifications(authCharacteristic).enqueue();
    }

    /**
     * The read result is stored in NdspAdfUtils and posted as a MsgEvent of type 2011 whose JSON
     * body holds one key; a reading of -60 posts {"rssi":-60}.
     */
    public void readDeviceRssi(){
        LLog.e("BLE readDeviceRssi ");
        readRssi().with((device, rssi) -> {
            JSONObject data = new JSONObject();
            data.put("rssi",rssi);

            NdspAdfUtils.getInstance().setRssi(rssi);

            EventBus.getDefault().post(new MsgEvent(2011, data));
        }).enqueue();
    }

    @Override
    public void log(int priority, String message) {
        super.log(priority, message);
    }

    public void writeCharacteristic_auth(byte[] value) {
    }

    public void startAuth() {
    }


    private class MyBleManagerGattCallback extends BleManagerGattCallback {
        /**
         * The code characteristic only has to exist, but the auth characteristic must also have
         * the write property.
         */
        @Override
        protected boolean isRequiredServiceSupported(final BluetoothGatt gatt) {
            final BluetoothGattService uartService = gatt.getService(UUID_SERVICE);
            final BluetoothGattService esdkUartService = gatt.getService(UUID_SERVICE1);

            if (uartService != null) {
                authCharacteristic = uartService.getCharacteristic(UUID_AUTH);
                codeCharacteristic = uartService.getCharacteristic(UUID_CODE);
            }

            boolean writeRequest = false;

            if (authCharacteristic != null) {
                final int rxProperties = authCharacteristic.getProperties();
                // PROPERTY_WRITE is bit 0x08: properties 0x0A (read and write) give 0x08 & 0x0A =
                // 0x08, which is accepted, while 0x12 (read and notify) gives 0, which fails the
                // check.
                writeRequest = (rxProperties & BluetoothGattCharacteristic.PROPERTY_WRITE) > 0;
            }

            supported = codeCharacteristic != null && authCharacteristic != null && writeRequest;
            return supported;
        }

        @Override
        protected void onServicesInvalidated() {
            LLog.e("BLE onServicesInvalidated ,disconnect ");
            // Once these are null, later writes take the null branch in authWrite and codeWrite
            // instead of writing; the loss is then posted as event type 22.
            authCharacteristic = null;
            codeCharacteristic = null;

            MsgEvent messageEvent = new MsgEvent();
            messageEvent.setType(22);
            EventBus.getDefault().post(messageEvent);
        }

    }

    /**
     * Without a characteristic the bytes are dropped; event 1026 is posted only when
     * Constant.isXAiR is set, and the log line is written in both cases.
     */
    public void authWrite(byte[] bytes) {
        if (authCharacteristic == null) {
            if (Constant.isXAiR) {
                MsgEvent messageEvent = new MsgEvent();
                messageEvent.setType(1026);
                EventBus.getDefault().post(messageEvent);
            }

            LLog.e("authCharacteristic null");
            return;
        }
        // WRITE_TYPE_DEFAULT is a write with response; the call only queues it and returns.
        writeCharacteristic(authCharacteristic, bytes, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT).enqueue();
    }

    public void codeWrite(byte[] bytes) {
        // A payload over 100 bytes makes the calling thread sleep 50 ms before the write is
        // queued: 101 bytes waits, 100 does not. The sleep blocks whichever thread calls
        // codeWrite.
        if(bytes.length>100){
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        if (codeCharacteristic == null) {
            if (Constant.isXAiR) {
                MsgEvent messageEvent = new MsgEvent();
                messageEvent.setType(1026);
                EventBus.getDefault().post(messageEvent);
            }

            LLog.e("codeCharacteristic null");
            return;
        }
        writeCharacteristic(codeCharacteristic, bytes, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT).enqueue();
    }

    /**
     * Logs a sent packet only when its string form is shorter than 100 characters.
     */
    private final DataSentCallback dataSentCallback = (device, data) -> {
        if (data.toString().length() < 100)
            LLog.e("onDataSent", data.toString());
    };




    private final DataSentCallback dataSentCallback_code = (device, data) -> {
        if (data.toString().length() < 100)
            LLog.e("onDataSent", data.toString());
    };


}
