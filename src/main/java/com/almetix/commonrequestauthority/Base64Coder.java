package com.almetix.commonrequestauthority;

/**
 * 可换码表的 Base64 编码：码表为 64 个字符加 1 个补位字符
 */
public class Base64Coder {

	private static String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/=";

	public void setAlphabet(String alphabet) {
		Base64Coder.alphabet = alphabet;
	}

	public static String encode(byte[] data) {
		StringBuilder sb = new StringBuilder((data.length + 2) / 3 * 4);
		for (int i = 0; i < data.length; i += 3) {
			int b = (data[i] & 0xff) << 16;
			if (i + 1 < data.length) b |= (data[i + 1] & 0xff) << 8;
			if (i + 2 < data.length) b |= data[i + 2] & 0xff;
			sb.append(alphabet.charAt(b >> 18 & 0x3f));
			sb.append(alphabet.charAt(b >> 12 & 0x3f));
			sb.append(i + 1 < data.length ? alphabet.charAt(b >> 6 & 0x3f) : alphabet.charAt(64));
			sb.append(i + 2 < data.length ? alphabet.charAt(b & 0x3f) : alphabet.charAt(64));
		}
		return sb.toString();
	}
}
