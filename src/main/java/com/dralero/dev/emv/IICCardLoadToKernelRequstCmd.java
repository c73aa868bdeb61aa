/*
 * Defines a Binder IPC contract of ten calls, each sending either a byte array or a single byte
 * and returning an int. On the receiving side, Stub.onTransact picks the call by transaction code,
 * checks the interface token, unmarshals the argument, runs the abstract implementation and writes
 * a no-exception header followed by the int. On the calling side, Proxy writes the same token and
 * argument, transacts synchronously and reads the header and int back. asInterface returns the
 * local Stub when caller and implementation share a process and a Proxy otherwise, so callers use
 * one type either way.
 */
package com.dralero.dev.emv;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IICCardLoadToKernelRequstCmd extends IInterface {

	/**
	 * Base class for the implementing side: subclasses supply the ten methods, and Binder delivers
	 * remote calls to onTransact on its thread pool, so implementations may be entered from
	 * several threads at once.
	 */
	public static abstract class Stub extends Binder implements IICCardLoadToKernelRequstCmd {
		/**
		 * Interface token. Proxy writes the same literal and enforceInterface checks it, so every
		 * copy must stay identical or each call is rejected.
		 */
		private static final String DESCRIPTOR = "com.dralero.dev.emv.IICCardLoadToKernelRequstCmd";
		/**
		 * Wire codes shared by Stub and Proxy, numbered 1 to 10 but not declared in order. A code
		 * changed on one side only would route calls to the wrong method. Value 1 equals Binder's
		 * FIRST_CALL_TRANSACTION.
		 */
		static final int TRANSACTION_amountByUser = 1;
		static final int TRANSACTION_accTypeSelectByUser = 3;
		static final int TRANSACTION_resultOfUserAuthentication = 4;
		
		static final int TRANSACTION_resultOfAIDSelect = 5;
		
		static final int TRANSACTION_resultOfIssuerVoiceReference = 6;

		static final int TRANSACTION_resultOfMessageExcute = 7;
		static final int TRANSACTION_resultOfElectricCashTip = 8;
		static final int TRANSACTION_pinByUser = 2;
		static final int TRANSACTION_appConfigData = 9;
		static final int TRANSACTION_panInfoConfirm = 10;

		/**
		 * Registering this object under the descriptor is what lets queryLocalInterface in
		 * asInterface return it directly for in-process callers.
		 */
		public Stub() {
			attachInterface(this, "com.dralero.dev.emv.IICCardLoadToKernelRequstCmd");
		}
		
		/**
		 * Returns null for a null binder, the local implementation when the binder belongs to this
		 * process, and otherwise a new Proxy that marshals every call across processes.
		 */
		public static IICCardLoadToKernelRequstCmd asInterface(IBinder obj){
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface("com.dralero.dev.emv.IICCardLoadToKernelRequstCmd");
			if ((iin != null) && ((iin instanceof IICCardLoadToKernelRequstCmd))) {
				return (IICCardLoadToKernelRequstCmd) iin;
			}
			return new Proxy(obj);
		}

		public IBinder asBinder() {
			return this;
		}

		/**
		 * Returns true once a known code has been handled. For all ten calls the reply holds a
		 * no-exception header followed by one int, which is exactly what Proxy reads.
		 */
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			switch (code) {
			case TRANSACTION_amountByUser: {
				// Throws SecurityException when the caller wrote a different interface token,
				// before any argument is read.
				data.enforceInterface("com.dralero.dev.emv.IICCardLoadToKernelRequstCmd");
				// A null array written by the caller comes back as null here, so the
				// implementation can receive null as well as an empty array.
				byte[] _arg0 = data.createByteArray();
				int result = amountByUser(_arg0);
				// The header must come before the result because Proxy calls readException before
				// readInt. If the implementation throws, both lines are skipped.
				reply.writeNoException();
				reply.writeInt(result);
				return true;
			}
			case TRANSACTION_resultOfUserAuthentication: {
				data.enforceInterface("com.dralero.dev.emv.IICCardLoadToKernelRequstCmd");
				byte[] _arg0 = data.createByteArray();
				int result = resultOfUserAuthentication(_arg0);
				reply.writeNoException();
				reply.writeInt(result);
				return true;
			}
			case TRANSACTION_pinByUser: {
				data.enforceInterface("com.dralero.dev.emv.IICCardLoadToKernelRequstCmd");
				byte[] _arg0 = data.createByteArray();
				int result = pinByUser(_arg0);
				reply.writeNoException();
				reply.writeInt(result);
				return true;
			}
			case TRANSACTION_accTypeSelectByUser: {
				data.enforceInterface("com.dralero.dev.emv.IICCardLoadToKernelRequstCmd");
				byte[] _arg0 = data.createByteArray();
				int result = accTypeSelectByUser(_arg0);
				reply.writeNoException();
				reply.writeInt(result);
				return true;
			}
			case TRANSACTION_appConfigData: {
				data.enforceInterface("com.dralero.dev.emv.IICCardLoadToKernelRequstCmd");
				byte[] _arg0 = data.createByteArray();
				int result = appConfigData(_arg0);
				reply.writeNoException();
				reply.writeInt(result);
				return true;
			}
			case TRANSACTION_resultOfAIDSelect: {
				data.enforceInterface("com.dralero.dev.emv.IICCardLoadToKernelRequstCmd");
				byte[] _arg0 = data.createByteArray();
				int result = resultOfAIDSelect(_arg0);
				reply.writeNoException();
				reply.writeInt(result);
				return true;
			}
			case TRANSACTION_resultOfElectricCashTip: {
				data.enforceInterface("com.dralero.dev.emv.IICCardLoadToKernelRequstCmd");
				byte[] _arg0 = data.createByteArray();
				int result = resultOfElectricCashTip(_arg0);
				reply.writeNoException();
				reply.writeInt(result);
				return true;
			}
			case TRANSACTION_resultOfIssuerVoiceReference: {
				data.enforceInterface("com.dralero.dev.emv.IICCardLoadToKernelRequstCmd");
				byte[] _arg0 = data.createByteArray();
				int result = resultOfIssuerVoiceReference(_arg0);
				reply.writeNoException();
				reply.writeInt(result);
				return true;
			}
			case TRANSACTION_resultOfMessageExcute: {
				data.enforceInterface("com.dralero.dev.emv.IICCardLoadToKernelRequstCmd");
				// These two calls carry one byte rather than an array, matching writeByte in the
				// corresponding Proxy methods.
				byte _arg0 = data.readByte();
				int result = resultOfMessageExcute(_arg0);
				reply.writeNoException();
				reply.writeInt(result);
				return true;
			}
			case TRANSACTION_panInfoConfirm: {
				data.enforceInterface("com.dralero.dev.emv.IICCardLoadToKernelRequstCmd");
				byte _arg0 = data.readByte();
				int result = panInfoConfirm(_arg0);
				reply.writeNoException();
				reply.writeInt(result);
				return true;
			}
			// Answers descriptor queries from the framework without an interface check.
			case INTERFACE_TRANSACTION: {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			}
			// Codes not listed above fall to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}

		/**
		 * Caller-side object that turns each interface method into one synchronous transaction on
		 * the remote binder.
		 */
		private static class Proxy implements IICCardLoadToKernelRequstCmd {
			/**
			 * Binder of the remote Stub. asBinder also returns it, so the proxy can be passed on
			 * or wrapped again.
			 */
			private IBinder mRemote; 

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			public IBinder asBinder() {
				return mRemote;
			}

			public String getInterfaceDescriptor(){
				return "com.dralero.dev.emv.IICCardLoadToKernelRequstCmd";
			}
			/**
			 * Pattern shared by every Proxy method: obtain request and reply parcels, write the
			 * token and then the argument in the order onTransact reads them, transact, then read
			 * the header and the result.
			 */
			public int amountByUser(byte[] data) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken("com.dralero.dev.emv.IICCardLoadToKernelRequstCmd");
					_data.writeByteArray(data);
					// Flags 0 makes the call two-way: the thread blocks until the remote
					// onTransact has written its reply.
					mRemote.transact(TRANSACTION_amountByUser, _data, _reply, 0);
					// Rethrows any exception the remote side reported in the header, instead of
					// reading a meaningless int.
					_reply.readException();
					final int _result = _reply.readInt();
					return _result;
				}finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			public int resultOfUserAuthentication(byte[] data) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken("com.dralero.dev.emv.IICCardLoadToKernelRequstCmd");
					_data.writeByteArray(data);
					mRemote.transact(TRANSACTION_resultOfUserAuthentication, _data, _reply, 0);
					_reply.readException();
					// lengnth holds the implementation's int result, read exactly as in the other
					// methods.
					int lengnth = _reply.readInt();
					return lengnth;
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}			

			public int pinByUser(byte[] data) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken("com.dralero.dev.emv.IICCardLoadToKernelRequstCmd");
					_data.writeByteArray(data);
					mRemote.transact(TRANSACTION_pinByUser, _data, _reply, 0);
					_reply.readException();
					final int _result = _reply.readInt();
					return _result;
				}finally {
					_reply.recycle();
					_data.recycle();
				}
			}
			public int accTypeSelectByUser(byte[] data) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken("com.dralero.dev.emv.IICCardLoadToKernelRequstCmd");
					_data.writeByteArray(data);
					mRemote.transact(TRANSACTION_accTypeSelectByUser, _data, _reply, 0);
					_reply.readException();
					final int _result = _reply.readInt();
					return _result;
				}finally {
					_reply.recycle();
					_data.recycle();
				}
			}
			/**
			 * The parameter name differs from the UI-facing calls, but the marshalling follows the
			 * same byte-array path.
			 */
			public int appConfigData(byte[] dataFromKernel) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken("com.dralero.dev.emv.IICCardLoadToKernelRequstCmd");
					_data.writeByteArray(dataFromKernel);
					mRemote.transact(TRANSACTION_appConfigData, _data, _reply, 0);
					_reply.readException();
					final int _result = _reply.readInt();
					return _result;
				}finally {
					_reply.recycle();
					_data.recycle();
				}
			}
			public int resultOfAIDSelect(byte[] dataForUi) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken("com.dralero.dev.emv.IICCardLoadToKernelRequstCmd");
					_data.writeByteArray(dataForUi);
					mRemote.transact(TRANSACTION_resultOfAIDSelect, _data, _reply, 0);
					_reply.readException();
					final int _result = _reply.readInt();
					return _result;
				}finally {
					_reply.recycle();
					_data.recycle();
				}
			}
			public int resultOfElectricCashTip(byte[] dataFromKerne) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken("com.dralero.dev.emv.IICCardLoadToKernelRequstCmd");
					_data.writeByteArray(dataFromKerne);
					mRemote.transact(TRANSACTION_resultOfElectricCashTip, _data, _reply, 0);
					_reply.readException();
					final int _result = _reply.readInt();
					return _result;
				}finally {
					_reply.recycle();
					_data.recycle();
				}
			}
			public int resultOfIssuerVoiceReference(byte[] dataForUi) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken("com.dralero.dev.emv.IICCardLoadToKernelRequstCmd");
					_data.writeByteArray(dataForUi);
					mRemote.transact(TRANSACTION_resultOfIssuerVoiceReference, _data, _reply, 0);
					_reply.readException();
					final int _result = _reply.readInt();
					return _result;
				}finally {
					_reply.recycle();
					_data.recycle();
				}
			}
			/**
			 * Writes a single byte, so the Stub side must use readByte for this code. Switching to
			 * an array on one side only would misalign the parcel.
			 */
			public int resultOfMessageExcute(byte messageId) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken("com.dralero.dev.emv.IICCardLoadToKernelRequstCmd");
					_data.writeByte(messageId);
					mRemote.transact(TRANSACTION_resultOfMessageExcute, _data, _reply, 0);
					_reply.readException();
					final int _result = _reply.readInt();
					return _result;
				}finally {
					_reply.recycle();
					_data.recycle();
				}
				
				
			}
			/**
			 * Same single-byte layout as resultOfMessageExcute, under its own code 10.
			 */
			public int panInfoConfirm(byte iConfirmCode) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken("com.dralero.dev.emv.IICCardLoadToKernelRequstCmd");
					_data.writeByte(iConfirmCode);
					mRemote.transact(TRANSACTION_panInfoConfirm, _data, _reply, 0);
					_reply.readException();
					final int _result = _reply.readInt();
					return _result;
				}finally {
					_reply.recycle();
					_data.recycle();
				}
			}
		}
	}	
		

	/**
	 * 当终端向内核发送交易命令结束后，将相关交易的输入数据返回给内核
	 * @param dataFromUI    金额请求输出参数
	 * @return   返回给内核 
	 * @throws RemoteException 
	 */
	int amountByUser(byte[] dataFromUI) throws RemoteException;
	
	/**
	 * Each declaration is reached remotely through its transaction code, and the int it returns
	 * travels back unchanged in the reply.
	 */
	int resultOfUserAuthentication(byte[] dataFromUI) throws RemoteException;
	
	int pinByUser(byte[] dataFromUI) throws RemoteException;

	int appConfigData(byte[] dataFromKernel) throws RemoteException;
	
	int accTypeSelectByUser(byte[] dataFromUI) throws RemoteException;

	int resultOfAIDSelect(byte[] AIDListFromUI) throws RemoteException;

	int resultOfElectricCashTip(byte[] dataFromKernel) throws RemoteException;

	int resultOfIssuerVoiceReference(byte[] dataFromUI) throws RemoteException;
	
	/**
	 * msgID is marshalled as one byte, not as an array.
	 */
	int resultOfMessageExcute(byte msgID) throws RemoteException;
	
	int panInfoConfirm(byte iConfirmCode) throws RemoteException;

}
