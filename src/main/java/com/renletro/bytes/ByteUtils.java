package com.renletro.bytes;

/**
 * Byte Utility methods
 */
public class ByteUtils {
    /**
     * Get integer value from a group of bytes
     * @param isBigEndian       byte order, true for Big Endian, false for Little Endian
     * @param offset            offset start from, value start from 0
     * @param length            the length of bytes, if big than 4, will set as 4
     * @param bytes             the byte array
     * @return int
     */
    public static int readInt(boolean isBigEndian, int offset, int length, byte... bytes) {
        byte[] result = new byte[4];
        if(offset < 0 || offset >= bytes.length) {
            offset = 0;
        }
        if(offset + length >= bytes.length) {
            length = bytes.length - offset;
        }
        // An int holds at most 4 bytes, so any further bytes are ignored.
        if(length > 4) {
            length = 4;
        }

        // Builds a zero-padded big-endian 4-byte image, so short reads never sign-extend. Big
        // endian treats bytes[offset] as most significant, little endian as least: {0x34, 0x12}
        // little endian gives 0x1234, and {0xFF, 0xFF} gives 65535.
        for(int i = result.length - 1; i >= 0; i--) {
            if(isBigEndian) {
                result[result.length - 1 - i] = i < length ? bytes[offset + length - 1 - i] : 0;
            } else {
                result[result.length - 1 - i] = i < length ? bytes[offset + i] : 0;
            }
        }
        int n = 0;

        for(int i = 0; i < result.length; i++) {
            n <<= 8;
            n |= result[i] & 0xFF;
        }

        return n;
    }

    /**
     * Get string value from a group of bytes
     * @param charsetName       charset Name, NULL or empty to use default charset
     * @param offset            offset start from
     * @param length            length from offset
     * @param bytes             the byte array
     * @return                  the string, trailing NULL bytes removed
     */
    public static String readString(String charsetName, int offset, int length, byte... bytes) throws Exception {
        if(offset < 0) {
            offset = 0;
        }

        if(offset >= bytes.length) {
            offset = bytes.length - 1;
        }

        if(offset + length >= bytes.length) {
            length = bytes.length - offset;
        }

        // Trailing zero bytes are dropped back towards offset, but the first byte always stays.
        // {0x41, 0x42, 0, 0} reads "AB", and an all-zero range gives one NUL char.
        int lastPos = offset + length - 1;
        //ignore NULL chars in value, at least one byte is kept
        for(; lastPos > offset; lastPos--) {
            if(bytes[lastPos] != 0) {
                break;
            }
        }
        if(lastPos < offset) {
            lastPos = offset;
        }

        length = lastPos - offset + 1;

        if(!DeviceKeyProvider.isEmpty(charsetName)) {
            return new String(bytes, offset, length, charsetName);
        } else {
            // This constructor decodes with the platform default charset.
            return new String(bytes, offset, length);
        }
    }

    public static String readString(byte[] bytes) throws Exception {
        return readString(null, 0, bytes.length, bytes);
    }

    /**
     * integer to byte array, Big Endian if reverse is true, else Little Endian
     * @param models    the value to convert
     * @return          a 4 bytes array
     */
    public static byte[] intToBytes(int models, boolean reverse) {
        byte[] b = new byte[4];
        int c = 0;
        // c takes the values -8, -16, -24 and -32. Java masks int shift distances to 5 bits, so
        // these shift by 24, 16, 8 and 0, most significant byte first. 0x12345678 gives {12 34 56
        // 78} when reverse is true and {78 56 34 12} otherwise.
        for (int i = 0; i < b.length; i++) {
            if(reverse) {
                b[i] = (byte) (models >>> (c -= 8));
            } else {
                b[b.length - 1 - i] = (byte) (models >>> (c -= 8));
            }
        }
        return b;
    }



    /**
     * integer to its lower 2 bytes, Big Endian; only when reverse is true, else null
     * @param models    the value to convert
     * @return          a 2 bytes array, or null
     */
    public static byte[] intToShortBytes(int models, boolean reverse) {
        byte[] b =new byte[4];
        int c = 0;
        for (int i = 0; i < b.length; i++) {
            if(reverse) {
                b[i] = (byte) (models >>> (c -= 8));
            } else {
                b[b.length - 1 - i] = (byte) (models >>> (c -= 8));
            }
        }
        // Keeps the low two bytes in big-endian order, so 0x1234 gives {0x12, 0x34}. With reverse
        // false the result stays null.
        byte[] result = null;
        if(reverse) {
            result = new byte[2];
            System.arraycopy(b, 2, result, 0, 2);
        }
        return result;
    }

}
