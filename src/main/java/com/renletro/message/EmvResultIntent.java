/*
 * Writes the results of the EMV step into a wrapped Intent as extras: an int "AA_result" plus
 * string TC, sequence number, PAN, IC and reversal data.
 */
package com.renletro.message;

import android.content.Intent;

public class EmvResultIntent extends IntentHolder {

    public EmvResultIntent() {
        super(new Intent());
    }

    public EmvResultIntent(Intent intent) {
        super(intent);
    }

    public void setAaResult(int value) {
        intent.putExtra("AA_result", value);
    }

    public void setTcData(String tcData) {
        intent.putExtra("tcData", tcData);
    }

    public void setCardSeqNum(String cardSeqNum) {
        intent.putExtra("cardSeqNum", cardSeqNum);
    }

    public void setPan(String pan) {
        intent.putExtra("PAN", pan);
    }

    public void setIcData(String icData) {
        intent.putExtra("icData", icData);
    }

    /**
     * Delegates to setIcData, so both methods write the same "icData" key, and the later call
     * wins.
     */
    public void setIcDataValue(String value) {
        setIcData(value);
    }

    /**
     * ScriptResultIntent writes the same "reversalData" and "tcData" keys.
     */
    public void setReversalData(String reversalData) {
        intent.putExtra("reversalData", reversalData);
    }

}
