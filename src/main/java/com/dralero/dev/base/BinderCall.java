package com.dralero.dev.base;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

/**
 * Proxy 端的 binder 调用: 按顺序写入参数, 读取返回值 (AIDL 的写法)
 */
public final class BinderCall {

	private BinderCall() {
	}

	private static Parcel transact(IBinder remote, String descriptor, int code, Object[] args) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(descriptor);
			for (Object a : args) {
				if (a == null || a instanceof byte[]) {
					data.writeByteArray((byte[]) a);
				} else if (a instanceof Byte) {
					data.writeByte((Byte) a);
				} else if (a instanceof Integer) {
					data.writeInt((Integer) a);
				} else if (a instanceof Long) {
					data.writeLong((Long) a);
				} else if (a instanceof String) {
					data.writeString((String) a);
				} else if (a instanceof IInterface) {
					data.writeStrongBinder(((IInterface) a).asBinder());
				} else {
					data.writeInt(1);
					((Parcelable) a).writeToParcel(data, 0);
				}
			}
			remote.transact(code, data, reply, 0);
			reply.readException();
			return reply;
		} catch (RemoteException | RuntimeException e) {
			reply.recycle();
			throw e;
		} finally {
			data.recycle();
		}
	}

	public static void callVoid(IBinder remote, String descriptor, int code, Object... args) throws RemoteException {
		transact(remote, descriptor, code, args).recycle();
	}

	public static int callInt(IBinder remote, String descriptor, int code, Object... args) throws RemoteException {
		Parcel reply = transact(remote, descriptor, code, args);
		try {
			return reply.readInt();
		} finally {
			reply.recycle();
		}
	}

	public static long callLong(IBinder remote, String descriptor, int code, Object... args) throws RemoteException {
		Parcel reply = transact(remote, descriptor, code, args);
		try {
			return reply.readLong();
		} finally {
			reply.recycle();
		}
	}

	public static IBinder callBinder(IBinder remote, String descriptor, int code, Object... args) throws RemoteException {
		Parcel reply = transact(remote, descriptor, code, args);
		try {
			return reply.readStrongBinder();
		} finally {
			reply.recycle();
		}
	}

	public static BinderRet callRet(IBinder remote, String descriptor, int code, Object... args) throws RemoteException {
		Parcel reply = transact(remote, descriptor, code, args);
		try {
			return reply.readInt() != 0 ? BinderRet.CREATOR.createFromParcel(reply) : null;
		} finally {
			reply.recycle();
		}
	}
}
