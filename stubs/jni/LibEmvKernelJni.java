// Stand-in for the native EMV kernel library libemvkernel behind com.cylalix.smartpos.emv.inter.EmvInterface;
// robolectric.properties names it as a shadow, so EmvInterface's native methods come here. A small EMV flow for
// contact and contactless cards run through the terminal callbacks (EmvTerminalInter): application
// selection from the terminal AIDs, GET PROCESSING OPTIONS, READ RECORD, CVM list, GENERATE AC,
// EXTERNAL AUTHENTICATE and issuer scripts, keeping every data object in a TLV store.
package jni;

import android.util.Log;

import com.cylalix.smartpos.emv.inter.EmvInterface;
import com.cylalix.smartpos.emv.inter.EmvTerminalInter;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(EmvInterface.class)
public class LibEmvKernelJni {
    static final int STATUS_APPROVED = 16, STATUS_DECLINED = 32, STATUS_ONLINE = 48;
    private static final int[] NUMERIC = {0x9F02, 0x9F03, 0x9A, 0x9C, 0x5F2A, 0x9F1A, 0x9F21, 0x9F41, 0x5F36};

    private EmvTerminalInter term;
    private final Map<Integer, byte[]> tlv = new HashMap<>();
    private final byte[] result = new byte[10];
    private int channel;
    private boolean forceOnline;
    private boolean cardConfirm;
    private Map<Integer, byte[]> aidParam = new HashMap<>();
    private boolean log;

    @Implementation
    protected void emvImplenmentsInit(EmvTerminalInter terminal) {
        term = terminal;
    }

    @Implementation
    protected void jniEmvLogSwitch(int on) {
        log = on != 0;
    }

    @Implementation
    protected int emvKernelInit() {
        tlv.clear();
        Arrays.fill(result, (byte) 0);
        byte[] cfg = new byte[32];
        int r = term.emvKernelConfig(cfg);
        tlv.put(0x9F35, new byte[]{cfg[0]});
        tlv.put(0x9F33, Arrays.copyOfRange(cfg, 1, 4));
        tlv.put(0x9F40, Arrays.copyOfRange(cfg, 4, 9));
        tlv.put(0x9F1A, Arrays.copyOfRange(cfg, 9, 11));
        tlv.put(0x5F2A, Arrays.copyOfRange(cfg, 11, 13));
        return r < 0 ? r : 0;
    }

    @Implementation
    protected byte[] emvGetTlv(int tag) {
        return tlv.get(tag);
    }

    @Implementation
    protected int emvSetTlv(int tag, byte[] value) {
        if (value == null) return -1;
        tlv.put(tag, value.clone());
        return 0;
    }

    @Implementation
    protected byte[] emvGetKernelProcessResult() {
        return result.clone();
    }

    // ---- steps ----

    @Implementation
    protected int emvApplicationInit() {
        return 0;
    }

