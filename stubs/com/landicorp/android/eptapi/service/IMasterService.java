// Stand-in for the terminal's AIDL interface com.landicorp.android.eptapi.service.IMasterService (the terminal's master service "landi.eptapi.master"); local calls only, no Parcel transport.
package com.landicorp.android.eptapi.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IMasterService extends IInterface {
    void request(String pkg, int code, android.os.Parcel data, android.os.Parcel reply) throws RemoteException;

    abstract class Stub extends Binder implements IMasterService {
        public static final String DESCRIPTOR = "com.landicorp.android.eptapi.service.IMasterService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IMasterService asInterface(IBinder obj) {
            if (obj == null) return null;
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            return iin instanceof IMasterService ? (IMasterService) iin : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
