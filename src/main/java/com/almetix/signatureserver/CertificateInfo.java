package com.almetix.signatureserver;

/** 服务器返回的证书内容与签名结果 */
public class CertificateInfo {
	private String certContext;
	private String signResult;

	public String getCertContext() {
		return certContext;
	}

	public void setCertContext(String certContext) {
		this.certContext = certContext;
	}

	public String getSignResult() {
		return signResult;
	}

	public void setSignResult(String signResult) {
		this.signResult = signResult;
	}
}
