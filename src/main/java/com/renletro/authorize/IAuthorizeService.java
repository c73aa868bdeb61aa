/*
 * Declares the authorization service contract as a hand-written Binder interface, with a client
 * proxy and a server stub that share one descriptor and eight transaction codes. The caller's
 * proxy packs the arguments into a Parcel in a fixed order, makes a blocking transact, rethrows
 * any remote exception, and then reads the result. The stub's onTransact reverses this. It checks
 * the descriptor, reads the arguments in the same order, calls the implementer's method, and
 * writes the no-exception marker before the result. A client may pass an IAuthorizeCallback
 * through registerCallback, which travels as a binder and is rebuilt on the service side with that
 * callback's asInterface.
 */
package com.renletro.authorize;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;
import java.util.Map;

public interface IAuthorizeService extends IInterface {

	public int activate(String privateKey, String clientId, String licence) throws RemoteException;

	public boolean removeLicense(String feature, String licence) throws RemoteException;

	public boolean checkLicense(String feature, String licence) throws RemoteException;

	public boolean checkFeature(String feature) throws RemoteException;

	public boolean isAuthorized() throws RemoteException;

	public String getToken() throws RemoteException;

	public void submitReport(String extraText, Map map, int type,
			List<String> content) throws RemoteException;

	public void registerCallback(IAuthorizeCallback callback)
			throws RemoteException;

	public abstract static class AuthorizeServiceStub extends Binder implements
			IAuthorizeService {

		private static class AuthorizeServiceProxy implements
				IAuthorizeService {

			private IBinder remote;

			AuthorizeServiceProxy(IBinder binder) {
				remote = binder;
			}

			@Override
			public boolean checkFeature(String token) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken("cn.weipass.service.authorize.IAuthorizeService");
					_data.writeString(token);
					remote.transact(AuthorizeServiceStub.TRANSACTION_checkFeature, _data,
							_reply, 0);
					_reply.readException();
					// Booleans travel as ints, so any nonzero value reads as true, matching the
					// stub writing 1 or 0.
					return _reply.readInt() != 0;
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}
			
			@Override
			public boolean isAuthorized() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken("cn.weipass.service.authorize.IAuthorizeService");
					remote.transact(AuthorizeServiceStub.TRANSACTION_isAuthorized, _data,
							_reply, 0);
					_reply.readException();
					return _reply.readInt() != 0;
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}
			
			@Override
			public boolean checkLicense(String token, String licence)
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken("cn.weipass.service.authorize.IAuthorizeService");
					_data.writeString(token);
					_data.writeString(licence);
					remote.transact(AuthorizeServiceStub.TRANSACTION_checkLicense, _data,
							_reply, 0);
					_reply.readException();
					return _reply.readInt() != 0;
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public IBinder asBinder() {
				return remote;
			}

