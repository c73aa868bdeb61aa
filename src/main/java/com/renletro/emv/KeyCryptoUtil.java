package com.renletro.emv;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * SM4-ECB decryption of a key sent encrypted under the current SM4 main key.
 */
public class KeyCryptoUtil {
    public static byte[] decrypt(byte[] data, byte[] key) throws Exception {
        Cipher c = Cipher.getInstance("SM4/ECB/NoPadding", new BouncyCastleProvider());
        c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "SM4"));
        return c.doFinal(data);
    }
}
