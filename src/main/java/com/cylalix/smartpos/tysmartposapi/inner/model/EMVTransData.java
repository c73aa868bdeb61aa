package com.cylalix.smartpos.tysmartposapi.inner.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

/**
 * Data of one EMV transaction: amounts (in cents), type, date (yyyyMMdd), time (HHmmss), trace number,
 * EMV flow, channel (0 contact, 1 contactless), options and extra tags (tag hex -> value).
 */
public class EMVTransData implements Parcelable {
    private long amount;
    private long otherAmount;
    private byte transType;
    private String transDate;
    private String transTime;
    private String traceNo;
    private int flow;
    private int channelType;
    private boolean supportSM;
    private boolean supportEC;
    private boolean supportCVM;
    private boolean cardAuth;
    private boolean forceOnline;
    private Map<String, Object> extField;

    public EMVTransData() {
    }

    protected EMVTransData(Parcel in) {
        amount = in.readLong();
        otherAmount = in.readLong();
        transType = in.readByte();
        transDate = in.readString();
        transTime = in.readString();
        traceNo = in.readString();
        flow = in.readInt();
        channelType = in.readInt();
        supportSM = in.readInt() != 0;
        supportEC = in.readInt() != 0;
        supportCVM = in.readInt() != 0;
        cardAuth = in.readInt() != 0;
        forceOnline = in.readInt() != 0;
        extField = in.readHashMap(EMVTransData.class.getClassLoader());
    }

    public static final Creator<EMVTransData> CREATOR = new Creator<EMVTransData>() {
        @Override
        public EMVTransData createFromParcel(Parcel in) {
            return new EMVTransData(in);
        }

        @Override
        public EMVTransData[] newArray(int size) {
            return new EMVTransData[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(amount);
        dest.writeLong(otherAmount);
        dest.writeByte(transType);
        dest.writeString(transDate);
        dest.writeString(transTime);
        dest.writeString(traceNo);
        dest.writeInt(flow);
        dest.writeInt(channelType);
        dest.writeInt(supportSM ? 1 : 0);
        dest.writeInt(supportEC ? 1 : 0);
        dest.writeInt(supportCVM ? 1 : 0);
        dest.writeInt(cardAuth ? 1 : 0);
        dest.writeInt(forceOnline ? 1 : 0);
        dest.writeMap(extField == null ? new HashMap<String, Object>() : extField);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public long getAmount() { return amount; }
    public void setAmount(long amount) { this.amount = amount; }
    public long getOtherAmount() { return otherAmount; }
    public void setOtherAmount(long otherAmount) { this.otherAmount = otherAmount; }
    public byte getTransType() { return transType; }
    public void setTransType(byte transType) { this.transType = transType; }
    public String getTransDate() { return transDate; }
    public void setTransDate(String transDate) { this.transDate = transDate; }
    public String getTransTime() { return transTime; }
    public void setTransTime(String transTime) { this.transTime = transTime; }
    public String getTraceNo() { return traceNo; }
    public void setTraceNo(String traceNo) { this.traceNo = traceNo; }
    public int getFlow() { return flow; }
    public void setFlow(int flow) { this.flow = flow; }
    public int getChannelType() { return channelType; }
    public void setChannelType(int channelType) { this.channelType = channelType; }
    public boolean isSupportSM() { return supportSM; }
    public void setSupportSM(boolean supportSM) { this.supportSM = supportSM; }
    public boolean isSupportEC() { return supportEC; }
    public void setSupportEC(boolean supportEC) { this.supportEC = supportEC; }
    public boolean isSupportCVM() { return supportCVM; }
    public void setSupportCVM(boolean supportCVM) { this.supportCVM = supportCVM; }
    public boolean isCardAuth() { return cardAuth; }
    public void setCardAuth(boolean cardAuth) { this.cardAuth = cardAuth; }
    public boolean isForceOnline() { return forceOnline; }
    public void setForceOnline(boolean forceOnline) { this.forceOnline = forceOnline; }
    public Map<String, Object> getExtField() { return extField; }
    public void setExtField(Map<String, Object> extField) { this.extField = extField; }
}
