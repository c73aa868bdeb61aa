// Stand-in for com.landicorp.android.eptapi.utils.StringUtil of Landi's ePTAPI SDK.
package com.landicorp.android.eptapi.utils;

public class StringUtil {
    public static byte[] getGBK(String s) {
        return BytesUtil.toGBK(s);
    }
}
