// Stand-in for com.pos.sdk.utils.PosByteArray of the terminal's POS SDK: an out-parameter byte buffer.
package com.pos.sdk.utils;

public class PosByteArray {
    public byte[] buffer;
    public int len;

    public PosByteArray() {
    }

    public PosByteArray(byte[] buffer, int len) {
        this.buffer = buffer;
        this.len = len;
    }

    /** Fills the buffer (used by the terminal services to answer). */
    public void set(byte[] data) {
        buffer = data;
        len = data == null ? 0 : data.length;
    }
}
