/*
 * Carries the result of a signature capture (point count, button ID, result code and the needLoop
 * flag) and moves it across Android Parcels. writeToParcel and CREATOR handle the four values in
 * the same order.
 */
package com.cylalix.smartpos.tysmartposapi.inner.model;

import android.os.Parcel;
import android.os.Parcelable;

public class GetSignResponseEntity implements Parcelable{
    /**
     * 点触签名 最大 点数
     */
    private int		signCount = 0;
    /**
     * 按键ID
     */
    private int		buttonID = 0;
    /**
     * 签名信息 结果
     */
    private String	resCode = "";
    /**
     * 是否需要重新签名，如果需要，建议再次调用签名流程。1为需要，0为不需要
     */
    private int		needLoop = 0;

    public int getButtonID() {
        return buttonID;
    }

    public int getNeedLoop() {
        return needLoop;
    }

    public String getResCode() {
        return resCode;
    }

    public int getSignCount() {
        return signCount;
    }

    public void setButtonID(int buttonID) {
        this.buttonID = buttonID;
    }

    /**
     * Stores any int without checking it; by the field's own convention, 1 asks for the signing
     * flow to run again and 0 means it is done.
     */
    public void setNeedLoop(int needLoop) {
        this.needLoop = needLoop;
    }

    public void setResCode(String resCode) {
        this.resCode = resCode;
    }

    public void setSignCount(int signCount) {
        this.signCount = signCount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes in the order signCount, buttonID, resCode, needLoop, and createFromParcel reads in
     * exactly this order, so both must change together. resCode starts as "", but a null set later
     * is written and read back as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(signCount);
        dest.writeInt(buttonID);
        dest.writeString(resCode);
        dest.writeInt(needLoop);

    }
    /**
     * Builds through the implicit no-argument constructor, so the field defaults hold only until
     * the setters overwrite them with the parceled values.
     */
    public static final Creator<GetSignResponseEntity> CREATOR = new Creator<GetSignResponseEntity>() {
        @Override
        public GetSignResponseEntity createFromParcel(Parcel source) {
            GetSignResponseEntity getSignResponseEntity = new GetSignResponseEntity();
            getSignResponseEntity.setSignCount(source.readInt());
            getSignResponseEntity.setButtonID(source.readInt());
            getSignResponseEntity.setResCode(source.readString());
            getSignResponseEntity.setNeedLoop(source.readInt());
            return getSignResponseEntity;
        }

        @Override
        public GetSignResponseEntity[] newArray(int size) {
            return new GetSignResponseEntity[size];
        }
    };
}
