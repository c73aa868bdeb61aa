/*
 * Declares the magnetic-stripe card service contract and the Binder code that carries it between
 * processes. A client turns an IBinder into an IMagCard with Stub.asInterface. In the same process
 * that is the service object itself; otherwise it is a Proxy that writes each call into a Parcel
 * tagged with DESCRIPTOR and a transaction code. On the service side Stub.onTransact checks the
 * token, reads the arguments in the same order, calls the abstract method, and writes back a
 * no-exception header followed by the result. swipe is handed an IOnSwipedListener binder for its
 * outcome, while swipeSync returns the card data wrapped in a BinderRet.
 */
package com.dralero.dev.magcard;

import android.os.IInterface;

import com.dralero.dev.base.BinderRet;

/**
 * 磁条卡设备
 */
public interface IMagCard extends IInterface {
    /** Local-side IPC implementation stub class. */
    public static abstract class Stub extends android.os.Binder implements com.dralero.dev.magcard.IMagCard {
        /**
         * Interface token written first by every Proxy call and checked by enforceInterface in
         * onTransact, so both processes must use exactly this string.
         */
        private static final java.lang.String DESCRIPTOR = "com.dralero.dev.magcard.IMagCard";

        /** Construct the stub at attach it to the interface. */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.dralero.dev.magcard.IMagCard interface,
         * generating a proxy if needed.
         */
        public static com.dralero.dev.magcard.IMagCard asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // When the binder lives in this process, queryLocalInterface returns the Stub attached
            // in the constructor, and calls then go straight to it without any Parcel marshalling.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof com.dralero.dev.magcard.IMagCard))) {
                return ((com.dralero.dev.magcard.IMagCard) iin);
            }
            // A binder from another process gets a new Proxy wrapper on each call; the Proxy holds
            // only the IBinder.
            return new Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        /**
         * Codes are numbered by position from FIRST_CALL_TRANSACTION, and client and service must
         * agree on them. Reordering or inserting a method changes the numbers and makes an older
         * peer run the wrong method.
         */
        static final int TRANSACTION_swipe = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_swipeSync = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_cancel = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_setPromptTone = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_getSwipeCardSpeed = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);

        @Override
        public boolean onTransact(
                int code, android.os.Parcel data, android.os.Parcel reply, int flags)
                throws android.os.RemoteException {
            switch (code) {
                // Standard descriptor query: Binder sends this code to ask which interface the
                // object implements, and the answer is just the token.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_swipe: {
                    // Throws SecurityException when the caller wrote a different interface token,
                    // so a parcel meant for another interface is never decoded here.
                    data.enforceInterface(DESCRIPTOR);
                    com.dralero.dev.magcard.MagCardCmd _arg0;
                    // Nullable Parcelables travel behind an int marker, 1 for present and 0 for
                    // null, matching what Proxy.swipe writes. A null command therefore reaches the
                    // implementation as null.
                    if ((0 != data.readInt())) {
                        _arg0 = com.dralero.dev.magcard.MagCardCmd.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    com.dralero.dev.magcard.IOnSwipedListener _arg1;
                    // A null binder yields a null listener. A binder from the client process
                    // becomes an IOnSwipedListener Proxy, through which the implementation calls
                    // back into the client.
                    _arg1 = com.dralero.dev.magcard.IOnSwipedListener.Stub.asInterface(data.readStrongBinder());
                    this.swipe(_arg0, _arg1);
                    // The header must be written before any result because every Proxy method
                    // calls readException before reading return values.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_swipeSync: {
                    data.enforceInterface(DESCRIPTOR);
                    com.dralero.dev.magcard.MagCardCmd _arg0;
                    if ((0 != data.readInt())) {
                        _arg0 = com.dralero.dev.magcard.MagCardCmd.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    BinderRet _result = this.swipeSync(_arg0);
                    reply.writeNoException();
                    // Same presence-marker convention for the return value, so a null BinderRet
                    // from the implementation reaches the caller as null.
                    if ((_result != null)) {
                        reply.writeInt(1);
                        // PARCELABLE_WRITE_RETURN_VALUE tells writeToParcel that the object is a
                        // return value rather than an argument.
                        _result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_cancel: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = this.cancel();
                    reply.writeNoException();
                    // Booleans cross the Parcel as ints, 1 for true and 0 for false. The Proxy
                    // reads any nonzero int back as true.
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
                case TRANSACTION_setPromptTone: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _arg0;
                    _arg0 = (0 != data.readInt());
                    boolean _result = this.setPromptTone(_arg0);
                    reply.writeNoException();
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
                case TRANSACTION_getSwipeCardSpeed: {
                    data.enforceInterface(DESCRIPTOR);
                    int _result = this.getSwipeCardSpeed();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
            }
            // Unknown codes fall through to Binder's default handling, which returns false for
            // codes it does not recognise.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Client-side implementation for a remote service. Each method obtains two pooled Parcels,
         * writes the token and the arguments in the order onTransact reads them, transacts, and
         * then reads the reply.
         */
        private static class Proxy implements com.dralero.dev.magcard.IMagCard {
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            public java.lang.String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void swipe(com.dralero.dev.magcard.MagCardCmd cmd,
                              com.dralero.dev.magcard.IOnSwipedListener listener)
                    throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    // The token must come first, before any argument, because enforceInterface
                    // reads it before anything else.
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((cmd != null)) {
                        _data.writeInt(1);
                        cmd.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // Sends the listener as a binder object rather than as data, so the service
                    // can invoke it later. A null listener is sent as a null binder.
                    _data.writeStrongBinder((((listener != null)) ? (listener.asBinder()) : (null)));
                    // Flags 0 makes this a two-way call that blocks until the service's onTransact
                    // returns. swipe therefore waits only for the service to accept the request,
                    // not for the card to be read.
                    mRemote.transact(Stub.TRANSACTION_swipe, _data, _reply, 0);
                    // Rethrows on this side any exception the service wrote into the reply;
                    // otherwise it consumes the no-exception header.
                    _reply.readException();
                } finally {
                    // The Parcels come from a pool and are returned in finally, so they are
                    // released even when transact or readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public BinderRet swipeSync(com.dralero.dev.magcard.MagCardCmd cmd)
                    throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                BinderRet _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((cmd != null)) {
                        _data.writeInt(1);
                        cmd.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_swipeSync, _data, _reply, 0);
                    _reply.readException();
                    // Reads the presence marker written by onTransact; 0 gives a null result
                    // without touching the rest of the reply.
                    if ((0 != _reply.readInt())) {
                        _result = BinderRet.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean cancel() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_cancel, _data, _reply, 0);
                    _reply.readException();
                    // Any nonzero int is read as true, matching the 1/0 encoding used by
                    // onTransact.
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean setPromptTone(boolean flag) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(((flag) ? (1) : (0)));
                    mRemote.transact(Stub.TRANSACTION_setPromptTone, _data, _reply, 0);
                    _reply.readException();
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int getSwipeCardSpeed() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getSwipeCardSpeed, _data, _reply, 0);
                    _reply.readException();
                    // The int is returned unchanged; MagCardManager maps a RemoteException from
                    // this call to -1.
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }
    }

    /**
     * 刷卡并读取磁卡数据
     *
     * @param cmd 设置参数，可以为空
     * @param listener 监听器，读卡结果会通过此监听器返回
     */
    public void swipe(MagCardCmd cmd, IOnSwipedListener listener) throws android.os.RemoteException;

    /**
     * 同步读取磁卡数据
     *
     * @param cmd 设置参数，可以为空
     * @return 磁卡数据
     */
    public BinderRet swipeSync(MagCardCmd cmd) throws android.os.RemoteException;

    /**
     * 取消当前正在执行的读卡操作
     *
     * @return true 取消成功，false 取消失败
     */
    public boolean cancel() throws android.os.RemoteException;

    /**
     * 设置刷卡时的提示音
     *
     * @param flag true 刷卡开启提示音，false 关闭提示音
     * @return true 设置成功，false 设置失败
     */
    public boolean setPromptTone(boolean flag) throws android.os.RemoteException;

    /**
     * Returns the service's int as is; its meaning is defined by the service implementation.
     */
    public int getSwipeCardSpeed() throws android.os.RemoteException;
}
