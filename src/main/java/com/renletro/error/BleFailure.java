package com.renletro.error;

/**
 * A failed BLE operation: GATT status or one of the client codes (100 timeout, 101 not connected, 102 no characteristic).
 */
public class BleFailure {
    private final int code;
    private final String description;

    public BleFailure(int code, String description) {
        this.code = code;
        this.description = description;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        return "BleFailure{" + code + ", " + description + "}";
    }
}