    /** data as EmvProcessImpl packs it: flow, channel, options, type, amounts, date/time, merchant, extra TLVs */
    @Implementation
    protected int emvApplicationSelection(byte[] d) {
        channel = d[1];
        forceOnline = d[4] != 0;
        cardConfirm = d[6] != 0;
        result[0] = (byte) (channel == 1 ? 2 : 0);
        tlv.put(0x9C, new byte[]{d[8]});
        tlv.put(0x5F36, new byte[]{d[9]});
        tlv.put(0x9F41, Arrays.copyOfRange(d, 51, 54));
        tlv.put(0x9F02, Arrays.copyOfRange(d, 54, 60));
        tlv.put(0x9F03, Arrays.copyOfRange(d, 60, 66));
        if (d[66] != 0 || d[67] != 0) tlv.put(0x5F2A, Arrays.copyOfRange(d, 66, 68));
        tlv.put(0x9A, Arrays.copyOfRange(d, 68, 71));
        tlv.put(0x9F21, Arrays.copyOfRange(d, 71, 74));
        if (!allZero(d, 74, 89)) tlv.put(0x9F16, Arrays.copyOfRange(d, 74, 89));
        if (!allZero(d, 89, 97)) tlv.put(0x9F1C, Arrays.copyOfRange(d, 89, 97));
        int extLen = d[97] & 0xFF;
        if (extLen > 0) parse(Arrays.copyOfRange(d, 98, 98 + extLen), tlv);
        tlv.put(0x95, new byte[5]);
        tlv.put(0x9B, new byte[2]);
        byte[] random = new byte[4];
        term.emvAlgGetRandom(random);
        tlv.put(0x9F37, random);

        List<Map<Integer, byte[]>> apps = new ArrayList<>();
        List<Map<Integer, byte[]>> params = new ArrayList<>();
        for (int i = 0; ; i++) {
            byte[] buf = new byte[1024];
            int n = term.emvGetTerminalAID(i, buf);
            if (n <= 0) break;
            Map<Integer, byte[]> p = parse(Arrays.copyOf(buf, n), new HashMap<Integer, byte[]>());
            byte[] aid = p.get(0x9F06);
            if (aid == null) continue;
            byte[] r = transmit(apdu(0x00, 0xA4, 0x04, 0x00, aid, true));
            if (r != null && sw(r) == 0x9000) {
                apps.add(parse(body(r), new HashMap<Integer, byte[]>()));
                params.add(p);
            }
        }
        if (apps.isEmpty()) {
            return -1;
        }
        int pick = 0;
        if (apps.size() > 1) {
            ByteArrayOutputStream labels = new ByteArrayOutputStream();
            for (Map<Integer, byte[]> a : apps) {
                byte[] label = a.containsKey(0x50) ? a.get(0x50) : a.get(0x84);
                writeTlv(labels, 0x50, label);
            }
            byte[] index = new byte[1];
            if (term.emvAppConfirm(apps.size(), labels.toByteArray(), index) < 0) {
                return -1;
            }
            pick = index[0];
            byte[] r = transmit(apdu(0x00, 0xA4, 0x04, 0x00, apps.get(pick).get(0x84), true));
            if (r == null || sw(r) != 0x9000) return -1;
        }
        Map<Integer, byte[]> app = apps.get(pick);
        aidParam = params.get(pick);
        tlv.putAll(app);
        tlv.put(0x4F, app.get(0x84));
        tlv.put(0x9F06, aidParam.get(0x9F06));
        if (aidParam.containsKey(0x9F09)) tlv.put(0x9F09, aidParam.get(0x9F09));
        return 0;
    }

    @Implementation
    protected int emvReadApplicationData() {
        byte[] pdol = tlv.get(0x9F38);
        ByteArrayOutputStream gpo = new ByteArrayOutputStream();
        writeTlv(gpo, 0x83, pdol == null ? new byte[0] : dol(pdol));
        byte[] r = transmit(apdu(0x80, 0xA8, 0x00, 0x00, gpo.toByteArray(), true));
        if (r == null || sw(r) != 0x9000) return fail(r);
        Map<Integer, byte[]> m = parse(body(r), new HashMap<Integer, byte[]>());
        if (m.containsKey(0x80)) {
            byte[] v = m.get(0x80);
            tlv.put(0x82, Arrays.copyOfRange(v, 0, 2));
            tlv.put(0x94, Arrays.copyOfRange(v, 2, v.length));
        } else {
            tlv.putAll(m);
        }
        byte[] afl = tlv.get(0x94);
        for (int i = 0; afl != null && i + 3 < afl.length; i += 4) {
            int sfi = (afl[i] & 0xFF) >> 3;
            for (int rec = afl[i + 1] & 0xFF; rec <= (afl[i + 2] & 0xFF); rec++) {
                byte[] rr = transmit(apdu(0x00, 0xB2, rec, (sfi << 3) | 4, null, true));
                if (rr == null || sw(rr) != 0x9000) return fail(rr);
                parse(body(rr), tlv);
            }
        }
        byte[] pan = tlv.get(0x5A);
        if (cardConfirm && pan != null) {
            String s = hex(pan).toUpperCase();
            byte[] z = Arrays.copyOf(s.getBytes(), s.length() + 1);
            if (term.emvCardNoConfirm(z) != 0) {
                result[1] = STATUS_DECLINED;
                return -1;
            }
        }
        return 0;
    }

