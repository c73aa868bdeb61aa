/*
 * Defines a one-method Binder callback that carries a single int result between processes, written
 * by hand in the shape AIDL would generate. A receiver turns an IBinder into an IAuthorizeCallback
 * with asInterface. That returns the stub itself when the binder lives in the same process, and
 * otherwise wraps it in a proxy. The proxy's onResult writes the interface token and the int, then
 * makes a blocking transact. The stub's onTransact checks the token, reads the int back and calls
 * the implementer's onResult.
 */
package com.renletro.authorize;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IAuthorizeCallback extends IInterface {

	public void onResult(int result) throws RemoteException;

	public static abstract class AuthorizeCallbackStub extends Binder implements
			IAuthorizeCallback {
		/**
		 * Attaching the descriptor lets queryLocalInterface on this object return the stub, so
		 * asInterface hands in-process callers the object directly and no parceling happens.
		 */
		public AuthorizeCallbackStub() {
			this.attachInterface(this,
					"cn.weipass.service.authorize.IAuthorizeCallback");
		}

		public static IAuthorizeCallback asInterface(IBinder binder) {
			if (binder == null) {
				return null;
			}
			IInterface ic = binder
					.queryLocalInterface("cn.weipass.service.authorize.IAuthorizeCallback");
			// A null lookup means the binder belongs to another process, so calls must go through
			// a proxy that marshals them into transactions.
			if ((ic == null) || !(ic instanceof IAuthorizeCallback)) {
				return new AuthorizeCallbackProxy(binder);
			}
			return ((IAuthorizeCallback) ic);
		}

		/**
		 * Proxy and stub must agree on this code; it is the first user transaction code because
		 * onResult is the only call.
		 */
		static final int TRANSACTION_onResult = (IBinder.FIRST_CALL_TRANSACTION + 0);

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply,
				int flags) throws RemoteException {
			switch (code) {
			case TRANSACTION_onResult: {
				data.enforceInterface("cn.weipass.service.authorize.IAuthorizeCallback");
				int _result = data.readInt();
				this.onResult(_result);
				// The no-exception marker is written only after onResult returns, so the proxy's
				// readException returns normally only when the call completed.
				reply.writeNoException();
				return true;
			}
			case INTERFACE_TRANSACTION:
				reply.writeString("cn.weipass.service.authorize.IAuthorizeCallback");
				return true;
			}
			// Binder's base handler deals with the other system codes and returns false for codes
			// it does not know.
			return super.onTransact(code, data, reply, flags);
		}

		private static class AuthorizeCallbackProxy implements
				IAuthorizeCallback {

			private IBinder remote;

			AuthorizeCallbackProxy(IBinder binder) {
				remote = binder;
			}

			@Override
			public void onResult(int result) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken("cn.weipass.service.authorize.IAuthorizeCallback");
					_data.writeInt(result);
					remote.transact(AuthorizeCallbackStub.TRANSACTION_onResult, _data, _reply,
							0);
					// Any exception that the remote side recorded in the reply is thrown again
					// here, in the caller's thread.
					_reply.readException();
				} finally {
					// Both parcels come from a shared pool and go back in the finally block, even
					// when transact or readException throws.
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public IBinder asBinder() {
				return remote;
			}

		}
	}
}
