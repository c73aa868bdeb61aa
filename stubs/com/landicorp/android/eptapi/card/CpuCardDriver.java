// Stand-in for com.landicorp.android.eptapi.card.CpuCardDriver of Landi's ePTAPI SDK: a CPU card reader
// named by its device name.
package com.landicorp.android.eptapi.card;

public abstract class CpuCardDriver<T> {
    private final String deviceName;

    protected CpuCardDriver(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceName() {
        return deviceName;
    }
}
