/*
 * Exposes PIN pad operations through one lazily created shared instance. Most key, MAC and crypto
 * calls hand their arguments to a PinPadHelper built from the base class's device and terminal
 * APIs. The int and OperationResult methods turn the helper's 0x9000 status word into 0, return
 * other codes unchanged, and use 2 for rejected parameters. PIN entry is asynchronous: startPinPad
 * stores a listener, registers a broadcast receiver on the application context and launches the
 * keypad screen by intent action. The receiver then reports key presses and one final result to
 * the listener, and unregisters itself after that result. updatePlainMainKey does not use the
 * helper and sends its commands straight through the terminal's transceive.
 */
package com.cylalix.smartpos.tysmartposapi.impl;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.cylalix.smartpos.tysmartposapi.OperationResult;
import com.cylalix.smartpos.tysmartposapi.base.BasePos;
import com.cylalix.smartpos.tysmartposapi.inner.helper.PinPadHelper;
import com.cylalix.smartpos.tysmartposapi.inner.model.CommandResponseData;
import com.cylalix.smartpos.tysmartposapi.inner.model.GetSignResponseEntity;
import com.cylalix.smartpos.tysmartposapi.inner.model.X500Principal;
import com.cylalix.smartpos.tysmartposapi.modules.pinpad.PinPadDevice;
import com.cylalix.smartpos.tysmartposapi.modules.pinpad.PinPadResult;
import com.cylalix.smartpos.tysmartposapi.modules.pinpad.PinPadResultListener;
import com.cylalix.smartpos.tysmartposapi.utils.GPMethods;
import com.cylalix.smartpos.tysmartposapi.utils.TYLog;

import java.util.ArrayList;
import java.util.Arrays;

public class PinPadDeviceImpl extends BasePos implements PinPadDevice {

	private final String TAG = "PinPadDeviceImpl";

	/**
	 * Replaced on every startPinPad call and never cleared here; the receiver reads it at delivery
	 * time, so events always go to the most recently supplied listener, and a null listener just
	 * drops them.
	 */
	private PinPadResultListener mListener;
	/**
	 * The receiver this instance last registered, or null. startPinPad unregisters the old one
	 * before registering a new one, and the receiver clears this field after a final result, so at
	 * most one receiver is tracked at a time.
	 */
	private BroadcastReceiver receiver;
	/**
	 * Broadcast action used both in the IntentFilter built by startPinPad and in the action check
	 * inside onReceive.
	 */
	public final String PINPAD = "com.cylalix.tysecuritypin.keyboard.result";

	private static PinPadDeviceImpl pinPadDevice;
	/**
	 * Final and assigned once in the constructor; the plain pass-through methods call it directly,
	 * while the status-mapping methods still guard against null.
	 */
	private final PinPadHelper mPinPadHelper;

	/**
	 * Creates the instance on the first call and returns the same object afterwards; the second
	 * null check inside the lock stops two threads that both saw null from constructing twice.
	 */
	public static PinPadDeviceImpl getInstance() {
		if (pinPadDevice == null) {
			synchronized (PinPadDeviceImpl.class) {
				if (pinPadDevice == null) {
					pinPadDevice = new PinPadDeviceImpl();
				}
			}
		}

		return pinPadDevice;
	}

	/**
	 * Private so that instances come only from getInstance; the helper is obtained from the
	 * BasePos device and terminal APIs at that moment.
	 */
	private PinPadDeviceImpl() {
		mPinPadHelper = PinPadHelper.getInstance(getDeviceApi(),
				getTerminalApi());
	}

	/**
	 * Inner, non-static class so that onReceive can read the outer mListener and clear the outer
	 * receiver field.
	 */
	class TYBroadcastReceiver extends BroadcastReceiver {

		/**
		 * Raw type codes carried in the broadcast's "type" extra. The final code reported to the
		 * listener is a separate value that onReceive derives from these.
		 */
		public final int PINPAD_SWITCH_FAILURE = -2;// 输密切屏失败

