// Stand-in for the card slots of the POS terminals and mPOS devices: the card a test places on the contactless
// reader, inserts into the contact (IC/SIM) slot, or swipes (track 2); every terminal stand-in reads from here.
package standin.posreaders;

import java.util.ArrayList;
import java.util.List;

public class Slots {
    public static volatile Card contactless;
    public static volatile Card contact;
    /** track 2 of the card swiped, e.g. "6225880112345678=25121010000000000000" */
    public static volatile String track2;
    /** every APDU the cards were sent, as hex, in order */
    public static final List<String> log = new ArrayList<String>();

    public static void clear() {
        contactless = null;
        contact = null;
        track2 = null;
        synchronized (log) {
            log.clear();
        }
    }

    static void record(byte[] apdu) {
        synchronized (log) {
            log.add(Hex.of(apdu));
        }
    }
}
