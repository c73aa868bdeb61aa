package com.dralero.dev.error;

public class Memory4442CardException extends DeviceIndicationException {
	private static final long serialVersionUID = 1L;

	public Memory4442CardException(short errorId) {
		super((byte) 0x0E, errorId);
	}

	@Override
	public String getErrorReason() {
		return "4442卡错误：" + getErrorId();
	}
}
