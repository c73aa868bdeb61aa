/*
 * Handles the confirm button of the update dialog. It closes the dialog, then downloads the APK
 * inside the app when external storage is mounted, and otherwise opens the download URL in a
 * browser.
 */
package com.symevan;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.symevan.utils.VersionUtils;

public final class UpdateDialogClickListener implements DialogInterface.OnClickListener {

	private final Context context;

	public UpdateDialogClickListener(Context context) {
		this.context = context;
	}

	public final void onClick(DialogInterface dialogInterface, int whichButton) {
		dialogInterface.dismiss();

		String sdCardState = Environment.getExternalStorageState();
		// "mounted" is the value of Environment.MEDIA_MOUNTED.
		if (sdCardState.equals("mounted")) {
			VersionUtils.downloadApk(context);
		} else {
			// Without external storage the download is left to the browser
			Intent intent = new Intent();
			intent.setAction("android.intent.action.VIEW");
			intent.setData(Uri.parse(VersionUtils.getDownloadUrl(VersionUtils.getDownloadPath())));
			// The stock browser activity is preferred. If it cannot be resolved, the explicit
			// component is cleared so that any app handling VIEW can open the URL.
			intent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
			if (context.getPackageManager().resolveActivity(intent, 0) == null) {
				intent.setComponent(null);
			}
			// If no app can handle the URL, startActivity throws ActivityNotFoundException.
			context.startActivity(intent);
		}
	}
}
