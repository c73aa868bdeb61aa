/*
 * Parses hex strings of consecutive BER-TLV records and builds single records. The parsers read a
 * tag, then a length, then length*2 hex characters, and repeat until the whole string is used. All
 * positions count hex characters, two per byte.
 */
package com.cylalix.smartpos.tysmartposapi.utils.tlv;

import com.cylalix.smartpos.tysmartposapi.utils.GPMethods;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class TlvUtils {

    /**
     * 返回list格式的tlv*/
    public static List<Tlv> builderTlvList(String source) {
        // For the input 5A0212349F0201AB, the first record has tag 5A, length 2 and value 1234.
        // The second has tag 9F02, length 1 and value AB.
        List<Tlv> list = new ArrayList<Tlv>();
        int len = 0;
        // The loop ends only when the position lands exactly on the string's end.
        while (len != source.length()) {
            String tag = getTag(source, len);
            len += tag.length();
            LPositon lposition = getLengthAndPosition(source, len);
            int length = lposition.getValueLength();
            len = lposition.get_position();
            String value = source.substring(len, len + length * 2);
            len += value.length();
            list.add(new Tlv(tag, length, value));
        }
        return list;
    }

    /**
     * 返回map格式的tlv
     * key:tag，value：value
     * */
    public static Map<Integer, byte[]> builderTlvMap(String source) {
        Map<Integer, byte[]> map = new HashMap<>();
        int len = 0;
        while (len != source.length()) {
            String tag = getTag(source, len);
            len += tag.length();
            LPositon lposition = getLengthAndPosition(source, len);
            String length = source.substring(len, lposition.get_position());
            int lengthInt = lposition.getValueLength();
            len = lposition.get_position();
            String value = source.substring(len, len + lengthInt * 2);
            len += value.length();
            Integer key;
            try {
                // The tag's hex becomes the key, so 9F02 maps to 40706; a repeated tag overwrites
                // the earlier value, and a tag that can't be parsed makes the whole result null.
                key = Integer.valueOf(tag, 16);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            map.put(key, GPMethods.str2bytes(value));

        }
        return map;
    }

    private static LPositon getLengthAndPosition(String source, int position) {
        int lengthFlagInt = Integer.parseInt(source.substring(position, (position + 2)), 16);
        String lengthvlaue;
        // Short form: with the high bit clear, this byte is itself the length, so 05 means 5
        // bytes.
        if ((lengthFlagInt >>> 7 & 1) == 0) {
            lengthvlaue = source.substring(position, (position + 2));
            position = position + 2;
        } else {
            // 低7位为长度字段所占字节数
            int lengthInt = lengthFlagInt & 0x7f;
            // Long form: 8201 00 reads the two bytes 0100, giving 256, and moves the position six
            // characters forward.
            lengthvlaue = source.substring(position + 2, (position + 2 + lengthInt * 2));
            position = position + 2 + lengthInt * 2;
        }
        return new LPositon(Integer.parseInt(lengthvlaue, 16), position);
    }

    private static String getTag(String source, int position) {
        // Low five bits all set mean the tag continues; a set high bit in the second byte makes it
        // three bytes (9F8101), otherwise two (9F02). One-byte tags such as 5A stop here.
        int tagFlag = Integer.parseInt(source.substring(position, position + 2), 16) & 0x1f;
        if (tagFlag == 0x1f) {
            int tagtmp = Integer.parseInt(source.substring(position + 2, position + 4), 16) & 0x80;
            if (tagtmp == 0x80) {
                return source.substring(position, position + 6);
            } else {
                return source.substring(position, position + 4);
            }
        } else {
            return source.substring(position, position + 2);
        }
    }

    public static String packet(String tag, String value) {
        if (tag == null || tag.length() == 0 || value == null || value.length() == 0)
            return "";
        // An odd digit count is padded with a leading zero, so ABC is encoded as 0ABC with length
        // 2.
        if (value.length() % 2 != 0)
            value = "0" + value;
        StringBuilder builder = new StringBuilder();
        int source = value.length() / 2;
        String len = "";
        // The length field uses the short form below 128 bytes, the 81 prefix from 128 to 255, and
        // the 82 prefix from 256 up.
        if (source < 128) {
            len = GPMethods.Int2HexStr(source, 2);
        } else if (source >= 128 && source < 256) {
            len = "81" + GPMethods.Int2HexStr(source, 2);
        } else if (source >= 256) {
            len = "82" + GPMethods.Int2HexStr(source, 4);
        }
        tag = tag + len + value;
        builder.append(tag);
        return builder.toString();
    }

    /**
     * Same length rules as the string version, except that the length comes from the array size
     * and the bytes are written as hex.
     */
    public static String packet(String tag, byte[] value) {
        if (tag == null || tag.length() == 0 || value == null || value.length == 0)
            return "";
        StringBuilder builder = new StringBuilder();
        int intlen = value.length;
        String len = "";
        if (intlen < 128) {
            len = GPMethods.Int2HexStr(intlen, 2);
        } else if (intlen >= 128 && intlen < 256) {
            len = "81" + GPMethods.Int2HexStr(intlen, 2);
        } else if (intlen >= 256) {
            len = "82" + GPMethods.Int2HexStr(intlen, 4);
        }
        tag = tag + len + GPMethods.bytesToHexString(value);
        builder.append(tag);
        return builder.toString();
    }
}
