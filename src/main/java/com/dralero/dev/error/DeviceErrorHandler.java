/*
 * Translates between negative int error codes and the device exception hierarchy. Codes -1 to -6
 * stand for generic failures. Any other negative code is split by DeviceIndicationException into a
 * device id and an error id; the device id picks a class name from sDeviceMap, and that class is
 * built by reflection through a public constructor taking a short. exceptionToCode maps exceptions
 * back to codes, and getErrorReson reuses throwException to obtain a readable reason.
 */
package com.dralero.dev.error;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import java.lang.reflect.Constructor;
import java.util.HashMap;

public class DeviceErrorHandler {

	/**
	 * Reserved generic codes. throwException treats any code of 0 or above as success.
	 */
	public static final int ERROR_UNKOWN = -1;
	public static final int ERROR_TIMEOUT = -2;
	public static final int ERROR_DEVICE_BUSY = -3;
	public static final int ERROR_SERVICE_NOT_INIT = -4;
	public static final int ERROR_SERVICE_NOT_FOUND = -5;
	public static final int ERROR_ARGS = -6;
	@SuppressLint("UseSparseArrays")
	public static final HashMap<Byte, String> sDeviceMap = new HashMap<Byte, String>();
	

	static {
		sDeviceMap.put((byte) 0x00, SystemDevException.class.getName());
		sDeviceMap.put((byte) 0x01, PinpadException.class.getName());
		sDeviceMap.put((byte) 0x02, MagCardException.class.getName());
		sDeviceMap.put((byte) 0x03, ICCardException.class.getName());
		sDeviceMap.put((byte) 0x04, PSAMCardException.PSAMCard1Exception.class.getName());
		sDeviceMap.put((byte) 0x05, PSAMCardException.PSAMCard2Exception.class.getName());
		sDeviceMap.put((byte) 0x06, PSAMCardException.PSAMCard3Exception.class.getName());
		sDeviceMap.put((byte) 0x07, PrinterException.class.getName());
		sDeviceMap.put((byte) 0x08, RFCardException.class.getName());
		sDeviceMap.put((byte) 0x0E, Memory4442CardException.class.getName());
		sDeviceMap.put((byte) 0x0F, BarCodeException.class.getName());
		sDeviceMap.put((byte) 0x11, Memory102CardException.class.getName());
		sDeviceMap.put((byte) 0x81, SerialPortException.SerialPort1Exception.class.getName());
		sDeviceMap.put((byte) 0x82, SerialPortException.SerialPort2Exception.class.getName());
	}

	/**
	 * Types not listed here, including DeviceUnkownException, map to -1. Device-specific
	 * exceptions carry their own combined code.
	 */
	public static int exceptionToCode(DeviceBaseException e) {
		int code = ERROR_UNKOWN;

		if (e instanceof TimeOutException) {
			code = ERROR_TIMEOUT;
		} else if (e instanceof DeviceBusyException) {
			code = ERROR_DEVICE_BUSY;
		} else if (e instanceof DeviceServiceInitException) {
			code = ERROR_SERVICE_NOT_INIT;
		} else if (e instanceof DeviceNotFoundException) {
			code = ERROR_SERVICE_NOT_FOUND;
		} else if (e instanceof DeviceArgsException) {
			code = ERROR_ARGS;
		} else if (e instanceof DeviceIndicationException) {
			code = ((DeviceIndicationException) e).getErrorCode();
		}
		return code;
	}

	private static String getDeviceClassName(byte devId) {
		String name = sDeviceMap.get(devId);
		return TextUtils.isEmpty(name) == true ? null : name;
	}

	/**
	 * A code of 0 or above throws nothing, so the result is then an empty string.
	 */
	public static String getErrorReson(int errorCode) {
		String string = "";
		try {
			throwException(errorCode);
		} catch (DeviceBaseException e) {
			string = e.getErrorReason();
		}

		return string;
	}

	/**
	 * getConstructor finds only public constructors, so every mapped class needs a public
	 * constructor taking a short.
	 */
	private static Object newInstance(String className, short errorId)
			throws Exception {
		Class<?> cls = Class.forName(className);
		Class<?>[] argTypes = new Class[] { short.class };
		Constructor<?> cons = cls.getConstructor(argTypes);
		return cons.newInstance(errorId);
	}

	public static void throwException(byte devId, short errId)
			throws DeviceIndicationException {
		String deviceClassName = getDeviceClassName(devId);

		try {
			// Throwing the built instance inside the try lets one catch block handle both the
			// intended exception and any reflection failure.
			throw (Exception) newInstance(deviceClassName, errId);
		} catch (Exception e) {
			if (e instanceof DeviceBaseException) {
				throw (DeviceIndicationException) e;
			}
			e.printStackTrace();
			throw new IllegalStateException(e);
		}
	}

	public static void throwException(int err) throws DeviceBaseException {
		// 没有错误，不抛异常
		if (err >= 0) {
			return;
		}

		switch (err) {
		case ERROR_UNKOWN:
			throw new DeviceUnkownException();
		case ERROR_TIMEOUT:
			throw new TimeOutException();
		case ERROR_DEVICE_BUSY:
			throw new DeviceBusyException();
		case ERROR_SERVICE_NOT_INIT:
			throw new DeviceServiceInitException();
		case ERROR_SERVICE_NOT_FOUND:
			throw new DeviceNotFoundException();
		case ERROR_ARGS:
			throw new DeviceArgsException();
		default:
			byte devId = DeviceIndicationException.getDeviceId(err);
			short errId = DeviceIndicationException.getErrorId(err);
			// Unmapped devices and error ids of zero or below end in DeviceUnkownException.
			// Reflection failures below do too, whereas the byte/short overload wraps them in
			// IllegalStateException.
			if (errId > 0 && sDeviceMap.containsKey(devId)) {
				try {
					throw (Exception) newInstance(getDeviceClassName(devId),
							errId);
				} catch (Exception e) {
					if (e instanceof DeviceBaseException) {
						throw (DeviceBaseException) e;
					}
					throw new DeviceUnkownException();
				}

			}
			throw new DeviceUnkownException();
		}
	}

}
