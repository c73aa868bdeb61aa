package com.renletro.callback;

import com.renletro.error.BleFailure;

/**
 * Result of a BleClient write: each packet written (current, total, bytes), or the failure.
 */
public abstract class WriteCallback {
    public abstract void onWriteSuccess(int current, int total, byte[] data);

    public abstract void onWriteFailure(BleFailure failure);
}
