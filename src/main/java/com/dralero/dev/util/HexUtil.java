package com.dralero.dev.util;

public class HexUtil {

	/**
	 * 十六进制字符串转字节数组, 如 "9F06" -> {0x9F, 0x06}
	 */
	public static byte[] hexStringToByte(String hex) {
		byte[] out = new byte[hex.length() / 2];
		for (int i = 0; i < out.length; i++) {
			out[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return out;
	}
}
