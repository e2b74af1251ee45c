/*
 * Scan listener that gets every device found as a list; per-device onLeScan does nothing by
 * default.
 */
package com.sz.blemanager.bluetooth.callback;

import com.sz.blemanager.bluetooth.data.BleDevice;

import java.util.List;

public abstract class BleScanCallback implements BleScanPresenterImp {
    public abstract void onScanFinished(List<BleDevice> scanResultList);
    public void onLeScan(BleDevice bleDevice) {
    }
}
