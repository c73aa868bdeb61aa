package com.renletro.emv;

import android.os.SystemProperties;

/**
 * Terminal-level helpers of the emv code: system properties, BER-TLV building/parsing, amount and PAN
 * formatting, and the transaction/pinpad session flags (its own: EmvManager.paused/busy are the EC load flags
 * that startTransfer sets and PbocController reads).
 */
public class TerminalControl {
    private static volatile boolean pinpadBusy;
    private static volatile boolean transferOpen;

    public static String getSystemProperty(String key, String def) {
        return SystemProperties.get(key, def);
    }

    public static void setProperty(String key, String value) {
        SystemProperties.set(key, value);
    }

    /** Parses the TLV at offset: {tag, value offset, value length}; null when it runs past the data. */
    public static short[] parseTlv(byte[] data, int offset) {
        int p = offset;
        if (data == null || p >= data.length) return null;
        int tag = data[p++] & 0xFF;
        if ((tag & 0x1F) == 0x1F) {
            if (p >= data.length) return null;
            tag = (tag << 8) | (data[p++] & 0xFF);
        }
        if (p >= data.length) return null;
        int len = data[p++] & 0xFF;
        if (len == 0x81) {
            if (p >= data.length) return null;
            len = data[p++] & 0xFF;
        } else if (len == 0x82) {
            if (p + 1 >= data.length) return null;
            len = ((data[p] & 0xFF) << 8) | (data[p + 1] & 0xFF);
            p += 2;
        }
        return new short[]{(short) tag, (short) p, (short) len};
    }

    public static short[] parseTlvHeader(byte[] data, int offset) {
        return parseTlv(data, offset);
    }

    /** Writes tag, length and src[srcOff..srcOff+len) at dst[dstOff]; returns the offset after it. */
    public static int putTlv(short tag, byte[] src, int srcOff, byte[] dst, int dstOff, int len) {
        byte[] t = tagToBytes(tag);
        System.arraycopy(t, 0, dst, dstOff, t.length);
        int p = dstOff + t.length;
        if (len > 0xFF) {
            dst[p++] = (byte) 0x82;
            dst[p++] = (byte) (len >> 8);
        } else if (len > 0x7F) {
            dst[p++] = (byte) 0x81;
        }
        dst[p++] = (byte) len;
        System.arraycopy(src, srcOff, dst, p, len);
        return p + len;
    }

    public static int copyBytes(short tag, byte[] src, int srcOff, byte[] dst, int dstOff, int len) {
        return putTlv(tag, src, srcOff, dst, dstOff, len);
    }

    public static byte[] tagToBytes(short tag) {
        int t = tag & 0xFFFF;
        return t > 0xFF ? new byte[]{(byte) (t >> 8), (byte) t} : new byte[]{(byte) t};
    }

    public static byte[] tagToHex(short tag) {
        return tagToBytes(tag);
    }

    /** Amount in cents as the kernel takes it: 12 digits. */
    public static String formatAmount(String cents) {
        return leftPad(cents, 12);
    }

    /** Balance in cents for display: "12.34". */
    public static String formatBalance(long cents) {
        return String.format("%d.%02d", cents / 100, cents % 100);
    }

    public static String formatLength(String s, int len) {
        return leftPad(s, len);
    }

    public static String leftPad(String s, int len) {
        StringBuilder sb = new StringBuilder();
        for (int i = s.length(); i < len; i++) sb.append('0');
        return sb.append(s).toString();
    }

    /** PAN out of a track 2 or 5A hex string: up to the separator, without the 'F' padding. */
    public static String trimPan(String hex) {
        String s = hex.toUpperCase();
        int d = s.indexOf('D');
        if (d < 0) d = s.indexOf('=');
        if (d >= 0) s = s.substring(0, d);
        while (s.endsWith("F")) s = s.substring(0, s.length() - 1);
        return s;
    }

    /** The digits of a BCD number written as hex (the PAN of tag 5A): without the 'F' padding. */
    public static String hexToAscii(String hex) {
        return trimPan(hex);
    }

    /** Terminals whose pinpad layout is 96 bytes (8 rows of 12) instead of 104; the SP version names the model. */
    public static boolean isSmallKeypadModel(String spVersion) {
        return spVersion != null && spVersion.contains("W9110");
    }

    public static void open() {
        transferOpen = true;
    }

    public static void close() {
        transferOpen = false;
    }

    public static void reset() {
        transferOpen = false;
        pinpadBusy = false;
    }

    public static void prepare() {
        pinpadBusy = true;
    }

    public static void releasePinpad() {
        pinpadBusy = false;
    }

    public static boolean isPinpadBusy() {
        return pinpadBusy;
    }
}
