/*
 * Connects the card reader device interface to a lower-level card reader helper and an EMV helper.
 * It covers magnetic stripe, contact IC, contactless RF, PSAM slots, and Mifare-style block, page
 * and value operations. Most methods check their arguments (returning 2 on bad input), forward the
 * call to the helper, and map its answer: status 36864 becomes 0, other statuses pass through, and
 * a missing response gives 1. Card searching is split between a polling thread and asynchronous
 * callbacks. startSearchCard or readCardInfo resets the shared flags and mCardInfo, installs a
 * MyCardSearchedListener and opens the reader. It then sleeps in 10 ms steps until a callback sets
 * mCardFound, the timeout passes, or a cancel method sets mIsReadCardCanceled. readCardInfo then
 * reads the found card, running the EMV process for IC and RF cards, and reports the outcome as
 * response code and status strings in the shared CardInfo.
 */
package com.cylalix.smartpos.tysmartposapi.impl;

import android.os.SystemClock;

import com.cylalix.smartpos.tysmartposapi.OperationResult;
import com.cylalix.smartpos.tysmartposapi.base.BasePos;
import com.cylalix.smartpos.tysmartposapi.ccid.listener.TYCardSearchedListener;
import com.cylalix.smartpos.tysmartposapi.inner.helper.CardReaderHelper;
import com.cylalix.smartpos.tysmartposapi.inner.helper.EmvHelper;
import com.cylalix.smartpos.tysmartposapi.inner.model.CommandResponseData;
import com.cylalix.smartpos.tysmartposapi.modules.cardreader.CardInfo;
import com.cylalix.smartpos.tysmartposapi.modules.cardreader.CardReaderDevice;
import com.cylalix.smartpos.tysmartposapi.modules.cardreader.CardReaderListener;
import com.cylalix.smartpos.tysmartposapi.utils.GPMethods;
import com.cylalix.smartpos.tysmartposapi.utils.TYLog;

import java.util.Arrays;
import java.util.Locale;

public class CardReaderDeviceImpl extends BasePos implements CardReaderDevice {

    /**
     * Lazily created single instance, so every caller shares the same flags, helpers and
     * mCardInfo.
     */
    private static CardReaderDeviceImpl cardReaderDevice;
    /**
     * Set once in the constructor; every method still null-checks it and falls back to status 1 or
     * an untouched result when it is absent.
     */
    private final CardReaderHelper mCardReaderHelper;
    private final EmvHelper mEmvHelper;
    private final String TAG = "CardReaderDeviceImpl";
    /**
     * These three channel switches are used only by readCardInfo, both to open and to close the
     * reader; setReadCardConfig changes them, while startSearchCard takes its own flags instead.
     * All start enabled.
     */
    private boolean mAllowMsr = true;
    private boolean mAllowIc = true;
    private boolean mAllowRf = true;
    /**
     * Polled by both wait loops. Set by cancelReadCard, stopSearchCard and readCardInfo around
     * closing the reader, and cleared just before a wait begins.
     */
    private boolean mIsReadCardCanceled = false;
    /**
     * Set by the first callback of MyCardSearchedListener under cardDetectLock and reset to false
     * at the start of each search; the wait loops end when they see it true.
     */
    private boolean mCardFound = false;
    /**
     * Result for the current search. A fresh object is made at each search start, the callbacks
     * give it card type and status, and readCardInfo or getMagCardData then fill in card data and
     * response codes.
     */
    private CardInfo mCardInfo;

    /**
     * Monitor shared by the three callbacks, so if two channels report a card at nearly the same
     * time only the first sets the type and closes the other channels.
     */
    private final Object cardDetectLock = new Object();

    /**
     * Binds both helpers to the device and terminal APIs supplied by BasePos; the EMV helper also
     * receives the context.
     */
    private CardReaderDeviceImpl() {
        mCardReaderHelper = CardReaderHelper.getInstance(getDeviceApi(), getTerminalApi());
        mEmvHelper = EmvHelper.getInstance(getDeviceApi(), getTerminalApi(), getContext());
    }

    /**
     * 获取本实例，单例模式。
     */
    public static CardReaderDeviceImpl getInstance() {
        // The first check avoids taking the class lock once the instance exists; the second,
        // inside the lock, stops two threads that both saw null from each creating an instance.
        if (cardReaderDevice == null) {
            synchronized (CardReaderDeviceImpl.class) {
                if (cardReaderDevice == null) {
                    cardReaderDevice = new CardReaderDeviceImpl();
                }
            }
        }
        return cardReaderDevice;
    }

    /**
     * Helper status 36864 maps to 0, any other status is returned as is, and no response returns
     * 1.
     */
    @Override
    public int active() {
        CommandResponseData response = null;
        if (mCardReaderHelper != null) {
            response = mCardReaderHelper.active();
        }
        if (response != null) {
            int statusCode = response.getStatusCode();
            if (statusCode == 36864) {
                return 0;
            } else {
                return statusCode;
            }
        } else {
            return 1;
        }

    }

