package com.cylalix.smartpos.typrintermanager;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.cylalix.smartpos.printerreceipt.PrinterResult;
import com.cylalix.smartpos.printerreceipt.ReceiptObject;

/**
 * Printer manager service of the other terminals (com.cylalix.smartpos.typrintermanager.PrinterService,
 * action com.cylalix.smartpos.typrintermanager.PrinterService.ACTION_BIND): prints receipts.
 */
public interface IPrinterInterface extends IInterface {
    void enableDebug(boolean enable) throws RemoteException;

    PrinterResult print(ReceiptObject receipt) throws RemoteException;

    PrinterResult checkPrinterStatus() throws RemoteException;

    abstract class Stub extends Binder implements IPrinterInterface {
        private static final String DESCRIPTOR = "com.cylalix.smartpos.typrintermanager.IPrinterInterface";
        static final int TRANSACTION_enableDebug = 1;
        static final int TRANSACTION_print = 2;
        static final int TRANSACTION_checkPrinterStatus = 3;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IPrinterInterface asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IPrinterInterface) {
                return (IPrinterInterface) iin;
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
            if (code < TRANSACTION_enableDebug || code > TRANSACTION_checkPrinterStatus) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            PrinterResult r = null;
            if (code == TRANSACTION_enableDebug) {
                enableDebug(data.readInt() != 0);
            } else if (code == TRANSACTION_print) {
                r = print(data.readInt() != 0 ? ReceiptObject.CREATOR.createFromParcel(data) : null);
            } else {
                r = checkPrinterStatus();
            }
            reply.writeNoException();
            if (code != TRANSACTION_enableDebug) {
                reply.writeInt(r != null ? 1 : 0);
                if (r != null) r.writeToParcel(reply, 0);
            }
            return true;
        }

        private static class Proxy implements IPrinterInterface {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            private PrinterResult call(int code, Boolean flag, ReceiptObject receipt) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (flag != null) {
                        data.writeInt(flag ? 1 : 0);
                    }
                    if (code == TRANSACTION_print) {
                        data.writeInt(receipt != null ? 1 : 0);
                        if (receipt != null) receipt.writeToParcel(data, 0);
                    }
                    mRemote.transact(code, data, reply, 0);
                    reply.readException();
                    if (code == TRANSACTION_enableDebug || reply.readInt() == 0) {
                        return null;
                    }
                    return PrinterResult.CREATOR.createFromParcel(reply);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void enableDebug(boolean enable) throws RemoteException {
                call(TRANSACTION_enableDebug, enable, null);
            }

            @Override
            public PrinterResult print(ReceiptObject receipt) throws RemoteException {
                return call(TRANSACTION_print, null, receipt);
            }

            @Override
            public PrinterResult checkPrinterStatus() throws RemoteException {
                return call(TRANSACTION_checkPrinterStatus, null, null);
            }
        }
    }
}
