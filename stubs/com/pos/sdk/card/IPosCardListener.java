// Stand-in for the terminal's AIDL interface com.pos.sdk.card.IPosCardListener (card service callback); local calls only, no Parcel transport.
package com.pos.sdk.card;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IPosCardListener extends IInterface {
    void onCardDetected(int result) throws RemoteException;
    void onError(int index, int errorCode) throws RemoteException;
    void onInfo(int result, int extraInfo) throws RemoteException;

    abstract class Stub extends Binder implements IPosCardListener {
        public static final String DESCRIPTOR = "com.pos.sdk.card.IPosCardListener";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IPosCardListener asInterface(IBinder obj) {
            if (obj == null) return null;
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            return iin instanceof IPosCardListener ? (IPosCardListener) iin : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
