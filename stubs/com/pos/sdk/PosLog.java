// Stand-in for com.pos.sdk.PosLog of the terminal's POS SDK: writes to android.util.Log.
package com.pos.sdk;

import android.util.Log;

public class PosLog {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }
}
