// Stand-in for the terminal's AIDL interface com.pos.sdk.emvcore.IPosEmvCoreListener (EMV core service callback); local calls only, no Parcel transport.
package com.pos.sdk.emvcore;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IPosEmvCoreListener extends IInterface {
    void onCardDetected(int type) throws RemoteException;
    void onError(int what, int extra) throws RemoteException;
    void onInfo(int what, int extra) throws RemoteException;

    abstract class Stub extends Binder implements IPosEmvCoreListener {
        public static final String DESCRIPTOR = "com.pos.sdk.emvcore.IPosEmvCoreListener";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IPosEmvCoreListener asInterface(IBinder obj) {
            if (obj == null) return null;
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            return iin instanceof IPosEmvCoreListener ? (IPosEmvCoreListener) iin : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
