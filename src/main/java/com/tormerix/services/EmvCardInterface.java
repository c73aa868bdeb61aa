/*
 * Bridges a WebView page to the card payment flow. startTransfer fills the EMV state, registers
 * the page's callback and starts card detection, and the page then steers the flow by calling the
 * selection, confirmation and online-result methods. Most of those methods post numeric messages
 * to the PbocController handler, and the confirmation and online-result methods each first check
 * pbocState.entryCount against the chip entry values. The controller, quick-pass transaction,
 * detector and EMV manager come from getInstance calls, and the parameter, TLV and balance methods
 * forward straight to the EMV core manager.
 */
package com.tormerix.services;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.tormerix.base.application.BaseInterface;
import com.pos.sdk.card.PosCardManager;
import com.pos.sdk.emvcore.PosEmvCoreManager;
import com.pos.sdk.emvcore.PosEmvParam;
import com.pos.sdk.emvcore.PosTermInfo;
import com.renletro.callback.PbocCallback;
import com.renletro.emv.BytesUtil;
import com.renletro.emv.DateTimeUtil;
import com.renletro.emv.EmvManager;
import com.renletro.emv.EmvParamWriter;
import com.renletro.emv.TerminalControl;
import com.renletro.language.LanguageUtils;
import com.renletro.log.Logger;
import com.renletro.message.TransactionRequest;
import com.renletro.card.CardDetector;
import com.renletro.card.PbocController;
import com.renletro.card.QpbocTrans;
import com.renletro.card.ResultNotifier;

/**
 * 处理银行卡接口
 */
public class EmvCardInterface extends BaseInterface {

    private PbocController emvController;
    private QpbocTrans qpbocTrans;
    private CardDetector cardDetector;
    private EmvManager pbocState;
    /**
     * Set by startTransfer when the request carries no positive amount. While it is true,
     * setAmount posts message 3 to resume the flow; otherwise setAmount only stores the value.
     */
    private boolean amountPending;

    /**
     * Starts at -1 and changes only through setLastErrCode; nothing in this class sets it from a
     * card result.
     */
    public int lastErrorCode;

    /**
     * Caches the objects returned by the four getInstance calls and clears amountPending and the
     * error code for this instance.
     */
    public EmvCardInterface(Context context) {
        emvController = PbocController.getInstance();
        qpbocTrans = QpbocTrans.getInstance();
        cardDetector = CardDetector.getInstance();
        pbocState = EmvManager.getInstance();
        amountPending = false;
        lastErrorCode = -1;
        Logger.logError(getClass(),"获取一次PBOC_SERVICE！！！");
        this.androidContext = context;
    }

    /**
     * Rejected on the magnetic-stripe entry value. Otherwise the 1-based index from the page is
     * stored 0-based (appIndex 1 becomes 0), and message 2 is posted so the controller proceeds
     * with that choice.
     */
    @JavascriptInterface
    public void selectApplication(int appIndex) throws Exception {
        // 258: 磁条卡
        if (pbocState.entryCount == 258) {
            throw new Exception(LanguageUtils.getInstance().localize("磁条卡流程直接不需要走selectApplication接口，请直接联机","The magnetic stripe card process does not need to take the selectApplication interface directly,Please go online"));
        }
        Logger.logInfo(getClass(), "selectApplication " + appIndex);

        emvController.setSelectedApp(appIndex - 1);
        emvController.getHandler().sendEmptyMessage(2);
    }

    /**
     * Always throws and points callers to the pinpad module; no flow state is touched.
     */
    @JavascriptInterface
    public void cancelPinpad() throws Exception {
        throw new Exception(LanguageUtils.getInstance().localize("此接口暂不支持,请使用pinpad模块方法","This interface is not supported, please use the pinpad module method"));
    }

    /**
     * Chip entries only. It reports online PIN result 0 to the EMV manager and then posts message
     * 11 after a 100 ms delay rather than at once.
     */
    @JavascriptInterface
    public void comfirmPinpad(byte[] pin) throws Exception {
        Logger.logInfo(getClass(),"进入comfirmPinpad");
        // 259、260: 芯片卡
        if (pbocState.entryCount != 259
                && pbocState.entryCount != 260) {
            throw new Exception(LanguageUtils.getInstance().localize("非芯片卡不能走comfirmPinpad接口","Non-chip card can not go to comfirmPinpad interface"));
        }
        PbocController.emvManager.EmvSetOnlinePinResult(0);

        emvController.getHandler().sendEmptyMessageDelayed(11, 100);
    }

