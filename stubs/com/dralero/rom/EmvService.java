// Stand-in for the terminal ROM's EMV service, binder "dralero_device_emv" (DeviceEmvService).
package com.dralero.rom;

import android.os.IBinder;
import android.os.RemoteException;

import com.dralero.dev.base.BinderRet;
import com.dralero.dev.emv.IEmvServer;
import com.dralero.dev.emv.IICCardAppMsgReport;
import com.dralero.dev.emv.IICCardFinancialAppCmd;
import com.dralero.dev.error.DeviceErrorHandler;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The financial application commands: AID and CAPK parameter lists (an AID item is TLV starting with tag 9F06),
 * the transaction log, and card checking: checkCard waits for a card in the service's slot ({@link #insert}),
 * reports MSG_CARD_DETECTED with the ATR, then selects the listed AIDs in order and reports MSG_APP_SELECTED with
 * the first the card accepts (MSG_NO_APP if none). A second checkCard while one waits answers busy (-3).
 * Kernel and kernel-request command sets are not served (null binders); calls not listed answer -1.
 */
public class EmvService extends IEmvServer.Stub {
	public static final int MSG_CARD_DETECTED = 0x01;
	public static final int MSG_APP_SELECTED = 0x02;
	public static final int MSG_NO_APP = 0x03;
	public static final int MSG_CHECK_CANCELLED = 0x04;
	private final List<byte[]> aids = new ArrayList<byte[]>();
	private final List<byte[]> capks = new ArrayList<byte[]>();
	private final List<byte[]> txnLog = new ArrayList<byte[]>();
	private final AppCmd app = new AppCmd();
	private IICCardAppMsgReport pending;
	private SimCard card;

	public void insert(SimCard c) throws RemoteException {
		IICCardAppMsgReport r;
		synchronized (this) {
			card = c;
			r = pending;
			pending = null;
		}
		if (r != null) {
			check(r, c);
		}
	}

	private void check(IICCardAppMsgReport r, SimCard c) throws RemoteException {
		r.handleMessage(MSG_CARD_DETECTED, c.getAtr());
		List<byte[]> list;
		synchronized (this) {
			list = new ArrayList<byte[]>(aids);
		}
		for (byte[] item : list) {
			byte[] aid = Arrays.copyOfRange(item, 3, 3 + (item[2] & 0xFF));
			byte[] select = SimCard.concat(new byte[] { 0x00, (byte) 0xA4, 0x04, 0x00, (byte) aid.length }, aid);
			byte[] resp = c.transmit(select);
			if (resp[resp.length - 2] == (byte) 0x90 && resp[resp.length - 1] == 0x00) {
				r.handleMessage(MSG_APP_SELECTED, aid);
				return;
			}
		}
		r.handleMessage(MSG_NO_APP, null);
	}

	@Override
	public IBinder getICCardFinancialAppCmd() {
		return app.asBinder();
	}

	@Override
	public IBinder getICCardFinancialKernelCmd() {
		return null;
	}

	@Override
	public IBinder getICCardLoadToKernelRequstCmd() {
		return null;
	}

	private class AppCmd extends IICCardFinancialAppCmd.Stub {

		public int updateAIDParams(byte type, byte[] item) {
			synchronized (EmvService.this) {
				if (type == 0) {
					aids.clear();
				} else if (item.length > 3 && item[0] == (byte) 0x9F && item[1] == 0x06 && (item[2] & 0xFF) <= item.length - 3) {
					aids.add(item.clone());
				} else {
					return DeviceErrorHandler.ERROR_ARGS;
				}
				return aids.size();
			}
		}

		public BinderRet aidParamRead(byte[] index) {
			return read(aids, index);
		}

		public int updateCAPKParams(byte type, byte[] item) {
			synchronized (EmvService.this) {
				if (type == 0) {
					capks.clear();
				} else {
					capks.add(item.clone());
				}
				return capks.size();
			}
		}

		public BinderRet caPublicKeyParamRead(byte[] index) {
			return read(capks, index);
		}

		private BinderRet read(List<byte[]> list, byte[] index) {
			synchronized (EmvService.this) {
				int i = index == null || index.length == 0 ? -1 : index[0] & 0xFF;
				return i < 0 || i >= list.size() ? new BinderRet(DeviceErrorHandler.ERROR_ARGS) : new BinderRet(0, list.get(i), null);
			}
		}

		public int checkCard(byte cardtype, byte bTimeout, IICCardAppMsgReport report) throws RemoteException {
			SimCard c;
			synchronized (EmvService.this) {
				if (pending != null) {
					return DeviceErrorHandler.ERROR_DEVICE_BUSY;
				}
				c = card;
				if (c == null) {
					pending = report;
					return 0;
				}
			}
			check(report, c);
			return 0;
		}

		public int cancelCheckCard() throws RemoteException {
			IICCardAppMsgReport r;
			synchronized (EmvService.this) {
				r = pending;
				pending = null;
			}
			if (r != null) {
				r.handleMessage(MSG_CHECK_CANCELLED, null);
			}
			return 0;
		}

		public int saveTxnLog(byte[] data) {
			synchronized (EmvService.this) {
				txnLog.add(data.clone());
				return 0;
			}
		}

		public int clearTransData() {
			synchronized (EmvService.this) {
				txnLog.clear();
				return 0;
			}
		}

		public BinderRet collectBatchSent() {
			synchronized (EmvService.this) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				for (byte[] t : txnLog) {
					out.write(t, 0, t.length);
				}
				return new BinderRet(0, out.toByteArray(), null);
			}
		}

		public int clearBatchSent() {
			return clearTransData();
		}

		public int abortKernel(byte bTimeout, IICCardAppMsgReport report) {
			return -1;
		}

		public BinderRet buildPrinterData(byte[] dataBuff) {
			return new BinderRet(-1);
		}

		public int cancelCheck(byte pinRequest, IICCardAppMsgReport report) {
			return -1;
		}

		public int comTest() {
			return -1;
		}

		public int formartCoreSystem() {
			return -1;
		}

		public int online(byte inputData, byte bTimeout, byte[] bRetryCount, IICCardAppMsgReport report) {
			return -1;
		}

		public BinderRet onlinePackage(byte[] mbp) {
			return new BinderRet(-1);
		}

		public int paramsGetting(byte paramID) {
			return -1;
		}

		public BinderRet paramsSettings(byte paramID, byte bLength) {
			return new BinderRet(-1);
		}

		public int print(byte[] inputData, IICCardAppMsgReport report) {
			return -1;
		}

		public BinderRet readStorageInfo() {
			return new BinderRet(-1);
		}

		public int updatePublicKey(byte[] uploadData) {
			return -1;
		}

		public int ymodemPramasDownload(IICCardAppMsgReport report) {
			return -1;
		}
	}
}
