package com.symevan.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.symevan.ApkDownloadThread;
import com.symevan.DismissClickListener;
import com.symevan.UpdateDialogClickListener;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Self-update. The server's version file is at the URL of the system property
 * "symevan.update.url" (no default: without it no check is made). It answers
 * {"versionCode": n, "versionName": "..", "path": "relative/or/absolute.apk"}.
 */
public final class VersionUtils {
	private static final String TAG = "VersionUtils";
	public static final String URL_PROPERTY = "symevan.update.url";

	private static int serverVersionCode = 0;
	private static String serverVersionName;
	private static String downloadPath;

	/** True when the server has a newer version code than the installed package. */
	public static boolean checkVersion(Context context, String packageName, String versionName) {
		String url = System.getProperty(URL_PROPERTY);
		if (url == null || url.isEmpty())
			return false;
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url + "?package="
					+ URLEncoder.encode(packageName, "utf-8") + "&version=" + URLEncoder.encode(versionName, "utf-8"))
					.openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(5000);
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			for (int n; (n = in.read(buf)) != -1;)
				out.write(buf, 0, n);
			in.close();
			JSONObject json = new JSONObject(out.toString("utf-8"));
			serverVersionCode = json.optInt("versionCode");
			serverVersionName = json.optString("versionName");
			downloadPath = json.optString("path");
			int localCode;
			try {
				localCode = context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
			} catch (Exception e) {
				localCode = 0;
			}
			Log.d(TAG, versionName + "(" + localCode + ") -> " + serverVersionName + "(" + serverVersionCode + ")");
			return serverVersionCode > localCode;
		} catch (Exception e) {
			Log.e(TAG, "On checkVersion", e);
			return false;
		}
	}

	public static int getServerVersionCode() {
		return serverVersionCode;
	}

	public static String getDownloadPath() {
		return downloadPath;
	}

	public static String getDownloadUrl(String path) {
		try {
			return new URL(new URL(System.getProperty(URL_PROPERTY)), path).toString();
		} catch (Exception e) {
			return path;
		}
	}

	public static String getApkFileName() {
		String path = downloadPath == null ? "" : downloadPath;
		String name = path.substring(path.lastIndexOf('/') + 1);
		return name.isEmpty() ? "update.apk" : name;
	}

	public static void showUpdateDialog(Context context) {
		new AlertDialog.Builder(context).setTitle("Update")
				.setMessage("Version " + serverVersionName + " is available.")
				.setPositiveButton("Update", new UpdateDialogClickListener(context))
				.setNegativeButton("Later", new DismissClickListener()).create().show();
	}

	public static void downloadApk(Context context) {
		ProgressDialog progressDialog = new ProgressDialog(context);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setTitle("Downloading");
		progressDialog.show();
		new ApkDownloadThread(progressDialog, context).start();
	}

	public static void installApk(Context context, File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
