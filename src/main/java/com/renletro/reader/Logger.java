/*
 * Static flags gate debug and info output, and every method writes to the Android log under the
 * fixed tag SRLog, prefixing the caller's tag with l: and the message with em:, dm: or m:
 * depending on the level. Error output is never gated, debug output stays off until
 * setDebugEnabled(true), and info output is on by default.
 */
package com.renletro.reader;

import android.util.Log;

/**
 * 日志打印工具
 */
public class Logger {
    /**
     * Public and mutable, so callers may change these flags directly without the setters; each
     * logging call reads them again.
     */
    public static boolean debugEnabled = false;
    public static boolean infoEnabled = true;

    /**
     * 是否需要打印调试日志
     *
     * @param enabled
     */
    public static void setDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
    }

    /**
     * 是否需要打印信息日志
     *
     * @param enabled
     */
    public static void setInfoEnabled(boolean enabled) {
        infoEnabled = enabled;
    }

    /**
     * Error overloads check neither flag, so errors are logged even when debug and info output are
     * disabled.
     */
    public static void logError(String logTag, String logMessage) {
        Log.e("SRLog", "l:" + logTag + " em:" + logMessage);
    }

    public static void logError(String message) {
        Log.e("SRLog", message);
    }

    public static void logError(String message, Throwable error) {
        Log.e("SRLog", message, error);
    }

    public static void logError(String logTag, String logMessage, Throwable error) {
        Log.e("SRLog", "l:" + logTag + " em:" + logMessage, error);
    }

    /**
     * Debug messages are written with Log.i, so they appear at info priority, and only while
     * debugEnabled is true.
     */
    public static void logDebug(String logMessage) {
        if (debugEnabled) {
            Log.i("SRLog", "dm:" + logMessage);
        }
    }

    public static void logDebug(String logTag, String logMessage) {
        if (debugEnabled) {
            Log.i("SRLog", "l:" + logTag + " dm:" + logMessage);
        }
    }

    public static void logDebug(String logTag, String logMessage, Throwable error) {
        if (debugEnabled) {
            Log.i("SRLog", "l:" + logTag + " dm:" + logMessage, error);
        }
    }

    public static void logInfo(String logMessage) {
        if (infoEnabled) {
            Log.i("SRLog", logMessage);
        }
    }

    public static void logInfo(String logTag, String logMessage) {
        if (infoEnabled) {
            Log.i("SRLog", "l:" + logTag + " m:" + logMessage);
        }
    }

}
