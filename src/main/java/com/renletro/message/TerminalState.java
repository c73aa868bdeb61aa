/*
 * Holds the state of one terminal session in memory: identifiers, reference numbers, amounts kept
 * as strings, byte buffers, counters and flags. Most of these are reached only through plain
 * setters and getters. The constructor opens the same private "term_file" preferences that
 * TerminalPrefs uses and keeps an editor, but none of the methods here read or write them. Every
 * value therefore lasts only as long as the object.
 */
package com.renletro.message;

import android.content.Context;
import android.content.SharedPreferences;

import java.math.BigInteger;
import java.util.HashMap;
import java.util.List;

public class TerminalState {

    private Context context;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;

    /**
     * These are plain ints: offline is 0 and online is 1. Nothing in this class ties them to
     * tradeMode or state.
     */
    public static int modeOffline = 0;
    public static int modeOnline = 1;

    private String customerName;
    private String customerPhone;
    private String merchantAddress;
    private String terminalAddress;

    /**
     * Identifiers are kept as strings with no format check, so leading zeros and padding are kept
     * exactly as given.
     */
    private String traceNo;
    private String authNo;
    private String refNo;
    private String voucherNo;
    private String reference;

    private int batchNo;

    private String authorizer;

    private String serialNo;
    private String sysRef;

    private String memo;
    private String receipt;
    private String merchantNo;
    private String terminalNo;
    private String customerMsg;
    private String bankMsg;
    private String orderNo = "";
    private String goodsNo;

    private String bankName;
    private String bankCode;

    private String operatorNo;

    private String customerMemo;
    private String bankCustomerMemo;

    private String tempRef;
    private String memoText;
    private byte[] tempBytes;
    private String tempText;
    private int tempIndex;

    /**
     * These amount fields start at "0", or "0.00" for the text ones, so they are never null before
     * a setter runs. Of them, only amountText has accessors.
     */
    private 	String  noteText = "";
    private 	  String limitText = "0.00";
    private String amountFen = "0";
    private 	  String feeAmount = "0";
    private 	  String tipAmount = "0";
    private 	  String hintText = "";
    private 	  String amountYuan = "0";
    private  	  String balanceAmount = "0";
    private String prefixCode;
    private 	  String amountText = "0.00";
    private  	  String discountAmount = "0";
    private int batchCount;
    private int channel;
    private byte[] rawData;
    private String goodsCodeDefault;
    private String padTen;
    private String padTwelve;
    /**
     * These buffers start null, so check them before reading their length.
     */
    private byte[] responseBytes = null;
    private byte[] requestBytes = null;
    private byte[] scriptBytes = null;

    private int timeoutSec;
    private int maxRetry;
    /**
     * These public buffers and statusCode are read and written directly, with no copying, so every
     * holder of this object sees the same arrays.
     */
    public byte[] pinBlock = null;
    public byte[] macData = null;
    public byte[] cardData = null;
    public byte[] track1Data = null;
    public byte[] track2Data = null;
    public byte statusCode = 0;

    public boolean debugMode = false;
    public boolean emvDone = false;

    private String sessionKey = "";
    private String issuerCode;
    private String panText;
    private String pinValue;
    private String expiryText;
    private String deviceCodeA;
    private String deviceCodeB;
    private String deviceCodeC;
    /**
     * The paging, line and record counters are public and start at zero. Nothing here keeps
     * pageIndex below pageCount or lineIndex below lineCount.
     */
    public int pageIndex = 0;
    public int pageSize = 0;
    public int pageCount = 0;

    public String lastError = "";


    private String pendingAuth;
    private String pendingTrace;

    public int lineCount = 0;
    public int lineWidth = 0;
    public int lineIndex = 0;

    public int recordCount = 0;

    private long startTime = 0;
    private BigInteger bigAmount = new BigInteger("0");

    private int cardIndex;

    private String goodsName;
    private boolean isTesting;
    private int minAmount;
    private int maxAmount;


    private byte[] rawDataUnused = null;
    private int stepIndex;

    /**
     * Three eight-character date strings with package-private access, so only classes in this
     * package can reach them.
     */
    String expDate = "00000000";
    String startDate = "00000000";
    String endDate = "00000000";


    private int level;
    private String traceCounter;

    /**
     * Stays null until setResultData runs, so getResultData may return null.
     */
    private TransactionRequest resultData = null;
    private List<String> tradeList = null;
    private boolean offlineFlag = false;
    /**
     * Starts as StoragePaths.flagOne (0x01). setFlags replaces the whole value and does not OR
     * bits in, so to add flagFour a caller passes flagOne | flagFour, giving 0x05.
     */
    private int flags = StoragePaths.flagOne;
    private boolean autoReversal = false;
    private byte[] challenge;
    private int retryCount = 0;
    private String cashierNo = "";
    private boolean printEnabled = false;
    private boolean signatureRequired = false;
    private boolean ecEnabled = false;
    /**
     * readyFlag starts true and printed starts false. isReadyFlag and isPrinted report them, and
     * no method here changes either one.
     */
    private boolean readyFlag = true;
    private boolean printed = false;
    /**
     * Starts at 1, the same value as modeOnline. Only a getter exposes it.
     */
    private int tradeMode = 1;

