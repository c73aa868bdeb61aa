package com.almetix.iappsignature;

import android.content.Context;
import android.util.Log;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Enumeration;

/**
 * 软证书（PKCS#12 / PFX 文件）：读出私钥与证书，供 SignatureTask 的 SOF 模式签名
 */
public class PFXUtil {

	private static final String TAG = "PFXUtil";

	static PFXUtil instance;

	private Context context;
	PrivateKey privateKey;
	X509Certificate certificate;

	private PFXUtil(Context context) {
		this.context = context;
	}

	public static synchronized PFXUtil getInstance(Context context) {
		if (instance == null) {
			instance = new PFXUtil(context);
		}
		return instance;
	}

	/**
	 * @param path PFX 文件路径
	 * @param password PFX 密码
	 * @return 是否读出私钥与证书
	 */
	public boolean setPFXInfo(String path, String password) {
		privateKey = null;
		certificate = null;
		try {
			KeyStore store = KeyStore.getInstance("PKCS12");
			InputStream in = new FileInputStream(path);
			try {
				store.load(in, password.toCharArray());
			} finally {
				in.close();
			}
			Enumeration<String> aliases = store.aliases();
			while (aliases.hasMoreElements()) {
				String alias = aliases.nextElement();
				if (store.isKeyEntry(alias)) {
					privateKey = (PrivateKey) store.getKey(alias, password.toCharArray());
					certificate = (X509Certificate) store.getCertificate(alias);
					return true;
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "setPFXInfo error:" + e);
		}
		return false;
	}
}
