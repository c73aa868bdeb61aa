/*
 * Stores an online result, an int code plus two byte fields, and carries it between processes as a
 * Parcelable. writeToParcel writes the code, then field55, then Field39, each array as an int
 * length followed by that many single bytes. createFromParcel reads them in the same order through
 * the setters, so each value is logged as it is unparceled.
 */
package com.cylalix.smartpos.service;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.cylalix.smartpos.utils.GPMethods;

import java.nio.ByteBuffer;

/**
 * 用于存储联机结果的对象
 */
public class OnlineResult implements Parcelable {

    private int resultCode;

    private byte[] field55;

    private byte[] Field39;

    public byte[] getField55() {
        return field55;
    }

    public byte[] getField39() {
        return Field39;
    }

    public int getResultCode() {
        return resultCode;
    }

    public void setField39(byte[] field39) {
        // Logs the value as a hex string on every call, including the calls CREATOR makes while
        // unparceling.
        Log.d("OnlineResult","field39:"+GPMethods.bytesToHexString(field39));
        Field39 = field39;
    }

    public void setField55(byte[] field55) {
        Log.d("OnlineResult","field55:"+GPMethods.bytesToHexString(field55));
        this.field55 = field55;
    }

    public void setResultCode(int resultCode) {
        Log.d("OnlineResult","resultCode:"+ resultCode);
        this.resultCode = resultCode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(resultCode);
        writeByteArray(parcel, field55);
        writeByteArray(parcel, Field39);
    }

    public static final Parcelable.Creator<OnlineResult> CREATOR = new Parcelable.Creator<OnlineResult>() {
        public OnlineResult createFromParcel(Parcel in) {
            OnlineResult result = new OnlineResult();
            result.setResultCode(in.readInt());
            result.setField55(readByteArray(in));
            result.setField39(readByteArray(in));
            return result;
        }

        public OnlineResult[] newArray(int size) {
            return new OnlineResult[size];
        }
    };

    private void writeByteArray(Parcel parcel, byte[] array) {
        if (array == null) {
            // Null is written like an empty array, as length 0 with no bytes after it.
            parcel.writeInt(0);
        } else {
            parcel.writeInt(array.length);
            for (int i = 0; i < array.length; i++) {
                parcel.writeByte(array[i]);
            }
        }
    }

    /**
     * Static so the static CREATOR can call it. For a length of 3 it allocates a 3-byte buffer,
     * fills it, and returns its backing array of length 3. A length of 0 yields an empty array,
     * never null.
     */
    private static byte[] readByteArray(Parcel in) {
        byte[] result;
        int len = in.readInt();
        ByteBuffer b = ByteBuffer.allocate(len);
        for (int i = 0; i < len; i++) {
            b.put(in.readByte());
        }
        result = b.array();
        return result;
    }
}
