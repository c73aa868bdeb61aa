package com.renletro.remote;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder interface to a card reader. Each call may throw RemoteException when the remote side
 * fails.
 */
public interface ICardService extends IInterface {
    /**
     * 数据交换
     * @param apdu  the command bytes to send
     * @return      the response bytes
     */
    byte[] exchange(byte[] apdu) throws RemoteException;

    /**
     * Check if the card reader is ready
     */
    boolean isReady() throws RemoteException;

    /**
     * Check if the card reader is online to read
     */
    boolean isOnline() throws RemoteException;
}
