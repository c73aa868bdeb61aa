// Stand-in for com.pos.sdk.utils.PosUtils of the terminal's POS SDK.
package com.pos.sdk.utils;

import com.pos.sdk.PosLog;

public class PosUtils {
    public static final String SDK_VERSION = "2.0.19";

    /** Logs the SDK version a manager was built against (the terminal only warns on a mismatch). */
    public static void checkVersion(String tag) {
        PosLog.d(tag, "pos sdk " + SDK_VERSION);
    }
}
