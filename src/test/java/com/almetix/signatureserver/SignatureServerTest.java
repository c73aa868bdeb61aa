package com.almetix.signatureserver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.List;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignatureServerTest {

	private final LocalSignatureServer server = new LocalSignatureServer();
	private String url;
	private byte[] pfx;

	/** A self-signed RSA certificate and its key in a PKCS#12 file. */
	public static byte[] makePfx(String password) throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		KeyPair pair = generator.generateKeyPair();
		X500Name name = new X500Name("CN=Test Signer,O=Acme");
		X509Certificate cert = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(name,
				BigInteger.valueOf(7), new Date(), new Date(System.currentTimeMillis() + 86400000L), name, pair.getPublic())
				.build(new JcaContentSignerBuilder("SHA256withRSA").build(pair.getPrivate())));
		KeyStore store = KeyStore.getInstance("PKCS12");
		store.load(null, null);
		store.setKeyEntry("signer", pair.getPrivate(), password.toCharArray(), new Certificate[] { cert });
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		store.store(out, password.toCharArray());
		return out.toByteArray();
	}

	@Before
	public void setUp() throws Exception {
		url = server.start();
		pfx = makePfx("pfx-pw1");
		server.addKey("KEY-1", "123456", "Zhang", "Acme", pfx, "pfx-pw1");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void saveLogReachesTheServer() {
		assertTrue(SignatureServer.saveLog("KEY-1", url, "Acme", "SEAL-9", "Zhang"));
		assertEquals(1, server.logs.size());
		assertEquals("SEAL-9", server.logs.get(0).get("SIGNSN"));
		assertEquals("Zhang", server.logs.get(0).get("KEYHOLDER"));
	}

	@Test
	public void certByKeySNGivesThePfxAndItsPassword() {
		PfxInfo info = SignatureServer.getCertByKeySN("KEY-1", url);
		assertArrayEquals(pfx, info.getCert());
		assertEquals("pfx-pw1", info.getPassword());
	}

	@Test
	public void downloadCertInfoGivesTheCertAndItsSignature() throws Exception {
		CertificateInfo info = SignatureServer.downloadCertInfo("KEY-1", url, null, "text to sign");
		Certificate cert = CertificateFactory.getInstance("X.509")
				.generateCertificate(new ByteArrayInputStream(Base64.decode(info.getCertContext(), 0)));
		Signature signature = Signature.getInstance("SHA256withRSA");
		signature.initVerify(cert);
		signature.update("text to sign".getBytes("UTF-8"));
		assertTrue(signature.verify(Base64.decode(info.getSignResult(), 0)));
	}

	@Test
	public void verifyPasswordComparesWithTheKeyPassword() {
		assertTrue(SignatureServer.verifyPassword("KEY-1", "123456", url));
		assertFalse(SignatureServer.verifyPassword("KEY-1", "654321", url));
	}

	@Test
	public void loadStampListsTheKeyStamps() {
		byte[] image = { (byte) 0x89, 'P', 'N', 'G', 1, 2, 3, 4, 5, 6 };
		server.addStamp("KEY-1", "SEAL-9", "公章.png", 120, 80, image);
		List<SignatureInfo> stamps = SignatureServer.loadStamp("KEY-1", url);
		assertEquals(1, stamps.size());
		SignatureInfo stamp = stamps.get(0);
		assertEquals("SEAL-9", stamp.getSignSN());
		assertEquals("公章.png", stamp.getFileName());
		assertEquals("120", stamp.getWidth());
		assertArrayEquals(image, stamp.getSignData());
		assertEquals("Zhang", stamp.getUserName());
		assertEquals("Acme", stamp.getCompName());
	}
}
