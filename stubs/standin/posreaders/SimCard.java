// Stand-in for a GSM/USIM "white card" (blank SIM that a shop personalises) in a terminal's contact slot or on an
// NFC reader. GSM 11.11 class A0 commands: SELECT (answers 9Fxx, 9404 if absent), GET RESPONSE, READ BINARY,
// READ RECORD, UPDATE RECORD; A0 F4 00 00 Lc [RI(2)] IMSI(9) IMSI(9) writes the IMSI of DF 7F20 and 7FF0 once,
// while the card is blank (IMSI all FF). Files: 2FE2 ICCID, 2F02 serial number, 2F99 (10 bytes; both given when the
// card is made, as the ICCID), 7F20/6F07 and 7FF0/6F07 IMSI, 7F10/6F42 SMS parameters, 7F10/6F40 MSISDN (28 bytes).
// SIM toolkit (GSM 11.14): TERMINAL PROFILE and TERMINAL RESPONSE answer 9000 (no proactive command of its own);
// ENVELOPE (A0 C2) with an SMS-PP data download (D1) whose SMS-DELIVER user data is a GSM 03.48 command packet
// (UDH IEI 70) for TAR B0 00 00 (remote file management) runs the packet's GSM 11.11 commands on the card's files
// until one fails (SW other than 90xx, 91xx, 9Fxx). The card holds no OTA keys: a packet asking for RC/CC/DS or
// ciphering gets status 06, another TAR 09; counters are not checked. The card-info applet (TAR B0 00 F1) answers
// data 0A 00 with 91 26; FETCH gives DISPLAY TEXT of 24 bytes: ICCID as stored in 2FE2, IMSI of 7F20/6F07, FF.
// When the SPI asks a proof of receipt by SMS-SUBMIT, ENVELOPE answers 91xx and FETCH (A0 12) gives SEND SHORT
// MESSAGE to the packet's originating address, its user data the response packet (UDH IEI 71): TAR, CNTR, PCNTR 00,
// status, then (status 00) the number of commands run, the last one's status word and its response data. A PoR by
// SMS-DELIVER-REPORT is not sent.
package standin.posreaders;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class SimCard implements Card {
    private final Map<String, byte[]> binaries = new HashMap<String, byte[]>();
    private final Map<String, byte[][]> records = new HashMap<String, byte[][]>();
    private String df = "3F00";
    private String ef;
    private byte[] proactive; // the proactive command FETCH gives, until the TERMINAL RESPONSE

    /** a blank card with this ICCID (20 digits) */
    public SimCard(String iccid) {
        this(iccid, "FFFFFFFFFFFFFFFFFFFF", "FFFFFFFFFFFFFFFFFFFF");
    }

    /** a blank card with this ICCID (20 digits), serial number (EF 2F02) and EF 2F99 (10 bytes each, hex) */
    public SimCard(String iccid, String serial, String ef2F99) {
        binaries.put("3F00/2FE2", Hex.bytes(swap(iccid)));
        binaries.put("3F00/2F02", Hex.bytes(serial));
        binaries.put("3F00/2F99", Hex.bytes(ef2F99));
        byte[] blank = new byte[9];
        Arrays.fill(blank, (byte) 0xFF);
        binaries.put("7F20/6F07", blank.clone());
        binaries.put("7FF0/6F07", blank.clone());
        byte[][] smsp = new byte[2][40];
        for (byte[] r : smsp) Arrays.fill(r, (byte) 0xFF);
        records.put("7F10/6F42", smsp);
        byte[][] msisdn = new byte[2][28];
        for (byte[] r : msisdn) Arrays.fill(r, (byte) 0xFF);
        records.put("7F10/6F40", msisdn);
    }

    static String swap(String digits) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i + 1 < digits.length(); i += 2) s.append(digits.charAt(i + 1)).append(digits.charAt(i));
        return s.toString();
    }

    public byte[] atr() {
        return Hex.bytes("3B9F95801FC78031E073FE211B63");
    }

    private String path() {
        return (ef != null && ef.startsWith("2F") ? "3F00" : df) + "/" + ef;
    }

    public synchronized byte[] transmit(byte[] a) {
        Slots.record(a);
        return run(a);
    }

    private byte[] run(byte[] a) {
        if (a == null || a.length < 5 || (a[0] & 0xFF) != 0xA0) return new byte[]{0x6E, 0x00};
        int ins = a[1] & 0xFF, p1 = a[2] & 0xFF, p3 = a[4] & 0xFF;
        switch (ins) {
            case 0xA4: {
                String fid = Hex.of(Arrays.copyOfRange(a, 5, 7));
                if (fid.equals("3F00")) {
                    df = "3F00";
                    ef = null;
                } else if (fid.startsWith("7F")) {
                    df = fid;
                    ef = null;
                } else {
                    String p = (fid.startsWith("2F") ? "3F00" : df) + "/" + fid;
                    if (!binaries.containsKey(p) && !records.containsKey(p)) return new byte[]{(byte) 0x94, 0x04};
                    ef = fid;
                }
                return new byte[]{(byte) 0x9F, 0x0F};
            }
            case 0xC0:
                return Hex.concat(new byte[p3], Hex.OK);
            case 0xB0: {
                byte[] f = ef == null ? null : binaries.get(path());
                if (f == null) return new byte[]{(byte) 0x94, 0x00};
                int off = p1 << 8 | (a[3] & 0xFF);
                return Hex.concat(Arrays.copyOfRange(f, off, off + p3), Hex.OK);
            }
            case 0xB2:
            case 0xDC: {
                byte[][] f = ef == null ? null : records.get(path());
                if (f == null) return new byte[]{(byte) 0x94, 0x00};
                if (p1 < 1 || p1 > f.length) return new byte[]{(byte) 0x94, 0x02};
                if (ins == 0xB2) return Hex.concat(Arrays.copyOf(f[p1 - 1], p3), Hex.OK);
                System.arraycopy(a, 5, f[p1 - 1], 0, Math.min(p3, f[p1 - 1].length));
                return Hex.OK.clone();
            }
            case 0xF4: {
                byte[] imsi = binaries.get("7F20/6F07");
                if (imsi[0] != (byte) 0xFF) return new byte[]{(byte) 0x69, (byte) 0x85};
                int end = 5 + p3;
                binaries.put("7F20/6F07", Arrays.copyOfRange(a, end - 18, end - 9));
                binaries.put("7FF0/6F07", Arrays.copyOfRange(a, end - 9, end));
                return Hex.OK.clone();
            }
            case 0x10:
                return Hex.OK.clone();
            case 0x12:
                if (proactive == null) return new byte[]{0x6F, 0x00};
                if (p3 != proactive.length) return new byte[]{0x67, (byte) proactive.length};
                return Hex.concat(proactive, Hex.OK);
            case 0x14:
                proactive = null;
                return Hex.OK.clone();
            case 0xC2:
                return envelope(Arrays.copyOfRange(a, 5, 5 + p3));
            default:
                return new byte[]{0x6D, 0x00};
        }
    }

    /** BER-TLV length at b[i]: {length, bytes it took} */
    private static int[] length(byte[] b, int i) {
        return (b[i] & 0xFF) == 0x81 ? new int[]{b[i + 1] & 0xFF, 2} : new int[]{b[i] & 0xFF, 1};
    }

    private static byte[] tlv(int tag, byte[]... parts) {
        ByteArrayOutputStream v = new ByteArrayOutputStream();
        for (byte[] p : parts) v.write(p, 0, p.length);
        ByteArrayOutputStream t = new ByteArrayOutputStream();
        t.write(tag);
        if (v.size() > 127) t.write(0x81);
        t.write(v.size());
        t.write(v.toByteArray(), 0, v.size());
        return t.toByteArray();
    }

    private byte[] envelope(byte[] e) {
        if (e.length < 2 || (e[0] & 0xFF) != 0xD1) return new byte[]{0x6F, 0x00};
        byte[] tpdu = null;
        int[] n = length(e, 1);
        for (int i = 1 + n[1]; i + 1 < e.length; ) {
            int tag = e[i] & 0x7F;
            int[] l = length(e, i + 1);
            int v = i + 1 + l[1];
            if (tag == 0x0B) tpdu = Arrays.copyOfRange(e, v, v + l[0]);
            i = v + l[0];
        }
        // SMS-DELIVER: first octet, TP-OA, TP-PID, TP-DCS, TP-SCTS(7), TP-UDL, TP-UD with a header
        if (tpdu == null || (tpdu[0] & 0x43) != 0x40) return new byte[]{0x6F, 0x00};
        byte[] oa = Arrays.copyOfRange(tpdu, 1, 3 + ((tpdu[1] & 0xFF) + 1) / 2);
        int u = 1 + oa.length;
        byte pid = tpdu[u], dcs = tpdu[u + 1];
        byte[] ud = Arrays.copyOfRange(tpdu, u + 10, Math.min(tpdu.length, u + 10 + (tpdu[u + 9] & 0xFF)));
        int udhl = ud[0] & 0xFF;
        if (udhl < 2 || (ud[1] & 0xFF) != 0x70) return Hex.OK.clone();
        // command packet: CPL(2) CHL SPI(2) KIc KID TAR(3) CNTR(5) PCNTR [RC/CC/DS] secured data
        int c = 1 + udhl;
        int cpl = (ud[c] & 0xFF) << 8 | (ud[c + 1] & 0xFF), chl = ud[c + 2] & 0xFF;
        int spi1 = ud[c + 3] & 0xFF, spi2 = ud[c + 4] & 0xFF;
        byte[] tar = Arrays.copyOfRange(ud, c + 7, c + 10);
        byte[] cntr = Arrays.copyOfRange(ud, c + 10, c + 15);
        byte[] data = Arrays.copyOfRange(ud, c + 3 + chl, c + 2 + cpl);
        int status = 0;
        byte[] result = new byte[0];
        if (Hex.of(tar).equals("B000F1") && Hex.of(data).equals("0A00")) {
            proactive = tlv(0xD0, Hex.bytes("810301210082028102"), tlv(0x8D, new byte[]{0x04},
                    binaries.get("3F00/2FE2"), binaries.get("7F20/6F07"), Hex.bytes("FFFFFFFFFF")));
            return new byte[]{(byte) 0x91, (byte) proactive.length};
        }
        if (!Hex.of(tar).equals("B00000")) status = 0x09;
        else if ((spi1 & 0x07) != 0) status = 0x06;
        else result = script(data);
        int por = spi2 & 0x03;
        if (por == 0 || por == 3 || (por == 2 && status == 0) || (spi2 & 0x20) == 0) return Hex.OK.clone();
        // response packet: RPL(2) RHL TAR CNTR PCNTR status, additional response data
        byte[] rp = Hex.concat(Hex.concat(new byte[]{0x0A}, tar), Hex.concat(cntr, new byte[]{0, (byte) status}));
        rp = Hex.concat(rp, result);
        byte[] udh = {0x02, 0x71, 0x00, (byte) (rp.length >> 8), (byte) rp.length};
        byte[] submit = Hex.concat(Hex.concat(new byte[]{0x41, 0x00}, oa),
                new byte[]{pid, dcs, (byte) (udh.length + rp.length)});
        proactive = tlv(0xD0, Hex.bytes("810301130082028183"), tlv(0x8B, submit, udh, rp));
        return new byte[]{(byte) 0x91, (byte) proactive.length};
    }

    /** Runs GSM 11.11 commands one after the other; gives their number, the last one's status word and data. */
    private byte[] script(byte[] s) {
        int n = 0;
        byte[] r = Hex.OK;
        for (int i = 0; i + 5 <= s.length; n++) {
            int ins = s[i + 1] & 0xFF;
            boolean out = ins == 0xB0 || ins == 0xB2 || ins == 0xC0 || ins == 0xF2 || ins == 0x12;
            int len = 5 + (out ? 0 : s[i + 4] & 0xFF);
            if (i + len > s.length) break;
            r = run(Arrays.copyOfRange(s, i, i + len));
            i += len;
            int sw1 = r[r.length - 2] & 0xFF;
            if (sw1 != 0x90 && sw1 != 0x91 && sw1 != 0x9F) {
                n++;
                break;
            }
        }
        return Hex.concat(new byte[]{(byte) n, r[r.length - 2], r[r.length - 1]}, Arrays.copyOf(r, r.length - 2));
    }
}
