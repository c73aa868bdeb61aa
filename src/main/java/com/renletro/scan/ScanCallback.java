/*
 * Defines a Binder contract that a service uses to report a result, an int code plus a string,
 * back to a client. The client subclasses Stub and hands that binder to the service. The service
 * wraps the binder with asInterface and calls onScanResult. The Proxy sends that call as a one-way
 * transaction, so the service neither waits for the client's handling nor sees exceptions thrown
 * there.
 */
package com.renletro.scan;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ScanCallback extends IInterface {

    public abstract void onScanResult(int enumCode, String negResult) throws RemoteException;

    public static abstract class Stub extends Binder implements ScanCallback {
        public Stub() {
            // Attaching the descriptor makes queryLocalInterface on this binder return the stub
            // itself. asInterface in the same process therefore skips the Proxy and calls the
            // object directly.
            attachInterface(this, "cn.weipass.service.scan.IScanCallback");
        }

        /**
         * Null stays null. A same-process stub is returned as is, and any other binder is wrapped
         * in a Proxy.
         */
        public static ScanCallback asInterface(IBinder binder) {
            ScanCallback callback;
            if (binder == null) {
                callback = null;
            } else {
                IInterface iInterface = binder.queryLocalInterface("cn.weipass.service.scan.IScanCallback");
                if (iInterface != null && iInterface instanceof ScanCallback) {
                    callback = (ScanCallback) iInterface;
                } else {
                    callback = new Proxy(binder);
                }
            }
            return callback;
        }

        private static class Proxy implements ScanCallback {

            private IBinder remote;

            Proxy(IBinder binder) {
                remote = binder;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onScanResult(int enumCode, String negResult) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("cn.weipass.service.scan.IScanCallback");
                    data.writeInt(enumCode);
                    data.writeString(negResult);
                    // Flag 1 is FLAG_ONEWAY: transact returns once the call is queued, so no reply
                    // parcel is passed and none is read.
                    remote.transact(1, data, null, 1);
                } finally {
                    data.recycle();
                }
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            boolean onTransact;
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString("cn.weipass.service.scan.IScanCallback");
                    onTransact = true;
                    break;
                }
                case 1: {
                    data.enforceInterface("cn.weipass.service.scan.IScanCallback");
                    // The int is read before the string, the order the Proxy wrote them. Nothing
                    // is written to reply because a one-way call has none.
                    onScanResult(data.readInt(), data.readString());
                    onTransact = true;
                    break;
                }
                default: {
                    onTransact = super.onTransact(code, data, reply, flags);
                }
            }
            return onTransact;
        }
    }
}
