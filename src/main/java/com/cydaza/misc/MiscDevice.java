/*
 * Reads and sets pin states through native calls that take a device path, an io number and a pin
 * id. The static methods check their arguments first. They return -1 without any native call if
 * the path is null or empty or any number is negative. The instance methods pass the path and io
 * number stored at construction to those static methods, so each call is validated again.
 */
package com.cydaza.misc;

import android.util.Log;

public class MiscDevice {
    private static final String TAG = "MiscDevice";

    private String mDevName = null;
    private int mMiscIo = -1;

    static {
        // A failed load is only logged, so the class still loads and any later native call throws
        // UnsatisfiedLinkError instead.
        try {
            System.loadLibrary("miscjni");
        } catch (UnsatisfiedLinkError e) {
            Log.e(TAG, "WARNING: Could not load libmiscjni.so");
        }
    }

    private static native int nativeGetPinState(String miscDev, int io, int pinId);

    private static native int nativeSetPinState(String miscDev, int io, int pinId, int state);

    // Example: MiscDevice.setPinState("/dev/SE955_MISC", 163, 1, 1)
    public static int setPinState(String miscDeviceName, int miscIo, int pinId, int state) {
        // Stays -1 unless every check passes; a state of 0 or 1 passes, a negative state does not.
        int ret = -1;

        if (miscDeviceName != null && miscDeviceName.length() != 0
                && miscIo >= 0 && pinId >= 0 && state >= 0) {
            ret = nativeSetPinState(miscDeviceName, miscIo, pinId, state);
        }

        return ret;
    }

    public static int getPinState(String miscDeviceName, int miscIo, int pinId) {
        int ret = -1;

        // Same checks as setPinState minus the state; the native result is returned as is.
        if (miscDeviceName != null && miscDeviceName.length() != 0
                && miscIo >= 0 && pinId >= 0) {
            ret = nativeGetPinState(miscDeviceName, miscIo, pinId);
        }

        return ret;
    }

    /**
     * The values are stored unchecked, so a bad path or negative io only shows up as -1 on each
     * later call.
     */
    public MiscDevice(String miscDeviceName, int miscIo) {
        mDevName = miscDeviceName;
        mMiscIo = miscIo;
    }

    public String getName() {
        return mDevName;
    }

    public int getMiscIo() {
        return mMiscIo;
    }

    public int getPinState(int pinId) {
        return getPinState(mDevName, mMiscIo, pinId);
    }

    public int setPinState(int pinId, int state) {
        return setPinState(mDevName, mMiscIo, pinId, state);
    }

    public int setPinHigh(int pinId) {
        // IO_STATE_HIGH is 1 and IO_STATE_LOW is 0, both accepted by the state >= 0 check.
        return setPinState(mDevName, mMiscIo, pinId, MiscUtil.IO_STATE_HIGH);
    }

    public int setPinLow(int pinId) {
        return setPinState(mDevName, mMiscIo, pinId, MiscUtil.IO_STATE_LOW);
    }
}
