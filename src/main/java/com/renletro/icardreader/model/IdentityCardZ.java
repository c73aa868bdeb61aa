/*
 * Holds the public fields of one decoded card record and turns raw byte records of two fixed
 * layouts into string maps. The static extract reads a byte range as consecutive 2-byte character
 * codes and trims the result. extractGATIDInfo and extractFPRIDInfo call extract at fixed offsets
 * and store each field under an ID_* key, translating gender codes, and in the second layout
 * nationality codes, to Chinese labels through lookup tables. The static decoders touch no
 * instance state; the instance methods reformat date strings and read or write the two signature
 * fields.
 */
package com.renletro.icardreader.model;

import com.renletro.bytes.ByteUtils;

import java.util.HashMap;
import java.util.Map;

public class IdentityCardZ {
    public String UUID;
    public String name;
    public int resCode;
    public String timeTag;
    public String idType = "";
    public String cardNo;
    public String ethnicity;
    public String chineseName;
    public String gender;
    public String birthPrim;
    public String birth;
    public String address;
    public String authority;
    public String periodPrim;
    public String period;
    public String periodStart;
    public String periodEnd;
    public String ename;
    public String englishName;
    public String issuanceDate;
    public String expiryDate;
    public String nationality;
    public String reservedTerm;
    public String idCardVersion;
    public byte[] avatar;
    public String photoSign;
    public String contentSign;
    public String originalStringNotDecode;
    public byte[] originalBytesNotDecode;
    public String originalString;
    public byte[] originalBytes;
    public String dn;
    public String authorityCode;
    public String nfcSignature;

    public String PassNu;
    public String PassCardNo;
    public String CertType;
    public byte[] Fingerprint;

    /**
     * Preallocates avatar at 1024 bytes and Fingerprint at 2048, which Java zero-fills, so these
     * two arrays start non-null while the other reference fields, apart from idType, stay null and
     * resCode stays 0 until assigned.
     */
    public IdentityCardZ() {
        this.avatar = new byte[1024];
        this.Fingerprint = new byte[2048];
    }

    /**
     * Decodes length bytes from start as length/2 characters: each step reads a 2-byte integer at
     * offset i through ByteUtils.readInt and casts it to char. For example, start 30 with length 2
     * runs once at i = 30 and yields one character. trim() then drops leading and trailing
     * characters at or below U+0020, which removes space and NUL padding, and a zero length gives
     * an empty string. Every caller here passes an even length, so the loop stays inside the
     * requested range.
     */
    public static String extract(final byte[] info, final int start, final int length) {
        String result = "";
        for (int i = start; i < start + length; i += 2) {
            result += (char) ByteUtils.readInt(false, i, 2, info);
        }
        return result.trim();
    }

    /**
     * Reads a fixed layout spanning bytes 0 through 241, where each field has a fixed offset and a
     * byte width that halves to its character count: the name at 0–29 is 15 characters and the
     * number at 122–157 is 18. A non-null map is filled in place and returned, overwriting any
     * ID_* keys already present; a null map is replaced by a new HashMap.
     */
    public static Map<String, String> extractGATIDInfo(final byte[] info, Map<String, String> map) {
        // Gender code to label table, rebuilt on every call; only the codes 0, 1, 2 and 9 have
        // entries.
        Map<String, String> gender = new HashMap<String, String>();
        gender.put("0", "未知");
        gender.put("1", "男");
        gender.put("2", "女");
        gender.put("9", "未说明");



        if (map == null)
            map = new HashMap<String, String>();

        map.put("ID_NAME", extract(info, 0, 30));

        String genderCode = extract(info, 30, 2);
        map.put("ID_GENDER_CODE", genderCode);
        // A code outside the table makes get return null, and HashMap stores that null under
        // ID_GENDER_NAME instead of leaving the key out.
        map.put("ID_GENDER_NAME", gender.get(genderCode));



        extract(info, 32, 4);

        // Bytes 36–51 give 8 characters, the length formatBirth slices into year, month and day.
        map.put("ID_BIRTHDAY", extract(info, 36, 16).trim());

        map.put("ID_ADDRESS", extract(info, 52, 70).trim());

        map.put("ID_NUMBER", extract(info, 122, 36));

        map.put("ID_ASSIGN_ORG", extract(info, 158, 30));

        // Validity start and end take 16 bytes, or 8 characters, each at offsets 188 and 204; the
        // second layout uses the same two offsets.
        map.put("ID_VALID_FROM", extract(info, 188, 16));
        map.put("ID_VALID_TO", extract(info, 204, 16));

        // The last two fields span bytes 220–237 (9 characters) and 238–241 (2 characters), so
        // this layout reads nothing past offset 241.
        map.put("ID_ACESSNUM", extract(info, 220, 18));

        map.put("ID_SIGNNUM", extract(info, 238, 4));


        return map;
    }

