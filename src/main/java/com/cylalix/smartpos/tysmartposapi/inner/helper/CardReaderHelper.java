/*
 * Wraps a DeviceApi for card reader work: opening and closing the magnetic-stripe, IC and
 * contactless channels, IC and PSAM power and APDU exchange, Mifare block, value and Ultralight
 * operations, and track data. Many methods narrow int arguments to bytes, and most return the
 * device's CommandResponseData as is; only openReader and closeReader interpret status codes,
 * treating 0x9000 as success. The TerminalApi serves only to register the card-searched listener.
 */
package com.cylalix.smartpos.tysmartposapi.inner.helper;

import com.cylalix.smartpos.emv.function.EmvTerminalImpl;
import com.cylalix.smartpos.tysmartposapi.ccid.listener.TYCardSearchedListener;
import com.cylalix.smartpos.tysmartposapi.inner.api.DeviceApi;
import com.cylalix.smartpos.tysmartposapi.inner.api.TerminalApi;
import com.cylalix.smartpos.tysmartposapi.inner.model.CardInfo;
import com.cylalix.smartpos.tysmartposapi.inner.model.CommandResponseData;
import com.cylalix.smartpos.tysmartposapi.utils.TYLog;

public class CardReaderHelper {

	private final String TAG = getClass().getSimpleName();

	private static CardReaderHelper mCardReaderHelper;

	private final DeviceApi mDeviceApi;

	private final TerminalApi mTerminalApi;

	private CardReaderHelper(DeviceApi aDeviceApi, TerminalApi aTerminalApi) {
		this.mDeviceApi = aDeviceApi;
		this.mTerminalApi = aTerminalApi;
	}

	/**
	 * Arguments on later calls are ignored once the instance exists.
	 */
	public static CardReaderHelper getInstance(DeviceApi aDeviceApi, TerminalApi aTerminalApi) {
		if (mCardReaderHelper == null) {
			synchronized (CardReaderHelper.class) {
				if (mCardReaderHelper == null) {
					mCardReaderHelper = new CardReaderHelper(aDeviceApi, aTerminalApi);
				}
			}
		}
		return mCardReaderHelper;
	}

	public CommandResponseData active() {
		return mDeviceApi.nfcActive();
	}

	public CommandResponseData closePSAMCard(int aSlotId){
		return mDeviceApi.closePSAMCard(aSlotId);
	}

	/**
	 * Closes each requested channel in the order stripe, IC, contactless and returns true if at
	 * least one of them answered 0x9000; a failure after an earlier success does not turn the
	 * result back to false, and a call that requests no channel returns false.
	 */
	public boolean closeReader(boolean isCloseMCC, boolean isCloseIC, boolean isCloseNFC) {
		boolean isSuccess = false;
		CommandResponseData response = null;
		if (isCloseMCC) {
			if (mDeviceApi != null) {
				response = mDeviceApi.closeMsc();
				TYLog.d(TAG, "关闭磁条卡通道:" + (response == null ? "null" : response.getStatusCode()));
			}
			// 0x9000 is the ISO 7816 normal-completion status word.
			if (response != null && response.getStatusCode() == 0x9000) {
				isSuccess = true;
			} else {
				TYLog.e(TAG, "关闭磁条卡通道失败");
			}
		}
		if (isCloseIC) {
			if (mDeviceApi != null) {
				response = mDeviceApi.closeIC();
				TYLog.d(TAG, "关闭IC卡通道:" + (response == null ? "null" : response.getStatusCode()));
			}
			if (response != null && response.getStatusCode() == 0x9000) {
				isSuccess = true;
			} else {
				TYLog.e(TAG, "关闭IC卡通道失败");
			}
		}
		if (isCloseNFC) {
			if (mDeviceApi != null) {
				response = mDeviceApi.closeNFC();
				TYLog.d(TAG, "关闭NFC通道:" + (response == null ? "null" : response.getStatusCode()));
			}
			if (response != null && response.getStatusCode() == 0x9000) {
				isSuccess = true;
			} else {
				TYLog.e(TAG, "关闭非接卡通道失败");
			}
		}
		return isSuccess;
	}

	public CommandResponseData decreaseValue(int mode, int addr, int valueBlock) {
		// Packs the int little-endian into four bytes, low byte first: 300 (0x0000012C) becomes
		// {0x2C, 0x01, 0x00, 0x00}; mode and addr keep only their low eight bits.
		return mDeviceApi.decreaseValue((byte) mode, (byte) addr, new byte[] { (byte) valueBlock, (byte) (valueBlock >> 8), (byte) (valueBlock >> 16), (byte) (valueBlock >> 24) });
	}

	/**
	 * 获取非接触式卡片返回的ATR
	 */
	public CommandResponseData getRfCardATR(){
		return mDeviceApi.getRfCardATR();
	}

	public CommandResponseData halt() {
		return mDeviceApi.nfcHalt();
	}

