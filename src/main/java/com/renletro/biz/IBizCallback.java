/*
 * Defines a callback through which a service can push either raw bytes or a text message back to a
 * client, as a hand-written Binder interface. Both calls are one-way. The proxy writes the
 * descriptor and the payload, sends with FLAG_ONEWAY and a null reply, and returns without
 * waiting. The stub's onTransact checks the descriptor, reads the payload and calls onData or
 * onMessage, writing nothing back. asInterface picks between a local object and a proxy in the
 * same way as the other interfaces.
 */
package com.renletro.biz;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IBizCallback extends IInterface {
    
    public void onData(byte data[]) throws RemoteException;

    public void onMessage(String message) throws RemoteException;

    public static abstract class BizCallbackStub extends Binder implements IBizCallback {

        /**
         * Sends each callback as a fire-and-forget transaction; the caller gets no result and no
         * remote exception.
         */
        private static class BizCallbackProxy implements IBizCallback {

            private IBinder remote;

            BizCallbackProxy(IBinder binder) {
                remote = binder;
            }

            @Override
            public void onMessage(String message) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("cn.weipass.service.IBizCallback");
                    data.writeString(message);
                    // With FLAG_ONEWAY, transact returns once the data is handed to the driver, so
                    // a null reply parcel is allowed and only the data parcel needs recycling.
                    remote.transact(BizCallbackStub.TRANSACTION_onMessage, data, null,
                            IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void onData(byte[] dataBytes) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("cn.weipass.service.IBizCallback");
                    // A null array is written as a null marker, and the stub's createByteArray
                    // turns it back into null.
                    data.writeByteArray(dataBytes);
                    remote.transact(BizCallbackStub.TRANSACTION_onData, data, null,
                            IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

        }

        /**
         * Returns null for a null binder, so a client that sent no callback yields null here.
         */
        public static IBizCallback asInterface(IBinder binder) {
            if (binder == null)
                return null;
            IInterface ic = binder
                    .queryLocalInterface("cn.weipass.service.IBizCallback");
            if ((ic == null) || !(ic instanceof IBizCallback)) {
                return new BizCallbackProxy(binder);
            }
            return ((IBizCallback) ic);
        }

        /**
         * onData is code 0 and onMessage is code 1 past FIRST_CALL_TRANSACTION; both sides must
         * keep that pairing.
         */
        static final int TRANSACTION_onData = (IBinder.FIRST_CALL_TRANSACTION + 0);

        static final int TRANSACTION_onMessage = (IBinder.FIRST_CALL_TRANSACTION + 1);

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply,
                int flags) throws RemoteException {
            switch (code) {
            // Nothing is written to reply because the proxy sends one-way calls and does not read
            // a reply.
            case TRANSACTION_onData:
                data.enforceInterface("cn.weipass.service.IBizCallback");
                byte[] m = data.createByteArray();
                onData(m);
                return true;
            case TRANSACTION_onMessage:
                data.enforceInterface("cn.weipass.service.IBizCallback");
                String message = data.readString();
                onMessage(message);
                return true;
            case INTERFACE_TRANSACTION:
                // Descriptor queries are ordinary two-way transactions, so here a reply is
                // written.
                reply.writeString("cn.weipass.service.IBizCallback");
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }
    }
}
