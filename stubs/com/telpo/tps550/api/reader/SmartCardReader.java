// Stand-in for com.telpo.tps550.api.reader.SmartCardReader of the Telpo terminal SDK: the contact IC/SIM card slot,
// holding the card a test inserts (standin.posreaders.Slots.contact). APDUs reach the card once it is powered on.
package com.telpo.tps550.api.reader;

import android.content.Context;

import standin.posreaders.Card;
import standin.posreaders.Slots;

public class SmartCardReader {
    private boolean opened;
    private Card powered;

    public SmartCardReader(Context context) {
    }

    public boolean open() {
        opened = true;
        return true;
    }

    public boolean close() {
        opened = false;
        powered = null;
        return true;
    }

    public boolean iccPowerOn() {
        powered = opened ? Slots.contact : null;
        return powered != null;
    }

    public boolean iccPowerOff() {
        powered = null;
        return true;
    }

    public byte[] transmit(byte[] apdu) {
        Card c = powered;
        return c == null ? null : c.transmit(apdu);
    }
}
