/*
 * Plain holder of public string fields for one decoded card record, with no methods or logic;
 * callers set and read the fields directly. Java names are case-sensitive, so pairs such as cardNo
 * and CardNo, or Dn and dn, are separate fields.
 */
package com.renletro.icardreader.model;

public class IdentityCardMSG {

	public String cardNo;
	public String IssuedAt;
	public String EffectedDate;
	public String ExpiredDate;
	public String CardNo;
	public String Name;
	public String Sex;
	public String Nation;
	public String Born;
	public String Address;
	public String Dn;
	public String authorityCode;
	public String PassCardNo;
	public String PassNu;
	public String CertType;
	public String photoSign;
    public String contentSign;
	public String idType;
	public String chineseName;
	public String englishName;
	public String nationality;
	public String issuanceDate;
	public String expiryDate;
	public String birth;
	public String reservedTerm;
	public String idCardVersion;
	public String appToken;
	public String appKey;
	public String avatar;
	public String dn;
}
