package com.dralero.dev.printer;

import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.dralero.dev.base.BinderCall;

/**
 * 打印机设备服务
 */
public interface IPrinter extends IInterface {

	int getPrintState() throws RemoteException;

	void print(byte[] data, IPrinterStateChangedListener listener) throws RemoteException;

	void printBMP(Bitmap bmp, int mode, IPrinterStateChangedListener listener) throws RemoteException;

	void printBMPFast(Bitmap bmp, int mode, IPrinterStateChangedListener listener) throws RemoteException;

	void setWaitingTimeout(int timeout) throws RemoteException;

	public static abstract class Stub extends Binder implements IPrinter {
		private static final String DESCRIPTOR = "com.dralero.dev.printer.IPrinter";
		static final int TRANSACTION_getPrintState = IBinder.FIRST_CALL_TRANSACTION + 0;
		static final int TRANSACTION_print = IBinder.FIRST_CALL_TRANSACTION + 1;
		static final int TRANSACTION_printBMP = IBinder.FIRST_CALL_TRANSACTION + 2;
		static final int TRANSACTION_printBMPFast = IBinder.FIRST_CALL_TRANSACTION + 3;
		static final int TRANSACTION_setWaitingTimeout = IBinder.FIRST_CALL_TRANSACTION + 4;

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static IPrinter asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			return iin instanceof IPrinter ? (IPrinter) iin : new Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			switch (code) {
			case INTERFACE_TRANSACTION:
				reply.writeString(DESCRIPTOR);
				return true;
			case TRANSACTION_getPrintState: {
				data.enforceInterface(DESCRIPTOR);
				int result = getPrintState();
				reply.writeNoException();
				reply.writeInt(result);
				return true;
			}
			case TRANSACTION_print: {
				data.enforceInterface(DESCRIPTOR);
				byte[] bytes = data.createByteArray();
				print(bytes, IPrinterStateChangedListener.Stub.asInterface(data.readStrongBinder()));
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_printBMP: {
				data.enforceInterface(DESCRIPTOR);
				Bitmap bmp = data.readInt() != 0 ? Bitmap.CREATOR.createFromParcel(data) : null;
				int mode = data.readInt();
				printBMP(bmp, mode, IPrinterStateChangedListener.Stub.asInterface(data.readStrongBinder()));
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_printBMPFast: {
				data.enforceInterface(DESCRIPTOR);
				Bitmap bmp = data.readInt() != 0 ? Bitmap.CREATOR.createFromParcel(data) : null;
				int mode = data.readInt();
				printBMPFast(bmp, mode, IPrinterStateChangedListener.Stub.asInterface(data.readStrongBinder()));
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_setWaitingTimeout: {
				data.enforceInterface(DESCRIPTOR);
				setWaitingTimeout(data.readInt());
				reply.writeNoException();
				return true;
			}
			}
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements IPrinter {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			public int getPrintState() throws RemoteException {
				return BinderCall.callInt(mRemote, DESCRIPTOR, TRANSACTION_getPrintState);
			}

			public void print(byte[] data, IPrinterStateChangedListener listener) throws RemoteException {
				BinderCall.callVoid(mRemote, DESCRIPTOR, TRANSACTION_print, data, listener);
			}

			public void printBMP(Bitmap bmp, int mode, IPrinterStateChangedListener listener) throws RemoteException {
				BinderCall.callVoid(mRemote, DESCRIPTOR, TRANSACTION_printBMP, bmp, mode, listener);
			}

			public void printBMPFast(Bitmap bmp, int mode, IPrinterStateChangedListener listener) throws RemoteException {
				BinderCall.callVoid(mRemote, DESCRIPTOR, TRANSACTION_printBMPFast, bmp, mode, listener);
			}

			public void setWaitingTimeout(int timeout) throws RemoteException {
				BinderCall.callVoid(mRemote, DESCRIPTOR, TRANSACTION_setWaitingTimeout, timeout);
			}
		}
	}
}
