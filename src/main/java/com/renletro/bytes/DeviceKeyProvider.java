package com.renletro.bytes;

import java.util.UUID;

/**
 * Session and device keys, and the empty-string test the byte helpers use.
 */
public class DeviceKeyProvider {
    private static String deviceKey;

    public static String createKey() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    public static synchronized String getDeviceKey() {
        if (deviceKey == null) {
            deviceKey = createKey();
        }
        return deviceKey;
    }

    public static boolean isEmpty(String s) {
        return s == null || s.trim().length() == 0;
    }
}
