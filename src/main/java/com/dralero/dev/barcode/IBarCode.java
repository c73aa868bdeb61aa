/*
 * Defines the two-call barcode interface and its Binder plumbing: Stub is the service-side base
 * that decodes incoming transactions and calls the implementation, while Proxy is the client side
 * that packs each call into a Parcel and sends it through transact. asInterface picks between
 * them, returning the local object when the binder lives in the same process and a Proxy
 * otherwise. Both sides depend on DESCRIPTOR and the TRANSACTION_ codes matching exactly, and on
 * the scanBarCode reply layout being a presence int followed by the BinderRet.
 */
package com.dralero.dev.barcode;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.dralero.dev.base.BinderRet;

public interface IBarCode extends IInterface
{

	public static abstract class Stub extends Binder implements IBarCode
	{
		private static final String DESCRIPTOR = "com.dralero.dev.barcode.IBarCode";

		public Stub()
		{
			this.attachInterface(this, DESCRIPTOR);
		}

		public static IBarCode asInterface(IBinder obj)
		{
			if ((obj == null))
			{
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof IBarCode)))
			{
				return ((IBarCode) iin);
			}
			return new Proxy(obj);
		}

		/**
		 * These codes are the wire identifiers shared by Stub.onTransact and Proxy; renumbering
		 * one side alone sends calls to the wrong method.
		 */
		static final int TRANSACTION_scanBarCode = 1;
		static final int TRANSACTION_cancelScan = 2;

		@Override
		public IBinder asBinder()
		{
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException
		{
			switch (code)
			{
			case INTERFACE_TRANSACTION:
			{
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_scanBarCode:
			{
				// Rejects the call unless the caller first wrote the same DESCRIPTOR token, as
				// Proxy does with writeInterfaceToken.
				data.enforceInterface(DESCRIPTOR);
				BinderRet _result = this.scanBarCode();
				reply.writeNoException();
				// A presence flag precedes the object: 1 followed by the BinderRet fields, or just
				// 0 for null, which Proxy.scanBarCode reads back in the same order.
				if ((_result != null))
				{
					reply.writeInt(1);
					_result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
				} else
				{
					reply.writeInt(0);
				}
				return true;
			}
			case TRANSACTION_cancelScan:
			{
				data.enforceInterface(DESCRIPTOR);
				this.cancelScan();
				reply.writeNoException();
				return true;
			}
			}
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements IBarCode
		{
			private IBinder mRemote;

			Proxy(IBinder remote)
			{
				mRemote = remote;
			}

			@Override
			public IBinder asBinder()
			{
				return mRemote;
			}

			public String getInterfaceDescriptor()
			{
				return DESCRIPTOR;
			}

			@Override
			public BinderRet scanBarCode() throws RemoteException
			{
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				BinderRet _result;
				try
				{
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_scanBarCode, _data, _reply, 0);
					_reply.readException();
					if ((0 != _reply.readInt()))
					{
						_result = BinderRet.CREATOR.createFromParcel(_reply);
					} else
					{
						_result = null;
					}
				} finally
				{
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public void cancelScan() throws RemoteException
			{
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try
				{
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_cancelScan, _data, _reply, 0);
					_reply.readException();
				} finally
				{
					_reply.recycle();
					_data.recycle();
				}
			}
		}
	}

	public BinderRet scanBarCode() throws RemoteException;

	public void cancelScan() throws RemoteException;
}
