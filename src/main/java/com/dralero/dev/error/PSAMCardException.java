/*
 * Exceptions for three PSAM card slots. Each fixes its device id (4, 5 or 6, matching keys 0x04 to
 * 0x06 in DeviceErrorHandler.sDeviceMap) and reports its reason as a slot label followed by the
 * numeric error id.
 */
package com.dralero.dev.error;

public abstract class PSAMCardException extends DeviceIndicationException {
	private static final long serialVersionUID = 4074573249719771027L;

	protected PSAMCardException(byte devId, short errorId) {
		super(devId, errorId);
	}

	public static class PSAMCard1Exception extends PSAMCardException {

		private static final long serialVersionUID = 1L;

		/**
		 * This public constructor taking a short is required for reflective creation by
		 * DeviceErrorHandler; the same holds for the other two slots.
		 */
		public PSAMCard1Exception(short errorId) {
			super((byte) 4, errorId);
		}

		@Override
		public String getErrorReason() {
			return "PSAM卡1错误：" + getErrorId();
		}
	}

	public static class PSAMCard2Exception extends PSAMCardException {

		private static final long serialVersionUID = 1L;

		public PSAMCard2Exception(short errorId) {
			super((byte) 5, errorId);
		}

		@Override
		public String getErrorReason() {
			return "PSAM卡2错误：" + getErrorId();
		}
	}

	public static class PSAMCard3Exception extends PSAMCardException {

		private static final long serialVersionUID = 1L;

		public PSAMCard3Exception(short errorId) {
			super((byte) 6, errorId);
		}

		@Override
		public String getErrorReason() {
			return "PSAM卡3错误：" + getErrorId();
		}
	}
}
