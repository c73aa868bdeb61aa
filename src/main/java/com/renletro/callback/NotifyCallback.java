package com.renletro.callback;

import com.renletro.error.BleFailure;

/**
 * Events of a BleClient characteristic notification.
 */
public abstract class NotifyCallback {
    public abstract void onNotifySuccess();

    public abstract void onNotifyFailure(BleFailure failure);

    public abstract void onCharacteristicChanged(byte[] data);
}
