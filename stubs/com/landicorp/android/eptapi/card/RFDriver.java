// Stand-in for com.landicorp.android.eptapi.card.RFDriver of Landi's ePTAPI SDK: the contactless reader.
package com.landicorp.android.eptapi.card;

public class RFDriver extends CpuCardDriver<RFDriver> {
    public RFDriver(String deviceName) {
        super(deviceName);
    }
}
