/*
 * Client-side wrapper over the IICCardFinancialAppCmd service binder supplied by EmvManager,
 * turning each call's integer status or BinderRet into return values and DeviceErrorHandler calls.
 * Commands that take a callback adapt the caller's ICCardAppMsgReport into a new Binder stub per
 * call so the service can report messages back. Most methods catch RemoteException, print it and
 * fall back to null, -1 or nothing, while buildPrinterData, online, onlinePackage, print,
 * saveTxnLog and updatePublicKey declare Exception and let it propagate.
 */
package com.dralero.dev.emv;

import android.os.IBinder;
import android.os.RemoteException;

import com.dralero.dev.base.BinderRet;
import com.dralero.dev.error.DeviceBaseException;
import com.dralero.dev.error.DeviceErrorHandler;

public class ICCardFinancialAppCmdManager {

	private IICCardFinancialAppCmd mService;

	public ICCardFinancialAppCmdManager(IBinder binder) {
		mService = IICCardFinancialAppCmd.Stub.asInterface(binder);
	}

	/**
	 * Receives the messages the service sends back during commands that take a report; the proxy
	 * passes msgID and msgData through unchanged.
	 */
	public interface ICCardAppMsgReport {
		public void handleMessage(int msgID, byte[] msgData);
	}

	/**
	 * Binder-side adapter: the service invokes handleMessage through Binder, so it runs on a
	 * binder thread rather than the caller's thread, and forwards straight to the wrapped report.
	 */
	public static class ICCardAppMsgReportProxy extends
			IICCardAppMsgReport.Stub {

		private ICCardAppMsgReport mReport;

		public ICCardAppMsgReportProxy(ICCardAppMsgReport report) {
			mReport = report;
		}

		@Override
		public void handleMessage(int msgID, byte[] msgData) throws RemoteException {
			mReport.handleMessage(msgID, msgData);
		}
	};


