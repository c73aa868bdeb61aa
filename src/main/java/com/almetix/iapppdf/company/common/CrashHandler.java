package com.almetix.iapppdf.company.common;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 未捕获异常写入日志目录（文件名：前缀 + 时间 + .log），再交给原处理器。
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static final CrashHandler INSTANCE = new CrashHandler();
	private Thread.UncaughtExceptionHandler defaultHandler;
	private String logDir;
	private String prefix;

	public static CrashHandler getInstance() {
		return INSTANCE;
	}

	public void init(Context context, String logDir, String prefix) {
		this.logDir = logDir;
		this.prefix = prefix;
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			new File(logDir).mkdirs();
			String name = prefix + new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date()) + ".log";
			PrintWriter out = new PrintWriter(new FileWriter(new File(logDir, name)));
			ex.printStackTrace(out);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}
}
