package com.renletro.image;

import android.util.Base64;

/**
 * Decodes the Base64 photo the decode server sends.
 */
public class ImageDecoder {
    public static byte[] decode(String picture) {
        return picture == null ? null : Base64.decode(picture, Base64.DEFAULT);
    }
}
