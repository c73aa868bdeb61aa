package com.cylalix.smartpos.tysmartposapi.inner.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One transaction log record read from a card (tags 9A, 9F21, 9F02, 9F03, 9F1A, 5F2A, 9F4E, 9C, 9F36).
 */
public class EMVCardLog implements Parcelable {
    public String transDate;
    public String transTime;
    public String amount;
    public String otherAmount;
    public String countryCode;
    public String currencyCode;
    public String merchantName;
    public String transType;
    public String atc;

    public EMVCardLog() {
    }

    protected EMVCardLog(Parcel in) {
        transDate = in.readString();
        transTime = in.readString();
        amount = in.readString();
        otherAmount = in.readString();
        countryCode = in.readString();
        currencyCode = in.readString();
        merchantName = in.readString();
        transType = in.readString();
        atc = in.readString();
    }

    public static final Creator<EMVCardLog> CREATOR = new Creator<EMVCardLog>() {
        @Override
        public EMVCardLog createFromParcel(Parcel in) {
            return new EMVCardLog(in);
        }

        @Override
        public EMVCardLog[] newArray(int size) {
            return new EMVCardLog[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(transDate);
        dest.writeString(transTime);
        dest.writeString(amount);
        dest.writeString(otherAmount);
        dest.writeString(countryCode);
        dest.writeString(currencyCode);
        dest.writeString(merchantName);
        dest.writeString(transType);
        dest.writeString(atc);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "EMVCardLog{" + transDate + " " + transTime + ", amount=" + amount + ", type=" + transType + ", atc=" + atc + "}";
    }
}
