// Stand-in for the maker's licence-text decryption (copyRight, read by AppRegister, KGUtil and KGSealAuth with the
// stored code_password). The maker's scheme and key are not known, so no licence text decrypts: answers null.
package com.almetix.commonrequestauthority;

public class CopyRightCrypto {
	public static String decrypt(String copyRight, String key, int flags) {
		return null;
	}
}
