/*
 * Decodes a fixed-layout identity record into a string map. Each field is a run of 16-bit
 * little-endian characters at a fixed byte offset, read by readChars and trimmed. The gender and
 * nation codes are also looked up in two static tables, so the map holds both each code and its
 * name. The record spans 256 bytes, from offset 0 through 255.
 */
package com.renletro.encoding;

import com.renletro.bytes.ByteUtils;

import java.util.HashMap;
import java.util.Map;

public class IdCardParser {
    /**
     * Maps two-digit nation codes to names and is filled once in the static block. Keys must match
     * the trimmed strings read from the record exactly.
     */
    private static Map<String, String> nationCodes = new HashMap<String, String>();
    /**
     * Maps one-digit gender codes to names.
     */
    private static Map<String, String> genderCodes = new HashMap<String, String>();

    static {
        nationCodes.put("01","汉族");
        nationCodes.put("02","蒙古族");
        nationCodes.put("03","回族");
        nationCodes.put("04","藏族");
        nationCodes.put("05","维吾尔族");
        nationCodes.put("06","苗族");
        nationCodes.put("07","彝族");
        nationCodes.put("08","壮族");
        nationCodes.put("09","布依族");
        nationCodes.put("10","朝鲜族");
        nationCodes.put("11","满族");
        nationCodes.put("12","侗族");
        nationCodes.put("13","瑶族");
        nationCodes.put("14","白族");
        nationCodes.put("15","土家族");
        nationCodes.put("16","哈尼族");
        nationCodes.put("17","哈萨克族");
        nationCodes.put("18","傣族");
        nationCodes.put("19","黎族");
        nationCodes.put("20","傈僳族");
        nationCodes.put("21","佤族");
        nationCodes.put("22","畲族");
        nationCodes.put("23","高山族");
        nationCodes.put("24","拉祜族");
        nationCodes.put("25","水族");
        nationCodes.put("26","东乡族");
        nationCodes.put("27","纳西族");
        nationCodes.put("28","景颇族");
        nationCodes.put("29","柯尔克孜族");
        nationCodes.put("30","土族");
        nationCodes.put("31","达斡尔族");
        nationCodes.put("32","仫佬族");
        nationCodes.put("33","羌族");
        nationCodes.put("34","布朗族");
        nationCodes.put("35","撒拉族");
        nationCodes.put("36","毛南族");
        nationCodes.put("37","仡佬族");
        nationCodes.put("38","锡伯族");
        nationCodes.put("39","阿昌族");
        nationCodes.put("40","普米族");
        nationCodes.put("41","塔吉克族");
        nationCodes.put("42","怒族");
        nationCodes.put("43","乌孜别克族");
        nationCodes.put("44","俄罗斯族");
        nationCodes.put("45","鄂温克族");
        nationCodes.put("46","德昂族");
        nationCodes.put("47","保安族");
        nationCodes.put("48","裕固族");
        nationCodes.put("49","京族");
        nationCodes.put("50","塔塔尔族");
        nationCodes.put("51","独龙族");
        nationCodes.put("52","鄂伦春族");
        nationCodes.put("53","赫哲族");
        nationCodes.put("54","门巴族");
        nationCodes.put("55","珞巴族");
        nationCodes.put("56","基诺族");
        nationCodes.put("57","其它");
        nationCodes.put("59","穿青人");
        nationCodes.put("60","\u4ebb革家人");
        nationCodes.put("97","其它");
        nationCodes.put("98","外国人入籍");

        genderCodes.put("0", "未知");
        genderCodes.put("1", "男");
        genderCodes.put("2", "女");
        genderCodes.put("9", "未说明");
    }

    /**
     * Reads length bytes starting at from as length/2 characters, two bytes each, low byte first,
     * so bytes 0x31 0x00 give '1'. trim() then drops leading and trailing chars up to U+0020,
     * including zero padding, so a blank slot comes back empty.
     */
    private static String readChars(byte[] bytes, int from, int length) {
        String value = "";
        for(int i = from; i < from + length; i+=2) {
            char c = (char) ByteUtils.readInt(false, i, 2, bytes);
            value = value + c;
        }
        return value.trim();
    }

    /**
     * Fills values, or a new map if it is null, and returns it; any existing keys with these names
     * are overwritten. If a code is missing from its table, null is put as the name.
     */
    public static Map<String, String> parseIdCard(byte[] bytes, Map<String, String> values) {
        if(values == null) {
            values = new HashMap<String, String>();
        }

        // Field sizes are given in bytes, so these 30 bytes hold 15 characters and the 36-byte
        // number field at 122 holds 18.
        values.put("ID_NAME", readChars(bytes, 0, 30));

        String strGenderCode = readChars(bytes, 30, 2);
        values.put("ID_GENDER_CODE", strGenderCode);
        values.put("ID_GENDER_NAME", genderCodes.get(strGenderCode));

        String strNationCode = readChars(bytes, 32, 4);
        values.put("ID_NATION_CODE", strNationCode);
        values.put("ID_NATION_NAME", nationCodes.get(strNationCode));

        values.put("ID_BIRTHDAY", readChars(bytes, 36, 16).trim());
        values.put("ID_ADDRESS", readChars(bytes, 52, 70).trim());
        values.put("ID_NUMBER", readChars(bytes, 122, 36));
        values.put("ID_ASSIGN_ORG", readChars(bytes, 158, 30));
        values.put("ID_VALID_FROM", readChars(bytes, 188, 16));
        values.put("ID_VALID_TO", readChars(bytes, 204, 16));
        values.put("ID_ADDRESS_NEW", readChars(bytes, 220, 36));
        return values;
    }
}
