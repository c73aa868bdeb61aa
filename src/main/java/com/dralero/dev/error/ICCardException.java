package com.dralero.dev.error;

public class ICCardException extends DeviceIndicationException {
	private static final long serialVersionUID = 1L;

	public ICCardException(short errorId) {
		super((byte) 0x03, errorId);
	}

	@Override
	public String getErrorReason() {
		return "IC卡错误：" + getErrorId();
	}
}
