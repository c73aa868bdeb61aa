package com.symevan.emv;

public final class EMVConstants {
	public static final int EMV_OK = 0;
	public static final int EMV_TIME_OUT = -2;
}
