package com.renletro.callback;

import android.bluetooth.BluetoothGatt;

import com.renletro.device.PeripheralDevice;
import com.renletro.error.BleFailure;

/**
 * Events of a BleClient connection.
 */
public abstract class ConnectCallback {
    public abstract void onStartConnect();

    public abstract void onConnectSuccess(PeripheralDevice device, BluetoothGatt gatt, int status);

    public abstract void onConnectFail(PeripheralDevice device, BleFailure failure);

    public abstract void onDisConnected(boolean isUserAction, PeripheralDevice device, BluetoothGatt gatt, int status);
}
