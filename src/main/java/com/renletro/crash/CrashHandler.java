/*
 * Replaces the process-wide default uncaught exception handler so that a crash is recorded before
 * the process is killed. Callers get the single instance from getInstance and must call init with
 * a Context first, because the broadcast and device-info steps use that Context. On a crash,
 * uncaughtException calls handleException. That method sends a ServiceCrash broadcast on a new
 * thread and fills the shared deviceInfo map with the package version and the Build fields. It
 * then either writes the device info plus the stack trace chain to a timestamped file in the log
 * directory, or only logs the trace, depending on the static mode. Afterwards the handler waits
 * three seconds and kills its own process.
 */
package com.renletro.crash;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.renletro.emv.AppDirectory;
import com.renletro.log.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.Thread.UncaughtExceptionHandler;
import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * UncaughtException处理类,当程序发生Uncaught异常的时候, 由该类来接管程序,并记录错误报告.
 *
 */
public class CrashHandler implements UncaughtExceptionHandler {
    /**
     * CrashHandler实例
     */
    private static CrashHandler instance = new CrashHandler();

    /**
     * 系统默认的UncaughtException处理类
     */
    private UncaughtExceptionHandler defaultHandler;
    /**
     * 程序的Context对象
     */
    private Context context;
    /**
     * 日志保存目录
     */
    private File logDir = AppDirectory.getLogDir();
    /**
     * 保存设备信息的map集合
     */
    private Map<String, String> deviceInfo = new HashMap<String, String>();
    /**
     * 崩溃处理模式: 保存到文件或仅打印日志
     */
    private static int modeSaveFile = 1;
    private static int modeLogOnly = 2;
    /**
     * mode starts as modeSaveFile; handleException compares it with the two constants and takes
     * neither branch for any other value.
     */
    private static int mode = modeSaveFile;
    /**
     * 用于格式化日期,作为日志文件名的一部分
     */
    private DateFormat dateFormat = new SimpleDateFormat(
            "yyyy-MM-dd-HH-mm-ss");

    /**
     * 保证CrashHandler以单例的形式存在
     */
    private CrashHandler() {
    }

    /**
     * 获取CrashHandler实例
     */
    public static CrashHandler getInstance() {
        // The instance is created eagerly when the class loads, so every call returns the same
        // object.
        return instance;
    }

    /**
     * 捕获异常 有未处理的异常时调用该方法
     *
     * @param ex
     * @return true:如果处理了该异常信息;否则返回false
     */
    private boolean handleException(final Throwable ex) {
        // A null throwable is reported as unhandled, which lets uncaughtException pass it to the
        // saved default handler when one exists.
        if (ex == null) {
            return false;
        }

        // 发送通知
        new Thread() {
            @Override
            public void run() {
                // Runs off the crashing thread; the three-second sleep in uncaughtException leaves
                // it time to send before the process is killed.
                sendCrashBroadcast();
            }

        }.start();

        // 收集设备参数信息
        collectDeviceInfo(context);

        // Both branches, and any other mode value, still end with true, so the crash counts as
        // handled.
        if (mode == modeSaveFile) {
            // 保存日志文件
            saveCrashToFile(ex);
        } else if (mode == modeLogOnly) {
            // 打印日志到控制台
            logCrash(ex);
        }
        return true;
    }

    /**
     * 保存错误信息到文件
     *
     * @param ex
     * @return 返回文件名称, 失败时返回null
     */
    private String saveCrashToFile(Throwable ex) {
        StringBuffer sb = new StringBuffer();
        // Each device info entry becomes one key=value line, in HashMap iteration order, ahead of
        // the stack traces.
        for (Map.Entry<String, String> entry : deviceInfo.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            sb.append(key + "=" + value + "\n");
        }

        Writer writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        // printStackTrace already prints the Caused by chain; the loop then prints each cause's
        // full trace once more on its own.
        ex.printStackTrace(printWriter);
        Throwable cause = ex.getCause();
        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }
        printWriter.close();
        String result = writer.toString();
        sb.append(result);
        String fileName = null;

        try {
            // The report is logged through Logger before any file work, so it reaches the log even
            // if the write fails.
            Logger.logException(this.getClass(), new CrashReport(sb.toString()));
            long timestamp = System.currentTimeMillis();
            // The name joins the second-resolution date pattern with the millisecond timestamp, as
            // crash-<yyyy-MM-dd-HH-mm-ss>-<millis>.log.
            fileName = "crash-" + dateFormat.format(new Date()) + "-"
                    + timestamp + ".log";

            // With no log directory nothing is written, yet the built file name is still returned.
            if (logDir != null) {
                FileOutputStream fos = new FileOutputStream(
                        logDir.getAbsoluteFile() + File.separator + fileName);
                fos.write(sb.toString().getBytes());
                fos.close();
            }
        } catch (Exception e) {
            // Any failure while logging or writing makes the method return null instead of a name.
            Logger.logException(this.getClass(), e);
            fileName = null;
        }
        return fileName;
    }

    /**
     * 仅仅在控制打印日志
     *
     * @param ex
     */
    private void logCrash(Throwable ex) {
        // Builds the same stack trace text as saveCrashToFile, but without the device info lines
        // and without touching the file system.
        StringBuffer sb = new StringBuffer();
        Writer writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        ex.printStackTrace(printWriter);
        Throwable cause = ex.getCause();
        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }
        printWriter.close();
        String result = writer.toString();
        sb.append(result);
        Logger.logException(this.getClass(), new CrashReport(sb.toString()));
    }

    /**
     * 初始化
     *
     * @param context
     */
    public void init(Context context) {
        this.context = context;
        // The previous default handler is saved before this instance replaces it, so a null
        // throwable can still be passed on to it.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    /**
     * 发送异常广播
     */
    public void sendCrashBroadcast() {
        // Needs init to have set context; while context is still null this call throws
        // NullPointerException.
        Intent intent = new Intent("ServiceCrash");
        context.sendBroadcast(intent);
    }

    /**
     * 收集设备参数信息
     *
     * @param ctx
     */
    public void collectDeviceInfo(Context ctx) {
        try {
            PackageManager pm = ctx.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(),
                    PackageManager.GET_ACTIVITIES);
            if (pi != null) {
                // A null versionName is stored as the string null, so the map never holds a null
                // value here.
                String versionName = pi.versionName == null ? "null"
                        : pi.versionName;
                String versionCode = pi.versionCode + "";
                deviceInfo.put("versionName", versionName);
                deviceInfo.put("versionCode", versionCode);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger.logException(this.getClass(), e);
        }
        // Every declared field of android.os.Build is read by reflection with a null receiver,
        // which works for its static fields. A field whose read or toString fails is logged and
        // skipped, and the other entries stay in place.
        Field[] fields = Build.class.getDeclaredFields();
        for (Field field : fields) {
            try {
                field.setAccessible(true);
                deviceInfo.put(field.getName(), field.get(null).toString());
            } catch (Exception e) {
                Logger.logException(this.getClass(), e);
            }
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // handleException returns false only for a null throwable, and the saved default handler
        // then takes over if present. Otherwise, including a null throwable with no saved handler,
        // control falls to the kill branch.
        if (!handleException(ex) && defaultHandler != null) {
            // 如果用户没有处理则让系统默认的异常处理器来处理
            defaultHandler.uncaughtException(thread, ex);
        } else {
            try {
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                Logger.logException(this.getClass(), e);
            }
            // 退出程序
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(1);
        }
    }
}
