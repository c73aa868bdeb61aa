package com.cylalix.smartpos.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/** Listener contract of IPosService (same shape as service.v30.CcidListener, descriptor without ".v30"). */
public interface CcidListener extends IInterface {
    /**
     * Default implementation for CcidListener.
     */
    class Default implements CcidListener {
        public byte[] onCcidReceived(byte first, byte second, byte[] payload) throws RemoteException {
            return null;
        }

        public IBinder asBinder() {
            return null;
        }
    }

    /**
     * Local-side IPC implementation stub class.
     */
    abstract class Stub extends Binder implements CcidListener {
        private static final String DESCRIPTOR = "com.cylalix.smartpos.service.CcidListener";
        static final int TRANSACTION_onCcidReceived = 1001;

        public Stub() {
            this.attachInterface(this, "com.cylalix.smartpos.service.CcidListener");
        }

        public static CcidListener asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface iInterface =
                    iBinder.queryLocalInterface("com.cylalix.smartpos.service.CcidListener");
            return (iInterface != null && iInterface instanceof CcidListener) ? (CcidListener) iInterface : new Proxy(iBinder);
        }

        public static CcidListener getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        public static boolean setDefaultImpl(CcidListener ccidListener) {
            if (Proxy.sDefaultImpl == null && ccidListener != null) {
                Proxy.sDefaultImpl = ccidListener;
                return true;
            }
            return false;
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == 1001) {
                data.enforceInterface("com.cylalix.smartpos.service.CcidListener");
                byte first = data.readByte();
                byte second = data.readByte();
                byte[] bytes = data.createByteArray();
                bytes = this.onCcidReceived(first, second, bytes);
                reply.writeNoException();
                reply.writeByteArray(bytes);
                return true;
            } else if (code != 1598968902) {
                return super.onTransact(code, data, reply, flags);
            } else {
                reply.writeString("com.cylalix.smartpos.service.CcidListener");
                return true;
            }
        }

        private static class Proxy implements CcidListener {
            public static CcidListener sDefaultImpl;
            private IBinder mRemote;

            Proxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return "com.cylalix.smartpos.service.CcidListener";
            }

            public byte[] onCcidReceived(byte first, byte second, byte[] payload) throws RemoteException {
                byte[] result;
                Parcel request = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    request.writeInterfaceToken("com.cylalix.smartpos.service.CcidListener");
                    request.writeByte(first);
                    request.writeByte(second);
                    request.writeByteArray(payload);
                    boolean handled = this.mRemote.transact(1001, request, reply, 0);
                    if (!handled && Stub.getDefaultImpl() != null) {
                        result = Stub.getDefaultImpl().onCcidReceived(first, second, payload);
                        return result;
                    } else {
                        reply.readException();
                        result = reply.createByteArray();
                        return result;
                    }
                } finally {
                    reply.recycle();
                    request.recycle();
                }
            }
        }

    }

    byte[] onCcidReceived(byte first, byte second, byte[] payload) throws RemoteException;

}
