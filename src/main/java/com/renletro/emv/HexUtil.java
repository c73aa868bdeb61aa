package com.renletro.emv;

/**
 * Hex/BCD helpers of the emv code: the reader's HexUtil plus the ranged forms the card and key code call.
 */
public class HexUtil extends com.renletro.icardreader.tools.HexUtil {

    public static String bytesToHex(byte[] b, int off, int len) {
        return toHexString(b, off, len);
    }

    public static String toHexString(byte[] b, int len) {
        return toHexString(b, 0, len);
    }

    public static String toHexString(byte[] b, int off, int len) {
        if (b == null) return "";
        StringBuilder sb = new StringBuilder();
        for (int i = off; i < off + len && i < b.length; i++) {
            sb.append(String.format("%02X", b[i] & 0xFF));
        }
        return sb.toString();
    }

    public static String toHex(byte[] b, int len) {
        return toHexString(b, 0, len);
    }

    public static String toHexRange(byte[] b, int off, int len) {
        return toHexString(b, off, len);
    }

    public static String rangeToHex(byte[] b, int off, int len) {
        return toHexString(b, off, len);
    }

    /** The first len hex digits of s as bytes; an odd count is padded with a trailing '0'. */
    public static byte[] hexToBytes(String s, int len) {
        String h = s.substring(0, len);
        if (h.length() % 2 != 0) h += "0";
        byte[] out = new byte[h.length() / 2];
        for (int i = 0; i < out.length; i++) {
            out[i] = (byte) Integer.parseInt(h.substring(2 * i, 2 * i + 2), 16);
        }
        return out;
    }

    /** Packed BCD of the first len digits of s, an odd count padded with a leading '0'. */
    public static byte[] toBcd(String s, int len) {
        String h = s.substring(0, len);
        if (h.length() % 2 != 0) h = "0" + h;
        return hexToBytes(h, h.length());
    }

    public static byte[] toBytes(String s, int len) {
        return toBcd(s, len);
    }

    public static void fill(byte[] b, byte v, int len) {
        for (int i = 0; i < len && i < b.length; i++) b[i] = v;
    }

    public static boolean containsByte(byte[] b, byte v) {
        if (b == null) return false;
        for (byte x : b) {
            if (x == v) return true;
        }
        return false;
    }

    /** True when a[aOff..aOff+len) equals b[bOff..bOff+len). */
    public static boolean matchRange(byte[] a, int aOff, byte[] b, int bOff, int len) {
        for (int i = 0; i < len; i++) {
            if (a[aOff + i] != b[bOff + i]) return false;
        }
        return true;
    }
}
