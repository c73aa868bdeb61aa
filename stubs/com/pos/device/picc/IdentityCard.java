// Stand-in for com.pos.device.picc.IdentityCard of the POS device SDK: the ID card found on the contactless reader
// (standin.posreaders.Slots.contactless).
package com.pos.device.picc;

import standin.posreaders.Card;
import standin.posreaders.Slots;

public class IdentityCard {
    private static final IdentityCard INSTANCE = new IdentityCard();
    private Card card;

    public static IdentityCard getInstance() {
        return INSTANCE;
    }

    public synchronized boolean connect() {
        card = Slots.contactless;
        return card != null;
    }

    public synchronized boolean isConnected() {
        return card != null && card == Slots.contactless;
    }

    public synchronized byte[] transmit(byte[] apdu) {
        return isConnected() ? card.transmit(apdu) : null;
    }
}
