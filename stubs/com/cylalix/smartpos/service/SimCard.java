// Stand-in for a card held to the terminal (contact IC, contactless, PSAM): answers ISO 7816 / EMV APDUs
// from its own data (one EMV application with its records and key, Mifare sectors, Ultralight pages).
package com.cylalix.smartpos.service;

import java.io.ByteArrayOutputStream;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class SimCard {
    public final byte[] atr;
    private byte[] aid;
    private String label;
    private byte[] record;
    private byte[] aip = {0x7C, 0x00};
    private byte[] key;
    private long balance;
    private boolean selected;
    private int atc;
    private byte[] lastAc;
    private final byte[][] blocks = new byte[64][16];
    private final byte[][] keys = new byte[32][];
    private final boolean[] authenticated = new boolean[16];
    private final byte[] pages = new byte[64 * 4];

    public SimCard(byte[] atr) {
        this.atr = atr;
        for (int i = 0; i < keys.length; i++) keys[i] = hex("FFFFFFFFFFFF");
    }

    /**
     * One EMV application: record (the content of record 1 of SFI 1: 57, 5A, 5F24, 5F20, 5F34, 8C, 8D, 8E ...)
     * and the card's 16-byte application key for the cryptograms.
     */
    public SimCard emvApp(String aidHex, String appLabel, String recordTlvHex, String keyHex, long ecBalance) {
        aid = hex(aidHex);
        label = appLabel;
        record = hex(recordTlvHex);
        key = hex(keyHex);
        balance = ecBalance;
        return this;
    }

    public byte[] block(int index) {
        return blocks[index].clone();
    }

    public int atc() {
        return atc;
    }

    /** the AC of the last GENERATE AC */
    public byte[] lastCryptogram() {
        return lastAc;
    }

    /** ARPC of method 1 for the last AC and the two-byte response code */
    public byte[] arpc(byte[] arc) {
        byte[] x = new byte[8];
        x[0] = arc[0];
        x[1] = arc[1];
        for (int i = 0; i < 8; i++) x[i] ^= lastAc[i];
        return des(key, x);
    }

    public byte[] process(byte[] c) {
        if (c.length < 4) return sw(0x6700);
        int cla = c[0] & 0xFF, ins = c[1] & 0xFF, p1 = c[2] & 0xFF, p2 = c[3] & 0xFF;
        byte[] data = c.length > 5 ? Arrays.copyOfRange(c, 5, 5 + (c[4] & 0xFF)) : new byte[0];
        if (ins == 0xA4) {
            if (aid != null && data.length >= 5 && startsWith(aid, data)) {
                selected = true;
                byte[] a5 = cat(tlv(0x50, label.getBytes()), tlv(0x87, new byte[]{1}), tlv(0x9F38, hex("9F66049F02069F03069F1A0295055F2A029A039C019F3704")));
                return ok(tlv(0x6F, cat(tlv(0x84, aid), tlv(0xA5, a5))));
            }
            return sw(0x6A82);
        }
        if (ins == 0x84) {
            byte[] r = new byte[Math.max(4, c.length > 4 ? c[4] & 0xFF : 8)];
            new SecureRandom().nextBytes(r);
            return ok(r);
        }
        if (!selected) return sw(0x6985);
        if (cla == 0x80 && ins == 0xA8) {
            return ok(tlv(0x77, cat(tlv(0x82, aip), tlv(0x94, hex("08010100")))));
        }
        if (ins == 0xB2) {
            if (p1 == 1 && (p2 >> 3) == 1) return ok(tlv(0x70, record));
            return sw(0x6A83);
        }
        if (cla == 0x80 && ins == 0xAE) {
            int type = p1 & 0xC0;
            if (lastAc == null || type == 0x80) atc++;
            byte[] atcB = {(byte) (atc >> 8), (byte) atc};
            lastAc = mac(key, cat(data, aip, atcB));
            byte[] iad = hex("07010103A00000");
            return ok(tlv(0x80, cat(new byte[]{(byte) type}, atcB, lastAc, iad)));
        }
        if (ins == 0x82) {
            if (lastAc == null || data.length < 10) return sw(0x6985);
            return Arrays.equals(arpc(Arrays.copyOfRange(data, 8, 10)), Arrays.copyOf(data, 8)) ? sw(0x9000) : sw(0x6300);
        }
        if (cla == 0x80 && ins == 0xCA) {
            int tag = (p1 << 8) | p2;
            if (tag == 0x9F79) return ok(tlv(0x9F79, hex(String.format("%012d", balance))));
            if (tag == 0x9F36) return ok(tlv(0x9F36, new byte[]{(byte) (atc >> 8), (byte) atc}));
            return sw(0x6A88);
        }
        return sw(0x6D00);
    }

    // ---- Mifare Classic (16 sectors, keys A and B) and Ultralight ----

    public boolean verifyKey(int sector, int keyType, byte[] k) {
        authenticated[sector] = Arrays.equals(keys[sector * 2 + keyType], k);
        return authenticated[sector];
    }

    public byte[] readBlock(int sector, int block) {
        return authenticated[sector] ? blocks[sector * 4 + block].clone() : null;
    }

    public boolean writeBlock(int sector, int block, byte[] d) {
        if (!authenticated[sector] || d.length != 16) return false;
        blocks[sector * 4 + block] = d.clone();
        return true;
    }

    /** value blocks: the value (4 bytes, little endian), its complement, the value again, then the address */
    public Integer readValue(int sector, int block) {
        byte[] b = readBlock(sector, block);
        if (b == null) return null;
        return (b[0] & 0xFF) | (b[1] & 0xFF) << 8 | (b[2] & 0xFF) << 16 | (b[3] & 0xFF) << 24;
    }

    public boolean writeValue(int sector, int block, int v) {
        byte[] b = new byte[16];
        for (int i = 0; i < 4; i++) {
            b[i] = (byte) (v >> (8 * i));
            b[i + 4] = (byte) ~b[i];
            b[i + 8] = b[i];
        }
        int addr = sector * 4 + block;
        b[12] = b[14] = (byte) addr;
        b[13] = b[15] = (byte) ~addr;
        return writeBlock(sector, block, b);
    }

    /** four pages from the given one */
    public byte[] readPages(int page) {
        return Arrays.copyOfRange(pages, page * 4, page * 4 + 16);
    }

    public boolean writePage(int page, byte[] d) {
        if (d.length != 4 || page < 4) return false;
        System.arraycopy(d, 0, pages, page * 4, 4);
        return true;
    }

    // ---- helpers ----

    static byte[] des(byte[] key, byte[] data) {
        try {
            byte[] k = key.length == 8 ? key : Arrays.copyOf(cat(key, Arrays.copyOf(key, 8)), 24);
            String alg = key.length == 8 ? "DES" : "DESede";
            Cipher ci = Cipher.getInstance(alg + "/ECB/NoPadding");
            ci.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(k, alg));
            return ci.doFinal(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** CBC-MAC (ISO 9797-1 method 2 padding) */
    static byte[] mac(byte[] key, byte[] data) {
        byte[] d = Arrays.copyOf(data, (data.length / 8 + 1) * 8);
        d[data.length] = (byte) 0x80;
        byte[] v = new byte[8];
        for (int i = 0; i < d.length; i += 8) {
            for (int j = 0; j < 8; j++) v[j] ^= d[i + j];
            v = des(key, v);
        }
        return v;
    }

    static byte[] tlv(int tag, byte[] v) {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        if (tag > 0xFF) o.write(tag >> 8);
        o.write(tag);
        if (v.length > 127) o.write(0x81);
        o.write(v.length);
        o.write(v, 0, v.length);
        return o.toByteArray();
    }

    static byte[] cat(byte[]... parts) {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        for (byte[] p : parts) o.write(p, 0, p.length);
        return o.toByteArray();
    }

    static byte[] ok(byte[] data) {
        return cat(data, new byte[]{(byte) 0x90, 0x00});
    }

    static byte[] sw(int sw) {
        return new byte[]{(byte) (sw >> 8), (byte) sw};
    }

    static byte[] hex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        return b;
    }

    private static boolean startsWith(byte[] a, byte[] prefix) {
        return prefix.length <= a.length && Arrays.equals(Arrays.copyOf(a, prefix.length), prefix);
    }
}
