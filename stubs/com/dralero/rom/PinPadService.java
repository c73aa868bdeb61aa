// Stand-in for the terminal ROM's PIN pad service, binder "dralero_device_pinpad" (DevicePinPadService).
package com.dralero.rom;

import android.os.RemoteException;

import com.dralero.dev.base.BinderRet;
import com.dralero.dev.error.DeviceErrorHandler;
import com.dralero.dev.pinpad.EDRSACmd;
import com.dralero.dev.pinpad.EDSCmd;
import com.dralero.dev.pinpad.GetMacCmd;
import com.dralero.dev.pinpad.GetPinCmd;
import com.dralero.dev.pinpad.IGetPinListener;
import com.dralero.dev.pinpad.IPinPad;
import com.dralero.dev.pinpad.IProduceTestCallBack;
import com.dralero.dev.pinpad.PINSignCmd;
import com.dralero.dev.pinpad.PinPadManager;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Key store and soft PIN pad with 3DES keys: main keys (plain, KCV checked), work keys (PIK 1, MAK 2, TDK 3)
 * encrypted under a main key, ANSI X9.19 MAC, TDK ECB encryption (option 0x00), ISO 9564 format 0 PIN block
 * (no PAN) under the last loaded PIK. A test types the PIN with {@link #press}. Key errors come back as PIN pad
 * device errors: 1 key missing, 3 check value wrong. Calls not listed here answer -1.
 */
public class PinPadService extends IPinPad.Stub {
	public static final int ERR_NO_KEY = 1;
	public static final int ERR_CHECK_VALUE = 3;
	private final Map<Integer, byte[]> mainKeys = new HashMap<Integer, byte[]>();
	private final Map<String, byte[]> workKeys = new HashMap<String, byte[]>();
	private byte[] lastPik;
	private IGetPinListener pinListener;
	private final StringBuilder digits = new StringBuilder();

	private static byte[] des3(int mode, byte[] key, byte[] data) {
		try {
			byte[] k24 = Arrays.copyOf(key, 24);
			System.arraycopy(key, 0, k24, 16, 8);
			Cipher c = Cipher.getInstance("DESede/ECB/NoPadding");
			c.init(mode, new SecretKeySpec(k24, "DESede"));
			return c.doFinal(data);
		} catch (GeneralSecurityException e) {
			throw new IllegalArgumentException(e);
		}
	}

	private static boolean kcvOk(byte[] key, byte[] kcv) {
		byte[] full = des3(Cipher.ENCRYPT_MODE, key, new byte[8]);
		return kcv == null || kcv.length == 0 || Arrays.equals(kcv, Arrays.copyOf(full, kcv.length));
	}

	@Override
	public synchronized int loadMainkey(int keyId, byte[] keyValue, byte[] checkValue) {
		if (!kcvOk(keyValue, checkValue)) {
			return SimCard.devError(1, ERR_CHECK_VALUE);
		}
		mainKeys.put(keyId, keyValue.clone());
		return 0;
	}

	@Override
	public synchronized int loadWorkKey(int keyType, int masterKeyId, int wkeyId, byte[] keyValue, byte[] checkValue) {
		byte[] mk = mainKeys.get(masterKeyId);
		if (mk == null) {
			return SimCard.devError(1, ERR_NO_KEY);
		}
		byte[] key = des3(Cipher.DECRYPT_MODE, mk, keyValue);
		if (!kcvOk(key, checkValue)) {
			return SimCard.devError(1, ERR_CHECK_VALUE);
		}
		workKeys.put(keyType + ":" + wkeyId, key);
		if (keyType == PinPadManager.WKEY_TYPE_PIK) {
			lastPik = key;
		}
		return 0;
	}

	@Override
	public synchronized BinderRet getMac(GetMacCmd cmd) {
		byte[] mak = workKeys.get("2:" + cmd.getKeyId());
		if (mak == null) {
			return new BinderRet(SimCard.devError(1, ERR_NO_KEY));
		}
		byte[] k1 = Arrays.copyOf(mak, 8);
		byte[] k2 = Arrays.copyOfRange(mak, 8, 16);
		byte[] data = cmd.getData();
		byte[] block = new byte[8];
		for (int off = 0; off < data.length; off += 8) {
			for (int i = 0; i < 8 && off + i < data.length; i++) {
				block[i] ^= data[off + i];
			}
			block = des3(Cipher.ENCRYPT_MODE, concatKey(k1), block);
		}
		block = des3(Cipher.DECRYPT_MODE, concatKey(k2), block);
		return new BinderRet(0, des3(Cipher.ENCRYPT_MODE, concatKey(k1), block), null);
	}

	private static byte[] concatKey(byte[] k) {
		return SimCard.concat(k, k);
	}

	@Override
	public synchronized BinderRet encryptData(byte[] in) {
		byte[] tdk = workKeys.get("3:" + in[1]);
		if (in[0] != 0x00 || (in.length - 2) % 8 != 0) {
			return new BinderRet(DeviceErrorHandler.ERROR_ARGS);
		}
		if (tdk == null) {
			return new BinderRet(SimCard.devError(1, ERR_NO_KEY));
		}
		return new BinderRet(0, des3(Cipher.ENCRYPT_MODE, tdk, Arrays.copyOfRange(in, 2, in.length)), null);
	}

	@Override
	public BinderRet getRandom() {
		byte[] r = new byte[8];
		new SecureRandom().nextBytes(r);
		return new BinderRet(0, r, null);
	}

	@Override
	public synchronized void getPin(GetPinCmd cmd, IGetPinListener listener) {
		pinListener = listener;
		digits.setLength(0);
	}

	/** The user presses a digit key on the soft PIN pad. */
	public void press(char digit) throws RemoteException {
		IGetPinListener l;
		int count;
		synchronized (this) {
			l = pinListener;
			digits.append(digit);
			count = digits.length();
		}
		if (l != null) {
			l.onInputChanged(count);
		}
	}

	@Override
	public void confirmGetPin() throws RemoteException {
		IGetPinListener l;
		byte[] block = null;
		synchronized (this) {
			l = pinListener;
			pinListener = null;
			if (lastPik != null && digits.length() >= 4 && digits.length() <= 12) {
				String field = String.format("%02d", digits.length()) + digits + "FFFFFFFFFFFFFF";
				byte[] plain = new byte[8];
				for (int i = 0; i < 8; i++) {
					plain[i] = (byte) Integer.parseInt(field.substring(2 * i, 2 * i + 2), 16);
				}
				block = des3(Cipher.ENCRYPT_MODE, lastPik, plain);
			}
		}
		if (l == null) {
			return;
		}
		if (block == null) {
			l.onFailed(lastPik == null ? SimCard.devError(1, ERR_NO_KEY) : DeviceErrorHandler.ERROR_ARGS, lastPik == null ? "no PIK" : "PIN length");
		} else {
			l.onSuccess(block);
		}
	}

	@Override
	public void cancelGetPin() throws RemoteException {
		IGetPinListener l;
		synchronized (this) {
			l = pinListener;
			pinListener = null;
		}
		if (l != null) {
			l.onCancel();
		}
	}

	@Override
	public BinderRet encrypt(byte[] data) {
		return new BinderRet(-1);
	}

	@Override
	public BinderRet encryptAndDecryptAndStorage(EDSCmd cmd) {
		return new BinderRet(-1);
	}

	@Override
	public BinderRet encryptAndDecryptRSA(EDRSACmd cmd) {
		return new BinderRet(-1);
	}

	@Override
	public BinderRet getAuthCode(byte[] requestCode) {
		return new BinderRet(-1);
	}

	@Override
	public BinderRet getPinVersion() {
		return new BinderRet(-1);
	}

	@Override
	public long getRTCTime() {
		return -1;
	}

	@Override
	public int loadEncryptedMainkey(int keyId, byte[] keyValue, byte[] checkValue) {
		return -1;
	}

	@Override
	public int loadKekEncryptedMainKey(byte keyType, byte keyId, byte keyDownloadID, byte[] keyValue, byte[] checkValue) {
		return -1;
	}

	@Override
	public int tekDownload(byte keyKekID, byte keyDownloadID, byte[] keyValue, byte[] checkValue) {
		return -1;
	}

	@Override
	public int loadSm4Mainkey(int keyType, int keyId, byte[] keyValue, byte[] checkValue) {
		return -1;
	}

	@Override
	public int loadSm4WorkKey(int keyType, int masterKeyId, int wkeyId, byte[] keyValue, byte[] checkValue) {
		return -1;
	}

	@Override
	public void produceTest(byte type, IProduceTestCallBack callback) throws RemoteException {
		callback.onFailed(-1, "no factory test");
	}

	@Override
	public BinderRet sendCmd(byte[] cmd) {
		return new BinderRet(-1);
	}

	@Override
	public int setSoftPinPadHeight(int pix) {
		return -1;
	}

	@Override
	public int setRTCTime(long time) {
		return -1;
	}

	@Override
	public int firmwareSignAuth(PINSignCmd cmd) {
		return -1;
	}
}
