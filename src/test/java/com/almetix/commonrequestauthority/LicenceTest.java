package com.almetix.commonrequestauthority;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LicenceTest {

	private final Context context = RuntimeEnvironment.getApplication();

	/** The maker's licence texts can't be decrypted here (scheme and key unknown): no licence text is made. */
	private static final String COPY_RIGHT = "bm90IGEgbGljZW5jZQ==";

	@Test
	public void aLicenceThatDoesNotDecryptHasNoExpireDate() {
		assertNull(KGUtil.getExpireDate(context, COPY_RIGHT, "1"));
	}

	@Test
	public void sealAuthWithoutADecryptedLicenceAsksNoServer() {
		// KGSealAuth checks seals at its register server only when the licence asks for it (ext sealAuthType=1);
		// a licence that does not decrypt asks for nothing, so the seal is not checked
		KGSealAuth auth = new KGSealAuth();
		assertTrue(auth.auth(context, COPY_RIGHT, "KEY-7", 1700000000000L, "公章", 1));
		assertEquals(-1, auth.getErrorCode());
	}
}
