// Stand-in for an XGD (新国都) Bluetooth mPOS reader. It answers the frames STX(02) | length(2, BE) | command(2) |
// data | ETX(03) | LRC as they arrive on its Bluetooth line: F1D1 device info, D1D1 card search (slot 04: card on
// the contactless reader; slot 02: card in the IC slot; 01 ..1E: magnetic stripe, PAN(19) and expiry at 45),
// D1D2 stop search, E103/E104 power a slot on/off (0 IC slot, 4 contactless), E105 one APDU (type 0 IC, 6
// contactless; answer status | length(2, BCD) | response), F1D4 en/decrypt (3DES with its transport key),
// F1F1 store a main-key check block, F1D7 store a work key, C1D4/C1D5 write/read 512-byte records.
// Cards come from standin.posreaders.Slots.
package standin.posreaders;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class XgdMposDevice {
    public String type = "XGD-M2";
    public String serial = "XGD0000000000001";
    public final byte[] transportKey = Hex.bytes("11223344556677888877665544332211");
    /** the check block of the last main-key update (F1F1) and the last work key (F1D7) */
    public volatile byte[] mainKeyCheck, workKey;
    /** commands received, as "F1D1" etc., in order */
    public final List<String> commands = new ArrayList<String>();
    private final Map<Integer, byte[]> records = new HashMap<Integer, byte[]>();
    private final ByteArrayOutputStream pending = new ByteArrayOutputStream();
    private Card powered0, powered4;

    /** Takes bytes as they arrive; returns the answer once a whole frame is in, else null. */
    public synchronized byte[] feed(byte[] b, int off, int n) {
        pending.write(b, off, n);
        byte[] f = pending.toByteArray();
        if (f.length < 3) return null;
        int len = (f[1] & 0xFF) << 8 | (f[2] & 0xFF);
        if (f.length < len + 5) return null;
        pending.reset();
        byte[] data = Arrays.copyOfRange(f, 5, 3 + len);
        String cmd = Hex.of(new byte[]{f[3], f[4]});
        commands.add(cmd);
        try {
            return frame(f[3], f[4], answer(cmd, data));
        } catch (Exception e) {
            return frame(f[3], f[4], new byte[]{(byte) 0xFF});
        }
    }

    private static int bcd(byte b) {
        return ((b >> 4) & 0x0F) * 10 + (b & 0x0F);
    }

    private static byte[] bcd2(int v) {
        return new byte[]{(byte) ((v / 1000) << 4 | (v / 100) % 10), (byte) (((v / 10) % 10) << 4 | v % 10)};
    }

    private byte[] des3(byte[] data, boolean encrypt) throws Exception {
        byte[] k = new byte[24];
        for (int i = 0; i < 24; i++) k[i] = transportKey[i % 16];
        Cipher c = Cipher.getInstance("DESede/ECB/NoPadding");
        c.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(k, "DESede"));
        return c.doFinal(Arrays.copyOf(data, (data.length + 7) / 8 * 8));
    }

    private byte[] answer(String cmd, byte[] d) throws Exception {
        if (cmd.equals("F1D1")) {
            byte[] info = new byte[184];
            info[0] = 1;
            info[1] = 1;
            byte[] t = Arrays.copyOf(type.getBytes(), 16);
            System.arraycopy(t, 0, info, 2, 16);
            byte[] s = Arrays.copyOf(serial.getBytes(), 20);
            System.arraycopy(s, 0, info, 18, 20);
            return info;
        }
        if (cmd.equals("D1D1")) {
            if (d[0] == 0x01 && d[2] == 0x1E) {
                String t2 = Slots.track2;
                if (t2 == null) return new byte[]{0x00};
                String[] p = t2.split("=");
                byte[] r = new byte[64];
                r[0] = 0x01;
                byte[] pan = Arrays.copyOf(p[0].getBytes(), 19);
                System.arraycopy(pan, 0, r, 1, 19);
                System.arraycopy(p[1].getBytes(), 0, r, 45, 4);
                return r;
            }
            Card c = d[0] == 0x04 ? Slots.contactless : d[0] == 0x02 ? Slots.contact : null;
            return c == null ? new byte[]{0x00} : Hex.concat(new byte[]{d[0]}, c.atr());
        }
        if (cmd.equals("E103")) {
            Card c = d[0] == 4 ? Slots.contactless : d[0] == 0 ? Slots.contact : null;
            if (d[0] == 4) powered4 = c;
            else powered0 = c;
            return new byte[]{(byte) (c == null ? 1 : 0)};
        }
        if (cmd.equals("E104")) {
            if (d[0] == 4) powered4 = null;
            else powered0 = null;
            return new byte[]{0};
        }
        if (cmd.equals("E105")) {
            Card c = d[0] == 6 ? powered4 : d[0] == 0 ? powered0 : null;
            if (c == null) return new byte[]{0x01};
            int n = bcd(d[1]) * 100 + bcd(d[2]);
            byte[] r = c.transmit(Arrays.copyOfRange(d, 3, 3 + n));
            if (d.length > 3 + n + 2) {
                c.transmit(Arrays.copyOfRange(d, 3 + n + 2, d.length));
                return Hex.concat(new byte[]{0}, r);
            }
            return Hex.concat(Hex.concat(new byte[]{0}, bcd2(r.length)), r);
        }
        if (cmd.equals("D1D2") || cmd.equals("A101") || cmd.equals("A106") || cmd.equals("A1D8")) {
            return new byte[]{0};
        }
        if (cmd.equals("F1D4")) {
            int n = bcd(d[20]) * 100 + bcd(d[21]);
            byte[] r = des3(Arrays.copyOfRange(d, 22, 22 + n), d[0] == 0);
            return Hex.concat(Hex.concat(new byte[]{0}, bcd2(r.length)), r);
        }
        if (cmd.equals("F1F1")) {
            int n = bcd(d[2]) * 100 + bcd(d[3]);
            mainKeyCheck = Arrays.copyOfRange(d, 4, 4 + n);
            return new byte[]{0};
        }
        if (cmd.equals("F1D7")) {
            workKey = Arrays.copyOfRange(d, 5, 5 + Integer.parseInt(Hex.of(new byte[]{d[4]})));
            return new byte[]{0};
        }
        if (cmd.equals("C1D4")) {
            records.put(d[1] & 0xFF, Arrays.copyOfRange(d, 19, 19 + 512));
            return new byte[]{0};
        }
        if (cmd.equals("C1D5")) {
            byte[] r = records.get(d[1] & 0xFF);
            return Hex.concat(new byte[]{0, d[1], 0x05, 0x12}, r == null ? new byte[512] : r);
        }
        return new byte[]{(byte) 0xFE};
    }

    static byte[] frame(byte c1, byte c2, byte[] data) {
        byte[] f = new byte[data.length + 7];
        f[0] = 0x02;
        f[1] = (byte) ((data.length + 2) >> 8);
        f[2] = (byte) (data.length + 2);
        f[3] = c1;
        f[4] = c2;
        System.arraycopy(data, 0, f, 5, data.length);
        f[f.length - 2] = 0x03;
        byte lrc = 0;
        for (int i = 1; i < f.length - 1; i++) lrc ^= f[i];
        f[f.length - 1] = lrc;
        return f;
    }
}
