/*
 * Checks for a newer version on a background thread. If one is available, it posts UpdateCheckTask
 * to the given handler, so the dialog is shown on that handler's thread.
 */
package com.symevan;

import android.content.Context;
import android.os.Handler;

import com.symevan.utils.VersionUtils;

public final class UpdateCheckThread extends Thread {

	private final Context context;
	private final String packageName;
	private final String versionName;
	private final Handler handler;

	public UpdateCheckThread(Context context, String packageName, String versionName, Handler handler) {
		this.context = context;
		this.packageName = packageName;
		this.versionName = versionName;
		this.handler = handler;
	}

	public final void run() {
		// All conditions must hold: checkVersion returns true, the server version code is
		// positive, and the download path is neither null nor empty. checkVersion runs first, and
		// the && stops the later checks once one fails.
		if (VersionUtils.checkVersion(context, packageName, versionName) && VersionUtils.getServerVersionCode() > 0
				&& VersionUtils.getDownloadPath() != null && !"".equals(VersionUtils.getDownloadPath())) {
			handler.post(new UpdateCheckTask(this, context));
		}
	}

}