    /**
     * Sets the cancel flag before closing all three channels so that a wait loop in
     * startSearchCard or readCardInfo ends with its cancel result. Returns false only if closing
     * throws; with no helper it returns true without setting the flag.
     */
    @Override
    public boolean cancelReadCard() {
        try {
            if (mCardReaderHelper != null) {
                mIsReadCardCanceled = true;
                mCardReaderHelper.closeReader(true, true, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Only slots 1, 2 and 3 are accepted; any other slot returns 2 without touching the helper.
     * Otherwise the status starts at 1 and is replaced by the helper's, with 36864 mapped to 0.
     */
    @Override
    public int closePSAMCard(int slot) {

        int statusCode = 1;
        if (slot != 1 && slot != 2 && slot != 3) {
            TYLog.e(TAG, "closePSAMCard params error !");
            statusCode = 2;
            return statusCode;
        }
        CommandResponseData response = null;
        if (mCardReaderHelper != null) {
            response = mCardReaderHelper.closePSAMCard(slot);
        }
        if (null != response) {
            statusCode = response.getStatusCode();
            if (statusCode == 36864) {
                statusCode = 0;
            }
        }

        return statusCode;
    }

    /**
     * A negative sector, block or value returns 2 before the helper is called, so a value of zero
     * still reaches it. Example: decreaseValue(1, 2, 10) forwards all three numbers, and a helper
     * status of 36864 comes back as 0.
     */
    @Override
    public int decreaseValue(int sectorIndex, int blockOfSector, int value) {

        int statusCode = 1;
        if (sectorIndex < 0 || blockOfSector < 0 || value < 0) {
            TYLog.e(TAG, "decreaseValue params error !");
            statusCode = 2;
            return statusCode;
        }
        CommandResponseData response = null;
        if (mCardReaderHelper != null) {
            response = mCardReaderHelper.decreaseValue(sectorIndex, blockOfSector, value);
        }
        if (response != null) {
            statusCode = response.getStatusCode();
            if (statusCode == 36864) {
                statusCode = 0;
            }
        }

        return statusCode;
    }

    /**
     * Fills the CardInfo left by the most recent search instead of a new one, so the returned
     * object keeps that search's card type. The optional first argument reaches the helper as a
     * string: a String as is, a byte[] converted to hex, anything else as null.
     */
    @Override
    public CardInfo getMagCardData(Object... args) {
        String encTrack2 = null;
        if (null != args && args.length > 0) {
            if (args[0] instanceof String) {
                encTrack2 = (String) args[0];
            } else if (args[0] instanceof byte[]) {
                encTrack2 = GPMethods.bytesToHexString((byte[]) args[0]);
            }
        }

        com.cylalix.smartpos.tysmartposapi.inner.model.CardInfo deviceCardInfo = null;
        if (mCardReaderHelper != null) {
            deviceCardInfo = mCardReaderHelper.subCommonGetMscData(encTrack2, (byte) 0);
        }
        // Success needs both a helper result and a card number; it sets code and status to 00 and
        // copies number, expiry, the three encrypted tracks and service code. Otherwise code 01
        // with status 04 is set and the card fields are left unchanged.
        if (null != deviceCardInfo && null != deviceCardInfo.getCardNumber()) {
            TYLog.e(TAG, "成功获取磁条卡数据");
            mCardInfo.setCardNo(deviceCardInfo.getCardNumber());
            mCardInfo.setCardValidThru(deviceCardInfo.getExpiryDate());
            mCardInfo.setEncTrack1(deviceCardInfo.getEncTrack1Ex());
            mCardInfo.setEncTrack2(deviceCardInfo.getEncTrack2Ex());
            mCardInfo.setEncTrack3(deviceCardInfo.getEncTrack3Ex());
            mCardInfo.setResponseCode("00");
            mCardInfo.setResponseStatus("00");
            mCardInfo.setServiceCode(deviceCardInfo.getServiceCode());
        } else {
            TYLog.e(TAG, "磁条卡信息读取失败");
            mCardInfo.setResponseCode("01");
            mCardInfo.setResponseStatus("04");
        }

        return mCardInfo;
    }

    /**
     * Same status mapping as active: 36864 to 0, other statuses unchanged, 1 without a response.
     */
    @Override
    public int halt() {
        CommandResponseData response = null;
        if (mCardReaderHelper != null) {
            response = mCardReaderHelper.halt();
        }
        if (response != null) {
            int statusCode = response.getStatusCode();
            if (statusCode == 36864) {
                statusCode = 0;
            }
            return statusCode;
        } else {
            return 1;
        }
    }

    /**
     * Mirror of decreaseValue: negative arguments give 2, a zero value is forwarded, and 36864
     * maps to 0.
     */
    @Override
    public int increaseValue(int sectorIndex, int blockOfSector, int value) {
        int statusCode = 1;
        if (sectorIndex < 0 || blockOfSector < 0 || value < 0) {
            TYLog.e(TAG, "increaseValue params error !");
            statusCode = 2;
            return statusCode;
        }
        CommandResponseData response = null;
        if (mCardReaderHelper != null) {
            response = mCardReaderHelper.increaseValue(sectorIndex, blockOfSector, value);
        }
        if (null != response) {
            statusCode = response.getStatusCode();
            if (statusCode == 36864) {
                statusCode = 0;
            }
        }
        return statusCode;
    }

    /**
     * The presence query is asked once; only if that answer has status 0x6a81 is it repeated,
     * after opening just the IC channel (second openReader flag), and that channel is closed again
     * afterwards. The retried answer decides the result.
     */
    @Override
    public int isCardExists() {
        CommandResponseData response = null;
        if (mCardReaderHelper != null) {
            response = mCardReaderHelper.isCardExists();
            if (null != response && response.getStatusCode() == 0x6a81) {
                mCardReaderHelper.openReader(false, true, false);
                response = mCardReaderHelper.isCardExists();
                mCardReaderHelper.closeReader(false, true, false);
            }
        }
        int statusCode;
        if (response != null) {
            statusCode = response.getStatusCode();
            if (statusCode == 36864) {
                return 0;
            } else {
                return statusCode;
            }
        } else {
            return 1;
        }
    }

    /**
     * Opens only the RF channel (third flag), reads the RF ATR and closes the channel again,
     * whatever the answer was, so an RF search started elsewhere loses that channel.
     */
    @Override
    public int isRfCardExists() {
        CommandResponseData response = null;
        if (mCardReaderHelper != null) {
            mCardReaderHelper.openReader(false, false, true);
            response = mCardReaderHelper.getRfCardATR();
            mCardReaderHelper.closeReader(false, false, true);
        }
        int statusCode;
        if (response != null) {
            statusCode = response.getStatusCode();
            if (statusCode == 36864) {
                return 0;
            } else {
                return statusCode;
            }
        } else {
            return 1;
        }

    }

    /**
     * Same slot check as closePSAMCard: anything outside 1 to 3 returns 2, otherwise the helper
     * status is mapped with 36864 becoming 0.
     */
    @Override
    public int openPSAMCard(int slot) {
        int statusCode = 1;
        if (slot != 1 && slot != 2 && slot != 3) {
            TYLog.e(TAG, "openPSAMCard param error !");
            statusCode = 2;
            return statusCode;
        }
        CommandResponseData response = null;
        if (mCardReaderHelper != null) {
            response = mCardReaderHelper.openPSAMCard(slot);
        }
        if (null != response) {
            statusCode = response.getStatusCode();
            if (statusCode == 36864) {
                statusCode = 0;
            }
        }
        return statusCode;
    }

    /**
     * Same status mapping as active and halt.
     */
    @Override
    public int powerOff() {
        CommandResponseData response = null;
        if (mCardReaderHelper != null) {
            response = mCardReaderHelper.powerOff();
        }
        if (response != null) {
            int statusCode = response.getStatusCode();
            if (statusCode == 36864) {
                statusCode = 0;
            }
            return statusCode;
        } else {
            return 1;
        }
    }

    /**
     * On status 36864 the result carries 0 and the ATR string from the response. Another status is
     * copied without data, and a missing response returns the new OperationResult untouched.
     */
    @Override
    public OperationResult powerOn() {
        OperationResult operationResult = new OperationResult();
        CommandResponseData response = null;
        if (mCardReaderHelper != null) {
            response = mCardReaderHelper.powerOn();
        }
        if (response != null) {
            int statusCode = response.getStatusCode();
            if (statusCode == 36864) {
                String atr = (String) response.getData();
                TYLog.d(TAG, "atr = " + atr);
                operationResult.setStatusCode(0);
                operationResult.setData(atr);
            } else {
                operationResult.setStatusCode(statusCode);
            }
        }
        return operationResult;
    }

    /**
     * Unlike the transmit methods, the helper status is copied unchanged, so a status of 36864
     * reaches the caller as 36864 rather than 0, together with the data string. Negative indexes
     * give 2.
     */
    @Override
    public OperationResult readBlock(int sectorIdx, int blockOfSector) {
        OperationResult operationResult = new OperationResult();
        if (sectorIdx < 0 || blockOfSector < 0) {
            TYLog.e(TAG, "readBlock params error !");
            operationResult.setStatusCode(2);
            return operationResult;
        }
        CommandResponseData response = null;
        if (mCardReaderHelper != null) {
            response = mCardReaderHelper.readBlock(sectorIdx, blockOfSector);
        }
        if (response != null) {
            operationResult.setStatusCode(response.getStatusCode());
            operationResult.setData((String) response.getData());
        }
        return operationResult;
    }

    /**
     * Delegates to readCardInfo, which is synchronized, so concurrent readCard calls run one after
     * another on this shared instance.
     */
    @Override
    public CardInfo readCard(String amt, String tradeTime, byte tradeType, byte timeout, CardReaderListener listener, Object... args) {
        return readCardInfo(amt, tradeTime, tradeType, timeout, listener, args);
    }

    /**
     * Same raw pass-through of status and data as readBlock, addressed by page; a negative page
     * gives 2.
     */
    @Override
    public OperationResult readMifareUltralightCard(int iPage) {
        OperationResult operationResult = new OperationResult();
        if (iPage < 0) {
            TYLog.e(TAG, "readMifareUltralightCard params error !");
            operationResult.setStatusCode(2);
            return operationResult;
        }
        CommandResponseData response = null;
        if (mCardReaderHelper != null) {
            response = mCardReaderHelper.readMifareUltralightCard(iPage);
        }
        if (response != null) {
            operationResult.setStatusCode(response.getStatusCode());
            operationResult.setData((String) response.getData());
        }
        return operationResult;
    }

    /**
     * Raw pass-through like readBlock: the helper's status and data string are copied without
     * mapping 36864 to 0.
     */
    @Override
    public OperationResult readValue(int sectorIdx, int blockOfSector) {
        OperationResult operationResult = new OperationResult();
        if (sectorIdx < 0 || blockOfSector < 0) {
            TYLog.e(TAG, "readValue params error !");
            operationResult.setStatusCode(2);
            return operationResult;
        }
        CommandResponseData response = null;
        if (mCardReaderHelper != null) {
            response = mCardReaderHelper.readValue(sectorIdx, blockOfSector);
        }
        if (response != null) {
            operationResult.setStatusCode(response.getStatusCode());
            operationResult.setData((String) response.getData());
        }

        return operationResult;
    }

    /**
     * Only stores the flags; they take effect at the next readCard, whose readCardInfo opens and
     * later closes the reader with them.
     */
    @Override
    public void setReadCardConfig(boolean allowMsr, boolean allowIc, boolean allowRf) {
        mAllowMsr = allowMsr;
        mAllowIc = allowIc;
        mAllowRf = allowRf;
    }

    /**
     * Blocking search that returns an int code instead of a CardInfo. It resets mCardInfo and both
     * flags, installs a fresh listener, opens the channels named by its own arguments and polls
     * every 10 ms. It returns 48 on timeout, 64 on cancel, or the checkCardStatus code for the
     * found card.
     */
    @Override
    public int startSearchCard(boolean allowMsr, boolean allowIc, boolean allowRf, int timeout) {
        mCardInfo = new CardInfo();
        if (null != mCardReaderHelper) {
            mCardReaderHelper.setCardSearchedListener(new MyCardSearchedListener());
        }
        mCardFound = false;
        mIsReadCardCanceled = false;
        if (mCardReaderHelper != null) {
            mCardReaderHelper.openReader(allowMsr, allowIc, allowRf);
        }
        // elapsedRealtime is monotonic, so wall-clock changes during the wait do not shorten or
        // stretch the timeout.
        long startReadCardTime = SystemClock.elapsedRealtime();
        long nowReadCardTime;
        while (true) {
            nowReadCardTime = SystemClock.elapsedRealtime();
            // Timeout is in seconds; zero or less disables it, so the loop runs until a card is
            // found or the search is canceled. Example: timeout 5 returns 48 once 5000 ms have
            // passed.
            if (timeout > 0 && (nowReadCardTime - startReadCardTime) >= (timeout * 1000)) {
                //刷卡超时
                return 48;
            }
            // Tested after the timeout, so a card reported in the same poll as the deadline still
            // gives 48.
            if (mCardFound) {
                return checkCardStatus(mCardInfo.getCardType(), mCardInfo.getCardStatus());
            }
            if (mIsReadCardCanceled) {
                return 64;
            }
            // An interrupt only cuts one sleep short; the loop keeps polling.
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Marks the search canceled and closes all three channels; returns 0 only when closeReader
     * reports success, and 1 if it fails or no helper exists.
     */
    @Override
    public int stopSearchCard() {
        mIsReadCardCanceled = true;
        boolean closeRet = false;
        if (null != mCardReaderHelper) {
            closeRet = mCardReaderHelper.closeReader(true, true, true);
        }
        if (closeRet) {
            return 0;
        }
        return 1;
    }

    /**
     * A null or empty command returns 2. On status 36864 the result carries 0 and the response
     * data string; other statuses are returned without data, and no response leaves the result
     * untouched.
     */
    @Override
    public OperationResult transmitIC(byte[] bApduCmd) {

        OperationResult operationResult = new OperationResult();
        if (null == bApduCmd || bApduCmd.length == 0) {
            operationResult.setStatusCode(2);
            return operationResult;
        }
        CommandResponseData response = null;
        if (mCardReaderHelper != null) {
            response = mCardReaderHelper.transmitIC(bApduCmd);
        }
        if (null != response) {
            int statusCode = response.getStatusCode();
            if (statusCode == 36864) {
                operationResult.setStatusCode(0);
                operationResult.setData((String) response.getData());
            } else {
                operationResult.setStatusCode(statusCode);
            }
        }
        return operationResult;
    }

    /**
     * Combines the slot check of openPSAMCard with the empty-command check of transmitIC; either
     * failure returns 2 before the helper is called.
     */
    @Override
    public OperationResult transmitPSAM(int slot, byte[] bApduCmd) {
        OperationResult operationResult = new OperationResult();
        if (((slot != 1) && (slot != 2) && (slot != 3)) || (null == bApduCmd) || (bApduCmd.length == 0)) {
            TYLog.e(TAG, "closePSAMCard params error !");
            operationResult.setStatusCode(2);
            return operationResult;
        }
        CommandResponseData response = null;
        if (mCardReaderHelper != null) {
            response = mCardReaderHelper.transmitPSAM(slot, bApduCmd);
        }
        if (null != response) {
            int statusCode = response.getStatusCode();
            if (statusCode == 36864) {
                operationResult.setStatusCode(0);
                operationResult.setData((String) response.getData());
            } else {
                operationResult.setStatusCode(statusCode);
            }
        }
        return operationResult;
    }

    /**
     * Same checks and mapping as transmitIC, sent through the helper's RF path.
     */
    @Override
    public OperationResult transmitRF(byte[] bApduCmd) {

        OperationResult operationResult = new OperationResult();
        if (null == bApduCmd || bApduCmd.length == 0) {
            operationResult.setStatusCode(2);
            return operationResult;
        }
        CommandResponseData response = null;
        if (mCardReaderHelper != null) {
            response = mCardReaderHelper.transmitRF(bApduCmd);
        }
        if (null != response) {
            int statusCode = response.getStatusCode();
            if (statusCode == 36864) {
                operationResult.setStatusCode(0);
                operationResult.setData((String) response.getData());
            } else {
                operationResult.setStatusCode(statusCode);
            }
        }
        return operationResult;
    }

    /**
     * Key A is selected by passing 0 as the helper's last argument, and verifyKeyB passes 1. A
     * negative sector or a null or empty key returns 2.
     */
    @Override
    public int verifyKeyA(int iSectorIdx, byte[] bPasswd) {
        int statusCode = 1;
        if (iSectorIdx < 0 || null == bPasswd || bPasswd.length == 0) {
            TYLog.e(TAG, "verifyKeyA params error !");
            statusCode = 2;
            return statusCode;
        }
        CommandResponseData response = null;
        if (mCardReaderHelper != null) {
            response = mCardReaderHelper.verifyKey(iSectorIdx, bPasswd, 0);
        }
        if (null != response) {
            statusCode = response.getStatusCode();
            if (statusCode == 36864) {
                statusCode = 0;
            }
        }
        return statusCode;
    }

    /**
     * Same checks and mapping as verifyKeyA but with 1 as the last helper argument; each branch
     * returns directly instead of updating a default.
     */
    @Override
    public int verifyKeyB(int iSectorIdx, byte[] bPasswd) {
        int statusCode;
        if (iSectorIdx < 0 || null == bPasswd || bPasswd.length == 0) {
            TYLog.e(TAG, "verifyKeyA params error !");
            statusCode = 2;
            return statusCode;
        }
        CommandResponseData response = null;
        if (mCardReaderHelper != null) {
            response = mCardReaderHelper.verifyKey(iSectorIdx, bPasswd, 1);
        }
        if (response != null) {
            statusCode = response.getStatusCode();
            if (statusCode == 36864) {
                return 0;
            } else {
                return statusCode;
            }
        } else {
            return 1;
        }

    }

    /**
     * Negative indexes or a null or empty buffer return 2; the buffer length is not checked
     * further here.
     */
    @Override
    public int writeBlock(int sectorIdx, int blockIdx, byte[] buffer) {
        int statusCode = 1;
        if (sectorIdx < 0 || blockIdx < 0 || null == buffer || buffer.length == 0) {
            TYLog.e(TAG, "writeBlock params error !");
            statusCode = 2;
            return statusCode;
        }
        CommandResponseData response = null;
        if (mCardReaderHelper != null) {
            response = mCardReaderHelper.writeBlock(sectorIdx, blockIdx, buffer);
        }
        if (null != response) {
            statusCode = response.getStatusCode();
            if (statusCode == 36864) {
                statusCode = 0;
            }
        }
        return statusCode;
    }

    /**
     * Negative page or null or empty data returns 2; otherwise 36864 maps to 0, and no response
     * keeps 1.
     */
    @Override
    public int writeMifareUltralightCard(int iPage, byte[] bData) {
        int statusCode = 1;
        if (iPage < 0 || null == bData || bData.length == 0) {
            TYLog.e(TAG, "writeMifareUltralightCard params error !");
            statusCode = 2;
            return statusCode;
        }
        CommandResponseData response = null;
        if (mCardReaderHelper != null) {
            response = mCardReaderHelper.writeMifareUltralightCard(iPage, bData);
        }
        if (null != response) {
            statusCode = response.getStatusCode();
            if (statusCode == 36864) {
                statusCode = 0;
            }
        }
        return statusCode;
    }

    /**
     * The value is passed as a byte array; negative indexes or a null or empty array return 2.
     */
    @Override
    public int writeValue(int sectorIdx, int blockIdx, byte[] money) {
        int statusCode = 1;
        if (sectorIdx < 0 || blockIdx < 0 || null == money || money.length == 0) {
            TYLog.e(TAG, "writeValue params error !");
            statusCode = 2;
            return statusCode;
        }
        CommandResponseData response = null;
        if (mCardReaderHelper != null) {
            response = mCardReaderHelper.writeValue(sectorIdx, blockIdx, money);
        }
        if (null != response) {
            statusCode = response.getStatusCode();
            if (statusCode == 36864) {
                statusCode = 0;
            }
        }
        return statusCode;
    }

    /**
     * Maps the found card's type and its status modulo 16 to startSearchCard's return code. Type
     * 02 gives 17, 16 or 18 for remainders 0, 1 and 3; type 03 gives 33 or 32 for remainders 0 and
     * 2. Type 01, other remainders and other types give 0. Example: type 02 with status 33 leaves
     * remainder 1 and returns 16.
     */
    private int checkCardStatus(String cardType, int cardStatus) {
        int statusCode = 0;
        if ("01".equals(cardType)) {
        }
        if ("02".equals(cardType)) {
            if (cardStatus % 16 == 0) {
                statusCode = 17;
            }
            if (cardStatus % 16 == 1) {
                statusCode = 16;
            }
            if (cardStatus % 16 == 3) {
                statusCode = 18;
            }
        }
        if ("03".equals(cardType)) {
            if (cardStatus % 16 == 0) {
                statusCode = 33;
            }
            if (cardStatus % 16 == 2) {
                statusCode = 32;
            }
        }
        return statusCode;
    }

    /**
     * Closes channels directly through the device API rather than through the helper. The argument
     * order is IC, RF, MAG, unlike the helper's MSR, IC, RF order. Does nothing when no device API
     * is available.
     */
    private void closeChannel(boolean closeIC, boolean closeRF, boolean closeMAG) {
        if (null != getDeviceApi()) {
            if (closeIC) {
                TYLog.i(TAG, "Close IC");
                getDeviceApi().closeIC();
            }
            if (closeRF) {
                TYLog.i(TAG, "Close RF");
                getDeviceApi().closeNFC();
            }
            if (closeMAG) {
                TYLog.i(TAG, "Close MAG");
                getDeviceApi().closeMsc();
            }
        }
    }

    /**
     * Full card read behind readCard. Besides the two input checks, each outcome sets code 01 with
     * a status and calls listener.onReadCard: 08 reader not opened, 01 timeout, 02 canceled, 03 no
     * card type, 04 stripe read failed, 05 EMV failed, 09 no wait condition held, 10 exception.
     * Success sets 00/00.
     */
    private synchronized CardInfo readCardInfo(String amt, String tradeTime, byte tradeType, byte timeout, CardReaderListener listener, Object... args) {

        mCardInfo = new CardInfo();

        // Input errors return at once without calling the listener: an amount longer than 12
        // characters gives status 06.
        if (amt.length() > 12) {
            TYLog.e(TAG, "传入的交易金额长度不对！");
            mCardInfo.setResponseCode("01");
            mCardInfo.setResponseStatus("06");
            return mCardInfo;
        }
        // The trade time must be exactly 14 characters, otherwise status 07 is returned.
        if (tradeTime.length() != 14) {
            TYLog.e(TAG, "传入的交易时间不对！");
            mCardInfo.setResponseCode("01");
            mCardInfo.setResponseStatus("07");
            return mCardInfo;
        }
        try {

            // mCardFound is cleared so a detection from an earlier search cannot end this wait.
            // The cancel flag is set before closing so any other loop still polling it stops.
            mCardFound = false;
            mIsReadCardCanceled = true;
            if (mCardReaderHelper != null) {
                mCardReaderHelper.closeReader(mAllowMsr, mAllowIc, mAllowRf);
            }
            // A fresh listener is installed before opening so detections during this search reach
            // the callbacks below.
            if (null != mCardReaderHelper) {
                mCardReaderHelper.setCardSearchedListener(new MyCardSearchedListener());
            }
            boolean openReaderRet = true;
            if (mCardReaderHelper != null) {
                openReaderRet = mCardReaderHelper.openReader(mAllowMsr, mAllowIc, mAllowRf);
            }
            if (!openReaderRet) {
                mCardInfo.setResponseCode("01");
                mCardInfo.setResponseStatus("08");
                if (null != listener) {
                    listener.onReadCard(mCardInfo);
                }
                return mCardInfo;
            }
            // Cleared just before waiting, so from here cancelReadCard or stopSearchCard can end
            // the loop.
            mIsReadCardCanceled = false;
            long start = System.currentTimeMillis();
            boolean isOutTime = false;
            // The timeout is a byte in seconds, so at most 127; 30 gives 30000 ms. Zero or less
            // ends the wait after at most one 10 ms sleep, unlike startSearchCard, where it means
            // no limit.
            long outTime = timeout * 1000;
            while (!isOutTime && !mCardFound && !mIsReadCardCanceled) {
                //判断寻卡是否超时
                if ((System.currentTimeMillis() - start) > outTime) {
                    isOutTime = true;
                } else {
                    Thread.sleep(10);
                }
            }
            // Exit reasons are tested in the order timeout, cancel, found, so a card reported in
            // the same poll as the deadline is still handled as a timeout.
            if (isOutTime) {

                TYLog.e(TAG, "刷卡超时");
                mCardInfo.setResponseCode("01");
                mCardInfo.setResponseStatus("01");
                if (null != listener) {
                    listener.onReadCard(mCardInfo);
                }
            } else if (mIsReadCardCanceled) {//刷卡取消
                TYLog.e(TAG, "刷卡取消");
                mCardInfo.setResponseCode("01");
                mCardInfo.setResponseStatus("02");
                if (null != listener) {
                    listener.onReadCard(mCardInfo);
                }

                // 寻到了卡
            } else if (mCardFound) {
                String rfProtocol = null;
                // The optional first argument is read as in getMagCardData and later given to both
                // the stripe read and the track 2 encryption.
                if (args != null && args.length > 0) {
                    if (args[0] instanceof String) {
                        rfProtocol = (String) args[0];
                    } else if (args[0] instanceof byte[]) {
                        rfProtocol = GPMethods.bytesToHexString((byte[]) args[0]);
                    }
                }

                // Type comes from the callbacks: 01 stripe, 02 contact IC, 03 contactless.
                String cardTypeNow = mCardInfo.getCardType();
                //可获取寻到卡的类型
                TYLog.i(TAG, "寻到卡");

                // onReadCardType lets the caller see the type before the slow read. The cancel
                // flag is checked again right after, so a cancel issued by then stops before
                // reading.
                if (null != listener) {
                    listener.onReadCardType(mCardInfo);
                }
                if (mIsReadCardCanceled) {//刷卡取消
                    TYLog.e(TAG, "刷卡取消");
                    mCardInfo.setResponseCode("01");
                    mCardInfo.setResponseStatus("02");
                    if (null != listener) {
                        listener.onReadCard(mCardInfo);
                    }
                    return mCardInfo;
                } else if (cardTypeNow == null) {
                    TYLog.e(TAG, "获取卡片类型失败");
                    mCardInfo.setResponseCode("01");
                    mCardInfo.setResponseStatus("03");
                    if (null != listener) {
                        listener.onReadCard(mCardInfo);
                    }
                    // 磁条卡
                } else if (cardTypeNow.equals("01")) {
                    TYLog.i(TAG, "准备读取磁条卡信息");

                    com.cylalix.smartpos.tysmartposapi.inner.model.CardInfo deviceCardInfo = null;
                    if (mCardReaderHelper != null) {
                        // Same stripe read and field copy as getMagCardData, applied to this
                        // search's result object.
                        deviceCardInfo = mCardReaderHelper.subCommonGetMscData(rfProtocol, (byte) 0);
                    }

                    if (null != deviceCardInfo && null != deviceCardInfo.getCardNumber()) {
                        TYLog.i(TAG, "成功获取磁条卡数据");
                        mCardInfo.setCardNo(deviceCardInfo.getCardNumber());
                        mCardInfo.setCardValidThru(deviceCardInfo.getExpiryDate());
                        mCardInfo.setEncTrack1(deviceCardInfo.getEncTrack1Ex());
                        mCardInfo.setEncTrack2(deviceCardInfo.getEncTrack2Ex());
                        mCardInfo.setEncTrack3(deviceCardInfo.getEncTrack3Ex());
                        mCardInfo.setResponseCode("00");
                        mCardInfo.setResponseStatus("00");
                        mCardInfo.setServiceCode(deviceCardInfo.getServiceCode());
                    } else {
                        TYLog.e(TAG, "磁条卡信息读取失败");
                        mCardInfo.setResponseCode("01");
                        mCardInfo.setResponseStatus("04");
                    }
                    if (listener != null) {
                        listener.onReadCard(mCardInfo);
                    }
                } else if (cardTypeNow.equals("02") || cardTypeNow.equals("03")) {
                    if (cardTypeNow.equals("02")) {
                        TYLog.i(TAG, "准备读取IC卡信息");
                    } else if (cardTypeNow.equals("03")) {
                        TYLog.i(TAG, "准备读取非接卡信息");
                    }
                    TYLog.i(TAG, "before process");
                    TYLog.i(TAG, "cardType:" + cardTypeNow
                            + "\namount:" + amt
                            + "\ntradeTime:" + tradeTime);
                    // Stays -1 when no EMV helper exists, which leads to status 05 below.
                    int emvFlag = -1;
                    if (null != mEmvHelper) {
                        int emvCardType;
                        // Contact cards run the EMV process with 0 and contactless cards with 1.
                        if (cardTypeNow.equals("02")) {
                            emvCardType = 0;
                        } else {
                            emvCardType = 1;
                        }
                        // The amount is parsed as an int, so a non-numeric amount throws and ends
                        // with status 10.
                        emvFlag = mEmvHelper.emvProcess(emvCardType, Integer.parseInt(amt), tradeTime);
                    } else {
                        TYLog.e(TAG, "EmvHelper is null!");
                    }
                    TYLog.i(TAG, "emv result:" + emvFlag);
                    TYLog.i(TAG, "after process");

                    // Flags 0 and 1 both continue to data collection; any other value sets status
                    // 05 and skips it.
                    if ((emvFlag == 0) || (emvFlag == 1)) {
                        int[] tagList = {
                                0x9F26,     //Application Cryptogram
                                0x9F37,     //Unpredictable Number
                                0x9F36,     //Application Transaction Counter
                                0x82,       //Application Interchange Profile
                                0x9F10,     //Issuer Application Data
                                0x95,       //Terminal Verification Results
                                0x9F33,     //Terminal Capabilities
                                0x9F02,     //Amount,authorised
                                0x9A,       //Transaction Date
                                0x9C,       //Transaction Type
                                0x5F2A,     //Transaction Currency Code
                                0x9F27,     //Cryptogram Information Data
                                0x9F1A,     //Terminal Country Code
                                0x9F03      //Amount,other
                        };
                        // The listed tags are fetched together for field 55; the track 2,
                        // sequence, card number and holder name tags are fetched one by one.
                        byte[] bTlvs = getEMVDevice().getTlvList(tagList);
                        byte[] bTLv57 = getEMVDevice().getTlv(0x57);
                        byte[] bTLv5f34 = getEMVDevice().getTlv(0x5F34);
                        byte[] bTLv5a = getEMVDevice().getTlv(0x5A);
                        byte[] bTLv5f20 = getEMVDevice().getTlv(0x5F20);

                        // substring(4) drops the first four hex characters, two bytes, of what
                        // getTlv returned for tag 57, leaving the track 2 hex used below.
                        String tracks2 = GPMethods.bytesToHexString(bTLv57).substring(4);
                        String encTracks2 = null;
                        if (tracks2 != null) {

                            CommandResponseData statusResponse = null;
                            if (null != mCardReaderHelper) {
                                // The track 2 hex is encrypted through the helper together with
                                // the optional argument; the encrypted value is stored only when
                                // the status is 36864.
                                statusResponse = mCardReaderHelper.subCommonEncTrack2Data(rfProtocol, tracks2);
                            }
                            TYLog.i(TAG, "statusCode:" + statusResponse.getStatusCode());
                            if (statusResponse != null && (statusResponse.getStatusCode()) == 36864) {
                                encTracks2 = (String) statusResponse.getData();
                                TYLog.i(TAG, "encTracks2:" + encTracks2);
                                mCardInfo.setEncTrack2(encTracks2);
                            }
                        }

                        // Card number is the tag 5A hex minus its first four characters. A
                        // trailing F, in either case, is removed, so "1234567890123F" becomes
                        // "1234567890123".
                        String cardNum = GPMethods.bytesToHexString(bTLv5a).substring(4);
                        if (cardNum != null) {
                            if (cardNum.toUpperCase(Locale.getDefault()).endsWith("F")) {
                                cardNum = cardNum.substring(0, cardNum.length() - 1);
                            }
                        }
                        mCardInfo.setCardNo(cardNum);

                        // Field 55 is the whole concatenated answer for the tag list, stored as
                        // hex.
                        String icData55 = GPMethods.bytesToHexString(bTlvs);
                        mCardInfo.setIcData55(icData55);

                        // The bytes after the first three of tag 5F34 are read as an integer and
                        // padded to an even length; a value of 1 becomes "1" and then "01".
                        // Shorter arrays leave the sequence unset.
                        if (bTLv5f34 != null && bTLv5f34.length > 3) {
                            String cardSquence = "" + GPMethods.bytes2Int(Arrays.copyOfRange(bTLv5f34, 3, bTLv5f34.length));
                            if (cardSquence.length() % 2 == 1) {
                                cardSquence = "0" + cardSquence;
                            }
                            mCardInfo.setCardSequence(cardSquence);
                        }

                        // Expiry is the four hex characters after the first lower-case 'd' in the
                        // track 2 hex; for example "6222021234567890d2512101" gives "2512".
                        String cardInvalidDate = tracks2.split("d")[1].substring(0, 4);
                        mCardInfo.setCardValidThru(cardInvalidDate);
                        TYLog.i(TAG, "card type:" + mCardInfo.getCardType());

                        mCardInfo.setResponseCode("00");
                        mCardInfo.setResponseStatus("00");
                        if (bTLv5f20 != null) {
                            // Holder name bytes from tag 5F20 are decoded as GBK; an unsupported
                            // encoding would be caught below as status 10.
                            mCardInfo.setCardHolderName(new String(bTLv5f20, "GBK"));
                        }
                    } else {
                        TYLog.e(TAG, "emv流程失败");
                        mCardInfo.setResponseCode("01");
                        mCardInfo.setResponseStatus("05");
                    }

                    if (null != listener) {
                        listener.onReadCard(mCardInfo);
                    }
                }
            } else {
                // Fallback for a wait that ended with none of timeout, cancel or found holding
                // when checked.
                TYLog.d(TAG, "未知情况");
                mCardInfo.setResponseCode("01");
                mCardInfo.setResponseStatus("09");
                if (null != listener) {
                    listener.onReadCard(mCardInfo);
                }
            }

        } catch (Exception e) {
            // Any exception in the search, EMV or parsing steps gives code 01 with status 10 and
            // one listener call before the reader is closed below.
            mCardInfo.setResponseCode("01");
            mCardInfo.setResponseStatus("10");
            if (null != listener) {
                listener.onReadCard(mCardInfo);
            }
            e.printStackTrace();
        }

        // Paths that fall through the try block end here: the cancel flag is set, then the
        // channels chosen by setReadCardConfig are closed.
        mIsReadCardCanceled = true;
        if (mCardReaderHelper != null) {
            mCardReaderHelper.closeReader(mAllowMsr, mAllowIc, mAllowRf);
        }

        return mCardInfo;
    }

    /**
     * Receives detections from the helper, one method per channel. Each acts only while no card
     * has been found, under cardDetectLock. It closes the channels not needed for the found card,
     * sets mCardFound to end the polling loop, and records the card type and, for IC and RF, the
     * status in mCardInfo.
     */
    class MyCardSearchedListener implements TYCardSearchedListener {

        @Override
        public void onICCardSearched(int cardStatus) {
            synchronized (cardDetectLock) {

                if (!mCardFound) {
                    TYLog.i(TAG, "found ic card!!!");
                    // Only RF and MAG are closed; the IC channel stays open for the EMV read that
                    // follows.
                    closeChannel(false, true, true);
                    mCardFound = true;
                    if (null != mCardInfo) {
                        mCardInfo.setCardType("02");
                        mCardInfo.setCardStatus(cardStatus);
                    }
                }
            }
        }

        @Override
        public void onMAGCardSearched(byte[] encTracks) {
            synchronized (cardDetectLock) {

                if (!mCardFound) {
                    // Only a third byte of 1 counts as a valid swipe; any other value is logged
                    // and leaves mCardFound false, so the search goes on. On success all three
                    // channels, the stripe channel included, are closed.
                    if (encTracks[2] == 1) {
                        TYLog.i(TAG, "found mag card!!!");
                        closeChannel(true, true, true);
                        mCardFound = true;
                        if (null != mCardInfo) {
                            mCardInfo.setCardType("01");
                        }
                    } else {
                        TYLog.e(TAG, "onSearchMagCard error!!!");
                    }
                }
            }
        }

        @Override
        public void onRFCardSearched(int cardStatus) {
            synchronized (cardDetectLock) {

                if (!mCardFound) {
                    TYLog.i(TAG, "found rf card!!!");
                    // Only IC and MAG are closed; the RF channel stays open for the EMV read that
                    // follows.
                    closeChannel(true, false, true);
                    mCardFound = true;
                    if (null != mCardInfo) {
                        mCardInfo.setCardType("03");
                        mCardInfo.setCardStatus(cardStatus);
                    }
                }
            }
        }
    }
}
