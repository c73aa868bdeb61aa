package com.dralero.dev.pinpad;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.dralero.dev.base.BinderCall;

/**
 * 密码键盘生产测试回调
 */
public interface IProduceTestCallBack extends IInterface {

	void onSuccess() throws RemoteException;

	void onFailed(int errCode, String errMsg) throws RemoteException;

	void excute(String msg) throws RemoteException;

	public static abstract class Stub extends Binder implements IProduceTestCallBack {
		private static final String DESCRIPTOR = "com.dralero.dev.pinpad.IProduceTestCallBack";
		static final int TRANSACTION_onSuccess = IBinder.FIRST_CALL_TRANSACTION + 0;
		static final int TRANSACTION_onFailed = IBinder.FIRST_CALL_TRANSACTION + 1;
		static final int TRANSACTION_excute = IBinder.FIRST_CALL_TRANSACTION + 2;

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static IProduceTestCallBack asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			return iin instanceof IProduceTestCallBack ? (IProduceTestCallBack) iin : new Proxy(obj);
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
				onSuccess();
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_onFailed: {
				data.enforceInterface(DESCRIPTOR);
				int errCode = data.readInt();
				String errMsg = data.readString();
				onFailed(errCode, errMsg);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_excute: {
				data.enforceInterface(DESCRIPTOR);
				String msg = data.readString();
				excute(msg);
				reply.writeNoException();
				return true;
			}
			}
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements IProduceTestCallBack {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			public void onSuccess() throws RemoteException {
				BinderCall.callVoid(mRemote, DESCRIPTOR, TRANSACTION_onSuccess);
			}

			public void onFailed(int errCode, String errMsg) throws RemoteException {
				BinderCall.callVoid(mRemote, DESCRIPTOR, TRANSACTION_onFailed, errCode, errMsg);
			}

			public void excute(String msg) throws RemoteException {
				BinderCall.callVoid(mRemote, DESCRIPTOR, TRANSACTION_excute, msg);
			}
		}
	}
}
