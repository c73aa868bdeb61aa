/*
 * Reads and writes card fields as extras of a wrapped Intent. Most fields are write-only here;
 * only PAN, expiry date and track 2 have getters.
 */
package com.renletro.message;

import android.content.Intent;

public class CardInfoIntent extends IntentHolder {

    public CardInfoIntent(Intent intent) {
        super(intent);
    }

    public void setPan(String pan) {
        intent.putExtra("PAN", pan);
    }

    public String getPan() {
        return intent.getStringExtra("PAN");
    }

    /**
     * This key differs from the "cardSeqNum" key used by CardDetailIntent and EmvResultIntent, so
     * those classes do not see this value.
     */
    public void setCardSequenceNumber(String sequenceNumber) {
        intent.putExtra("cardSequenceNumber", sequenceNumber);

    }

    public String getExpiredDate() {
        return intent.getStringExtra("expiredDate");

    }

    public void setExpiredDate(String newExpiredDate) {
        intent.putExtra("expiredDate", newExpiredDate);

    }

    public void setTrack2(String newTrack2) {
        intent.putExtra("track2", newTrack2);

    }

    /**
     * Reads the same "track2" key that setTrack2 writes. The value from setTrack2Ex stays under
     * its own separate key.
     */
    public String getTrack() {
        return intent.getStringExtra("track2");
    }

    public void setTrack2Ex(String newTrack2Ex) {
        intent.putExtra("track2Ex", newTrack2Ex);

    }

    public void setMaskedPan(String newMaskedPan) {
        intent.putExtra("maskedPAN", newMaskedPan);

    }
}