    /**
     * Uses the same file name and mode as TerminalPrefs, so both classes share one set of stored
     * keys. The editor is taken once and kept in a field.
     */
    public TerminalState(Context context) {
        super();
        this.context = context;
        // 指定操作SharedPreferences的名字
        prefs = this.context.getSharedPreferences("term_file",
                Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
    }

  /**
   * Stores any int with no range check. The state field is declared further down, which Java
   * allows.
   */
  public void setState(int state) {
        this.state = state;
    }

    public void setResultData(TransactionRequest resultData) {
        this.resultData = resultData;
    }


    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }


    public void setTradeList(List<String> tradeList) {
        this.tradeList = tradeList;
    }

    public void setOfflineFlag(boolean offlineFlag) {
        this.offlineFlag = offlineFlag;
    }

    /**
     * Copies the bytes, so later changes to the caller's array do not alter rawData, and null
     * clears it. For example, a 16-byte array becomes a new 16-byte array with equal contents.
     */
    public void setRawData(byte[] src) {
        if (src == null) {
            this.rawData = null;
        } else {
            this.rawData = new byte[src.length];
            System.arraycopy(src, 0, this.rawData, 0, src.length);
        }
    }

    /**
     * Starts at 0, the same value as modeOffline.
     */
    private int state = 0;

    public boolean isLocked() {
        return locked;
    }

    private boolean locked = false;

    public int getState() {

        return state;
    }


    public void setFlags(int flags) {
        this.flags = flags;
    }

    public void setAmountText(String amountText) {
        this.amountText = amountText;
    }

    public void setAutoReversal(boolean autoReversal) {
        this.autoReversal = autoReversal;
    }


    /**
     * Keeps the caller's array itself, unlike setRawData. Later changes to that array show through
     * getChallenge.
     */
    public void setChallenge(byte[] challenge) {
        this.challenge = challenge;
    }

    /**
     * Starts as an empty string, not null.
     */
    public String getSessionKey() {
        return sessionKey;
    }


    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public void setCashierNo(String cashierNo) {
        this.cashierNo = cashierNo;
    }

    public void setPrintEnabled(boolean printEnabled) {
        this.printEnabled = printEnabled;
    }

    public String getAmountText() {
        return amountText;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public void setSignatureRequired(boolean signatureRequired) {
        this.signatureRequired = signatureRequired;
    }

    public void setBatchNo(int batchNo) {
        this.batchNo = batchNo;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setMerchantNo(String merchantNo) {
        this.merchantNo = merchantNo;
    }

    public void setEcEnabled(boolean ecEnabled) {
        this.ecEnabled = ecEnabled;
    }

    public void setTimeoutSec(int timeoutSec) {
        this.timeoutSec = timeoutSec;
    }

    /**
     * Starts false, and only this getter reads it.
     */
    private boolean cardInserted = false;

    public boolean isCardInserted() {
        return cardInserted;
    }

    public void setTerminalNo(String terminalNo) {
        this.terminalNo = terminalNo;
    }

    public void setMaxRetry(int maxRetry) {
        this.maxRetry = maxRetry;
    }

    public String getMerchantNo() {
        return merchantNo;
    }

    public void setAuthorizer(String authorizer) {
        this.authorizer = authorizer;
    }




    public String getTerminalNo() {
        return terminalNo;
    }

    public void setReceipt(String receipt) {
        this.receipt = receipt;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }


    public boolean isOfflineFlag() {
        return offlineFlag;
    }

    public byte[] getChallenge() {
        return challenge;
    }

    public void setSerialNo(String serialNo) {
        this.serialNo = serialNo;
    }


    public boolean isAutoReversal() {
        return autoReversal;
    }

    public void setSysRef(String sysRef) {
        this.sysRef = sysRef;
    }

    public boolean isReadyFlag() {
        return readyFlag;
    }


    public void setReference(String reference) {
        this.reference = reference;
    }

    public String getReceipt() {
        return receipt;
    }

    /**
     * Starts as an empty string, and only this getter exposes it.
     */
    private String cardHolder = "";

    public String getCardHolder() {
        return cardHolder;
    }

    public int getBatchNo() {
        return batchNo;
    }

    public boolean isPrinted() {
        return printed;
    }

    public boolean isEcEnabled() {
        return ecEnabled;
    }



    public int getTradeMode() {
        return tradeMode;
    }

    public String getReference() {
        return reference;
    }

    public int getTimeoutSec() {
        return timeoutSec;
    }

    public int getMaxRetry() {
        return maxRetry;
    }

	/**
	 * Returns the stored reference, so changes made to that TransactionRequest's intent are seen
	 * by every holder.
	 */
	public TransactionRequest getResultData() {
		return resultData;
	}





}
