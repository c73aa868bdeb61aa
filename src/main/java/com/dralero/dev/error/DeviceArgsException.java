package com.dralero.dev.error;

public class DeviceArgsException extends DeviceBaseException {
	private static final long serialVersionUID = 1L;

	public DeviceArgsException() {
	}

	public DeviceArgsException(String msg) {
		super(msg);
	}

	@Override
	public String getErrorReason() {
		return getMessage() == null ? "参数错误" : getMessage();
	}
}
