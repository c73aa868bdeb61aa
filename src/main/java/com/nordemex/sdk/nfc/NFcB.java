package com.nordemex.sdk.nfc;

import com.pos.device.picc.IdentityCard;

/**
 * 身份证（B 类卡）的 APDU 通道
 */
public class NFcB {
    private final IdentityCard card;

    public NFcB(IdentityCard card) {
        this.card = card;
    }

    public void connect() {
        if (card != null) {
            card.connect();
        }
    }

    public boolean isconnect() {
        return card != null && card.isConnected();
    }

    public byte[] transceive(byte[] apdu) {
        return card == null ? null : card.transmit(apdu);
    }
}
