// Stand-in for com.landicorp.android.eptapi.utils.CStruct of Landi's ePTAPI SDK: a C struct image whose
// members (named by getDeclaredMemberNames) are fixed-size fields.
package com.landicorp.android.eptapi.utils;

import java.util.Arrays;

public abstract class CStruct {
    protected abstract String[] getDeclaredMemberNames();

    /** Copies src into the fixed-size field dst, zero-filling the rest. */
    protected void setBytes(byte[] dst, byte[] src) {
        Arrays.fill(dst, (byte) 0);
        System.arraycopy(src, 0, dst, 0, Math.min(dst.length, src.length));
    }
}
