package com.dralero.dev.error;

/**
 * 设备上报的错误. 错误码 (int) 的布局: 最高位为 1 (负数), 16-23 位为设备号, 低 16 位为错误号
 */
public abstract class DeviceIndicationException extends DeviceBaseException {
	private static final long serialVersionUID = 1L;
	private final byte devId;
	private final short errorId;

	public DeviceIndicationException(byte devId, short errorId) {
		this.devId = devId;
		this.errorId = errorId;
	}

	public static byte getDeviceId(int errorCode) {
		return (byte) (errorCode >> 16);
	}

	public static short getErrorId(int errorCode) {
		return (short) errorCode;
	}

	public int getErrorCode() {
		return 0x80000000 | ((devId & 0xFF) << 16) | (errorId & 0xFFFF);
	}

	public byte getDeviceId() {
		return devId;
	}

	@Override
	public short getErrorId() {
		return errorId;
	}
}
