package com.renletro.emv;

/**
 * ASCII hex digits &lt;-&gt; packed BCD conversions used by the EMV parameter and field-55 code.
 */
public class BytesUtil {

    private static int nibble(byte c) {
        return Character.digit((char) c, 16) & 0x0F;
    }

    /** Packs len ASCII hex digits of ascii[off..] into out[outOff..]; an odd count is padded on the right
     * (or on the left when rightAlign). */
    public static void asciiToBcd(byte[] ascii, int off, int len, byte[] out, int outOff, boolean rightAlign) {
        int pad = len % 2 != 0 && rightAlign ? 1 : 0;
        for (int i = 0; i < (len + 1) / 2; i++) {
            int hi = 2 * i - pad, lo = hi + 1;
            int h = hi >= 0 && hi < len ? nibble(ascii[off + hi]) : 0;
            int l = lo >= 0 && lo < len ? nibble(ascii[off + lo]) : 0;
            out[outOff + i] = (byte) (h << 4 | l);
        }
    }

    public static byte[] asciiToBcd(byte[] ascii, int off, int len, boolean rightAlign) {
        byte[] out = new byte[(len + 1) / 2];
        asciiToBcd(ascii, off, len, out, 0, rightAlign);
        return out;
    }

    public static byte[] encodeBytes(byte[] ascii, int off, int len, boolean rightAlign) {
        return asciiToBcd(ascii, off, len, rightAlign);
    }

    /** Expands bcd[off..] into asciiLen hex digits at out[outOff..]. */
    public static void bcdToAscii(byte[] bcd, int off, byte[] out, int outOff, int asciiLen, boolean upper) {
        String digits = upper ? "0123456789ABCDEF" : "0123456789abcdef";
        for (int i = 0; i < asciiLen; i++) {
            int b = bcd[off + i / 2] & 0xFF;
            out[outOff + i] = (byte) digits.charAt(i % 2 == 0 ? b >> 4 : b & 0x0F);
        }
    }

    public static void copyBytes(byte[] bcd, int off, byte[] out, int outOff, int asciiLen, boolean upper) {
        bcdToAscii(bcd, off, out, outOff, asciiLen, upper);
    }

    public static byte[] unpackBcd(byte[] bcd, int off, int asciiLen, boolean upper) {
        byte[] out = new byte[asciiLen];
        bcdToAscii(bcd, off, out, 0, asciiLen, !upper);
        return out;
    }

    public static String bcdToString(byte[] b, int len) {
        return HexUtil.toHexString(b, 0, len);
    }

    public static String toHexString(byte[] b, int len) {
        return HexUtil.toHexString(b, 0, len);
    }
}
