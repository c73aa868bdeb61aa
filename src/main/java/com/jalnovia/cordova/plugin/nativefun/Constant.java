/*
 * String keys shared by the plugin: the private preferences file and entry holding the device
 * string, plus the action name.
 */
package com.jalnovia.cordova.plugin.nativefun;

public interface Constant {

    public static final String PREFERENCES_KEY_APP = "app";//sharedPreferences的key
    public static final String PREFERENCES_KEY_PHONE = "device";//设备的key

    public static final String ACTION_METHOD_GET_PHONE_INFO="getPhoneInfo";

}
