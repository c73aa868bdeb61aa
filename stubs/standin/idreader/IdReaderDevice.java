// Stand-in for a SAM-less ID-card reader device (Bluetooth, USB, serial or NFC front end) with a card on it.
// It answers the reader frames 55 AA | len(2, LE) | cmd | sub | body | chk for the card a test gives:
// 0x90 open card, 0x91 close, 0xA4 card authentication, 0xA5 read card data (masked with the session
// challenge), 0x93 / 0x95 on-board read and card UID, 0x26 version, 0x28 serial, 0x2E name, 0xF4 battery;
// firmware: 0x43 hardware version (answers only in boot mode), 0xEE restart into boot mode, 0x37 erase,
// 0x36 write (address(4, LE) | 128 bytes), 0x34 leave boot mode, 0x35 start the application;
// contact card slot (the card in standin.posreaders.Slots.contact): 0xF1 slot byte, power on (ATR), 0xF2 power off,
// 0x12 one bare APDU, 0xF3 slot byte then one APDU (the card's answer). Status (sub) 0 = OK, 1 = no card powered.
package standin.idreader;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import standin.posreaders.Slots;

public class IdReaderDevice {
    /** the fields of an ID card as the chip stores them (GB text layout, UCS-2 little endian, 256 bytes) */
    public static class Card {
        public final byte[] uid;
        public final byte[] text = new byte[256];
        public final byte[] wlt = new byte[1024];

        public Card(byte[] uid, String name, String genderCode, String nationCode, String birth, String address,
                    String number, String authority, String validFrom, String validTo, byte[] wlt) {
            this.uid = uid;
            put(0, 30, name);
            put(30, 2, genderCode);
            put(32, 4, nationCode);
            put(36, 16, birth);
            put(52, 70, address);
            put(122, 36, number);
            put(158, 30, authority);
            put(188, 16, validFrom);
            put(204, 16, validTo);
            put(220, 36, "");
            System.arraycopy(wlt, 0, this.wlt, 0, Math.min(wlt.length, 1024));
        }

        private void put(int off, int len, String s) {
            byte[] b = s.getBytes(Charset.forName("UTF-16LE"));
            for (int i = 0; i < len; i++) {
                text[off + i] = i < b.length ? b[i] : (i % 2 == 0 ? (byte) ' ' : 0);
            }
        }
    }

    public String version = "SR-ID V2.0";
    public String name = "SR0123456";
    public byte[] serial = {0x53, 0x52, 0x31, 0x32, 0x33, 0x34, 0x35, 0x36, 0x37, 0x38};
    public float batteryVolts = 4.05f;
    public boolean bootMode;
    public final ByteArrayOutputStream firmware = new ByteArrayOutputStream();
    private Card card;
    private standin.posreaders.Card powered;
    private byte[] challenge;
    private final ByteArrayOutputStream pending = new ByteArrayOutputStream();
    /** commands received, in order */
    public final List<Integer> commands = new ArrayList<Integer>();

    public IdReaderDevice(Card card) {
        this.card = card;
    }

    public synchronized void setCard(Card card) {
        this.card = card;
    }

    /** Takes bytes as they arrive on the line; returns the answer once a whole frame is in, else null. */
    public synchronized byte[] feed(byte[] data, int off, int len) {
        pending.write(data, off, len);
        byte[] b = pending.toByteArray();
        int start = 0;
        while (start + 1 < b.length && !((b[start] & 0xFF) == 0x55 && (b[start + 1] & 0xFF) == 0xAA)) start++;
        if (b.length - start < 4) return null;
        int n = (b[start + 2] & 0xFF) | (b[start + 3] & 0xFF) << 8;
        if (b.length - start < n + 5) return null;
        byte[] frame = new byte[n + 5];
        System.arraycopy(b, start, frame, 0, frame.length);
        pending.reset(); // the rest of the transfer is padding
        return process(frame);
    }

