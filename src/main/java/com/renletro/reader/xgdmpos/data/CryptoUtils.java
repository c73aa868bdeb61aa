package com.renletro.reader.xgdmpos.data;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * MPOS 密钥运算：3DES/ECB，8 字节分组，不足补 0
 */
public class CryptoUtils {

    /**
     * @param message 明文
     * @param key     密钥所在数组
     * @param offset  密钥起始位置
     * @param length  密钥长度（8、16 或 24）
     */
    public static byte[] encrypt(byte[] message, byte[] key, int offset, int length) throws Exception {
        byte[] k = new byte[24];
        for (int i = 0; i < 24; i++) {
            k[i] = key[offset + i % length];
        }
        byte[] in = new byte[(message.length + 7) / 8 * 8];
        System.arraycopy(message, 0, in, 0, message.length);
        Cipher cipher = Cipher.getInstance("DESede/ECB/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(k, "DESede"));
        return cipher.doFinal(in);
    }
}
