/*
 * Declares a one-way Binder interface for talking to a business service. send delivers an action
 * string and a byte payload together with an IBizCallback for answers. subscribe and unsubscribe
 * register and remove an IBizPushCallback for a topic. The proxy writes the descriptor, the
 * arguments and any callback binder, then sends with FLAG_ONEWAY and returns at once. Results can
 * therefore come back only through the callbacks. The stub reads the arguments in the same order,
 * rebuilds each callback with that callback type's asInterface, and then calls the implementer.
 */
package com.renletro.biz;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IBizManager extends IInterface {
    
    public void unsubscribe(String topic) throws RemoteException;
    
    public void subscribe(String topic, IBizPushCallback callback) throws RemoteException;
    
    public void send(String action, byte[] dataBytes, IBizCallback callback) throws RemoteException;
    
    
    public static abstract class BizManagerStub extends Binder implements IBizManager {

        /**
         * Each method is fire-and-forget: it returns before the service runs and reports no remote
         * failure to the caller.
         */
        private static class BizManagerProxy implements IBizManager {

            private IBinder remote;

            BizManagerProxy(IBinder binder) {
                remote = binder;
            }

            @Override
            public void unsubscribe(String topic) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("cn.weipass.service.IBizManager");
                    data.writeString(topic);
                    remote.transact(BizManagerStub.TRANSACTION_unsubscribe, data, null,
                            IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void send(String action, byte[] dataBytes, IBizCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("cn.weipass.service.IBizManager");
                    data.writeString(action);
                    data.writeByteArray(dataBytes);
                    // The callback crosses as its binder; a null callback becomes a null binder,
                    // which the stub turns back into null.
                    data.writeStrongBinder((callback != null) ? callback.asBinder() : null);
                    remote.transact(BizManagerStub.TRANSACTION_send, data, null,
                            IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
            
            @Override
            public void subscribe(String topic, IBizPushCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("cn.weipass.service.IBizManager");
                    data.writeString(topic);
                    data.writeStrongBinder((callback != null) ? callback.asBinder() : null);
                    // One-way calls from one proxy to the same binder are delivered in order, so a
                    // subscribe followed by an unsubscribe on the same topic reaches the service
                    // in that order.
                    remote.transact(BizManagerStub.TRANSACTION_subscribe, data, null,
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

        public static IBizManager asInterface(IBinder binder) {
            if (binder == null)
                return null;
            IInterface ic = binder
                    .queryLocalInterface("cn.weipass.service.IBizManager");
            if ((ic == null) || !(ic instanceof IBizManager)) {
                return new BizManagerProxy(binder);
            }
            return ((IBizManager) ic);
        }

        /**
         * send is 0, subscribe 1 and unsubscribe 2 past FIRST_CALL_TRANSACTION; both sides must
         * use the same values.
         */
        static final int TRANSACTION_unsubscribe = (IBinder.FIRST_CALL_TRANSACTION + 2);
        
        static final int TRANSACTION_subscribe = (IBinder.FIRST_CALL_TRANSACTION + 1);
        
        static final int TRANSACTION_send = (IBinder.FIRST_CALL_TRANSACTION + 0);

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply,
                int flags) throws RemoteException {
            // No case writes to reply, because every call here arrives as a one-way transaction
            // without a reply parcel.
            switch (code) {
            case TRANSACTION_unsubscribe:
                data.enforceInterface("cn.weipass.service.IBizManager");
                String topic = data.readString();
                unsubscribe(topic);
                return true;
            case TRANSACTION_subscribe:
                data.enforceInterface("cn.weipass.service.IBizManager");
                String topic1 = data.readString();
                // The push callback's own asInterface rebuilds the subscriber, as a proxy when the
                // subscriber lives in another process, so the service can call onData on it later.
                IBizPushCallback callback1 = IBizPushCallback.BizPushCallbackStub.asInterface(data.readStrongBinder());
                subscribe(topic1, callback1);
                return true;
            case TRANSACTION_send:
                data.enforceInterface("cn.weipass.service.IBizManager");
                String action = data.readString();
                // The reads follow the proxy's write order (action, bytes, callback binder); a
                // null byte array comes back as null.
                byte[] bytes = data.createByteArray();
                IBizCallback callback = IBizCallback.BizCallbackStub.asInterface(data.readStrongBinder());
                send(action, bytes, callback);
                return true;
            case INTERFACE_TRANSACTION:
                reply.writeString("cn.weipass.service.IBizManager");
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }
    }
    
    
}
