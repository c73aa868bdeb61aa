package sunrise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import standin.posreaders.BankCard;
import standin.posreaders.SimCard;
import standin.posreaders.Slots;

/** The SIM white-card job every CardChannel reader offers, run against the card stand-ins in the reader's slot. */
public class SimJob {
    public static final String ICCID = "89860012345678901234", IMSI = "460011234567890", SMSC = "13800100500";
    public static final String PAN = "6217001234567890123", EXPIRY = "301231";

    public interface Iccid { int read(byte[] out); }
    public interface Write { boolean write(String imsi, String smsCentre); }
    public interface Text { String get(); }

    /**
     * A blank SIM: ICCID (card type 0 = blank), write IMSI and SMS centre, read both back, ICCID again (type 1);
     * a bank card: its number (the reads a reader lacks are null). Returns what noCard gives with the slot empty.
     */
    public static String run(Iccid iccid, Write write, Text imsi, Text smsCentre, Text bankCardNum, Text noCard) {
        Slots.clear();
        Slots.contact = Slots.contactless = new SimCard(ICCID);
        byte[] out = new byte[20];
        assertEquals(0, iccid.read(out));
        assertEquals(ICCID, new String(out));
        assertTrue(write.write(IMSI, SMSC));
        if (imsi != null) assertEquals(IMSI, imsi.get());
        if (smsCentre != null) assertEquals(SMSC, smsCentre.get());
        assertEquals(1, iccid.read(new byte[20]));
        Slots.contact = Slots.contactless = new BankCard(PAN, EXPIRY);
        if (bankCardNum != null) assertEquals(PAN + "=" + EXPIRY, bankCardNum.get());
        Slots.clear();
        return noCard.get();
    }
}
