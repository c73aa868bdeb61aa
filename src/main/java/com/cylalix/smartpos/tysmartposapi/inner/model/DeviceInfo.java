/*
 * Holds a device's serial number, batch and flow numbers, and merchant and terminal numbers with a
 * status code. It moves them through a Parcel as one int followed by five strings.
 */
package com.cylalix.smartpos.tysmartposapi.inner.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 设备信息
 */
public class DeviceInfo implements Parcelable {

    public static final Creator<DeviceInfo> CREATOR = new Creator<DeviceInfo>() {
        @Override
        public DeviceInfo createFromParcel(Parcel source) {
            // Arguments are evaluated left to right, so the reads run in the constructor's
            // parameter order: statusCode, sn, batchNum, flowNum, merchantNum, terminalNum. This
            // is the order writeToParcel uses.
            return new DeviceInfo(source.readInt(),
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readString());
        }

        @Override
        public DeviceInfo[] newArray(int size) {
            return new DeviceInfo[size];
        }
    };

    private int statusCode;             //状态码
    private String sn;                  //设备序列号
    private String batchNum;            //批次号
    private String flowNum;             //流水号
    private String merchantNum;         //商户号：相当于MID
    private String terminalNum;         //设备号：相当于TID

    /**
     * Leaves statusCode at 0 and every string null until the setters fill them.
     */
    public DeviceInfo() {
    }

    public DeviceInfo(int statusCode, String sn, String batchNum, String flowNum, String merchantNum, String terminalNum) {
        this.statusCode = statusCode;
        this.sn = sn;
        this.batchNum = batchNum;
        this.flowNum = flowNum;
        this.merchantNum = merchantNum;
        this.terminalNum = terminalNum;
    }

    public String getBatchNum() {
        return batchNum;
    }

    public String getFlowNum() {
        return flowNum;
    }

    public String getMerchantNum() {
        return merchantNum;
    }

    public String getSn() {
        return sn;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getTerminalNum() {
        return terminalNum;
    }

    public void setBatchNum(String batchNum) {
        this.batchNum = batchNum;
    }

    public void setFlowNum(String flowNum) {
        this.flowNum = flowNum;
    }

    public void setMerchantNum(String merchantNum) {
        this.merchantNum = merchantNum;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public void setTerminalNum(String terminalNum) {
        this.terminalNum = terminalNum;
    }

    /**
     * Returns 0 because no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Keep this sequence aligned with createFromParcel and the six-argument constructor.
        // Swapping two string writes would not fail; it would silently exchange the values, e.g.
        // merchantNum and terminalNum.
        dest.writeInt(statusCode);
        dest.writeString(sn);
        dest.writeString(batchNum);
        dest.writeString(flowNum);
        dest.writeString(merchantNum);
        dest.writeString(terminalNum);
    }
}
