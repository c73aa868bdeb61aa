package com.renletro.crypto;

import com.renletro.encoding.CardDecryptor;

import javax.crypto.Cipher;

/**
 * Cipher for reader firmware images (3DES/CBC as CardDecryptor, with a 16 or 24 byte key).
 * decrypt opens an encrypted firmware block; transform turns a block into the form the boot loader takes.
 */
public class BootCipher {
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
            return CardDecryptor.run(mode, data, key);
        } catch (Exception e) {
            return null;
        }
    }
}
