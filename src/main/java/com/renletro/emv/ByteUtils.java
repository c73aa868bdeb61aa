package com.renletro.emv;

/**
 * Byte helpers of the MAC code.
 */
public class ByteUtils {
    public static String toHex(byte[] b) {
        return HexUtil.toHexString(b, 0, b.length);
    }

    public static byte[] fromHex(String s) {
        return HexUtil.hexToBytes(s, s.length());
    }

    public static byte[] xor(byte[] a, byte[] b) {
        byte[] r = new byte[Math.min(a.length, b.length)];
        for (int i = 0; i < r.length; i++) r[i] = (byte) (a[i] ^ b[i]);
        return r;
    }

    /** Bytes from index from (inclusive) to to (exclusive). */
    public static byte[] subBytes(byte[] b, int from, int to) {
        return java.util.Arrays.copyOfRange(b, from, to);
    }

    public static String readString(byte[] b) {
        return new String(b);
    }
}
