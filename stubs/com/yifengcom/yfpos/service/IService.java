// Stand-in for the AIDL interface com.yifengcom.yfpos.service.IService of the Yifeng YF-F133 terminal service
// (action "com.yifeng.aidl", package com.yifengcom.yfpos); local calls only, no Parcel transport.
package com.yifengcom.yfpos.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IService extends IInterface {
    /** opens the contactless reader and waits up to timeout seconds for a card: [status, cards found] */
    byte[] rfidOpenEx(int timeout) throws RemoteException;

    /** one APDU to the card: length(2, LE) | response */
    byte[] rfidApduEx(byte[] apdu, int mode) throws RemoteException;

    void rfidCloseEx() throws RemoteException;

    abstract class Stub extends Binder implements IService {
        public static final String DESCRIPTOR = "com.yifengcom.yfpos.service.IService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IService asInterface(IBinder obj) {
            if (obj == null) return null;
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            return iin instanceof IService ? (IService) iin : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
