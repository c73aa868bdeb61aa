/*
 * Defines a one-way Binder callback that carries one byte array, used to push data to a
 * subscriber. The proxy writes the descriptor and the bytes and sends with FLAG_ONEWAY, so the
 * sender does not wait. The stub's constructor registers the descriptor, which lets asInterface
 * return the local object in-process. The stub's onTransact checks the descriptor, rebuilds the
 * array and calls onData.
 */
package com.renletro.biz;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IBizPushCallback extends IInterface {

    public void onData(byte[] extra) throws RemoteException;
    
    
    public static abstract class BizPushCallbackStub extends Binder implements IBizPushCallback {
        
        /**
         * Wraps a remote subscriber; each onData is one fire-and-forget transaction with no reply
         * to read.
         */
        private static class BizPushCallbackProxy implements IBizPushCallback {

            private IBinder remote;

            BizPushCallbackProxy(IBinder binder) {
                remote = binder;
            }

            @Override
            public void onData(byte[] extra) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("cn.weipass.service.IBizPushCallback");
                    data.writeByteArray(extra);
                    // FLAG_ONEWAY lets a null reply parcel be passed; a failure inside the
                    // receiver's onData is not reported back to the sender.
                    remote.transact(BizPushCallbackStub.TRANSACTION_onData, data, null,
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
         * Without this registration, queryLocalInterface would find nothing and even in-process
         * callers would go through a proxy.
         */
        public BizPushCallbackStub() {
            this.attachInterface(this, "cn.weipass.service.IBizPushCallback");
        }

        public static IBizPushCallback asInterface(IBinder binder) {
            if (binder == null)
                return null;
            IInterface ic = binder
                    .queryLocalInterface("cn.weipass.service.IBizPushCallback");
            if ((ic == null) || !(ic instanceof IBizPushCallback)) {
                return new BizPushCallbackProxy(binder);
            }
            return ((IBizPushCallback) ic);
        }

        /**
         * The only call uses the first user transaction code, which must match on both sides.
         */
        static final int TRANSACTION_onData = (IBinder.FIRST_CALL_TRANSACTION + 0);


        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply,
                int flags) throws RemoteException {
            switch (code) {
            case TRANSACTION_onData:
                data.enforceInterface("cn.weipass.service.IBizPushCallback");
                // createByteArray allocates a new array sized by the length written first, or
                // returns null when a null array was sent.
                byte[] m = data.createByteArray();
                onData(m);
                return true;
            case INTERFACE_TRANSACTION:
                reply.writeString("cn.weipass.service.IBizPushCallback");
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }
    }

}
