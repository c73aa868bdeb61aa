/*
 * A single checked exception hierarchy for the device middleware: a base class with an optional
 * message, plus nested subclasses that callers can catch one by one or all together as
 * DraleroApiException. Several subclasses carry device or error ids and override printStackTrace
 * to write those ids to standard error before the normal trace. AbstractDev.checkResponse builds
 * IndicationException and SocketReadTimeoutException from response bytes.
 */
package com.dralero.mid.exception;

public class DraleroApiException extends Exception {

	public DraleroApiException() {
		super();
	}

	public DraleroApiException(String detailMessage) {
		super(detailMessage);
	}

	/**
	 * 售后人员不用关心 应用层用户关心的异常类
	 * 
	 */
	public static class DevOperateException extends DraleroApiException {

	}

	/**
	 * 售后人员不用关心 应用层用户关心的异常类
	 * 
	 */
	public static class SocketReadCancelException extends DraleroApiException {

	}

	/**
	 * 售后人员不用关心 应用层用户关心的异常类
	 * 
	 */
	public static class SocketReadTimeoutException extends DraleroApiException {

	}

	/**
	 * 售后人员不用关心 应用层用户关心的异常类
	 * 
	 */
	public static class ModemUnConnectException extends DraleroApiException {
		public ModemUnConnectException(String detailMessage) {
			super(detailMessage);
		}
	}

	/**
	 * 售后人员不用关心 应用层用户关心的异常类
	 * 
	 */
	public static class ATCommadException extends DraleroApiException {
		public ATCommadException(String detailMessage) {
			super(detailMessage);
		}
	}

	/**
	 * 售后人员不用关心 应用层用户关心的异常类
	 * 
	 */
	public static class InvalidPacketException extends DraleroApiException {
		/**
		 * The text is held here instead of being passed to super(), so getMessage returns null and
		 * the text shows only through the printStackTrace override below.
		 */
		String msg = null;

		public InvalidPacketException() {
			super();
		}

		public InvalidPacketException(String msg) {
			super();
			this.msg = msg;
		}

		public void printStackTrace() {
			if (msg != null)
				System.err.println(msg);
			super.printStackTrace();
		}
	}

	/**
	 * 售后人员不用关心 应用层用户关心的异常类
	 * 
	 */
	public static class IndicationException extends DraleroApiException {
		/**
		 * -1 marks an id that was not supplied; the constructors otherwise store values in 0..255.
		 */
		private int devId = -1;
		private int eventId = -1;

		public IndicationException() {
			super();
		}

		public IndicationException(int eventId) {
			super();
			// Masking undoes the sign extension of a byte argument: a byte 0x82 arrives as -126
			// and is stored as 130 (0x82).
			this.eventId = eventId & 0x000000FF;
		}

		public IndicationException(int devId, int eventId) {
			super();
			this.devId = devId & 0x000000FF;
			this.eventId = eventId & 0x000000FF;
		}

		/**
		 * @return the devId
		 */
		public int getDevId() {
			return devId;
		}

		/**
		 * @return the eventId
		 */
		public int getEventId() {
			return eventId;
		}
		
		public void printStackTrace() {
			// Prints the event id in hex, so 130 becomes 0x82; an unset event id prints as
			// 0xffffffff, and an unset device prints as -1.
			System.err.println("An exception occurs by device : "+devId+"  , The error id is  0x" + Integer.toHexString(eventId) + " ,please refer to error list");
			super.printStackTrace();
		}
	}

	/**
	 * 售后人员不用关心 应用层用户关心的异常类
	 * 
	 */
	public static class MagCardException extends DraleroApiException {

	}

	/**
	 * 售后人员不用关心 应用层用户关心的异常类
	 * 
	 */
	public static class MagCardCMDException extends DraleroApiException {

	}

	/**
	 * 售后人员不用关心 应用层用户关心的异常类
	 * 
	 */
	public static class PINPadException extends DraleroApiException {

	}

	/**
	 * 售后人员不用关心 应用层用户关心的异常类
	 * 
	 */
	public static class ExternalPINPadException extends DraleroApiException {

	}

	/**
	 * 售后人员不用关心 应用层用户关心的异常类
	 * 
	 */
	public static class PBOCException extends DraleroApiException {

	}

	/**
	 * 售后人员不用关心 printer异常
	 * 
	 */
	public static class PrinterException extends DraleroApiException {

		/**
		 * Stays 0 when built with the no-argument constructor; printStackTrace writes it in
		 * decimal.
		 */
		private int eventId = 0;

		/**
		 * 
		 * @return eventId 错误编号
		 */
		public int getEventId() {
			return eventId;
		}

		public PrinterException(int exceptionId) {
			super();
			this.eventId = exceptionId & 0xFF;
		}

		public PrinterException() {
			super();
		}

		public void printStackTrace() {
			System.err.println("An exception occurs by printer , The error id is  " + eventId + " ,please refer to error list");
			super.printStackTrace();
		}
	}

	/**
	 * 售后人员不用关心 应用层用户关心的异常类
	 * 
	 */
	public static class NullCardDataException extends DraleroApiException {
	}
	
	/**
	 * 售后人员不用关心 pinpad异常
	 * 
	 */
	public static class XZF10PinPadException extends DraleroApiException {
		
		/**
		 * Stored as a raw signed byte with no masking, so getErrorId returns -128..127, or -1 when
		 * unset.
		 */
		private byte errorId = -1;

		/**
		 * 
		 * @return errorId 错误编号
		 */
		public byte getErrorId() {
			return errorId;
		}

		public XZF10PinPadException() {
			super();
		}
		public	XZF10PinPadException(byte errorId){
			super();
			this.errorId = errorId;
		}
		
		public void printStackTrace() {
			// Both values come from the same byte: 0x05 prints as 5 and 0x5, while a byte above
			// 0x7F is sign-extended, so 0x82 prints as -126 and ffffff82.
			System.err.println("An exception occurs by device : "+(int)errorId+"  , The error id is  0x" + Integer.toHexString(errorId) + " ,please refer to error list");
			super.printStackTrace();
		}
	}

}
