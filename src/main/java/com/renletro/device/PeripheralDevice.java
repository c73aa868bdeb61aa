package com.renletro.device;

import android.bluetooth.BluetoothDevice;

/**
 * A BLE peripheral the BleClient connects to.
 */
public class PeripheralDevice {
    private final BluetoothDevice device;

    public PeripheralDevice(BluetoothDevice device) {
        this.device = device;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public String getName() {
        return device.getName();
    }

    public String getMac() {
        return device.getAddress();
    }
}
