/*
 * Offers terminal-level operations, split between DeviceApi for device commands (serial numbers,
 * batch and merchant data, raw transmit) and TerminalApi for Android system actions such as app
 * install, properties, reboot and files. The file helpers resolve names against SYS_FILE_PATH.
 * getDeviceVersion and isDebugMode build a fresh VersionInfoController on each call, and getLogcat
 * drives the settings package through a broadcast or a service intent. A single shared instance is
 * created lazily and keeps the APIs passed on the first call.
 */
package com.cylalix.smartpos.tysmartposapi.inner.helper;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;

import com.cylalix.smartpos.tysmartposapi.ccid.listener.TYCcidListener;
import com.cylalix.smartpos.tysmartposapi.ccid.listener.TYSecurityChipStartedListener;
import com.cylalix.smartpos.tysmartposapi.inner.api.DeviceApi;
import com.cylalix.smartpos.tysmartposapi.inner.api.TerminalApi;
import com.cylalix.smartpos.tysmartposapi.inner.model.CommandResponseData;
import com.cylalix.smartpos.tysmartposapi.modules.pos.inner.DeviceInfo;
import com.cylalix.smartpos.tysmartposapi.modules.pos.inner.DeviceVersion;
import com.cylalix.smartpos.tysmartposapi.modules.pos.inner.VersionInfoController;

import java.util.List;

public class PosTerminalHelper {
	private final String TAG = getClass().getSimpleName();
	
	private static PosTerminalHelper mPosTerminalHelper;
	
	private final TerminalApi mTerminalApi;
	private final DeviceApi mDeviceApi;
	
	private PosTerminalHelper(DeviceApi deviceApi, TerminalApi terminalApi) {
		this.mDeviceApi = deviceApi;
		this.mTerminalApi = terminalApi;
	}
	
	public static PosTerminalHelper getInstance(DeviceApi deviceApi, TerminalApi terminalApi) {
		if (mPosTerminalHelper == null) {
			synchronized (PosTerminalHelper.class) {
				if (mPosTerminalHelper == null) {
					mPosTerminalHelper = new PosTerminalHelper(deviceApi, terminalApi);
				}
			}
		}
		return mPosTerminalHelper;
	}
	
	public String appInstall(String path) {
		return mTerminalApi.installApp(path);
	}
	
	public String appUninstall(String packageName) {
		return mTerminalApi.appUninstall(packageName);
	}
	
	public void cancel() {
		mDeviceApi.cancel();
	}
	
	/**
	 * File names are appended to SYS_FILE_PATH directly, so "a.txt" becomes "/data/system/a.txt".
	 * The same rule holds for isFileExist, loadSysFile and saveSysFile.
	 */
	public boolean deleteSysFile(String fileName) {
		String filePath = SYS_FILE_PATH + fileName;
		return mTerminalApi.deleteSystemFile(filePath);
	}
	
	public void disableStatusBar(int[] what) {
		mTerminalApi.disableStatusBar(what);
	}
	
	public CommandResponseData getBatchAndFlowNo() {
		return mDeviceApi.getBatchAndFlowNum();
	}
	
	/**
	 * Properties that are not set come back as empty strings because of the "" defaults.
	 */
	public DeviceInfo getDeviceInfo() {
		DeviceInfo deviceInfo = new DeviceInfo();
		deviceInfo.setVendor(mTerminalApi.getProperties("ro.product.manufacturer", ""));
		deviceInfo.setModel(mTerminalApi.getProperties("ro.product.model", ""));
		return deviceInfo;
	}
	
	public String getDeviceKSN() {
		return mDeviceApi.getUnionDefinedTerminalSN();
	}
	
	public String getDevicePN() {
		return mDeviceApi.getDevicePN();
	}
	
	public String getDeviceSN() {
		return mDeviceApi.getDeviceSN();
	}
	
	/**
	 * The Android release comes from Build. Every other field is queried through a new
	 * VersionInfoController.
	 */
	public DeviceVersion getDeviceVersion() {
		VersionInfoController versionInfoController = new VersionInfoController(mDeviceApi, mTerminalApi);
		
		DeviceVersion deviceVersion = new DeviceVersion();
		deviceVersion.setAndroidVersion(Build.VERSION.RELEASE);
		deviceVersion.setBootVerion(versionInfoController.getBootVersion());
		deviceVersion.setCustomVersion(versionInfoController.getInner_Ver());
		deviceVersion.setPosServiceVersion(versionInfoController.getPosServiceVersion());
		deviceVersion.setSoftVersion(versionInfoController.getSoftVersion());
		deviceVersion.setSubVersion(versionInfoController.getSubVersion());
		deviceVersion.setParamsInfo(versionInfoController.getParamsInfo());
		
		return deviceVersion;
	}
	