		public final int CONFIRM_WITH_PIN = -1;// 确认（回传密文）;对应;确认输入密码成功（有密文）
		public final int CONFIRM_WITHOUT_PIN = 0x14;// 确认（不回传密文）;对应;此交易无需输入密码，直接确认（无密文）
		public final int CANCEL = 0x15;// 取消
		public final int TIME_OUT = 0x16;// 超时
		public final int ON_CLICK = 0x17;// 按键按下
		public final int CANCEL_BROADCAST = 0x18;// 定制广播取消
		public final int EXCEPTION = -0xff;// 异常

		/**
		 * Extra keys read from the result broadcast: the event type, the encrypted PIN block
		 * string and the key-press count.
		 */
		public final String TYPE = "type";
		public final String PIN_BLOCK = "pinblock";
		public final String COUNT = "count";

		@Override
		public void onReceive(Context context, Intent intent) {
			if (PINPAD.equals(intent.getAction())) {
				// A broadcast without the type extra yields 0, which matches none of the codes
				// above, so it ends in the final branch as result code -3.
				int type = intent.getIntExtra(TYPE, 0);

				// Key presses are intermediate events: the listener gets the count and the
				// receiver stays registered for further broadcasts.
				if (type == ON_CLICK) {
					int count = intent.getIntExtra(COUNT, 0);
					TYLog.i(TAG, "count : " + count);
					if (mListener != null) {
						mListener.onKeyDown(count);
					}
				} else {
					// Maps the final event to a result code: CONFIRM_WITH_PIN gives 0 with the PIN
					// block, CONFIRM_WITHOUT_PIN gives 1, either cancel code gives -1, TIME_OUT
					// gives -2 (the PINPAD_SWITCH_FAILURE value), and anything else, EXCEPTION
					// included, gives -3.
					PinPadResult result = new PinPadResult();
					if (type == CONFIRM_WITH_PIN) {
						String pinBlock = intent.getStringExtra(PIN_BLOCK);

						result.setResultCode(0x00);
						result.setPinBlock(pinBlock);
					} else if (type == CONFIRM_WITHOUT_PIN) {
						result.setResultCode(0x01);
					} else if (type == CANCEL || type == CANCEL_BROADCAST) {
						result.setResultCode(-1);
					} else if (type == TIME_OUT) {
						result.setResultCode(PINPAD_SWITCH_FAILURE);
					} else {
						result.setResultCode(-0x03);
					}
					TYLog.i(TAG, "PinPadResult : " + result.toString());
					if (mListener != null) {
						mListener.onGetPinPadResult(result);
					}
					// After a final result the session is over, so this receiver unregisters
					// itself. The identity check keeps a newer receiver, registered by a later
					// startPinPad, stored in the field.
					if (receiver != null) {
						context.getApplicationContext().unregisterReceiver(
								this);
						if (receiver == this) {
							receiver = null;
						}
					}
				}
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.cylalix.smartpos.tysmartposapi.modules.pinpad.PinPadDevice#
	 * calculateMac(byte[], int, java.lang.Object[])
	 */
	@Override
	public OperationResult calculateMac(byte[] messagData, int algorithm,
			Object... desData) {
		// Empty or null message data returns status 2 without reaching the device. If the helper
		// returns nothing, the result keeps its default status.
		OperationResult result = new OperationResult();
		if (messagData == null || messagData.length == 0) {
			TYLog.e(TAG, "待计算数据为空");
			result.setStatusCode(2);
			return result;
		}

		String desDataHex = null;
		CommandResponseData responseData = null;
		// Only the first optional argument is used: a String is taken as hex text as it is, a
		// byte[] is turned into hex, and any other type leaves the value null.
		if (desData != null && desData.length > 0) {
			if (desData[0] instanceof String) {
				desDataHex = (String) desData[0];
			} else if (desData[0] instanceof byte[]) {
				desDataHex = GPMethods.bytesToHexString((byte[]) desData[0]);
			}
		}
		if (mPinPadHelper != null) {
			// The algorithm int is narrowed to a byte, so only its low eight bits reach the
			// helper; for example, 257 arrives as 1.
			responseData = mPinPadHelper.calculateMac(
					GPMethods.bytesToHexString(messagData), (byte) algorithm,
					desDataHex);
		}

		if (responseData != null) {
			int statusCode = responseData.getStatusCode();
			String mac = (String) responseData.getData();
			// On 0x9000 the MAC hex string is attached only when it is non-empty; the response
			// data must be a String or null for the cast above.
			if (statusCode == 0x9000) {
				result.setStatusCode(0);

				if (mac != null && mac.length() > 0) {
					result.setData(mac);
				}
			} else {
				result.setStatusCode(statusCode);
			}
		}
		return result;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.cylalix.smartpos.tysmartposapi.modules.pinpad.PinPadDevice#cancelPinPad
	 * ()
	 */
	@Override
	public void cancelPinPad() {
		// Only broadcasts the cancel action and leaves the receiver and listener as they are; the
		// session ends when a final result broadcast comes back to the receiver.
		Intent intent = new Intent();
		intent.setAction("com.cylalix.tysecuritypin.cancel");
		getContext().sendBroadcast(intent);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.cylalix.smartpos.tysmartposapi.modules.pinpad.PinPadDevice#decrypt(int,
	 * java.lang.String, byte[])
	 */
	@Override
	public byte[] decrypt(int algorithm, String aliasPrivateKey, byte[] input) {
		// Goes straight to the helper with no parameter checks and no status conversion; the same
		// holds for the other one-line pass-through methods below.
		return mPinPadHelper.decrypt(algorithm, aliasPrivateKey, input);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.cylalix.smartpos.tysmartposapi.modules.pinpad.PinPadDevice#deleteCertificate
	 * (int, java.lang.String)
	 */
	@Override
	public boolean deleteCertificate(int certificateType, String certificateID) {
		return mPinPadHelper.deleteCertificate(certificateType, certificateID);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.cylalix.smartpos.tysmartposapi.modules.pinpad.PinPadDevice#deleteKeyPair
	 * (java.lang.String)
	 */
	@Override
	public boolean deleteKeyPair(String aliasPrivateKey) {
		return mPinPadHelper.deleteKeyPair(aliasPrivateKey);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.cylalix.smartpos.tysmartposapi.modules.pinpad.PinPadDevice#dukptUpdateBDK
	 * (int, java.lang.String)
	 */
	@Override
	public int dukptUpdateBDK(int index, String enBDK) {
		// A null or empty encrypted BDK returns 2. Status 1 means the helper gave no response, 0
		// means 0x9000, and any other device code is returned unchanged.
		if (enBDK == null || enBDK.length() == 0) {
			TYLog.e(TAG, "dukptUpdateBDK params error !");
			return 2;
		}

		int status = 1;
		CommandResponseData data = null;
		if (mPinPadHelper != null) {
			data = mPinPadHelper.dukptUpdateBDK(index, enBDK);
		}

		if (data != null) {
			status = data.getStatusCode();
			if (status == 0x9000) {
				status = 0;
			}
		}

		return status;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.cylalix.smartpos.tysmartposapi.modules.pinpad.PinPadDevice#dukptUpdateIPEK
	 * (int, java.lang.String)
	 */
	@Override
	public int dukptUpdateIPEK(int index, String enIPEK) {
		if (enIPEK == null || enIPEK.length() == 0) {
			TYLog.e(TAG, "dukptUpdateIPEK params error !");
			return 2;
		}

		int status = 1;
		CommandResponseData data = null;
		// For any index other than 0, a key of exactly 32 characters is extended with eight '0'
		// characters, so 32 characters become 40; index 0 and other lengths are sent unchanged.
		if (index != 0 && enIPEK.length() == 32) {
			enIPEK = enIPEK + "00000000";
		}

		if (mPinPadHelper != null) {
			data = mPinPadHelper.dukptUpdateIPEK(index, enIPEK);
		}

		if (data != null) {
			status = data.getStatusCode();
			if (status == 0x9000) {
				status = 0;
			}
		}

		return status;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.cylalix.smartpos.tysmartposapi.modules.pinpad.PinPadDevice#dukptUpdateKSN
	 * (int, java.lang.String[])
	 */
	@Override
	public OperationResult dukptUpdateKSN(int index, String... ksn) {
		OperationResult result = new OperationResult();
		// Only a supplied first element is checked. A null or empty varargs array skips the check
		// and goes to the helper as it is.
		if (ksn != null && ksn.length > 0) {
			if (ksn[0] == null || ksn[0].length() == 0) {
				TYLog.e(TAG, "dukptUpdateKSN params error !");
				result.setStatusCode(2);
				return result;
			}
		}

		CommandResponseData data = null;
		if (mPinPadHelper != null) {
			data = mPinPadHelper.dukptUpdateKSN(index, ksn);
		}

		if (data != null) {
			int statusCode = data.getStatusCode();
			if (statusCode == 0x9000) {
				result.setStatusCode(0);
				// On success the response data is passed on through a String cast, unlike the
				// other methods, which skip empty values.
				result.setData((String) data.getData());
			} else {
				result.setStatusCode(statusCode);
			}
		}

		return result;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.cylalix.smartpos.tysmartposapi.modules.pinpad.PinPadDevice#encrypt(int,
	 * java.lang.String, byte[])
	 */
	@Override
	public byte[] encrypt(int algorithm, String aliasPrivateKey, byte[] input) {
		return mPinPadHelper.encrypt(algorithm, aliasPrivateKey, input);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.cylalix.smartpos.tysmartposapi.modules.pinpad.PinPadDevice#encryptData
	 * (int, byte[], int, byte[][])
	 */
	@Override
	public OperationResult encryptData(int keyIndex, byte[] data,
			int encryptMode, byte[]... ivParameter) {
		OperationResult result = new OperationResult();
		CommandResponseData responseData = null;

		if (data == null || data.length == 0) {
			TYLog.e(TAG, "encryptData params error!");
			result.setStatusCode(2);

			return result;
		} else {
			// Pad to a multiple of 8 bytes: 0x80 followed by zeros
			if ((data.length % 8) != 0) {
				int lengthSrc = data.length;
				// Rounds up to the next multiple of 8. For example, 13 bytes give 13 - 5 + 8 = 16,
				// with 0x80 at index 13 and zeros at 14 and 15. For 15 bytes the target is 16,
				// only the 0x80 byte is added, and the zero fill below is skipped.
				int lengthDest = lengthSrc - (lengthSrc % 8) + 8;
				// copyOf returns a new, zero-filled array, so the caller's array is never changed
				// by padding. Input that is already a multiple of 8 is sent as it is, with no
				// extra block.
				data = Arrays.copyOf(data, lengthDest);
				Arrays.fill(data, lengthSrc, lengthSrc + 1, (byte) 0x80);
				if (lengthDest > lengthSrc + 1) {
					lengthSrc += 1;
					Arrays.fill(data, lengthSrc, lengthDest, (byte) 0x00);
				}
			}
		}

		if (mPinPadHelper != null) {
			responseData = mPinPadHelper.encryptData(keyIndex, data,
					encryptMode, ivParameter);
		}

		if (responseData != null) {
			int statusCode = responseData.getStatusCode();
			String encData = (String) responseData.getData();
			if (statusCode == 0x9000) {
				result.setStatusCode(0);
				if (null != encData && encData.length() > 0) {
					TYLog.d(TAG, "encryptData = " + encData);
					result.setData(encData);
				}
			} else {
				result.setStatusCode(statusCode);
			}
		}

		return result;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.cylalix.smartpos.tysmartposapi.modules.pinpad.PinPadDevice#encryptKSN
	 * (java.lang.String, java.lang.String)
	 */
	@Override
	public OperationResult encryptKSN(String ksn, String mainKey) {
		OperationResult result = new OperationResult();
		if (ksn == null || ksn.length() == 0 || mainKey == null
				|| mainKey.length() == 0) {
			TYLog.e(TAG, "");
			result.setStatusCode(2);
			return result;
		}
		// getBytes encodes the characters in the platform charset rather than decoding hex, so
		// "AB" becomes the two bytes 0x41 0x42 before it reaches the helper.
		byte[] ksnBytes = ksn.getBytes();
		byte[] masterKeyBytes = mainKey.getBytes();
		CommandResponseData data = null;
		if (mPinPadHelper != null) {
			// Status handling matches the other OperationResult methods: 0x9000 becomes 0 with the
			// non-empty value attached, and other codes are copied.
			data = mPinPadHelper.getEncryptedUnionDefinedTerminalSN(ksnBytes,
					masterKeyBytes);
		}

		if (data != null) {
			int statusCode = data.getStatusCode();
			String value = (String) data.getData();
			if (statusCode == 0x9000) {
				result.setStatusCode(0);
				if (value != null && value.length() > 0) {
					result.setData(value);
				}
			} else {
				result.setStatusCode(statusCode);
			}
		}

		return result;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.cylalix.smartpos.tysmartposapi.modules.pinpad.PinPadDevice#generateCSR
	 * (java.lang.String,
	 * com.cylalix.smartpos.tysmartposapi.inner.model.X500Principal)
	 */
	@Override
	public byte[] generateCSR(String aliasPrivateKey, X500Principal principal) {
		return mPinPadHelper.generateCSR(aliasPrivateKey, principal);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.cylalix.smartpos.tysmartposapi.modules.pinpad.PinPadDevice#generateKeyPair
	 * (java.lang.String, int, int)
	 */
	@Override
	public void generateKeyPair(String aliasPrivateKey, int algorithm,
			int keysize) {
		mPinPadHelper.generateKeyPair(aliasPrivateKey, algorithm, keysize);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.cylalix.smartpos.tysmartposapi.modules.pinpad.PinPadDevice#getCertificate
	 * (int, java.lang.String, int)
	 */
	@Override
	public byte[] getCertificate(int certificateType, String certificateID,
			int encFormat) {
		return mPinPadHelper.getCertificate(certificateType, certificateID,
				encFormat);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.cylalix.smartpos.tysmartposapi.modules.pinpad.PinPadDevice#getEncPinblock
	 * (java.lang.String, int, byte, java.lang.String, java.lang.String)
	 */
	@Override
	public OperationResult getEncPinblock(String cardNo, int keymode,
			byte keyIndex, String tips, String externalPan) {
		OperationResult result = new OperationResult();
		CommandResponseData data = null;
		if (mPinPadHelper != null) {
			// The card number, key mode, index, tips and external PAN are passed unchecked;
			// whatever validation there is happens in the helper.
			data = mPinPadHelper.getEncPinblock(cardNo, keymode, keyIndex, tips,externalPan);
		}

		if (data != null) {
			int statusCode = data.getStatusCode();
			String pinBlock = (String) data.getData();
			if (statusCode == 0x9000) {
				result.setStatusCode(0);
				if (pinBlock != null && pinBlock.length() > 0) {
					result.setData(pinBlock);
				}
			} else {
				result.setStatusCode(statusCode);
			}
		}
		return result;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.cylalix.smartpos.tysmartposapi.modules.pinpad.PinPadDevice#getRandom()
	 */
	@Override
	public OperationResult getRandom() {
		OperationResult result = new OperationResult();
		CommandResponseData responseData = null;
		if (mPinPadHelper != null) {
			responseData = mPinPadHelper.getRandom();
		}

		if (responseData != null) {
			int statusCode = responseData.getStatusCode();
			String random = (String) responseData.getData();
			// The random value is attached only when non-empty, so a caller must check the data as
			// well as status 0.
			if (statusCode == 0x9000) {
				result.setStatusCode(0);
				if (null != random && random.length() > 0) {
					TYLog.d(TAG, "getRandom = " + random);
					result.setData(random);
				}
			} else {
				result.setStatusCode(statusCode);
			}
		}

		return result;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.cylalix.smartpos.tysmartposapi.modules.pinpad.PinPadDevice#getSignNum()
	 */
	@Override
	public GetSignResponseEntity getSignNum() {
		return mPinPadHelper.getSignNum();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.cylalix.smartpos.tysmartposapi.modules.pinpad.PinPadDevice#
	 * injectPrivateKey(byte[], int)
	 */
	@Override
	public boolean injectPrivateKey(byte[] privateKey, int encFormat) {
		return mPinPadHelper.injectPrivateKey(privateKey, encFormat);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.cylalix.smartpos.tysmartposapi.modules.pinpad.PinPadDevice#
	 * injectPublicKeyCertificate(java.lang.String, java.lang.String, byte[],
	 * int)
	 */
	@Override
	public boolean injectPublicKeyCertificate(String signedBy,
			String certificateId, byte[] bufCert, int encFormat) {
		return mPinPadHelper.injectPublicKeyCertificate(signedBy, certificateId,
				bufCert, encFormat);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.cylalix.smartpos.tysmartposapi.modules.pinpad.PinPadDevice#injectRootCertificate
	 * (int, java.lang.String, byte[], int)
	 */
	@Override
	public boolean injectRootCertificate(int certificateType,
			String certificateId, byte[] bufCert, int encFormat) {
		return mPinPadHelper.injectRootCertificate(certificateType,
				certificateId, bufCert, encFormat);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.cylalix.smartpos.tysmartposapi.modules.pinpad.PinPadDevice#queryCertificates
	 * (int)
	 */
	@Override
	public String[] queryCertificates(int certificateType) {
		return mPinPadHelper.queryCertificates(certificateType);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.cylalix.smartpos.tysmartposapi.modules.pinpad.PinPadDevice#releaseK21ScreenControl
	 * ()
	 */
	@Override
	public boolean releaseK21ScreenControl() {
		return mPinPadHelper.releaseK21ScreenControl();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.cylalix.smartpos.tysmartposapi.modules.pinpad.PinPadDevice#selectKeyGroup
	 * (int)
	 */
	@Override
	public int selectKeyGroup(int keySubIndex) {
		int status = 1;
		CommandResponseData data = null;
		// Negative sub-indexes return 2 before any device call. Zero and positive values are sent,
		// and 1 means the helper gave no response.
		if (keySubIndex < 0) {
			TYLog.d(TAG, "不支持的密钥索引");
			return 2;
		}

		if (mPinPadHelper != null) {
			data = mPinPadHelper.selectKeyGroup(keySubIndex);
		}

		if (data != null) {
			status = data.getStatusCode();
			if (status == 0x9000) {
				status = 0;
			}
		}

		return status;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.cylalix.smartpos.tysmartposapi.modules.pinpad.PinPadDevice#setEnAlgorithm
	 * (int)
	 */
	@Override
	public int setEnAlgorithm(int algorithm) {
		// No parameter check; 1 stands for a missing response and stays unless the helper returns
		// data.
		int status = 1;
		CommandResponseData data = null;
		if (mPinPadHelper != null) {
			data = mPinPadHelper.setEnAlgorithm(algorithm);
		}

		if (data != null) {
			status = data.getStatusCode();
			if (status == 0x9000) {
				status = 0;
			}
		}

		return status;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.cylalix.smartpos.tysmartposapi.modules.pinpad.PinPadDevice#setPinBlockFormat
	 * (int)
	 */
	@Override
	public int setPinBlockFormat(int format) {
		// Returns the helper's int as it is, without the 0x9000 to 0 conversion the methods around
		// it apply.
		return mPinPadHelper.setPinBlockFormat(format);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.cylalix.smartpos.tysmartposapi.modules.pinpad.PinPadDevice#startPinPad
	 * (android.os.Bundle,
	 * com.cylalix.smartpos.tysmartposapi.modules.pinpad.PinPadResultListener)
	 */
	@Override
	public void startPinPad(Bundle input, PinPadResultListener listener) {
		// Order matters. The listener is set first so that any broadcast reaches it, the old
		// receiver is removed so two receivers never report at once, and the new receiver is
		// registered before the keypad starts so that early results are caught.
		this.mListener = listener;
		if (receiver != null) {
			getContext().getApplicationContext().unregisterReceiver(receiver);
		}
		receiver = new TYBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(PINPAD);
		getContext().getApplicationContext().registerReceiver(receiver,
				intentFilter);

		Intent intent = new Intent("com.cylalix.tysecuritypin.keyboard.main");
		// Each value is copied from the Bundle by key; a missing string key gives null and a
		// missing boolean key gives false. A null Bundle throws before the keypad starts.
		intent.putExtra("cardNum", input.getString("cardNum"));
		intent.putExtra("amount", input.getString("amount"));
		intent.putExtra("timeout", input.getString("timeout"));
		intent.putExtra("random", input.getString("random"));
		intent.putExtra("minLen", input.getString("minLen"));
		intent.putExtra("maxLen", input.getString("maxLen"));
		intent.putExtra("merchant", input.getString("merchant"));
		intent.putExtra("isHasSound", input.getBoolean("isHasSound"));
		intent.putExtra("withDisplayBar", input.getBoolean("withDisplayBar"));
		intent.putExtra("withDisplayAmount", input.getBoolean("withDisplayAmount"));
		intent.putExtra("isOfflinePin", input.getBoolean("isOfflinePin"));
		intent.putExtra("", input.getByte(""));
		// An Activity context starts the keypad with request code 101. Any other context needs
		// FLAG_ACTIVITY_NEW_TASK, which Android requires to start an activity from outside an
		// Activity.
		if (getContext() instanceof Activity) {
			((Activity) getContext()).startActivityForResult(intent, 101);
		} else {
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			getContext().startActivity(intent);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.cylalix.smartpos.tysmartposapi.modules.pinpad.PinPadDevice#startPinPad
	 * (android.os.Bundle, java.util.ArrayList,
	 * com.cylalix.smartpos.tysmartposapi.modules.pinpad.PinPadResultListener)
	 */
	@Override
	public void startPinPad(Bundle input, ArrayList<Object> keyPosArr,
			PinPadResultListener listener) {
		// Same receiver handling as the other overload; it launches the custom keypad action and
		// also sends the key position list and a hint.
		this.mListener = listener;
		if (receiver != null) {
			getContext().getApplicationContext().unregisterReceiver(receiver);
		}
		receiver = new TYBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(PINPAD);
		getContext().getApplicationContext().registerReceiver(receiver,
				intentFilter);

		Intent intent = new Intent(
				"com.cylalix.tysecuritypin.keyboard.custom.main");
		// The raw cast satisfies the Parcelable list signature at compile time; each element must
		// really be Parcelable for the intent to be written when the activity starts.
		intent.putParcelableArrayListExtra("keyInfo",
				(ArrayList) keyPosArr);
		intent.putExtra("cardNum", input.getString("cardNum"));
		intent.putExtra("amount", input.getString("amount"));
		intent.putExtra("timeout", input.getString("timeout"));
		intent.putExtra("random", input.getString("random"));
		intent.putExtra("minLen", input.getString("minLen"));
		intent.putExtra("maxLen", input.getString("maxLen"));
		intent.putExtra("merchant", input.getString("merchant"));
		intent.putExtra("isHasSound", input.getBoolean("isHasSound"));
		intent.putExtra("withDisplayBar", input.getBoolean("withDisplayBar"));
		intent.putExtra("withDisplayAmount", input.getBoolean("withDisplayAmount"));
		intent.putExtra("isOfflinePin", input.getBoolean("isOfflinePin"));
		intent.putExtra("", input.getString(""));
		intent.putExtra("hint", input.getString("hint"));
		intent.putExtra("", input.getByte(""));
		if (getContext() instanceof Activity) {
			((Activity) getContext()).startActivityForResult(intent, 101);
		} else {
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			getContext().startActivity(intent);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.cylalix.smartpos.tysmartposapi.modules.pinpad.PinPadDevice#switchScreenControlToK21
	 * (java.lang.String[], int, int, int)
	 */
	@Override
	public boolean switchScreenControlToK21(String[] disOrder, int disMode,
			int minLen, int maxLen) {
		return mPinPadHelper.switchScreenControlToK21(disOrder, disMode,
				minLen, maxLen);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.cylalix.smartpos.tysmartposapi.modules.pinpad.PinPadDevice#updateMainKey
	 * (java.lang.String, java.lang.String)
	 */
	@Override
	public int updateMainKey(String mainkey, String checkData) {
		int result = 1;

		// The main key must be non-null with a trimmed length that is a multiple of 8, so 32
		// characters pass and 30 return 2. An empty string passes because 0 % 8 is 0, and the
		// untrimmed string is what gets sent.
		if (mainkey == null || mainkey.trim().length() % 8 != 0) {
			TYLog.d(TAG, "待更新主秘钥有误");
			return 2;
		}
		// The check data is optional here: null passes, but a supplied value must also have a
		// trimmed length that is a multiple of 8.
		if (checkData != null && checkData.trim().length() % 8 != 0) {
			TYLog.d(TAG, "待更新主秘钥有误");
			return 2;
		}

		CommandResponseData data = null;
		if (mPinPadHelper != null) {
			data = mPinPadHelper.updateMainKey(mainkey, checkData);
		}

		if (data != null) {
			result = data.getStatusCode();
			if (result == 0x9000) {
				result = 0;
			}
		}
		return result;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.cylalix.smartpos.tysmartposapi.modules.pinpad.PinPadDevice#updatePlainMainKey
	 * (java.lang.String)
	 */
	@Override
	public int updatePlainMainKey(String mainkey) {
		int status = 1;
		byte[] insData;
		String command;
		OperationResult data;

		// Only a key of exactly 32 characters is accepted; any other length, or null, returns 2.
		if (null == mainkey || mainkey.length() != 32) {
			return 2;
		}

		/* Step 1 */
		insData = new byte[]{};
		command = GPMethods.bytesToHexString(insData);
		// Here success means status 0x0000 from transceive, unlike the 0x9000 word used by the
		// helper-based methods; any failed step returns 1 and skips the steps after it.
		data = getPosTerminal().transceive(command);
		if (data.getStatusCode() != 0x0000) {
			return 1;
		}

		/* Step 2 */
		insData = new byte[]{};
		command = GPMethods.bytesToHexString(insData);
		data = getPosTerminal().transceive(command);
		if (data.getStatusCode() != 0x0000) {
			return 1;
		}

		/* Step 3 */
		insData = new byte[]{};
		// The key text is converted to bytes and placed after the instruction bytes in one command
		// buffer, so the key travels in the same transceive call as its instruction.
		byte[] desData = GPMethods.str2bytes(mainkey);

		byte[] dataTemp = new byte[insData.length + desData.length];

		System.arraycopy(insData, 0, dataTemp, 0, insData.length);
		System.arraycopy(desData, 0, dataTemp, insData.length, desData.length);

		command = GPMethods.bytesToHexString(dataTemp);
		data = getPosTerminal().transceive(command);
		if (data.getStatusCode() != 0x0000) {
			status = 1;
		} else {
			/* Step 4 */
			insData = new byte[]{};
			command = GPMethods.bytesToHexString(insData);
			data = getPosTerminal().transceive(command);
			if (data.getStatusCode() != 0x0000) {
				return 1;
			} else {
				status = 0;
			}
		}

		return status;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.cylalix.smartpos.tysmartposapi.modules.pinpad.PinPadDevice#updateTransKey
	 * (java.lang.String)
	 */
	@Override
	public int updateTransKey(String transKey) {
		int result = 1;

		// Same length rule as updateMainKey: the trimmed length must be a multiple of 8, and null
		// returns 2.
		if (transKey == null || transKey.trim().length() % 8 != 0) {
			TYLog.d(TAG, "");
			return 2;
		}

		CommandResponseData transData = null;
		if (mPinPadHelper != null) {
			transData = mPinPadHelper.updateTransKey(transKey);
		}

		if (transData != null) {
			result = transData.getStatusCode();
			if (result == 0x9000) {
				result = 0;
			}
		}

		return result;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.cylalix.smartpos.tysmartposapi.modules.pinpad.PinPadDevice#updateWorkKey
	 * (int, java.lang.String, java.lang.String)
	 */
	@Override
	public int updateWorkKey(int workType, String workKey, String checkValue) {
		int result = 1;
		// Unlike updateMainKey, the check value is required here, and a null check value returns 2
		// just as a malformed work key does.
		if (workKey == null || workKey.trim().length() % 8 != 0) {
			TYLog.d(TAG, "待更新工作秘钥有误");
			return 2;
		} else if (checkValue == null || checkValue.trim().length() % 8 != 0) {
			TYLog.d(TAG, "待更新工作秘钥有误");
			return 2;
		}

		CommandResponseData data = null;
		if (mPinPadHelper != null) {
			data = mPinPadHelper.updateWorkKey(workType, workKey, checkValue);
		}

		// 1 remains when the helper returns nothing, 0x9000 becomes 0, and any other device status
		// is returned unchanged to the caller.
		if (data != null) {
			result = data.getStatusCode();
			if (result == 0x9000) {
				result = 0;
			}
		}
		return result;
	}
}