    /**
     * Same chip-entry guard, then posts message 5 to the controller.
     */
    @JavascriptInterface
    public void confirmCardInfo() throws Exception {
        Logger.logError(getClass(),"confirmCardInfo");
        if (pbocState.entryCount != 259
                && pbocState.entryCount != 260) {
            throw new Exception(LanguageUtils.getInstance().localize("非芯片卡不能走confirmCardInfo接口","The non-chip card cannot walk the confirmCardInfo interface"));
        }
        emvController.getHandler().sendEmptyMessage(5);

    }

    /**
     * Records certificate verify result 0 before posting message 11, so the result is already set
     * when the message is queued.
     */
    @JavascriptInterface
    public void confirmCerInfo() throws Exception {
        if (pbocState.entryCount != 259
                && pbocState.entryCount != 260) {
            throw new Exception(LanguageUtils.getInstance().localize("非芯片卡不能走confirmCerInfo接口","Non-chip card cannot walk the confirmCerInfo interface"));
        }
        PbocController.emvManager.EmvSetCertVerifyResult(0);

        emvController.getHandler().sendEmptyMessage(11);
    }

    /**
     * The host response intent is stored on the controller before message 9000 is queued, so it is
     * in place when the handler picks the message up.
     */
    @JavascriptInterface
    public void inputOnlineProcessResult(Intent intent) throws Exception {
        Logger.logError(getClass(),"inputOnlineProcessResult");
        if (pbocState.entryCount != 259
                && pbocState.entryCount != 260) {
            throw new Exception(LanguageUtils.getInstance().localize("非芯片卡不能走inputOnlineProcessResult接口","The non-chip card cannot go to the inputOnlineProcessResult interface"));
        }
        emvController.setIntent(intent);
        emvController.getHandler().sendEmptyMessage(9000);
    }

    /**
     * Synchronous variant. It stores respData, then has the controller process resultData within
     * this call instead of through the handler. It returns 0 whenever no exception escapes.
     */
    @JavascriptInterface
    public int inputOnlineProcessResultSyn(Intent respData, Intent resultData) throws Exception {
        if (pbocState.entryCount != 259
                && pbocState.entryCount != 260) {
            throw new Exception(LanguageUtils.getInstance().localize("非芯片卡不能走inputOnlineProcessResultSyn接口","The chip card cannot leave inputOnlineProcessResultSyn interface"));
        }
        emvController.setIntent(respData);
        emvController.handleOnlineResponse(resultData);
        return 0;
    }

    /**
     * Formats the amount as a plain decimal string (1234 becomes "1234"), stores it, and posts
     * message 3 only if startTransfer left amountPending set.
     */
    @JavascriptInterface
    public void setAmount(int amount) throws Exception {
        String amt = String.format("%d", amount);
        Logger.logInfo(getClass(), "设置进入的金额为 " + amt);
        pbocState.dataStore.setAmount(amt);

        if (amountPending) {
            emvController.getHandler().sendEmptyMessage(3);
        }
    }

    /**
     * Same as the int overload for callers that pass a Long; a null Long formats as the text
     * "null".
     */
    @JavascriptInterface
    public void setAmount(Long amount) throws Exception {
        String amt = String.format("%d", amount);
        Logger.logInfo(getClass(), "设置进入的金额为 " + amt);
        pbocState.dataStore.setAmount(amt);

        if (amountPending) {
            emvController.getHandler().sendEmptyMessage(3);
        }
    }

    /**
     * The merchant and terminal setters only write to the session store and post nothing to the
     * controller.
     */
    @JavascriptInterface
    public void setMerchantName(String name) throws Exception {
        pbocState.sessionStore.setMerchantName(name);
    }

    @JavascriptInterface
    public void setMerchantId(String id) throws Exception {
        pbocState.sessionStore.setMerchantId(id);
    }

    @JavascriptInterface
    public void setTerminalId(String id) throws Exception {
        pbocState.sessionStore.setTermId(id);
    }

