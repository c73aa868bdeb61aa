/*
 * Declares the entry-point Binder service that reports a version string, lists module names, hands
 * out the binder of a named module, stops a module and shows a Notification. Every call is a
 * blocking round trip. The proxy writes the descriptor and the arguments, transacts, rethrows
 * remote exceptions through readException, and then reads any result. The stub's onTransact
 * reverses each step in the same order. A module binder from getService is meant to be wrapped by
 * the client in that module's asInterface, such as the business manager's.
 */
package com.renletro.biz;

import android.app.Notification;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

public interface IWeiposService extends IInterface {

	public String getVersion() throws RemoteException;

	public List<String> getModules() throws RemoteException;

	public IBinder getService(String moduleName) throws RemoteException;

	public void stopService(String moduleName) throws RemoteException;

	public void showNotification(int code, Notification nf)
			throws RemoteException;


	public static abstract class WeiposServiceStub extends Binder implements
			IWeiposService {

		private static class WeiposServiceProxy implements IWeiposService {

			private IBinder remote;

			WeiposServiceProxy(IBinder binder) {
				remote = binder;
			}

			@Override
			public IBinder getService(String serviceName)
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				// The result is declared before the try so it can be returned after the finally
				// block has recycled both parcels.
				IBinder _result;
				try {
					_data.writeInterfaceToken("cn.weipass.service.IWeiposService");
					_data.writeString(serviceName);
					remote.transact(WeiposServiceStub.TRANSACTION_getService, _data, _reply,
							0);
					_reply.readException();
					// Yields null when the service returned no binder for that name, so callers
					// must check before wrapping it.
					_result = _reply.readStrongBinder();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public IBinder asBinder() {
				return remote;
			}

			@Override
			public String getVersion() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				String _result;
				try {
					_data.writeInterfaceToken("cn.weipass.service.IWeiposService");
					remote.transact(WeiposServiceStub.TRANSACTION_getVersion, _data, _reply,
							0);
					_reply.readException();
					_result = _reply.readString();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public void showNotification(int code, Notification nf)
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken("cn.weipass.service.IWeiposService");
					_data.writeInt(code);
					// A leading 1 or 0 tells the stub whether Notification data follows. That way
					// a null argument arrives as null instead of as a corrupt read.
					if (nf != null) {
						_data.writeInt(1);
						nf.writeToParcel(_data, 0);
					} else {
						_data.writeInt(0);
					}
					remote.transact(WeiposServiceStub.TRANSACTION_showNotification, _data,
							_reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
						
			}
			
			@Override
			public List<String> getModules() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				List<String> _result;
				try {
					_data.writeInterfaceToken("cn.weipass.service.IWeiposService");
					remote.transact(WeiposServiceStub.TRANSACTION_getModules, _data, _reply,
							0);
					_reply.readException();
					// createStringArrayList returns null if the service wrote a null list, so the
					// result can be null as well as empty.
					_result = _reply.createStringArrayList();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public void stopService(String moduleName) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken("cn.weipass.service.IWeiposService");
					_data.writeString(moduleName);
					remote.transact(WeiposServiceStub.TRANSACTION_stopService, _data, _reply,
							0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}
		}

		public static IWeiposService asInterface(IBinder binder) {
			if (binder == null)
				return null;
			IInterface ic = binder
					.queryLocalInterface("cn.weipass.service.IWeiposService");
			if ((ic == null) || !(ic instanceof IWeiposService)) {
				return new WeiposServiceProxy(binder);
			}
			return ((IWeiposService) ic);
		}

		/**
		 * getService is 0, getVersion 1, showNotification 2, stopService 3 and getModules 4 past
		 * FIRST_CALL_TRANSACTION; both sides must keep these values.
		 */
		static final int TRANSACTION_getVersion = (IBinder.FIRST_CALL_TRANSACTION + 1);

		static final int TRANSACTION_getService = (IBinder.FIRST_CALL_TRANSACTION + 0);

		static final int TRANSACTION_showNotification = (IBinder.FIRST_CALL_TRANSACTION + 2);
		
		static final int TRANSACTION_getModules = (IBinder.FIRST_CALL_TRANSACTION + 4);
		
		static final int TRANSACTION_stopService = (IBinder.FIRST_CALL_TRANSACTION + 3);

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply,
				int flags) throws RemoteException {
			switch (code) {
			case TRANSACTION_getService: {
				data.enforceInterface("cn.weipass.service.IWeiposService");
				IBinder _result = this.getService(data.readString());
				reply.writeNoException();
				// A null binder is written as null, which the proxy's readStrongBinder returns
				// unchanged.
				reply.writeStrongBinder(_result);
				return true;
			}
			case TRANSACTION_getVersion: {
				data.enforceInterface("cn.weipass.service.IWeiposService");
				String _result = this.getVersion();
				reply.writeNoException();
				reply.writeString(_result);
				return true;
			}
			case TRANSACTION_showNotification: {
				data.enforceInterface("cn.weipass.service.IWeiposService");
				// The notification code is read first, as the proxy wrote it before the presence
				// flag; it needs its own name because the switch parameter is already called code.
				int code1 = data.readInt();
				Notification nf = null;
				int hasNotification = data.readInt();
				if (hasNotification != 0) {
					// The Notification is rebuilt only when the flag is nonzero. For example, a
					// proxy call with null writes 0, so the implementer receives null.
					nf = Notification.CREATOR.createFromParcel(data);
				}
				this.showNotification(code1, nf);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_getModules: {
				data.enforceInterface("cn.weipass.service.IWeiposService");
				List<String> _result = this.getModules();
				reply.writeNoException();
				// writeStringList accepts a null list and writes a null marker that the proxy
				// reads back as null.
				reply.writeStringList(_result);
				return true;
			}
			case TRANSACTION_stopService: {
				data.enforceInterface("cn.weipass.service.IWeiposService");
				String moduleName = data.readString();
				stopService(moduleName);
				reply.writeNoException();
				return true;
			}
			case INTERFACE_TRANSACTION:
				reply.writeString("cn.weipass.service.IWeiposService");
				return true;
			}
			return super.onTransact(code, data, reply, flags);
		}
	}
}
