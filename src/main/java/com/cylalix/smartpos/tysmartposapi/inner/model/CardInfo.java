/*
 * Carries card data across a Parcel: a status code plus eight strings for card number, expiry,
 * service code, three track values, a random number and a flow number. createFromParcel builds an
 * empty instance and fills it through the setters in exactly the order writeToParcel writes the
 * fields.
 */
package com.cylalix.smartpos.tysmartposapi.inner.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 卡片信息
 */
public class CardInfo implements Parcelable {

    public static final Creator<CardInfo> CREATOR = new Creator<CardInfo>() {
        @Override
        public CardInfo createFromParcel(Parcel source) {
            // The class declares no constructor, so this is the implicit default one.
            CardInfo cardInfo = new CardInfo();
            // The int comes first, then the eight strings. Strings carry no names in the parcel,
            // so reading any of them out of order would shift every later value into the wrong
            // field.
            cardInfo.setStatusCode(source.readInt());
            cardInfo.setCardNumber(source.readString());
            cardInfo.setExpiryDate(source.readString());
            cardInfo.setServiceCode(source.readString());
            // The three track values are kept as the strings they arrive as; nothing here decodes
            // them.
            cardInfo.setEncTrack1Ex(source.readString());
            cardInfo.setEncTrack2Ex(source.readString());
            cardInfo.setEncTrack3Ex(source.readString());
            cardInfo.setRandomNum(source.readString());
            cardInfo.setBatchFlowNum(source.readString());
            return cardInfo;
        }

        @Override
        public CardInfo[] newArray(int size) {
            return new CardInfo[size];
        }
    };

    private int statusCode;             //状态码
    private String cardNumber;          //卡号
    private String expiryDate;          //失效日期
    private String serviceCode;         //服务码
    private String encTrack1Ex;         //1磁道数据
    private String encTrack2Ex;         //2磁道数据
    private String encTrack3Ex;         //3磁道数据
    private String randomNum;           //随机数
    private String batchFlowNum;        //流水号

    /**
     * Returns 0 because no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public String getBatchFlowNum() {
        return batchFlowNum;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public String getEncTrack1Ex() {
        return encTrack1Ex;
    }

    public String getEncTrack2Ex() {
        return encTrack2Ex;
    }

    public String getEncTrack3Ex() {
        return encTrack3Ex;
    }

    public String getExpiryDate() {
        return expiryDate;
    }

    public String getRandomNum() {
        return randomNum;
    }

    public String getServiceCode() {
        return serviceCode;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setBatchFlowNum(String batchFlowNum) {
        this.batchFlowNum = batchFlowNum;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public void setEncTrack1Ex(String encTrack1Ex) {
        this.encTrack1Ex = encTrack1Ex;
    }

    public void setEncTrack2Ex(String encTrack2Ex) {
        this.encTrack2Ex = encTrack2Ex;
    }

    public void setEncTrack3Ex(String encTrack3Ex) {
        this.encTrack3Ex = encTrack3Ex;
    }

    public void setExpiryDate(String expiryDate) {
        this.expiryDate = expiryDate;
    }

    public void setRandomNum(String randomNum) {
        this.randomNum = randomNum;
    }

    public void setServiceCode(String serviceCode) {
        this.serviceCode = serviceCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Same sequence as createFromParcel: statusCode, cardNumber, expiryDate, serviceCode, the
        // three track strings, randomNum, batchFlowNum. A field added here must be added to the
        // reader at the same position.
        dest.writeInt(statusCode);
        dest.writeString(cardNumber);
        dest.writeString(expiryDate);
        dest.writeString(serviceCode);
        dest.writeString(encTrack1Ex);
        dest.writeString(encTrack2Ex);
        dest.writeString(encTrack3Ex);
        dest.writeString(randomNum);
        dest.writeString(batchFlowNum);
    }
}
