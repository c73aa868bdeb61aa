/*
 * Holds one card-read result as public CARDTYPE, ICCID and retCode strings, plus four status-code
 * string constants.
 */
package com.renletro.icardreader.model;

public class ICCardInfo {

	public String CARDTYPE;
	public String ICCID;
	public String retCode;
	
	public static String RES_CARD_SUCCESS = "0";
	public static String RES_CARD_FAILED = "-1";
	public static String RES_CARD_NOT_NULL = "-2";
	public static String RES_CARD_NO_DERVICE = "-3";
}
