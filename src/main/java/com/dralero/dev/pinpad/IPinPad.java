package com.dralero.dev.pinpad;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.dralero.dev.base.BinderCall;
import com.dralero.dev.base.BinderRet;

/**
 * 密码键盘设备服务: 软键盘输密、密钥下载、加解密、MAC
 */
public interface IPinPad extends IInterface {

	void cancelGetPin() throws RemoteException;

	void confirmGetPin() throws RemoteException;

	BinderRet encrypt(byte[] data) throws RemoteException;

	BinderRet encryptAndDecryptAndStorage(EDSCmd cmd) throws RemoteException;

	BinderRet encryptAndDecryptRSA(EDRSACmd cmd) throws RemoteException;

	BinderRet encryptData(byte[] data) throws RemoteException;

	BinderRet getAuthCode(byte[] requestCode) throws RemoteException;

	BinderRet getMac(GetMacCmd cmd) throws RemoteException;

	void getPin(GetPinCmd cmd, IGetPinListener listener) throws RemoteException;

	BinderRet getPinVersion() throws RemoteException;

	long getRTCTime() throws RemoteException;

	BinderRet getRandom() throws RemoteException;

	int loadEncryptedMainkey(int keyId, byte[] keyValue, byte[] checkValue) throws RemoteException;

	int loadKekEncryptedMainKey(byte keyType, byte keyId, byte keyDownloadID, byte[] keyValue, byte[] checkValue) throws RemoteException;

	int tekDownload(byte keyKekID, byte keyDownloadID, byte[] keyValue, byte[] checkValue) throws RemoteException;

	int loadMainkey(int keyId, byte[] keyValue, byte[] checkValue) throws RemoteException;

	int loadSm4Mainkey(int keyType, int keyId, byte[] keyValue, byte[] checkValue) throws RemoteException;

	int loadSm4WorkKey(int keyType, int masterKeyId, int wkeyId, byte[] keyValue, byte[] checkValue) throws RemoteException;

	int loadWorkKey(int keyType, int masterKeyId, int wkeyId, byte[] keyValue, byte[] checkValue) throws RemoteException;

	void produceTest(byte type, IProduceTestCallBack callback) throws RemoteException;

	BinderRet sendCmd(byte[] cmd) throws RemoteException;

	int setSoftPinPadHeight(int pix) throws RemoteException;

	int setRTCTime(long time) throws RemoteException;

	int firmwareSignAuth(PINSignCmd cmd) throws RemoteException;

