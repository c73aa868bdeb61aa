// Stand-in for com.pos.sdk.security.PedKeyInfo of the terminal's POS SDK: a key to write into the PED.
// Key types: 0 plain (source only), 1 TLK, 2 TMK, 3 TPK, 4 TAK, 5 TDK, 6 TEK; algorithm flag 0 DES/3DES, 32 SM4.
package com.pos.sdk.security;

public class PedKeyInfo {
    public int mSrcKeyType;
    public int mSrcKeyIdx;
    public int mDstKeyType;
    public int mDstKeyIdx;
    public int mAlgFlag;
    public int mDstKeyLen;
    public byte[] mDstKeyValue;

    public PedKeyInfo(int srcType, int srcIdx, int dstType, int dstIdx, int algFlag, int len, byte[] value) {
        mSrcKeyType = srcType;
        mSrcKeyIdx = srcIdx;
        mDstKeyType = dstType;
        mDstKeyIdx = dstIdx;
        mAlgFlag = algFlag;
        mDstKeyLen = len;
        mDstKeyValue = value;
    }
}
