/*
 * Static logging helper over android.util.Log. The public entry points logInfo, info, debug and
 * logError funnel into writeLog with level 1 or 3, and logException goes to logStackTrace.
 * writeLog takes the Log tag from the Fragment's simple class name when one is given, otherwise
 * from the full name of the calling class. formatLog turns each message into two lines: a header
 * with the fixed tag, level name and time, then the bracketed content. Output happens only while
 * the static enabled flag is true.
 */
package com.renletro.log;

import android.app.Fragment;
import android.util.Log;

import com.renletro.emv.TextUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Logger {

    /**
     * 日志标签
     **/
    private static String tag = "basewinsdk";

    /**
     * 是否记录日志
     **/
    private static boolean enabled = true;

    /**
     * Sets the static flag that writeLog and logStackTrace check before any output.
     */
    public static void enable() {
        Logger.enabled = true;
    }

    /**
     * 打印异常信息
     *
     * @param from
     * @param object
     * @param <T>
     */
    public static <T extends Class> void logException(T from,
                                                      Fragment object, Exception exception) {

        logStackTrace(from, object, exception);
    }

    /**
     * 打印提示信息
     *
     * @param from
     * @param object
     * @param content
     * @param <T>
     */
    public static <T extends Class> void logInfo(T from, Fragment object,
                                                 String content) {
        writeLog(from, object, content, 1);
    }

    /**
     * 按级别输出日志 (1:info 2:warning 3:error)
     *
     * @param from    调用的类
     * @param content 日志内容
     */
    private static void writeLog(Class<?> from, Fragment object, String content,
                                 int level) {
        if (enabled) {

            // Empty content is downgraded to a warning with a placeholder text, so an empty
            // message still produces output.
            if (TextUtil.isEmpty(content)) {
                level = 2;
                content = "warning: log is empty.";
            }

            String className;
            if (object != null) {
                className = object.getClass().getSimpleName();
            } else {
                // getName gives the fully qualified class name, while the Fragment branch uses the
                // simple name.
                className = from.getName();
            }
            List<String> list = formatLog(content, level, className);

            // Levels at or below 1 go to Log.i, 3 or higher to Log.e, and 2 to Log.w; each of the
            // two formatted lines is a separate call.
            if (level <= 1) {
                for (String msg : list) {
                    Log.i(className, msg);
                }
            } else if (level >= 3) {
                for (String msg : list) {
                    Log.e(className, msg);
                }
            } else {
                for (String msg : list) {
                    Log.w(className, msg);
                }
            }
        }
    }

    /**
     * 打印异常信息
     *
     * @param from
     * @param exception
     * @param <T>
     */
    public static <T extends Class> void logException(T from,
                                                      Exception exception) {
        logException(from, null, exception);
    }

    /**
     * 打印错误信息
     *
     * @param from
     * @param content
     * @param <T>
     */
    public static <T extends Class> void logError(T from, String content) {
        logErrorWithFragment(from, null, content);
    }

    /**
     * 输出堆栈信息
     *
     * @param from 调用的类
     * @param e    异常信息
     */
    private static void logStackTrace(Class<?> from, Fragment object,
                                      Exception e) {
        if (enabled) {
            int level;
            String className;
            if (object != null) {
                className = object.getClass().getSimpleName();
            } else {
                className = from.getName();
            }
            if (e != null) {
                // The message line goes through logError and so is tagged with the from class,
                // even when a Fragment supplied className. A null message becomes the empty-log
                // warning.
                logError(from, e.getMessage());
                StringBuffer sb = new StringBuffer();
                // Each stack frame becomes one line, and all frames are sent in a single Log.e
                // call; causes of e are not walked.
                for (StackTraceElement m : e.getStackTrace()) {
                    sb.append(m.toString() + "\n");
                }
                Log.e(className, sb.toString());
            } else {
                // A null exception produces only a warning line pair.
                level = 2;
                String content = "warning: exception is empty.";
                List<String> list = formatLog(content, level, className);
                for (String msg : list) {
                    Log.w(className, msg);
                }
            }
        }
    }

    /**
     * 格式化输出日志信息
     *
     * @param content
     * @param level
     * @return
     */
    private static List<String> formatLog(String content, int level,
                                          String className) {

        List<String> list = new ArrayList<String>();

        String lLevel;
        // Anything other than 1 or 3 is labelled warning, matching how writeLog routes level 2.
        switch (level) {
            case 1:
                lLevel = "info";
                break;

            case 3:
                lLevel = "error";
                break;

            default:
                lLevel = "warning";
                break;
        }

        StringBuffer sb = new StringBuffer();
        sb.append("[ " + Logger.tag + " ] ");
        sb.append("[ " + lLevel + " ] ");
        // The header reads [ basewinsdk ] [ level ] [ time ], with time in the yyyy-MM-dd hh:mm:ss
        // pattern, where hh is the 12-hour field.
        sb.append("[ "
                + new SimpleDateFormat("yyyy-MM-dd hh:mm:ss").format(new Date())
                + " ]");
        list.add(sb.toString());
        list.add("[ " + content + " ]");

        return list;
    }

    /**
     * 打印错误信息
     *
     * @param from
     * @param content
     * @param <T>
     */
    private static <T extends Class> void logErrorWithFragment(T from,
                                                               Fragment object, String content) {
        // Level 3 routes the output to Log.e.
        writeLog(from, object, content, 3);
    }

    /**
     * 打印提示信息
     *
     * @param from
     * @param content
     * @param <T>
     */
    public static <T extends Class> void logInfo(T from, String content) {
        logInfo(from, null, content);
    }

    /**
     * debug and info both log at info level, the same as logInfo.
     */
    public static <T extends Class> void debug(T from, String content) {
        logInfo(from, content);
    }

    public static <T extends Class> void info(T from, String content) {
        logInfo(from, content);
    }
}
