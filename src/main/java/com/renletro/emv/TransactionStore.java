package com.renletro.emv;

/**
 * Data of the transaction in progress (EmvManager.dataStore).
 */
public class TransactionStore {
    private String amount;
    private String cardNumber;
    private String cardOrg;
    private String balance;
    private int cardFlag;
    private String icResult;
    private byte[] issuerScript;
    private int nextMsg;
    private int resultCode;
    private String retCode;
    private int status;
    private String transSeq;
    private int transType;
    private byte subType;
    private byte[] terminalTransAttr;
    private boolean cashCollection;
    private boolean ecBusiness;
    private boolean ecSupport;
    private boolean forcedOnline;
    private boolean needAmt;
    private boolean quickPass;
    private boolean revoke;
    private boolean transfer;
    private boolean amtProcessed;
    private String cardBrand;
    private String cardSeqNo;
    private int channelFlag;
    private boolean eCashApproved;
    private int errCode;
    private String expireDate;
    private String expiry;
    private java.util.List<String> lastTenLogs;
    private String message;
    private boolean needMagCard;
    private String pan;
    private String panSeqNo;
    private int pinMode;
    private String pinPrompt;
    private String responseCode;
    private boolean supportEc;
    private byte[] track2;
    private byte[] trackData;
    private com.renletro.message.TransactionRequest transRequest;
    private String tvr;
    private String tsi;
    private final CardConfig cardConfig = new CardConfig();

