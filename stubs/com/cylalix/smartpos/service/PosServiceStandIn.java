// Stand-in for the terminal's POS system service (IPosService, registered as "posservice") and the security
// chip behind it: it answers the SDK's private APDUs (sub-application, card pipes and pass-through, Mifare,
// magnetic tracks, keys in the selected key group with the selected algorithm (3DES or SM4), PIN block,
// encryption, DUKPT, device data, RSA encryption with a key pair kept in its files, the K21 screen), keeps EMV
// parameter and system files under a root directory, sets the device clock, switches location (GPS), and
// pushes card and chip events to the listeners the SDK registers.
// A test hands it cards (swipe, insert, tap, PSAM) and the PIN typed on the chip's keypad.
package com.cylalix.smartpos.service;

import android.app.ActivityThread;
import android.content.Context;
import android.location.LocationManager;
import android.os.Process;
import android.os.RemoteException;
import android.os.SystemClock;
import android.os.SystemProperties;

import com.cylalix.smartpos.tysmartposapi.inner.model.ByteArray;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.params.KeyParameter;

public class PosServiceStandIn extends IPosService.Default {
    public static final String SUBAPP_ID = "a000000000";
    /** instruction bytes of the sub-application's swipe, PIN, MAC and master key commands */
    public static final byte INS_SWIPE = 0x31, INS_PIN = 0x32, INS_MAC = 0x33, INS_MASTER_KEY = 0x34;
    private static final int MSR = 1, IC = 2, RF = 4;

