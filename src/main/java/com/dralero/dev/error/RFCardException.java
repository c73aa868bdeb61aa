package com.dralero.dev.error;

public class RFCardException extends DeviceIndicationException {
	private static final long serialVersionUID = 1L;

	public RFCardException(short errorId) {
		super((byte) 0x08, errorId);
	}

	@Override
	public String getErrorReason() {
		return "非接卡错误：" + getErrorId();
	}
}
