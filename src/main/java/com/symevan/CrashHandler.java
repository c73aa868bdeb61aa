package com.symevan;

import android.content.Context;
import android.util.Log;

/** Shows uncaught exceptions in a dialog, then ends the process after 25 s. */
public final class CrashHandler implements Thread.UncaughtExceptionHandler {
	private final Context context;

	public CrashHandler(Context context) {
		this.context = context;
	}

	public void init() {
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	Context getContext() {
		return context;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e("CrashHandler", "Uncaught exception", ex);
		new CrashDialogThread(this, Log.getStackTraceString(ex)).start();
		try {
			Thread.sleep(25000L);
		} catch (InterruptedException ignored) {
		}
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(10);
	}
}
