package com.renletro.encoding;

/**
 * Hex格式化工具类
 */
public class HexUtils {

    /**
     * Only digits and uppercase A-F are accepted; any other char yields -1, so callers must
     * uppercase first.
     */
    private static byte hexValue(char c) {
        byte r = (byte) "0123456789ABCDEF".indexOf(c);
        return r;
    }

    /**
     * 转换字节数组为十六进制字符串
     *
     * @param buffer    要转换的字节数组
     * @param pad      block hex string with blank(" "), 0 for never, > 0 for padding after how many block, < 0 for 4
     * @param offset   offset to convert
     * @param length   length to convert
     * @return          返回HEX字符串
     */
    public static String toHexString(byte[] buffer, int pad, int offset, int length) {
        String result = null;
        StringBuilder builder = new StringBuilder("");
        if(buffer != null && buffer.length > 0) {
            if(pad < 0) pad = 4;

            // Stops at the end of buffer even if length runs past it. A null or empty buffer
            // returns null, not an empty string.
            for(int i = offset; i < offset + length && i < buffer.length; i++) {
                // A space goes before every pad-th byte but never before the first: {1,2,3,4,5}
                // with pad 2 gives "0102 0304 05".
                if(pad > 0 && (i - offset) % pad == 0 && i > offset) builder.append(" ");
                String s = Integer.toHexString(buffer[i] & 0xFF);
                if(s.length() < 2) {
                    builder.append('0');
                }
                builder.append(s.toUpperCase());
            }

            result = builder.toString();
        }
        return result;
    }

    /**
     * integer to BCD byte array, Big Endian
     * @param value         the value to convert
     * @param padLength     length to pad, such as 2 for short
     * @return              a byte array
     */
    public static byte[] intToBcd(int value, int padLength) {
        byte[] bytes;
        if(value != 0) {
            // Decimal digits are left-padded to two per output byte and packed one per nibble:
            // 1234 with padLength 2 gives {0x12, 0x34}. A value of 0 gives padLength zero bytes.
            String s = value + "";
            for(int i = s.length(); i < padLength * 2; i++) {
                s = "0" + s;
            }

            char[] hexChars = s.toCharArray();

            bytes = new byte[padLength];
            for(int i = 0; i < padLength; i++) {
                byte first;
                byte second;
                first = (byte) (16 * HexUtils.hexValue(hexChars[i * 2]));
                second = HexUtils.hexValue(hexChars[i * 2 + 1]);
                bytes[i] = (byte) ((first | second));
            }
        } else {
            bytes = new byte[padLength];
        }

        return bytes;
    }

    public static byte[] hexStringToBytes(String hexString) {
        hexString = (hexString != null ? hexString.toUpperCase() : hexString);
        int hexLength = hexString != null ? hexString.length() : 0;
        if (hexString == null || hexString.equals("")) {
            return null;
        }

        // Two chars make one byte, and an odd trailing char is ignored. Input is uppercased first,
        // so "0aFF" gives {0x0A, 0xFF}.
        byte[] bytes = new byte[hexLength / 2];
        char[] hexChars = hexString.toCharArray();
        for (int i = 0; i < bytes.length; i++) {
            byte first = (byte) (16 * HexUtils.hexValue(hexChars[i * 2]));
            byte second = HexUtils.hexValue(hexChars[i * 2 + 1]);
            bytes[i] = (byte) ((first | second));
        }

        return bytes;
    }
}
