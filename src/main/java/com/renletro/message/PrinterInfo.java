/*
 * Keeps printer details in package-private fields and shows them in toString under the short
 * labels name, mac and id.
 */
package com.renletro.message;

public class PrinterInfo {

    int type;
    String deviceName;
    String macAddress;
    int deviceId;

    @Override
    public String toString() {
        return "PrinterInfo [type=" + type + ", name=" + deviceName
                + ", mac=" + macAddress + ", id=" + deviceId + "]";
    }

}