			@Override
			public int activate(String privateKey, String clientId, String licence)
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken("cn.weipass.service.authorize.IAuthorizeService");
					// These three strings must be written in the same order that the stub reads
					// them (privateKey, clientId, licence), because Parcel fields carry no names.
					_data.writeString(privateKey);
					_data.writeString(clientId);
					_data.writeString(licence);
					remote.transact(AuthorizeServiceStub.TRANSACTION_activate, _data,
							_reply, 0);
					_reply.readException();
					// The int status goes back unchanged; its meaning is defined only by the
					// service's activate.
					return _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public boolean removeLicense(String token, String licences)
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken("cn.weipass.service.authorize.IAuthorizeService");
					_data.writeString(token);
					_data.writeString(licences);
					remote.transact(AuthorizeServiceStub.TRANSACTION_removeLicense, _data,
							_reply, 0);
					_reply.readException();
					return _reply.readInt() != 0;
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void registerCallback(IAuthorizeCallback callback)
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken("cn.weipass.service.authorize.IAuthorizeService");
					// A null callback is sent as a null binder; on the service side the callback's
					// asInterface then yields null, which is what registerCallback receives.
					_data.writeStrongBinder((callback != null) ? callback.asBinder()
							: null);
					remote.transact(AuthorizeServiceStub.TRANSACTION_registerCallback, _data,
							_reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void submitReport(String extraText, Map map, int type,
					List<String> content) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken("cn.weipass.service.authorize.IAuthorizeService");
					_data.writeString(extraText);
					// writeMap writes the map's entries with untyped values, so the stub must read
					// it back with a class loader that can resolve every value's type.
					_data.writeMap(map);
					_data.writeInt(type);
					// The list is written after the int type, and the stub reads the values in
					// that same order: string, map, int, list.
					_data.writeStringList(content);
					remote.transact(AuthorizeServiceStub.TRANSACTION_submitReport, _data,
							_reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public String getToken() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken("cn.weipass.service.authorize.IAuthorizeService");
					remote.transact(AuthorizeServiceStub.TRANSACTION_getToken, _data, _reply, 0);
					_reply.readException();
					// The token string may be null if the service wrote null.
					return _reply.readString();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

		}

		public static IAuthorizeService asInterface(IBinder binder) {
			if (binder == null)
				return null;
			IInterface ic = binder
					.queryLocalInterface("cn.weipass.service.authorize.IAuthorizeService");
			// Local lookup succeeds only when the stub registered this descriptor in the same
			// process; otherwise a proxy is created for each call to asInterface.
			if ((ic == null) || !(ic instanceof IAuthorizeService)) {
				return new AuthorizeServiceProxy(binder);
			}
			return ((IAuthorizeService) ic);
		}

		/**
		 * The codes are offsets from FIRST_CALL_TRANSACTION and must stay the same on both sides.
		 * activate is 0, registerCallback 1, submitReport 2, checkLicense 3, removeLicense 4,
		 * isAuthorized 5, checkFeature 6, getToken 7.
		 */
		static final int TRANSACTION_getToken = (IBinder.FIRST_CALL_TRANSACTION + 7);

		static final int TRANSACTION_isAuthorized = (IBinder.FIRST_CALL_TRANSACTION + 5);

		static final int TRANSACTION_checkFeature = (IBinder.FIRST_CALL_TRANSACTION + 6);

		static final int TRANSACTION_submitReport = (IBinder.FIRST_CALL_TRANSACTION + 2);

		static final int TRANSACTION_registerCallback = (IBinder.FIRST_CALL_TRANSACTION + 1);

		static final int TRANSACTION_removeLicense = (IBinder.FIRST_CALL_TRANSACTION + 4);

		static final int TRANSACTION_checkLicense = (IBinder.FIRST_CALL_TRANSACTION + 3);

		static final int TRANSACTION_activate = (IBinder.FIRST_CALL_TRANSACTION + 0);

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply,
				int flags) throws RemoteException {
			switch (code) {
			case TRANSACTION_getToken: {
				// enforceInterface throws SecurityException if the caller's token does not match,
				// so the method below is not reached for a mismatched client.
				data.enforceInterface("cn.weipass.service.authorize.IAuthorizeService");
				String _result = this.getToken();
				reply.writeNoException();
				// The result is written after the no-exception marker, because the proxy's
				// readException consumes the marker before readString.
				reply.writeString(_result);
				return true;
			}

			case TRANSACTION_checkFeature: {
				data.enforceInterface("cn.weipass.service.authorize.IAuthorizeService");
				boolean _result = this.checkFeature(data.readString());
				reply.writeNoException();
				reply.writeInt(_result ? 1 : 0);
				return true;
			}
			case TRANSACTION_isAuthorized: {
				data.enforceInterface("cn.weipass.service.authorize.IAuthorizeService");
				boolean _result = this.isAuthorized();
				reply.writeNoException();
				reply.writeInt(_result ? 1 : 0);
				return true;
			}
			case TRANSACTION_checkLicense: {
				data.enforceInterface("cn.weipass.service.authorize.IAuthorizeService");
				// Java evaluates the arguments from left to right, so the first string read
				// becomes checkLicense's first parameter and the second becomes its licence.
				boolean _result = this.checkLicense(data.readString(), data.readString());
				reply.writeNoException();
				reply.writeInt(_result ? 1 : 0);
				return true;
			}
			case TRANSACTION_removeLicense: {
				data.enforceInterface("cn.weipass.service.authorize.IAuthorizeService");
				boolean _result = this.removeLicense(data.readString(),
						data.readString());
				reply.writeNoException();
				reply.writeInt(_result ? 1 : 0);
				return true;
			}
			case TRANSACTION_registerCallback: {
				data.enforceInterface("cn.weipass.service.authorize.IAuthorizeService");
				// The callback's asInterface turns the incoming binder into a callable
				// IAuthorizeCallback, a proxy when the client lives in another process.
				this.registerCallback(IAuthorizeCallback.AuthorizeCallbackStub
						.asInterface(data.readStrongBinder()));
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_submitReport: {
				data.enforceInterface("cn.weipass.service.authorize.IAuthorizeService");
				this.submitReport(data.readString(),
						data.readHashMap(getClass().getClassLoader()),
						data.readInt(), data.createStringArrayList());
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_activate: {
				data.enforceInterface("cn.weipass.service.authorize.IAuthorizeService");
				String privateKey = data.readString();
				String clientId = data.readString();
				// The reads follow the proxy's write order exactly; reordering either side would
				// swap the key, client id and licence.
				String license = data.readString();
				int result = this.activate(privateKey, clientId, license);
				reply.writeNoException();
				reply.writeInt(result);
				return true;
			}
			case INTERFACE_TRANSACTION:
				reply.writeString("cn.weipass.service.authorize.IAuthorizeService");
				return true;
			}
			return super.onTransact(code, data, reply, flags);
		}

	}

}
