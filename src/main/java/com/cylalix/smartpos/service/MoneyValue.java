/*
 * Holds an amount together with a byte array and carries both across Android IPC as a Parcelable.
 * writeToParcel writes the array as a length followed by single bytes, then the amount. CREATOR
 * reads them back in exactly that order, so both sides must change together.
 */
package com.cylalix.smartpos.service;

import android.os.Parcel;
import android.os.Parcelable;

import java.nio.ByteBuffer;

/**
 * 金额数据类
 *
 */
public class MoneyValue implements Parcelable {

    public MoneyValue(byte[] userData, int money) {
        this.userData = userData;
        this.money = money;
    }

    /**
     * 用户数据
     */
    private byte[] userData;

    /**
     * 金额
     */
    private int money;

    public int getMoney() {
        return money;
    }

    public byte[] getUserData() {
        return userData;
    }

    public void setMoney(int money) {
        this.money = money;
    }

    public void setUserData(byte[] userData) {
        this.userData = userData;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // A null array is written as length 0, so it comes back as an empty array rather than
        // null.
        parcel.writeInt(userData == null ? 0 : userData.length);
        for (int k = 0; userData != null && k < userData.length; k++) {
            parcel.writeByte(userData[k]);
        }
        parcel.writeInt(money);
    }

    public static final Parcelable.Creator<MoneyValue> CREATOR = new Parcelable.Creator<MoneyValue>() {
        public MoneyValue createFromParcel(Parcel in) {
            int len = in.readInt();
            ByteBuffer b = ByteBuffer.allocate(len);
            for (int i = 0; i < len; i++) {
                b.put(in.readByte());
            }
            // The amount is read only after every array byte has been consumed; reading it earlier
            // would misalign the parcel.
            return new MoneyValue(b.array(), in.readInt());
        }

        public MoneyValue[] newArray(int size) {
            return new MoneyValue[size];
        }
    };
}
