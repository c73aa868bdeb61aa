/*
 * Defines a Binder contract that delivers raw byte arrays from a service to a client. The client
 * subclasses Stub and gives that binder to the service. The service wraps it with asInterface and
 * calls onSonarData. The Proxy sends the call as a blocking transaction, so the sending thread
 * waits until the client's handler returns and gets back any exception the client wrote into the
 * reply.
 */
package com.renletro.sonar;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface SonarCallback extends IInterface {
    void onSonarData(byte[] data) throws RemoteException;

    public static abstract class Stub extends Binder implements SonarCallback {
        public static SonarCallback asInterface(IBinder binder) {
            SonarCallback callback;
            if (binder == null) {
                callback = null;
            } else {
                IInterface iInterface = binder.queryLocalInterface("cn.weipass.service.sonar.ISonarCallback");
                // No local object, or one of another type, means the binder lives elsewhere and
                // calls must go through a Proxy.
                if (iInterface == null || !(iInterface instanceof SonarCallback)) {
                    callback = new Proxy(binder);
                } else {
                    callback = (SonarCallback) iInterface;
                }
            }
            return callback;
        }

        public Stub() {
            // Attaching the descriptor lets queryLocalInterface find this stub, so same-process
            // callers skip the Proxy.
            attachInterface(this, "cn.weipass.service.sonar.ISonarCallback");
        }

        private static class Proxy implements SonarCallback {
            private IBinder remote;

            Proxy(IBinder binder) {
                remote = binder;
            }

            @Override
            public void onSonarData(byte[] data) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("cn.weipass.service.sonar.ISonarCallback");
                    // A null array is written as a marker, which createByteArray on the receiving
                    // side turns back into null. An empty array stays empty.
                    _data.writeByteArray(data);
                    remote.transact(1, _data, _reply, 0);
                    // Rethrows an exception the client's onTransact wrote instead of
                    // writeNoException.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            boolean result;
            switch (code) {
                case 1:
                    data.enforceInterface("cn.weipass.service.sonar.ISonarCallback");
                    onSonarData(data.createByteArray());
                    reply.writeNoException();
                    result = true;
                    break;
                // 1598968902 is the value of IBinder.INTERFACE_TRANSACTION. Replying with the
                // descriptor answers the platform's interface-description query.
                case 1598968902:
                    reply.writeString("cn.weipass.service.sonar.ISonarCallback");
                    result = true;
                    break;
                default:
                    result = super.onTransact(code, data, reply, flags);
                    break;
            }
            return result;
        }
    }
}
