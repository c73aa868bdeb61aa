package com.dralero.dev.printer;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.dralero.dev.base.BinderCall;

/**
 * 打印状态回调
 */
public interface IPrinterStateChangedListener extends IInterface {

	void onPrintError(int errorId, String reson) throws RemoteException;

	void onPrintFinished() throws RemoteException;

	public static abstract class Stub extends Binder implements IPrinterStateChangedListener {
		private static final String DESCRIPTOR = "com.dralero.dev.printer.IPrinterStateChangedListener";
		static final int TRANSACTION_onPrintError = IBinder.FIRST_CALL_TRANSACTION + 0;
		static final int TRANSACTION_onPrintFinished = IBinder.FIRST_CALL_TRANSACTION + 1;

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static IPrinterStateChangedListener asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			return iin instanceof IPrinterStateChangedListener ? (IPrinterStateChangedListener) iin : new Proxy(obj);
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
			case TRANSACTION_onPrintError: {
				data.enforceInterface(DESCRIPTOR);
				int errorId = data.readInt();
				String reson = data.readString();
				onPrintError(errorId, reson);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_onPrintFinished: {
				data.enforceInterface(DESCRIPTOR);
				onPrintFinished();
				reply.writeNoException();
				return true;
			}
			}
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements IPrinterStateChangedListener {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			public void onPrintError(int errorId, String reson) throws RemoteException {
				BinderCall.callVoid(mRemote, DESCRIPTOR, TRANSACTION_onPrintError, errorId, reson);
			}

			public void onPrintFinished() throws RemoteException {
				BinderCall.callVoid(mRemote, DESCRIPTOR, TRANSACTION_onPrintFinished);
			}
		}
	}
}
