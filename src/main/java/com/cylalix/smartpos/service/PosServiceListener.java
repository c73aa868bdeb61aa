package com.cylalix.smartpos.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/** Listener contract of IPosService (same shape as service.v30.PosServiceListener, descriptor without ".v30"). */
public interface PosServiceListener extends IInterface {
    /**
     * Default implementation for PosServiceListener.
     */
    class Default implements PosServiceListener {
        public void onPosEvent(int type, byte[] data) throws RemoteException {
        }

        public IBinder asBinder() {
            return null;
        }
    }

    /**
     * Local-side IPC implementation stub class.
     */
    abstract class Stub extends Binder implements PosServiceListener {
        private static final String DESCRIPTOR = "com.cylalix.smartpos.service.PosServiceListener";
        static final int TRANSACTION_onPosEvent = 1;

        public Stub() {
            this.attachInterface(this, "com.cylalix.smartpos.service.PosServiceListener");
        }

        public static PosServiceListener asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface iInterface = iBinder
                    .queryLocalInterface("com.cylalix.smartpos.service.PosServiceListener");
            return (iInterface != null && iInterface instanceof PosServiceListener)
                    ? (PosServiceListener) iInterface
                    : new Proxy(iBinder);
        }

        public static PosServiceListener getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        public static boolean setDefaultImpl(PosServiceListener posServiceListener) {
            if (Proxy.sDefaultImpl == null && posServiceListener != null) {
                Proxy.sDefaultImpl = posServiceListener;
                return true;
            }
            return false;
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            if (code == 1) {
                data.enforceInterface("com.cylalix.smartpos.service.PosServiceListener");
                int type = data.readInt();
                byte[] bytes = data.createByteArray();
                this.onPosEvent(type, bytes);
                reply.writeNoException();
                return true;
            } else if (code != 1598968902) {
                return super.onTransact(code, data, reply, flags);
            } else {
                reply.writeString("com.cylalix.smartpos.service.PosServiceListener");
                return true;
            }
        }

        private static class Proxy implements PosServiceListener {
            public static PosServiceListener sDefaultImpl;
            private IBinder mRemote;

            Proxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return "com.cylalix.smartpos.service.PosServiceListener";
            }

            public void onPosEvent(int type, byte[] data) throws RemoteException {
                Parcel request = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    request.writeInterfaceToken("com.cylalix.smartpos.service.PosServiceListener");
                    request.writeInt(type);
                    request.writeByteArray(data);
                    boolean handled = this.mRemote.transact(1, request, reply, 0);
                    if (!handled && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onPosEvent(type, data);
                        return;
                    } else {
                        reply.readException();
                    }
                } finally {
                    reply.recycle();
                    request.recycle();
                }

            }
        }
    }

    void onPosEvent(int type, byte[] data) throws RemoteException;

}
