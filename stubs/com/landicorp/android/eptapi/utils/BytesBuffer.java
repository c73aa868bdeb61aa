// Stand-in for com.landicorp.android.eptapi.utils.BytesBuffer of Landi's ePTAPI SDK: an out-parameter holder.
package com.landicorp.android.eptapi.utils;

public class BytesBuffer {
    private byte[] data = null;

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }
}
