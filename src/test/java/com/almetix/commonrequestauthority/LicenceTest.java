package com.almetix.commonrequestauthority;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.Base64;

import org.robolectric.RuntimeEnvironment;

import java.net.URLDecoder;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LicenceTest {

	private final Context context = RuntimeEnvironment.getApplication();

	/** A copyRight text for the test: the licence XML encrypted the way CopyRightCrypto reads it, with the stored code_password. */
	private String copyRight(String xml) throws Exception {
		context.getSharedPreferences("AppRegister", Context.MODE_PRIVATE).edit().putString("code_password", "test-pw").commit();
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(MessageDigest.getInstance("MD5").digest("test-pw".getBytes("UTF-8")), "AES"));
		return Base64.encodeToString(cipher.doFinal(xml.getBytes("UTF-8")), Base64.NO_WRAP);
	}

	private static String licence(String pt, String ext) {
		return "<reg><csn>C-0042</csn><pc>1</pc><pt>" + pt + "</pt><ed>2031-06-30</ed><ssn>S1</ssn><ext>" + ext + "</ext></reg>";
	}

	@Test
	public void sealAuthIsRefusedByTheRegisterServer() throws Exception {
		RefusingRegisterServer server = new RefusingRegisterServer();
		System.setProperty("almetix.kgseal.registerUrl", "http://" + server.start() + "/iWebRegister/register/buildSigignatureTimes.htm");
		try {
			KGSealAuth auth = new KGSealAuth();
			assertFalse(auth.auth(context, copyRight(licence("1", "sealAuthType=1")), "KEY-7", 1700000000000L, "公章", 1));
			assertEquals(403, auth.getErrorCode());
			assertEquals(1, server.requests.size());
			String[] request = server.requests.get(0).split("\\?requestStr=");
			assertEquals("/iWebRegister/register/buildSigignatureTimes.htm", request[0]);
			String json = new String(Base64.decode(URLDecoder.decode(request[1], "UTF-8").replace('@', '+').replace('*', '/').replace('-', '='), 0), "UTF-8");
			assertTrue(json, json.contains("\"csn\":\"C-0042\"") && json.contains("\"keysn\":\"KEY-7\""));
		} finally {
			server.stop();
			System.clearProperty("almetix.kgseal.registerUrl");
		}
	}

	@Test
	public void expireDateFollowsTheLicenceType() throws Exception {
		assertEquals("-1", KGUtil.getExpireDate(context, copyRight(licence("0", "")), "1"));
		assertEquals("-2", KGUtil.getExpireDate(context, copyRight(licence("2", "")), "1"));
		assertEquals("2031-06-30", KGUtil.getExpireDate(context, copyRight(licence("1", "")), "1"));
		assertNull(KGUtil.getExpireDate(context, copyRight(licence("1", "")), "7"));
		assertNull(KGUtil.getExpireDate(context, "bm90IGEgbGljZW5jZQ==", "1"));
	}
}
