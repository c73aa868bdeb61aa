package com.renletro.crypto;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * Cipher for reader firmware images (3DES/CBC as TripleDesCipher, with a 16 or 24 byte key).
 * decrypt opens an encrypted firmware block; transform turns a block into the form the boot loader takes.
 */
public class BootCipher {
    private static final byte[] IV = new byte[]{0, 1, 2, 3, 4, 5, 6, 7};

    public byte[] decrypt(byte[] data, byte[] key) {
        return run(Cipher.DECRYPT_MODE, data, key);
    }

    public byte[] transform(byte[] data, byte[] key) {
        return run(Cipher.ENCRYPT_MODE, data, key);
    }

    private byte[] run(int mode, byte[] data, byte[] key) {
        if (data == null || key == null || key.length < 16) {
            return data;
        }
        try {
            byte[] k = new byte[24];
            for (int i = 0; i < 24; i++) {
                k[i] = key[key.length >= 24 ? i : i % 16];
            }
            byte[] in = data;
            if (in.length % 8 != 0) {
                in = new byte[(data.length + 7) / 8 * 8];
                System.arraycopy(data, 0, in, 0, data.length);
            }
            Cipher cipher = Cipher.getInstance("desede/CBC/NoPadding");
            cipher.init(mode, SecretKeyFactory.getInstance("desede").generateSecret(new DESedeKeySpec(k)), new IvParameterSpec(IV));
            return cipher.doFinal(in);
        } catch (Exception e) {
            return null;
        }
    }
}
