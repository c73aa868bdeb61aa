/*
 * Wraps PIN pad, MAC, DUKPT and key-management calls, most of which forward straight to DeviceApi,
 * together with RSA key and certificate storage kept as text files through TerminalApi. A key pair
 * is stored under its alias plus ".pub" (X.509 public key) and ".priv" (PKCS#8 private key) as hex
 * text. saveKeyPair writes these files and loadKeyPair reads them back, so generateKeyPair must
 * have run for an alias before decrypt can use it. Certificates are stored as alias plus ".crt".
 * getSignNum decodes the keypad's polled status reply into a GetSignResponseEntity that tells the
 * caller whether to poll again.
 */
package com.cylalix.smartpos.tysmartposapi.inner.helper;

import android.util.Log;

import com.cylalix.smartpos.tysmartposapi.inner.api.DeviceApi;
import com.cylalix.smartpos.tysmartposapi.inner.api.TerminalApi;
import com.cylalix.smartpos.tysmartposapi.inner.model.CommandResponseData;
import com.cylalix.smartpos.tysmartposapi.inner.model.GetSignResponseEntity;
import com.cylalix.smartpos.tysmartposapi.inner.model.X500Principal;
import com.cylalix.smartpos.tysmartposapi.utils.GPMethods;
import com.cylalix.smartpos.tysmartposapi.utils.TYLog;