    /**
     * Reads the electronic cash balance from the EMV core and logs it before returning it
     * unchanged.
     */
    @JavascriptInterface
    public int readEcBalance() throws Exception {
        int nEcBalance = PosEmvCoreManager.getDefault().EmvReadEcBalance();
        Logger.logInfo(getClass(), "读取电子现金余额:" + nEcBalance);
        return nEcBalance;
    }

    @JavascriptInterface
    public byte[] getScriptResult() throws Exception {
        return PosEmvCoreManager.getDefault().EmvGetScriptResult();
    }

    /**
     * The parameter, term info, deletion and TLV methods below forward to the EMV core manager
     * without the entry-state check used by the flow methods.
     */
    @JavascriptInterface
    public PosEmvParam getPosTermPara() throws Exception {
        return PosEmvCoreManager.getDefault().EmvGetTermPara();
    }

    @JavascriptInterface
    public void setPosTermPara(PosEmvParam posEmvParam) throws Exception {
        PosEmvCoreManager.getDefault().EmvSetTermPara(posEmvParam);
    }

    @JavascriptInterface
    public PosTermInfo getPosTermInfo() throws Exception {
        return PosEmvCoreManager.getDefault().EmvGetTermInfo();
    }

    @JavascriptInterface
    public void setPosTermInfo(PosTermInfo posTermInfo) throws Exception {
        PosEmvCoreManager.getDefault().EmvSetTermInfo(posTermInfo);
    }

    /**
     * Deletes all terminal application entries; startTransfer rewrites them only when isAidInit
     * reports false.
     */
    @JavascriptInterface
    public void DelAid() throws Exception {
        PosEmvCoreManager.getDefault().EmvDelAllTermSptApp();
    }

    @JavascriptInterface
    public void DelCapk() throws Exception {
        PosEmvCoreManager.getDefault().EmvDelAllCapk();
    }

    @JavascriptInterface
    public byte[] getEmvTlvData(int tag) throws Exception {
        return PosEmvCoreManager.getDefault().EmvGetTlvData(tag);
    }


    /**
     * Lets the page record its own error code, which getLastErrorCode returns until the code is
     * replaced.
     */
    @JavascriptInterface
    public void setLastErrCode(int errcode) {
        lastErrorCode = errcode;
    }

    @JavascriptInterface
    public int getLastErrorCode() {
        return lastErrorCode;
    }

    /**
     * Packs the digit string two characters per byte, and an odd length rounds up: 7 characters
     * give 7/2 + 7%2 = 3 + 1 = 4 bytes. Returns true only when addAidParams returns 0.
     */
    @JavascriptInterface
    private boolean writeAid(int nItemMask, String aid) {
        Logger.logInfo(getClass(), "writeAid() >> ");
        EmvParamWriter writer = EmvParamWriter.getInstance();
        byte[] mAid = new byte[(aid.length() / 2) + (aid.length() % 2)];
        BytesUtil.asciiToBcd(aid.getBytes(), 0, aid.length(), mAid, 0, false);
        Logger.logInfo(getClass(), "AID[0]" + BytesUtil.bcdToString(mAid, mAid.length));

        int retVal = writer.addAidParams(mAid, mAid.length);
        return (retVal == 0);
    }

    /**
     * Same packing as writeAid, but the bytes go to addCapkParams.
     */
    @JavascriptInterface
    private boolean writeCapk(int nItemMask, String rid) {
        Logger.logInfo(getClass(), "writeCapk() >> ");
        EmvParamWriter writer = EmvParamWriter.getInstance();
        byte[] mCapk = new byte[(rid.length() / 2) + (rid.length() % 2)];
        BytesUtil.asciiToBcd(rid.getBytes(), 0, rid.length(), mCapk, 0, false);
        Logger.logInfo(getClass(), "CAPK[0]" + BytesUtil.bcdToString(mCapk, mCapk.length));

        int retVal = writer.addCapkParams(mCapk, mCapk.length);
        return (retVal == 0);
    }

    /**
     * Public entry for writeAid; Operation is passed through as the item mask.
     */
    @JavascriptInterface
    public boolean updateAID(int Operation, String allAID) throws Exception {
        return writeAid(Operation, allAID);
    }

