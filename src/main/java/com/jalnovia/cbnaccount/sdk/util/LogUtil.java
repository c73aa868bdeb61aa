package com.jalnovia.cbnaccount.sdk.util;

import android.util.Log;

import com.jalnovia.cbnaccount.sdk.CbnAccountHandler;

public class LogUtil {

    public static void d(String msg) {
        if (CbnAccountHandler.getInstance().isDebug) {
            Log.d("CbnAccountSDK", msg);
        }
    }
}
