/*
 * Reads and writes card details as extras of one wrapped Intent. Each setter returns nothing, so
 * these calls cannot be chained. Getters return null for a key that was never set.
 */
package com.renletro.message;

import android.content.Intent;

public class CardDetailIntent extends IntentHolder {

    public CardDetailIntent(Intent data) {
        super(data);
    }

    /**
     * The key "cardSeqNum" is the one EmvResultIntent also writes, so both classes fill the same
     * extra in one intent.
     */
    public void setCardSeqNum(String value) {
        intent.putExtra("cardSeqNum", value);
    }

    public String getMaskedPan() {
        return intent.getStringExtra("maskedPAN");
    }

    public void setMaskedPan(String maskedPan) {
        intent.putExtra("maskedPAN", maskedPan);
    }

    /**
     * Reads the upper-case "PAN" key. CardInfoIntent and EmvResultIntent also write this key, but
     * TrackDetailIntent's lower-case "pan" does not reach it.
     */
    public String getPan() {
        return intent.getStringExtra("PAN");

    }

    public void setPan(String pan) {
        intent.putExtra("PAN", pan);
    }

    public String getExpiredDate() {
        return intent.getStringExtra("expiredDate");
    }

    /**
     * There is no matching getter here, so IC data and track 2 are write-only through this class.
     */
    public void setIcData(String icData) {
        intent.putExtra("icData", icData);

    }

    public void setTrack2(String track2) {
        intent.putExtra("track2", track2);

    }

    public void setExpiredDate(String expiredDate) {
        intent.putExtra("expiredDate", expiredDate);
    }

}