    @Implementation
    protected int emvOfflineDataAuthentication() {
        tlv.get(0x95)[0] |= 0x80; // offline data authentication not performed
        return 0;
    }

    @Implementation
    protected int emvProcessingRestrictions() {
        byte[] exp = tlv.get(0x5F24);
        byte[] date = tlv.get(0x9A);
        if (exp != null && date != null && hex(exp).compareTo(hex(date)) < 0) {
            tlv.get(0x95)[1] |= 0x40; // expired application
        }
        return 0;
    }

    /** first rule of the CVM list: PIN through the terminal (contact) or the online PIN flag (contactless) */
    @Implementation
    protected int emvCardholderVerification() {
        byte[] list = tlv.get(0x8E);
        tlv.put(0x9F34, new byte[]{0x3F, 0x00, 0x00});
        if (list == null || list.length < 10) return 0;
        int rule = list[8] & 0x3F;
        int pinType = rule == 0x02 ? 0 : (rule == 0x01 || rule == 0x04) ? 1 : -1;
        if (rule == 0x02) result[2] = 0x20;
        if (pinType < 0) {
            tlv.put(0x9F34, new byte[]{list[8], list[9], 0x00});
            return 0;
        }
        if (channel == 1) {
            return 0;
        }
        byte[] pinBlock = new byte[8];
        int r = term.emvInputPIN(pinType, pinBlock, 3);
        if (r == 0) {
            if (pinType == 0) tlv.put(0x99, pinBlock);
            tlv.put(0x9F34, new byte[]{list[8], list[9], 0x02});
        } else {
            tlv.get(0x95)[2] |= 0x08; // PIN entry required, PIN pad present, but PIN not entered
            tlv.put(0x9F34, new byte[]{list[8], list[9], 0x01});
        }
        return 0;
    }

    @Implementation
    protected int emvTerminalRiskManagement() {
        long amount = Long.parseLong(hex(tlv.get(0x9F02)));
        byte[] floor = aidParam.get(0x9F1B);
        long limit = floor == null ? 0 : Long.parseLong(hex(floor), 16);
        if (amount > limit) {
            tlv.get(0x95)[3] |= 0x80; // transaction exceeds floor limit
        }
        return 0;
    }

    /** first GENERATE AC: ARQC when forced online or the TVR has a bit set, else TC */
    @Implementation
    protected int emvTerminaAacionAnalysis() {
        boolean online = forceOnline || !allZero(tlv.get(0x95), 0, 5);
        return generateAc(online ? 0x80 : 0x40, tlv.get(0x8C));
    }

    @Implementation
    protected int emvProcess(byte[] data) {
        int r = emvApplicationSelection(data);
        if (r == 0) r = emvReadApplicationData();
        if (r == 0) r = emvOfflineDataAuthentication();
        if (r == 0) r = emvProcessingRestrictions();
        if (r == 0) r = emvCardholderVerification();
        if (r == 0) r = emvTerminalRiskManagement();
        if (r == 0) r = emvTerminaAacionAnalysis();
        return r;
    }

    @Implementation
    protected int emvIssuerAuthentication(byte[] data) {
        parse(data, tlv);
        byte[] arpc = tlv.get(0x91);
        if (arpc == null) return 0;
        byte[] r = transmit(apdu(0x00, 0x82, 0x00, 0x00, arpc, false));
        if (r == null || sw(r) != 0x9000) {
            tlv.get(0x95)[4] |= 0x40; // issuer authentication failed
            return -1;
        }
        return 0;
    }

