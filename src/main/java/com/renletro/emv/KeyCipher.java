package com.renletro.emv;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decrypts a hex key sent encrypted under another (hex) key: mode 1 3DES-ECB, otherwise DES-ECB.
 */
public class KeyCipher {
    public static String decrypt(String data, String key, int mode) throws Exception {
        byte[] k = HexUtil.hexToBytes(key, key.length());
        Cipher c;
        if (mode == 1) {
            byte[] k24 = new byte[24];
            System.arraycopy(k, 0, k24, 0, 16);
            System.arraycopy(k, 0, k24, 16, 8);
            if (k.length == 24) k24 = k;
            c = Cipher.getInstance("DESede/ECB/NoPadding");
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(k24, "DESede"));
        } else {
            c = Cipher.getInstance("DES/ECB/NoPadding");
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(k, 0, 8, "DES"));
        }
        byte[] out = c.doFinal(HexUtil.hexToBytes(data, data.length()));
        return HexUtil.toHexString(out, 0, out.length);
    }
}
