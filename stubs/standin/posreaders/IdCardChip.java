// Stand-in for the chip of a second-generation resident ID card (ISO 14443 type B) on a contactless reader.
// 00 36 00 00 08 gives the card UID; 80 A4 00 00 08 + challenge(8) authenticates (answer: challenge ^ UID ^ 5A,
// the rule the decode server checks) and opens the data; 80 B0 P1P2 Le reads the card data (text 256 | photo
// WLT 1024) from offset P1P2, masked with the challenge; A0 A4 (select 3F00, 6002) and A0 B0 00 00 Le read the DN file.
package standin.posreaders;

import java.util.Arrays;

public class IdCardChip implements Card {
    private final byte[] uid;
    private final byte[] data;
    private final byte[] dn;
    private byte[] challenge;
    private int selected;

    public IdCardChip(byte[] uid, byte[] text256, byte[] wlt1024, byte[] dn) {
        this.uid = uid;
        this.data = Hex.concat(Arrays.copyOf(text256, 256), Arrays.copyOf(wlt1024, 1024));
        this.dn = dn;
    }

    public byte[] atr() {
        return uid;
    }

    public synchronized byte[] transmit(byte[] a) {
        Slots.record(a);
        if (a == null || a.length < 4) return new byte[]{0x67, 0x00};
        int cla = a[0] & 0xFF, ins = a[1] & 0xFF;
        int p = (a[2] & 0xFF) << 8 | (a[3] & 0xFF);
        int le = a.length > 4 ? (a[4] & 0xFF) : 0;
        if (cla == 0x00 && ins == 0x36) {
            challenge = null;
            return Hex.concat(uid, Hex.OK);
        }
        if (cla == 0x80 && ins == 0xA4 && a.length >= 13) {
            challenge = Arrays.copyOfRange(a, 5, 13);
            byte[] r = new byte[8];
            for (int i = 0; i < 8; i++) r[i] = (byte) (challenge[i] ^ uid[i % uid.length] ^ 0x5A);
            return Hex.concat(r, Hex.OK);
        }
        if (cla == 0x80 && ins == 0xB0) {
            if (challenge == null) return new byte[]{0x69, (byte) 0x85};
            int n = le == 0 ? 256 : le;
            if (p >= data.length) return new byte[]{0x6B, 0x00};
            byte[] r = Arrays.copyOfRange(data, p, Math.min(p + n, data.length));
            for (int i = 0; i < r.length; i++) r[i] ^= challenge[(p + i) % 8];
            return Hex.concat(r, Hex.OK);
        }
        if (cla == 0xA0 && ins == 0xA4 && a.length >= 7) {
            selected = (a[5] & 0xFF) << 8 | (a[6] & 0xFF);
            return selected == 0x3F00 || selected == 0x6002 ? Hex.OK.clone() : new byte[]{0x6A, (byte) 0x82};
        }
        if (cla == 0xA0 && ins == 0xB0) {
            if (selected != 0x6002) return new byte[]{0x69, (byte) 0x86};
            return Hex.concat(Arrays.copyOf(dn, le == 0 ? 256 : le), Hex.OK);
        }
        return new byte[]{0x6D, 0x00};
    }
}
