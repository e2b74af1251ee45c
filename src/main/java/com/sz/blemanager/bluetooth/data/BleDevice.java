/*
 * Wraps a platform device and its advertisement bytes. getName and getMac return null when no
 * device was given. getScanRecord returns the stored array itself, not a copy.
 */
package com.sz.blemanager.bluetooth.data;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;

/**
 * One scanned device with the raw advertisement it was last seen with.
 */
public class BleDevice {
    private final BluetoothDevice device;
    private final byte[] scanRecord;

    public BleDevice(BluetoothDevice device, byte[] scanRecord) {
        this.device = device;
        this.scanRecord = scanRecord;
    }

    @SuppressLint("MissingPermission")
    public String getName() {
        return device == null ? null : device.getName();
    }

    public String getMac() {
        return device == null ? null : device.getAddress();
    }

    public byte[] getScanRecord() {
        return scanRecord;
    }

    public BluetoothDevice getDevice() {
        return device;
    }
}
