package com.renletro.reader.xgdmpos.data;

import com.renletro.mpos.SrmPosDriver;

/**
 * Card channel of the mPOS contactless reader handed to the ID-card library: while authenticating it sends
 * with the authentication command form, otherwise as plain type-6 card commands.
 */
public class IDReaderTrans {
    private final SrmPosDriver driver;
    private boolean auth;

    public IDReaderTrans(SrmPosDriver driver) {
        this.driver = driver;
    }

    public void setAuth(boolean auth) {
        this.auth = auth;
    }

    public byte[] transceive(byte[] apdu) {
        return auth ? driver.rfCardTransmitAuthId(apdu) : driver.cardTransmitType6(apdu);
    }
}
