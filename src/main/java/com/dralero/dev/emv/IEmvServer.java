package com.dralero.dev.emv;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.dralero.dev.base.BinderCall;

/**
 * EMV 设备服务, 提供金融应用、金融内核、内核请求三组命令的 binder
 */
public interface IEmvServer extends IInterface {

	IBinder getICCardFinancialAppCmd() throws RemoteException;

	IBinder getICCardFinancialKernelCmd() throws RemoteException;

	IBinder getICCardLoadToKernelRequstCmd() throws RemoteException;

	public static abstract class Stub extends Binder implements IEmvServer {
		private static final String DESCRIPTOR = "com.dralero.dev.emv.IEmvServer";
		static final int TRANSACTION_getICCardFinancialAppCmd = IBinder.FIRST_CALL_TRANSACTION;
		static final int TRANSACTION_getICCardFinancialKernelCmd = IBinder.FIRST_CALL_TRANSACTION + 1;
		static final int TRANSACTION_getICCardLoadToKernelRequstCmd = IBinder.FIRST_CALL_TRANSACTION + 2;

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static IEmvServer asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			return iin instanceof IEmvServer ? (IEmvServer) iin : new Proxy(obj);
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
			case TRANSACTION_getICCardFinancialAppCmd: {
				data.enforceInterface(DESCRIPTOR);
				IBinder result = getICCardFinancialAppCmd();
				reply.writeNoException();
				reply.writeStrongBinder(result);
				return true;
			}
			case TRANSACTION_getICCardFinancialKernelCmd: {
				data.enforceInterface(DESCRIPTOR);
				IBinder result = getICCardFinancialKernelCmd();
				reply.writeNoException();
				reply.writeStrongBinder(result);
				return true;
			}
			case TRANSACTION_getICCardLoadToKernelRequstCmd: {
				data.enforceInterface(DESCRIPTOR);
				IBinder result = getICCardLoadToKernelRequstCmd();
				reply.writeNoException();
				reply.writeStrongBinder(result);
				return true;
			}
			}
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements IEmvServer {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			public IBinder getICCardFinancialAppCmd() throws RemoteException {
				return BinderCall.callBinder(mRemote, DESCRIPTOR, TRANSACTION_getICCardFinancialAppCmd);
			}

			public IBinder getICCardFinancialKernelCmd() throws RemoteException {
				return BinderCall.callBinder(mRemote, DESCRIPTOR, TRANSACTION_getICCardFinancialKernelCmd);
			}

			public IBinder getICCardLoadToKernelRequstCmd() throws RemoteException {
				return BinderCall.callBinder(mRemote, DESCRIPTOR, TRANSACTION_getICCardLoadToKernelRequstCmd);
			}
		}
	}
}
