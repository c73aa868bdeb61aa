/*
 * Static logging helper that, when enabled and external storage is mounted, packs the app name,
 * device model, time and message into a LogEntry and queues it on one shared FileLogger.
 * setAppName also starts that logger.
 */
package com.renletro.reader;

import android.os.Build;
import android.os.Environment;

import com.renletro.logging.FileLogger;
import com.renletro.logging.LogEntry;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ReaderLog {
    /**
     * One array is refilled in place on every writeLog call.
     */
    static String[] logFields = new String[4];
    static String logTag = null;
    static FileLogger logWriter = new FileLogger();
    static String appName = null;
    static boolean logEnabled = false;

    public static String getExternalStoragePath() {
        String sdcard = null;
        // Returns null unless the state is "mounted", and writeLog then drops the entry.
        boolean sdCardExist = Environment.getExternalStorageState().equals("mounted");
        if (sdCardExist) {
            sdcard = Environment.getExternalStorageDirectory().toString();
        }

        return sdcard;
    }

    public static void setAppName(String s) {
        appName = s;
        logWriter.startLogging();
    }

    public static void setLogEnabled(boolean b) {
        logEnabled = b;
    }

    public static void writeLog(String str) {
        try {
            if (logEnabled && getExternalStoragePath() != null) {
                // hh is the 12-hour clock, so 13:05 and 01:05 print the same; milliseconds are
                // kept.
                SimpleDateFormat formatter = new SimpleDateFormat("hh:mm:ss.SSS");
                Date curDate = new Date(System.currentTimeMillis());
                String currentTime = formatter.format(curDate);
                String phoneModel = Build.MODEL;
                logFields[0] = appName;
                logFields[1] = phoneModel;
                logFields[2] = currentTime;
                logFields[3] = str;
                LogEntry entry = new LogEntry("btreader_log", logFields);
                logWriter.enqueue(entry);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
