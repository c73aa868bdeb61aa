package com.cylalix.smartpos.tysmartposapi.modules.cardreader;

/**
 * Card read by CardReaderDevice: cardType "01" magnetic, "02" IC, "03" RF; responseCode "00" ok, "01" fail
 * with responseStatus giving the reason; the tracks stay encrypted by the security chip.
 */
public class CardInfo {
    private String cardNo;
    private String cardValidThru;
    private String encTrack1;
    private String encTrack2;
    private String encTrack3;
    private String responseCode;
    private String responseStatus;
    private String serviceCode;
    private String cardType;
    private String icData55;
    private String cardSequence;
    private String cardHolderName;
    private int cardStatus;

    public String getCardNo() { return cardNo; }
    public void setCardNo(String cardNo) { this.cardNo = cardNo; }
    public String getCardValidThru() { return cardValidThru; }
    public void setCardValidThru(String cardValidThru) { this.cardValidThru = cardValidThru; }
    public String getEncTrack1() { return encTrack1; }
    public void setEncTrack1(String encTrack1) { this.encTrack1 = encTrack1; }
    public String getEncTrack2() { return encTrack2; }
    public void setEncTrack2(String encTrack2) { this.encTrack2 = encTrack2; }
    public String getEncTrack3() { return encTrack3; }
    public void setEncTrack3(String encTrack3) { this.encTrack3 = encTrack3; }
    public String getResponseCode() { return responseCode; }
    public void setResponseCode(String responseCode) { this.responseCode = responseCode; }
    public String getResponseStatus() { return responseStatus; }
    public void setResponseStatus(String responseStatus) { this.responseStatus = responseStatus; }
    public String getServiceCode() { return serviceCode; }
    public void setServiceCode(String serviceCode) { this.serviceCode = serviceCode; }
    public String getCardType() { return cardType; }
    public void setCardType(String cardType) { this.cardType = cardType; }
    public String getIcData55() { return icData55; }
    public void setIcData55(String icData55) { this.icData55 = icData55; }
    public String getCardSequence() { return cardSequence; }
    public void setCardSequence(String cardSequence) { this.cardSequence = cardSequence; }
    public String getCardHolderName() { return cardHolderName; }
    public void setCardHolderName(String cardHolderName) { this.cardHolderName = cardHolderName; }
    public int getCardStatus() { return cardStatus; }
    public void setCardStatus(int cardStatus) { this.cardStatus = cardStatus; }

    @Override
    public String toString() {
        return "CardInfo{cardType=" + cardType + ", cardNo=" + cardNo + ", validThru=" + cardValidThru
                + ", responseCode=" + responseCode + ", responseStatus=" + responseStatus + "}";
    }
}
