/*
 * Defines a Binder IPC contract with four setters (slot, application name, PIN, key) and an APDU
 * exchange that returns a SamResponse. Stub.asInterface hands out either the same-process object
 * or a Proxy. The Proxy writes each call into a Parcel, makes a blocking transact and rethrows any
 * remote exception. On the serving side, onTransact reads the same fields in the same order and
 * calls the subclass. Both sides name the interface by one descriptor string and tie each method
 * to a fixed code from 1 to 5. Codes and field order must therefore change together in both
 * places.
 */
package com.renletro.sam;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface PsamService extends IInterface {

    public abstract void setSlot(byte slot) throws RemoteException;

    public abstract void setAppName(String appName) throws RemoteException;

    public abstract void setPin(String pin) throws RemoteException;

    public abstract void setKey(String key) throws RemoteException;

    public abstract SamResponse exchangeApdu(byte[] apdu) throws RemoteException;

    /**
     * A concrete subclass supplies the five service methods and asBinder. onTransact turns
     * incoming transactions into calls on them.
     */
    public static abstract class Stub extends Binder implements
            PsamService {

        /**
         * Returns null for a null binder. queryLocalInterface yields an object only when the
         * binder lives in this process with this descriptor attached. In every other case the
         * calls go through a new Proxy over the binder.
         */
        public static PsamService asInterface(IBinder binder) {
            PsamService service;
            if (binder == null) {
                service = null;
            } else {
                IInterface iInterface = binder
                        .queryLocalInterface("cn.weipass.service.sam.IPsamService");
                if (iInterface != null
                        && iInterface instanceof PsamService)
                    service = (PsamService) iInterface;
                else
                    service = new Proxy(binder);
            }
            return service;
        }

        private static class Proxy implements PsamService {

            /**
             * The binder every call is sent to. asBinder returns it so the proxy can itself be
             * written into other parcels.
             */
            private IBinder remote;

            /* package */Proxy(IBinder binder) {
                remote = binder;
            }

            @Override
            public void setSlot(byte slot) throws RemoteException {
                // Parcels come from a pool and go back to it in the finally block, even when
                // transact or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // The token lets enforceInterface on the receiving side reject parcels written
                    // for another interface.
                    data.writeInterfaceToken("cn.weipass.service.sam.IPsamService");
                    data.writeByte(slot);
                    // Code 5 must match the onTransact case that reads one byte and calls setSlot.
                    // Flag 0 makes this thread wait for the reply.
                    remote.transact(5, data, reply, 0);
                    // Rethrows an exception the serving side wrote into the reply instead of
                    // writeNoException.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void setAppName(String appName) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("cn.weipass.service.sam.IPsamService");
                    data.writeString(appName);
                    // Code 1 pairs with the onTransact case that reads a string and calls
                    // setAppName.
                    remote.transact(1, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setPin(String pin) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("cn.weipass.service.sam.IPsamService");
                    data.writeString(pin);
                    // Code 2 pairs with the case that calls setPin.
                    remote.transact(2, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setKey(String key) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("cn.weipass.service.sam.IPsamService");
                    data.writeString(key);
                    // Code 4 pairs with the case that calls setKey.
                    remote.transact(4, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public SamResponse exchangeApdu(byte[] apdu)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("cn.weipass.service.sam.IPsamService");
                    data.writeByteArray(apdu);
                    // Code 3 is the only call whose reply carries data after the exception header.
                    remote.transact(3, data, reply, 0);
                    reply.readException();
                    SamResponse response = null;
                    // The reply is read in the order case 3 of onTransact wrote it: exception
                    // header, then a presence int, then the SamResponse fields. A presence int of
                    // 0 yields null, and 1 rebuilds the object through its CREATOR.
                    int i = reply.readInt();
                    if (i != 0) {
                        response = SamResponse.CREATOR
                                .createFromParcel(reply);
                    }
                    return response;

                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply,
                int flags) throws RemoteException {
            boolean onTransact;
            switch (code) {
                // Answers the platform's interface-description query with the descriptor, without
                // checking a token.
                case INTERFACE_TRANSACTION:
                    reply.writeString("cn.weipass.service.sam.IPsamService");
                    onTransact = true;
                    break;
                case 1:
                    // enforceInterface throws SecurityException when the parcel's token differs
                    // from the descriptor, so a mismatched caller never reaches setAppName.
                    data.enforceInterface("cn.weipass.service.sam.IPsamService");
                    setAppName(data.readString());
                    reply.writeNoException();
                    onTransact = true;
                    break;
                case 2:
                    data.enforceInterface("cn.weipass.service.sam.IPsamService");
                    setPin(data.readString());
                    reply.writeNoException();
                    onTransact = true;
                    break;
                case 3:
                    data.enforceInterface("cn.weipass.service.sam.IPsamService");
                    // If the client wrote a null array, createByteArray returns null, and that
                    // null is passed on to exchangeApdu.
                    SamResponse samResponse = exchangeApdu(data
                            .createByteArray());
                    reply.writeNoException();
                    // The int 1 or 0 tells the Proxy whether SamResponse fields follow. The flag 1
                    // passed to writeToParcel is PARCELABLE_WRITE_RETURN_VALUE.
                    if (samResponse != null) {
                        reply.writeInt(1);
                        samResponse.writeToParcel(reply, 1);
                        onTransact = true;
                    } else {
                        reply.writeInt(0);
                        onTransact = true;
                    }
                    break;
                case 4:
                    data.enforceInterface("cn.weipass.service.sam.IPsamService");
                    setKey(data.readString());
                    reply.writeNoException();
                    onTransact = true;
                    break;
                case 5:
                    data.enforceInterface("cn.weipass.service.sam.IPsamService");
                    setSlot(data.readByte());
                    reply.writeNoException();
                    onTransact = true;
                    break;
                default:
                    // Unknown codes go to Binder's own handling, which serves the platform's
                    // built-in codes and reports the rest as unhandled.
                    onTransact = super
                            .onTransact(code, data, reply, flags);
                    break;
            }
            return onTransact;
        }
    }
}
