/*
 * Serial port errors. The base class turns error id -1 or -110 into fixed text and any other id
 * into its number. The two port subclasses fix device ids -127 and -126 (0x81 and 0x82) and prefix
 * the port label.
 */
package com.dralero.dev.error;

public abstract class SerialPortException extends DeviceIndicationException {

	private static final long serialVersionUID = 4467948701092148067L;

	public SerialPortException(byte devId, short errorId) {
		super(devId, errorId);
	}

	@Override
	public String getErrorReason() {
		String err = null;
		switch (getErrorId()) {
		case -1:
			err = "串口已关闭或未打开";
			break;
		case -110:
			err = "打开失败";
			break;
		default:
			err = String.valueOf(getErrorId());
			break;
		}
		return err;
	}

	public static class SerialPort1Exception extends SerialPortException {
		private static final long serialVersionUID = 2651239369633177805L;

		public SerialPort1Exception(short errorId) {
			super((byte) -127, errorId);
		}

		@Override
		public String getErrorReason() {
			// For error id -110 this yields the port 1 label followed by the open-failure text;
			// for id 5 it yields the label followed by "5".
			return "串口1错误：" + super.getErrorReason();
		}
	}

	public static class SerialPort2Exception extends SerialPortException {

		private static final long serialVersionUID = -2062459329507510017L;

		public SerialPort2Exception(short errorId) {
			super((byte) -126, errorId);
		}

		@Override
		public String getErrorReason() {
			return "串口2错误：" + super.getErrorReason();
		}
	}

}
