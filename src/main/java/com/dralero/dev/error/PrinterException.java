package com.dralero.dev.error;

public class PrinterException extends DeviceIndicationException {
	private static final long serialVersionUID = 1L;

	public PrinterException(short errorId) {
		super((byte) 0x07, errorId);
	}

	@Override
	public String getErrorReason() {
		return "打印机错误：" + getErrorId();
	}
}
