package com.renletro.serial;

import java.lang.reflect.Method;

/**
 * Reads the device serial number from the system properties (used when Build.getSerial() gives none).
 */
public class SerialProvider {
    public String getSerial() {
        String[] keys = {"ro.serialno", "persist.sys.product.serialno", "ro.boot.serialno"};
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class);
            for (String key : keys) {
                String sn = (String) get.invoke(null, key);
                if (sn != null && sn.length() > 0 && !"unknown".equalsIgnoreCase(sn)) {
                    return sn;
                }
            }
        } catch (Exception ignored) {
        }
        return "";
    }
}
