/*
 * Defines the Binder contract for a contactless card reader service and the plumbing that carries
 * it between processes. Callers get an IRFCard from Stub.asInterface. In the same process that is
 * the local object; otherwise it is a Proxy that writes each call into a Parcel and sends it with
 * a fixed transaction code. On the service side, Stub.onTransact checks the interface token,
 * unpacks the arguments, calls the method a subclass implements, and writes a no-exception header
 * followed by the result. BinderRet results travel behind a presence int so a null result survives
 * the trip, and Proxy and onTransact must agree on codes, argument order and reply layout.
 */
package com.dralero.dev.rfcard;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.dralero.dev.base.BinderRet;

/**
 * Through Proxy every method can throw RemoteException; BinderRet-returning calls can come back
 * null when the service returns null, while int-returning calls hand back the service's raw
 * status, which the manager classes pass to DeviceErrorHandler.
 */
public abstract interface IRFCard extends IInterface {
    public abstract BinderRet getATQA() throws RemoteException;

    public abstract int getType() throws RemoteException;

    public abstract int halt() throws RemoteException;

    public abstract BinderRet operaFelica(byte[] data)
            throws RemoteException;

    public abstract BinderRet operaM1(byte[] data)
            throws RemoteException;

    public abstract int pwmBeep(byte[] data) throws RemoteException;

    /**
     * The listener crosses the process boundary as its binder, and the Proxy sends a null binder
     * when the listener is null.
     */
    public abstract BinderRet registCardHostListener(ICardStateListener listener)
            throws RemoteException;

    public abstract BinderRet reset() throws RemoteException;

    public abstract BinderRet sendApdu(byte[] apdu)
            throws RemoteException;

    public abstract int setLed(byte[] data) throws RemoteException;

    public abstract int state() throws RemoteException;

    /**
     * Takes no listener argument, so the service alone decides which registration this drops.
     */
    public abstract void unregistCardHostListener() throws RemoteException;

