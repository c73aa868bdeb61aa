/*
 * Wraps three native verification calls from the "bw_verify" library. The static initializer tries
 * to load the library once, when the class loads, and records the outcome in ServiceManager. Each
 * instance starts with libExist set to true and copies the recorded outcome only when
 * loadLibStatus is called. After that call, the verify methods skip the native calls if loading
 * failed.
 */
package com.tormerix.verify;

import android.util.Log;

import com.tormerix.services.ServiceManager;

public class DataVerify {

	/**
	 * Created on the first getInstance call.
	 */
	private static DataVerify instance;

	/**
	 * Defaults to true until loadLibStatus reads the value stored in ServiceManager.
	 */
	private boolean libExist = true;

	static {
		try {
			Log.e("VerifyService", "System.loadLibrary");
			System.loadLibrary("bw_verify");
			Log.e("VerifyService", "System.loadLibrary success");
			// 加载库成功，作为全局变量
			ServiceManager.getInstence().setIsLibExist(true);
		} catch (Throwable e) {
			Log.e("VerifyService", "无verify库");
			// 加载库失败，作为全局变量
			ServiceManager.getInstence().setIsLibExist(false);
		}

		instance = null;
	}

	private DataVerify() {
	}

	private native void VerifyPrint(String data);

	private native void VerifySelf(String data);

	private native void VerifyData(String data);

	/**
	 * 获取单例
	 */
	public static DataVerify getInstance() {
		if (instance == null) {
			instance = new DataVerify();
		}
		return instance;
	}

	/**
	 * Like printVerify and selfVerify, this passes the data to its native counterpart only when
	 * libExist is true.
	 */
	public void verifyData(String orginalData) {
		
		Log.e("VerifyService", "isLibExist:" + libExist);
		if (libExist) {
			VerifyData(orginalData);
		}
	}

	
	public void loadLibStatus(){
		Log.e("VerifyService", "init");
		libExist = ServiceManager.getInstence().getIsLibExist();

		Log.e("VerifyService", "isLibExist:" + libExist);
	}
	
	/**
	 * 打印验签
	 */
	public void printVerify(String orginalData) {

		Log.e("VerifyService", "isLibExist:" + libExist);
		if (libExist) {
		
			VerifyPrint(orginalData);
		}

	}

	/**
	 * 自验签
	 */
	public void selfVerify(String orginalData) {

		Log.e("VerifyService", "isLibExist:" + libExist);
		if (libExist) {
		
			VerifySelf(orginalData);
		}
	}

}
