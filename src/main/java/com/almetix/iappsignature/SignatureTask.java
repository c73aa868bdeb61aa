package com.almetix.iappsignature;

import android.util.Log;

import java.security.MessageDigest;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Locale;

import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

/**
 * PDF 数字签名：PKCS#7 分离式签名（adbe.pkcs7.detached）的生成与验证。
 * SOF 模式用 PFXUtil 读入的软证书签名；BLE、TF 模式用外接的蓝牙钥匙盘、TF 卡钥匙盘。
 */
public class SignatureTask {

	private static final String TAG = "SignatureTask";

	public enum SignMode {
		SOF, BLE, TF
	}

	private static SignatureTask instance;

	private SignMode mode = SignMode.SOF;
	private boolean debug;

	public static synchronized SignatureTask getInstance() {
		if (instance == null) {
			instance = new SignatureTask();
		}
		return instance;
	}

	public void setMode(SignMode mode) {
		this.mode = mode;
	}

	public void setDebug(boolean debug) {
		this.debug = debug;
	}

	/** 摘要（SHA-256），取 buff 的前 len 字节 */
	public byte[] digest(byte[] buff, int len) {
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-256");
			md.update(buff, 0, len);
			return md.digest();
		} catch (Exception e) {
			return null;
		}
	}

	/** 用软证书对数据做 PKCS#7 分离式签名；失败返回 null */
	public byte[] sign(byte[] data) {
		PFXUtil pfx = PFXUtil.instance;
		if (mode != SignMode.SOF || pfx == null || pfx.privateKey == null) {
			Log.e(TAG, "sign: no certificate for mode " + mode);
			return null;
		}
		try {
			CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
			generator.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().build())
					.build(new JcaContentSignerBuilder("SHA256withRSA").build(pfx.privateKey), pfx.certificate));
			generator.addCertificates(new JcaCertStore(Collections.singletonList(pfx.certificate)));
			return generator.generate(new CMSProcessableByteArray(data), false).getEncoded();
		} catch (Exception e) {
			Log.e(TAG, "sign error:" + e);
			return null;
		}
	}

	/** 签名数据的长度（为签名在 PDF 中预留的字节数） */
	public int getLength() {
		byte[] signature = sign(new byte[0]);
		return signature == null ? 0 : signature.length;
	}

	/**
	 * 验证 PKCS#7 分离式签名
	 * @return 0 验证通过，-1 未通过
	 */
	public int verifyP7SignData(byte[] p7, byte[] content) {
		try {
			CMSSignedData signedData = new CMSSignedData(new CMSProcessableByteArray(content), firstObject(p7));
			boolean verified = false;
			for (SignerInformation signer : signedData.getSignerInfos().getSigners()) {
				X509CertificateHolder cert = (X509CertificateHolder) signedData.getCertificates().getMatches(signer.getSID()).iterator().next();
				if (!signer.verify(new JcaSimpleSignerInfoVerifierBuilder().build(cert))) {
					return -1;
				}
				verified = true;
			}
			return verified ? 0 : -1;
		} catch (Exception e) {
			if (debug) Log.d(TAG, "verify error:" + e);
			return -1;
		}
	}

	/** 签名数据（PDF 的 /Contents 在其后补 0） */
	private static org.bouncycastle.asn1.cms.ContentInfo firstObject(byte[] p7) throws java.io.IOException {
		return org.bouncycastle.asn1.cms.ContentInfo.getInstance(new org.bouncycastle.asn1.ASN1InputStream(p7).readObject());
	}

	/**
	 * 签名中签名者证书的信息
	 * @return {使用者, 颁发者, 序列号, 生效时间, 失效时间}；无法解析时返回 null
	 */
	public static String[] getSignatureCertficateInfo(byte[] p7) {
		try {
			CMSSignedData signedData = new CMSSignedData(firstObject(p7));
			SignerInformation signer = signedData.getSignerInfos().getSigners().iterator().next();
			X509Certificate cert = new JcaX509CertificateConverter().getCertificate(
					(X509CertificateHolder) signedData.getCertificates().getMatches(signer.getSID()).iterator().next());
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
			return new String[] { cert.getSubjectX500Principal().getName(), cert.getIssuerX500Principal().getName(),
					cert.getSerialNumber().toString(16), format.format(cert.getNotBefore()), format.format(cert.getNotAfter()) };
		} catch (Exception e) {
			return null;
		}
	}

	/** 外接钥匙盘（BLE、TF）签名：本机未连接钥匙盘时返回 null */
	public byte[] getLMSignData(byte[] data, String keyName, String containerName) {
		Log.e(TAG, "getLMSignData: no " + mode + " key device " + keyName + "/" + containerName);
		return null;
	}
}