	public CommandResponseData increaseValue(int mode, int addr, int valueBlock) {
		// Uses the same four-byte little-endian packing as decreaseValue.
		return mDeviceApi.increaseValue((byte) mode, (byte) addr, new byte[] { (byte) valueBlock, (byte) (valueBlock >> 8), (byte) (valueBlock >> 16), (byte) (valueBlock >> 24) });
	}

	public CommandResponseData isCardExists() {
		// Always passes 0 as the byte argument.
		return mDeviceApi.isCardExists((byte) 0);
	}

	public CommandResponseData openPSAMCard(int aSlotId){
		return mDeviceApi.openPSAMCard(aSlotId);
	}

	/**
	 * Opens the requested channels in the order stripe, IC, contactless; the first one that gives
	 * no response or does not answer 0x9000 makes it close all three channels and return false.
	 * When no channel is requested, it returns true without calling the device.
	 */
	public boolean openReader(boolean isOpenMCC, boolean isOpenIC, boolean isOpenNFC) {
		// Both EMV interface flags are cleared on every call, before any channel is opened, even
		// if opening then fails.
		EmvTerminalImpl.isRF=false;
		EmvTerminalImpl.isIC=false;
		CommandResponseData response = null;
		if (isOpenMCC) {
			if (mDeviceApi != null) {
				response = mDeviceApi.openMsc();
				TYLog.d(TAG, "打开磁条卡通道:" + (response == null ? "null" : response.getStatusCode()));
			}
			if (response == null || response.getStatusCode() != 0x9000) {
				// All three channels are closed, not just those opened so far, so channels left
				// open by earlier calls are shut as well.
				closeReader(true, true, true);
				return false;
			}
		}
		if (isOpenIC) {
			if (mDeviceApi != null) {
				response = mDeviceApi.openIC();
				TYLog.d(TAG, "打开IC卡通道:" + (response == null ? "null" : response.getStatusCode()));
			}
			if (response == null || response.getStatusCode() != 0x9000) {
				closeReader(true, true, true);
				return false;
			}
		}
		if (isOpenNFC) {
			if (mDeviceApi != null) {
				response = mDeviceApi.openNFC();
				TYLog.d(TAG, "打开NFC通道:" + (response == null ? "null" : response.getStatusCode()));
			}
			if (response == null || response.getStatusCode() != 0x9000) {
				closeReader(true, true, true);
				return false;
			}
		}
		return true;
	}

	/**
	 * Like powerOn and isCardExists, passes a fixed 0 byte to the device call.
	 */
	public CommandResponseData powerOff() {
		return mDeviceApi.icPowerOff((byte) 0);
	}

	public CommandResponseData powerOn() {
		return mDeviceApi.icPowerOn((byte) 0);
	}

	public CommandResponseData readBlock(int mode, int addr) {
		return mDeviceApi.readBlock((byte) mode, (byte) addr);
	}

	public CommandResponseData readMifareUltralightCard(int pageAddress) {
		return mDeviceApi.readMifareUltralightCard((byte) pageAddress);
	}

	public CommandResponseData readValue(int mode, int addr) {
		return mDeviceApi.readValue((byte) mode, (byte) addr);
	}

	public void setCardSearchedListener(final TYCardSearchedListener aCardSearchedListener) {
		mTerminalApi.setCardSearchedListener(aCardSearchedListener);
	}

	public CommandResponseData subCommonEncTrack2Data(String aPan, String aExpiry) {
		// The PAN and expiry strings go unchanged to the device method spelled encrytedTrack2Data.
		return mDeviceApi.encrytedTrack2Data(aPan, aExpiry);
	}

	public CardInfo subCommonGetMscData(String aText, byte aMode) {
		// A null aText selects the no-argument getMscData overload; any other text, including an
		// empty one, goes to the one-argument form.
		if (aText == null) {
			return mDeviceApi.getMscData();
		} else {
			return mDeviceApi.getMscData(aText);
		}
	}

	public CommandResponseData transmitIC(byte[] commond) {
		return mDeviceApi.transmitIC(commond);
	}

	public CommandResponseData transmitPSAM(int aSlotId,byte[] commond){
		return mDeviceApi.transmitPSAM(aSlotId,commond);
	}

	public CommandResponseData transmitRF(byte[] commond) {
		return mDeviceApi.transmitRF(commond);
	}

	public CommandResponseData verifyKey(int aSector, byte[] aPassword, int aType) {
		// The order changes here: the key type is passed before the password, unlike in this
		// method's own parameter list.
		return mDeviceApi.verifyKey((byte) aSector, (byte) aType, aPassword);
	}

	public CommandResponseData writeBlock(int mode, int addr, byte[] indata) {
		return mDeviceApi.writeBlock((byte) mode, (byte) addr, indata);
	}

	public CommandResponseData writeMifareUltralightCard(int pageAddress, byte[] writeData) {
		return mDeviceApi.writeMifareUltralightCard((byte) pageAddress, writeData);
	}

	public CommandResponseData writeValue(int mode, int addr, byte[] indata) {
		return mDeviceApi.writeValue((byte) mode, (byte) addr, indata);
	}

}
