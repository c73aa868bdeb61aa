/*
 * Describes one key by four ints (keyType, masterKeyID, keyID, algorithm) and parcels them in that
 * order. The fields are public, so the getters and setters are only another way to reach the same
 * values.
 */
package com.cylalix.smartpos.tysmartposapi.inner.model;

import android.os.Parcel;
import android.os.Parcelable;

public class KeyInfo implements Parcelable{
    public int keyType;
    public int masterKeyID;
    public int keyID;
    public int algorithm;

    public KeyInfo(){

    }
    /**
     * Takes the arguments in the same order the values are written to the Parcel; createFromParcel
     * depends on this match.
     */
    public KeyInfo(int keyType, int masterKeyID, int keyID, int algorithm) {
        this.keyType = keyType;
        this.masterKeyID = masterKeyID;
        this.keyID = keyID;
        this.algorithm = algorithm;
    }

    public int describeContents() {
        return 0;
    }

    public int getAlgorithm() {
        return algorithm;
    }

    public int getKeyID() {
        return keyID;
    }

    public int getKeyType() {
        return keyType;
    }

    public int getMasterKeyID() {
        return masterKeyID;
    }

    public void setAlgorithm(int algorithm) {
        this.algorithm = algorithm;
    }

    public void setKeyID(int keyID) {
        this.keyID = keyID;
    }

    public void setKeyType(int keyType) {
        this.keyType = keyType;
    }

    public void setMasterKeyID(int masterKeyID) {
        this.masterKeyID = masterKeyID;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(keyType);
        dest.writeInt(masterKeyID);
        dest.writeInt(keyID);
        dest.writeInt(algorithm);

    }
    /**
     * createFromParcel passes four readInt calls straight into the constructor. Java evaluates
     * arguments left to right, so the values land in keyType, masterKeyID, keyID and algorithm,
     * matching writeToParcel. Reordering either the writes or the constructor parameters swaps
     * values without any error.
     */
    public static final Creator<KeyInfo> CREATOR = new Creator<KeyInfo>() {

        @Override
        public KeyInfo createFromParcel(Parcel source) {
            return new KeyInfo(source.readInt(),source.readInt(),
                    source.readInt(),source.readInt());
        }

        @Override
        public KeyInfo[] newArray(int size) {
            return new KeyInfo[size];
        }
    };
}
