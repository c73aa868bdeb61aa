package com.dralero.dev.printer;

import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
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
