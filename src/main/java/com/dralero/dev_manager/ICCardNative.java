package com.dralero.dev_manager;

/**
 * v1 终端接触式IC卡的 native 接口, 交给 IC 卡底层库 (ICCardNativeLib) 处理.
 * 应答格式: 首字节 0x00 表示成功, 后跟数据; 否则为 {状态, 设备号, 事件号}
 */
public class ICCardNative {

	public static int devOpen() {
		return ICCardNativeLib.open();
	}

	public static int devClose() {
		return ICCardNativeLib.close();
	}

	public static byte[] doCmdSync(int cmd, byte[] data) {
		return ICCardNativeLib.command(cmd, data);
	}

	public static byte[] resetCard() {
		return ICCardNativeLib.reset();
	}

	public static byte[] operateCard(byte[] apdu) {
		return ICCardNativeLib.apdu(apdu);
	}

	public static int checkCard() {
		return ICCardNativeLib.check();
	}
}