    /** Answers one whole frame. */
    public synchronized byte[] process(byte[] frame) {
        int cmd = frame[4] & 0xFF;
        int n = ((frame[2] & 0xFF) | (frame[3] & 0xFF) << 8) - 2;
        byte[] body = new byte[Math.max(n, 0)];
        System.arraycopy(frame, 6, body, 0, body.length);
        commands.add(cmd);
        switch (cmd) {
            case 0x90:
                if (card == null) return frame(cmd, 0x80, new byte[]{0x00, (byte) 0x80});
                challenge = null;
                return frame(cmd, 0, concat(card.uid, new byte[]{0x01, 0x00, 0x00, 0x00}));
            case 0x91:
                challenge = null;
                return frame(cmd, 0, new byte[0]);
            case 0xA4: {
                if (card == null || body.length < 8) return frame(cmd, 0x01, new byte[0]);
                challenge = new byte[8];
                System.arraycopy(body, 0, challenge, 0, 8);
                byte[] r = new byte[8];
                for (int i = 0; i < 8; i++) r[i] = (byte) (challenge[i] ^ card.uid[i % card.uid.length] ^ 0x5A);
                return frame(cmd, 0, r);
            }
            case 0xA5: {
                if (card == null || challenge == null) return frame(cmd, 0x01, new byte[0]);
                byte[] data = concat(card.text, card.wlt);
                for (int i = 0; i < data.length; i++) data[i] ^= challenge[i % 8];
                return frame(cmd, 0, data);
            }
            case 0x93: {
                if (card == null) return frame(cmd, 0x80, new byte[0]);
                byte[] head = new byte[14];
                System.arraycopy(card.uid, 0, head, 0, Math.min(card.uid.length, 14));
                return frame(cmd, 0, concat(head, concat(card.text, card.wlt)));
            }
            case 0x95:
                if (card == null) return frame(cmd, 0x80, new byte[0]);
                return frame(cmd, 0, concat(card.uid, new byte[]{(byte) 0x90, 0x00}));
            case 0x26:
                return frame(cmd, 0, version.getBytes());
            case 0x28:
                return frame(cmd, 0, serial);
            case 0x2E:
                return frame(cmd, 0, name.getBytes());
            case 0xF4: {
                int v = Float.floatToIntBits(batteryVolts);
                return frame(cmd, 0, new byte[]{(byte) v, (byte) (v >> 8), (byte) (v >> 16), (byte) (v >> 24)});
            }
            case 0x43:
                return bootMode ? frame(cmd, 0, "BOOT V1.0".getBytes()) : frame(cmd, 0x02, new byte[0]);
            case 0xEE:
                bootMode = body.length == 16;
                return frame(cmd, bootMode ? 0 : 0x01, new byte[0]);
            case 0x37:
                if (!bootMode) return frame(cmd, 0x02, new byte[0]);
                firmware.reset();
                return frame(cmd, 0, new byte[0]);
            case 0x36: {
                int addr = (body[0] & 0xFF) | (body[1] & 0xFF) << 8 | (body[2] & 0xFF) << 16 | (body[3] & 0xFF) << 24;
                if (!bootMode || body.length != 132 || addr != firmware.size()) return frame(cmd, 0x01, new byte[0]);
                firmware.write(body, 4, 128);
                return frame(cmd, 0, new byte[0]);
            }
            case 0x34:
                return frame(cmd, bootMode ? 0 : 0x01, new byte[0]);
            case 0x35:
                if (!bootMode) return frame(cmd, 0x01, new byte[0]);
                bootMode = false;
                return frame(cmd, 0, new byte[0]);
            case 0xF1:
                powered = Slots.contact;
                return powered == null ? frame(cmd, 0x01, new byte[0]) : frame(cmd, 0, powered.atr());
            case 0xF2:
                powered = null;
                return frame(cmd, 0, new byte[0]);
            case 0xF3:
                body = java.util.Arrays.copyOfRange(body, Math.min(1, body.length), body.length);
            case 0x12:
                return powered == null ? frame(cmd, 0x01, new byte[0]) : frame(cmd, 0, powered.transmit(body));
            default:
                return frame(cmd, 0x02, new byte[0]);
        }
    }

    public static byte[] frame(int cmd, int sub, byte[] body) {
        byte[] f = new byte[body.length + 7];
        f[0] = 0x55;
        f[1] = (byte) 0xAA;
        f[2] = (byte) ((body.length + 2) & 0xFF);
        f[3] = (byte) ((body.length + 2) >> 8);
        f[4] = (byte) cmd;
        f[5] = (byte) sub;
        System.arraycopy(body, 0, f, 6, body.length);
        byte x = 0;
        for (int i = 2; i < f.length - 1; i++) x ^= f[i];
        f[f.length - 1] = x;
        return f;
    }

    static byte[] concat(byte[] a, byte[] b) {
        byte[] r = new byte[a.length + b.length];
        System.arraycopy(a, 0, r, 0, a.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }
}
