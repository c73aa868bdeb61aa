package com.dralero.dev.error;

public class SystemDevException extends DeviceIndicationException {
	private static final long serialVersionUID = 1L;

	public SystemDevException(short errorId) {
		super((byte) 0x00, errorId);
	}

	@Override
	public String getErrorReason() {
		return "系统错误：" + getErrorId();
	}
}
