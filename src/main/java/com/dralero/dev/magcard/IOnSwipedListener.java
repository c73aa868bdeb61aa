/*
 * Defines the callback contract through which the card service reports the outcome of an
 * asynchronous swipe, using the same Stub/Proxy Binder pattern as IMagCard. The service side
 * receives the client's binder and wraps it in a Proxy. Calling one of the three methods there
 * sends a transaction to the client's Stub subclass, whose onTransact decodes the arguments and
 * runs the matching method. In MagCardManager that subclass is SwipeListenerProxy, which hands
 * each call on to the main thread.
 */
package com.dralero.dev.magcard;

/**
 * 磁卡读取结果监听器，磁卡结果会通过此监听器返回
 */
public interface IOnSwipedListener extends android.os.IInterface {
    /** Local-side IPC implementation stub class. */
    public static abstract class Stub extends android.os.Binder implements IOnSwipedListener {
        /**
         * Must match on both processes; every Proxy call writes it and every incoming call is
         * checked against it.
         */
        private static final java.lang.String DESCRIPTOR = "com.dralero.dev.magcard.IOnSwipedListener";

        /** Construct the stub at attach it to the interface. */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.dralero.dev.magcard.IOnSwipedListener interface,
         * generating a proxy if needed.
         */
        public static IOnSwipedListener asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // Inside a single process the listener object itself is returned, so callbacks run
            // directly on the caller's thread without marshalling.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IOnSwipedListener))) {
                return ((IOnSwipedListener) iin);
            }
            return new Proxy(obj);
        }

        @Override public android.os.IBinder asBinder() {
            return this;
        }

        /**
         * Positional codes shared with the Proxy; changing their order breaks a peer built with
         * the old order.
         */
        static final int TRANSACTION_onSwipeSuccess = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_onSwipeCanceled = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_onSwipeFailed = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);


        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onSwipeSuccess: {
                    // Rejects parcels whose interface token is not this listener's descriptor.
                    data.enforceInterface(DESCRIPTOR);
                    MagCardTrackData _arg0;
                    // Track data arrives behind a 1/0 presence marker, so a service that reports
                    // success with null data delivers null here.
                    if ((0 != data.readInt())) {
                        _arg0 = MagCardTrackData.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    this.onSwipeSuccess(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onSwipeCanceled: {
                    data.enforceInterface(DESCRIPTOR);
                    this.onSwipeCanceled();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onSwipeFailed: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0;
                    // The error code is read before the message, in the same order
                    // Proxy.onSwipeFailed writes them. Swapping either side would misread the
                    // parcel.
                    _arg0 = data.readInt();
                    java.lang.String _arg1;
                    _arg1 = data.readString();
                    this.onSwipeFailed(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Used by the service process to call back into the client. Each method marshals its
         * arguments and blocks until the client's onTransact returns.
         */
        private static class Proxy implements IOnSwipedListener {
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            public android.os.IBinder asBinder() {
                return mRemote;
            }

            public java.lang.String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            /**
             * 刷卡成功时回调
             */
            @Override
            public void onSwipeSuccess(MagCardTrackData trackData) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((trackData != null)) {
                        _data.writeInt(1);
                        // Writes the track data through MagCardTrackData.writeToParcel, which
                        // carries only the mode, the first-track flag and the raw bytes.
                        trackData.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // Flags 0 waits for the client to finish onTransact. MagCardManager's stub
                    // only posts to a Handler, so that wait is short.
                    mRemote.transact(Stub.TRANSACTION_onSwipeSuccess, _data, _reply, 0);
                    // An exception thrown by the client's callback is rethrown here in the service
                    // process.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * 刷卡被取消时回调
             */
            @Override
            public void onSwipeCanceled() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_onSwipeCanceled, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * 刷卡操作失败
             *
             * @param errorCode 错误码
             * @param errorMsg 错误消息
             */
            @Override
            public void onSwipeFailed(int errorCode, String errorMsg) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(errorCode);
                    // A null message is written as a null string and read back as null by the
                    // Stub.
                    _data.writeString(errorMsg);
                    mRemote.transact(Stub.TRANSACTION_onSwipeFailed, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    /**
     * 刷卡成功时回调
     */
    public void onSwipeSuccess(MagCardTrackData trackData) throws android.os.RemoteException;

    /**
     * 刷卡被取消时回调
     */
    public void onSwipeCanceled() throws android.os.RemoteException;

    /**
     * 刷卡操作失败
     *
     * @param errorCode 错误码
     * @param errorMsg 错误消息
     */
    public void onSwipeFailed(int errorCode, String errorMsg) throws android.os.RemoteException;
}
