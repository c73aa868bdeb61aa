package com.symevan.emv;

/** A command APDU: CLA INS P1 P2, Lc and the data field. */
public final class Apdu_Send {
	private byte[] command = new byte[4];
	private short lc;
	private byte[] dataIn = new byte[512];

	public Apdu_Send(byte[] command, byte[] dataIn) {
		this.command = command;
		this.lc = (short) (dataIn == null ? 0 : dataIn.length);
		if (dataIn != null)
			System.arraycopy(dataIn, 0, this.dataIn, 0, dataIn.length);
	}

	public byte[] getCommand() {
		return command;
	}

	public short getLC() {
		return lc;
	}

	public byte[] getDataIn() {
		return dataIn;
	}
}
