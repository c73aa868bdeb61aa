package com.almetix.iapppdf.emdev.common.log;

import android.util.Log;

public class LogContext {
	private final String tag;

	LogContext(String tag) {
		this.tag = tag;
	}

	public void e(String msg, Throwable th) {
		Log.e(tag, msg, th);
	}
}
