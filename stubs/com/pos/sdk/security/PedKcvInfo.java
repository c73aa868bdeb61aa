// Stand-in for com.pos.sdk.security.PedKcvInfo of the terminal's POS SDK: the check-value mode and data
// (data[0] = length, then the expected KCV) that a key write is checked against.
package com.pos.sdk.security;

public class PedKcvInfo {
    public int mCheckMode;
    public byte[] mCheckBuf;

    public PedKcvInfo(int mode, byte[] buf) {
        mCheckMode = mode;
        mCheckBuf = buf;
    }
}
