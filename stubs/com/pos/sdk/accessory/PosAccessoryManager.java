// Stand-in for com.pos.sdk.accessory.PosAccessoryManager of the terminal's POS SDK: a facade over the
// system service "com.pos.service.accessory" (beeper, LEDs, versions, clock, RF registers); -1 when it fails.
package com.pos.sdk.accessory;

import android.os.RemoteException;
import android.os.ServiceManager;

import com.pos.sdk.utils.PosByteArray;

public class PosAccessoryManager {
    /** getVersion types: 1 SP, 2 boot, 3 system, 4 kernel, 5 hardware, 6 customer, 7 SN, 8 KSN, 9 model. */
    private static final PosAccessoryManager INSTANCE = new PosAccessoryManager();

    public static PosAccessoryManager getDefault() {
        return INSTANCE;
    }

    private IPosAccessoryService getService() {
        return IPosAccessoryService.Stub.asInterface(ServiceManager.getService("com.pos.service.accessory"));
    }

    public String getVersion(int type) {
        try {
            return getService().getVersion(type);
        } catch (RemoteException e) {
            return null;
        }
    }

    public String getSpVersion() {
        return getVersion(1);
    }

    public byte[] getDateTime() {
        try {
            return getService().getDateTime();
        } catch (RemoteException e) {
            return null;
        }
    }

    public int setDateTime(byte[] date) {
        try {
            return getService().setDateTime(date);
        } catch (RemoteException e) {
            return -1;
        }
    }

    public int setBeep(boolean on, int frequency, int timeMs) {
        try {
            return getService().setBeep(on, frequency, timeMs);
        } catch (RemoteException e) {
            return -1;
        }
    }

    public int setLed(int index, boolean on) {
        try {
            return getService().setLed(index, on);
        } catch (RemoteException e) {
            return -1;
        }
    }

    public int setLedFlash(int index, int onMs, int offMs) {
        try {
            return getService().setLedFlash(index, onMs, offMs);
        } catch (RemoteException e) {
            return -1;
        }
    }

    public int getRFRegister(byte[] request, PosByteArray response) {
        try {
            return getService().getRFRegister(request, response);
        } catch (RemoteException e) {
            return -1;
        }
    }

    public int setRFRegister(int tag, int register, int value) {
        try {
            return getService().setRFRegister(tag, register, value);
        } catch (RemoteException e) {
            return -1;
        }
    }
}
