// Stand-in for com.pax.idcard.IdCardReader of the PAX terminal API: the ID-card channel of the contactless reader
// (standin.posreaders.Slots.contactless); a PAX device is one whose manufacturer is PAX.
package com.pax.idcard;

import android.os.Build;

import standin.posreaders.Card;
import standin.posreaders.Slots;

public class IdCardReader {
    private static final IdCardReader INSTANCE = new IdCardReader();

    public static IdCardReader getInstance() {
        return INSTANCE;
    }

    public boolean isPaxDevice() {
        return "PAX".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public byte getDetectMode() {
        return (byte) 'B';
    }

    public byte[] exePiccCommand(byte[] apdu) {
        Card c = Slots.contactless;
        return c == null ? new byte[0] : c.transmit(apdu);
    }
}
