package com.symevan.utils;

public final class StringUtils {
	/** "a5" -> "10100101" */
	public static String convertHexToBinary(String hex) {
		String bits = Integer.toBinaryString(Integer.parseInt(hex.trim(), 16) & 0xFF);
		return "00000000".substring(bits.length()) + bits;
	}

	public static String convertBytesToHex(byte[] bytes) {
		if (bytes == null)
			return null;
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes)
			sb.append(String.format("%02X", b & 0xFF));
		return sb.toString();
	}

	public static byte[] convertHexToBytes(String hex) {
		hex = hex.replaceAll(" ", "");
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++)
			bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		return bytes;
	}
}