	/**
	 * With flag false, tells the settings package to stop logging and then looks for the archive.
	 * With flag true, starts that package's log service and returns only the directory.
	 */
	public String getLogcat(Context context, boolean flag) {
		Intent intent = new Intent();
		intent.setPackage(PACKAGE_TY_SETTINGS);
		if (!flag) {
			intent.setAction(APP_STOP_ACTION);
			context.sendBroadcast(intent);
			// Blocks the calling thread for one second before listing, so an archive finished
			// within that time is found.
			SystemClock.sleep(1000);
			
			String[] logs = mTerminalApi.querySystemFile(LOG_PATH);
			// Returns the first name that starts with "allLog" and ends in ".zip", so
			// "allLog1.zip" gives "/storage/sdcard0/TYLog/allLog1.zip". Without a match, the
			// directory path is returned.
			for (String log : logs) {
				if (log.startsWith("allLog") && log.endsWith(".zip")) {
					return LOG_PATH + "/" + log;
				}
			}
		} else {
			intent.setAction(LOG_SWITCH_ACTION);
			context.startService(intent);
		}
		
		return LOG_PATH;
	}
	
	public CommandResponseData getMerchantAndTerminalNo() {
		return mDeviceApi.getMerchantAndTerminalNo();
	}
	
	public String getProperties(String key, String defaultValue) {
		return mTerminalApi.getProperties(key, defaultValue);
	}
	
	/**
	 * True when the inner version string contains "userdebug".
	 */
	public boolean isDebugMode() {
		VersionInfoController versionInfoController = new VersionInfoController(mDeviceApi, mTerminalApi);
		return versionInfoController.getInner_Ver().contains("userdebug");
	}
	
	public boolean isFileExist(String fileName) {
		String filePath = SYS_FILE_PATH + fileName;
		return mTerminalApi.isFileExist(filePath);
	}
	
	/**
	 * Compares the package of the top activity in the most recent running task with the given
	 * name. A null context or name, or no task info, gives false.
	 */
	public boolean isForeground(Context context, String packageName) {
		boolean ret = false;
		if (context == null || packageName == null) {
			return ret;
		}

		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> taskInfos = am.getRunningTasks(1);
		if (taskInfos != null && !taskInfos.isEmpty()) {
			String frontActivityName = taskInfos.get(0).topActivity.getPackageName();
			ret = packageName.equals(frontActivityName);
		}

		return ret;
	}
	
	public String loadSysFile(String fileName) {
		String filePath = SYS_FILE_PATH + fileName;
		return mTerminalApi.loadSystemFile(filePath);
	}
	
	public CommandResponseData readCustomData(int commandIndex) {
		return mDeviceApi.readCustomData(commandIndex);
	}
	
	public void reboot() {
		mTerminalApi.reboot();
	}
	
	public void recovery() {
		mTerminalApi.recovery();
	}
	
	/**
	 * When append is true, the overload with the append flag is used; when it is false, the plain
	 * save is used.
	 */
	public boolean saveSysFile(String fileName, String fileContent, boolean append) {
		String filePath = SYS_FILE_PATH + fileName;
		return append? mTerminalApi.saveSystemFile(filePath, fileContent, append) : mTerminalApi.saveSystemFile(filePath, fileContent);
	}
	
	public boolean setAPN(Context context, String uri, String apn, String user, String password) {
		return mTerminalApi.setAPN(context, uri, apn, user, password);
	}
	
	public void setCcidListener(TYCcidListener ccidListener) {
		mTerminalApi.setCcidListener(ccidListener);
	}
	
	/**
	 * Writes the package and the class into two persistent system properties and returns true
	 * whatever setProperties reports.
	 */
	public boolean setLauncherApp(String packageName, String className) {
		setProperties("persist.sys.default.home", packageName);
		setProperties("persist.sys.default.homeClass", className);
		return true;
	}
	
	public boolean setProperties(String keyName, String newValue) {
		return mTerminalApi.setProperties(keyName, newValue);
	}
	
	public void setSecurityChipStartedListener(TYSecurityChipStartedListener securityChipListener) {
		mTerminalApi.setSecurityChipStartedListener(securityChipListener);
	}
	
	public boolean setSystemClock(String fmtTime) {
		return mTerminalApi.setSystemClock(fmtTime);
	}
	
	public boolean switchAppEnable(String packageName, boolean flag) {
		return mTerminalApi.switchAppEnable(packageName, flag);
	}

	public boolean switchGPS(boolean flag) {
		return mTerminalApi.switchGPS(flag);
	}
	
	public byte[] transceive(byte[] params) {
		return mDeviceApi.transceive(params);
	}
	
	public CommandResponseData transmit(byte[] params) {
		return mDeviceApi.transmit(params);
	}
	
	public CommandResponseData updateBatchAndFlowNo(String batchNo, String flowNo) {
		return mDeviceApi.updateBatchAndFlowNo(batchNo, flowNo);
	}
	
	public CommandResponseData updateMerchantAndTerminalNo(String merchantNo, String terminalNo) {
		return mDeviceApi.updateMerchantAndTerminalNo(merchantNo, terminalNo);
	}
	
	public CommandResponseData writeCustomData(int commandIndex, String data) {
		return mDeviceApi.writeCustomData(commandIndex, data);
	}
	
	public static final String APP_STOP_ACTION = "com.cylalix.smartpos.applogservice.APP_STOP";
	public static final String LOG_PATH = "/storage/sdcard0/TYLog";
	public static final String LOG_SWITCH_ACTION = "com.cylalix.smartpos.applogservice.LOG_SERVICE";
	public static final String PACKAGE_TY_SETTINGS = "com.cylalix.smartpos.tysettings";
	/**
	 * Base directory for the sys file helpers. It ends with a slash because file names are
	 * appended to it without one.
	 */
	public static final String SYS_FILE_PATH = "/data/system/";
}
