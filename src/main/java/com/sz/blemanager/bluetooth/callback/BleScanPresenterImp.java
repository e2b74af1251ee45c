package com.sz.blemanager.bluetooth.callback;

import com.sz.blemanager.bluetooth.data.BleDevice;

/**
 * Scan progress: onScanStarted once per scan, onScanning once for each device first seen in it.
 */
public interface BleScanPresenterImp {
    void onScanStarted(boolean success);

    void onScanning(BleDevice bleDevice);
}
