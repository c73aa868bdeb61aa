package com.symevan.ble;

public final class Utils {
	public static String bytesToHexString(byte[] bytes) {
		if (bytes == null || bytes.length == 0)
			return null;
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes)
			sb.append(String.format("%02x", b & 0xFF));
		return sb.toString();
	}
}
