// Stand-in for a PBOC (China UnionPay) debit card, contact or contactless: SELECT of the PSE "1PAY.SYS.DDF01" and
// of its application, READ RECORD of SFI 1 (the PSE directory entry) and SFI 2 (track 2 data, PAN 5A, expiry 5F24).
package standin.posreaders;

import java.util.Arrays;

public class BankCard implements Card {
    static final String PSE = "315041592E5359532E4444463031";
    static final String AID = "A000000333010101";
    private final String pan;
    private final String expiry;
    private String selected = "";

    /** pan: the card number; expiry: YYMMDD */
    public BankCard(String pan, String expiry) {
        this.pan = pan;
        this.expiry = expiry;
    }

    public String track2() {
        return pan + "=" + expiry.substring(0, 4) + "2201000000000000";
    }

    public byte[] atr() {
        return Hex.bytes("3B6900008131FE4500");
    }

    private static String tlv(String tag, String value) {
        return tag + String.format("%02X", value.length() / 2) + value;
    }

    public synchronized byte[] transmit(byte[] a) {
        Slots.record(a);
        if (a == null || a.length < 5 || a[0] != 0x00) return new byte[]{0x6E, 0x00};
        int ins = a[1] & 0xFF, p1 = a[2] & 0xFF, p2 = a[3] & 0xFF;
        if (ins == 0xA4 && p1 == 0x04) {
            String name = Hex.of(Arrays.copyOfRange(a, 5, 5 + (a[4] & 0xFF)));
            if (!name.equals(PSE) && !name.equals(AID)) return new byte[]{0x6A, (byte) 0x82};
            selected = name;
            return Hex.concat(Hex.bytes(tlv("6F", tlv("84", name) + tlv("A5", tlv("88", "01")))), Hex.OK);
        }
        if (ins == 0xB2 && p1 == 1) {
            String rec;
            if (p2 == 0x0C && selected.equals(PSE)) {
                rec = tlv("70", tlv("61", tlv("4F", AID) + tlv("50", "50424F43204445424954") + tlv("87", "01")));
            } else if (p2 == 0x14 && selected.equals(AID)) {
                String p = pan.length() % 2 == 0 ? pan : pan + "F";
                String t2 = track2().replace('=', 'D');
                rec = tlv("70", tlv("57", t2.length() % 2 == 0 ? t2 : t2 + "F") + tlv("5A", p) + tlv("5F24", expiry));
            } else {
                return new byte[]{0x6A, (byte) 0x83};
            }
            return Hex.concat(Hex.bytes(rec), Hex.OK);
        }
        return new byte[]{0x6D, 0x00};
    }
}