	public void abortKernel(byte bTimeout, ICCardAppMsgReport report)
			throws DeviceBaseException {
		try {
			// A fresh proxy is created for each call, so the service holds a callback tied to this
			// invocation's report.
			int ret = mService.abortKernel(bTimeout,
					new ICCardAppMsgReportProxy(report));
			DeviceErrorHandler.throwException(ret);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	public byte[] aidParamRead(byte[] bufOfInData) throws DeviceBaseException {
		try {
			BinderRet ret = mService.aidParamRead(bufOfInData);
			// Status 0 means success and returns the payload; any other code goes to
			// DeviceErrorHandler.throwException, and null is returned if that call returns or if
			// the remote call fails.
			if (ret.getRet() == 0) {
				return ret.getData();
			} else {
				DeviceErrorHandler.throwException(ret.getRet());
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Unlike the read methods around it, this method does not catch RemoteException, which reaches
	 * the caller through the declared Exception.
	 */
	public byte[] buildPrinterData(byte[] dataBuff) throws Exception {
		BinderRet ret = mService.buildPrinterData(dataBuff);
		if (ret.getRet() == 0) {
			return ret.getData();
		} else {
			DeviceErrorHandler.throwException(ret.getRet());
		}
		return null;
	}

	public byte[] caPublicKeyParamRead(byte[] dataBuff)
			throws DeviceBaseException {
		try {
			BinderRet ret = mService.caPublicKeyParamRead(dataBuff);
			if (ret.getRet() == 0) {
				return ret.getData();
			} else {
				DeviceErrorHandler.throwException(ret.getRet());
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return null;
	}

	public void cancelCheck(byte pinRequest, ICCardAppMsgReport report)
			throws DeviceBaseException {
		try {
			int ret = mService.cancelCheck(pinRequest,
					new ICCardAppMsgReportProxy(report));
			DeviceErrorHandler.throwException(ret);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Takes no callback, so only the returned status reports the result.
	 */
	public void cancelCheckCard() throws DeviceBaseException {
		try {
			int ret = mService.cancelCheckCard();
			DeviceErrorHandler.throwException(ret);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * cardtype and bTimeout go to the service as given; the report receives the service's messages
	 * through a new proxy.
	 */
	public void checkCard(byte cardtype, byte bTimeout,
			ICCardAppMsgReport report) throws DeviceBaseException {
		try {
			int ret = mService.checkCard(cardtype, bTimeout,
					new ICCardAppMsgReportProxy(report));
			DeviceErrorHandler.throwException(ret);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	public void clearBatchSent() throws DeviceBaseException {
		try {
			int ret = mService.clearBatchSent();
			DeviceErrorHandler.throwException(ret);
		} catch (RemoteException e) {
			e.printStackTrace();
		}

	}

	public void clearTransData() throws DeviceBaseException {
		try {
			int ret = mService.clearTransData();
			DeviceErrorHandler.throwException(ret);
		} catch (RemoteException e) {
			e.printStackTrace();
		}

	}

	public byte[] collectBatchSent() throws DeviceBaseException {
		try {
			BinderRet ret = mService.collectBatchSent();
			if (ret.getRet() == 0) {
				return ret.getData();
			} else {
				DeviceErrorHandler.throwException(ret.getRet());
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return null;
	}

	public void comTest() throws DeviceBaseException {
		try {
			int ret = mService.comTest();
			DeviceErrorHandler.throwException(ret);
		} catch (RemoteException e) {
			e.printStackTrace();
		}

	}

	public void formartCoreSystem() throws DeviceBaseException {
		try {
			int ret = mService.formartCoreSystem();
			DeviceErrorHandler.throwException(ret);
		} catch (RemoteException e) {
			e.printStackTrace();
		}

	}

	public void online(byte inputData, byte bTimeout, byte[] bRetryCount,
			ICCardAppMsgReport report) throws Exception {
		int ret = mService.online(inputData, bTimeout, bRetryCount,
				new ICCardAppMsgReportProxy(report));
		DeviceErrorHandler.throwException(ret);

	}

	/**
	 * Follows the status-0 rule of aidParamRead but lets RemoteException propagate, as
	 * buildPrinterData does.
	 */
	public byte[] onlinePackage(byte[] mbp) throws Exception {
		BinderRet ret = mService.onlinePackage(mbp);
		if (ret.getRet() == 0) {
			return ret.getData();
		} else {
			DeviceErrorHandler.throwException(ret.getRet());
		}
		return null;
	}


	public byte paramsGetting(byte paramID) throws DeviceBaseException {
		try {
			int ret = mService.paramsGetting(paramID);
			DeviceErrorHandler.throwException(ret);
			// The status itself is the value, narrowed to a byte that keeps only its low 8 bits,
			// so 300 becomes 44; -1 is returned only after a RemoteException.
			return (byte) ret;
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return -1;
	}

	public byte[] paramsSettings(byte paramID, byte bLength)
			throws DeviceBaseException {
		try {
			BinderRet ret = mService.paramsSettings(paramID, bLength);
			if (ret.getRet() == 0) {
				return ret.getData();
			} else {
				DeviceErrorHandler.throwException(ret.getRet());
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return null;
	}

	public void print(byte[] inputData, ICCardAppMsgReport report)
			throws Exception {
		int ret = mService.print(inputData, new ICCardAppMsgReportProxy(report));
		DeviceErrorHandler.throwException(ret);

	}

	public byte[] readStorageInfo() throws DeviceBaseException {
		try {
			BinderRet ret = mService.readStorageInfo();
			if (ret.getRet() == 0) {
				return ret.getData();
			} else {
				DeviceErrorHandler.throwException(ret.getRet());
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return null;
	}

	public void saveTxnLog(byte[] inputData) throws Exception {
		int ret = mService.saveTxnLog(inputData);
		DeviceErrorHandler.throwException(ret);

	}

	public int updateAIDParams(byte bAIDType, byte[] addedItemData)
			throws DeviceBaseException {
		// Starts at -1 so that a RemoteException leaves -1 as the result; otherwise the service
		// status is returned after DeviceErrorHandler sees it.
		int ret = -1;
		try {
			ret = mService.updateAIDParams(bAIDType, addedItemData);
			DeviceErrorHandler.throwException(ret);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return ret;
	}

	public int updateCAPKParams(byte bAIDType, byte[] addedItemData)
			throws DeviceBaseException {
		int ret = -1;
		try {
			ret = mService.updateCAPKParams(bAIDType, addedItemData);
			DeviceErrorHandler.throwException(ret);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return ret;
	}

	public void updatePublicKey(byte[] uploadData) throws Exception {
		int ret = mService.updatePublicKey(uploadData);
		DeviceErrorHandler.throwException(ret);

	}
	
	/**
	 * Uses the same per-call callback proxy as checkCard, and a RemoteException is printed rather
	 * than passed on.
	 */
	public void ymodemPramasDownload(ICCardAppMsgReport report) throws DeviceBaseException{
		try {
			int ret = mService.ymodemPramasDownload(new ICCardAppMsgReportProxy(report));
			DeviceErrorHandler.throwException(ret);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
}