    private final File root;
    private final String model, sn, pn, ksn;
    private final ExecutorService events = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "pos-events");
            t.setDaemon(true);
            return t;
        }
    });
    private PosServiceListener chipListener, mscListener, icListener, nfcListener;
    private CcidListener ccidListener;

    private int pipes;
    private boolean subApp;
    private String[] track; // track 1, 2, 3 of the swiped card
    private SimCard icCard, rfCard;
    private final SimCard[] psam = new SimCard[3];
    private String keypadPin;
    private byte[] transportKey = SimCard.hex("FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF");
    private final byte[][] masterKeys = new byte[256][]; // by key group
    private final byte[][][] groupWorkKeys = new byte[256][5][];
    private int keyGroup;
    private byte[][] workKeys = groupWorkKeys[0]; // of the selected group: 2 TDK, 3 PIK, 4 MAK
    private int algorithm = 1; // 1 3DES, 2 SM4
    private boolean k21Screen; // the chip has the screen (its own PIN keypad)
    private byte[] bdk, ipek;
    private final List<byte[]> ksnList = new ArrayList<>();
    private String merchantAndTerminal = "";
    private byte[] batchAndFlow = SimCard.hex("000001000001");
    private final String[] customData = {"", ""};
    public final boolean[] leds = new boolean[8];

    public PosServiceStandIn(File root, String model, String sn, String pn, String ksn) {
        this.root = root;
        this.model = model;
        this.sn = sn;
        this.pn = pn;
        this.ksn = ksn;
    }

    // ---- what a test does to the terminal ----

    public synchronized void swipe(String track1, String track2, String track3) {
        track = new String[]{track1, track2, track3};
        cardEvents();
    }

    public synchronized void insert(SimCard card) {
        icCard = card;
        cardEvents();
    }

    public synchronized void tap(SimCard card) {
        rfCard = card;
        cardEvents();
    }

    public synchronized void insertPsam(int slot, SimCard card) {
        psam[slot - 1] = card;
    }

    public synchronized void removeCards() {
        track = null;
        icCard = null;
        rfCard = null;
    }

    /** the PIN the cardholder types on the chip's keypad for the next PIN block */
    public synchronized void keyIn(String pin) {
        keypadPin = pin;
    }

    /** the chip has (re)started: event 11 */
    public void chipStarted() {
        subApp = false;
        push(chipListener, 11, new byte[]{0, 0, 1});
    }

    public SimCard rfCard() {
        return rfCard;
    }

    // ---- events ----

    private void push(final PosServiceListener l, final int type, final byte[] data) {
        if (l == null) return;
        events.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    l.onPosEvent(type, data);
                } catch (RemoteException ignored) {
                }
            }
        });
    }

    private void cardEvents() {
        if ((pipes & MSR) != 0 && track != null) push(mscListener, 2, new byte[]{0, 0, 1});
        if ((pipes & IC) != 0 && icCard != null) push(icListener, 3, new byte[]{0, 0, 1});
        if ((pipes & RF) != 0 && rfCard != null) push(nfcListener, 5, new byte[]{0, 0, 2});
    }

    @Override
    public void setSecurityChipListener(PosServiceListener l) {
        chipListener = l;
    }

    @Override
    public void setMscCardListener(PosServiceListener l) {
        mscListener = l;
    }

    @Override
    public void setICCardListener(PosServiceListener l) {
        icListener = l;
    }

    @Override
    public void setNFCCardListener(PosServiceListener l) {
        nfcListener = l;
    }

    @Override
    public void setCcidListener(CcidListener l) {
        ccidListener = l;
    }

    // ---- the security chip ----

    @Override
    public synchronized byte[] transceive(byte[] c) {
        if (c == null || c.length < 4) return SimCard.sw(0x6700);
        int cla = c[0] & 0xFF, ins = c[1] & 0xFF, p1 = c[2] & 0xFF, p2 = c[3] & 0xFF;
        byte[] d = body(c);
        if (cla == 0xFB) return chipFB(ins, p1, p2, d, c.length == 4);
        if (cla == 0xFE && ins == 0x01) return deviceData(p2);
        if (cla == 0xFE && ins == 0x84) return SimCard.ok(random(p2 == 0 ? 8 : p2));
        if (cla != 0xF0) return SimCard.sw(0x6E00);
        if (ins == 0x00) {
            subApp = SUBAPP_ID.equals(hex(d));
            return SimCard.sw(subApp ? 0x9000 : 0x6A82);
        }
        if (!subApp) return SimCard.sw(0x6985);
        switch (ins) {
            case 0x8A: return SimCard.ok(subAppConfig());
            case INS_SWIPE: return magData();
            case INS_PIN: return pinBlock(p1, d);
            case INS_MASTER_KEY: return updateMasterKey(d);
            case 0xED: return updateTransportKey(d);
            case 0xA5: return updateWorkKey(p1, d);
            case 0xBB: return crypt(p1, p2 == 0, d, null);
            case 0xBC: return crypt(p1, p2 == 0, Arrays.copyOfRange(d, 8, d.length), Arrays.copyOf(d, 8));
            case 0x5E: return dukpt(p1, p2, d);
            case 0xE1: return SimCard.ok(random(4));
            case 0xE6: return passThrough(icCard, d);
            case 0xE7: return passThrough(rfCard, d);
            case 0xE8: return passThrough(p2 < 3 ? psam[p2] : null, d);
            case 0xB0: return SimCard.ok(merchantAndTerminal.getBytes(StandardCharsets.US_ASCII));
            case 0xF8:
                merchantAndTerminal = new String(d, StandardCharsets.US_ASCII);
                return SimCard.sw(0x9000);
            case 0xA4:
                if (p1 == 1) batchAndFlow = d;
                return SimCard.ok(p1 == 1 ? new byte[0] : batchAndFlow);
            case 0xEC:
                if (p1 > 1) return SimCard.sw(0x6A86);
                if (p2 == 1) customData[p1] = new String(d, StandardCharsets.US_ASCII);
                return SimCard.ok(p2 == 1 ? new byte[0] : customData[p1].getBytes(StandardCharsets.US_ASCII));
            case 0x07: return SimCard.ok(new byte[]{0});
            case 0x58: return select(p1, d);
            case 0xAA:
                if (k21Screen) return SimCard.sw(0x6985);
                if (d.length < 3 || (d[d.length - 2] & 0xFF) > (d[d.length - 1] & 0xFF)) return SimCard.sw(0x6A80);
                k21Screen = true;
                return SimCard.sw(0x9000);
            case 0xAD:
                if (!k21Screen) return SimCard.sw(0x6985);
                k21Screen = false;
                return SimCard.sw(0x9000);
            default: return SimCard.sw(0x6D00);
        }
    }

    private static byte[] body(byte[] c) {
        if (c.length <= 5) return new byte[0];
        if (c[4] != 0) return Arrays.copyOfRange(c, 5, 5 + (c[4] & 0xFF));
        int n = ((c[5] & 0xFF) << 8) | (c[6] & 0xFF);
        return Arrays.copyOfRange(c, 7, 7 + n);
    }

    /** noLe: FB 22 without Le asks for the contactless card's ATR */
    private byte[] chipFB(int ins, int p1, int p2, byte[] d, boolean noLe) {
        switch (ins) {
            case 0x5D:
                if (p1 == 0) {
                    pipes |= p2;
                    if ((p2 & 0x38) != 0 && psam[p2 == 0x08 ? 0 : p2 == 0x10 ? 1 : 2] == null) return SimCard.sw(0x6A82);
                    cardEvents();
                } else {
                    pipes &= ~p2;
                }
                return SimCard.sw(0x9000);
            case 0x22:
                SimCard card = noLe ? rfCard : icCard;
                return card == null ? SimCard.sw(0x6A82) : SimCard.ok(card.atr);
            case 0x28: return icCard == null ? SimCard.sw(0x6A82) : SimCard.ok(icCard.atr);
            case 0x29: return SimCard.sw(0x9000);
            case 0x35: case 0x36: return SimCard.sw(rfCard == null ? 0x6A82 : 0x9000);
            case 0xC2: return encryptTrack(d);
            case 0x5E: return SimCard.sw(0x6A88);
            case 0x9A: return rsaEncrypt(d);
            default: return mifare(ins, p1, p2, d);
        }
    }

    private byte[] mifare(int ins, int p1, int p2, byte[] d) {
        if (rfCard == null) return SimCard.sw(0x6A82);
        switch (ins) {
            case 0xA0: return SimCard.sw(rfCard.verifyKey(p1, p2, d) ? 0x9000 : 0x6300);
            case 0xA1: {
                byte[] b = rfCard.readBlock(p1, p2);
                return b == null ? SimCard.sw(0x6982) : SimCard.ok(b);
            }
            case 0xA2: return SimCard.sw(rfCard.writeBlock(p1, p2, d) ? 0x9000 : 0x6982);
            case 0xA3: return SimCard.sw(d.length == 4 && rfCard.writeValue(p1, p2, le(d)) ? 0x9000 : 0x6982);
            case 0xA4: {
                Integer v = rfCard.readValue(p1, p2);
                return v == null ? SimCard.sw(0x6982) : SimCard.ok(new byte[]{(byte) (int) v, (byte) (v >> 8), (byte) (v >> 16), (byte) (v >> 24)});
            }
            case 0xA5: case 0xA6: {
                Integer v = rfCard.readValue(p1, p2);
                if (v == null) return SimCard.sw(0x6982);
                int delta = le(d);
                return SimCard.sw(rfCard.writeValue(p1, p2, ins == 0xA5 ? v + delta : v - delta) ? 0x9000 : 0x6982);
            }
            case 0xA7: return SimCard.ok(rfCard.readPages(p2));
            case 0xA8: return SimCard.sw(rfCard.writePage(p2, d) ? 0x9000 : 0x6A80);
            default: return SimCard.sw(0x6D00);
        }
    }

    private static int le(byte[] d) {
        int v = 0;
        for (int i = d.length - 1; i >= 0; i--) v = (v << 8) | (d[i] & 0xFF);
        return v;
    }

    private byte[] deviceData(int item) {
        String v = item == 0x06 ? sn : item == 0x03 ? pn : item == 0x09 ? ksn : null;
        if (v == null) return SimCard.sw(0x6A86);
        return SimCard.ok(SimCard.tlv(item == 0x06 ? 0x86 : item, v.getBytes(StandardCharsets.US_ASCII)));
    }

    /** command bytes 4-7 (swipe, PIN, MAC, master key), random tag and field (no random), down-grade, PIN timeout, track type */
    private static byte[] subAppConfig() {
        byte[] r = new byte[32];
        r[4] = INS_SWIPE;
        r[5] = INS_PIN;
        r[6] = INS_MAC;
        r[7] = INS_MASTER_KEY;
        r[9] = (byte) 0xAA;
        return r;
    }

    private static byte[] passThrough(SimCard card, byte[] apdu) {
        if (card == null) return SimCard.sw(0x6A82);
        return SimCard.ok(card.process(apdu));
    }

    // ---- magnetic card and track encryption (TDK) ----

    private byte[] magData() {
        if (track == null) return SimCard.sw(0x6A82);
        if (workKeys[2] == null) return SimCard.sw(0x6A88);
        String t2 = track[1];
        int sep = t2.indexOf('=');
        String pan = t2.substring(0, sep);
        byte[] out = SimCard.cat(
                SimCard.tlv(0x01, SimCard.hex(pan.length() % 2 == 0 ? pan : pan + "F")),
                SimCard.tlv(0x02, tdk(t2.replace('=', 'D'))),
                SimCard.tlv(0x04, SimCard.hex(t2.substring(sep + 1, sep + 5))),
                SimCard.tlv(0x05, SimCard.hex("0" + t2.substring(sep + 5, sep + 8))));
        if (track[2] != null) out = SimCard.cat(out, SimCard.tlv(0x03, tdk(track[2].replace('=', 'D'))));
        if (track[0] != null) out = SimCard.cat(out, SimCard.tlv(0x08, tdk(SimCard.hex(hex(track[0].getBytes(StandardCharsets.US_ASCII))))));
        return SimCard.ok(out);
    }

    private byte[] tdk(String digits) {
        return tdk(SimCard.hex(digits.length() % 2 == 0 ? digits : digits + "F"));
    }

    /** TDK encryption of the data padded with FF */
    private byte[] tdk(byte[] data) {
        return cipher(workKeys[2], pad(data), true);
    }

    /** the data padded with FF to whole blocks of the selected algorithm */
    private byte[] pad(byte[] data) {
        int bs = blockSize();
        byte[] d = Arrays.copyOf(data, (data.length + bs - 1) / bs * bs);
        Arrays.fill(d, data.length, d.length, (byte) 0xFF);
        return d;
    }

    private byte[] encryptTrack(byte[] track2) {
        if (workKeys[2] == null) return SimCard.sw(0x6A88);
        return SimCard.ok(tdk(track2));
    }

    // ---- keys ----

    /** P1 0: key group, P1 1: algorithm (1 3DES, 2 SM4), in the data byte */
    private byte[] select(int p1, byte[] d) {
        if (d.length != 1) return SimCard.sw(0x6700);
        int v = d[0] & 0xFF;
        if (p1 == 0) {
            keyGroup = v;
            workKeys = groupWorkKeys[v];
        } else if (p1 == 1 && (v == 1 || v == 2)) {
            algorithm = v;
        } else {
            return SimCard.sw(0x6A86);
        }
        return SimCard.sw(0x9000);
    }

    private int blockSize() {
        return algorithm == 2 ? 16 : 8;
    }

    /** ECB with the selected algorithm */
    private byte[] cipher(byte[] key, byte[] data, boolean encrypt) {
        if (algorithm != 2) return ecb(key, data, encrypt);
        SM4Engine sm4 = new SM4Engine();
        sm4.init(encrypt, new KeyParameter(key));
        byte[] out = new byte[data.length];
        for (int i = 0; i < data.length; i += 16) sm4.processBlock(data, i, out, i);
        return out;
    }

    private byte[] kcv(byte[] key) {
        return Arrays.copyOf(cipher(key, new byte[blockSize()], true), 4);
    }

    /** master key under the transport key, then its check value (4 bytes) */
    private byte[] updateMasterKey(byte[] d) {
        if (d.length < 20) return SimCard.sw(0x6700);
        byte[] key = cipher(transportKey, Arrays.copyOf(d, 16), false);
        if (!Arrays.equals(kcv(key), Arrays.copyOfRange(d, 16, 20))) return SimCard.sw(0x6988);
        masterKeys[keyGroup] = key;
        return SimCard.sw(0x9000);
    }

    /** new transport key under the current one, optionally followed by its check value */
    private byte[] updateTransportKey(byte[] d) {
        if (d.length < 16) return SimCard.sw(0x6700);
        byte[] key = cipher(transportKey, Arrays.copyOf(d, 16), false);
        if (d.length >= 20 && !Arrays.equals(kcv(key), Arrays.copyOfRange(d, 16, 20))) return SimCard.sw(0x6988);
        transportKey = key;
        return SimCard.sw(0x9000);
    }

    /** working key (2 TDK, 3 PIK, 4 MAK) under the master key, then its check value (4 bytes, FF padded) */
    private byte[] updateWorkKey(int type, byte[] d) {
        byte[] masterKey = masterKeys[keyGroup];
        if (masterKey == null) return SimCard.sw(0x6A88);
        if (type < 2 || type > 4 || d.length < 12) return SimCard.sw(0x6A86);
        int n = d.length >= 20 ? 16 : 8;
        byte[] key = cipher(masterKey, Arrays.copyOf(d, n), false);
        if (!Arrays.equals(kcv(key), Arrays.copyOfRange(d, n, n + 4))) return SimCard.sw(0x6988);
        workKeys[type] = key;
        return SimCard.sw(0x9000);
    }

    /** ECB (or CBC with iv) with the working key of the type */
    private byte[] crypt(int type, boolean encrypt, byte[] d, byte[] iv) {
        byte[] key = type < workKeys.length ? workKeys[type] : null;
        if (key == null) return SimCard.sw(0x6A88);
        int bs = blockSize();
        if (d.length == 0 || d.length % bs != 0) return SimCard.sw(0x6700);
        if (iv == null) return SimCard.ok(cipher(key, d, encrypt));
        if (iv.length != bs) return SimCard.sw(0x6A86);
        byte[] out = new byte[d.length];
        byte[] v = iv;
        for (int i = 0; i < d.length; i += bs) {
            byte[] blk = Arrays.copyOfRange(d, i, i + bs);
            if (encrypt) {
                for (int j = 0; j < bs; j++) blk[j] ^= v[j];
                v = cipher(key, blk, true);
                System.arraycopy(v, 0, out, i, bs);
            } else {
                byte[] p = cipher(key, blk, false);
                for (int j = 0; j < bs; j++) out[i + j] = (byte) (p[j] ^ v[j]);
                v = blk;
            }
        }
        return SimCard.ok(out);
    }

    /** ISO 9564 format 0 block of the keypad PIN and the PAN (trailing ASCII digits of the data), under the PIK (FF padded for SM4) */
    private byte[] pinBlock(int index, byte[] d) {
        if (workKeys[3] == null) return SimCard.sw(0x6A88);
        if (keypadPin == null) return SimCard.sw(0x6983);
        int i = d.length;
        while (i > 0 && d[i - 1] >= '0' && d[i - 1] <= '9') i--;
        String pan = new String(d, i, d.length - i, StandardCharsets.US_ASCII);
        if (pan.length() < 13) return SimCard.sw(0x6A80);
        String pinField = String.format("%02d%s", keypadPin.length(), keypadPin);
        while (pinField.length() < 16) pinField += "F";
        String panField = "0000" + pan.substring(pan.length() - 13, pan.length() - 1);
        byte[] block = SimCard.hex(pinField);
        byte[] p = SimCard.hex(panField);
        for (int k = 0; k < 8; k++) block[k] ^= p[k];
        keypadPin = null;
        return SimCard.ok(cipher(workKeys[3], pad(block), true));
    }

    /** P1 2 BDK, 3 IPEK, 0 KSN library (P2 1 add, 2 clear, 3 delete, 4 next transaction counter) */
    private byte[] dukpt(int p1, int p2, byte[] d) {
        if (p1 == 2) {
            bdk = d;
        } else if (p1 == 3) {
            ipek = d;
        } else if (p1 == 0) {
            if (p2 == 1) {
                ksnList.add(d);
            } else if (p2 == 2) {
                ksnList.clear();
            } else if (p2 == 3) {
                for (int i = 0; i < ksnList.size(); i++) {
                    if (Arrays.equals(ksnList.get(i), d)) ksnList.remove(i--);
                }
            } else if (p2 == 4) {
                if (ksnList.isEmpty() || (bdk == null && ipek == null)) return SimCard.sw(0x6A88);
                byte[] k = ksnList.get(ksnList.size() - 1);
                for (int i = k.length - 1; i >= 0 && ++k[i] == 0; i--) ;
                return SimCard.ok(k.clone());
            } else if (p2 != 0) {
                return SimCard.sw(0x6B00);
            }
        } else {
            return SimCard.sw(0x6B00);
        }
        return SimCard.sw(0x9000);
    }

    /** alias length (1 byte), alias, data length (2 bytes), data: RSA (PKCS#1) with the public key of the pair kept as "<alias>.pub" */
    private byte[] rsaEncrypt(byte[] d) {
        if (d.length < 1 || d.length < 3 + (d[0] & 0xFF)) return SimCard.sw(0x6700);
        int n = d[0] & 0xFF;
        String alias = new String(d, 1, n, StandardCharsets.UTF_8);
        int len = ((d[1 + n] & 0xFF) << 8) | (d[2 + n] & 0xFF);
        if (d.length != 3 + n + len) return SimCard.sw(0x6700);
        String pub = loadSystemFile(alias + ".pub");
        if (pub == null) return SimCard.sw(0x6A88);
        try {
            Cipher ci = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            ci.init(Cipher.ENCRYPT_MODE, KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(SimCard.hex(pub.trim()))));
            return SimCard.ok(ci.doFinal(d, 3 + n, len));
        } catch (Exception e) {
            return SimCard.sw(0x6A80);
        }
    }

    static byte[] ecb(byte[] key, byte[] data, boolean encrypt) {
        try {
            byte[] k = key.length == 8 ? key : key.length == 16 ? SimCard.cat(key, Arrays.copyOf(key, 8)) : key;
            String alg = key.length == 8 ? "DES" : "DESede";
            Cipher ci = Cipher.getInstance(alg + "/ECB/NoPadding");
            ci.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(k, alg));
            return ci.doFinal(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] random(int n) {
        byte[] r = new byte[n];
        new SecureRandom().nextBytes(r);
        return r;
    }

    private static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x & 0xFF));
        return sb.toString();
    }

    // ---- service calls: EMV parameter files, system files, properties, LEDs ----

    private File file(String path) {
        return new File(root, path);
    }

    private void addParam(String name, byte[] value) {
        String text = loadSystemFile("/data/system/" + name);
        saveSystemFile("/data/system/" + name, (text == null ? "" : text) + hex(value) + "\n");
    }

    private ByteArray params(String name) {
        List<byte[]> list = new ArrayList<>();
        String text = loadSystemFile("/data/system/" + name);
        if (text != null) {
            for (String line : text.split("\n")) {
                if (!line.trim().isEmpty()) list.add(SimCard.hex(line.trim()));
            }
        }
        return new ByteArray(list);
    }

    @Override public void setAIDParam(byte[] v) { addParam("aid.txt", v); }
    @Override public void setICAIDParam(byte[] v) { addParam("ic_aid.txt", v); }
    @Override public void setRFAIDParam(byte[] v) { addParam("rf_aid.txt", v); }
    @Override public void setCAPKParam(byte[] v) { addParam("capk.txt", v); }
    @Override public ByteArray getAIDParam() { return params("aid.txt"); }
    @Override public ByteArray getICAIDParam() { return params("ic_aid.txt"); }
    @Override public ByteArray getRFAIDParam() { return params("rf_aid.txt"); }
    @Override public ByteArray getCAPKParam() { return params("capk.txt"); }
    @Override public void clearAIDParam() { deleteSystemFile("/data/system/aid.txt"); }
    @Override public void clearICAIDParam() { deleteSystemFile("/data/system/ic_aid.txt"); }
    @Override public void clearRFAIDParam() { deleteSystemFile("/data/system/rf_aid.txt"); }
    @Override public void clearCAPKParam() { deleteSystemFile("/data/system/capk.txt"); }

    /** writes the content (second argument) to the file at the path (first argument) */
    @Override
    public synchronized boolean saveSystemFile(String path, String content) {
        File f = file(path);
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public synchronized String loadSystemFile(String path) {
        try {
            return new String(Files.readAllBytes(file(path).toPath()), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public synchronized boolean deleteSystemFile(String path) {
        return file(path).delete();
    }

    @Override
    public synchronized String[] querySystemFiles(String dir) {
        String[] names = file(dir).list();
        return names == null ? new String[0] : names;
    }

    @Override
    public boolean setProperties(String key, String value) {
        SystemProperties.set(key, value);
        return true;
    }

    @Override
    public void setLed(int light, boolean on) {
        leds[light] = on;
    }

    /** yyyyMMddHHmmss, local time: the device clock */
    @Override
    public boolean setSystemClock(String time) {
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss");
            f.setLenient(false);
            return SystemClock.setCurrentTimeMillis(f.parse(time).getTime());
        } catch (Exception e) {
            return false;
        }
    }

    /** location (the GPS) of the device on or off */
    @Override
    public boolean switchGPS(boolean on) {
        LocationManager lm = (LocationManager) ActivityThread.currentApplication().getSystemService(Context.LOCATION_SERVICE);
        lm.setLocationEnabledForUser(on, Process.myUserHandle());
        return lm.isLocationEnabled() == on;
    }

    @Override
    public String getModel() {
        return model;
    }

    @Override
    public void cancel() {
        pipes = 0;
    }
}
