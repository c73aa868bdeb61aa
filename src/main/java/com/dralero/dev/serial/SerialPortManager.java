package com.dralero.dev.serial;

public class SerialPortManager {

	/** 串口数据接收回调 */
	public interface SerialReceiver {
		void onReceive(byte[] data);
	}
}
