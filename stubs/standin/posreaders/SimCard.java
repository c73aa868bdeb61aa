// Stand-in for a GSM/USIM "white card" (blank SIM that a shop personalises) in a terminal's contact slot or on an
// NFC reader. GSM 11.11 class A0 commands: SELECT (answers 9Fxx, 9404 if absent), GET RESPONSE, READ BINARY,
// READ RECORD, UPDATE RECORD; A0 F4 00 00 Lc [RI(2)] IMSI(9) IMSI(9) writes the IMSI of DF 7F20 and 7FF0 once,
// while the card is blank (IMSI all FF). Files: 2FE2 ICCID, 7F20/6F07 and 7FF0/6F07 IMSI, 7F10/6F42 SMS parameters.
package standin.posreaders;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class SimCard implements Card {
    private final Map<String, byte[]> binaries = new HashMap<String, byte[]>();
    private final Map<String, byte[][]> records = new HashMap<String, byte[][]>();
    private String df = "3F00";
    private String ef;

    /** a blank card with this ICCID (20 digits) */
    public SimCard(String iccid) {
        binaries.put("3F00/2FE2", Hex.bytes(swap(iccid)));
        byte[] blank = new byte[9];
        Arrays.fill(blank, (byte) 0xFF);
        binaries.put("7F20/6F07", blank.clone());
        binaries.put("7FF0/6F07", blank.clone());
        byte[][] smsp = new byte[2][40];
        for (byte[] r : smsp) Arrays.fill(r, (byte) 0xFF);
        records.put("7F10/6F42", smsp);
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
            default:
                return new byte[]{0x6D, 0x00};
        }
    }
}
