package com.dralero.dev.rfcard;

import android.nfc.Tag;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.dralero.dev.base.BinderCall;

/**
 * 非接卡感应状态回调
 */
public interface ICardStateListener extends IInterface {

	void onCardDetected(int typeTech, Tag tag) throws RemoteException;

	void onCardLost() throws RemoteException;

	public static abstract class Stub extends Binder implements ICardStateListener {
		private static final String DESCRIPTOR = "com.dralero.dev.rfcard.ICardStateListener";
		static final int TRANSACTION_onCardDetected = IBinder.FIRST_CALL_TRANSACTION + 0;
		static final int TRANSACTION_onCardLost = IBinder.FIRST_CALL_TRANSACTION + 1;

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static ICardStateListener asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			return iin instanceof ICardStateListener ? (ICardStateListener) iin : new Proxy(obj);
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
			case TRANSACTION_onCardDetected: {
				data.enforceInterface(DESCRIPTOR);
				int typeTech = data.readInt();
				Tag tag = data.readInt() > 0 ? Tag.CREATOR.createFromParcel(data) : null;
				onCardDetected(typeTech, tag);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_onCardLost: {
				data.enforceInterface(DESCRIPTOR);
				onCardLost();
				reply.writeNoException();
				return true;
			}
			}
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements ICardStateListener {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			public void onCardDetected(int typeTech, Tag tag) throws RemoteException {
				BinderCall.callVoid(mRemote, DESCRIPTOR, TRANSACTION_onCardDetected, typeTech, tag);
			}

			public void onCardLost() throws RemoteException {
				BinderCall.callVoid(mRemote, DESCRIPTOR, TRANSACTION_onCardLost);
			}
		}
	}
}
