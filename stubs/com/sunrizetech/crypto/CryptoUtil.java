// Stand-in for the vendor's licence-token decryptor (com.sunrizetech.crypto, RSA with the vendor's key).
// The vendor key is not available, so no token decrypts: the mPOS licence check then refuses (-32).
package com.sunrizetech.crypto;

public class CryptoUtil {
    public static byte[] rasDecrypt(byte[] token) {
        return null;
    }
}
