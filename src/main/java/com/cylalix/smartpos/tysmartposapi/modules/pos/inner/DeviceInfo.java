/*
 * Holds a device's model and vendor as a plain mutable bean; setters store values as given with no
 * checks.
 */
package com.cylalix.smartpos.tysmartposapi.modules.pos.inner;

/**
 * 设备制造信息
 */

public class DeviceInfo {

    /**
     * 设备型号
     */
    private String model;
    /**
     * 制造商(厂家)
     */
    private String vendor;

    public String getModel() {
        return model;
    }

    public String getVendor() {
        return vendor;
    }

    public void setModel(String p_Model) {
        model = p_Model;
    }

    public void setVendor(String p_Vendor) {
        vendor = p_Vendor;
    }

    /**
     * Prints vendor before model; an unset field appears as null.
     */
    @Override
    public String toString() {
        return "DeviceInfo{" +
                "vendor='" + vendor + '\'' +
                ", model='" + model + '\'' +
                '}';
    }
}
