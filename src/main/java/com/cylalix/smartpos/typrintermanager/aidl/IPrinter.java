package com.cylalix.smartpos.typrintermanager.aidl;

import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Printer manager service of the P20L (package com.cylalix.smartpos.typrintermanager, action
 * com.cylalix.smartpos.typrintermanager.PRINT_SERVICE). Device status 0 ready, 1 out of paper,
 * -1..-3 error, -11 low voltage, -12 overheated.
 */
public interface IPrinter extends IInterface {
    void startPrint() throws RemoteException;

    void feedPaper(int lines) throws RemoteException;

    int getPrinterDeviceStatus() throws RemoteException;

    int printBitmap(Bitmap bitmap) throws RemoteException;

    abstract class Stub extends Binder implements IPrinter {
        private static final String DESCRIPTOR = "com.cylalix.smartpos.typrintermanager.aidl.IPrinter";
        static final int TRANSACTION_startPrint = 1;
        static final int TRANSACTION_feedPaper = 2;
        static final int TRANSACTION_getPrinterDeviceStatus = 3;
        static final int TRANSACTION_printBitmap = 4;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IPrinter asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IPrinter) {
                return (IPrinter) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code < TRANSACTION_startPrint || code > TRANSACTION_printBitmap) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            if (code == TRANSACTION_startPrint) {
                startPrint();
                reply.writeNoException();
            } else if (code == TRANSACTION_feedPaper) {
                feedPaper(data.readInt());
                reply.writeNoException();
            } else if (code == TRANSACTION_getPrinterDeviceStatus) {
                int r = getPrinterDeviceStatus();
                reply.writeNoException();
                reply.writeInt(r);
            } else {
                Bitmap b = data.readInt() != 0 ? Bitmap.CREATOR.createFromParcel(data) : null;
                int r = printBitmap(b);
                reply.writeNoException();
                reply.writeInt(r);
            }
            return true;
        }

        private static class Proxy implements IPrinter {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            private Parcel call(int code, Bitmap bitmap, Integer arg) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (arg != null) {
                        data.writeInt(arg);
                    }
                    if (code == TRANSACTION_printBitmap) {
                        data.writeInt(bitmap != null ? 1 : 0);
                        if (bitmap != null) bitmap.writeToParcel(data, 0);
                    }
                    mRemote.transact(code, data, reply, 0);
                    reply.readException();
                    return reply;
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void startPrint() throws RemoteException {
                call(TRANSACTION_startPrint, null, null).recycle();
            }

            @Override
            public void feedPaper(int lines) throws RemoteException {
                call(TRANSACTION_feedPaper, null, lines).recycle();
            }

            @Override
            public int getPrinterDeviceStatus() throws RemoteException {
                Parcel reply = call(TRANSACTION_getPrinterDeviceStatus, null, null);
                int r = reply.readInt();
                reply.recycle();
                return r;
            }

            @Override
            public int printBitmap(Bitmap bitmap) throws RemoteException {
                Parcel reply = call(TRANSACTION_printBitmap, bitmap, null);
                int r = reply.readInt();
                reply.recycle();
                return r;
            }
        }
    }
}
