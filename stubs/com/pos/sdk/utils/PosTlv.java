// Stand-in for com.pos.sdk.utils.PosTlv of the terminal's POS SDK: a cursor over BER-TLV objects.
package com.pos.sdk.utils;

import java.util.Arrays;

public class PosTlv {
    private final byte[] data;
    private final int end;
    private int pos;
    private int tag;
    private int valueOff;
    private int valueLen;
    private boolean valid;

    public PosTlv(byte[] data) {
        this(data, 0, data == null ? 0 : data.length);
    }

    public PosTlv(byte[] data, int off, int len) {
        this.data = data;
        this.pos = off;
        this.end = off + len;
        parse();
    }

    private void parse() {
        valid = false;
        int p = pos;
        if (data == null || p >= end) return;
        int t = data[p++] & 0xFF;
        if ((t & 0x1F) == 0x1F) {
            do {
                if (p >= end) return;
                t = (t << 8) | (data[p] & 0xFF);
            } while ((data[p++] & 0x80) != 0);
        }
        if (p >= end) return;
        int l = data[p++] & 0xFF;
        if (l > 0x80) {
            int n = l & 0x7F;
            l = 0;
            for (int i = 0; i < n; i++) {
                if (p >= end) return;
                l = (l << 8) | (data[p++] & 0xFF);
            }
        }
        if (p + l > end) return;
        tag = t;
        valueOff = p;
        valueLen = l;
        valid = true;
    }

    public boolean isValidObject() {
        return valid;
    }

    public int getTag() {
        return tag;
    }

    public byte[] getData() {
        return valid ? Arrays.copyOfRange(data, valueOff, valueOff + valueLen) : null;
    }

    public void nextObject() {
        if (!valid) return;
        pos = valueOff + valueLen;
        parse();
    }
}
