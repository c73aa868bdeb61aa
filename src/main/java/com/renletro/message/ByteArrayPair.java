/*
 * Holds two PosByteArray values side by side; only the first one can be read back, through
 * getFirst.
 */
package com.renletro.message;

import com.pos.sdk.utils.PosByteArray;

public class ByteArrayPair {
    private PosByteArray first = null;
    private PosByteArray second = null;

    /**
     * Leaves both values null, so getFirst returns null.
     */
    public ByteArrayPair() {

    }

    public ByteArrayPair(PosByteArray first, PosByteArray second) {
        this.first = first;
        this.second = second;
    }

    public PosByteArray getFirst() {
        return first;
    }
}
