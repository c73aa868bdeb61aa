package com.dralero.dev.error;

public class DeviceNotFoundException extends DeviceBaseException {
	private static final long serialVersionUID = 1L;

	public DeviceNotFoundException() {
	}

	@Override
	public String getErrorReason() {
		return "设备不存在";
	}
}
