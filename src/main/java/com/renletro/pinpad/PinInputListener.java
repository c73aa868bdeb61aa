package com.renletro.pinpad;

import android.os.RemoteException;

/**
 * Events of PIN entry on the secure keypad.
 */
public interface PinInputListener {
    /** The PIN block (or the PIN data for offline PIN); bypass = no PIN entered. */
    void onInputResult(byte[] data, boolean bypass) throws RemoteException;

    void onInputAborted() throws RemoteException;

    void onError(int code) throws RemoteException;

    /** The key layout (ASCII key codes) to draw. */
    void onKeyboardShow(byte[] keys) throws RemoteException;

    /** A key was pressed: count of digits entered so far. */
    void onKeyInput(int count, int key) throws RemoteException;
}
