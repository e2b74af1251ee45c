package com.sz.blemanager.bluetooth.callback;

/**
 * Base of the connect callbacks. The connection itself is made by the app's BlueToothClientManager.
 */
public abstract class BleGattCallback {
}
