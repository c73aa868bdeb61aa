package com.renletro.emv;

/**
 * Track-2 and PAN helpers.
 */
public class DataUtil {
    /** The characters before the track-2 separator ('=' or 'D'): the PAN. */
    public static String readUntilDelimiter(byte[] track, int len) {
        String s = new String(track, 0, len);
        int d = StrUtil.separator(s);
        return d < 0 ? s : s.substring(0, d);
    }

    /** Expiry YYMM after the separator. */
    public static String parseDate(byte[] track) {
        return StrUtil.extractExpireDate(new String(track));
    }

    /** Service code: the 3 digits after the expiry. */
    public static String parseResponseCode(byte[] track) {
        String s = new String(track);
        int d = StrUtil.separator(s);
        return d < 0 || d + 8 > s.length() ? null : s.substring(d + 5, d + 8);
    }

    /** PAN with all but the first 6 and last 4 digits replaced by '*'. */
    public static String maskPan(String pan, boolean mask) {
        if (pan == null || !mask || pan.length() <= 10) return pan;
        StringBuilder sb = new StringBuilder(pan.substring(0, 6));
        for (int i = 6; i < pan.length() - 4; i++) sb.append('*');
        return sb.append(pan.substring(pan.length() - 4)).toString();
    }
}
