/*
 * Writes log records to per-tag daily text files on external storage from one background thread.
 * enqueue adds a record to a shared synchronized list. startLogging starts the FILE-LOGGER daemon
 * once; it creates the sunrise/btreader/logs folder under the path from ReaderLog, then loops
 * forever, taking the oldest record and appending its content as one line to a file named
 * tag-yyyyMMdd.txt, and sleeping 200 ms whenever the queue is empty. Records enqueued before
 * startLogging stay queued until the thread runs.
 */
package com.renletro.logging;

import android.annotation.SuppressLint;

import com.renletro.reader.Logger;
import com.renletro.reader.ReaderLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * 文件日志记录帮助类
 * <p><b>注意！除了 {@link #startLogging()} 和 {@link #enqueue(LogRecord)}之外，其它均是用于实现功能的辅助函数，不要调用</b></p>
 */
public class FileLogger {

    /**
     * Shared between callers of enqueue and the writer thread, hence the synchronized wrapper;
     * records leave in insertion order.
     */
    private static List<LogRecord> queue = Collections.synchronizedList(new ArrayList<LogRecord>(200));
    /**
     * Used only from the writer thread, through buildLogFile.
     */
    @SuppressLint("SimpleDateFormat") private static SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
    private static FileLogWriter logger = null;

    public static void startLogging() {
        if (logger == null) {
            logger = new FileLogWriter();
            logger.start();
        }
    }

    public static void enqueue(LogRecord log) {
        queue.add(log);
    }

    /**
     * The date is taken when each record is written, not when it was enqueued, so a record queued
     * late in a day can land in the next day's file.
     */
    private static File buildLogFile(File folder, String tag) {
        return new File(folder, tag + "-" + sdf.format(new Date(System.currentTimeMillis())) + ".txt");

    }

    /**
     * Creates missing directories and the file, then opens, writes and closes the file for every
     * single line.
     */
    private static void appendLine(File file, String line) throws IOException {
    	
    	
    	if(!file.exists()) {
    		Logger.logInfo("日志文件:文件不存在，创建文件及目录," + file.getAbsolutePath());
    		boolean flag = file.getParentFile().mkdirs();
    		Logger.logInfo("日志文件:" + flag);
    		flag = file.createNewFile();
    		Logger.logInfo("日志文件:"  + flag);
    	}
    	
        PrintWriter pw = new PrintWriter(new FileOutputStream(file, true));

        pw.println(line);

        pw.flush();
        pw.close();
    }

    private static class FileLogWriter extends Thread {
        FileLogWriter() {
            super.setDaemon(true);
            super.setName("FILE-LOGGER");
        }

        @Override
        public void run() {
            try {
                
               String sdcardPath = ReaderLog.getExternalStoragePath();

                // Without a storage path the thread ends and nothing is written.
                if (sdcardPath == null) {
                	Logger.logInfo("无法获取SDCard路径,日志记录失败");
                	return;
                }

                File folder = new File(sdcardPath + File.separator + "sunrise" + File.separator + "btreader" + File.separator + "logs");

                if (!folder.exists() || folder.isFile()) {
                    folder.mkdirs();
                }
                
                Logger.logInfo("日志文件记录线程已经启动");

                while (true) {
                    try {

                        if (queue.size() > 0) {
                            LogRecord log = queue.remove(0);

                            File file = buildLogFile(folder, log.getTag());

                            appendLine(file, log.getContent());

                        } else {
                        	Thread.sleep(200);
                        }
                    } catch (Exception err) {
                    	err.printStackTrace();
                    }
                }
            } catch (Exception e) {
            	Logger.logInfo("日志文件记录线程启动");
            	e.printStackTrace();
            }
        }
    }
}
