// Stand-in for com.pos.device.picc.PiccReaderCallback of the POS device SDK.
package com.pos.device.picc;

public interface PiccReaderCallback {
    /** retCode 0 = card found, then cardType (7 = type B ID card, 1 = other ISO 14443 card); 1 = timeout */
    void onSearchResult(int retCode, int cardType);
}
