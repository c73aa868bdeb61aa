package com.dralero.dev.error;

public class MagCardException extends DeviceIndicationException {
	private static final long serialVersionUID = 1L;

	public MagCardException(short errorId) {
		super((byte) 0x02, errorId);
	}

	@Override
	public String getErrorReason() {
		return "磁卡错误：" + getErrorId();
	}
}
