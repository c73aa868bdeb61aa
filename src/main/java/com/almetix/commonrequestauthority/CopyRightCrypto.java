package com.almetix.commonrequestauthority;

import android.util.Base64;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 注册信息（copyRight）解密：Base64 文本，AES/ECB/PKCS5Padding，密钥为 MD5(key)
 */
public class CopyRightCrypto {

	/**
	 * @param copyRight 客户端注册信息
	 * @param key 本机授权密码（SharedPreferences "AppRegister" / "code_password"）
	 * @param flags android.util.Base64 的解码标志
	 * @return 注册信息 XML；无法解密时返回 null
	 */
	public static String decrypt(String copyRight, String key, int flags) {
		try {
			byte[] aesKey = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(aesKey, "AES"));
			return new String(cipher.doFinal(Base64.decode(copyRight, flags)), "UTF-8");
		} catch (Exception e) {
			return null;
		}
	}
}
