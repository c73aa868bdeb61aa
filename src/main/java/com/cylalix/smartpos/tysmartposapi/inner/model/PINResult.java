package com.cylalix.smartpos.tysmartposapi.inner.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * PIN数据类
 *
 *
 */
public class PINResult implements Parcelable {

    private int resultCode;

    private byte[] pindata;

    public byte[] getPindata() {
        return pindata;
    }

    public int getResultCode() {
        return resultCode;
    }

    public void setPindata(byte[] pindata) {
        this.pindata = pindata;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(resultCode);
        if (pindata != null) {
            parcel.writeInt(pindata.length);
            for (int k = 0; k < pindata.length; k++) {
                parcel.writeByte(pindata[k]);
            }
        } else {
            parcel.writeInt(0);
        }
    }

    @Override
    public String toString() {
        return "PINResult [resultCode=" + resultCode + ", pindata=" + Arrays.toString(pindata) + "]";
    }

    public static final Parcelable.Creator<PINResult> CREATOR = new Parcelable.Creator<PINResult>() {
        public PINResult createFromParcel(Parcel in) {
            PINResult result = new PINResult();

            result.setResultCode(in.readInt());

            int len = in.readInt();
            if (len > 0) {
                ByteBuffer b = ByteBuffer.allocate(len);
                for (int i = 0; i < len; i++) {
                    b.put(in.readByte());
                }
                result.setPindata(b.array());
            } else {
                result.setPindata(null);
            }
            return result;
        }

        public PINResult[] newArray(int size) {
            return new PINResult[size];
        }
    };
}
