package com.jalnovia.cbnaccount.sdk.util.http;

import android.content.Context;
import android.provider.Settings;

public class AppHelper {

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
