package com.dralero.dev.error;

public class PinpadException extends DeviceIndicationException {
	private static final long serialVersionUID = 1L;

	public PinpadException(short errorId) {
		super((byte) 0x01, errorId);
	}

	@Override
	public String getErrorReason() {
		return "密码键盘错误：" + getErrorId();
	}
}
