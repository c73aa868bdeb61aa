/*
 * Defines a Binder contract for starting a scan. The client passes a time value and a
 * ScanCallback, and results come back later through that callback instead of as a return value.
 * startScan is sent one-way, so it returns without waiting for the service and never rethrows a
 * service-side exception. On the serving side, onTransact reads the int and the callback binder
 * and calls the subclass's startScan.
 */
package com.renletro.scan;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ScanService extends IInterface {

    public abstract void startScan(int time, ScanCallback callback) throws RemoteException;

    public static abstract class Stub extends Binder implements ScanService {
        /**
         * Null stays null. A local object registered under this descriptor is returned directly,
         * and any other binder is wrapped in a Proxy.
         */
        public static ScanService asInterface(IBinder binder) {
            ScanService service;
            if (binder == null) {
                service = null;
            } else {
                IInterface iInterface = binder.queryLocalInterface("cn.weipass.service.scan.IScanService");
                if (iInterface != null && iInterface instanceof ScanService) {
                    service = (ScanService) iInterface;
                } else {
                    service = new Proxy(binder);
                }
            }
            return service;
        }

        private static class Proxy implements ScanService {

            private IBinder remote;

            Proxy(IBinder binder) {
                remote = binder;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void startScan(int time, ScanCallback scanCallback) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("cn.weipass.service.scan.IScanService");
                    data.writeInt(time);
                    // A null callback is sent as a null binder, and the serving side's asInterface
                    // then gives startScan a null callback.
                    IBinder iBinder = null;
                    if (scanCallback != null) {
                        iBinder = scanCallback.asBinder();
                    }
                    // The callback travels as a binder reference, so calls the service makes on it
                    // go back to the client's Stub in the client's process.
                    data.writeStrongBinder(iBinder);
                    // Flag 1 is FLAG_ONEWAY, so there is no reply parcel and readException is not
                    // called.
                    remote.transact(1, data, null, 1);
                } finally {
                    data.recycle();
                }
            }
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            boolean onTransact;
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString("cn.weipass.service.scan.IScanService");
                    onTransact = true;
                    break;
                }
                case 1: {
                    data.enforceInterface("cn.weipass.service.scan.IScanService");
                    // Reads in the order written: the int, then the binder.
                    // ScanCallback.Stub.asInterface turns the binder into a Proxy, or into the
                    // client's own stub when both run in one process.
                    startScan(data.readInt(), ScanCallback.Stub.asInterface(data.readStrongBinder()));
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
