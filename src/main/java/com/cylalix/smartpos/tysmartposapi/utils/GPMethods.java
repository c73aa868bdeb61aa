package com.cylalix.smartpos.tysmartposapi.utils;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Hex, byte and DES helpers of the SDK. Hex output is lower case.
 */
public class GPMethods {

    public static String bytesToHexString(byte[] src) {
        return src == null ? "" : bytesToHexString(src, src.length);
    }

    /** hex of the first len bytes */
    public static String bytesToHexString(byte[] src, int len) {
        if (src == null || len <= 0) {
            return "";
        }
        StringBuilder sb = new StringBuilder(len * 2);
        for (int i = 0; i < len && i < src.length; i++) {
            sb.append(String.format("%02x", src[i] & 0xFF));
        }
        return sb.toString();
    }

    public static byte[] str2bytes(String hex) {
        if (hex == null) {
            return null;
        }
        hex = hex.trim();
        if (hex.length() % 2 != 0) {
            hex = "0" + hex;
        }
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            out[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return out;
    }

    /** value as upper-case hex, left padded with 0 to hexWidth characters */
    public static String Int2HexStr(int value, int hexWidth) {
        String s = Integer.toHexString(value).toUpperCase();
        StringBuilder sb = new StringBuilder();
        for (int i = s.length(); i < hexWidth; i++) {
            sb.append('0');
        }
        return sb.append(s).toString();
    }

    /** left pads s with 0 to nBytes bytes (2 * nBytes characters) */
    public static String paddingLeft0(String s, int nBytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = s.length(); i < nBytes * 2; i++) {
            sb.append('0');
        }
        return sb.append(s).toString();
    }

    /** big-endian unsigned value */
    public static int bytes2Int(byte[] b) {
        int v = 0;
        for (byte x : b) {
            v = (v << 8) | (x & 0xFF);
        }
        return v;
    }

    public static byte[] doXOR(byte[] a, byte[] b) {
        byte[] out = new byte[Math.min(a.length, b.length)];
        for (int i = 0; i < out.length; i++) {
            out[i] = (byte) (a[i] ^ b[i]);
        }
        return out;
    }

    /**
     * DES/3DES ECB without padding. keyHex of 8, 16 or 24 bytes; mode 0 encrypts, 1 decrypts.
     *
     * @return hex of the result, null on error
     */
    public static String desecb(String keyHex, String dataHex, int mode) {
        try {
            byte[] key = str2bytes(keyHex);
            byte[] k;
            String alg;
            if (key.length == 8) {
                k = key;
                alg = "DES";
            } else {
                k = new byte[24];
                System.arraycopy(key, 0, k, 0, 16);
                System.arraycopy(key, key.length == 24 ? 16 : 0, k, 16, 8);
                alg = "DESede";
            }
            Cipher c = Cipher.getInstance(alg + "/ECB/NoPadding");
            c.init(mode == 0 ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(k, alg));
            return bytesToHexString(c.doFinal(str2bytes(dataHex)));
        } catch (Exception e) {
            return null;
        }
    }

    /** hex of the string's bytes */
    public static String str2HexStr(String s) {
        return bytesToHexString(s.getBytes(Charset.forName("UTF-8")));
    }
}
