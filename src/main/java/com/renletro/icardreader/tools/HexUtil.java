package com.renletro.icardreader.tools;

import android.annotation.SuppressLint;

public class HexUtil {
    private static byte hexDigitValue(char ch) {
        return (byte) "0123456789ABCDEF".indexOf(ch);
    }

    /**
     * byte数组转换为Hex字符串
     */
    @SuppressLint("DefaultLocale")
    public static String bytesToHex(byte[] aby, int count) {
        String tempHex = "", result = "";
        for (int i = 0; i < count; i++) {
            String sHex = Integer.toHexString(aby[i] & 0xFF);
            if (sHex.length() == 1) {
                sHex = '0' + sHex;
            }

            if (i % 16 == 0 && tempHex != "") {
                // 每16字节合并一段
                result = result + tempHex;
                tempHex = "";
            }
            tempHex = tempHex + sHex.toUpperCase();
        }
        return tempHex != "" ? result + tempHex : result;
    }

    /**
     * 把16进制字符串转换成字节数组
     *
     * @param hexString 16进制字符串
     * @return byte[]
     */
    @SuppressLint("DefaultLocale")
    public static byte[] hexToBytes(String hexString) {
        if (hexString == null || hexString.equals("")) {
            return null;
        }
        hexString = hexString.toUpperCase();
        int length2Byte = hexString.length() / 2;
        char[] hexChars = hexString.toCharArray();
        byte[] d = new byte[length2Byte];
        for (int i = 0; i < length2Byte; i++) {
            int pos = i * 2;
            d[i] = (byte) (hexDigitValue(hexChars[pos]) << 4 | hexDigitValue(hexChars[pos + 1]));
        }
        return d;
    }

}
