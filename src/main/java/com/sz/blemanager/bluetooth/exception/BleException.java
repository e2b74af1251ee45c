package com.sz.blemanager.bluetooth.exception;

/**
 * A failed BLE operation: a numeric code and a readable description.
 */
public class BleException {
    private final int code;
    private final String description;

    public BleException(int code, String description) {
        this.code = code;
        this.description = description;
    }

    public int getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }
}
