// Stand-in for the terminal's AIDL interface com.pos.sdk.security.IPosSecurityListener (security service callback); local calls only, no Parcel transport.
package com.pos.sdk.security;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IPosSecurityListener extends IInterface {
    void onError(int code, int shutdownType) throws RemoteException;
    void onHwSelfCheckRet(int res, int checkMask) throws RemoteException;
    void onHwSensorTriggered(int res, byte[] sensor, byte[] time) throws RemoteException;
    void onInfo(int what, int extra) throws RemoteException;
    void onKeyboardInput(int keyId) throws RemoteException;
    void onKeyboardShow(byte[] keyId, int timeout) throws RemoteException;
    void onPedPinBlockRet(int ret, byte[] pinBlock) throws RemoteException;
    void onPedVerifyPin(int ret, byte[] pinLeftCount) throws RemoteException;
    void onPedKeyManageRet(int ret) throws RemoteException;

    abstract class Stub extends Binder implements IPosSecurityListener {
        public static final String DESCRIPTOR = "com.pos.sdk.security.IPosSecurityListener";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IPosSecurityListener asInterface(IBinder obj) {
            if (obj == null) return null;
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            return iin instanceof IPosSecurityListener ? (IPosSecurityListener) iin : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