    @Implementation
    protected int emvScriptProcessing1() {
        return scriptProcessing(0x71);
    }

    @Implementation
    protected int emvScriptProcessing2() {
        return scriptProcessing(0x72);
    }

    /** sends the 86 commands of the issuer script template 71 or 72 */
    private int scriptProcessing(int template) {
        byte[] script = tlv.get(template);
        if (script == null) return 0;
        int i = 0;
        while (i < script.length) {
            int[] th = header(script, i);
            if (th[0] == 0x86) {
                byte[] r = transmit(Arrays.copyOfRange(script, th[2], th[2] + th[1]));
                if (r == null || (sw(r) >> 8) != 0x90 && (sw(r) >> 8) != 0x62 && (sw(r) >> 8) != 0x63) {
                    tlv.get(0x95)[4] |= template == 0x71 ? 0x20 : 0x10; // script processing failed
                    return -1;
                }
            }
            i = th[2] + th[1];
        }
        return 0;
    }

    /** second GENERATE AC: TC when the issuer approved (8A "00"), else AAC */
    @Implementation
    protected int emvCompletion() {
        if (result[1] != STATUS_ONLINE) return 0;
        byte[] arc = tlv.get(0x8A);
        boolean approved = arc != null && Arrays.equals(arc, "00".getBytes());
        return generateAc(approved ? 0x40 : 0x00, tlv.get(0x8D));
    }

    @Implementation
    protected int emvAfterOnlineProcess(byte[] data) {
        emvIssuerAuthentication(data);
        scriptProcessing(0x71);
        int r = emvCompletion();
        scriptProcessing(0x72);
        return r;
    }

    @Implementation
    protected int emvGetEcBalance(int channelType) {
        return getData(0x9F79);
    }

    @Implementation
    protected int emvGetCardLog(int channelType) {
        return getData(0x9F4F);
    }

    private int getData(int tag) {
        byte[] r = transmit(apdu(0x80, 0xCA, tag >> 8, tag & 0xFF, null, true));
        if (r == null || sw(r) != 0x9000) return fail(r);
        parse(body(r), tlv);
        return 0;
    }

    private int generateAc(int p1, byte[] cdol) {
        byte[] r = transmit(apdu(0x80, 0xAE, p1, 0x00, cdol == null ? new byte[0] : dol(cdol), true));
        result[3] = (byte) 0xAE;
        if (r == null || sw(r) != 0x9000) {
            result[1] = STATUS_DECLINED;
            return fail(r);
        }
        Map<Integer, byte[]> m = parse(body(r), new HashMap<Integer, byte[]>());
        if (m.containsKey(0x80)) {
            byte[] v = m.get(0x80);
            tlv.put(0x9F27, Arrays.copyOfRange(v, 0, 1));
            tlv.put(0x9F36, Arrays.copyOfRange(v, 1, 3));
            tlv.put(0x9F26, Arrays.copyOfRange(v, 3, 11));
            if (v.length > 11) tlv.put(0x9F10, Arrays.copyOfRange(v, 11, v.length));
        } else {
            tlv.putAll(m);
        }
        int cid = tlv.containsKey(0x9F27) ? tlv.get(0x9F27)[0] & 0xC0 : 0;
        result[1] = (byte) (cid == 0x80 ? STATUS_ONLINE : cid == 0x40 ? STATUS_APPROVED : STATUS_DECLINED);
        return 0;
    }

    // ---- helpers ----

    private int fail(byte[] r) {
        if (r != null && r.length >= 2) {
            result[7] = r[r.length - 2];
            result[8] = r[r.length - 1];
        }
        return -1;
    }

