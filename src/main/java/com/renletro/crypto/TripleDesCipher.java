/*
 * Encrypts and decrypts strings with triple DES in CBC mode without cipher padding, using a key
 * given as a hex string and the fixed IV in iv. encrypt UTF-8-encodes the text, zero-fills it to a
 * multiple of 8 bytes and Base64-encodes the ciphertext. decrypt reverses these steps and cuts the
 * plaintext at the first zero byte, so text containing a NUL character does not survive the round
 * trip.
 */
package com.renletro.crypto;

import com.renletro.bytes.Base64Codec;
import com.renletro.reader.Logger;

import java.io.UnsupportedEncodingException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * TripleDES加密类
 * 3des Encryption Algorithm，java des 3des method use
 * 用来加密解密
 */
public class TripleDesCipher {

	/**
	 * Shared by encrypt and decrypt; CBC decryption inverts encryption only with the same IV.
	 */
	private final static byte[] iv = new byte[] { 0, 1, 2, 3, 4, 5, 6, 7 };

	/**
	 * 加密
	 * @param plainText 加密内容
	 * @param key 加密密钥（十六进制字符串）
	 * @return 编码后的密文
	 * @throws Exception 加密失败
	 */
	public static String encrypt(String plainText, String key) throws Exception {

		// DESedeKeySpec needs at least 24 key bytes, that is 48 hex characters, and uses the first
		// 24.
		byte[] cb = hexToBytes(key);

		byte[] textb = padToBlockSize(plainText);

		Logger.logDebug("keylen:" + cb.length);
		Logger.logDebug("textlen:" + textb.length);

		DESedeKeySpec spec = new DESedeKeySpec(cb);
		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("desede");
		SecretKey theKey = keyFactory.generateSecret(spec);

		// NoPadding requires an input length that is a multiple of 8, which padToBlockSize
		// guarantees.
		Cipher cipher = Cipher.getInstance("desede/CBC/NoPadding");

		IvParameterSpec ivSpec = new IvParameterSpec(iv);
		cipher.init(Cipher.ENCRYPT_MODE, theKey, ivSpec);
		byte[] result = cipher.doFinal(textb);
		int flags = 0;
		return Base64Codec.encode(result, flags);
	}

	/**
	 * 根据加密块零填充
	 * @param text 加密内容
	 * @return 返回填充后源
	 * @throws UnsupportedEncodingException
	 */
	public static byte[] padToBlockSize(String text)
			throws UnsupportedEncodingException {
		// Example: "abc" is 3 bytes and 3 % 8 = 3, so 5 zero bytes are added for 8 in total; a
		// length already divisible by 8, including 0, is returned unchanged.
		byte[] textb = text.getBytes("utf-8");

		if (textb.length % 8 != 0) {

			int numZeroBytes = 8 - (textb.length % 8);

			byte[] result = new byte[numZeroBytes + textb.length];

			int j = 0;

			for (; j < textb.length; j++)
				result[j] = textb[j];

			for (int k = 0; k < numZeroBytes; k++, j++) {
				Logger.logDebug("i===" + j);
				result[j] = new byte[] { 0 }[0];
			}
			return result;
		}
		return textb;
	}

	/**
	 * 截取到第一个零字节之前的内容
	 */
	public static byte[] trimAtNull(byte[] raw) {

		int i = 0;
		for (; i < raw.length; i++) {

			// Stops at the first zero byte; if there is none, the whole array is copied.
			if (raw[i] == new Byte("0").byteValue())
				break;
		}
		byte[] result = new byte[i];

		for (int j = 0; j < i; j++) {

			result[j] = raw[j];
		}
		return result;
	}

	/**
	 * 解密
	 * @param codeText 解密内容
	 * @param key 解密密钥（十六进制字符串）
	 * @return 解密后的明文
	 * @throws Exception 解密失败
	 */
	public static String decrypt(String codeText, String key) throws Exception {
		byte[] cb = hexToBytes(key);
		DESedeKeySpec spec = new DESedeKeySpec(cb);
		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("desede");
		SecretKey theKey = keyFactory.generateSecret(spec);
		javax.crypto.Cipher cipher = Cipher.getInstance("desede/CBC/NoPadding");
		IvParameterSpec ivSpec = new IvParameterSpec(iv);
		cipher.init(javax.crypto.Cipher.DECRYPT_MODE, theKey, ivSpec);

		// The Base64 text must decode to a multiple of 8 bytes, or doFinal throws.
		byte[] codeTextb = Base64Codec.decode(codeText, 0);

		byte[] plainText = cipher.doFinal(codeTextb);

		return new String(trimAtNull(plainText), "utf-8");
	}

	/**
	 * Parses two hex characters per byte through Integer.decode, so "1F" becomes 31; an odd
	 * trailing character is ignored, and a non-hex character throws NumberFormatException.
	 */
	private static byte[] hexToBytes(String hex) {

		int len = hex.length();

		byte[] bytes = new byte[len / 2];
		
		Logger.logInfo(len/2 +"");

		for (int i = 0; i < bytes.length; i++) {

			String s1 = hex.substring(i * 2, 2 * i + 1);
			String s2 = hex.substring(2 * i + 1, 2 * i + 2);

			bytes[i] = (byte) (0xff & (Integer.decode("0x" + s1 + s2).intValue()));
		}

		return bytes;
	}
}
