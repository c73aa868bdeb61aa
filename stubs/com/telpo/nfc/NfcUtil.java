// Stand-in for com.telpo.nfc.NfcUtil of the Telpo terminal SDK: the contactless reader on its serial line, holding
// the card a test places on it (standin.posreaders.Slots.contactless). checkIDcard answers the card's response
// followed by one status byte (0 = OK).
package com.telpo.nfc;

import standin.posreaders.Card;
import standin.posreaders.IdCardChip;
import standin.posreaders.Slots;

public class NfcUtil {
    private static final NfcUtil INSTANCE = new NfcUtil();
    private boolean open;

    public static NfcUtil getInstance() {
        return INSTANCE;
    }

    public void initSerial() {
        open = true;
    }

    public void destroySerial() {
        open = false;
    }

    public SelectCardReturn selectCard() {
        Card c = Slots.contactless;
        if (!open || c == null) return null;
        return new SelectCardReturn(c instanceof IdCardChip ? CardTypeEnum.ID_CARD : CardTypeEnum.CPU_CARD);
    }

    public byte[] checkIDcard(byte[] apdu, int timeoutMs) {
        Card c = Slots.contactless;
        if (!open || c == null) return null;
        byte[] r = c.transmit(apdu);
        byte[] out = new byte[r.length + 1];
        System.arraycopy(r, 0, out, 0, r.length);
        return out;
    }
}