    private byte[] transmit(byte[] apdu) {
        byte[] recv = new byte[1024];
        int n = term.emvCardTransmit(channel, apdu, recv);
        if (n < 2) return null;
        byte[] r = Arrays.copyOf(recv, n);
        if (log) Log.d("EmvKernel", hex(apdu) + " -> " + hex(r));
        result[7] = r[n - 2];
        result[8] = r[n - 1];
        return r;
    }

    private static byte[] apdu(int cla, int ins, int p1, int p2, byte[] data, boolean le) {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        o.write(cla);
        o.write(ins);
        o.write(p1);
        o.write(p2);
        if (data != null) {
            o.write(data.length);
            o.write(data, 0, data.length);
        }
        if (le) o.write(0);
        return o.toByteArray();
    }

    private static int sw(byte[] r) {
        return ((r[r.length - 2] & 0xFF) << 8) | (r[r.length - 1] & 0xFF);
    }

    private static byte[] body(byte[] r) {
        return Arrays.copyOf(r, r.length - 2);
    }

    /** data object list filled from the store: numeric values right-aligned, others left-aligned */
    private byte[] dol(byte[] dol) {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        int i = 0;
        while (i < dol.length) {
            int tag = dol[i++] & 0xFF;
            if ((tag & 0x1F) == 0x1F) {
                do {
                    tag = (tag << 8) | (dol[i] & 0xFF);
                } while ((dol[i++] & 0x80) != 0);
            }
            int len = dol[i++] & 0xFF;
            byte[] v = tlv.get(tag);
            byte[] out = new byte[len];
            if (v != null) {
                boolean numeric = Arrays.binarySearch(sorted(), tag) >= 0;
                int n = Math.min(len, v.length);
                if (numeric) {
                    System.arraycopy(v, v.length - n, out, len - n, n);
                } else {
                    System.arraycopy(v, 0, out, 0, n);
                }
            }
            o.write(out, 0, len);
        }
        return o.toByteArray();
    }

    private static int[] sorted() {
        int[] s = NUMERIC.clone();
        Arrays.sort(s);
        return s;
    }

    /** tag, length, value offset of the TLV at i */
    private static int[] header(byte[] b, int i) {
        int tag = b[i++] & 0xFF;
        if ((tag & 0x1F) == 0x1F) {
            do {
                tag = (tag << 8) | (b[i] & 0xFF);
            } while ((b[i++] & 0x80) != 0);
        }
        int len = b[i++] & 0xFF;
        if (len > 0x80) {
            int n = len & 0x7F;
            len = 0;
            for (int k = 0; k < n; k++) len = (len << 8) | (b[i++] & 0xFF);
        }
        return new int[]{tag, len, i};
    }

    private static final List<Integer> TEMPLATES = Arrays.asList(0x61, 0x6F, 0x70, 0x77, 0xA5, 0xBF0C);

    /** BER-TLV into the map, opening the EMV templates (FCI, record, response) */
    static Map<Integer, byte[]> parse(byte[] b, Map<Integer, byte[]> into) {
        int i = 0;
        while (i < b.length) {
            if (b[i] == 0x00) {
                i++;
                continue;
            }
            int[] h = header(b, i);
            if (h[2] + h[1] > b.length) break;
            byte[] v = Arrays.copyOfRange(b, h[2], h[2] + h[1]);
            if (TEMPLATES.contains(h[0])) {
                parse(v, into);
            } else {
                into.put(h[0], v);
            }
            i = h[2] + h[1];
        }
        return into;
    }

    private static void writeTlv(ByteArrayOutputStream o, int tag, byte[] v) {
        if (tag > 0xFF) o.write(tag >> 8);
        o.write(tag & 0xFF);
        o.write(v.length);
        o.write(v, 0, v.length);
    }

    private static boolean allZero(byte[] b, int from, int to) {
        for (int i = from; i < to; i++) if (b[i] != 0) return false;
        return true;
    }

    private static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x & 0xFF));
        return sb.toString();
    }
}
