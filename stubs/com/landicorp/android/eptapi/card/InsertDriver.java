// Stand-in for com.landicorp.android.eptapi.card.InsertDriver of Landi's ePTAPI SDK: the contact reader.
package com.landicorp.android.eptapi.card;

public class InsertDriver extends CpuCardDriver<InsertDriver> {
    public InsertDriver(String deviceName) {
        super(deviceName);
    }
}
