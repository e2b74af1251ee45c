/*
 * Runs one BLE scan at a time through a single shared instance. init takes the adapter, and scan
 * starts the platform scanner and schedules a timeout. Found devices are posted to the main
 * thread, kept by MAC and reported to the caller. cancelScan runs on the timeout, a scan failure,
 * a new scan or an app call. It stops the scanner, clears the active callback pair and hands the
 * caller every device of that scan.
 */
package com.sz.blemanager.bluetooth;

import android.annotation.SuppressLint;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sz.blemanager.bluetooth.callback.BleScanCallback;
import com.sz.blemanager.bluetooth.data.BleDevice;
import com.sz.blemanager.bluetooth.scan.BleScanRuleConfig;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Scans for BLE devices with the platform's LE scanner. Every callback runs on the main thread; a
 * scan ends at the rule's timeout or on cancelScan, and then reports every device it saw.
 */
@SuppressLint("MissingPermission")
public class BleManager {
    /**
     * Created when the class loads, so getInstance never returns null, but the adapter stays null
     * until init runs.
     */
    private static final BleManager INSTANCE = new BleManager();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Keyed by MAC. Putting an existing key again keeps its first position, so the final list is
     * in first-seen order and holds each device's latest advertisement.
     */
    private final Map<String, BleDevice> scanResults = new LinkedHashMap<>();
    private BluetoothAdapter bluetoothAdapter;
    private BleScanRuleConfig scanRuleConfig = new BleScanRuleConfig.Builder().build();
    private BleScanCallback bleScanCallback;
    private ScanCallback platformCallback;

    /**
     * One fixed Runnable, so that removeCallbacks in cancelScan can find and drop the pending
     * timeout.
     */
    private final Runnable scanTimeout = this::cancelScan;

    public static BleManager getInstance() {
        return INSTANCE;
    }

    /**
     * Without this call, or on hardware without Bluetooth, the adapter is null and scan reports
     * onScanStarted(false).
     */
    public void init(Application app) {
        BluetoothManager manager = (BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = manager == null ? null : manager.getAdapter();
    }

    public boolean isBlueEnable() {
        return bluetoothAdapter != null && bluetoothAdapter.isEnabled();
    }

    /**
     * Logging, reconnect, write split and timeouts belong to the connection, which the app's
     * BlueToothClientManager makes; a scan needs none of them, so these only keep the chain.
     */
    public BleManager enableLog(boolean enable) {
        return this;
    }

    public BleManager setReConnectCount(int count, long interval) {
        return this;
    }

    public BleManager setSplitWriteNum(int num) {
        return this;
    }

    public BleManager setConnectOverTime(long time) {
        return this;
    }

    public void setOperateTimeout(int timeout) {
    }

    public void initScanRule(BleScanRuleConfig config) {
        this.scanRuleConfig = config;
    }

    public void scan(final BleScanCallback callback) {
        // Ends any running scan first, so its caller gets onScanFinished before this scan starts;
        // with nothing running this does nothing.
        cancelScan();
        BluetoothLeScanner scanner = isBlueEnable() ? bluetoothAdapter.getBluetoothLeScanner() : null;
        if (scanner == null) {
            callback.onScanStarted(false);
            return;
        }
        scanResults.clear();
        bleScanCallback = callback;
        platformCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                // A missing scan record becomes an empty array, so devices from a scan never carry
                // a null record.
                byte[] record = result.getScanRecord() == null ? new byte[0] : result.getScanRecord().getBytes();
                BleDevice bleDevice = new BleDevice(result.getDevice(), record);
                // Posting keeps map access and callbacks on the main thread, where the timeout and
                // cancelScan also run.
                mainHandler.post(() -> onDeviceFound(callback, bleDevice));
            }

            @Override
            public void onScanFailed(int errorCode) {
                mainHandler.post(() -> cancelScan());
            }
        };
        scanner.startScan(platformCallback);
        callback.onScanStarted(true);
        // With the default 10000 ms rule, the scan stops itself after 10 s unless cancelScan comes
        // first.
        mainHandler.postDelayed(scanTimeout, scanRuleConfig.getScanTimeOut());
    }

    private void onDeviceFound(BleScanCallback callback, BleDevice bleDevice) {
        // Drops results still queued from a scan whose callback has since been replaced or
        // cleared.
        if (callback != bleScanCallback) return;
        boolean isNew = !scanResults.containsKey(bleDevice.getMac());
        scanResults.put(bleDevice.getMac(), bleDevice);
        callback.onLeScan(bleDevice);
        // A device that advertises three times gives three onLeScan calls but one onScanning.
        if (isNew) callback.onScanning(bleDevice);
    }

    public void cancelScan() {
        if (platformCallback == null) return;
        mainHandler.removeCallbacks(scanTimeout);
        BluetoothLeScanner scanner = bluetoothAdapter == null ? null : bluetoothAdapter.getBluetoothLeScanner();
        if (scanner != null && bluetoothAdapter.isEnabled()) scanner.stopScan(platformCallback);
        BleScanCallback callback = bleScanCallback;
        // The fields are cleared before onScanFinished, so a callback that calls scan again starts
        // cleanly. The list is a copy, so the next scan's clear leaves it intact.
        platformCallback = null;
        bleScanCallback = null;
        callback.onScanFinished(new ArrayList<>(scanResults.values()));
    }
}
