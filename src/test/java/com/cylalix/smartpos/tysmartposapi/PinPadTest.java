package com.cylalix.smartpos.tysmartposapi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;

import com.cylalix.smartpos.service.PosServiceStandIn;
import com.cylalix.tysecuritypin.PinPadAppStandIn;
import com.cylalix.smartpos.tysmartposapi.modules.pinpad.PinPadResult;
import com.cylalix.smartpos.tysmartposapi.modules.pinpad.PinPadResultListener;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
public class PinPadTest extends SmartPosTestBase {
    static final String PAN = "6222021234567890";

    /** ISO 9564 format 0 under the PIK */
    static String pinBlock(String pin) throws Exception {
        byte[] p = hex("04" + pin + "FFFFFFFFFF");
        byte[] a = hex("0000" + PAN.substring(PAN.length() - 13, PAN.length() - 1));
        for (int i = 0; i < 8; i++) p[i] ^= a[i];
        return hex(des3(PIK, p, true));
    }

    @Test
    public void pinPadAppAnswersWithKeysAndThePinBlock() throws Exception {
        loadKeys();
        final List<String> events = new ArrayList<>();
        Bundle input = new Bundle();
        input.putString("cardNum", PAN);
        input.putString("amount", "1.00");
        api.startPinPad(input, new PinPadResultListener() {
            @Override
            public void onKeyDown(int count) {
                events.add("key " + count);
            }

            @Override
            public void onGetPinPadResult(PinPadResult result) {
                events.add(result.getResultCode() + " " + result.getPinBlock());
            }
        });
        Intent request = shadowOf(app).getNextStartedActivity();
        assertEquals("com.cylalix.tysecuritypin.keyboard.main", request.getAction());
        new PinPadAppStandIn(pos, PosServiceStandIn.INS_PIN).enter(app, request, "1234");
        idle();
        assertEquals(Arrays.asList("key 1", "key 2", "key 3", "key 4", "0 " + pinBlock("1234").toUpperCase()), events);
    }

    @Test
    public void pinPadStartedAgainAnswersItsListenerOnce() throws Exception {
        loadKeys();
        final List<String> events = new ArrayList<>();
        PinPadResultListener listener = new PinPadResultListener() {
            @Override
            public void onKeyDown(int count) {
                events.add("key " + count);
            }

            @Override
            public void onGetPinPadResult(PinPadResult result) {
                events.add("result " + result.getResultCode());
            }
        };
        Bundle input = new Bundle();
        input.putString("cardNum", PAN);
        api.startPinPad(input, listener);
        api.startPinPad(input, listener);
        shadowOf(app).getNextStartedActivity();
        new PinPadAppStandIn(pos, PosServiceStandIn.INS_PIN).enter(app, shadowOf(app).getNextStartedActivity(), "12");
        idle();
        assertEquals(Arrays.asList("key 1", "key 2", "result 0"), events);
    }

    @Test
    public void keysLoadThenMacPinBlockAndDukpt() throws Exception {
        byte[] transport = hex("FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF");
        assertEquals(0x6988, api.updateMainKey(hex(des3(transport, MASTER, true)), "00000000"));
        assertEquals(0x6a88, api.updateWorkKey(0, hex(des3(MASTER, MAK, true)), kcv(MAK)));
        loadKeys();

        byte[] msg = "0200 sale 100".getBytes();
        Cipher cbc = Cipher.getInstance("DESede/CBC/NoPadding");
        byte[] k = Arrays.copyOf(MAK, 24);
        System.arraycopy(MAK, 0, k, 16, 8);
        cbc.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(k, "DESede"), new IvParameterSpec(new byte[8]));
        byte[] all = cbc.doFinal(Arrays.copyOf(msg, 16));
        OperationResult mac = api.calculateMac(msg, 1);
        assertEquals(0, mac.getStatusCode());
        assertEquals(hex(Arrays.copyOfRange(all, 8, 16)), mac.getData());

        pos.keyIn("1234");
        OperationResult pin = api.getEncPinblock(null, 1, (byte) 0, null, PAN);
        assertEquals(0, pin.getStatusCode());
        assertEquals(pinBlock("1234"), pin.getData());

        assertEquals(0, api.dukptUpdateBDK(0, "0123456789ABCDEFFEDCBA9876543210"));
        assertNotEquals(0, api.dukptUpdateKSN(4).getStatusCode()); // no KSN yet
        assertEquals(0, api.dukptUpdateKSN(1, "FFFF9876543210E00000").getStatusCode());
        assertEquals("ffff9876543210e00001", api.dukptUpdateKSN(4).getData());
    }

    static byte[] sm4(byte[] key, byte[] data) throws Exception {
        Cipher c = Cipher.getInstance("SM4/ECB/NoPadding", new BouncyCastleProvider());
        c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "SM4"));
        return c.doFinal(data);
    }

    @Test
    public void keyGroupAndAlgorithmSelectedThenAKeyLoadedAndUsedInIt() throws Exception {
        loadKeys(); // group 0, 3DES
        byte[] plain = "sixteen byte msg".getBytes();
        assertEquals(0, api.selectKeyGroup(1));
        assertEquals(0, api.setEnAlgorithm(2)); // SM4
        assertEquals(0x6a88, api.encryptData(2, plain, 0).getStatusCode()); // no TDK in group 1
        byte[] transport = hex("FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF");
        assertEquals(0, api.updateMainKey(hex(sm4(transport, MASTER)), hex(sm4(MASTER, new byte[16])).substring(0, 8)));
        assertEquals(0, api.updateWorkKey(1, hex(sm4(MASTER, MAK)), hex(sm4(MAK, new byte[16])).substring(0, 8)));
        assertEquals(hex(sm4(MAK, plain)), api.encryptData(2, plain, 0).getData());
        assertEquals(0, api.selectKeyGroup(0));
        assertEquals(0, api.setEnAlgorithm(1));
        assertEquals(hex(des3(TDK, plain, true)), api.encryptData(2, plain, 0).getData());
    }

    @Test
    public void rsaKeyPairMadeThenDataEncryptedOnTheChipAndDecrypted() {
        api.generateKeyPair("client", 1, 2048);
        byte[] plain = "order 42".getBytes();
        byte[] enc = api.encrypt(1, "client", plain);
        assertEquals(258, enc.length); // the SDK hands back the chip's answer: 256 bytes, then its status word 9000
        assertEquals("9000", hex(Arrays.copyOfRange(enc, 256, 258)));
        assertArrayEquals(plain, api.decrypt(1, "client", Arrays.copyOf(enc, 256)));
    }

    @Test
    public void k21TakesTheScreenAndGivesItBack() {
        assertFalse(api.releaseK21ScreenControl());
        String[] keys = {"0102030405060708090A0B0C"};
        assertTrue(api.switchScreenControlToK21(keys, 30, 4, 6));
        assertFalse(api.switchScreenControlToK21(keys, 30, 4, 6)); // the chip has it already
        assertTrue(api.releaseK21ScreenControl());
    }

    @Test
    public void anInjectedRootCertificateIsListed() {
        assertTrue(api.injectRootCertificate(1, "rootca", "-----BEGIN CERTIFICATE-----".getBytes(), 0));
        assertTrue(Arrays.asList(api.queryCertificates(1)).contains("rootca.crt"));
    }
}
