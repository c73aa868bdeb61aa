/*
 * Defines a Binder contract for controlling a service: start and stop it, set an int range, send
 * raw command bytes, register a SonarCallback and release it. Stub.asInterface gives callers
 * either the same-process object or a Proxy. Each Proxy method writes the descriptor token and its
 * argument, makes a blocking transact with a fixed code, then rethrows any remote exception.
 * onTransact maps codes 1 to 6 back to the same methods, so codes and argument types must change
 * together in both places. No method returns a value; the only path back to the client is the
 * callback binder it registers.
 */
package com.renletro.sonar;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface SonarService extends IInterface {

    public abstract void startSonar() throws RemoteException;

    public abstract void setRange(int range) throws RemoteException;

    public abstract void registerCallback(SonarCallback callback) throws RemoteException;

    public abstract void sendCommand(byte[] command) throws RemoteException;

    public abstract void stopSonar() throws RemoteException;

    public abstract void release() throws RemoteException;


    public static abstract class Stub extends Binder implements SonarService {
        /**
         * Null stays null. A local object of the right type is returned directly, and any other
         * binder gets a Proxy.
         */
        public static SonarService asInterface(IBinder binder) {
            SonarService service;
            if (binder == null) {
                service = null;
            } else {
                IInterface iInterface = binder.queryLocalInterface("cn.weipass.service.sonar.ISonarService");
                if (iInterface == null || !(iInterface instanceof SonarService)) {
                    service = new Proxy(binder);
                } else {
                    service = (SonarService) iInterface;
                }
            }
            return service;
        }


        private static class Proxy implements SonarService {
            /**
             * The binder every call is sent to. asBinder returns it so the proxy can be passed on
             * in other parcels.
             */
            private IBinder remote;

            Proxy(IBinder binder) {
                remote = binder;
            }

            @Override
            public void startSonar() throws RemoteException {
                // Parcels are taken from a pool and returned in finally, even if transact or
                // readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("cn.weipass.service.sonar.ISonarService");
                    // Code 4 carries no arguments. It must match the onTransact case that calls
                    // startSonar.
                    remote.transact(4, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setRange(int range) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("cn.weipass.service.sonar.ISonarService");
                    _data.writeInt(range);
                    // Code 3 pairs with the case that reads one int and calls setRange.
                    remote.transact(3, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void registerCallback(SonarCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("cn.weipass.service.sonar.ISonarService");
                    // Only the callback's binder crosses the process boundary. A null callback is
                    // sent as a null binder and arrives as null through asInterface in case 2.
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    remote.transact(2, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void sendCommand(byte[] command) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("cn.weipass.service.sonar.ISonarService");
                    _data.writeByteArray(command);
                    // Code 1 pairs with the case that rebuilds the array with createByteArray,
                    // where a null array arrives as null.
                    remote.transact(1, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void stopSonar() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("cn.weipass.service.sonar.ISonarService");
                    // Code 5 pairs with stopSonar and code 6 with release. Neither carries
                    // arguments.
                    remote.transact(5, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void release() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("cn.weipass.service.sonar.ISonarService");
                    remote.transact(6, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            boolean result;
            switch (code) {
                case 1:
                    // enforceInterface throws SecurityException when the token differs from the
                    // descriptor, so a mismatched caller never reaches the methods below.
                    data.enforceInterface("cn.weipass.service.sonar.ISonarService");
                    sendCommand(data.createByteArray());
                    reply.writeNoException();
                    result = true;
                    break;
                case 2:
                    data.enforceInterface("cn.weipass.service.sonar.ISonarService");
                    // When the client is in another process, registerCallback receives a Proxy,
                    // and calls made on it later travel back to the client's stub.
                    registerCallback(SonarCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    result = true;
                    break;
                case 3:
                    data.enforceInterface("cn.weipass.service.sonar.ISonarService");
                    setRange(data.readInt());
                    reply.writeNoException();
                    result = true;
                    break;
                case 4:
                    data.enforceInterface("cn.weipass.service.sonar.ISonarService");
                    startSonar();
                    reply.writeNoException();
                    result = true;
                    break;
                case 5:
                    data.enforceInterface("cn.weipass.service.sonar.ISonarService");
                    stopSonar();
                    reply.writeNoException();
                    result = true;
                    break;
                case 6:
                    data.enforceInterface("cn.weipass.service.sonar.ISonarService");
                    release();
                    reply.writeNoException();
                    result = true;
                    break;
                // 1598968902 is the value of IBinder.INTERFACE_TRANSACTION. Replying with the
                // descriptor answers the platform's interface-description query without a token
                // check.
                case 1598968902:
                    reply.writeString("cn.weipass.service.sonar.ISonarService");
                    result = true;
                    break;
                default:
                    // Unknown codes go to Binder's own handling, which serves the platform's
                    // built-in codes and reports the rest as unhandled.
                    result = super.onTransact(code, data, reply, flags);
                    break;
            }
            return result;
        }

    }
}
