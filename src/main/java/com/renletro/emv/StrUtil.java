package com.renletro.emv;

/**
 * Display helpers for EMV logs.
 */
public class StrUtil {
    public static String toHexString(byte[] b) {
        return b == null ? "" : HexUtil.toHexString(b, 0, b.length);
    }

    public static String toHexString(byte[] b, boolean lower) {
        String s = toHexString(b);
        return lower ? s.toLowerCase() : s;
    }

    public static String formatTag(byte[] tag, boolean lower) {
        return toHexString(tag, lower);
    }

    public static String bytesToDisplay(byte[] b) {
        return toHexString(b);
    }

    public static String formatData(byte[] b) {
        return toHexString(b);
    }

    /** Expiry (YYMM) of an ASCII track-2: the 4 digits after the separator. */
    public static String extractExpireDate(String track2) {
        int d = separator(track2);
        return d < 0 || d + 5 > track2.length() ? null : track2.substring(d + 1, d + 5);
    }

    static int separator(String track2) {
        int d = track2.indexOf('=');
        return d >= 0 ? d : track2.toUpperCase().indexOf('D');
    }
}
