// Stand-in for com.landicorp.android.eptapi.emv.process.data.VerifyOfflinePinResult of Landi's ePTAPI SDK:
// the card's answer to VERIFY (result code and SW1SW2), written back into the kernel's request.
package com.landicorp.android.eptapi.emv.process.data;

import android.os.Parcel;

import com.landicorp.android.eptapi.utils.BinaryData;

public class VerifyOfflinePinResult extends BinaryData {
    private int result;
    private int sw1Sw2;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public int getSw1Sw2() {
        return sw1Sw2;
    }

    public void setSw1Sw2(int sw) {
        sw1Sw2 = sw;
    }

    public void writeToParcel(Parcel p) {
        p.writeInt(result);
        p.writeInt(sw1Sw2);
    }
}
