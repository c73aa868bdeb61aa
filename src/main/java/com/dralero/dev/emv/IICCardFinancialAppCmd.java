package com.dralero.dev.emv;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.dralero.dev.base.BinderCall;
import com.dralero.dev.base.BinderRet;

/**
 * EMV 服务的金融应用命令, 异步结果通过 {@link IICCardAppMsgReport} 上报
 */
public interface IICCardFinancialAppCmd extends IInterface {

	int abortKernel(byte bTimeout, IICCardAppMsgReport report) throws RemoteException;

	BinderRet aidParamRead(byte[] bufOfInData) throws RemoteException;

	BinderRet buildPrinterData(byte[] dataBuff) throws RemoteException;

	BinderRet caPublicKeyParamRead(byte[] dataBuff) throws RemoteException;

	int cancelCheck(byte pinRequest, IICCardAppMsgReport report) throws RemoteException;

	int cancelCheckCard() throws RemoteException;

	int checkCard(byte cardtype, byte bTimeout, IICCardAppMsgReport report) throws RemoteException;

	int clearBatchSent() throws RemoteException;

	int clearTransData() throws RemoteException;

	BinderRet collectBatchSent() throws RemoteException;

	int comTest() throws RemoteException;

	int formartCoreSystem() throws RemoteException;

	int online(byte inputData, byte bTimeout, byte[] bRetryCount, IICCardAppMsgReport report) throws RemoteException;

	BinderRet onlinePackage(byte[] mbp) throws RemoteException;

	int paramsGetting(byte paramID) throws RemoteException;

	BinderRet paramsSettings(byte paramID, byte bLength) throws RemoteException;

	int print(byte[] inputData, IICCardAppMsgReport report) throws RemoteException;

	BinderRet readStorageInfo() throws RemoteException;

	int saveTxnLog(byte[] inputData) throws RemoteException;

	int updateAIDParams(byte bAIDType, byte[] addedItemData) throws RemoteException;

	int updateCAPKParams(byte bAIDType, byte[] addedItemData) throws RemoteException;

	int updatePublicKey(byte[] uploadData) throws RemoteException;

	int ymodemPramasDownload(IICCardAppMsgReport report) throws RemoteException;

