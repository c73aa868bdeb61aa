package com.almetix.signatureserver;

/** 服务器下发的证书（PFX 数据及其密码） */
public class PfxInfo {
	private byte[] cert;
	private String password;

	public byte[] getCert() {
		return cert;
	}

	public void setCert(byte[] cert) {
		this.cert = cert;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
