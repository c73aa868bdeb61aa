package com.renletro.reader.xgdmpos.data;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts a message for the mPOS with the key bytes key[off, off + len): DES for 8 bytes, 3DES for 16 or 24,
 * ECB, zero padded to 8 bytes.
 */
public class CryptoUtils {
    public static byte[] encrypt(byte[] message, byte[] key, int off, int len) throws Exception {
        byte[] k;
        String alg;
        if (len == 8) {
            k = new byte[8];
            System.arraycopy(key, off, k, 0, 8);
            alg = "DES";
        } else {
            k = new byte[24];
            for (int i = 0; i < 24; i++) k[i] = key[off + (len >= 24 ? i : i % 16)];
            alg = "DESede";
        }
        byte[] in = new byte[(message.length + 7) / 8 * 8];
        System.arraycopy(message, 0, in, 0, message.length);
        Cipher c = Cipher.getInstance(alg + "/ECB/NoPadding");
        c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(k, alg));
        return c.doFinal(in);
    }
}