import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class PinPadHelper {
	private final String TAG = getClass().getSimpleName();
	
	private final DeviceApi mDeviceApi;
	private final TerminalApi mTerminalApi;
	
	private static PinPadHelper mPinPadHelper;
	
	private PinPadHelper(DeviceApi deviceApi, TerminalApi terminalApi) {
		this.mDeviceApi = deviceApi;
		this.mTerminalApi = terminalApi;
	}
	
	/**
	 * Lazily creates the one shared instance. Only the arguments of the first call are kept, and
	 * later calls return that instance whatever APIs they pass.
	 */
	public static PinPadHelper getInstance(DeviceApi deviceApi, TerminalApi terminalApi) {
		if (mPinPadHelper == null) {
			synchronized (PinPadHelper.class) {
				if (mPinPadHelper == null) {
					mPinPadHelper = new PinPadHelper(deviceApi, terminalApi);
				}
			}
		}
		
		return mPinPadHelper;
	}
	
	/**
	 * Reads the two hex-text files written by saveKeyPair, turns them back into bytes with
	 * str2bytes and rebuilds an RSA pair. Any failure, such as a missing file or a malformed key,
	 * is printed and yields null rather than a half-built pair.
	 */
	private KeyPair loadKeyPair(String aliasPrivateKey) {
		KeyPair keyPair = null;
		try {			
			String pubKeyFileContent = mTerminalApi.loadSystemFile(aliasPrivateKey + ".pub");
			byte[] pubBuf = GPMethods.str2bytes(pubKeyFileContent);
			String privKeyFileContent = mTerminalApi.loadSystemFile(aliasPrivateKey + ".priv");
			byte[] privBuf = GPMethods.str2bytes(privKeyFileContent);
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			PublicKey publicKey = keyFactory.generatePublic(new X509EncodedKeySpec(pubBuf));
			PrivateKey privateKey = keyFactory.generatePrivate(new PKCS8EncodedKeySpec(privBuf));
			keyPair = new KeyPair(publicKey, privateKey);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return keyPair;
	}
	
	/**
	 * Stores the standard encodings (X.509 for the public key, PKCS#8 for the private key) as hex
	 * strings, the form loadKeyPair parses when it reads them back.
	 */
	private void saveKeyPair(String aliasPrivateKey, KeyPair keyPair) {
		PrivateKey privateKey = keyPair.getPrivate();
		PublicKey publicKey = keyPair.getPublic();
		
		X509EncodedKeySpec x509pubKeySpec = new X509EncodedKeySpec(publicKey.getEncoded());
		mTerminalApi.saveSystemFile(aliasPrivateKey + ".pub", GPMethods.bytesToHexString(x509pubKeySpec.getEncoded()));
		PKCS8EncodedKeySpec pkcs8KeySpec = new PKCS8EncodedKeySpec(privateKey.getEncoded());
		mTerminalApi.saveSystemFile(aliasPrivateKey + ".priv", GPMethods.bytesToHexString(pkcs8KeySpec.getEncoded()));
	}
	
	/**
	 * A null random number selects the call with an empty varargs array, so the device receives no
	 * random argument at all instead of a null entry.
	 */
	public CommandResponseData calculateMac(String macKeyIndex, int padType, String randomNum) {
		if (randomNum == null) {
			return mDeviceApi.calcMac(macKeyIndex, padType, new String[0]);
		} else {
			return mDeviceApi.calcMac(macKeyIndex, padType, randomNum);
		}
	}
	
	/**
	 * Decrypts with the private half of the stored pair, using RSA with PKCS#1 v1.5 padding. Null
	 * comes back both when the key files cannot be loaded and when decryption throws, for example
	 * when the ciphertext does not fit the key length.
	 */
	public byte[] decrypt(int version, String aliasPrivateKey, byte[] bufCipher) {
		byte[] bufPlain = null;
		KeyPair keyPair = loadKeyPair(aliasPrivateKey);
		if (keyPair == null) {
			return bufPlain;
		}
		
		try {
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.DECRYPT_MODE, keyPair.getPrivate());
			bufPlain = cipher.doFinal(bufCipher);
			TYLog.d(TAG, "decrypt: " + bufPlain.length + " bytes");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bufPlain;
	}
	
	/**
	 * Removes the same alias plus ".crt" file that the inject methods write and getCertificate
	 * reads.
	 */
	public boolean deleteCertificate(int certificateID, String aliasSource) {
		String fileName = aliasSource + ".crt";
		return mTerminalApi.deleteSystemFile(fileName);
	}
	
	/**
	 * True means both delete calls returned without throwing. The boolean each deleteSystemFile
	 * returns does not change the result, so a missing file still yields true.
	 */
	public boolean deleteKeyPair(String aliasKeyPair) {
		boolean ret = false;
		try {
			String pubKeyName = aliasKeyPair + ".pub";
			String priKeyName = aliasKeyPair + ".priv";
			mTerminalApi.deleteSystemFile(pubKeyName);
			mTerminalApi.deleteSystemFile(priKeyName);
			ret = true;			
		} catch (Exception e) {
			e.printStackTrace();
			ret = false;
		}
		return ret;
	}
	
	public CommandResponseData dukptUpdateBDK(int bdkType, String data) {
		return mDeviceApi.dukptUpdateBDK(bdkType, data);
	}
	
	public CommandResponseData dukptUpdateIPEK(int ipekType, String data) {
		return mDeviceApi.dukptUpdateIPEK(ipekType, data);
	}
	
	public CommandResponseData dukptUpdateKSN(int paramType, String... params) {
		return mDeviceApi.dukptUpdateKSN(paramType, params);
	}
	
	/**
	 * Builds one hex string from four parts in order: the alias length (width argument 2), the
	 * alias text as hex, the plaintext length (width argument 4) and the plaintext as hex. That
	 * string is converted to bytes and sent to the device, which performs the encryption itself.
	 */
	public byte[] encrypt(int version, String aliasPrivateKey, byte[] bufPlain) {
		String data1 = GPMethods.Int2HexStr(aliasPrivateKey.length(), 2) + GPMethods.str2HexStr(aliasPrivateKey)
						+ GPMethods.Int2HexStr(bufPlain.length, 4)
						+ GPMethods.bytesToHexString(bufPlain);
		byte[] params = GPMethods.str2bytes(data1);
		
		return mDeviceApi.encrypt(version, params);
	}
	
	public CommandResponseData encryptData(int modIndex, byte[] bufPlain, int calMode, byte[]... params) {
		return mDeviceApi.encryptData(modIndex, bufPlain, calMode, params);
	}
	
	public byte[] generateCSR(String aliasKeyPair, X500Principal subject) {
		return new byte[0];
	}
	
	public void generateKeyPair(String aliasKeyPair, int modulus, int mode) {
		// only 2048-bit RSA (algorithm 1) is supported; other values are logged but still attempted
		if (mode != 2048) {
			TYLog.w(TAG, "Unsupport keySize=" + mode);
		}
		if (modulus != 1) {
			TYLog.e(TAG, "Unsupport algorithm=" + modulus);
		}
		
		try {
			KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance("RSA");
			// The mode value is used as the RSA key size, so 2048 gives a 2048-bit pair. The pair
			// is written to storage only when generation succeeds, and failures are only printed.
			keyPairGenerator.initialize(mode);
			KeyPair keyPair = keyPairGenerator.generateKeyPair();
			saveKeyPair(aliasKeyPair, keyPair);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the stored certificate text as bytes in the platform default charset, mirroring the
	 * new String decoding in the inject methods.
	 */
	public byte[] getCertificate(int certificateID, String aliasCertSource, int mode) {
		String fileContent = mTerminalApi.loadSystemFile(aliasCertSource + ".crt");
		return fileContent.getBytes();
	}
	
	/**
	 * As in calculateMac, a null random selects the device overload without a random argument
	 * rather than passing null.
	 */
	public CommandResponseData getEncPinblock(String pin, int mode, byte p1, String random, String pan) {
		if (random == null) {
			return mDeviceApi.getEncPinblock(pin, mode, p1, pan);
		} else {
			return mDeviceApi.getEncPinblock(pin, mode, p1, random, pan);
		}
	}
	
	public CommandResponseData getEncryptedUnionDefinedTerminalSN(byte[] scatterLen, byte[] scatterFactor) {
		return mDeviceApi.getEncryptedUnionDefinedTerminalSN(scatterLen, scatterFactor);
	}
	
	public CommandResponseData getRandom() {
		return mDeviceApi.getRandom();
	}
	
	/**
	 * Polls the keypad once. A 4-byte reply is read as sign count, button ID and a two-byte status
	 * word, and a 2-byte reply as a bare status word. For example, bytes 03 05 89 00 give hex
	 * "03058900", button 5, result code "8900", needLoop 1 and sign count 3.
	 */
	public GetSignResponseEntity getSignNum() {
		GetSignResponseEntity responseEntity = new GetSignResponseEntity();

		byte[] rcv = mDeviceApi.getSignNum();
		byte[] data = rcv;

		// A null or empty reply returns an entity left at its defaults, before data[0] is read
		// below.
		if (data == null || data.length == 0) {
			return responseEntity;
		}
		String resp = GPMethods.bytesToHexString(data);
		Log.e("TAG", "command response: " + resp);
		if (data.length == 4) {
			responseEntity.setButtonID(data[1]);
			// Hex characters 4 to 8 are the last two bytes, which form the status word.
			responseEntity.setResCode(resp.substring(4, 8));
			// Status words 9000, 6985, 8004 and 8005 end the input and leave needLoop unset. Any
			// other word, including ones not listed, sets needLoop to 1 so the caller polls again.
			if (resp.startsWith("9000", 4)) {
				Log.d(TAG, "输入完成");
			} else if (resp.startsWith("6985", 4)) {
				Log.d(TAG, "使用条件不满足，还未打开键盘");
			} else if (resp.startsWith("8004", 4)) {
				Log.d(TAG, "输入超时");
			} else if (resp.startsWith("8005", 4)) {
				Log.d(TAG, "取消");
			} else {
				responseEntity.setNeedLoop(1);
				if (resp.startsWith("8900", 4)) {
					Log.d(TAG, "输入中");
				} else if (resp.startsWith("8902", 4)) {
					Log.d(TAG, "输入超过最大长度");
				} else if (resp.startsWith("8903", 4)) {
					Log.d(TAG, "输入不足最小长度");
				}
			}
		} else if (data.length == 2) {
			// 没有按键值。只有返回结果
			responseEntity.setResCode(resp);
			// A bare status word never sets needLoop, so even a code that would ask for polling in
			// a 4-byte reply ends the loop here.
			Log.d(TAG, "设备只返回了状态码");
			if (resp.equals("6985")) {
				Log.d(TAG, "使用条件不满足，还未打开键盘");
			} else if (resp.equals("8004")) {
				Log.d(TAG, "输入超时");
			} else if (resp.equals("8005")) {
				Log.d(TAG, "取消");
			}
		} else {
			Log.d(TAG, "未知的指令回复");
		}
		
		// Runs for every non-empty reply, so with a 2-byte reply the sign count is the first
		// status byte, for example 0x69 from 6985.
		responseEntity.setSignCount(data[0]);

		return responseEntity;
	}
	
	/**
	 * Decodes the bytes with the default charset and always writes them to the fixed file name
	 * client2048.pem, whatever mode is.
	 */
	public boolean injectPrivateKey(byte[] bufCipher, int mode) {
		String privKeyContent = new String(bufCipher);
		return mTerminalApi.saveSystemFile("client2048.pem", privKeyContent);
	}
	
	/**
	 * Stores the data under alias plus ".crt", the same naming injectRootCertificate uses, so a
	 * root certificate and a public-key certificate with one alias overwrite each other.
	 */
	public boolean injectPublicKeyCertificate(String alias, String aliasPrivateKey, byte[] certData, int format) {
		String fileName = alias + ".crt";
		String fileContent = new String(certData);
		return mTerminalApi.saveSystemFile(fileName, fileContent);
	}
	
	public boolean injectRootCertificate(int certificateID, String alias, byte[] certData, int format) {
		String fileName = alias + ".crt";
		String fileContent = new String(certData);
		return mTerminalApi.saveSystemFile(fileName, fileContent);
	}
	
	public String[] queryCertificates(int count) {
		return mTerminalApi.querySystemFile("");
	}
	
	public boolean releaseK21ScreenControl() {
		return mDeviceApi.releaseK21ScreenControl();
	}
	
	public CommandResponseData selectKeyGroup(int index) {
		return mDeviceApi.selectKeyGroup(index);
	}
	
	public CommandResponseData setEnAlgorithm(int algorithm) {
		return mDeviceApi.setEnAlgorithm(algorithm);
	}
	
	public int setPinBlockFormat(int format) {
		return mDeviceApi.setPinBlockFormat(format);
	}
	
	/**
	 * The position strings are concatenated exactly as given, so they have to be hex text that
	 * str2bytes can convert along with the hex bytes appended after them.
	 */
	public boolean switchScreenControlToK21(String[] position, int timeout, int minLen, int maxLen) {
		StringBuilder sb = new StringBuilder();
		for (String s: position) {
			sb.append(s);
		}
		// key positions followed by timeout, min and max length, one byte each
		sb.append(GPMethods.bytesToHexString(new byte[] { (byte) timeout }))
		.append(GPMethods.bytesToHexString(new byte[] { (byte) minLen }))
		.append(GPMethods.bytesToHexString(new byte[] { (byte) maxLen }));
		
		// Timeout, minLen and maxLen were each cast to byte, keeping only the low 8 bits, so a
		// timeout of 300 is sent as 44 (0x2C).
		return mDeviceApi.switchScreenControlToK21(GPMethods.str2bytes(sb.toString()));
	}
	
	public CommandResponseData updateMainKey(String mainKey, String checkValue) {
		return mDeviceApi.updateMainKey(mainKey, checkValue);
	}
	
	public CommandResponseData updateTransKey(String newTransKey) {
		return mDeviceApi.updateTransKey(newTransKey);
	}
	
	public CommandResponseData updateWorkKey(int workKeyType, String workKey, String checkflag) {
		// The key and the check flag go to the device as one concatenated string. A type not
		// listed returns null without any device call, and the status code is logged only for a
		// real response.
		String param = workKey + checkflag;
		CommandResponseData response;
		// 2 = PIN key, 0 = MAC key, 1 = track data key
		if (workKeyType == 2) {
			response = mDeviceApi.updatePIK(param);
		} else if (workKeyType == 0) {
			response = mDeviceApi.updateMAK(param);
		} else if (workKeyType == 1) {
			response = mDeviceApi.updateTDK(param);
		} else {
			response = null;
		}
		
		if (response != null) {
			Log.d(TAG, "update work key response code:" + GPMethods.Int2HexStr(response.getStatusCode(), 4));
		}
		
		return response;
	}
}
