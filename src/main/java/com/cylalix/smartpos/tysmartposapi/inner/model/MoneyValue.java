/*
 * Pairs a wallet amount with a byte array of caller data. Both are parceled as a length, then the
 * bytes one by one, then the amount.
 */
package com.cylalix.smartpos.tysmartposapi.inner.model;

import android.os.BadParcelableException;
import android.os.Parcel;
import android.os.Parcelable;

import java.nio.ByteBuffer;

public class MoneyValue implements Parcelable{

    /**
     * 用户自定义数据(不建议使用太长).
     */
    private byte[] userData;
    /**
     * 电子钱包的金额 .
     */
    private int money;



    /**
     * Keeps the given array reference as it is. A null array is accepted here but comes back from
     * a Parcel as an empty array.
     */
    public MoneyValue(byte[] userData, int money) {
        super();
        this.userData = userData;
        this.money = money;
    }


    @Override
    public int describeContents() {
        return 0;
    }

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

    /**
     * For example, userData {1, 2} with money 500 is written as 2, 1, 2, 500. A null userData
     * writes length 0 and no bytes.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(userData == null ? 0 : userData.length);
        for (int i = 0; userData != null && i < userData.length; i++)
            dest.writeByte(userData[i]);
        dest.writeInt(money);
    }
    public static final Creator<MoneyValue> CREATOR = new Creator<MoneyValue>(){

        @Override
        public MoneyValue createFromParcel(Parcel source) {
            int userDataLen = source.readInt();
            // Rejects a negative length, or one larger than the bytes left in the Parcel, before
            // allocating. A corrupt length then fails with BadParcelableException instead of
            // causing a huge allocation or reads past the data.
            if (userDataLen < 0 || userDataLen > source.dataAvail()) {
                throw new BadParcelableException("Invalid user data length: " + userDataLen);
            }

            ByteBuffer userDateByteBuffer = ByteBuffer.allocate(userDataLen);
            for (int i = 0; i < userDataLen; i++) {
                userDateByteBuffer.put(source.readByte());
            }

            // Reads the amount only after every user byte, mirroring the write order.
            return new MoneyValue(userDateByteBuffer.array(),source.readInt());



        }

        @Override
        public MoneyValue[] newArray(int size) {
            return new MoneyValue[size];
        }

    };



}