    /**
     * Reads a second fixed layout spanning bytes 0 through 249. It differs from extractGATIDInfo
     * in having a 60-character name at 0–119 and a 15-character number at 122–151, and it adds
     * nationality, Chinese name, version and card type fields. The map is handled the same way:
     * filled in place when non-null, otherwise a new HashMap is created and returned.
     */
    public static Map<String, String> extractFPRIDInfo(final byte[] info, Map<String, String> map) {
        Map<String, String> gender = new HashMap<String, String>();
        gender.put("0", "未知");
        gender.put("1", "男");
        gender.put("2", "女");
        gender.put("9", "未说明");

        // Three-letter nationality code to Chinese name table, rebuilt on every call; lookups are
        // exact and case-sensitive, so an unlisted code finds nothing.
        Map<String, String> nationMap = new HashMap<String, String>();
        nationMap.put("ABW", "阿鲁巴");
        nationMap.put("AFG", "阿富汗");
        nationMap.put("AGO", "安哥拉");
        nationMap.put("AIA", "安圭拉");
        nationMap.put("ALB", "阿尔巴尼亚");
        nationMap.put("AND", "安道尔");
        nationMap.put("ANT", "荷属安的列斯");
        nationMap.put("ARE", "阿联酋");
        nationMap.put("ARG", "阿根廷");
        nationMap.put("ARM", "亚美尼亚");
        nationMap.put("ASM", "美属萨摩亚");
        nationMap.put("ATA", "南极洲");
        nationMap.put("ATF", "法属南部领土");
        nationMap.put("ATG", "安提瓜和巴布达");
        nationMap.put("AUS", "澳大利亚");
        nationMap.put("AUT", "奥地利");
        nationMap.put("AZE", "阿塞拜疆");
        nationMap.put("BDI", "布隆迪");
        nationMap.put("BEL", "比利时");
        nationMap.put("BEN", "贝宁");
        nationMap.put("BFA", "布基纳法索");
        nationMap.put("BGD", "孟加拉国");
        nationMap.put("BGR", "保加利亚");
        nationMap.put("BHR", "巴林");
        nationMap.put("BHS", "巴哈马");
        nationMap.put("BIH", "波斯尼亚和黑塞哥维那");
        nationMap.put("BLR", "白俄罗斯");
        nationMap.put("BLZ", "伯利兹");
        nationMap.put("BMU", "百幕大");
        nationMap.put("BOL", "玻利维亚");
        nationMap.put("BRA", "巴西");
        nationMap.put("BRB", "巴巴多斯");
        nationMap.put("BRN", "文莱");
        nationMap.put("BTN", "不丹");
        nationMap.put("BVT", "布维岛");
        nationMap.put("BWA", "博茨瓦纳");
        nationMap.put("CAF", "中非");
        nationMap.put("CAN", "加拿大");
        nationMap.put("CCK", "科科斯群岛");
        nationMap.put("CHE", "瑞士");
        nationMap.put("CHL", "智利");
        nationMap.put("CHN", "中国");
        nationMap.put("CIV", "科特迪瓦");
        nationMap.put("CMR", "喀麦隆");
        nationMap.put("CGO", "刚果共和国");
        nationMap.put("CHA", "乍得");
        nationMap.put("CHI", "智利");
        nationMap.put("CHN", "中国");
        nationMap.put("CIV", "科特迪瓦");
        nationMap.put("CMR", "喀麦隆");
        nationMap.put("COD", "刚果民主共和国");
        nationMap.put("COK", "库克群岛");
        nationMap.put("COL", "哥伦比亚");
        nationMap.put("COM", "科摩罗");
        nationMap.put("CPV", "佛得角");
        nationMap.put("CRC", "哥斯达黎加");
        nationMap.put("CRO", "克罗地亚");
        nationMap.put("CUB", "古巴");
        nationMap.put("CYP", "塞浦路斯");
        nationMap.put("CZE", "捷克");
        nationMap.put("DEN", "丹麦");
        nationMap.put("DJI", "吉布提");
        nationMap.put("DMA", "多米尼克");
        nationMap.put("DOM", "多米尼加");
        nationMap.put("ECU", "厄瓜多尔");
        nationMap.put("EGY", "埃及");
        nationMap.put("ERI", "厄立特里亚");
        nationMap.put("ESA", "萨尔瓦多");
        nationMap.put("ESP", "西班牙");
        nationMap.put("EST", "爱沙尼亚");
        nationMap.put("ETH", "埃塞俄比亚");
        nationMap.put("FIJ", "斐济");
        nationMap.put("FIN", "芬兰");
        nationMap.put("FRA", "法国");
        nationMap.put("FSM", "密克罗尼西亚");
        nationMap.put("GAB", "加蓬");
        nationMap.put("GAM", "冈比亚");
        nationMap.put("GBR", "英国");
        nationMap.put("GBS", "几内亚比绍");
        nationMap.put("GEO", "格鲁吉亚");
        nationMap.put("GEQ", "赤道几内亚");
        nationMap.put("GER", "德国");
        nationMap.put("GHA", "加纳");
        nationMap.put("GRE", "希腊");
        nationMap.put("GRN", "格林纳达");
        nationMap.put("GUA", "危地马拉");
        nationMap.put("GUI", "几内亚");
        nationMap.put("GUM", "关岛(美)");
        nationMap.put("GUY", "圭亚那");
        nationMap.put("HAI", "海地");
        nationMap.put("HKG", "中国香港");
        nationMap.put("HON", "洪都拉斯");
        nationMap.put("HUN", "匈牙利");
        nationMap.put("INA", "印度尼西亚");
        nationMap.put("IND", "印度");
        nationMap.put("IRI", "伊朗");
        nationMap.put("IRL", "爱尔兰");
        nationMap.put("IRQ", "伊拉克");
        nationMap.put("ISL", "冰岛");
        nationMap.put("ISR", "以色列");
        nationMap.put("ISV", "美属维尔京群岛");
        nationMap.put("ITA", "意大利");
        nationMap.put("IVB", "英属维尔京群岛");
        nationMap.put("JAM", "牙买加");
        nationMap.put("JOR", "约旦");
        nationMap.put("JPN", "日本");
        nationMap.put("KAZ", "哈萨克斯坦");
        nationMap.put("KEN", "肯尼亚");
        nationMap.put("KGZ", "吉尔吉斯斯坦");
        nationMap.put("KIR", "基里巴斯");
        nationMap.put("KOR", "韩国");
        nationMap.put("KSA", "沙特阿拉伯");
        nationMap.put("KUW", "科威特");
        nationMap.put("LAO", "老挝");
        nationMap.put("LAT", "拉脱维亚");
        nationMap.put("LBA", "利比亚");
        nationMap.put("LBR", "利比里亚");
        nationMap.put("LCA", "圣卢西亚");
        nationMap.put("LES", "莱索托");
        nationMap.put("LIB", "黎巴嫩");
        nationMap.put("LIE", "列支敦士登");
        nationMap.put("LTU", "立陶宛");
        nationMap.put("LUX", "卢森堡");
        nationMap.put("MAD", "马达加斯加");
        nationMap.put("MAR", "摩洛哥");
        nationMap.put("MAS", "马来西亚");
        nationMap.put("MAW", "马拉维");
        nationMap.put("MDA", "摩尔多瓦");
        nationMap.put("MDV", "马尔代夫");
        nationMap.put("MEX", "墨西哥");
        nationMap.put("MGL", "蒙古");
        nationMap.put("MHL", "马绍尔群岛");
        nationMap.put("MKD", "马其顿");
        nationMap.put("MLI", "马里");
        nationMap.put("MLT", "马耳他");
        nationMap.put("MNE", "黑山");
        nationMap.put("MON", "摩纳哥");
        nationMap.put("MOZ", "莫桑比克");
        nationMap.put("MRI", "毛里求斯");
        nationMap.put("MTN", "毛里塔尼亚");
        nationMap.put("MYA", "缅甸");
        nationMap.put("NAM", "纳米比亚");
        nationMap.put("NCA", "尼加拉瓜");
        nationMap.put("NED", "荷兰");
        nationMap.put("NEP", "尼泊尔");
        nationMap.put("NGR", "尼日利亚");
        nationMap.put("NIG", "尼日尔");
        nationMap.put("NOR", "挪威");
        nationMap.put("NRU", "瑙鲁");
        nationMap.put("NZL", "新西兰");
        nationMap.put("OMA", "阿曼");
        nationMap.put("PAK", "巴基斯坦");
        nationMap.put("PAN", "巴拿马");
        nationMap.put("PAR", "巴拉圭");
        nationMap.put("PER", "秘鲁");
        nationMap.put("PHI", "菲律宾");
        nationMap.put("PLE", "巴勒斯坦");
        nationMap.put("PLW", "帕劳");
        nationMap.put("PNG", "巴布亚新几内亚");
        nationMap.put("POL", "波兰");
        nationMap.put("POR", "葡萄牙");
        nationMap.put("PRK", "朝鲜");
        nationMap.put("PUR", "波多黎各(美)");
        nationMap.put("QAT", "卡塔尔");
        nationMap.put("ROM", "罗马尼亚");
        nationMap.put("RSA", "南非");
        nationMap.put("RUS", "俄罗斯");
        nationMap.put("RWA", "卢旺达");
        nationMap.put("SAM", "萨摩亚");
        nationMap.put("SEN", "塞内加尔");
        nationMap.put("SEY", "塞舌尔");
        nationMap.put("SIN", "新加坡");
        nationMap.put("SKN", "圣基茨和尼维斯");
        nationMap.put("SLE", "塞拉利昂");
        nationMap.put("SLO", "斯洛文尼亚");
        nationMap.put("SMR", "圣马力诺");
        nationMap.put("SOL", "所罗门群岛");
        nationMap.put("SOM", "索马里");
        nationMap.put("SRB", "塞尔维亚");
        nationMap.put("SRI", "斯里兰卡");
        nationMap.put("STP", "圣多美和普林西比");
        nationMap.put("SUD", "苏丹");
        nationMap.put("SUI", "瑞士");
        nationMap.put("SUR", "苏里南");
        nationMap.put("SVK", "斯洛伐克");
        nationMap.put("SWE", "瑞典");
        nationMap.put("SWZ", "斯威士兰");
        nationMap.put("SYR", "叙利亚");
        nationMap.put("TAN", "坦桑尼亚");
        nationMap.put("TGA", "汤加");
        nationMap.put("THA", "泰国");
        nationMap.put("TJK", "塔吉克斯坦");
        nationMap.put("TKM", "土库曼斯坦");
        nationMap.put("TLS", "东帝汶");
        nationMap.put("TOG", "多哥");
        nationMap.put("TPE", "中华台北");
        nationMap.put("TRI", "特立尼达和多巴哥");
        nationMap.put("TUN", "突尼斯");
        nationMap.put("TUR", "土耳其");
        nationMap.put("TUV", "图瓦卢");
        nationMap.put("UAE", "阿联酋");
        nationMap.put("UGA", "乌干达");
        nationMap.put("UKR", "乌克兰");
        nationMap.put("URU", "乌拉圭");
        nationMap.put("USA", "美国");
        nationMap.put("UZB", "乌兹别克斯坦");
        nationMap.put("VAN", "瓦努阿图");
        nationMap.put("VEN", "委内瑞拉");
        nationMap.put("VIE", "越南");
        nationMap.put("VIN", "圣文森特和格林纳丁斯");
        nationMap.put("YEM", "也门");
        nationMap.put("ZAM", "赞比亚");


        if (map == null)
            map = new HashMap<String, String>();

        map.put("ID_NAME", extract(info, 0, 120));

        String genderCode = extract(info, 120, 2);
        map.put("ID_GENDER_CODE", genderCode);
        map.put("ID_GENDER_NAME", gender.get(genderCode));
        map.put("ID_NUMBER", extract(info, 122, 30));

        // Bytes 152–157 give 3 characters, the length of the table keys; a trimmed, shorter or
        // unlisted code makes get return null, which is stored under ID_NATION_NAME.
        String nationCode = extract(info, 152, 6);
        map.put("ID_NATION_CODE", nationCode);
        map.put("ID_NATION_NAME", nationMap.get(nationCode));

        map.put("ID_CHINESE_NAME", extract(info, 158, 30).trim());

        map.put("ID_VALID_FROM", extract(info, 188, 16));
        map.put("ID_VALID_TO", extract(info, 204, 16));


        map.put("ID_BIRTHDAY", extract(info, 220, 16).trim());
        // Bytes 236–239 hold a 2-character version, 240–247 a 4-character ID_ASSIGN_ORG value and
        // 248–249 a single-character card type, the last field of this layout.
        map.put("ID_VERSION",extract(info, 236, 4).trim());

        map.put("ID_ASSIGN_ORG", extract(info, 240, 8));

        map.put("ID_CARD_TYPE", extract(info, 248, 2));


        return map;
    }

