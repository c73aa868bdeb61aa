/*
 * Starts a barcode scan for a WebView JavaScript caller and sends the result to its callback
 * through a broadcast receiver. Both start methods store the callback and the timeout, register a
 * new BarcodeReceiver for "BarcodeResultAction", and only then launch the scan. If the device
 * property ro.scan.ifscanservicesupport is exactly "true", the scan is requested by broadcast to a
 * system scan service. Otherwise an in-app scan activity is started.
 */
package com.tormerix.services;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.webkit.JavascriptInterface;

import com.tormerix.base.application.BaseService;
import com.renletro.barcode.BarcodeCallback;
import com.renletro.emv.EmvManager;
import com.renletro.emv.TerminalControl;
import com.renletro.log.Logger;
import com.renletro.scanner.ScanActivity;
import com.renletro.zbar.ZbarScanActivity;

public class BarcodeScanner extends BaseService {

	/**
	 * Holds the receiver created by the most recent start call; each call replaces it.
	 */
	private BarcodeReceiver scanReceiver = null;
	private BarcodeCallback barcodeCallback = null;

	public BarcodeScanner(Context context) {
		Logger.debug(getClass(), "创建扫码句柄");
		this.androidContext = context;
	}

	@JavascriptInterface
	public void startScan(long timeout, final BarcodeCallback barcodeCallBack)
			throws Exception {
		Logger.debug(getClass(), "跳转到扫码界面");
		validateMinNumber(timeout, "timeout", 0L);
		validateNull(barcodeCallBack, "barcodeCallBack");

		barcodeCallback = barcodeCallBack;
		// The timeout is stored only on the EmvManager singleton; none of the intents below carry
		// it.
		EmvManager.getInstance().timeoutSeconds = timeout;
		scanReceiver = new BarcodeReceiver(barcodeCallback, androidContext);
		IntentFilter filter = new IntentFilter("BarcodeResultAction");
		if (scanReceiver == null) {
			Logger.debug(getClass(), "receiver为空");
		}
		if (filter == null) {
			Logger.debug(getClass(), "filter为空");
		}
		if (androidContext == null) {
			Logger.debug(getClass(), "mContext为空");
		}
		// Registration comes before the scan is launched, so a listener for the result broadcast
		// already exists when the scan starts.
		registerScanReceiver(filter);

		// 判断是否强制使用老设备，不使用扫码服务
		String scanServiceSupport = TerminalControl.getSystemProperty("ro.scan.ifscanservicesupport", null);
		// The match is exact and case-sensitive, so a missing property or a value such as "TRUE"
		// falls through to the in-app ScanActivity.
		if (scanServiceSupport != null
				&& scanServiceSupport.equals("true")) {
			Logger.debug(getClass(), "存在扫码服务，不使用本地资源");

			String specialScan = TerminalControl.getSystemProperty("ro.scan.ifusespecialscan", null);
			if (specialScan != null
					&& specialScan.equals("true")) {
				Logger.debug(getClass(), "系统配置使用特殊扫码！");
				String scantype;
				// If the property is unset, "1" is sent as the special scan type.
				scantype = TerminalControl.getSystemProperty("ro.scan.specialscantype", "1");
				Logger.debug(getClass(), "扫码编码" + scantype);
				Intent intent = new Intent("android.intent.action.SPECIAL_SCAN");
				intent.putExtra("ro.scan.specialscantype", scantype);
				androidContext.sendBroadcast(intent);
			} else {
				Intent intent = new Intent("android.intent.action.ZXING_SCAN");
				androidContext.sendBroadcast(intent);
			}

		} else {
			Intent localIntent = new Intent();
			// This flag is needed because the stored context may not be an Activity, and starting
			// an activity from a non-Activity context requires a new task.
			localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			localIntent
					.setClass(androidContext, ScanActivity.class);
			androidContext.startActivity(localIntent);
		}

	}

	@JavascriptInterface
	public void startScanZbar(long timeout, final BarcodeCallback barcodeCallBack)
			throws Exception {
		Logger.debug(getClass(), "跳转到扫码界面");
		validateMinNumber(timeout, "timeout", 0L);
		validateNull(barcodeCallBack, "barcodeCallBack");

		barcodeCallback = barcodeCallBack;
		EmvManager.getInstance().timeoutSeconds = timeout;
		scanReceiver = new BarcodeReceiver(barcodeCallback, androidContext);
		IntentFilter filter = new IntentFilter("BarcodeResultAction");

		registerScanReceiver(filter);

		// 判断是否强制使用老设备，不使用扫码服务
		String scanServiceSupport = TerminalControl.getSystemProperty("ro.scan.ifscanservicesupport", null);
		// Unlike startScan, this method never checks the special-scan property. The service path
		// always sends the ZXING_SCAN broadcast.
		if (scanServiceSupport != null
				&& scanServiceSupport.equals("true")) {
			Logger.debug(getClass(), "存在扫码服务，不使用本地资源");
			Intent intent = new Intent("android.intent.action.ZXING_SCAN");
			androidContext.sendBroadcast(intent);

		} else {

			Intent localIntent = new Intent();
			localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			localIntent
					.setClass(androidContext, ZbarScanActivity.class);
			androidContext.startActivity(localIntent);
		}

	}

	// 结果来自本应用的扫码界面时, 不收其他应用的广播; 系统扫码服务是另一应用, 须能送达
	private void registerScanReceiver(IntentFilter filter) {
		// RECEIVER_NOT_EXPORTED is only used from API 33 (TIRAMISU) on. Below that, the
		// two-argument overload is used in every case.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
				&& !"true".equals(TerminalControl.getSystemProperty("ro.scan.ifscanservicesupport", null))) {
			androidContext.registerReceiver(scanReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			androidContext.registerReceiver(scanReceiver, filter);
		}
	}
}
