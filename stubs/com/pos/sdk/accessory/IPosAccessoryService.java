// Stand-in for the terminal's AIDL interface com.pos.sdk.accessory.IPosAccessoryService (system service "com.pos.service.accessory"); local calls only, no Parcel transport.
package com.pos.sdk.accessory;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import com.pos.sdk.utils.PosByteArray;

public interface IPosAccessoryService extends IInterface {
    String getVersion(int type) throws RemoteException;
    byte[] getDateTime() throws RemoteException;
    int setDateTime(byte[] date) throws RemoteException;
    int setBeep(boolean on, int frequency, int timeMs) throws RemoteException;
    int setLed(int index, boolean on) throws RemoteException;
    int setLedFlash(int index, int onMs, int offMs) throws RemoteException;
    int getRFRegister(byte[] request, PosByteArray response) throws RemoteException;
    int setRFRegister(int tag, int register, int value) throws RemoteException;

    abstract class Stub extends Binder implements IPosAccessoryService {
        public static final String DESCRIPTOR = "com.pos.sdk.accessory.IPosAccessoryService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IPosAccessoryService asInterface(IBinder obj) {
            if (obj == null) return null;
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            return iin instanceof IPosAccessoryService ? (IPosAccessoryService) iin : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
