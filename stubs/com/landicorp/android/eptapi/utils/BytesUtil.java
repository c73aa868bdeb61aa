// Stand-in for com.landicorp.android.eptapi.utils.BytesUtil of Landi's ePTAPI SDK.
package com.landicorp.android.eptapi.utils;

import java.nio.charset.Charset;

public class BytesUtil {
    public static byte[] hexString2Bytes(String hex) {
        if (hex == null) return null;
        byte[] b = new byte[hex.length() / 2];
        for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        return b;
    }

    public static String bytes2HexString(byte[] b) {
        if (b == null) return null;
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02X", x & 0xFF));
        return sb.toString();
    }

    public static byte[] toGBK(String s) {
        return s == null ? null : s.getBytes(Charset.forName("GBK"));
    }

    /** ASCII bytes of a string. */
    public static byte[] toBytes(String s) {
        return s == null ? new byte[0] : s.getBytes(Charset.forName("US-ASCII"));
    }

    public static String fromBytes(byte[] b) {
        return b == null ? null : new String(b, Charset.forName("US-ASCII"));
    }
}
