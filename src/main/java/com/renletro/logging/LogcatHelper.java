/*
 * Collects logcat lines that contain this process's id into the in-memory string logBuffer,
 * through a single enum instance. init chooses a Sunrise folder on external storage when it is
 * mounted, and otherwise one in the app's files directory, creates it and records the process id.
 * start then launches a reader thread that runs logcat and keeps matching lines with a timestamp
 * prefix. stop only clears the thread's flag and drops the reference, so the next start creates a
 * new thread and resets logBuffer; init should run before start because the thread is built from
 * pid.
 */
package com.renletro.logging;

import android.content.Context;
import android.os.Environment;

import com.renletro.reader.Logger;
import com.renletro.reader.ReaderConfig;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * logcat帮助类<p/>使用方法<br/>
 * <p>1)、初始化：<br/>LogcatHelper.INSTANCSE.init(context, config)
 * <br/>2)、启动记录：<br/>LogcatHelper.INSTANCSE.start() 本质开启一个线程
 * <br/>3)、关闭记录 ：<br/>LogcatHelper.INSTANCSE.stop()</p>
 */

public enum LogcatHelper {
    INSTANCSE;

    private static String logDir;
    /**
     * Public, and grown by the reader thread through string concatenation; while it is null,
     * incoming lines are skipped until a new reader resets it.
     */
    public String logBuffer;
    private LogcatReader logThread = null;
    private int pid;
    private ReaderConfig listener;
    public boolean running = false;
    private String logTag = "LogcatHelper";

    /**
     * Calling start again on a running thread throws IllegalThreadStateException, which is caught,
     * so repeated calls only log.
     */
    public void start() {
        if (this.logThread == null) {
            this.logThread = new LogcatReader(String.valueOf(pid),logDir);
        }
        try {
            this.logThread.start();
        } catch (IllegalThreadStateException e) {
            Logger.logInfo(logTag, "LogThread already started");
        }
    }

    public void init(Context context,ReaderConfig configListener) {
        //获取sd卡参数
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            logDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "Sunrise";
        } else {
            logDir = context.getFilesDir().getAbsolutePath() + File.separator + "Sunrise";
        }
        File mFolder = new File(logDir);
        if (!mFolder.exists()) {
            mFolder.mkdirs();
        }
        //获取应用运行的进程id
        pid = android.os.Process.myPid();
        listener =configListener;

    }

    /**
     * Stopping is cooperative: the thread checks the flag only between lines, so it ends after the
     * next line is read or the stream closes.
     */
    public void stop() {
        if (this.logThread != null) {
            this.logThread.stopReading();
            this.logThread = null;
        }
    }

    /**
     * Formats the current time as yyyy-MM-dd HH:mm:ss:SSS with a new formatter on each call; the
     * result prefixes each captured line.
     */
    public String currentTime() {
        Date ld = new Date(System.currentTimeMillis());
        DateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");
        return f.format(ld);
    }

    private class LogcatReader extends Thread {
        private String pidString;
        private Process process;
        private BufferedReader reader = null;
        private boolean keepRunning = true;
        String command = null;

        public LogcatReader(String pid,String logDir) {
            this.pidString = pid;
            // Each new reader clears the shared buffer, so output captured before a stop and
            // restart is discarded.
            logBuffer = "";
            command = "logcat  | grep \"(" + this.pidString + ")\"";
        }

        public void stopReading() {
            keepRunning = false;
        }

        @Override
        public void run() {
            try {
                process = Runtime.getRuntime().exec(command);
                reader = new BufferedReader(new InputStreamReader(process.getInputStream()), 1024);
                String line;
                // The flag is checked before each blocking readLine and again after it returns.
                while (keepRunning && (line = reader.readLine()) != null) {
                    if (!keepRunning) {
                        break;
                    }
                    if (line.length() == 0) {
                        continue;
                    }
                    if (logBuffer == null) {
                        continue;
                    }
                    // Only lines containing the pid text are kept, each stored as timestamp, two
                    // spaces, the line and a newline.
                    if (line.contains(pidString)) {
                        logBuffer += currentTime() + "  " + line + "\n";
                    }

                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {

                // Runs whether the loop ended by stop, end of stream or an IOException, destroying
                // the logcat process and closing the reader.
                if (process != null) {
                    process.destroy();
                    process = null;
                }
                if (reader != null) {
                    try {
                        reader.close();
                        reader = null;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }


    }
}
