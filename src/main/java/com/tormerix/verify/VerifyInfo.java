/*
 * Holds app identity and transaction details for verification. toDelimitedString joins nine fields
 * with "##" and leaves out type, printStr and pan. clearTransactionFields resets the transaction
 * values while keeping the version and app identity, so the same instance can be reused for the
 * next transaction.
 */
package com.tormerix.verify;

public class VerifyInfo {

	public int type = 0;
	public String apVersion = null;
	public String sdkVersion = null;
	public String appVersion = null;
	public String appPackageName = null;
	public String appName = null;

	public String amount = null;
	public String time = null;
	public String cardType = null;
	public String cardNo = null;
	public String printStr = null;
	public String pan = null;


	/**
	 * Null fields appear as the text "null". Example: apVersion "1" with every other field null
	 * gives "1##null##null##null##null##null##null##null##null".
	 */
	public String toDelimitedString() {
		return apVersion + "##" + sdkVersion + "##" + appVersion + "##"
				+ appPackageName + "##" + appName + "##" + amount + "##" + time + "##"
				+ cardType + "##" + cardNo;
	}

	public String getPrintStr() {
		return this.printStr;
	}

	/**
	 * Clears the transaction fields used by toDelimitedString, plus printStr. type and the version
	 * and app fields keep their values.
	 */
	public void clearTransactionFields() {
		amount = null;
		time = null;
		cardType = null;
		cardNo = null;
		printStr = null;
	}

	@Override
	public String toString() {
		return "verifyData [type=" + type + ", apVersion" + apVersion + ", " +
				"sdkVersion=" + sdkVersion + ", appVersion=" + appVersion + ", appPackageName=" + appPackageName + ", appName=" + appName +
				", amt=" + amount + ", time=" + time + ", cardType=" + cardType + ", cardNo=" + cardNo + ", printStr=" + printStr + "]";
	}
}
