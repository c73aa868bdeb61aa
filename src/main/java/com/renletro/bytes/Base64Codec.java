package com.renletro.bytes;

import android.util.Base64;

/**
 * Base64 with android.util.Base64 flags.
 */
public class Base64Codec {
    public static String encode(byte[] data, int flags) {
        return Base64.encodeToString(data, flags);
    }

    public static byte[] decode(String data, int flags) {
        return Base64.decode(data, flags);
    }
}
