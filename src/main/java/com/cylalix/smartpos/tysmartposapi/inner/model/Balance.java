/*
 * Holds balances in two currencies, each a code string with a long amount, and passes them through
 * a Parcel as the fixed sequence code, amount, code, amount.
 */
package com.cylalix.smartpos.tysmartposapi.inner.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 余额
 */
public class Balance implements Parcelable {

    public static final Creator<Balance> CREATOR = new Creator<Balance>() {
        @Override
        public Balance createFromParcel(Parcel source) {
            // Java evaluates constructor arguments left to right, so the four reads occur in the
            // same order writeToParcel writes. Reordering either side would put a code into the
            // wrong slot or misread a long.
            return new Balance(
                    source.readString(),
                    source.readLong(),
                    source.readString(),
                    source.readLong());
        }

        @Override
        public Balance[] newArray(int size) {
            return new Balance[size];
        }
    };

    private String firstCurrencyCode;
    private long firstCurrencyBalance;
    private String secondCurrencyCode;
    private long secondCurrencyBalance;

    public Balance(String firstCurrencyCode, long firstCurrencyBalance, String secondCurrencyCode, long secondCurrencyBalance) {
        this.firstCurrencyCode = firstCurrencyCode;
        this.firstCurrencyBalance = firstCurrencyBalance;
        this.secondCurrencyCode = secondCurrencyCode;
        this.secondCurrencyBalance = secondCurrencyBalance;
    }

    public long getFirstCurrencyBalance() {
        return firstCurrencyBalance;
    }

    public String getFirstCurrencyCode() {
        return firstCurrencyCode;
    }

    public long getSecondCurrencyBalance() {
        return secondCurrencyBalance;
    }

    public String getSecondCurrencyCode() {
        return secondCurrencyCode;
    }

    public void setFirstCurrencyBalance(long firstCurrencyBalance) {
        this.firstCurrencyBalance = firstCurrencyBalance;
    }

    public void setFirstCurrencyCode(String firstCurrencyCode) {
        this.firstCurrencyCode = firstCurrencyCode;
    }

    public void setSecondCurrencyBalance(long secondCurrencyBalance) {
        this.secondCurrencyBalance = secondCurrencyBalance;
    }

    public void setSecondCurrencyCode(String secondCurrencyCode) {
        this.secondCurrencyCode = secondCurrencyCode;
    }

    /**
     * No file descriptors are written, so no content flags are reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must match createFromParcel; writeString accepts null, so a missing second
        // currency code comes back as null after the round trip.
        dest.writeString(firstCurrencyCode);
        dest.writeLong(firstCurrencyBalance);
        dest.writeString(secondCurrencyCode);
        dest.writeLong(secondCurrencyBalance);
    }
}
