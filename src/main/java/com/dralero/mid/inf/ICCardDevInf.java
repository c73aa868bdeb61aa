package com.dralero.mid.inf;

/**
 * 接触式IC卡接口
 */
public interface ICCardDevInf {
	public void open() throws Exception;

	public void close() throws Exception;

	public void halt() throws Exception;

	/** 上电复位, 返回 ATR */
	public byte[] cardReset() throws Exception;

	/** 发送 APDU, 返回应答 (含 SW1 SW2) */
	public byte[] send(byte[] APDU) throws Exception;

	public byte status() throws Exception;

	public void setTimeout(int timeout);
}
