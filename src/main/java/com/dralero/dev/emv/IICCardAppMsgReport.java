package com.dralero.dev.emv;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.dralero.dev.base.BinderCall;

/**
 * EMV 服务向应用上报异步消息的回调
 */
public interface IICCardAppMsgReport extends IInterface {

	void handleMessage(int msgID, byte[] msgData) throws RemoteException;

	public static abstract class Stub extends Binder implements IICCardAppMsgReport {
		private static final String DESCRIPTOR = "com.dralero.dev.emv.IICCardAppMsgReport";
		static final int TRANSACTION_handleMessage = IBinder.FIRST_CALL_TRANSACTION;

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static IICCardAppMsgReport asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			return iin instanceof IICCardAppMsgReport ? (IICCardAppMsgReport) iin : new Proxy(obj);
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
			case TRANSACTION_handleMessage:
				data.enforceInterface(DESCRIPTOR);
				int id = data.readInt();
				handleMessage(id, data.createByteArray());
				reply.writeNoException();
				return true;
			}
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements IICCardAppMsgReport {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			public void handleMessage(int msgID, byte[] msgData) throws RemoteException {
				BinderCall.callVoid(mRemote, DESCRIPTOR, TRANSACTION_handleMessage, msgID, msgData);
			}
		}
	}
}
