package com.renletro.sam;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Answer of the PSAM service to an APDU: status and response bytes.
 */
public class SamResponse implements Parcelable {
    public int status;
    public byte[] data;

    public SamResponse(int status, byte[] data) {
        this.status = status;
        this.data = data;
    }

    protected SamResponse(Parcel in) {
        status = in.readInt();
        data = in.createByteArray();
    }

    public static final Creator<SamResponse> CREATOR = new Creator<SamResponse>() {
        @Override
        public SamResponse createFromParcel(Parcel in) {
            return new SamResponse(in);
        }

        @Override
        public SamResponse[] newArray(int size) {
            return new SamResponse[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(status);
        dest.writeByteArray(data);
    }
}
