package com.dralero.dev.error;

public class Memory102CardException extends DeviceIndicationException {
	private static final long serialVersionUID = 1L;

	public Memory102CardException(short errorId) {
		super((byte) 0x11, errorId);
	}

	@Override
	public String getErrorReason() {
		return "102卡错误：" + getErrorId();
	}
}
