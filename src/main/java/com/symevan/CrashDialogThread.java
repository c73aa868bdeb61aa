/*
 * Shows a crash-report alert dialog with the given message on its own thread, using a Looper it
 * prepares there.
 */
package com.symevan;

import android.app.AlertDialog;
import android.os.Looper;

final class CrashDialogThread extends Thread {
	private CrashHandler handler;
	private final String message;

	CrashDialogThread(CrashHandler handler, String message) {
		this.handler = handler;
		this.message = message;
	}

	@Override
	public final void run() {
		// Creating the dialog on a thread without a prepared Looper throws, so this must come
		// first.
		Looper.prepare();
		(new AlertDialog.Builder(handler.getContext()))
				.setTitle("Crash Report(Quit automatically after 25s)").setMessage(message)
				.setPositiveButton("OK", new CrashDialogClickListener(this)).create().show();
		// Blocks this thread, dispatching the dialog's messages until the looper quits.
		Looper.loop();
	}
}
