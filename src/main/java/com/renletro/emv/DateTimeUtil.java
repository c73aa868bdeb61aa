package com.renletro.emv;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateTimeUtil {
    /** Local time as yyyyMMddHHmmss. */
    public static String now() {
        return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
    }
}