    /**
     * Slices an 8-character YYYYMMDD string and joins the parts with the Chinese year, month and
     * day characters, so YYYYMMDD becomes YYYY年MM月DD日. Characters after index 7 are ignored. A
     * string shorter than 8 characters makes substring throw StringIndexOutOfBoundsException, and
     * null throws NullPointerException.
     */
    public String formatBirth(final String time) {
        return time.substring(0, 4) + "年" + time.substring(4, 6) + "月" + time.substring(6, 8) + "日";
    }

    /**
     * Writes start as YYYY.MM.DD, then a hyphen, then end in the same dotted form unless end
     * contains 长期, in which case end is appended unchanged; start YYYYMMDD with end 长期 gives
     * YYYY.MM.DD-长期. Any string that gets sliced needs at least 8 characters, or substring throws.
     */
    public String formatPeriod(final String start, final String end) {
        String format = start.substring(0, 4) + "." + start.substring(4, 6) + "." + start.substring(6, 8);
        format += "-";
        if (!end.contains("长期"))
            format += end.substring(0, 4) + "." + end.substring(4, 6) + "." + end.substring(6, 8);
        else
            format += end;
        return format;
    }

    /**
     * Only contentSign and photoSign have accessors; both fields are public, so these read and
     * write the same field that direct access would.
     */
    public String getContentSign() {
        return this.contentSign;
    }

    public String getPhotoSign() {
        return this.photoSign;
    }

    public void setContentSign(final String sign) {
        this.contentSign = sign;
    }

    /**
     * Stores the argument as given, with no check or conversion, so null is accepted.
     */
    public void setPhotoSign(final String b64_photoSign) {
        this.photoSign = b64_photoSign;
    }
}
