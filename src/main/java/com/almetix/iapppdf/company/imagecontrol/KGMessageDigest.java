package com.almetix.iapppdf.company.imagecontrol;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 签章摘要（SHA-1），可多次 update 后 digest。
 */
public class KGMessageDigest {
	private final MessageDigest md;

	public KGMessageDigest() {
		try {
			md = MessageDigest.getInstance("SHA-1");
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	public void update(byte[] data) {
		md.update(data);
	}

	public byte[] digest() {
		return md.digest();
	}
}
