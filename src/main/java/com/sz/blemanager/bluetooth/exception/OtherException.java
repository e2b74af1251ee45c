/*
 * BLE exception for miscellaneous failures, always built with error code 102.
 */
package com.sz.blemanager.bluetooth.exception;

public class OtherException extends BleException {

    public OtherException(String description) {
        super(102, description);
    }
}
