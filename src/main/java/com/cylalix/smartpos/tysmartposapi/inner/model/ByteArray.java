/*
 * Sends a list of byte arrays through a Parcel as consecutive length-prefixed records with no
 * leading count.
 */
package com.cylalix.smartpos.tysmartposapi.inner.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * 字节数组列表
 */
public class ByteArray implements Parcelable {

    public static final Creator<ByteArray> CREATOR = new Creator<ByteArray>() {
        @Override
        public ByteArray createFromParcel(Parcel source) {
            List<byte[]> byteList = new ArrayList<>();

            // With no count written, the reader keeps taking records while the parcel has unread
            // data, so everything after the current position is read as records. An empty list
            // writes nothing and reads back as an empty list.
            while (source.dataAvail() > 0) {
                int length = source.readInt();
                ByteBuffer byteBuffer = ByteBuffer.allocate(length);
                for (int i = 0; i < length; i++) {
                    byte b = source.readByte();
                    byteBuffer.put(b);
                }
                byteList.add(byteBuffer.array());
            }

            return new ByteArray(byteList);
        }

        @Override
        public ByteArray[] newArray(int size) {
            return new ByteArray[size];
        }
    };

    private List<byte[]> byteArray;

    public ByteArray(List<byte[]> byteArray) {
        this.byteArray = byteArray;
    }

    public List<byte[]> getByteArray() {
        return byteArray;
    }

    public void setByteArray(List<byte[]> byteArray) {
        this.byteArray = byteArray;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each record is an int length then that many bytes, e.g. a three-byte array writes 3
        // followed by its three bytes.
        for (byte[] bytes : byteArray) {
            dest.writeInt(bytes.length);
            for (byte b : bytes) {
                dest.writeByte(b);
            }
        }
    }
}
