// Stand-in for com.landicorp.android.eptapi.utils.BinaryData of Landi's ePTAPI SDK: a structure carried as
// bytes between the app and the terminal service (here the bytes are kept as they are: a TLV list).
package com.landicorp.android.eptapi.utils;

public abstract class BinaryData {
    protected byte[] binary = new byte[0];

    public void fromBinary(byte[] data) {
        binary = data == null ? new byte[0] : data.clone();
    }

    public byte[] toBinary() {
        return binary.clone();
    }
}
