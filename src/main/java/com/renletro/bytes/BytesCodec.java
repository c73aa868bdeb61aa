package com.renletro.bytes;

import com.renletro.encoding.HexUtils;

public class BytesCodec {
    /** upper-case hex of the bytes */
    public static String encode(byte[] data) {
        return data == null ? "" : HexUtils.toHexString(data, 0, 0, data.length);
    }
}