	public static abstract class Stub extends Binder implements IPinPad {
		private static final String DESCRIPTOR = "com.dralero.dev.pinpad.IPinPad";
		static final int TRANSACTION_cancelGetPin = IBinder.FIRST_CALL_TRANSACTION + 0;
		static final int TRANSACTION_confirmGetPin = IBinder.FIRST_CALL_TRANSACTION + 1;
		static final int TRANSACTION_encrypt = IBinder.FIRST_CALL_TRANSACTION + 2;
		static final int TRANSACTION_encryptAndDecryptAndStorage = IBinder.FIRST_CALL_TRANSACTION + 3;
		static final int TRANSACTION_encryptAndDecryptRSA = IBinder.FIRST_CALL_TRANSACTION + 4;
		static final int TRANSACTION_encryptData = IBinder.FIRST_CALL_TRANSACTION + 5;
		static final int TRANSACTION_getAuthCode = IBinder.FIRST_CALL_TRANSACTION + 6;
		static final int TRANSACTION_getMac = IBinder.FIRST_CALL_TRANSACTION + 7;
		static final int TRANSACTION_getPin = IBinder.FIRST_CALL_TRANSACTION + 8;
		static final int TRANSACTION_getPinVersion = IBinder.FIRST_CALL_TRANSACTION + 9;
		static final int TRANSACTION_getRTCTime = IBinder.FIRST_CALL_TRANSACTION + 10;
		static final int TRANSACTION_getRandom = IBinder.FIRST_CALL_TRANSACTION + 11;
		static final int TRANSACTION_loadEncryptedMainkey = IBinder.FIRST_CALL_TRANSACTION + 12;
		static final int TRANSACTION_loadKekEncryptedMainKey = IBinder.FIRST_CALL_TRANSACTION + 13;
		static final int TRANSACTION_tekDownload = IBinder.FIRST_CALL_TRANSACTION + 14;
		static final int TRANSACTION_loadMainkey = IBinder.FIRST_CALL_TRANSACTION + 15;
		static final int TRANSACTION_loadSm4Mainkey = IBinder.FIRST_CALL_TRANSACTION + 16;
		static final int TRANSACTION_loadSm4WorkKey = IBinder.FIRST_CALL_TRANSACTION + 17;
		static final int TRANSACTION_loadWorkKey = IBinder.FIRST_CALL_TRANSACTION + 18;
		static final int TRANSACTION_produceTest = IBinder.FIRST_CALL_TRANSACTION + 19;
		static final int TRANSACTION_sendCmd = IBinder.FIRST_CALL_TRANSACTION + 20;
		static final int TRANSACTION_setSoftPinPadHeight = IBinder.FIRST_CALL_TRANSACTION + 21;
		static final int TRANSACTION_setRTCTime = IBinder.FIRST_CALL_TRANSACTION + 22;
		static final int TRANSACTION_firmwareSignAuth = IBinder.FIRST_CALL_TRANSACTION + 23;

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static IPinPad asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			return iin instanceof IPinPad ? (IPinPad) iin : new Proxy(obj);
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
			case TRANSACTION_cancelGetPin: {
				data.enforceInterface(DESCRIPTOR);
				cancelGetPin();
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_confirmGetPin: {
				data.enforceInterface(DESCRIPTOR);
				confirmGetPin();
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_encrypt: {
				data.enforceInterface(DESCRIPTOR);
				BinderRet result = encrypt(data.createByteArray());
				reply.writeNoException();
				writeRet(reply, result);
				return true;
			}
			case TRANSACTION_encryptAndDecryptAndStorage: {
				data.enforceInterface(DESCRIPTOR);
				BinderRet result = encryptAndDecryptAndStorage(data.readInt() != 0 ? new EDSCmd(data.createByteArray()) : null);
				reply.writeNoException();
				writeRet(reply, result);
				return true;
			}
			case TRANSACTION_encryptAndDecryptRSA: {
				data.enforceInterface(DESCRIPTOR);
				BinderRet result = encryptAndDecryptRSA(data.readInt() != 0 ? new EDRSACmd(data.createByteArray()) : null);
				reply.writeNoException();
				writeRet(reply, result);
				return true;
			}
			case TRANSACTION_encryptData: {
				data.enforceInterface(DESCRIPTOR);
				BinderRet result = encryptData(data.createByteArray());
				reply.writeNoException();
				writeRet(reply, result);
				return true;
			}
			case TRANSACTION_getAuthCode: {
				data.enforceInterface(DESCRIPTOR);
				BinderRet result = getAuthCode(data.createByteArray());
				reply.writeNoException();
				writeRet(reply, result);
				return true;
			}
			case TRANSACTION_getMac: {
				data.enforceInterface(DESCRIPTOR);
				BinderRet result = getMac(data.readInt() != 0 ? new GetMacCmd(data.readInt(), data.createByteArray()) : null);
				reply.writeNoException();
				writeRet(reply, result);
				return true;
			}
			case TRANSACTION_getPin: {
				data.enforceInterface(DESCRIPTOR);
				GetPinCmd cmd = null;
				if (data.readInt() != 0) {
					cmd = new GetPinCmd();
					cmd.setShowMask(data.readInt() != 0);
					cmd.setShowInputBox(data.readInt() != 0);
					cmd.setRandomKeybord(data.readInt() != 0);
				}
				getPin(cmd, IGetPinListener.Stub.asInterface(data.readStrongBinder()));
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_getPinVersion: {
				data.enforceInterface(DESCRIPTOR);
				BinderRet result = getPinVersion();
				reply.writeNoException();
				writeRet(reply, result);
				return true;
			}
			case TRANSACTION_getRTCTime: {
				data.enforceInterface(DESCRIPTOR);
				long result = getRTCTime();
				reply.writeNoException();
				reply.writeLong(result);
				return true;
			}
			case TRANSACTION_getRandom: {
				data.enforceInterface(DESCRIPTOR);
				BinderRet result = getRandom();
				reply.writeNoException();
				writeRet(reply, result);
				return true;
			}
			case TRANSACTION_loadEncryptedMainkey: {
				data.enforceInterface(DESCRIPTOR);
				int keyId = data.readInt();
				byte[] keyValue = data.createByteArray();
				int result = loadEncryptedMainkey(keyId, keyValue, data.createByteArray());
				reply.writeNoException();
				reply.writeInt(result);
				return true;
			}
			case TRANSACTION_loadKekEncryptedMainKey: {
				data.enforceInterface(DESCRIPTOR);
				byte keyType = data.readByte();
				byte keyId = data.readByte();
				byte keyDownloadID = data.readByte();
				byte[] keyValue = data.createByteArray();
				int result = loadKekEncryptedMainKey(keyType, keyId, keyDownloadID, keyValue, data.createByteArray());
				reply.writeNoException();
				reply.writeInt(result);
				return true;
			}
			case TRANSACTION_tekDownload: {
				data.enforceInterface(DESCRIPTOR);
				byte keyKekID = data.readByte();
				byte keyDownloadID = data.readByte();
				byte[] keyValue = data.createByteArray();
				int result = tekDownload(keyKekID, keyDownloadID, keyValue, data.createByteArray());
				reply.writeNoException();
				reply.writeInt(result);
				return true;
			}
			case TRANSACTION_loadMainkey: {
				data.enforceInterface(DESCRIPTOR);
				int keyId = data.readInt();
				byte[] keyValue = data.createByteArray();
				int result = loadMainkey(keyId, keyValue, data.createByteArray());
				reply.writeNoException();
				reply.writeInt(result);
				return true;
			}
			case TRANSACTION_loadSm4Mainkey: {
				data.enforceInterface(DESCRIPTOR);
				int keyType = data.readInt();
				int keyId = data.readInt();
				byte[] keyValue = data.createByteArray();
				int result = loadSm4Mainkey(keyType, keyId, keyValue, data.createByteArray());
				reply.writeNoException();
				reply.writeInt(result);
				return true;
			}
			case TRANSACTION_loadSm4WorkKey: {
				data.enforceInterface(DESCRIPTOR);
				int keyType = data.readInt();
				int masterKeyId = data.readInt();
				int wkeyId = data.readInt();
				byte[] keyValue = data.createByteArray();
				int result = loadSm4WorkKey(keyType, masterKeyId, wkeyId, keyValue, data.createByteArray());
				reply.writeNoException();
				reply.writeInt(result);
				return true;
			}
			case TRANSACTION_loadWorkKey: {
				data.enforceInterface(DESCRIPTOR);
				int keyType = data.readInt();
				int masterKeyId = data.readInt();
				int wkeyId = data.readInt();
				byte[] keyValue = data.createByteArray();
				int result = loadWorkKey(keyType, masterKeyId, wkeyId, keyValue, data.createByteArray());
				reply.writeNoException();
				reply.writeInt(result);
				return true;
			}
			case TRANSACTION_produceTest: {
				data.enforceInterface(DESCRIPTOR);
				byte type = data.readByte();
				produceTest(type, IProduceTestCallBack.Stub.asInterface(data.readStrongBinder()));
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_sendCmd: {
				data.enforceInterface(DESCRIPTOR);
				BinderRet result = sendCmd(data.createByteArray());
				reply.writeNoException();
				writeRet(reply, result);
				return true;
			}
			case TRANSACTION_setSoftPinPadHeight: {
				data.enforceInterface(DESCRIPTOR);
				int result = setSoftPinPadHeight(data.readInt());
				reply.writeNoException();
				reply.writeInt(result);
				return true;
			}
			case TRANSACTION_setRTCTime: {
				data.enforceInterface(DESCRIPTOR);
				int result = setRTCTime(data.readLong());
				reply.writeNoException();
				reply.writeInt(result);
				return true;
			}
			case TRANSACTION_firmwareSignAuth: {
				data.enforceInterface(DESCRIPTOR);
				int result = firmwareSignAuth(data.readInt() != 0 ? new PINSignCmd(data.createByteArray()) : null);
				reply.writeNoException();
				reply.writeInt(result);
				return true;
			}
			}
			return super.onTransact(code, data, reply, flags);
		}

		private static void writeRet(Parcel reply, BinderRet ret) {
			if (ret != null) {
				reply.writeInt(1);
				ret.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
			} else {
				reply.writeInt(0);
			}
		}

		private static class Proxy implements IPinPad {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			public void cancelGetPin() throws RemoteException {
				BinderCall.callVoid(mRemote, DESCRIPTOR, TRANSACTION_cancelGetPin);
			}

			public void confirmGetPin() throws RemoteException {
				BinderCall.callVoid(mRemote, DESCRIPTOR, TRANSACTION_confirmGetPin);
			}

			public BinderRet encrypt(byte[] data) throws RemoteException {
				return BinderCall.callRet(mRemote, DESCRIPTOR, TRANSACTION_encrypt, data);
			}

			public BinderRet encryptAndDecryptAndStorage(EDSCmd cmd) throws RemoteException {
				return BinderCall.callRet(mRemote, DESCRIPTOR, TRANSACTION_encryptAndDecryptAndStorage, cmd);
			}

			public BinderRet encryptAndDecryptRSA(EDRSACmd cmd) throws RemoteException {
				return BinderCall.callRet(mRemote, DESCRIPTOR, TRANSACTION_encryptAndDecryptRSA, cmd);
			}

			public BinderRet encryptData(byte[] data) throws RemoteException {
				return BinderCall.callRet(mRemote, DESCRIPTOR, TRANSACTION_encryptData, data);
			}

			public BinderRet getAuthCode(byte[] requestCode) throws RemoteException {
				return BinderCall.callRet(mRemote, DESCRIPTOR, TRANSACTION_getAuthCode, requestCode);
			}

			public BinderRet getMac(GetMacCmd cmd) throws RemoteException {
				return BinderCall.callRet(mRemote, DESCRIPTOR, TRANSACTION_getMac, cmd);
			}

			public void getPin(GetPinCmd cmd, IGetPinListener listener) throws RemoteException {
				BinderCall.callVoid(mRemote, DESCRIPTOR, TRANSACTION_getPin, cmd, listener);
			}

			public BinderRet getPinVersion() throws RemoteException {
				return BinderCall.callRet(mRemote, DESCRIPTOR, TRANSACTION_getPinVersion);
			}

			public long getRTCTime() throws RemoteException {
				return BinderCall.callLong(mRemote, DESCRIPTOR, TRANSACTION_getRTCTime);
			}

			public BinderRet getRandom() throws RemoteException {
				return BinderCall.callRet(mRemote, DESCRIPTOR, TRANSACTION_getRandom);
			}

			public int loadEncryptedMainkey(int keyId, byte[] keyValue, byte[] checkValue) throws RemoteException {
				return BinderCall.callInt(mRemote, DESCRIPTOR, TRANSACTION_loadEncryptedMainkey, keyId, keyValue, checkValue);
			}

			public int loadKekEncryptedMainKey(byte keyType, byte keyId, byte keyDownloadID, byte[] keyValue, byte[] checkValue) throws RemoteException {
				return BinderCall.callInt(mRemote, DESCRIPTOR, TRANSACTION_loadKekEncryptedMainKey, keyType, keyId, keyDownloadID, keyValue, checkValue);
			}

			public int tekDownload(byte keyKekID, byte keyDownloadID, byte[] keyValue, byte[] checkValue) throws RemoteException {
				return BinderCall.callInt(mRemote, DESCRIPTOR, TRANSACTION_tekDownload, keyKekID, keyDownloadID, keyValue, checkValue);
			}

			public int loadMainkey(int keyId, byte[] keyValue, byte[] checkValue) throws RemoteException {
				return BinderCall.callInt(mRemote, DESCRIPTOR, TRANSACTION_loadMainkey, keyId, keyValue, checkValue);
			}

			public int loadSm4Mainkey(int keyType, int keyId, byte[] keyValue, byte[] checkValue) throws RemoteException {
				return BinderCall.callInt(mRemote, DESCRIPTOR, TRANSACTION_loadSm4Mainkey, keyType, keyId, keyValue, checkValue);
			}

			public int loadSm4WorkKey(int keyType, int masterKeyId, int wkeyId, byte[] keyValue, byte[] checkValue) throws RemoteException {
				return BinderCall.callInt(mRemote, DESCRIPTOR, TRANSACTION_loadSm4WorkKey, keyType, masterKeyId, wkeyId, keyValue, checkValue);
			}

			public int loadWorkKey(int keyType, int masterKeyId, int wkeyId, byte[] keyValue, byte[] checkValue) throws RemoteException {
				return BinderCall.callInt(mRemote, DESCRIPTOR, TRANSACTION_loadWorkKey, keyType, masterKeyId, wkeyId, keyValue, checkValue);
			}

			public void produceTest(byte type, IProduceTestCallBack callback) throws RemoteException {
				BinderCall.callVoid(mRemote, DESCRIPTOR, TRANSACTION_produceTest, type, callback);
			}

			public BinderRet sendCmd(byte[] cmd) throws RemoteException {
				return BinderCall.callRet(mRemote, DESCRIPTOR, TRANSACTION_sendCmd, cmd);
			}

			public int setSoftPinPadHeight(int pix) throws RemoteException {
				return BinderCall.callInt(mRemote, DESCRIPTOR, TRANSACTION_setSoftPinPadHeight, pix);
			}

			public int setRTCTime(long time) throws RemoteException {
				return BinderCall.callInt(mRemote, DESCRIPTOR, TRANSACTION_setRTCTime, time);
			}

			public int firmwareSignAuth(PINSignCmd cmd) throws RemoteException {
				return BinderCall.callInt(mRemote, DESCRIPTOR, TRANSACTION_firmwareSignAuth, cmd);
			}
		}
	}
}
