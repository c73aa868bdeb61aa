package com.symevan.emv;

/** A response APDU: length and data out, status words SW1 SW2. */
public final class Apdu_Resp {
	private short lenOut;
	private byte[] dataOut;
	private byte SWA;
	private byte SWB;

	public short getLenOut() {
		return lenOut;
	}

	public void setLenOut(short lenOut) {
		this.lenOut = lenOut;
	}

	public byte[] getDataOut() {
		return dataOut;
	}

	public void setDataOut(byte[] dataOut) {
		this.dataOut = dataOut;
	}

	public byte getSWA() {
		return SWA;
	}

	public void setSWA(byte SWA) {
		this.SWA = SWA;
	}

	public byte getSWB() {
		return SWB;
	}

	public void setSWB(byte SWB) {
		this.SWB = SWB;
	}
}
