package com.dralero.dev_manager;

import android.util.Log;

/**
 * v1 终端接触式IC卡的 native 接口 (libiccard).
 * 应答格式: 首字节 0x00 表示成功, 后跟数据; 否则为 {状态, 设备号, 事件号}
 */
public class ICCardNative {

	static {
		try {
			System.loadLibrary("iccard");
		} catch (UnsatisfiedLinkError e) {
			Log.e("ICCardNative", "WARNING: Could not load libiccard.so");
		}
	}

	public static native int devOpen();

	public static native int devClose();

	public static native byte[] doCmdSync(int cmd, byte[] data);

	public static native byte[] resetCard();

	public static native byte[] operateCard(byte[] apdu);

	public static native int checkCard();
}