    /**
     * Server-side base: a service subclasses Stub, implements the interface methods and hands this
     * object out as its binder; incoming calls reach those methods through onTransact.
     */
    public static abstract class Stub extends Binder
            implements IRFCard {
        /**
         * The same descriptor literal is repeated inline in the constructor, asInterface, every
         * onTransact case and every Proxy call instead of referring to this field, so changing it
         * means changing every copy.
         */
        private static final String DESCRIPTOR = "com.dralero.dev.rfcard.IRFCard";
        /**
         * Per-method transaction codes; onTransact cases and Proxy calls use the matching numeric
         * literals directly, so renumbering one side alone routes calls to the wrong method.
         * Example: getATQA is sent as 10 and handled by case 10.
         */
        static final int TRANSACTION_getATQA = 10;
        static final int TRANSACTION_getType = 9;
        static final int TRANSACTION_halt = 6;
        static final int TRANSACTION_operaFelica = 12;
        static final int TRANSACTION_operaM1 = 11;
        static final int TRANSACTION_pwmBeep = 4;
        static final int TRANSACTION_registCardHostListener = 1;
        static final int TRANSACTION_reset = 5;
        static final int TRANSACTION_sendApdu = 8;
        static final int TRANSACTION_setLed = 3;
        static final int TRANSACTION_state = 7;
        static final int TRANSACTION_unregistCardHostListener = 2;

        /**
         * Registering this object under the descriptor is what lets queryLocalInterface in
         * asInterface find it when caller and service share a process.
         */
        public Stub() {
            attachInterface(this, "com.dralero.dev.rfcard.IRFCard");
        }

        /**
         * Returns null for a null binder, the local implementation when queryLocalInterface finds
         * an IRFCard, and otherwise a new Proxy that forwards every call over IPC.
         */
        public static IRFCard asInterface(IBinder binder) {
            if (binder == null)
                return null;
            IInterface localInterface = binder.queryLocalInterface("com.dralero.dev.rfcard.IRFCard");
            if ((localInterface != null) && ((localInterface instanceof IRFCard)))
                return (IRFCard) localInterface;
            return new Proxy(binder);
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Dispatches one incoming call: each known case validates the token, reads arguments in
         * the order the Proxy wrote them, calls the implementation and writes the reply, returning
         * true; unknown codes are left to Binder.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            boolean handled = true;
            switch (code) {
                case 1: {
                    // Rejects the call before any argument is read if the caller wrote a different
                    // interface token.
                    data.enforceInterface("com.dralero.dev.rfcard.IRFCard");
                    // readStrongBinder gives back whatever binder the proxy wrote, including null
                    // when no listener was passed.
                    BinderRet ret = registCardHostListener(ICardStateListener.Stub.asInterface(data.readStrongBinder()));
                    // The no-exception header must come before the result because the proxy calls
                    // readException before reading anything else.
                    reply.writeNoException();
                    // A 1 means a BinderRet body follows and 0 means the result was null; the
                    // proxy mirrors this with readInt() != 0 and leaves its result null otherwise.
                    if (ret != null) {
                        reply.writeInt(1);
                        ret.writeToParcel(reply, 1);
                    } else
                        reply.writeInt(0);
                    break;
                }
                case 2:
                    data.enforceInterface("com.dralero.dev.rfcard.IRFCard");
                    // Only the exception header is written, matching the proxy, which reads no
                    // result for this call.
                    unregistCardHostListener();
                    reply.writeNoException();
                    break;
                case 3: {
                    data.enforceInterface("com.dralero.dev.rfcard.IRFCard");
                    // createByteArray reads the length-prefixed array written by writeByteArray,
                    // so a null array sent by the proxy arrives here as null.
                    int ledResult = setLed(data.createByteArray());
                    reply.writeNoException();
                    reply.writeInt(ledResult);
                    break;
                }
                case 4: {
                    data.enforceInterface("com.dralero.dev.rfcard.IRFCard");
                    int beepResult = pwmBeep(data.createByteArray());
                    reply.writeNoException();
                    reply.writeInt(beepResult);
                    break;
                }
                case 5: {
                    data.enforceInterface("com.dralero.dev.rfcard.IRFCard");
                    BinderRet ret = reset();
                    reply.writeNoException();
                    if (ret != null) {
                        reply.writeInt(1);
                        ret.writeToParcel(reply, 1);
                    } else
                        reply.writeInt(0);
                    break;
                }
                case 6: {
                    data.enforceInterface("com.dralero.dev.rfcard.IRFCard");
                    int haltResult = halt();
                    reply.writeNoException();
                    reply.writeInt(haltResult);
                    break;
                }
                case 7: {
                    data.enforceInterface("com.dralero.dev.rfcard.IRFCard");
                    int stateResult = state();
                    reply.writeNoException();
                    reply.writeInt(stateResult);
                    break;
                }
                case 8: {
                    data.enforceInterface("com.dralero.dev.rfcard.IRFCard");
                    BinderRet ret = sendApdu(data.createByteArray());
                    reply.writeNoException();
                    if (ret != null) {
                        reply.writeInt(1);
                        ret.writeToParcel(reply, 1);
                    } else
                        reply.writeInt(0);
                    break;
                }
                case 9: {
                    data.enforceInterface("com.dralero.dev.rfcard.IRFCard");
                    int type = getType();
                    reply.writeNoException();
                    reply.writeInt(type);
                    break;
                }
                case 10: {
                    data.enforceInterface("com.dralero.dev.rfcard.IRFCard");
                    BinderRet ret = getATQA();
                    reply.writeNoException();
                    if (ret != null) {
                        reply.writeInt(1);
                        ret.writeToParcel(reply, 1);
                    } else
                        reply.writeInt(0);
                    break;
                }
                case 11: {
                    data.enforceInterface("com.dralero.dev.rfcard.IRFCard");
                    // Same layout as sendApdu and operaFelica: one byte array in, an optional
                    // BinderRet out.
                    BinderRet ret = operaM1(data.createByteArray());
                    reply.writeNoException();
                    if (ret != null) {
                        reply.writeInt(1);
                        ret.writeToParcel(reply, 1);
                    } else
                        reply.writeInt(0);
                    break;
                }
                case 12: {
                    data.enforceInterface("com.dralero.dev.rfcard.IRFCard");
                    BinderRet ret = operaFelica(data.createByteArray());
                    reply.writeNoException();
                    if (ret != null) {
                        reply.writeInt(1);
                        ret.writeToParcel(reply, 1);
                    } else
                        reply.writeInt(0);
                    break;
                }
                // Unlike every other case, this one checks no token and writes no exception
                // header; it replies with the descriptor string alone.
                case 1598968902:
                    reply.writeString("com.dralero.dev.rfcard.IRFCard");
                    break;
                default:
                    // Any other code goes to Binder's own handling, which also decides the
                    // returned flag.
                    handled = super.onTransact(code, data, reply, flags);
                    break;
            }
            return handled;
        }

        /**
         * Client-side implementation used when the service lives in another process; every method
         * obtains two parcels, writes the token and arguments, transacts, rethrows any remote
         * exception, reads the result and recycles both parcels.
         */
        private static class Proxy
                implements IRFCard {
            /**
             * Binder of the remote service; every call is sent through it and asBinder returns it.
             */
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public BinderRet getATQA()
                    throws RemoteException {
                BinderRet ret = null;
                // Parcels come from a shared pool and are returned in the finally block, so they
                // are recycled even when transact or readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.dralero.dev.rfcard.IRFCard");
                    // Flag 0 makes this a two-way call that blocks until the service has written
                    // its reply.
                    this.mRemote.transact(10, _data, _reply, 0);
                    // Rethrows an exception the service reported instead of a result, so the
                    // readInt below only runs after a normal reply.
                    _reply.readException();
                    // Zero means the service returned null, in which case ret stays null for the
                    // caller.
                    if (_reply.readInt() != 0)
                        ret = BinderRet.CREATOR.createFromParcel(_reply);
                    return ret;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Not declared by IRFCard; it returns the same descriptor the token uses.
             */
            public String getInterfaceDescriptor() {
                return "com.dralero.dev.rfcard.IRFCard";
            }

            public int getType()
                    throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.dralero.dev.rfcard.IRFCard");
                    this.mRemote.transact(9, _data, _reply, 0);
                    _reply.readException();
                    // The raw int from the service is returned as is; status codes are interpreted
                    // by the managers, not here.
                    int result = _reply.readInt();
                    return result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public int halt()
                    throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.dralero.dev.rfcard.IRFCard");
                    this.mRemote.transact(6, _data, _reply, 0);
                    _reply.readException();
                    int result = _reply.readInt();
                    return result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public BinderRet operaFelica(byte[] data)
                    throws RemoteException {
                BinderRet ret = null;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.dralero.dev.rfcard.IRFCard");
                    // The byte array is written after the token because onTransact enforces the
                    // token first and then reads the array.
                    _data.writeByteArray(data);
                    this.mRemote.transact(12, _data, _reply, 0);
                    _reply.readException();
                    if (_reply.readInt() != 0)
                        ret = BinderRet.CREATOR.createFromParcel(_reply);
                    return ret;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public BinderRet operaM1(byte[] data)
                    throws RemoteException {
                BinderRet ret = null;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.dralero.dev.rfcard.IRFCard");
                    _data.writeByteArray(data);
                    this.mRemote.transact(11, _data, _reply, 0);
                    _reply.readException();
                    if (_reply.readInt() != 0)
                        ret = BinderRet.CREATOR.createFromParcel(_reply);
                    return ret;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public int pwmBeep(byte[] data)
                    throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.dralero.dev.rfcard.IRFCard");
                    _data.writeByteArray(data);
                    this.mRemote.transact(4, _data, _reply, 0);
                    _reply.readException();
                    int result = _reply.readInt();
                    return result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public BinderRet registCardHostListener(ICardStateListener listener)
                    throws RemoteException {
                BinderRet ret = null;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.dralero.dev.rfcard.IRFCard");
                    // A null listener is sent as a null binder instead of being rejected on this
                    // side.
                    _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    this.mRemote.transact(1, _data, _reply, 0);
                    _reply.readException();
                    if (_reply.readInt() != 0)
                        ret = BinderRet.CREATOR.createFromParcel(_reply);
                    return ret;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public BinderRet reset()
                    throws RemoteException {
                BinderRet ret = null;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.dralero.dev.rfcard.IRFCard");
                    this.mRemote.transact(5, _data, _reply, 0);
                    _reply.readException();
                    if (_reply.readInt() != 0)
                        ret = BinderRet.CREATOR.createFromParcel(_reply);
                    return ret;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public BinderRet sendApdu(byte[] apdu)
                    throws RemoteException {
                BinderRet ret = null;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.dralero.dev.rfcard.IRFCard");
                    // APDU bytes are written unchanged and read back on the service side with
                    // createByteArray.
                    _data.writeByteArray(apdu);
                    this.mRemote.transact(8, _data, _reply, 0);
                    _reply.readException();
                    if (_reply.readInt() != 0)
                        ret = BinderRet.CREATOR.createFromParcel(_reply);
                    return ret;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public int setLed(byte[] data)
                    throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.dralero.dev.rfcard.IRFCard");
                    _data.writeByteArray(data);
                    this.mRemote.transact(3, _data, _reply, 0);
                    _reply.readException();
                    int result = _reply.readInt();
                    return result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public int state()
                    throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.dralero.dev.rfcard.IRFCard");
                    this.mRemote.transact(7, _data, _reply, 0);
                    _reply.readException();
                    int result = _reply.readInt();
                    return result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void unregistCardHostListener()
                    throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.dralero.dev.rfcard.IRFCard");
                    // Still waits for a reply although nothing is returned, so a remote exception
                    // surfaces through readException.
                    this.mRemote.transact(2, _data, _reply, 0);
                    _reply.readException();
                    return;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
