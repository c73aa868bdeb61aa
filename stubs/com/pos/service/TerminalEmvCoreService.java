// Stand-in for the terminal's EMV kernel service "com.pos.service.emvcore" behind PosEmvCoreManager: a
// contact EMV kernel over the terminal's card readers (TerminalCardService). It detects cards (1 contact,
// 2 contactless, 4 magnetic stripe), selects the terminal's AIDs on the card, runs GET PROCESSING OPTIONS
// and READ RECORD, keeps the card's and the terminal's data by tag, analyses the TVR against the action
// codes and asks the card for its cryptograms with GENERATE AC (ARQC online, TC/AAC after the host's
// answer); for contactless cards the qPBOC path (GPO with the TTQ, the card's decision in its answer).
// Offline data authentication (SDA/DDA/fDDA) is not performed (no CA keys): the TVR says so, QPbocFdda fails.
package com.pos.service;

import android.os.IBinder;

import com.pos.sdk.emvcore.IPosEmvCoreListener;
import com.pos.sdk.emvcore.IPosEmvCoreService;
import com.pos.sdk.emvcore.PosEmvAppList;
import com.pos.sdk.emvcore.PosEmvCapk;
import com.pos.sdk.emvcore.PosEmvParam;
import com.pos.sdk.emvcore.PosEmvQPbocParam;
import com.pos.sdk.emvcore.PosEmvRevocList;
import com.pos.sdk.emvcore.PosEmvSmCapk;
import com.pos.sdk.emvcore.PosEmvTmecParam;
import com.pos.sdk.emvcore.PosTermInfo;
import com.pos.sdk.utils.PosByteArray;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TerminalEmvCoreService extends IPosEmvCoreService.Stub {
    private volatile IPosEmvCoreListener listener;
    private final TerminalCardService readers;
    private final Map<Integer, byte[]> data = new HashMap<>();
    private final List<PosEmvAppList> termApps = new ArrayList<>();
    private final List<PosEmvCapk> capks = new ArrayList<>();
    private final List<byte[]> candidates = new ArrayList<>();
    private final List<String> labels = new ArrayList<>();
    private PosTermInfo termInfo = new PosTermInfo();
    private PosEmvParam termPara = new PosEmvParam();
    private byte[] ttq = {0x36, 0x00, (byte) 0x80, 0x00};
    /** The chip card of the transaction (contact or contactless). */
    private TerminalCardService.Card icc;
    private volatile boolean detecting;
    private int cvmResult;

    public TerminalEmvCoreService(TerminalCardService readers) {
        this.readers = readers;
    }

    @Override
    public void registerListener(IPosEmvCoreListener l) {
        listener = l;
    }

    // ---- tags and APDUs ----

    private static int tagOf(byte[] b, int[] pos) {
        int t = b[pos[0]++] & 0xFF;
        if ((t & 0x1F) == 0x1F) t = (t << 8) | (b[pos[0]++] & 0xFF);
        return t;
    }

    private static int lenOf(byte[] b, int[] pos) {
        int l = b[pos[0]++] & 0xFF;
        if (l == 0x81) l = b[pos[0]++] & 0xFF;
        else if (l == 0x82) {
            l = ((b[pos[0]] & 0xFF) << 8) | (b[pos[0] + 1] & 0xFF);
            pos[0] += 2;
        }
        return l;
    }

    /** Stores every primitive TLV of b (templates are opened). */
    private void parse(byte[] b, int off, int end) {
        int[] p = {off};
        while (p[0] < end) {
            if (b[p[0]] == 0 || b[p[0]] == (byte) 0xFF) { p[0]++; continue; }
            int tag = tagOf(b, p);
            int len = lenOf(b, p);
            boolean constructed = ((tag > 0xFF ? tag >> 8 : tag) & 0x20) != 0;
            if (constructed) parse(b, p[0], p[0] + len);
            else data.put(tag, Arrays.copyOfRange(b, p[0], p[0] + len));
            p[0] += len;
        }
    }

    private static byte[] concat(byte[]... parts) {
        int n = 0;
        for (byte[] p : parts) n += p.length;
        byte[] r = new byte[n];
        int o = 0;
        for (byte[] p : parts) {
            System.arraycopy(p, 0, r, o, p.length);
            o += p.length;
        }
        return r;
    }

    /** Sends an APDU to the contact card; the response data when SW is 9000, else null. */
    private byte[] apdu(byte[] cmd) {
        if (icc == null) return null;
        byte[] r = icc.transmit(cmd);
        if (r == null || r.length < 2 || r[r.length - 2] != (byte) 0x90 || r[r.length - 1] != 0) return null;
        return Arrays.copyOf(r, r.length - 2);
    }

    private static byte[] select(byte[] aid) {
        return concat(new byte[]{0x00, (byte) 0xA4, 0x04, 0x00, (byte) aid.length}, aid, new byte[]{0x00});
    }

    /** The data a DOL asks for, from the terminal's and card's data (zeros when unknown). */
    private byte[] dol(byte[] dol) {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        int[] p = {0};
        while (dol != null && p[0] < dol.length) {
            int tag = tagOf(dol, p);
            int len = dol[p[0]++] & 0xFF;
            byte[] v = data.get(tag);
            byte[] f = new byte[len];
            if (v != null) System.arraycopy(v, 0, f, Math.max(0, len - v.length), Math.min(len, v.length));
            out.write(f, 0, len);
        }
        return out.toByteArray();
    }

    /** Sets a TVR bit of the transaction in progress (none: nothing to record). */
    private void tvr(int index, int bit) {
        byte[] t = data.get(0x95);
        if (t != null) t[index] |= bit;
    }

    // ---- card detection ----

    @Override
    public int EmvDevDetect(final int mode, final int timeoutMs) {
        detecting = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                long end = System.currentTimeMillis() + Math.max(timeoutMs, 1);
                while (detecting && System.currentTimeMillis() < end) {
                    int found = (mode & 1) != 0 && readers.card(TerminalCardService.ICC) != null ? 1
                            : (mode & 2) != 0 && readers.card(TerminalCardService.MAG) != null ? 4
                            : (mode & 4) != 0 && readers.card(TerminalCardService.PICC) != null ? 2 : 0;
                    if (found != 0) {
                        detecting = false;
                        if (found == 1) icc = readers.card(TerminalCardService.ICC);
                        if (found == 2) icc = readers.card(TerminalCardService.PICC);
                        try {
                            listener.onCardDetected(found);
                        } catch (Exception ignored) {
                        }
                        return;
                    }
                    try {
                        Thread.sleep(20);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                if (detecting) {
                    detecting = false;
                    try {
                        listener.onError(1, 0);
                    } catch (Exception ignored) {
                    }
                }
            }
        }).start();
        return 0;
    }

    @Override
    public void EmvDevRelease() {
        detecting = false;
    }

    @Override
    public byte[] EmvReadMagData(int track) {
        TerminalCardService.Card c = readers.card(TerminalCardService.MAG);
        return c instanceof MagStripeCard ? ((MagStripeCard) c).track(track) : null;
    }

    // ---- parameters ----

    @Override
    public void EmvEnvInit(IBinder token) {
    }

    @Override
    public void EmvEnvRelease(IBinder token) {
    }

    @Override
    public void EmvSetTransChannel(int channel) {
    }

    @Override
    public int EmvAddTermSptApp(PosEmvAppList app) {
        termApps.add(app);
        return 0;
    }

    @Override
    public int EmvDelAllTermSptApp() {
        termApps.clear();
        return 0;
    }

    @Override
    public int EmvAddCapk(PosEmvCapk capk) {
        capks.add(capk);
        return 0;
    }

    @Override
    public void EmvDelAllCapk() {
        capks.clear();
    }

    @Override
    public PosTermInfo EmvGetTermInfo() {
        return termInfo;
    }

    @Override
    public void EmvSetTermInfo(PosTermInfo info) {
        termInfo = info;
    }

    @Override
    public PosEmvParam EmvGetTermPara() {
        return termPara;
    }

    @Override
    public int EmvSetTermPara(PosEmvParam p) {
        termPara = p;
        return 0;
    }

    @Override
    public byte[] QPbocGetTerminalTransAttr() {
        return ttq.clone();
    }

    @Override
    public void QPbocSetTerminalTransAttr(byte[] attr) {
        ttq = attr.clone();
    }

    // ---- transaction ----

    /** Starts a transaction for the amount (12 digits): terminal data, TVR/TSI cleared. */
    @Override
    public int EmvPreProc(String amount) {
        data.clear();
        data.put(0x9F02, HexUtil.bcd(amount, 6));
        data.put(0x9F03, new byte[6]);
        data.put(0x9F1A, termPara.CountryCode.clone());
        data.put(0x5F2A, termPara.TransCurrCode.clone());
        data.put(0x9F33, termPara.Capability.clone());
        data.put(0x9F40, termPara.ExCapability.clone());
        data.put(0x9F35, new byte[]{(byte) termPara.TerminalType});
        data.put(0x9A, HexUtil.bcd(new java.text.SimpleDateFormat("yyMMdd").format(new java.util.Date()), 3));
        data.put(0x9C, new byte[]{0x00});
        data.put(0x95, new byte[5]);
        data.put(0x9B, new byte[2]);
        data.put(0x9F66, ttq.clone());
        byte[] un = new byte[4];
        new java.security.SecureRandom().nextBytes(un);
        data.put(0x9F37, un);
        return 0;
    }

    @Override
    public int EmvInputAmt(String amount, String other) {
        data.put(0x9F02, HexUtil.bcd(amount, 6));
        if (other != null && !other.isEmpty()) data.put(0x9F03, HexUtil.bcd(other, 6));
        return 0;
    }

    /** Selects each terminal AID on the card: -6 when none of them answers. */
    @Override
    public int EmvCreateAppList(int forLog) {
        candidates.clear();
        labels.clear();
        if (icc == null) return -1;
        for (PosEmvAppList a : termApps) {
            byte[] aid = Arrays.copyOf(a.AID, a.AidLen);
            byte[] fci = apdu(select(aid));
            if (fci == null) continue;
            parse(fci, 0, fci.length);
            candidates.add(aid);
            byte[] label = data.get(0x50);
            labels.add(label == null ? null : new String(label));
        }
        return candidates.isEmpty() ? -6 : 0;
    }

    @Override
    public int EmvGetAppListNum() {
        return candidates.size();
    }

    @Override
    public String EmvGetAppName(int i) {
        return i < labels.size() ? labels.get(i) : null;
    }

    @Override
    public PosEmvAppList[] EmvGetReadyAppList() {
        PosEmvAppList[] r = new PosEmvAppList[candidates.size()];
        for (int i = 0; i < r.length; i++) {
            r[i] = new PosEmvAppList();
            System.arraycopy(candidates.get(i), 0, r[i].AID, 0, candidates.get(i).length);
            r[i].AidLen = candidates.get(i).length;
        }
        return r;
    }

    @Override
    public int EmvSelectApp(int index, int flag) {
        if (index < 0 || index >= candidates.size()) return -4;
        byte[] aid = candidates.get(index);
        byte[] fci = apdu(select(aid));
        if (fci == null) return -5;
        parse(fci, 0, fci.length);
        data.put(0x4F, aid);
        data.put(0x9F06, aid);
        data.put(0x84, data.containsKey(0x84) ? data.get(0x84) : aid);
        for (PosEmvAppList a : termApps) {
            if (Arrays.equals(Arrays.copyOf(a.AID, a.AidLen), aid)) {
                data.put(0x9F09, Arrays.copyOf(a.Version, 2));
                data.put(0xDF11, Arrays.copyOf(a.TACDefault, 5));
                data.put(0xDF12, Arrays.copyOf(a.TACOnline, 5));
                data.put(0xDF13, Arrays.copyOf(a.TACDenial, 5));
                data.put(0x9F1B, new byte[]{(byte) (a.FloorLimit >> 24), (byte) (a.FloorLimit >> 16), (byte) (a.FloorLimit >> 8), (byte) a.FloorLimit});
            }
        }
        data.get(0x9B)[0] |= 0x00;
        return 0;
    }

    /** GET PROCESSING OPTIONS with the PDOL data: AIP (82) and AFL (94). */
    @Override
    public int EmvGetProcOpt() {
        data.put(0x9F02, data.get(0x9F02));
        byte[] pdol = dol(data.get(0x9F38));
        byte[] cmd = concat(new byte[]{(byte) 0x80, (byte) 0xA8, 0x00, 0x00, (byte) (pdol.length + 2), (byte) 0x83, (byte) pdol.length}, pdol, new byte[]{0x00});
        byte[] r = apdu(cmd);
        if (r == null) return -2;
        if (r[0] == (byte) 0x80) {
            int[] p = {1};
            int len = lenOf(r, p);
            data.put(0x82, Arrays.copyOfRange(r, p[0], p[0] + 2));
            data.put(0x94, Arrays.copyOfRange(r, p[0] + 2, p[0] + len));
        } else {
            parse(r, 0, r.length);
        }
        return data.containsKey(0x82) && data.containsKey(0x94) ? 0 : -2;
    }

    /** READ RECORD for every record the AFL names. */
    @Override
    public int EmvReadRecordData() {
        byte[] afl = data.get(0x94);
        for (int i = 0; afl != null && i + 3 < afl.length; i += 4) {
            int sfi = (afl[i] & 0xFF) >> 3;
            for (int rec = afl[i + 1]; rec <= afl[i + 2]; rec++) {
                byte[] r = apdu(new byte[]{0x00, (byte) 0xB2, (byte) rec, (byte) ((sfi << 3) | 4), 0x00});
                if (r == null || r[0] != 0x70) return -2;
                parse(r, 0, r.length);
            }
        }
        data.get(0x9B)[0] |= 0x00;
        return data.containsKey(0x5A) && data.containsKey(0x57) ? 0 : -1;
    }

    /** Offline data authentication: none is performed without the issuer's CA key (TVR B1b8). */
    @Override
    public int EmvCardAuth() {
        tvr(0, 0x80);
        return 0;
    }

    /** Processing restrictions: application expired (TVR B2b7). */
    @Override
    public int EmvProcRestric() {
        byte[] exp = data.get(0x5F24);
        byte[] today = data.get(0x9A);
        if (exp != null && HexUtil.hex(exp).compareTo(HexUtil.hex(today)) < 0) tvr(1, 0x40);
        return 0;
    }

    /** The CVM codes of the card's CVM list (8E), one per byte, without the "apply next" bit. */
    @Override
    public int EmvGetCvmList(byte[] out) {
        byte[] list = data.get(0x8E);
        int n = 0;
        for (int i = 8; list != null && i + 1 < list.length && n < out.length; i += 2) out[n++] = (byte) (list[i] & 0x3F);
        return n;
    }

    @Override
    public void EmvSetOnlinePinResult(int result) {
        cvmResult = result == 0 ? 0x42 : 0;
        if (result == 0) tvr(2, 0x04);
    }

    @Override
    public void EmvSetPlainVerifyResult(int result) {
        cvmResult = result == 0 ? 0x41 : 0;
    }

    @Override
    public void EmvSetCertVerifyResult(int result) {
        cvmResult = result == 0 ? 0x60 : 0;
    }

    @Override
    public int EmvCheckPinCnt() {
        byte[] c = data.get(0x9F17);
        return c == null ? 3 : c[0];
    }

    @Override
    public int EmvCheckException() {
        return 0;
    }

    /** Records the CVM performed (9F34): 0x3F (none) when no CVM was done. */
    @Override
    public int EmvDoHolderVerify() {
        data.put(0x9F34, new byte[]{(byte) (cvmResult == 0 ? 0x3F : cvmResult), 0x00, (byte) (cvmResult == 0 ? 0x00 : 0x02)});
        data.get(0x9B)[0] |= 0x40;
        return 0;
    }

    /** Floor limit check (TVR B4b8). */
    @Override
    public void EmvRiskManagement() {
        long amount = Long.parseLong(HexUtil.hex(data.get(0x9F02)));
        byte[] fl = data.get(0x9F1B);
        long floor = fl == null ? 0 : new java.math.BigInteger(1, fl).longValue();
        if (amount > floor) tvr(3, 0x80);
        data.get(0x9B)[0] |= 0x08;
    }

    private int generateAc(int refControl, byte[] dolData) {
        byte[] cmd = concat(new byte[]{(byte) 0x80, (byte) 0xAE, (byte) refControl, 0x00, (byte) dolData.length}, dolData, new byte[]{0x00});
        byte[] r = apdu(cmd);
        if (r == null) return -2;
        if (r[0] == (byte) 0x80) {
            int[] p = {1};
            lenOf(r, p);
            data.put(0x9F27, new byte[]{r[p[0]]});
            data.put(0x9F36, Arrays.copyOfRange(r, p[0] + 1, p[0] + 3));
            data.put(0x9F26, Arrays.copyOfRange(r, p[0] + 3, p[0] + 11));
            if (r.length > p[0] + 11) data.put(0x9F10, Arrays.copyOfRange(r, p[0] + 11, r.length));
        } else {
            parse(r, 0, r.length);
        }
        data.get(0x9B)[0] |= 0x20;
        return 0;
    }

    /** Terminal action analysis and the first GENERATE AC: an ARQC when online is forced or the TVR
     * matches the online action codes (-31, go online), TC approves offline (0), AAC declines (-11). */
    @Override
    public int EmvTransProc() {
        byte[] tvr = data.get(0x95);
        byte[] tac = data.get(0xDF12);
        byte[] iac = data.get(0x9F0F);
        boolean online = termInfo.bForcedOnline == 1;
        for (int i = 0; i < 5; i++) {
            if ((tvr[i] & ((tac == null ? 0 : tac[i]) | (iac == null ? 0 : iac[i]))) != 0) online = true;
        }
        int ret = generateAc(online ? 0x80 : 0x40, dol(data.get(0x8C)));
        if (ret != 0) return ret;
        int cid = data.get(0x9F27)[0] & 0xC0;
        return cid == 0x80 ? -31 : cid == 0x40 ? 0 : -11;
    }

    /** Completes after the host's answer: the second GENERATE AC asks for a TC when the host approved
     * (result 0, response code 00), else an AAC; 0 approved, -11 declined. */
    @Override
    public int EmvOnlineTrans(int result, byte[] rspCode, byte[] a2, int a3, byte[] authCode, int authLen, byte[] script, int scriptLen) {
        if (rspCode != null) data.put(0x8A, rspCode);
        if (authCode != null) data.put(0x89, Arrays.copyOf(authCode, authLen));
        boolean approved = result == 0 && rspCode != null && "00".equals(new String(rspCode));
        int ret = generateAc(approved ? 0x40 : 0x00, dol(data.get(0x8D)));
        if (ret != 0) return ret;
        return (data.get(0x9F27)[0] & 0xC0) == 0x40 ? 0 : -11;
    }

    @Override
    public byte[] EmvGetScriptResult() {
        return null;
    }

    @Override
    public byte[] EmvGetTlvData(int tag) {
        byte[] v = data.get(tag & 0xFFFF);
        return v == null ? null : v.clone();
    }

    /** E-cash balance (GET DATA 9F79) in cents. */
    @Override
    public int EmvReadEcBalance() {
        byte[] r = apdu(new byte[]{(byte) 0x80, (byte) 0xCA, (byte) 0x9F, 0x79, 0x00});
        if (r == null || r.length < 9) return -1;
        return Integer.parseInt(HexUtil.hex(Arrays.copyOfRange(r, 3, 9)));
    }

    // ---- qPBOC (contactless) ----

    /** qPBOC GET PROCESSING OPTIONS (the PDOL carries the TTQ 9F66): the card answers with its cryptogram.
     * -70008: the card took the qPBOC path and its data is here; the transaction goes on with QPbocTrans. */
    @Override
    public int QPbocTerminalProcess() {
        data.put(0x9F66, ttq.clone());
        int ret = EmvGetProcOpt();
        return ret == 0 && data.containsKey(0x9F26) ? -70008 : ret == 0 ? -2 : ret;
    }

    /** The card's decision (CID 9F27, else bits 5-6 of IAD byte 5): 1 offline approved (TC), 2 online (ARQC),
     * -11 declined (AAC). */
    @Override
    public int QPbocTrans() {
        byte[] cid = data.get(0x9F27);
        int c;
        if (cid != null) c = cid[0] & 0xC0;
        else {
            byte[] iad = data.get(0x9F10);
            int b = iad == null || iad.length < 5 ? 0 : (iad[4] & 0x30) >> 4;
            c = b == 1 ? 0x40 : b == 2 ? 0x80 : 0;
        }
        data.put(0x9F27, new byte[]{(byte) c});
        data.get(0x9B)[0] |= 0x20;
        return c == 0x40 ? 1 : c == 0x80 ? 2 : -11;
    }

    /** qPBOC CVM: no CVM below the CVM limit (9F34 = 3F0000). */
    @Override
    public int QPbocDoCvm() {
        data.put(0x9F34, new byte[]{0x3F, 0x00, 0x00});
        return 0;
    }

    @Override
    public int QPbocReadRecordData() {
        int ret = EmvReadRecordData();
        return data.containsKey(0x5A) ? 0 : ret;
    }

    /** Available offline spending amount (9F5D), in cents. */
    @Override
    public long QPbocGetAvailableOffSpdAmt() {
        byte[] v = data.get(0x9F5D);
        return v == null ? 0 : Long.parseLong(HexUtil.hex(v));
    }

    /** Hex/BCD helpers of the kernel. */
    static class HexUtil {
        static String hex(byte[] b) {
            StringBuilder sb = new StringBuilder();
            for (byte x : b) sb.append(String.format("%02X", x & 0xFF));
            return sb.toString();
        }

        static byte[] bcd(String digits, int len) {
            StringBuilder s = new StringBuilder(digits);
            while (s.length() < 2 * len) s.insert(0, '0');
            byte[] b = new byte[len];
            for (int i = 0; i < len; i++) b[i] = (byte) Integer.parseInt(s.substring(s.length() - 2 * len + 2 * i, s.length() - 2 * len + 2 * i + 2), 16);
            return b;
        }
    }

    // Kernel functions the SDK's callers here do not use on this terminal.
    @Override public void EmvAddCapkRevoc(PosEmvRevocList a0) {  }
    @Override public void EmvAddExceptionFile(byte[] a0) {  }
    @Override public int EmvAddSmCapk(PosEmvSmCapk a0) { return -1; }
    @Override public int EmvCheckTermSuptPrint() { return -1; }
    @Override public void EmvClearMagData(int a0) {  }
    @Override public void EmvDelAllExceptionFile() {  }
    @Override public void EmvDelCapk(byte a0, byte[] a1) {  }
    @Override public void EmvDelCapkRevoc(byte a0, byte[] a1) {  }
    @Override public void EmvDelExceptionFile(byte[] a0) {  }
    @Override public int EmvDelTermSptApp(byte[] a0, int a1) { return -1; }
    @Override public int EmvDevDetectExt(int a0, int a1, String a2) { return -1; }
    @Override public int EmvGetAppSelFlag() { return -1; }
    @Override public int EmvGetBatchCapture() { return -1; }
    @Override public String EmvGetCheckSum() { return null; }
    @Override public int EmvGetDefaultDdol() { return -1; }
    @Override public byte[] EmvGetDefaultDdolValue() { return null; }
    @Override public int EmvGetDefaultTdol() { return -1; }
    @Override public byte[] EmvGetDefaultTdolValue() { return null; }
    @Override public int EmvGetEcBalance() { return -1; }
    @Override public int EmvGetEcBalanceLimit() { return -1; }
    @Override public PosEmvTmecParam EmvGetEcPara() { return null; }
    @Override public int EmvGetExceptionFileCount() { return -1; }
    @Override public long EmvGetFloorLimit() { return -1; }
    @Override public int EmvGetForceOnline() { return -1; }
    @Override public int EmvGetForcePrint() { return -1; }
    @Override public int EmvGetLanguage() { return -1; }
    @Override public int EmvGetMaxTargetPer() { return -1; }
    @Override public String EmvGetMerchantID() { return null; }
    @Override public long EmvGetParamFileSize(int a0) { return -1; }
    @Override public PosEmvQPbocParam EmvGetQPbocParam() { return null; }
    @Override public String EmvGetServerIp() { return null; }
    @Override public String EmvGetServerPort() { return null; }
    @Override public byte[] EmvGetSysTime() { return null; }
    @Override public byte[] EmvGetTacDefault() { return null; }
    @Override public byte[] EmvGetTacDenial() { return null; }
    @Override public byte[] EmvGetTacOnline() { return null; }
    @Override public int EmvGetTargetPer() { return -1; }
    @Override public int EmvGetTermPinPassStatus() { return -1; }
    @Override public int EmvGetTermTransType() { return -1; }
    @Override public String EmvGetTerminalID() { return null; }
    @Override public int EmvGetThreshold() { return -1; }
    @Override public int EmvGetTransChannel() { return -1; }
    @Override public int EmvIfAdviceNeed() { return -1; }
    @Override public int EmvPiccTermProc() { return -1; }
    @Override public String EmvReadCardLog(int a0) { return null; }
    @Override public int EmvSelectAppForLog(int a0, int a1, int a2) { return -1; }
    @Override public int EmvSetAppSelFlag(int a0) { return -1; }
    @Override public int EmvSetBatchCapture(int a0) { return -1; }
    @Override public int EmvSetDefaultDdol(int a0) { return -1; }
    @Override public int EmvSetDefaultDdolValue(String a0) { return -1; }
    @Override public int EmvSetDefaultTdol(int a0) { return -1; }
    @Override public int EmvSetDefaultTdolValue(String a0) { return -1; }
    @Override public void EmvSetEcBalanceLimit(int a0) {  }
    @Override public void EmvSetEcPara(PosEmvTmecParam a0) {  }
    @Override public void EmvSetEncryPinResult(int a0) {  }
    @Override public void EmvSetFingerResult(int a0) {  }
    @Override public int EmvSetFloorLimit(int a0) { return -1; }
    @Override public int EmvSetForceOnline(int a0) { return -1; }
    @Override public void EmvSetForcePrint(int a0) {  }
    @Override public int EmvSetLanguage(int a0) { return -1; }
    @Override public int EmvSetMaxTargetPer(int a0) { return -1; }
    @Override public int EmvSetMerchantID(String a0) { return -1; }
    @Override public void EmvSetOnlinePinBlk(byte[] a0) {  }
    @Override public int EmvSetQPbocParam(PosEmvQPbocParam a0) { return -1; }
    @Override public void EmvSetServerIp(String a0) {  }
    @Override public void EmvSetServerPort(String a0) {  }
    @Override public int EmvSetSysTime(String a0) { return -1; }
    @Override public int EmvSetTacDefault(String a0) { return -1; }
    @Override public int EmvSetTacDenial(String a0) { return -1; }
    @Override public int EmvSetTacOnline(String a0) { return -1; }
    @Override public int EmvSetTargetPer(int a0) { return -1; }
    @Override public void EmvSetTermFunc(int a0) {  }
    @Override public int EmvSetTermTransType(int a0) { return -1; }
    @Override public int EmvSetTerminalID(String a0) { return -1; }
    @Override public int EmvSetThreshold(int a0) { return -1; }
    @Override public int EmvTermActAnalyse() { return -1; }
    @Override public int EmvVerifyFinger(byte[] a0, int a1, PosByteArray a2, PosByteArray a3) { return -1; }
    @Override public int PiccDoGPOAfterFlashCard() { return -1; }
    @Override public int PiccSelectAppNoGPO(int a0) { return -1; }
    @Override public int QPbocFdda() { return -1; }
    @Override public int QPbocFlashCardReadLastRecord() { return -1; }
    @Override public int QPbocFlashCardReadPan() { return -1; }
    @Override public int QPbocIfOffToOnline() { return -1; }
    @Override public String QPbocReadCardLog(int a0) { return null; }
    @Override public int QPbocReadPanByReadRecord() { return -1; }
    @Override public int loadRecordToTlv(byte[] a0, int a1, String a2) { return -1; }
}
