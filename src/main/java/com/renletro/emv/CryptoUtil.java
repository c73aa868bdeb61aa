package com.renletro.emv;

/**
 * Byte helpers of the unique-id MAC code.
 */
public class CryptoUtil {
    public static byte[] xor(byte[] a, byte[] b) {
        return ByteUtils.xor(a, b);
    }

    public static byte[] subBytes(byte[] b, int from, int to) {
        return ByteUtils.subBytes(b, from, to);
    }

    public static String toHexString(byte[] b) {
        return ByteUtils.toHex(b);
    }

    public static byte[] fromHexString(String s) {
        return ByteUtils.fromHex(s);
    }
}
