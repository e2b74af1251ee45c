/*
 * Abstract listener that combines GATT connection callbacks with scan callbacks, ending the scan
 * with one device.
 */
package com.sz.blemanager.bluetooth.callback;

import com.sz.blemanager.bluetooth.data.BleDevice;

public abstract class BleScanAndConnectCallback extends BleGattCallback implements BleScanPresenterImp {
    public abstract void onScanFinished(BleDevice scanResult);

    public void onLeScan(BleDevice bleDevice) {
    }
}
