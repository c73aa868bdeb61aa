package com.dralero.dev.error;

/**
 * 设备异常基类, 错误码见 {@link DeviceErrorHandler}
 */
public abstract class DeviceBaseException extends Exception {
	private static final long serialVersionUID = 1L;

	public DeviceBaseException() {
	}

	public DeviceBaseException(String msg) {
		super(msg);
	}

	public short getErrorId() {
		return (short) DeviceErrorHandler.exceptionToCode(this);
	}

	public abstract String getErrorReason();
}
