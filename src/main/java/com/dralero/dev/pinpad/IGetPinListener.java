package com.dralero.dev.pinpad;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.dralero.dev.base.BinderCall;

/**
 * 软键盘输密结果回调
 */
public interface IGetPinListener extends IInterface {

	void onSuccess(byte[] pinBlock) throws RemoteException;

	void onInputChanged(int count) throws RemoteException;

	void onFailed(int errCode, String errInfo) throws RemoteException;

	void onCancel() throws RemoteException;

	public static abstract class Stub extends Binder implements IGetPinListener {
		private static final String DESCRIPTOR = "com.dralero.dev.pinpad.IGetPinListener";
		static final int TRANSACTION_onSuccess = IBinder.FIRST_CALL_TRANSACTION + 0;
		static final int TRANSACTION_onInputChanged = IBinder.FIRST_CALL_TRANSACTION + 1;
		static final int TRANSACTION_onFailed = IBinder.FIRST_CALL_TRANSACTION + 2;
		static final int TRANSACTION_onCancel = IBinder.FIRST_CALL_TRANSACTION + 3;

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static IGetPinListener asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			return iin instanceof IGetPinListener ? (IGetPinListener) iin : new Proxy(obj);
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
			case TRANSACTION_onSuccess: {
				data.enforceInterface(DESCRIPTOR);
				byte[] pinBlock = data.createByteArray();
				onSuccess(pinBlock);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_onInputChanged: {
				data.enforceInterface(DESCRIPTOR);
				int count = data.readInt();
				onInputChanged(count);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_onFailed: {
				data.enforceInterface(DESCRIPTOR);
				int errCode = data.readInt();
				String errInfo = data.readString();
				onFailed(errCode, errInfo);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_onCancel: {
				data.enforceInterface(DESCRIPTOR);
				onCancel();
				reply.writeNoException();
				return true;
			}
			}
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements IGetPinListener {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			public void onSuccess(byte[] pinBlock) throws RemoteException {
				BinderCall.callVoid(mRemote, DESCRIPTOR, TRANSACTION_onSuccess, pinBlock);
			}

			public void onInputChanged(int count) throws RemoteException {
				BinderCall.callVoid(mRemote, DESCRIPTOR, TRANSACTION_onInputChanged, count);
			}

			public void onFailed(int errCode, String errInfo) throws RemoteException {
				BinderCall.callVoid(mRemote, DESCRIPTOR, TRANSACTION_onFailed, errCode, errInfo);
			}

			public void onCancel() throws RemoteException {
				BinderCall.callVoid(mRemote, DESCRIPTOR, TRANSACTION_onCancel);
			}
		}
	}
}
