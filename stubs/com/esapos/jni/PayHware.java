// Stand-in for com.esapos.jni.PayHware, the JNI hardware API of the ESA POS terminal (E5_FNT): card readers
// (mode 3 ID card on the contactless reader, mode 2 IC card in the contact slot: standin.posreaders.Slots),
// APDUs as hex, the magnetic stripe, and a PIN pad with a main key and work keys (3DES). Results are JSON
// {"success":true,"data":...} or {"success":false,"errMsg":...}. Its methods are static (JNI).
package com.esapos.jni;

import com.renletro.reader.pos.esapos.IOpenCardReader;

import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

import standin.posreaders.Card;
import standin.posreaders.Hex;
import standin.posreaders.IdCardChip;
import standin.posreaders.Slots;

public class PayHware {
    public static volatile String posSn = "E5FNT0000001";
    private static boolean inited;
    private static byte[] mainKey;
    private static final Map<Integer, byte[]> workKeys = new HashMap<Integer, byte[]>();

    private static String ok(String data) {
        return "{\"success\":true,\"data\":" + JSONObject.quote(data) + "}";
    }

    private static String fail(String msg) {
        return "{\"success\":false,\"errMsg\":" + JSONObject.quote(msg) + "}";
    }

    private static byte[] des3(byte[] key, byte[] data, boolean encrypt) throws Exception {
        byte[] k = new byte[24];
        for (int i = 0; i < 24; i++) k[i] = key[i % 16];
        byte[] in = new byte[(data.length + 7) / 8 * 8];
        System.arraycopy(data, 0, in, 0, data.length);
        Cipher c = Cipher.getInstance("DESede/ECB/NoPadding");
        c.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(k, "DESede"));
        return c.doFinal(in);
    }

    public static int initPayHware() {
        inited = true;
        return 0;
    }

    public static int posIsAlive() {
        return inited ? 0 : -1;
    }

    public static String getPosSn() {
        return ok(posSn);
    }

    /** the listener is the callback object the native side calls back (an IOpenCardReader) */
    public static int openCardReader(int mode, Object listener) {
        Card c = mode == 3 ? Slots.contactless : mode == 2 ? Slots.contact : null;
        if (c == null || (mode == 3) != (c instanceof IdCardChip)) return 1;
        ((IOpenCardReader) listener).onOpenCardReader(mode);
        return 0;
    }

    private static String apdu(Card c, String apduHex) {
        if (c == null) return fail("no card");
        return ok(Hex.of(c.transmit(Hex.bytes(apduHex))));
    }

    public static String rfCardSendRecvApdu(String apduHex) {
        return apdu(Slots.contactless, apduHex);
    }

    public static String iCCardSendRecvApdu(String apduHex) {
        return apdu(Slots.contact, apduHex);
    }

    public static String getSwipTrackData() {
        return Slots.track2 == null ? fail("no card swiped") : ok(Slots.track2);
    }

    public static int loadMainKey(String keyHex, int index) {
        mainKey = Hex.bytes(keyHex);
        return mainKey.length == 16 ? 0 : -1;
    }

    public static int loadWorkKey(int keyIndex, String workKeyHex, int index) {
        try {
            workKeys.put(keyIndex, des3(mainKey, Hex.bytes(workKeyHex), false));
            return 0;
        } catch (Exception e) {
            return -1;
        }
    }

    /** mode 0 encrypts, 1 decrypts, with work key 1 */
    public static String encryptDecryptData(int mode, String dataHex, int index) {
        try {
            return ok(Hex.of(des3(workKeys.get(1), Hex.bytes(dataHex), mode == 0)));
        } catch (Exception e) {
            return fail("no work key");
        }
    }

    /** CBC MAC (3DES, zero padding) with work key keyIndex */
    public static String calcMac(int keyIndex, String dataHex, int index) {
        try {
            byte[] d = Hex.bytes(dataHex);
            byte[] mac = new byte[8];
            for (int off = 0; off < d.length; off += 8) {
                for (int i = 0; i < 8 && off + i < d.length; i++) mac[i] ^= d[off + i];
                mac = des3(workKeys.get(keyIndex), mac, true);
            }
            return ok(Hex.of(mac));
        } catch (Exception e) {
            return fail("no work key");
        }
    }
}
