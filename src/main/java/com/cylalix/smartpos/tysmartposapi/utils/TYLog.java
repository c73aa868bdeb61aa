package com.cylalix.smartpos.tysmartposapi.utils;

import android.util.Log;

/**
 * SDK log: messages below the level set through setLogLevel (android.util.Log priorities, 2 VERBOSE .. 6 ERROR) are dropped.
 */
public class TYLog {
    private static int sLevel = Log.VERBOSE;

    public static void setLogLevel(int level) {
        sLevel = level;
    }

    public static void d(String tag, String msg) {
        if (sLevel <= Log.DEBUG) Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        if (sLevel <= Log.INFO) Log.i(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        if (sLevel <= Log.WARN) Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        if (sLevel <= Log.ERROR) Log.e(tag, String.valueOf(msg));
    }
}
