package com.dralero.dev.error;

public class BarCodeException extends DeviceIndicationException {
	private static final long serialVersionUID = 1L;

	public BarCodeException(short errorId) {
		super((byte) 0x0F, errorId);
	}

	@Override
	public String getErrorReason() {
		return "扫码错误：" + getErrorId();
	}
}
