// Stand-in for the terminal's PED (PIN entry device) service "com.pos.service.security" behind
// PosSecurityManager: a key store by (type, index) - 1 TLK, 2 TMK, 3 TPK, 4 TAK, 5 TDK, 6 TEK - where a key
// is written plain (source type 0) or encrypted under its source key, 3DES or SM4 (algorithm flag 32),
// optionally checked against a KCV (first bytes of the key encrypting zeros); DES/3DES/SM4 data
// encryption, MACs, random numbers, key entries (small named files), and PIN entry on a simulated secure
// keypad: PedGetPinBlock shows the keypad, the keys come in through press(), ENTER builds the ISO 9564
// format-0 PIN block encrypted under the TPK; PedVerifyPlainPin sends the PIN entered to the card in the contact
// slot (VERIFY, plaintext) and reports its answer with the tries left (63Cx; after 9000 the card's 9F17). The GM chip:
// SM3 (GB/T 32905), SM2 (GB/T 32918 on sm2p256v1: Z digest, sign/verify r||s, encrypt C1C3C2), with BouncyCastle.
package com.pos.service;

import android.os.IBinder;

import com.pos.sdk.security.IPosSecurityListener;
import com.pos.sdk.security.IPosSecurityService;
import com.pos.sdk.security.PedKcvInfo;
import com.pos.sdk.security.PedKeyInfo;
import com.pos.sdk.security.PedRsaPinKey;
import com.pos.sdk.utils.PosByteArray;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.math.ec.ECAlgorithms;
import org.bouncycastle.math.ec.ECPoint;
import org.bouncycastle.util.BigIntegers;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class TerminalSecurityService extends IPosSecurityService.Stub {
    private static final int SM4 = 32;
    private final Map<String, byte[]> keys = new HashMap<>();
    private final Map<String, Integer> algs = new HashMap<>();
    private final Map<String, byte[]> entries = new HashMap<>();
    private volatile IPosSecurityListener listener;
    private int writeKeyResult = -1;
    /** The key layout the keypad reports: digits '1'-'9', then 0x1B (cancel), '0', 0x0D (enter). */
    private static final byte[] LAYOUT = {'1', '2', '3', '4', '5', '6', '7', '8', '9', 0x1B, '0', 0x0D};
    private StringBuilder pin;
    private int pinKeyIndex;
    private byte[] panField;
    private final TerminalCardService cards;
    private static final X9ECParameters SM2 = GMNamedCurves.getByName("sm2p256v1");
    private static final ECDomainParameters DOMAIN = new ECDomainParameters(SM2.getCurve(), SM2.getG(), SM2.getN());

    public TerminalSecurityService() {
        this(null);
    }

    /** cards: the card service whose contact slot offline PIN verification talks to. */
    public TerminalSecurityService(TerminalCardService cards) {
        this.cards = cards;
    }

    private static String id(int type, int index) {
        return type + ":" + index;
    }

    static byte[] crypt(boolean encrypt, byte[] key, int alg, byte[] data) throws Exception {
        Cipher c;
        if (alg == SM4) {
            c = Cipher.getInstance("SM4/ECB/NoPadding", new BouncyCastleProvider());
            c.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(key, "SM4"));
        } else if (key.length == 8) {
            c = Cipher.getInstance("DES/ECB/NoPadding");
            c.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(key, "DES"));
        } else {
            byte[] k = key.length == 16 ? Arrays.copyOf(key, 24) : key;
            if (key.length == 16) System.arraycopy(key, 0, k, 16, 8);
            c = Cipher.getInstance("DESede/ECB/NoPadding");
            c.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(k, "DESede"));
        }
        return c.doFinal(data);
    }

    /** The key at (type, index), or null. */
    public byte[] key(int type, int index) {
        return keys.get(id(type, index));
    }

    @Override
    public void registerListener(IPosSecurityListener l) {
        listener = l;
    }

    @Override
    public int PedWriteKey(PedKeyInfo info, PedKcvInfo kcv) {
        try {
            byte[] value = Arrays.copyOf(info.mDstKeyValue, info.mDstKeyLen);
            if (info.mSrcKeyType != 0) {
                byte[] src = keys.get(id(info.mSrcKeyType, info.mSrcKeyIdx));
                if (src == null) return -2;
                value = crypt(false, src, info.mAlgFlag, value);
            }
            if (kcv != null && kcv.mCheckMode == 1 && kcv.mCheckBuf != null) {
                int n = kcv.mCheckBuf[0];
                byte[] check = crypt(true, value, info.mAlgFlag, new byte[info.mAlgFlag == SM4 ? 16 : 8]);
                if (!Arrays.equals(Arrays.copyOf(check, n), Arrays.copyOfRange(kcv.mCheckBuf, 1, 1 + n))) return -3;
            }
            keys.put(id(info.mDstKeyType, info.mDstKeyIdx), value);
            algs.put(id(info.mDstKeyType, info.mDstKeyIdx), info.mAlgFlag);
            return 0;
        } catch (Exception e) {
            return -1;
        }
    }

    private int crypt(int type, int index, boolean encrypt, byte[] data, PosByteArray out) {
        byte[] k = keys.get(id(type, index));
        if (k == null) return -2;
        try {
            out.set(crypt(encrypt, k, algs.get(id(type, index)), data));
            return 0;
        } catch (Exception e) {
            return -1;
        }
    }

    /** mode 1 encrypts, 0 decrypts data with the TDK at index (ECB). */
    @Override
    public int PedCalDes(int tdkIdx, int mode, byte[] data, PosByteArray out) {
        return crypt(5, tdkIdx, mode == 1, data, out);
    }

    /** MAC with the TAK at index over data zero-padded to 8 bytes: mode 0 X9.9 (CBC, full key each block),
     * 1 X9.19 (CBC with the left half, 3DES on the last block), 2 XOR of all blocks then encrypted. */
    @Override
    public int PedGetMac(int takIdx, int mode, byte[] data, PosByteArray out) {
        byte[] k = keys.get(id(4, takIdx));
        if (k == null) return -2;
        try {
            byte[] d = Arrays.copyOf(data, (data.length + 7) / 8 * 8);
            byte[] v = new byte[8];
            for (int off = 0; off < d.length; off += 8) {
                for (int i = 0; i < 8; i++) v[i] ^= d[off + i];
                boolean last = off + 8 >= d.length;
                if (mode == 0) v = crypt(true, k, 0, v);
                else if (mode == 1) v = crypt(true, last ? k : Arrays.copyOf(k, 8), 0, v);
                else if (mode == 2 && last) v = crypt(true, k, 0, v);
                else if (mode != 2) return -1;
            }
            out.set(v);
            return 0;
        } catch (Exception e) {
            return -1;
        }
    }

    @Override
    public int PedGetKcv(int keyType, int keyIdx, PedKcvInfo kcv, PosByteArray out) {
        return crypt(keyType, keyIdx, true, new byte[8], out);
    }

    @Override
    public int PedGetRandom(int len, PosByteArray out) {
        byte[] r = new byte[len];
        new SecureRandom().nextBytes(r);
        out.set(r);
        return 0;
    }

    @Override
    public int PedErase() {
        keys.clear();
        algs.clear();
        return 0;
    }

    @Override
    public int PedSetKeyEntry(String name, byte[] data) {
        entries.put(name, data.clone());
        return 0;
    }

    @Override
    public int PedGetKeyEntry(String name, PosByteArray out) {
        byte[] d = entries.get(name);
        if (d == null) return -1;
        out.set(d.clone());
        return 0;
    }

    @Override
    public long PedGetKeyEntrySize(String name) {
        byte[] d = entries.get(name);
        return d == null ? -1 : d.length;
    }

    @Override
    public int PedDeleteKeyEntry(String name) {
        return entries.remove(name) == null ? -1 : 0;
    }

    @Override
    public String[] PedListKeyEntry(String prefix) {
        return entries.keySet().toArray(new String[0]);
    }

    @Override
    public int PedSetIntervalTime(int a, int b) {
        return 0;
    }

    @Override
    public void SysSetWriteKeyResult(int result) {
        writeKeyResult = result;
    }

    @Override
    public int SysGetWriteKeyResult() {
        return writeKeyResult;
    }

    /** Starts online PIN entry: data holds the 16 ASCII digits of the ISO-0 PAN field. */
    @Override
    public int PedGetPinBlock(int fetchMode, int tpkIdx, int fmt, int timeoutMs, byte[] data, String lens, IBinder token) {
        if (keys.get(id(3, tpkIdx)) == null) return -2;
        pinKeyIndex = tpkIdx;
        panField = hex(new String(data, 0, 16));
        pin = new StringBuilder();
        IPosSecurityListener l = listener;
        try {
            if (l != null) l.onKeyboardShow(LAYOUT.clone(), timeoutMs / 1000);
        } catch (Exception ignored) {
        }
        return 0;
    }

    @Override
    public int PedVerifyPlainPin(int slot, int mode, int timeoutMs, String lens, IBinder token) {
        if (cards == null || cards.card(TerminalCardService.ICC) == null) return -2;
        panField = null;
        pin = new StringBuilder();
        IPosSecurityListener l = listener;
        try {
            if (l != null) l.onKeyboardShow(LAYOUT.clone(), timeoutMs / 1000);
        } catch (Exception ignored) {
        }
        return 0;
    }

    private static byte[] hex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        return b;
    }

    /** The cardholder presses keys on the secure keypad: digits, then 'E' (enter) or 'C' (cancel). */
    public void press(String keys) throws Exception {
        IPosSecurityListener l = listener;
        for (char c : keys.toCharArray()) {
            if (pin == null) return;
            if (Character.isDigit(c)) {
                pin.append(c);
                l.onKeyboardInput(pin.length());
            } else if (c == 'C') {
                pin = null;
                l.onError(131, 64524);
            } else if (c == 'E') {
                String p = pin.toString();
                pin = null;
                if (p.isEmpty()) {
                    l.onError(131, 65231);
                } else if (panField == null) {
                    verifyPlain(l, p);
                } else {
                    StringBuilder f = new StringBuilder("0").append(p.length()).append(p);
                    while (f.length() < 16) f.append('F');
                    byte[] block = hex(f.toString());
                    for (int i = 0; i < 8; i++) block[i] ^= panField[i];
                    byte[] enc = crypt(true, this.keys.get(id(3, pinKeyIndex)), algs.get(id(3, pinKeyIndex)), block);
                    byte[] out = new byte[enc.length + 1];
                    out[0] = (byte) enc.length;
                    System.arraycopy(enc, 0, out, 1, enc.length);
                    l.onPedPinBlockRet(0, out);
                }
            }
        }
    }

    /** VERIFY with the plaintext PIN block (2, length, digits, F filler); ret 0 or the card's status word. */
    private void verifyPlain(IPosSecurityListener l, String p) throws Exception {
        StringBuilder f = new StringBuilder("2").append(Integer.toHexString(p.length())).append(p);
        while (f.length() < 16) f.append('F');
        TerminalCardService.Card card = cards.card(TerminalCardService.ICC);
        byte[] r = card == null ? null : card.transmit(hex("0020008008" + f));
        if (r == null || r.length < 2) {
            l.onError(131, -1);
            return;
        }
        int sw = (r[r.length - 2] & 0xFF) << 8 | (r[r.length - 1] & 0xFF);
        byte[] left = {(byte) ((sw & 0xFFF0) == 0x63C0 ? sw & 0x0F : 0)};
        if (sw == 0x9000) {
            byte[] c = card.transmit(hex("80CA9F1700"));
            left = c != null && c.length == 6 && c[0] == (byte) 0x9F && c[1] == 0x17 ? new byte[]{c[3]} : new byte[0];
        }
        l.onPedVerifyPin(sw == 0x9000 ? 0 : sw, left);
    }

    @Override
    public int PedCancelPinBlock(IBinder token) {
        pin = null;
        return 0;
    }

    @Override
    public int PedSetKeyLayout(byte[] layout, int mode) {
        return layout == null ? -1 : 0;
    }

    private static byte[] sm3(byte[]... parts) {
        SM3Digest d = new SM3Digest();
        for (byte[] p : parts) d.update(p, 0, p.length);
        byte[] out = new byte[32];
        d.doFinal(out, 0);
        return out;
    }

    /** An SM2 public key: X || Y (64 bytes) or the encoded point (04 X Y). */
    private static ECPoint point(byte[] pub) {
        if (pub.length == 64) pub = concat(new byte[]{4}, pub);
        return SM2.getCurve().decodePoint(pub);
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] r = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }

    @Override
    public int GmSM3Digest(byte[] data, PosByteArray out) {
        out.set(sm3(data));
        return 0;
    }

    /** e = SM3(Z || M), Z = SM3(ENTL || ID || a || b || xG || yG || xA || yA). */
    @Override
    public int GmSM2Digest(byte[] pub, byte[] id, byte[] data, PosByteArray out) {
        try {
            ECPoint a = point(pub).normalize(), g = SM2.getG().normalize();
            byte[] z = sm3(new byte[]{(byte) (id.length >> 5), (byte) (id.length << 3)}, id,
                    SM2.getCurve().getA().getEncoded(), SM2.getCurve().getB().getEncoded(),
                    g.getAffineXCoord().getEncoded(), g.getAffineYCoord().getEncoded(),
                    a.getAffineXCoord().getEncoded(), a.getAffineYCoord().getEncoded());
            out.set(sm3(z, data));
            return 0;
        } catch (Exception e) {
            return -1;
        }
    }

    /** Signs the digest e with the private key d: r = (e + x1(kG)) mod n, s = (1 + d)^-1 (k - r d) mod n; r || s. */
    @Override
    public int GmSM2Sign(byte[] priv, byte[] hash, PosByteArray out) {
        BigInteger n = SM2.getN(), d = new BigInteger(1, priv), e = new BigInteger(1, hash);
        SecureRandom random = new SecureRandom();
        while (true) {
            BigInteger k = BigIntegers.createRandomInRange(BigInteger.ONE, n.subtract(BigInteger.ONE), random);
            BigInteger r = e.add(SM2.getG().multiply(k).normalize().getAffineXCoord().toBigInteger()).mod(n);
            if (r.signum() == 0 || r.add(k).equals(n)) continue;
            BigInteger s = d.add(BigInteger.ONE).modInverse(n).multiply(k.subtract(r.multiply(d))).mod(n);
            if (s.signum() == 0) continue;
            out.set(concat(BigIntegers.asUnsignedByteArray(32, r), BigIntegers.asUnsignedByteArray(32, s)));
            return 0;
        }
    }

    /** 0 when r || s signs the digest: t = r + s, x1 of sG + tP, (e + x1) mod n = r. */
    @Override
    public int GmSM2Verify(byte[] pub, byte[] hash, byte[] sig) {
        BigInteger n = SM2.getN();
        BigInteger r = new BigInteger(1, Arrays.copyOf(sig, 32)), s = new BigInteger(1, Arrays.copyOfRange(sig, 32, 64));
        BigInteger t = r.add(s).mod(n);
        if (r.signum() == 0 || r.compareTo(n) >= 0 || s.signum() == 0 || s.compareTo(n) >= 0 || t.signum() == 0) return -1;
        ECPoint x = ECAlgorithms.sumOfTwoMultiplies(SM2.getG(), s, point(pub), t).normalize();
        return new BigInteger(1, hash).add(x.getAffineXCoord().toBigInteger()).mod(n).equals(r) ? 0 : -1;
    }

    @Override
    public int GmSM2Encrypt(byte[] pub, byte[] data, PosByteArray out) {
        try {
            SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C3C2);
            engine.init(true, new ParametersWithRandom(new ECPublicKeyParameters(point(pub), DOMAIN), new SecureRandom()));
            out.set(engine.processBlock(data, 0, data.length));
            return 0;
        } catch (Exception e) {
            return -1;
        }
    }

    @Override
    public int GmSM2Decrypt(byte[] priv, byte[] data, PosByteArray out) {
        try {
            SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C3C2);
            engine.init(false, new ECPrivateKeyParameters(new BigInteger(1, priv), DOMAIN));
            out.set(engine.processBlock(data, 0, data.length));
            return 0;
        } catch (Exception e) {
            return -1;
        }
    }

    // Functions the SDK's callers here do not use on this terminal.
    @Override public int GmGetInfo(byte[] a0, PosByteArray a1) { return -1; }
    @Override public String GmGetVersion() { return null; }
    @Override public int GmTransmitData(byte[] a0, PosByteArray a1) { return -1; }
    @Override public int PedDukptDes(int a0, int a1, byte[] a2, int a3, byte[] a4, PosByteArray a5, PosByteArray a6) { return -1; }
    @Override public int PedDukptIncreaseKsn(int a0) { return -1; }
    @Override public int PedGetDukptKsn(int a0, PosByteArray a1) { return -1; }
    @Override public int PedGetMacDukpt(int a0, int a1, byte[] a2, PosByteArray a3, PosByteArray a4) { return -1; }
    @Override public int PedGetPsamPinBlock(int a0, int a1, int a2, byte[] a3, String a4, byte[] a5, IBinder a6) { return -1; }
    @Override public int PedKeyManage(int a0) { return -1; }
    @Override public int PedRsaRecover(int a0, byte[] a1, PosByteArray a2) { return -1; }
    @Override public int PedSetKeyTag(byte[] a0) { return -1; }
    @Override public int PedVerifyCipherPin(int a0, int a1, int a2, String a3, PedRsaPinKey a4, IBinder a5) { return -1; }
    @Override public int PedWriteKeyVar(int a0, int a1, byte[] a2) { return -1; }
    @Override public int PedWriteRsaKey(int a0, byte[] a1, byte[] a2) { return -1; }
    @Override public int PedWriteTIK(int a0, int a1, int a2, byte[] a3, byte[] a4, PedKcvInfo a5) { return -1; }
    @Override public int SysActSecurityFun(byte[] a0, PosByteArray a1) { return -1; }
    @Override public boolean SysGetAppServiceState() { return true; }
    @Override public int SysHwSelfCheck(int a0, IBinder a1) { return -1; }
    @Override public int SysRemoteUnlockReq(int a0, PosByteArray a1) { return -1; }
    @Override public int SysRemoteUnlockRsp(int a0, byte[] a1) { return -1; }
    @Override public int SysSensorCheck(byte[] a0, PosByteArray a1) { return -1; }
    @Override public void SysSetAppServiceState(boolean a0, IBinder a1) { }
}