    public String getAmount() { return amount; }
    public void setAmount(String v) { amount = v; }
    public String getCardNumber() { return cardNumber; }
    public void setCardNo(String v) { cardNumber = v; }
    public String getCardOrg() { return cardOrg; }
    public void setCardOrg(String v) { cardOrg = v; }
    public long getEcBalance() { return balance == null ? 0 : Long.parseLong(balance); }
    public void setBalance(String v) { balance = v; }
    /** The amount as the contactless flow reads it (the same value as getAmount). */
    public String getFlag() { return amount; }
    public void setFlag(String v) { amount = v; }
    /** Card kind flag (StoragePaths.flag*). */
    public int getCardFlag() { return cardFlag; }
    public void setFlag(int v) { cardFlag = v; }
    public String getIcResult() { return icResult; }
    public void setIcResult(String v) { icResult = v; }
    public byte[] getIssuerScript() { return issuerScript; }
    public void setIssuerScript(byte[] v) { issuerScript = v; }
    public int getNextMsg() { return nextMsg; }
    public void setNextMsg(int v) { nextMsg = v; }
    public String getPrintInfo() { return icResult; }
    public int getResultCode() { return resultCode; }
    public void setResultCode(int v) { resultCode = v; }
    public String getRetCode() { return retCode; }
    public void setRetCode(String v) { retCode = v; }
    public int getStatus() { return status; }
    public void setStatus(int v) { status = v; }
    public String getTransSeq() { return transSeq; }
    public void setTransSeq(String v) { transSeq = v; }
    public int getTransType() { return transType; }
    public int getTxnType() { return transType; }
    public void setTxnType(int v) { transType = v; }
    public void setTransType(int v) { transType = v; }
    public byte getSubType() { return subType; }
    public void setSubType(byte v) { subType = v; }
    public boolean hasTerminalTransAttr() { return terminalTransAttr != null; }
    public void setTerminalTransAttr(byte[] v) { terminalTransAttr = v; }
    public boolean isCashCollection() { return cashCollection; }
    public void setCashCollection(boolean v) { cashCollection = v; }
    public boolean isEcBusiness() { return ecBusiness; }
    public void setEcBusiness(boolean v) { ecBusiness = v; }
    public boolean isEcSupport() { return ecSupport; }
    public void setEcSupported(boolean v) { ecSupport = v; }
    public boolean isForcedOnline() { return forcedOnline; }
    public void setForceOnline(boolean v) { forcedOnline = v; }
    public boolean isNotForceOnline() { return !forcedOnline; }
    public boolean isNeedAmt() { return needAmt; }
    public void setNeedAmt(boolean v) { needAmt = v; }
    public boolean isQuickPass() { return quickPass; }
    public void setQuickPass(boolean v) { quickPass = v; }
    public boolean isRevoke() { return revoke; }
    public void setRevoke(boolean v) { revoke = v; }
    public boolean isTransfer() { return transfer; }
    public void setTransfer(boolean v) { transfer = v; }
    public boolean isAmtProcessed() { return amtProcessed; }
    public void setAmtProcessed(boolean v) { amtProcessed = v; }
    public String getCardBrand() { return cardBrand; }
    public void setCardBrand(String v) { cardBrand = v; }
    public String getCardSeqNo() { return cardSeqNo; }
    public void setCardSeqNo(String v) { cardSeqNo = v; }
    public int getChannelFlag() { return channelFlag; }
    public void setChannelFlag(int v) { channelFlag = v; }
    public boolean isECashApproved() { return eCashApproved; }
    public void setECashApproved(boolean v) { eCashApproved = v; }
    public int getErrCode() { return errCode; }
    public void setErrCode(int v) { errCode = v; }
    /** The result text: the error message, or "approval" - the same value as icResult and printInfo. */
    public String getErrorMessage() { return icResult; }
    public void setErrorMessage(String v) { icResult = v; }
    public String getExpireDate() { return expireDate; }
    public void setExpireDate(String v) { expireDate = v; }
    public String getExpiry() { return expiry; }
    public void setExpiry(String v) { expiry = v; }
    public java.util.List<String> getLastTenLogs() { return lastTenLogs; }
    public void setLastTenLogs(java.util.List<String> v) { lastTenLogs = v; }
    public String getMessage() { return message; }
    public void setMessage(String v) { message = v; }
    public boolean isNeedMagCard() { return needMagCard; }
    public void setNeedMagCard(boolean v) { needMagCard = v; }
    public String getPan() { return pan; }
    public void setPan(String v) { pan = v; }
    public String getPanSeqNo() { return panSeqNo; }
    public void setPanSeqNo(String v) { panSeqNo = v; }
    public int getPinMode() { return pinMode; }
    public void setPinMode(int v) { pinMode = v; }
    public String getPinPrompt() { return pinPrompt; }
    public void setPinPrompt(String v) { pinPrompt = v; }
    public String getResponseCode() { return responseCode; }
    public void setResponseCode(String v) { responseCode = v; }
    public boolean isSupportEc() { return supportEc; }
    public void setSupportEc(boolean v) { supportEc = v; }
    public byte[] getTrack2() { return track2; }
    public void setTrack2(byte[] v) { track2 = v; }
    public byte[] getTrackData() { return trackData; }
    public void setTrackData(byte[] v) { trackData = v; }
    public com.renletro.message.TransactionRequest getTransRequest() { return transRequest; }
    public void setTransRequest(com.renletro.message.TransactionRequest v) {
        transRequest = v;
        cardConfig.set(v.isMagneticAllowed(), v.isIcAllowed(), v.isContactlessAllowed());
    }
    public String getTvr() { return tvr; }
    public void setTvr(String v) { tvr = v; }
    public String getTsi() { return tsi; }
    public void setTsi(String v) { tsi = v; }
    public CardConfig getCardConfig() { return cardConfig; }

    /** Card readers the transaction may use. */
    public static class CardConfig {
        private boolean magCardUsed;
        private boolean icCardUsed;
        private boolean rfCardUsed;

        public boolean isMagCardUsed() { return magCardUsed; }
        public boolean isICCardUsed() { return icCardUsed; }
        public boolean isRFCardUsed() { return rfCardUsed; }

        public void set(boolean mag, boolean ic, boolean rf) {
            magCardUsed = mag;
            icCardUsed = ic;
            rfCardUsed = rf;
        }
    }
}
