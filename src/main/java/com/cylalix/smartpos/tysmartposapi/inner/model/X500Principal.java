package com.cylalix.smartpos.tysmartposapi.inner.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Subject of a certificate request (CN, OU, O, L, ST, C).
 */
public class X500Principal implements Parcelable {
    public String commonName;
    public String organizationalUnit;
    public String organization;
    public String locality;
    public String state;
    public String country;

    public X500Principal() {
    }

    protected X500Principal(Parcel in) {
        commonName = in.readString();
        organizationalUnit = in.readString();
        organization = in.readString();
        locality = in.readString();
        state = in.readString();
        country = in.readString();
    }

    public static final Creator<X500Principal> CREATOR = new Creator<X500Principal>() {
        @Override
        public X500Principal createFromParcel(Parcel in) {
            return new X500Principal(in);
        }

        @Override
        public X500Principal[] newArray(int size) {
            return new X500Principal[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(commonName);
        dest.writeString(organizationalUnit);
        dest.writeString(organization);
        dest.writeString(locality);
        dest.writeString(state);
        dest.writeString(country);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
