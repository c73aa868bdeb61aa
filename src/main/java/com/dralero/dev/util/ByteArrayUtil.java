package com.dralero.dev.util;

public class ByteArrayUtil {

	/** 取 src 从 off 开始的 len 个字节 */
	public static byte[] subArray(byte[] src, int off, int len) {
		byte[] out = new byte[len];
		System.arraycopy(src, off, out, 0, len);
		return out;
	}
}
