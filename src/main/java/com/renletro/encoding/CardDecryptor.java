package com.renletro.encoding;

import com.renletro.reader.Logger;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * Decrypts the card data the decode server returns with the app password (3DES/CBC, zero padded,
 * the same scheme as crypto.TripleDesCipher). Without a key the data is returned as it is.
 */
public class CardDecryptor {
    private static final byte[] IV = new byte[]{0, 1, 2, 3, 4, 5, 6, 7};

    public byte[] decrypt(byte[] data, byte[] key) {
        if (data == null || key == null || key.length == 0) {
            return data;
        }
        try {
            return run(Cipher.DECRYPT_MODE, data, key);
        } catch (Exception e) {
            Logger.logError("CardDecryptor", "decrypt err", e);
            return data;
        }
    }

    public static byte[] run(int mode, byte[] data, byte[] key) throws Exception {
        byte[] k = new byte[24];
        for (int i = 0; i < 24; i++) {
            k[i] = key[key.length >= 24 ? i : i % Math.min(16, key.length)];
        }
        byte[] in = data;
        if (in.length % 8 != 0) {
            in = new byte[(data.length + 7) / 8 * 8];
            System.arraycopy(data, 0, in, 0, data.length);
        }
        Cipher cipher = Cipher.getInstance("desede/CBC/NoPadding");
        cipher.init(mode, SecretKeyFactory.getInstance("desede").generateSecret(new DESedeKeySpec(k)), new IvParameterSpec(IV));
        return cipher.doFinal(in);
    }
}
