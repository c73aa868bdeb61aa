/*
 * Closes the crash dialog by cancelling it when its button is pressed.
 */
package com.symevan;

import android.content.DialogInterface;

final class CrashDialogClickListener implements
		android.content.DialogInterface.OnClickListener {
	/**
	 * The thread argument is accepted but not kept.
	 */
	CrashDialogClickListener(CrashDialogThread thread) {

	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
