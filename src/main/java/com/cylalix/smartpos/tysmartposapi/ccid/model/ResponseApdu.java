package com.cylalix.smartpos.tysmartposapi.ccid.model;

import java.util.Arrays;

/**
 * Response APDU: data followed by the status word SW1 SW2.
 */
public class ResponseApdu {
    private final byte[] bytes;

    public ResponseApdu(byte[] bytes) {
        this.bytes = bytes;
    }

    /** SW1SW2 as an int, -1 when the response is shorter than two bytes */
    public int getSwValue() {
        if (bytes == null || bytes.length < 2) {
            return -1;
        }
        return ((bytes[bytes.length - 2] & 0xFF) << 8) | (bytes[bytes.length - 1] & 0xFF);
    }

    public boolean isSuccess() {
        return getSwValue() == 0x9000;
    }

    /** the data without the status word */
    public byte[] getData() {
        if (bytes == null || bytes.length < 2) {
            return new byte[0];
        }
        return Arrays.copyOf(bytes, bytes.length - 2);
    }
}
