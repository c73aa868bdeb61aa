package com.renletro.scanner;

import android.os.RemoteException;

/**
 * Result of a barcode scan: the code, or onFinish when none was read.
 */
public interface BarcodeListener {
    void onResult(String code) throws RemoteException;

    void onFinish() throws RemoteException;
}
