// Stand-in for com.landicorp.android.eptapi.utils.DeviceKeys of Landi's ePTAPI SDK.
package com.landicorp.android.eptapi.utils;

public class DeviceKeys {
    /** The key of a device instance: its parts joined by '/'. */
    public static String createKey(String... parts) {
        return android.text.TextUtils.join("/", parts);
    }
}
