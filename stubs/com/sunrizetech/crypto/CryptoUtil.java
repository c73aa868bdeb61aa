// Stand-in for com.sunrizetech.crypto.CryptoUtil of the mPOS SDK: rasDecrypt opens the licence token (RSA, the
// vendor's key) into {"funcs":[...]}. The vendor's key does not exist here, so no token opens: it answers null.
package com.sunrizetech.crypto;

public class CryptoUtil {
    public static byte[] rasDecrypt(byte[] token) {
        return null;
    }
}