	public static abstract class Stub extends Binder implements IICCardFinancialAppCmd {
		private static final String DESCRIPTOR = "com.dralero.dev.emv.IICCardFinancialAppCmd";
		static final int TRANSACTION_abortKernel = IBinder.FIRST_CALL_TRANSACTION + 0;
		static final int TRANSACTION_aidParamRead = IBinder.FIRST_CALL_TRANSACTION + 1;
		static final int TRANSACTION_buildPrinterData = IBinder.FIRST_CALL_TRANSACTION + 2;
		static final int TRANSACTION_caPublicKeyParamRead = IBinder.FIRST_CALL_TRANSACTION + 3;
		static final int TRANSACTION_cancelCheck = IBinder.FIRST_CALL_TRANSACTION + 4;
		static final int TRANSACTION_cancelCheckCard = IBinder.FIRST_CALL_TRANSACTION + 5;
		static final int TRANSACTION_checkCard = IBinder.FIRST_CALL_TRANSACTION + 6;
		static final int TRANSACTION_clearBatchSent = IBinder.FIRST_CALL_TRANSACTION + 7;
		static final int TRANSACTION_clearTransData = IBinder.FIRST_CALL_TRANSACTION + 8;
		static final int TRANSACTION_collectBatchSent = IBinder.FIRST_CALL_TRANSACTION + 9;
		static final int TRANSACTION_comTest = IBinder.FIRST_CALL_TRANSACTION + 10;
		static final int TRANSACTION_formartCoreSystem = IBinder.FIRST_CALL_TRANSACTION + 11;
		static final int TRANSACTION_online = IBinder.FIRST_CALL_TRANSACTION + 12;
		static final int TRANSACTION_onlinePackage = IBinder.FIRST_CALL_TRANSACTION + 13;
		static final int TRANSACTION_paramsGetting = IBinder.FIRST_CALL_TRANSACTION + 14;
		static final int TRANSACTION_paramsSettings = IBinder.FIRST_CALL_TRANSACTION + 15;
		static final int TRANSACTION_print = IBinder.FIRST_CALL_TRANSACTION + 16;
		static final int TRANSACTION_readStorageInfo = IBinder.FIRST_CALL_TRANSACTION + 17;
		static final int TRANSACTION_saveTxnLog = IBinder.FIRST_CALL_TRANSACTION + 18;
		static final int TRANSACTION_updateAIDParams = IBinder.FIRST_CALL_TRANSACTION + 19;
		static final int TRANSACTION_updateCAPKParams = IBinder.FIRST_CALL_TRANSACTION + 20;
		static final int TRANSACTION_updatePublicKey = IBinder.FIRST_CALL_TRANSACTION + 21;
		static final int TRANSACTION_ymodemPramasDownload = IBinder.FIRST_CALL_TRANSACTION + 22;

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static IICCardFinancialAppCmd asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			return iin instanceof IICCardFinancialAppCmd ? (IICCardFinancialAppCmd) iin : new Proxy(obj);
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
			case TRANSACTION_abortKernel: {
				data.enforceInterface(DESCRIPTOR);
				byte bTimeout = data.readByte();
				int result = abortKernel(bTimeout, IICCardAppMsgReport.Stub.asInterface(data.readStrongBinder()));
				reply.writeNoException();
				reply.writeInt(result);
				return true;
			}
			case TRANSACTION_aidParamRead: {
				data.enforceInterface(DESCRIPTOR);
				BinderRet result = aidParamRead(data.createByteArray());
				reply.writeNoException();
				writeRet(reply, result);
				return true;
			}
			case TRANSACTION_buildPrinterData: {
				data.enforceInterface(DESCRIPTOR);
				BinderRet result = buildPrinterData(data.createByteArray());
				reply.writeNoException();
				writeRet(reply, result);
				return true;
			}
			case TRANSACTION_caPublicKeyParamRead: {
				data.enforceInterface(DESCRIPTOR);
				BinderRet result = caPublicKeyParamRead(data.createByteArray());
				reply.writeNoException();
				writeRet(reply, result);
				return true;
			}
			case TRANSACTION_cancelCheck: {
				data.enforceInterface(DESCRIPTOR);
				byte pinRequest = data.readByte();
				int result = cancelCheck(pinRequest, IICCardAppMsgReport.Stub.asInterface(data.readStrongBinder()));
				reply.writeNoException();
				reply.writeInt(result);
				return true;
			}
			case TRANSACTION_cancelCheckCard: {
				data.enforceInterface(DESCRIPTOR);
				int result = cancelCheckCard();
				reply.writeNoException();
				reply.writeInt(result);
				return true;
			}
			case TRANSACTION_checkCard: {
				data.enforceInterface(DESCRIPTOR);
				byte cardtype = data.readByte();
				byte bTimeout = data.readByte();
				int result = checkCard(cardtype, bTimeout, IICCardAppMsgReport.Stub.asInterface(data.readStrongBinder()));
				reply.writeNoException();
				reply.writeInt(result);
				return true;
			}
			case TRANSACTION_clearBatchSent: {
				data.enforceInterface(DESCRIPTOR);
				int result = clearBatchSent();
				reply.writeNoException();
				reply.writeInt(result);
				return true;
			}
			case TRANSACTION_clearTransData: {
				data.enforceInterface(DESCRIPTOR);
				int result = clearTransData();
				reply.writeNoException();
				reply.writeInt(result);
				return true;
			}
			case TRANSACTION_collectBatchSent: {
				data.enforceInterface(DESCRIPTOR);
				BinderRet result = collectBatchSent();
				reply.writeNoException();
				writeRet(reply, result);
				return true;
			}
			case TRANSACTION_comTest: {
				data.enforceInterface(DESCRIPTOR);
				int result = comTest();
				reply.writeNoException();
				reply.writeInt(result);
				return true;
			}
			case TRANSACTION_formartCoreSystem: {
				data.enforceInterface(DESCRIPTOR);
				int result = formartCoreSystem();
				reply.writeNoException();
				reply.writeInt(result);
				return true;
			}
			case TRANSACTION_online: {
				data.enforceInterface(DESCRIPTOR);
				byte inputData = data.readByte();
				byte bTimeout = data.readByte();
				byte[] bRetryCount = data.createByteArray();
				int result = online(inputData, bTimeout, bRetryCount, IICCardAppMsgReport.Stub.asInterface(data.readStrongBinder()));
				reply.writeNoException();
				reply.writeInt(result);
				return true;
			}
			case TRANSACTION_onlinePackage: {
				data.enforceInterface(DESCRIPTOR);
				BinderRet result = onlinePackage(data.createByteArray());
				reply.writeNoException();
				writeRet(reply, result);
				return true;
			}
			case TRANSACTION_paramsGetting: {
				data.enforceInterface(DESCRIPTOR);
				int result = paramsGetting(data.readByte());
				reply.writeNoException();
				reply.writeInt(result);
				return true;
			}
			case TRANSACTION_paramsSettings: {
				data.enforceInterface(DESCRIPTOR);
				byte paramID = data.readByte();
				BinderRet result = paramsSettings(paramID, data.readByte());
				reply.writeNoException();
				writeRet(reply, result);
				return true;
			}
			case TRANSACTION_print: {
				data.enforceInterface(DESCRIPTOR);
				byte[] inputData = data.createByteArray();
				int result = print(inputData, IICCardAppMsgReport.Stub.asInterface(data.readStrongBinder()));
				reply.writeNoException();
				reply.writeInt(result);
				return true;
			}
			case TRANSACTION_readStorageInfo: {
				data.enforceInterface(DESCRIPTOR);
				BinderRet result = readStorageInfo();
				reply.writeNoException();
				writeRet(reply, result);
				return true;
			}
			case TRANSACTION_saveTxnLog: {
				data.enforceInterface(DESCRIPTOR);
				int result = saveTxnLog(data.createByteArray());
				reply.writeNoException();
				reply.writeInt(result);
				return true;
			}
			case TRANSACTION_updateAIDParams: {
				data.enforceInterface(DESCRIPTOR);
				byte bAIDType = data.readByte();
				int result = updateAIDParams(bAIDType, data.createByteArray());
				reply.writeNoException();
				reply.writeInt(result);
				return true;
			}
			case TRANSACTION_updateCAPKParams: {
				data.enforceInterface(DESCRIPTOR);
				byte bAIDType = data.readByte();
				int result = updateCAPKParams(bAIDType, data.createByteArray());
				reply.writeNoException();
				reply.writeInt(result);
				return true;
			}
			case TRANSACTION_updatePublicKey: {
				data.enforceInterface(DESCRIPTOR);
				int result = updatePublicKey(data.createByteArray());
				reply.writeNoException();
				reply.writeInt(result);
				return true;
			}
			case TRANSACTION_ymodemPramasDownload: {
				data.enforceInterface(DESCRIPTOR);
				int result = ymodemPramasDownload(IICCardAppMsgReport.Stub.asInterface(data.readStrongBinder()));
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

		private static class Proxy implements IICCardFinancialAppCmd {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			public int abortKernel(byte bTimeout, IICCardAppMsgReport report) throws RemoteException {
				return BinderCall.callInt(mRemote, DESCRIPTOR, TRANSACTION_abortKernel, bTimeout, report);
			}

			public BinderRet aidParamRead(byte[] bufOfInData) throws RemoteException {
				return BinderCall.callRet(mRemote, DESCRIPTOR, TRANSACTION_aidParamRead, bufOfInData);
			}

			public BinderRet buildPrinterData(byte[] dataBuff) throws RemoteException {
				return BinderCall.callRet(mRemote, DESCRIPTOR, TRANSACTION_buildPrinterData, dataBuff);
			}

			public BinderRet caPublicKeyParamRead(byte[] dataBuff) throws RemoteException {
				return BinderCall.callRet(mRemote, DESCRIPTOR, TRANSACTION_caPublicKeyParamRead, dataBuff);
			}

			public int cancelCheck(byte pinRequest, IICCardAppMsgReport report) throws RemoteException {
				return BinderCall.callInt(mRemote, DESCRIPTOR, TRANSACTION_cancelCheck, pinRequest, report);
			}

			public int cancelCheckCard() throws RemoteException {
				return BinderCall.callInt(mRemote, DESCRIPTOR, TRANSACTION_cancelCheckCard);
			}

			public int checkCard(byte cardtype, byte bTimeout, IICCardAppMsgReport report) throws RemoteException {
				return BinderCall.callInt(mRemote, DESCRIPTOR, TRANSACTION_checkCard, cardtype, bTimeout, report);
			}

			public int clearBatchSent() throws RemoteException {
				return BinderCall.callInt(mRemote, DESCRIPTOR, TRANSACTION_clearBatchSent);
			}

			public int clearTransData() throws RemoteException {
				return BinderCall.callInt(mRemote, DESCRIPTOR, TRANSACTION_clearTransData);
			}

			public BinderRet collectBatchSent() throws RemoteException {
				return BinderCall.callRet(mRemote, DESCRIPTOR, TRANSACTION_collectBatchSent);
			}

			public int comTest() throws RemoteException {
				return BinderCall.callInt(mRemote, DESCRIPTOR, TRANSACTION_comTest);
			}

			public int formartCoreSystem() throws RemoteException {
				return BinderCall.callInt(mRemote, DESCRIPTOR, TRANSACTION_formartCoreSystem);
			}

			public int online(byte inputData, byte bTimeout, byte[] bRetryCount, IICCardAppMsgReport report) throws RemoteException {
				return BinderCall.callInt(mRemote, DESCRIPTOR, TRANSACTION_online, inputData, bTimeout, bRetryCount, report);
			}

			public BinderRet onlinePackage(byte[] mbp) throws RemoteException {
				return BinderCall.callRet(mRemote, DESCRIPTOR, TRANSACTION_onlinePackage, mbp);
			}

			public int paramsGetting(byte paramID) throws RemoteException {
				return BinderCall.callInt(mRemote, DESCRIPTOR, TRANSACTION_paramsGetting, paramID);
			}

			public BinderRet paramsSettings(byte paramID, byte bLength) throws RemoteException {
				return BinderCall.callRet(mRemote, DESCRIPTOR, TRANSACTION_paramsSettings, paramID, bLength);
			}

			public int print(byte[] inputData, IICCardAppMsgReport report) throws RemoteException {
				return BinderCall.callInt(mRemote, DESCRIPTOR, TRANSACTION_print, inputData, report);
			}

			public BinderRet readStorageInfo() throws RemoteException {
				return BinderCall.callRet(mRemote, DESCRIPTOR, TRANSACTION_readStorageInfo);
			}

			public int saveTxnLog(byte[] inputData) throws RemoteException {
				return BinderCall.callInt(mRemote, DESCRIPTOR, TRANSACTION_saveTxnLog, inputData);
			}

			public int updateAIDParams(byte bAIDType, byte[] addedItemData) throws RemoteException {
				return BinderCall.callInt(mRemote, DESCRIPTOR, TRANSACTION_updateAIDParams, bAIDType, addedItemData);
			}

			public int updateCAPKParams(byte bAIDType, byte[] addedItemData) throws RemoteException {
				return BinderCall.callInt(mRemote, DESCRIPTOR, TRANSACTION_updateCAPKParams, bAIDType, addedItemData);
			}

			public int updatePublicKey(byte[] uploadData) throws RemoteException {
				return BinderCall.callInt(mRemote, DESCRIPTOR, TRANSACTION_updatePublicKey, uploadData);
			}

			public int ymodemPramasDownload(IICCardAppMsgReport report) throws RemoteException {
				return BinderCall.callInt(mRemote, DESCRIPTOR, TRANSACTION_ymodemPramasDownload, report);
			}
		}
	}
}
