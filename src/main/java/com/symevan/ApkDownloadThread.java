/*
 * Downloads the update APK from the URL built by VersionUtils into the root of external storage.
 * It advances the progress dialog by the number of bytes read so far. Afterwards it dismisses the
 * dialog and starts installation only if the whole stream was written. Failures are logged, and
 * the dialog is still dismissed with no install.
 */
package com.symevan;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.symevan.utils.VersionUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class ApkDownloadThread extends Thread {

	private final ProgressDialog progressDialog;
	private final Context context;

	public ApkDownloadThread(ProgressDialog progressDialog, Context context) {
		this.progressDialog = progressDialog;

		this.context = context;
	}

	public final void run() {
		FileOutputStream fileOutputStream = null;
		BufferedInputStream bufferedInputStream = null;
		String savePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
		File apkFile = new File(savePath + VersionUtils.getApkFileName());

		boolean downloadedFlag = false;
		try {
			URL url = new URL(VersionUtils.getDownloadUrl(VersionUtils.getDownloadPath()));

			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(5 * 1000);

			// getContentLength returns -1 when the server sends no length, and then the bar has no
			// usable maximum.
			progressDialog.setMax(conn.getContentLength());

			fileOutputStream = new FileOutputStream(apkFile);
			bufferedInputStream = new BufferedInputStream(conn.getInputStream());

			byte[] buffer = new byte[1024];
			int downloadSizeTotal = 0;
			while (true) {
				int done = bufferedInputStream.read(buffer);
				if (done == -1) {
					break;
				}

				fileOutputStream.write(buffer, 0, done);
				downloadSizeTotal += done;
				progressDialog.setProgress(downloadSizeTotal);
			}
			fileOutputStream.flush();

			// This is set only after the last read and the flush, so a partly written file is
			// never handed to the installer.
			downloadedFlag = true;
		} catch (Exception e) {
			Log.e("VersionUtils", "On " + "downloadApk", e);
		} finally {
			if (bufferedInputStream != null)
				try {
					bufferedInputStream.close();
				} catch (Exception ignored) {
				}
			if (fileOutputStream != null)
				try {
					fileOutputStream.close();
				} catch (Exception ignored) {
				}
		}
		// This runs after both success and failure, so the dialog never stays open.
		progressDialog.dismiss();

		if (downloadedFlag)
			VersionUtils.installApk(context, apkFile);
	}
}
