/*
 * Exposes a TtyDevice serial port to JavaScript callers, turning each nonzero or negative native
 * return code into an exception with a localized message. open must be called first, because it
 * creates the device. close, init, readData and sendData each check device.isOpened() before doing
 * anything. The usual order is open, then init, then reads and writes, then close. Successful
 * calls return true, or the bytes read in the case of readData.
 */
package com.tormerix.services;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.tormerix.base.application.BaseService;
import com.cydaza.tty.TtyDevice;
import com.renletro.emv.HexUtil;
import com.renletro.language.LanguageUtils;
import com.renletro.log.Logger;

public class SerialPort extends BaseService {
	public SerialPort(Context context) {
		this.androidContext = context;
		Logger.info(getClass(), "安卓sdk版本 " + android.os.Build.VERSION.SDK_INT);
	}

	/**
	 * Null until open runs, and replaced by a new TtyDevice on every open call.
	 */
	private TtyDevice device;

	/**
	 * A negative totalTime means the timeout never expires. Otherwise the timeout counts as
	 * expired only once elapsed time exceeds totalTime plus a 20 ms grace period. Example: with
	 * startTime 1000 and totalTime 500, it returns true from 1521 onward.
	 */
	private boolean isTimeout(long startTime, int totalTime) {
		Logger.debug(getClass(), "isTimeout: beginTime = " + startTime + " timeout = " + totalTime);
		if (totalTime < 0) {
			return false;
		}
		if ((System.currentTimeMillis() - startTime) > totalTime + 20) {
			return true;
		}
		return false;
	}

	@JavascriptInterface
	public boolean close() throws Exception {
		Logger.debug(getClass(), "close");
		// open之前不能调用init和close
		if (!device.isOpened()) {
			Logger.debug(getClass(), "not opened");
			throw new Exception(LanguageUtils.getInstance().localize("串口未打开",
					"Unopened serial port"));
		}
		// Any nonzero result from ttyClose is treated as failure.
		int ret = device.ttyClose();
		if (ret != 0) {
			// 串口关闭异常
			Logger.debug(getClass(), "init error: " + ret);
			throw new Exception(LanguageUtils.getInstance().localize("串口关闭失败",
					"Serial port closure failed"));
		}
		return true;
	}

	/**
	 * When EnableUSB is true, only ttyUsbInit runs and the baud rate, data bit, parity and stop
	 * bit arguments are ignored.
	 */
	@JavascriptInterface
	public boolean init(int botratebyte, byte dataBits, byte parity,
			byte StopBit, boolean EnableUSB) throws Exception {
		int ret;
		// open之前不能调用init和close
		Logger.debug(getClass(), "init");
		if (!device.isOpened()) {
			Logger.debug(getClass(), "init error, not opened");
			throw new Exception(LanguageUtils.getInstance().localize(
					"init失败,串口未打开",
					"Init failed and the string is not opened"));
		}

		if (EnableUSB == true) {
			ret = device.ttyUsbInit(true);
			if (ret != 0) {
				// 使能USB打开失败
				Logger.debug(getClass(), "open2 error: " + ret);
				throw new Exception(
						LanguageUtils.getInstance().localize(
								"ttyUsbInit失败 " + ret,
								"ttyUsbInit failure " + ret));
			}
		} else {
			// 波特率等参数设置
			ret = device.ttyInit(botratebyte, dataBits, StopBit, parity);

			if (ret != 0) {
				// 参数设置异常
				Logger.debug(getClass(), "init error: " + ret);
				throw new Exception(
						LanguageUtils.getInstance().localize(
								"ttyInit失败 " + ret,
								"ttyInit failure " + ret));
			}
		}

		return true;
	}

	@JavascriptInterface
	public boolean open() throws Exception {
		int ret;
		// The device path depends on the SDK level: /dev/ttyGS1 below 22, and /dev/ttyGS0 from 22
		// up.
		if (android.os.Build.VERSION.SDK_INT < 22) {
			Logger.info(getClass(), "/dev/ttyGS1串口");
			device = new TtyDevice("/dev/ttyGS1");
		} else {
			Logger.info(getClass(), "/dev/ttyGS10串口");
			device = new TtyDevice("/dev/ttyGS0");
		}
		ret = device.ttyOpen(0x402);
		// Only a negative result counts as an open failure, unlike close and init, which reject
		// any nonzero value.
		if (ret < 0) {
			Logger.debug(getClass(), "open1 error: " + ret);
			throw new Exception(LanguageUtils.getInstance().localize(
					"ttyOpen失败 " + ret, "ttyOpen failure " + ret));
		}
		return true;
	}

	@JavascriptInterface
	public byte[] readData(int timeout) throws Exception {
		int ret = 0;
		Logger.debug(getClass(), "readData ");
		validateMinNumber(timeout, "timeout", 0);
		if (!device.isOpened()) {
			Logger.debug(getClass(), "readData error, not opened");
			throw new Exception(LanguageUtils.getInstance().localize(
					"readData error,串口未打开",
					"readData error, the serial port is not opened"));
		}
		Logger.debug(getClass(), "timeout:" + timeout);

		long beginTime = System.currentTimeMillis();
		// A single call returns at most 1024 bytes.
		byte readbuf[] = new byte[1024];
		do {
			if (isTimeout(beginTime, timeout)) {
				// 串口超时返回异常
				throw new Exception(LanguageUtils.getInstance().localize(
						"串口超时", "A serial port timeout"));
			}
			ret = device.ttyReadBlock(readbuf);
			// A positive count returns a copy trimmed to exactly the bytes read. Zero or any other
			// value except -1 loops back and reads again.
			if (ret > 0) {
				Logger.debug(getClass(), "read ok:" + ret);
				// 此部分相当于read
				byte[] data = new byte[ret];
				System.arraycopy(readbuf, 0, data, 0, ret);

				return data;
			}
		} while (ret != -1);
		throw new Exception(LanguageUtils.getInstance().localize(
				"ttyReadBlock出错 " + ret, "ttyReadBlock error " + ret));
	}

	@JavascriptInterface
	public boolean sendData(byte[] data) throws Exception {
		int ret;
		Logger.debug(getClass(), "sendData");
		validateNull(data, "data");
		if (!device.isOpened()) {
			Logger.debug(getClass(), "readData error, not opened");
			throw new Exception(LanguageUtils.getInstance().localize(
					"readData error,串口未打开",
					"readData error, the serial port is not opened"));
		}
		if (device.isOpened() && data != null) {
			ret = device.ttyWrite(data);
			// A partial write is reported as an error and is not retried.
			if (ret != data.length) {
				// 发送数据异常
				Logger.debug(getClass(), "sendData error:" + ret);
				throw new Exception(
						LanguageUtils.getInstance().localize(
								"串口发送数据异常 " + ret,
								"The serial port sends the data exception " + ret));
			}
		} else {
			Logger.debug(getClass(), "not opened or data null");
			throw new Exception(
					LanguageUtils
							.getInstance()
							.localize(
									"串口发送数据异常 not opened or data null",
									"The serial port sends the data exception not opened or data nul"));
		}
		// The hex dump is logged only after the whole buffer has been written.
		Logger.debug(getClass(), "sendData:" + HexUtil.bytesToHex(data, 0, data.length));
		return true;
	}

}