    @JavascriptInterface
    public boolean updateRID(int Operation, String allRID) throws Exception {
        return writeCapk(Operation, allRID);
    }

    @JavascriptInterface
    @SuppressLint("NewApi")
    public void startTransfer(int mode, Intent request, PbocCallback listener) throws Exception {
        // Request and listener are validated before anything else runs. After that, the AID and
        // CAPK tables are written only if the EMV manager reports them uninitialised, and the
        // terminal is opened.
        validateNull(request, "intent");
        validateNull(listener, "listener");
        if (!EmvManager.getInstance().isAidInit()) {
            EmvParamWriter.getInstance().writeAidParams();
        }
        if (!EmvManager.getInstance().isCapkInit()) {
            EmvParamWriter.getInstance().writeCapkParams();
        }

        TerminalControl.open();

        TransactionRequest transData = new TransactionRequest(request);

        Logger.logInfo(getClass(), ">>PBOC开始金额为 " + transData.getAmount());
        // The verifier's transaction fields are cleared before the new amount and the current time
        // are set, so no value from a previous transaction is left there.
        EmvManager.getInstance().verifier.clearTransactionFields();
        EmvManager.getInstance().verifier.amount = String.valueOf(transData.getAmount());
        EmvManager.getInstance().verifier.time = DateTimeUtil.now();
        // Receives the value from getTimeoutSec unchanged; no unit conversion happens here.
        EmvManager.getInstance().timeoutMillis = transData.getTimeoutSec();
        Logger.logInfo(getClass(), ">>寻卡超时时间为 " + EmvManager.getInstance().timeoutMillis);
        EmvManager.getInstance().AutoInitCard = transData.isSupportQ();
        Logger.logInfo(getClass(), ">>是否支持QPBOC为 " + EmvManager.getInstance().AutoInitCard);
        EmvManager.getInstance().paused = transData.isEmvLoadSpec();
        Logger.logInfo(getClass(), ">>是否为指定账户圈存交易 " + EmvManager.getInstance().paused);
        EmvManager.getInstance().busy = transData.isEmvLoadUnspec();
        Logger.logInfo(getClass(), ">>是否为非指定账户圈存交易 " + EmvManager.getInstance().busy);
        // The page's listener and the transaction data are in place before detection starts at the
        // end of this method.
        ResultNotifier.getInstance().setListener(listener);
        qpbocTrans.setAppState(pbocState);
        pbocState.dataStore.setTransType(mode);
        pbocState.dataStore.setAmount(String.valueOf(transData.getAmount()));
        pbocState.dataStore.setTransRequest(transData);

        Logger.logInfo(getClass(), ">>是否支持EC交易 " + transData.isSupportEc());
        pbocState.dataStore.setSupportEc(transData.isSupportEc());

        Logger.logInfo(getClass(), "PBOC开始金额为 " + pbocState.dataStore.getAmount());
        // 未传入金额时，等待setAmount后再继续流程
        if (pbocState.dataStore.getAmount() != null && !pbocState.dataStore.getAmount().isEmpty() &&
                Long.parseLong(pbocState.dataStore.getAmount()) > 0) {
            amountPending = false;
        } else {
            // An amount that is null, empty or not above zero leaves the flow waiting for
            // setAmount; a request with amount 0 stores "0", fails the > 0 test and lands here. A
            // non-numeric amount makes parseLong throw out of startTransfer.
            amountPending = true;
        }

        // The detected flag is reset and the card manager closed before detectDevices runs, so
        // detection starts from a cleared state.
        CardDetector.cardDetected = false;
        PosCardManager.getDefault().close();
        cardDetector.detectDevices();
    }

    /**
     * Undoes startTransfer in this order: close the card manager, release the detector, then close
     * the terminal.
     */
    @JavascriptInterface
    public void stopTransfer() throws Exception {
        Logger.logInfo(getClass(), "stopTransfer");
        PosCardManager.getDefault().close();
        cardDetector.release();
        TerminalControl.close();
    }

    /**
     * Swaps the result listener without restarting detection or touching the transaction data.
     */
    @JavascriptInterface
    public void refreshListener(PbocCallback listener) {
        ResultNotifier.getInstance().setListener(listener);
    }
}
