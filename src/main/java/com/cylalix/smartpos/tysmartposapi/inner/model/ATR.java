/*
 * Carries a card's reset answer and its historical bytes across a Parcel, each as an int length
 * followed by that many single bytes; createFromParcel reads the two arrays in the same order
 * writeToParcel writes them, atr first, then histBytes.
 */
package com.cylalix.smartpos.tysmartposapi.inner.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.nio.ByteBuffer;

public class ATR implements Parcelable {

    /**
     * Reads one length-prefixed array: a length of 2 yields a new two-byte array, 0 yields an
     * empty one, and a negative length makes ByteBuffer.allocate throw.
     */
    private static byte[] readByteArray(Parcel source) {
        int length = source.readInt();

        ByteBuffer buffer = ByteBuffer.allocate(length);
        for (int i = 0; i < length; i++) {
            buffer.put(source.readByte());
        }

        return buffer.array();
    }

    public static final Creator<ATR> CREATOR = new Creator<ATR>() {
        @Override
        public ATR createFromParcel(Parcel source) {
            ATR atr = new ATR();
            byte[] atrBytes = readByteArray(source);
            atr.setAtr(atrBytes);

            byte[] histBytes = readByteArray(source);
            atr.setHistBytes(histBytes);

            return atr;
        }

        @Override
        public ATR[] newArray(int size) {
            return new ATR[size];
        }
    };

    private byte[] atr;//卡片复位信息
    private byte[] histBytes;//卡片复位历史字节

    /**
     * Mirror of readByteArray; the length has to come before the bytes so the reader knows how
     * many to take.
     */
    private void writeByteArray(Parcel dest, byte[] bytes) {
        dest.writeInt(bytes.length);
        for (byte b : bytes) {
            dest.writeByte(b);
        }
    }

    public byte[] getAtr() {
        return atr;
    }

    public void setAtr(byte[] atr) {
        this.atr = atr;
    }

    public byte[] getHistBytes() {
        return histBytes;
    }

    public void setHistBytes(byte[] histBytes) {
        this.histBytes = histBytes;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        writeByteArray(dest, atr);
        writeByteArray(dest, histBytes);
    }
}
