/*
 * Runs one EMV contact-card transaction as a state machine on an Android Handler bound to the main
 * looper. Each message number is one step, and each step either posts the next message or stops
 * and reports to ResultNotifier while it waits for outside input. startEmvFlow sets terminal info
 * and parameters and builds the candidate application list. startAppSelection then auto-selects an
 * application or publishes its name list. Later messages run processing options, record reading,
 * card authentication, cardholder verification, risk management and transaction processing. Online
 * approvals build field 55, and the host reply comes back through message 9000 or
 * handleOnlineResponse. All steps share this singleton's fields and app.dataStore, so a second
 * flow started before the first ends would overwrite them.
 */
package com.renletro.card;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.tormerix.services.ServiceManager;
import com.pos.sdk.emvcore.PosEmvAppList;
import com.pos.sdk.emvcore.PosEmvCoreManager;
import com.pos.sdk.emvcore.PosEmvParam;
import com.pos.sdk.emvcore.PosTermInfo;
import com.renletro.emv.DataUtil;
import com.renletro.emv.EmvManager;
import com.renletro.emv.FileStore;
import com.renletro.emv.HexUtil;
import com.renletro.emv.BytesUtil;
import com.renletro.emv.StrUtil;
import com.renletro.emv.TerminalControl;
import com.renletro.language.LanguageUtils;
import com.renletro.log.Logger;
import com.renletro.message.BalanceIntent;
import com.renletro.message.CardInfoIntent;
import com.renletro.message.CardResponse;
import com.renletro.message.EmvResultIntent;
import com.renletro.message.RecordIntent;
import com.renletro.message.ScriptResultIntent;
import com.renletro.message.StoragePaths;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Singleton that holds the kernel handle and the per-transaction cursors. Obtain it through
 * getInstance, which also prepares the shared kernel, before posting any message to its handler.
 */
public class PbocController {
    private static String tag = "PbocAppActivity";
    private static String aidlTag = "AIDLPBOC";
    /**
     * Shared kernel handle, created lazily by getInstance or setEmvManager. Every step reads and
     * writes card data through it, so it must be non-null before the handler receives a message.
     */
    public static PosEmvCoreManager emvManager = null;
    private static PbocController instance = null;
    /**
     * Application singleton whose dataStore carries amount, transaction type, flags and results
     * between steps. Its aidEntries and capkEntries arrays are also read and written here.
     */
    private static EmvManager app = null;
    /**
     * Display names for candidate applications, filled by startAppSelection and read by
     * getAppNames up to the first null slot. At most 32 applications fit.
     */
    private String[] appNames = new String[32];
    /**
     * Index chosen by the user, which message 2 passes to the kernel. setSelectedApp maps negative
     * input to 0.
     */
    private int selectedAppIndex;
    /**
     * Cursor into cvmList. Message 5 resets it to 0 and each pass of message 6 consumes one entry.
     */
    private int cvmIndex = 0;
    /**
     * CVM codes written by EmvGetCvmList in message 5. Message 6 reads them in order and switches
     * on their values.
     */
    private byte[] cvmList = new byte[32];
    byte[] responseBuffer = new byte[512];
    byte[] scriptBuffer = new byte[512];
    byte[] field55Buffer = new byte[512];
    byte[] tagBuffer = new byte[100];

    /**
     * PIN retry marker that message 6 resets to 0. The first message 7 after that only raises it
     * to 1, so the first PIN prompt carries no error text.
     */
    private int pinRetry = 0;
    /**
     * Result passed to EmvOnlineTrans, derived from the host response code. The value 0 covers
     * accepted codes and 3 covers all others. A value of 3 also makes the final error code -99
     * instead of the kernel return.
     */
    private int onlineResult = 0;
    /**
     * Reset to 0 when a type 281 flow starts in startEmvFlow. Message 3000 only logs it.
     */
    private int logIndex = 0;
    /**
     * Terminal info fetched from the kernel on the first startEmvFlow and then reused. Later flows
     * keep and overwrite the same object, and message 3 edits it again before GPO.
     */
    PosTermInfo termInfo = null;
    /**
     * Public progress marker. It is set to 7 when PIN count is checked and to 9000 when
     * EmvTransProc returns 6.
     */
    public int transStatus = 0;
    /**
     * Equals 1 only for transaction type 281. It selects the log-reading variants of application
     * list creation and application selection.
     */
    private int readLogFlag = 0;
    /**
     * Intent holding the host reply. Message 9000 and handleOnlineResponse wrap it in
     * CardResponse, so setIntent must be called before either runs.
     */
    private Intent pendingIntent = null;
    /**
     * Becomes true after EmvCreateAppList succeeds and false after a failed selection. While
     * false, startAppSelection shows the list even when only one application remains, so a failed
     * auto-select is not repeated.
     */
    private boolean appListReady = false;

    /**
     * Lazily builds the three shared objects. Each is checked separately, so an emvManager
     * injected earlier through setEmvManager is kept and EmvEnvInit is not called again.
     * Constructing the instance also constructs the handler field, which reads
     * EmvManager.getInstance().context. That context must already exist when this first runs.
     */
    public static PbocController getInstance() {
        if (app == null) {
            Logger.logInfo(PbocController.class, "获取posapplication");
            app = EmvManager.getInstance();
        }
        if (instance == null) {
            Logger.logInfo(PbocController.class, "实例化PbocAppActivity");
            instance = new PbocController();
        }
        if (emvManager == null) {
            Logger.logInfo(PbocController.class, "初始化emv内核");
            emvManager = PosEmvCoreManager.getDefault();
            emvManager.EmvEnvInit();
        }
        return instance;
    }

    /**
     * Reads card transaction log records 1 to 10 in order and stops at the first null. The result
     * has 0 to 10 entries. The store is set to null first, so while reading it holds no stale
     * list. The final list is saved into dataStore and also returned for message 3000.
     */
    private List<String> readLastTenLogs() {
        Logger.logInfo(getClass(), "getLastTenDetailInquiryInfo() >>>>>");
        app.dataStore.setLastTenLogs(null);
        int i = 1;
        String tempRet = null;
        List records = new ArrayList();
        do {
            // Caps the loop at ten records. If the card holds more than ten, records 11 onward are
            // never requested.
            if (i >= 11) {
                break;
            }
            try {
                tempRet = emvManager.EmvReadCardLog(i);
            } catch (Exception e) {
                Logger.logInfo(getClass(), "读取日志出现异常 = " + e.getMessage());
            }
            System.out.println("%%%5"+"pboc读取数据:"+tempRet);
            // A null read ends the loop, which is how the card signals that there are no more
            // records. On the first pass a thrown read also leaves tempRet null and ends the loop
            // with an empty list.
            if (tempRet == null) {
                Logger.logInfo(getClass(), "log is null ....");
                break;
            }
            records.add(tempRet);
            i++;
        } while (true);

        app.dataStore.setLastTenLogs(records);
        Logger.logInfo(getClass(), "end getLastTenDetailInquiryInfo()");
        return records;
    }

    /**
     * Stores the index used by message 2. Negative values fall back to the first application,
     * index 0.
     */
    public void setSelectedApp(int index) {
        if (index >= 0) {
            selectedAppIndex = index;
        } else {
            selectedAppIndex = 0;
        }
    }

    public void setIntent(Intent intent) {
        pendingIntent = intent;
    }

    /**
     * The parameter shadows the static field, hence the qualified names. A non-null argument is
     * only taken when no manager exists yet. A null argument always replaces the static field with
     * the default manager and reruns EmvEnvInit, even if a manager was already set.
     */
    public void setEmvManager(PosEmvCoreManager emvManager) {
        if (PbocController.emvManager == null) {
            PbocController.emvManager = emvManager;
        }
        if (emvManager == null) {
            PbocController.emvManager = PosEmvCoreManager.getDefault();
            PbocController.emvManager.EmvEnvInit();
        }
    }

    // Maps bits 5-6 of the issuer application data byte to a cryptogram information value
    public byte mapCryptogramType(byte b) {
        int cryptogramType = 0;
        // Worked values: b = 0x10 gives (0x10 & 0x30) >> 4 = 1 and returns 0x40. A value of 0x25
        // gives 2 and returns 0x80, shown as -128. A value of 0x3F gives 3 and returns 0x20. Any b
        // with both bits clear returns 0. buildField55 calls this with IAD byte 4 only when tag
        // 0x9F27 is absent.
        switch ((byte) ((b & 0x30) >> 4)) {
            case 1:
                cryptogramType = 64;
                break;
            case 2:
                cryptogramType = -128;
                break;
            case 3:
                cryptogramType = 32;
                break;
            default:
                break;
        }
        return (byte) cryptogramType;
    }

    /**
     * Walks the TLV chain of a built field 55 purely to log each element, and always returns 0.
     * TerminalControl.parseTlvHeader returns tag, value offset and value length. The next element
     * starts right after the value.
     */
    public int parseField55(byte[] field55) {
        Logger.logInfo(getClass(),"parseF55 ..");
        Logger.logInfo(getClass(),"F55 len = " + field55.length);
        int offset = 0;
        short[] hTlv;

        while (offset < field55.length) {
            hTlv = TerminalControl.parseTlvHeader(field55, offset);
            // The loop continues only when the header has three parts, offsets are non-negative,
            // the value lies inside the array and the end moves past the current offset. Any other
            // header stops the walk instead of reading out of range or looping forever.
            if (hTlv != null && hTlv.length == 3 && hTlv[1] >= 0 && hTlv[2] >= 0
                    && field55.length >= hTlv[1] + hTlv[2] && hTlv[1] + hTlv[2] > offset) {
                int oft = hTlv[1];
                int len = hTlv[2];
                byte[] tempBuffer = new byte[len];
                System.arraycopy(field55, oft, tempBuffer, 0, len);
                Logger.logInfo(getClass(),"TLVParse [" + StrUtil.formatTag(TerminalControl.tagToHex(hTlv[0]),false) + "][" + hTlv[2] + "][" + StrUtil.bytesToDisplay(tempBuffer) + "]");
                // Example: bytes 9F 36 02 00 2A give value offset 3 and length 2, so two bytes are
                // logged and offset becomes 5, which equals the length and ends the loop.
                offset = hTlv[1] + hTlv[2];
            } else {
                break;
            }
        }
        return 0;
    }

    /**
     * Assembles a fixed-layout string in the local tcData from a marker, the transaction sequence,
     * the amount and the currency. handleOnlineResponse calls it when TVR byte 5 bit 0x40 is
     * clear.
     */
    public void buildTcRequest(String script) {
        String tcData = "" + "61";
        tcData = tcData + app.dataStore.getTransSeq();
        tcData = tcData + "00";
        byte[] outData = emvManager.EmvGetTlvData(40706);
        // Takes exactly six bytes of the amount tag, so a present value must be at least six bytes
        // long. Absent values become twelve zero digits.
        String tempStr = outData != null ? HexUtil.toHexString(outData,0,6) : "000000000000";
        tcData = tcData + tempStr;
        outData = emvManager.EmvGetTlvData(24362);
        // Drops the first hex digit of the two currency bytes, so bytes 01 56 give "0156" and then
        // "156". Absent values give "000".
        tempStr = outData != null ? HexUtil.toHexString(outData,0,2).substring(1) : "000";
        tcData = tcData + tempStr;
    }
    /**
     * Maps kernel return codes to localized text. Both 0 and 5 yield the approval text, and any
     * code not listed yields the generic termination text.
     */
    public String getErrorMessage(int err) {
        String str  = "";
        Logger.logError(getClass(),"in ProcErr,ret=" + err);
        // The approval text built here matches the localize call that message 9999 and
        // completeTransaction compare with getIcResult. Changing either string breaks that
        // comparison.
        if (err != 0 && err != 5) {
            switch (err) {
                case -70022:
                    str = LanguageUtils.getInstance().localize("余额不足，交易失败", "The balance was insufficient and the transaction failed");
                    break;
                case -70004:
                    str = LanguageUtils.getInstance().localize("该卡被列入黑名单", "The card was blacklisted");
                    break;
                // Codes -29, -9 and -4 share one message and fall through to the same assignment.
                case -29:
                case -9:
                case -4:
                    Logger.logInfo(getClass()," %%%% 发生错误，交易终止");
                    str = LanguageUtils.getInstance().localize("发生错误,交易终止", "An error occurred and the transaction terminated");
                    break;
                case -20:
                    str = LanguageUtils.getInstance().localize("记录文件不存在", "The record file does not exist");
                    break;
                case -19:
                    str = LanguageUtils.getInstance().localize("无交易日志", "No transaction log");
                    break;
                case -11:
                    str = LanguageUtils.getInstance().localize("交易拒绝", "Trading is not acceptable");
                    break;
                case -10:
                    str = LanguageUtils.getInstance().localize("交易不被接受", "Trading is not acceptable");
                    break;
                case -8:
                    str = LanguageUtils.getInstance().localize("超时,交易终止", "Timeout, trade terminates");
                    break;
                case -7:
                    str = LanguageUtils.getInstance().localize("交易被取消,交易终止", "The transaction was cancelled and the transaction terminated");
                    break;

                case -6:
                    str = LanguageUtils.getInstance().localize("没有找到应用,请使用磁条卡进行操作", "No application is found, please use the magnetic stripe card for operation");
                    break;

                case -5:
                    str = LanguageUtils.getInstance().localize("应用被锁定", "Application locked");
                    break;

                case -3:
                    str = LanguageUtils.getInstance().localize("IC 卡已被锁,交易终止", "The IC card has been locked and the transaction terminated");
                    break;

                case -2:
                    str = LanguageUtils.getInstance().localize("IC 卡命令错误,交易终止", "IC card command error, transaction terminated");
                    break;

                case -1:
                    str = LanguageUtils.getInstance().localize("读卡错误,请使用磁条卡进行操作", "Read card error, please use the magnetic stripe card to operate");
                    break;
                default:
                    str = LanguageUtils.getInstance().localize("交易终止", "Trading terminates");
            }
        } else {
            str = LanguageUtils.getInstance().localize("批准", "approval");
        }
        return str;
    }
    /**
     * Each handled msg.what is one transaction step. Steps that need a card or user decision
     * notify ResultNotifier and post nothing, so the flow pauses until a message arrives from
     * outside. Any exception inside a step is caught at the bottom and reported as a PBOC error
     * code.
     */
    private Handler handler = new Handler(EmvManager.getInstance().context.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Logger.logInfo(getClass(), "msg.what = " + msg.what);
            try {
                // Message 1 begins a transaction. For cash collection the amount is taken from
                // StoragePaths.cachedValue before startEmvFlow reads it.
                if (msg.what == 1) {
                    Logger.logError(getClass(),"Begin Icc");
                    Logger.logInfo(getClass(), " >>22mApp.mCurrTran.isCashCollection() : " + app.dataStore.isCashCollection());
                    if (app.dataStore.isCashCollection()) {
                        Logger.logInfo(getClass(),"金额的为：" + StoragePaths.cachedValue);
                        app.dataStore.setAmount(StoragePaths.cachedValue);
                    }
                    Logger.logInfo(getClass()," >>22mApp.mCurrTran.setAmt: " + app.dataStore.getAmount());
                    // startEmvFlow only posts the next message, so setAmtProcessed runs before
                    // application selection happens.
                    startEmvFlow();
                    app.dataStore.setAmtProcessed(true);

                } else if (msg.what == 102) {
                    // Message 102 either auto-selects or publishes the application list. It is
                    // reached after list creation and again after a failed selection.
                    startAppSelection();
                } else if (msg.what == 2) {
                    Logger.logInfo(getClass(),"选择的应用为 = " + selectedAppIndex);
                    int iRet = 0;
                    try {
                        // The log-reading flow (readLogFlag 1) selects through the log variant so
                        // the card exposes its transaction log.
                        if (readLogFlag == 0) {
                            iRet = emvManager.EmvSelectApp(selectedAppIndex, 0);
                        } else {
                            iRet = emvManager.EmvSelectAppForLog(selectedAppIndex, 1, 0);
                        }
                    } catch (Exception e) {
                        // A kernel exception during selection ends the flow with error -5 through
                        // the final step 9999.
                        app.dataStore.setErrorMessage(LanguageUtils.getInstance().localize("IC卡交互异常", "IC card interaction exception"));
                        app.dataStore.setErrCode(-5);
                        handler.sendEmptyMessage(9999);
                        return;
                    }
                    try {
                        // The last kernel code is mirrored to the PBOC service after most kernel
                        // calls in this handler. A failure there is only printed, so it never
                        // stops the flow.
                        ServiceManager.getInstence().getPboc().setLastErrCode(iRet);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (iRet != 0) {
                        // Clearing the flag makes message 102 show the full list again instead of
                        // retrying the same auto-selection.
                        appListReady = false;
                        handler.sendEmptyMessage(102);
                    } else {
                        handler.sendEmptyMessage(100);
                    }
                } else if (msg.what == 100) {
                    Logger.logError(getClass(),"mApp.mCurrTran.isbNeedAmt(): " + app.dataStore.isNeedAmt());
                    // Message 100 routes by transaction type: 281 reads the log (3000), 280 reads
                    // the balance (2000), and every other type needs a positive amount before GPO.
                    if (app.dataStore.getTxnType() == 281) {
                        handler.sendEmptyMessage(3000);
                    } else if (app.dataStore.getTxnType() == 280) {
                        handler.sendEmptyMessage(2000);
                    } else {
                        // Example: an amount of "0" parses to 0, which is not positive, so type 9
                        // is reported and the flow stops. A non-numeric amount throws here and is
                        // reported by the outer catch.
                        if ((app.dataStore.getAmount() == null) || (Long.parseLong(app.dataStore.getAmount()) <= 0L)) {
                            ResultNotifier.getInstance().notifyType(9);
                            return;
                        } else {
                            handler.sendEmptyMessage(3);
                        }
                    }
                } else if (msg.what == 3) {
                    String curAid = "";
                    // The electronic-cash flag on the cached terminal info is recomputed on every
                    // pass. Otherwise a value left by an earlier transaction would carry over.
                    termInfo.bTermEcSpt = 0;
                    if (app.dataStore.isEcSupport()) {
                        Logger.logInfo(getClass(),"设置支持电子现金为1");
                        termInfo.bTermEcSpt = 1;
                    } else {
                        // The selected AID is read only when the store does not already mark EC
                        // support. In that case curAid stays empty, which passes the check below
                        // and sets no card brand.
                        byte[] temp = emvManager.EmvGetTlvData(0x4F);
                        if (temp != null) {
                            curAid = HexUtil.toHexString(temp, 0, temp.length);
                            // startsWith accepts any AID beginning with this value and sets the EC
                            // flag. The exact equals check below still rejects only the AID of
                            // exactly this length.
                            if (curAid.startsWith("A000000333010106")) {
                                Logger.logError(getClass(),"Only Ec Business");
                                termInfo.bTermEcSpt = 1;
                            }
                        }
                    }

                    Logger.logInfo(getClass(),"设置到EMV内核的termInfo2:" + termInfo.toString());
                    // The edited terminal info must reach the kernel before EmvGetProcOpt, which
                    // reads it.
                    emvManager.EmvSetTermInfo(termInfo);
                    Logger.logInfo(getClass(),"终端参数2:" + emvManager.EmvGetTermInfo().toString());
                    // Processing continues unless the AID is exactly this value and the type is
                    // none of 258, 279, 278 and is not a transfer. Example: "A000000333010101" is
                    // not equal, so it continues and gets brand "CUP".
                    if ((!"A000000333010106".equals(curAid)) || (app.dataStore.getTxnType() == 258) || (app.dataStore.getTxnType() == 279) || (app.dataStore.getTxnType() == 278) || (app.dataStore.isTransfer())) {
                        // Brand is chosen by AID prefix. The checks are independent and the
                        // prefixes do not overlap, so at most one brand is set.
                        if (curAid.startsWith("A000000003")) {
                            app.dataStore.setCardBrand("VIS");
                        }
                        if (curAid.startsWith("A000000004")) {
                            app.dataStore.setCardBrand("MCC");
                        }
                        if (curAid.startsWith("A000000005")) {
                            app.dataStore.setCardBrand("MAE");
                        }
                        if (curAid.startsWith("A000000065")) {
                            app.dataStore.setCardBrand("JCB");
                        }
                        if (curAid.startsWith("A000000333")) {
                            app.dataStore.setCardBrand("CUP");
                        }
                        Logger.logInfo(getClass(),"设置到EMV内核的金额为:" + TerminalControl.formatAmount(app.dataStore.getAmount()));
                        // The amount is formatted the same way as for EmvPreProc and passed before
                        // GPO.
                        emvManager.EmvInputAmt(TerminalControl.formatAmount(app.dataStore.getAmount()), "");
                        // The amount is cleared once handed to the kernel. Message 1 and
                        // startEmvFlow reload it from the cache only for cash collection.
                        app.dataStore.setAmount((String) null);
                        Logger.logInfo(getClass(),"终端参数3:" + emvManager.EmvGetTermInfo().toString());
                        // Runs GET PROCESSING OPTIONS. Both failure branches below store the
                        // mapped message and the code and finish through 9999.
                        int ret2 = emvManager.EmvGetProcOpt();
                        Logger.logInfo(getClass(),"EmvGetProcOpt() >>>>   ret : " + ret2 );
                        try {
                            ServiceManager.getInstence().getPboc().setLastErrCode(ret2);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (ret2 != 0) {
                            if (ret2 == -5) {
                                app.dataStore.setErrorMessage(getErrorMessage(ret2));
                                app.dataStore.setErrCode(ret2);
                                handler.sendEmptyMessage(9999);
                            } else {
                                app.dataStore.setErrorMessage(getErrorMessage(ret2));
                                app.dataStore.setErrCode(ret2);
                                handler.sendEmptyMessage(9999);
                            }
                        } else {
                            Logger.logInfo(getClass(),"终端参数4:" + emvManager.EmvGetTermInfo().toString());
                            handler.sendEmptyMessage(51);
                        }
                    } else {
                        app.dataStore.setErrorMessage(LanguageUtils.getInstance().localize("不支持该应用", "The application is not supported"));
                        app.dataStore.setErrCode(-5);
                        handler.sendEmptyMessage(9999);
                    }
                } else if (msg.what == 51) {
                    Logger.logError(getClass(),"goto PbocIccReadAppData ");
                    // Message 51 reads application records. Non-negative returns count as success.
                    int ret = emvManager.EmvReadRecordData();
                    Logger.logInfo(getClass()," mPosEmv.EmvReadRecordData()  >>>> ret : " + ret);
                    try {
                        ServiceManager.getInstence().getPboc().setLastErrCode(ret);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (ret >= 0) {
                        CardInfoIntent tempIntent = new CardInfoIntent(new Intent());
                        byte[] temp = emvManager.EmvGetTlvData(0x5A);
                        // Builds the PAN string from tag 0x5A and stores it in three places: the
                        // data store, the card-info intent and the verifier used by verifyData. A
                        // missing tag throws here and is handled by the outer catch.
                        String result = TerminalControl.hexToAscii(HexUtil.toHexString(temp, 0, temp.length));
                        app.dataStore.setPan(result);
                        tempIntent.setPan(result);
                        EmvManager.getInstance().verifier.pan = result;
                        tempIntent.setMaskedPan(DataUtil.maskPan(result, true));
                        // Presence of tag 0x9F74 decides EC support and swaps type 258 and 279 in
                        // both directions. Later steps therefore see the type that matches the
                        // card.
                        byte[] ecEnable = emvManager.EmvGetTlvData(0x9F74);
                        if (ecEnable != null) {
                            Logger.logInfo(getClass(),"有电子现金发卡行授权码");
                            app.dataStore.setEcSupported(true);
                            if (app.dataStore.getTxnType() == 258) {
                                app.dataStore.setTxnType(279);
                            }
                        } else {
                            Logger.logInfo(getClass(),"没有电子现金发卡行授权码");
                            app.dataStore.setEcSupported(false);
                            if (app.dataStore.getTxnType() == 279) {
                                app.dataStore.setTxnType(258);
                            }
                        }
                        // For EC business the exception-file check is switched on in the kernel's
                        // current terminal info just before EmvCheckException. Any nonzero result
                        // ends the flow.
                        if (app.dataStore.isEcBusiness()) {
                            Logger.logInfo(getClass(),"电子现金检查异常文件");
                            PosTermInfo posSdkTermInfo = emvManager.EmvGetTermInfo();
                            posSdkTermInfo.bExceptionFile = 1;//检查异常文件
                            Logger.logInfo(getClass(),"设置到EMV内核的termInfo3:" + posSdkTermInfo.toString());
                            emvManager.EmvSetTermInfo(posSdkTermInfo);
                            int nRet = emvManager.EmvCheckException();
                            Logger.logInfo(getClass(),"电子现金检查异常文件ret = " + nRet);
                            try {
                                ServiceManager.getInstence().getPboc().setLastErrCode(nRet);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (nRet != 0) {
                                Logger.logError(getClass(),"readRecordAppData error:" + nRet);
                                app.dataStore.setErrorMessage(getErrorMessage(nRet));
                                app.dataStore.setErrCode(nRet);
                                handler.sendEmptyMessage(9999);
                                return;
                            }
                        }
                        // Tag 0x5F24 is stored as read. The intent gets its first two bytes
                        // swapped.
                        temp = emvManager.EmvGetTlvData(0x5F24);
                        Logger.logError(getClass()," " + HexUtil.toHexString(temp, 0, temp.length));
                        app.dataStore.setExpiry(HexUtil.toHexString(temp, 0, temp.length));
                        if ((temp != null) && (temp.length >= 2)) {
                            byte[] tempByte2 = new byte[2];
                            // Example: bytes 25 12 31 are stored as "251231", and the intent
                            // receives "1225" because the first two bytes are swapped.
                            tempByte2[0] = temp[1];
                            tempByte2[1] = temp[0];
                            tempIntent.setExpiredDate(HexUtil.toHexString(tempByte2, 0, tempByte2.length));
                        } else {
                            tempIntent.setExpiredDate(null);
                        }
                        // A missing card sequence number is stored as null in both places, so a
                        // value from an earlier card is not kept.
                        temp = emvManager.EmvGetTlvData(0x5F34);
                        if (temp != null) {
                            Logger.logError(getClass(),"  " + HexUtil.toHexString(temp, 0, temp.length));
                            app.dataStore.setCardSeqNo(HexUtil.toHexString(temp, 0, temp.length));
                            tempIntent.setCardSequenceNumber(HexUtil.toHexString(temp, 0, temp.length));
                        } else {
                            app.dataStore.setCardSeqNo(null);
                            tempIntent.setCardSequenceNumber(null);
                        }
                        // Tag 0x57 is also stored raw as the bytes of its hex text before padding
                        // is removed.
                        temp = emvManager.EmvGetTlvData(0x57);
                        String tempstr = HexUtil.toHexString(temp,0,temp.length);
                        app.dataStore.setTrackData(tempstr.getBytes());

                        // strip the trailing 'F' padding
                        int tempLen = tempstr.length();
                        // Example: "6212345678D2512201F" becomes "6212345678D2512201", since only
                        // trailing F characters are removed and inner ones stay.
                        for (; (tempLen > 0) && (tempstr.charAt(tempLen - 1) == 'F'); tempLen--) {
                        }
                        String str2 = tempstr.substring(0, tempLen);
                        Logger.logError(getClass(), "获取的二磁道数据为:" +str2+" 磁道数据长度为:"+str2.length());
                        tempIntent.setTrack2(str2);
                        tempIntent.setTrack2Ex(str2);
                        // Reports card data as type 5 and posts nothing. The flow waits here until
                        // message 5 continues it.
                        ResultNotifier.getInstance().notifyTypeWithData(5, tempIntent.getIntent());
                    } else {
                        Logger.logError(getClass(),"readRecordAppData error:" + ret);
                        app.dataStore.setErrorMessage(getErrorMessage(ret));
                        app.dataStore.setErrCode(ret);
                        Toast.makeText(EmvManager.getInstance().context, app.dataStore.getIcResult(), 0);
                        handler.sendEmptyMessage(9999);
                    }
                } else if (msg.what == 5) {
                    Logger.logError(getClass(),"goto PbocIccCardAuth ");
                    // Message 5 runs offline card authentication and then processing restrictions.
                    // Only a zero result from the first call lets the second run.
                    int ret = emvManager.EmvCardAuth();
                    Logger.logInfo(getClass()," mPosEmv.EmvCardAuth()  >>>> ret : " + ret);
                    try {
                        ServiceManager.getInstence().getPboc().setLastErrCode(ret);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (ret != 0) {
                        if (ret == -11) {
                            Logger.logError(getClass(),"交易拒绝:" + getErrorMessage(ret));
                        }
                        app.dataStore.setErrorMessage(getErrorMessage(ret));
                        app.dataStore.setErrCode(ret);
                        handler.sendEmptyMessage(9999);
                    } else {
                        ret = emvManager.EmvProcRestric();
                        try {
                            ServiceManager.getInstence().getPboc().setLastErrCode(ret);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Processing restrictions fail only on negative returns. Positive values
                        // are treated like success.
                        if (ret < 0) {
                            if (ret == -11) {
                                Logger.logError(getClass(),"交易拒绝:" + getErrorMessage(ret));
                            }
                            app.dataStore.setErrorMessage(getErrorMessage(ret));
                            app.dataStore.setErrCode(ret);
                            handler.sendEmptyMessage(9999);
                        } else {
                            // The CVM cursor restarts at the first entry, and the list is
                            // refreshed from the kernel before message 6 reads it.
                            cvmIndex = 0;
                            emvManager.EmvGetCvmList(cvmList);
                            handler.sendEmptyMessage(6);
                        }
                    }
                } else if (msg.what == 6) {
                    Logger.logError(getClass(),"bigin to PbocHolderVerifyInitial");
                    Logger.logError(getClass(),"NowType:" + cvmIndex);
                    Logger.logError(getClass(),"pCvmType[NowType]:" + cvmList[cvmIndex]);
                    // Type 288 skips cardholder verification entirely. Message 8 is a no-op, so
                    // the flow stops at this point.
                    if (app.dataStore.getTxnType() == 288) {
                        handler.sendEmptyMessage(8);
                    } else {
                        // pinRetry is reset each time a new CVM entry is taken, so the PIN prompt
                        // logic in message 7 starts fresh for that entry.
                        pinRetry = 0;
                        // The post-increment reads the current entry and moves the cursor. A later
                        // repost of message 6 therefore tries the next entry. An entry of 0 posts
                        // nothing, which leaves the flow idle.
                        switch (cvmList[cvmIndex++]) {
                            case 0:
                                break;
                            // Codes 30 and 31 need no terminal input and go straight to holder
                            // verification.
                            case 30:
                                handler.sendEmptyMessage(11);
                                break;
                            case 31:
                                handler.sendEmptyMessage(11);
                                break;
                            case 32:
                                // Certificate verification needs the certificate type (0x9F62) and
                                // number (0x9F61). If either is missing the kernel is told the
                                // check failed (-1) and verification continues.
                                byte[] temp = emvManager.EmvGetTlvData(0x9F62);
                                if (temp == null) {
                                    emvManager.EmvSetCertVerifyResult(-1);
                                    handler.sendEmptyMessage(11);
                                    break;
                                }
                                // The type byte is parsed as a decimal number from its hex text.
                                // Byte 0x02 gives "02" and then 2, which selects the passport
                                // label. Byte 0x0A gives "0A", which throws and reaches the outer
                                // catch.
                                int cType = Integer.parseInt(HexUtil.toHexString(temp, 0, temp.length));

                                byte[] certNo = emvManager.EmvGetTlvData(0x9F61);
                                if (certNo == null) {
                                    emvManager.EmvSetCertVerifyResult(-1);
                                    handler.sendEmptyMessage(11);
                                    break;
                                }
                                // The certificate number is built with the platform default
                                // charset. It is shown to the operator next to the label.
                                String curCQ = new String(certNo, 0, certNo.length);

                                String tempString = LanguageUtils.getInstance().localize("请核对证件,", "Please check the documents,");
                                // Types 0 to 5 append a label. Any other value leaves only the
                                // leading prompt.
                                switch (cType) {
                                    case 0:
                                        tempString = tempString + LanguageUtils.getInstance().localize("身份证:", "Id card:");
                                        break;
                                    case 1:
                                        tempString = tempString + LanguageUtils.getInstance().localize("军官证:", "Certificate of officers:");
                                        break;
                                    case 2:
                                        tempString = tempString + LanguageUtils.getInstance().localize("护照:", "Passport:");
                                        break;
                                    case 3:
                                        tempString = tempString + LanguageUtils.getInstance().localize("入境证:", "The entry card:");
                                        break;
                                    case 4:
                                        tempString = tempString + LanguageUtils.getInstance().localize("临时身份证:", "Temporary identity card:");
                                        break;
                                    case 5:
                                        tempString = tempString + LanguageUtils.getInstance().localize("其它证件:", "Other documents:");
                                }
                                // Reports type 4 and posts nothing. The flow waits here for the
                                // operator to confirm the document.
                                ResultNotifier.getInstance().notifyResult(4, tempString, curCQ);
                                break;
                            // Code 4 is only logged and posts no message, so the flow stops at
                            // this point.
                            case 4:
                                Logger.logError(getClass(),"需要脱机密文PIN!");
                                break;
                            case 1:
                                // Types 287 and 290, and type 289 with sub type 1, mark plain PIN
                                // as verified (0) without asking. Other types request PIN entry.
                                if (app.dataStore.getTxnType() == 287) {
                                    emvManager.EmvSetPlainVerifyResult(0);
                                    handler.sendEmptyMessage(11);
                                    break;
                                }
                                if (app.dataStore.getTxnType() == 290) {
                                    emvManager.EmvSetPlainVerifyResult(0);
                                    handler.sendEmptyMessage(11);
                                    break;
                                }
                                if ((app.dataStore.getTxnType() == 289) && (app.dataStore.getSubType() == (byte) 1)) {
                                    emvManager.EmvSetPlainVerifyResult(0);
                                    handler.sendEmptyMessage(11);
                                    break;
                                }
                                Logger.logError(getClass(),"need plainverify!");
                                // Requests offline PIN entry. The false argument marks it offline,
                                // and the last argument is passed unchanged.
                                ResultNotifier.getInstance().notifyResult(6, false, 3);
                                break;
                            // Online PIN follows the same bypass rules as plain PIN. It reports to
                            // the kernel through EmvSetOnlinePinResult instead.
                            case 2:
                                if (app.dataStore.getTxnType() == 287) {
                                    emvManager.EmvSetOnlinePinResult(0);
                                    handler.sendEmptyMessage(11);
                                    break;
                                }
                                if (app.dataStore.getTxnType() == 290) {
                                    emvManager.EmvSetOnlinePinResult(0);
                                    handler.sendEmptyMessage(11);
                                    break;
                                }
                                if ((app.dataStore.getTxnType() == 289) && (app.dataStore.getSubType() == (byte) 1)) {
                                    emvManager.EmvSetOnlinePinResult(0);
                                    handler.sendEmptyMessage(11);
                                    break;
                                }
                                Logger.logError(getClass(),"need online pin verify!");
                                ResultNotifier.getInstance().notifyResult(6, true, 3);
                                break;
                            // Unknown codes repost message 6 so the next list entry is tried.
                            default:
                                handler.sendEmptyMessage(6);
                                break;
                        }
                    }

                } else if (msg.what == 7) {
                    // Message 7 reads the remaining PIN try count and prepares the prompt text. It
                    // posts nothing unless the count is 1.
                    transStatus = 7;
                    int pinCount = emvManager.EmvCheckPinCnt();
                    String pinPrompt = "";
                    Logger.logError(getClass(),"pin cnt:" + pinCount);
                    // With a count of 1, plain PIN is reported to the kernel as result -22 and
                    // holder verification runs at once.
                    if (pinCount == 1) {
                        emvManager.EmvSetPlainVerifyResult(-22);
                        handler.sendEmptyMessage(11);
                    } else {
                        // Example: first pass with count 3 leaves the prompt empty and sets
                        // pinRetry to 1. The next pass with count 2 shows the last-chance text,
                        // and with count 3 shows the retry text.
                        if (pinRetry == 0) {
                            pinRetry += 1;
                        } else if (pinCount == 2) {
                            pinPrompt = LanguageUtils.getInstance().localize("密码错误,请重新输入,这是最后一次机会", "Password error, please re-enter, this is the last chance");
                        } else if (pinCount == 4) {
                            pinPrompt = LanguageUtils.getInstance().localize("请输入脱机Pin", "Please enter the offline Pin");
                        } else {
                            pinPrompt = LanguageUtils.getInstance().localize("密码错误,请重新输入", "Password error, please re-enter");
                        }

                        Logger.logError(getClass(),"go pboc.PbocVerifyPlainPin");
                        // The prompt is left in the data store for the PIN entry screen, and the
                        // flow waits.
                        app.dataStore.setPinPrompt(pinPrompt);
                    }
                } else if ((msg.what == 8) || (msg.what == 9)) {
                    // nothing to do for these states
                } else if (msg.what == 11) {
                    Logger.logError(getClass(),"begin to PbocHolderVerify");
                    // Message 11 asks the kernel to finish cardholder verification.
                    int iRet = emvManager.EmvDoHolderVerify();
                    try {
                        ServiceManager.getInstence().getPboc().setLastErrCode(iRet);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // -99 means the current method did not settle verification, so message 6 tries
                    // the next CVM entry. Other negatives end the flow, and non-negatives proceed
                    // to risk management.
                    if (iRet == -99) {
                        handler.sendEmptyMessage(6);
                    } else if (iRet < 0) {
                        if (iRet == -11) {
                            Logger.logError(getClass(),"交易拒绝:" + getErrorMessage(iRet));
                        }
                        app.dataStore.setErrorMessage(getErrorMessage(iRet));
                        app.dataStore.setErrCode(iRet);
                        handler.sendEmptyMessage(9999);
                    } else {
                        Logger.logError(getClass()," PbocHolderVerify ok");
                        handler.sendEmptyMessage(12);

                    }
                } else if (msg.what == 12) {
                    // Terminal risk management must run before EmvTransProc, which makes the
                    // terminal action decision.
                    emvManager.EmvRiskManagement();
                    Logger.logError(getClass(),"Emv Trans Proc");
                    int iRet = emvManager.EmvTransProc();
                    Logger.logError(getClass(),"Emv Trans Proc:ret = " + iRet);

                    try {
                        ServiceManager.getInstence().getPboc().setLastErrCode(iRet);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Return 6 only sets transStatus to 9000 and posts nothing. The flow waits for
                    // message 9000 or handleOnlineResponse.
                    if (iRet == 6) {
                        transStatus = 9000;
                    } else if (iRet == 0) {
                        // Return 0 means offline approval. Verification data is sent, a beep
                        // sounds, response code "00" is stored and the flow finishes through 9999.
                        Logger.logError(getClass(),"交易结束:" + getErrorMessage(iRet));
                        // 验证
                        ServiceManager.getInstence().verifyData(EmvManager.getInstance().verifier.toDelimitedString());
                        ServiceManager.getInstence().getBeeper().beep(500,1500,1);
                        app.dataStore.setResponseCode("00");
                        app.dataStore.setErrorMessage(getErrorMessage(iRet));
                        app.dataStore.setErrCode(iRet);
                        handler.sendEmptyMessage(9999);
                    } else if (iRet == -31) {
                        // Return -31 means the card asked to go online. Field 55 and the
                        // cryptogram are packed into the result intent for the host request.
                        EmvResultIntent rs = new EmvResultIntent(new Intent());
                        Logger.logError(getClass(),"准备联机!");
                        byte[] aid = emvManager.EmvGetTlvData(0x4F);
                        // buildField55 writes into app.aidEntries[55] before it is read below. For
                        // transaction types outside its list it leaves that entry unchanged.
                        buildField55();
                        byte[] temp = emvManager.EmvGetTlvData(0x9F26);
                        if (temp != null) {
                            rs.setTcData(HexUtil.toHexString(temp, 0, temp.length));
                        }
                        // Only the first byte of tag 0xDF31 is passed as the authentication
                        // result.
                        temp = emvManager.EmvGetTlvData(0xDF31);
                        if (temp != null) {
                            Logger.logError(getClass(),"[0xDF31]: " + HexUtil.toHexString(temp, 0, temp.length));
                            rs.setAaResult(temp[0]);
                        }
                        temp = emvManager.EmvGetTlvData(0x5F34);
                        if (temp != null) {
                            rs.setCardSeqNum(HexUtil.toHexString(temp, 0, temp.length));
                        }
                        rs.setIcDataValue(HexUtil.toHexString(app.aidEntries[55].data, 0, app.aidEntries[55].length));
                        temp = emvManager.EmvGetTlvData(0x5A);
                        if (temp != null) {
                            rs.setPan(HexUtil.toHexString(temp, 0, temp.length));
                        }
                        byte[] scriptData = emvManager.EmvGetScriptResult();
                        if (scriptData != null) {
                            // The reversal data is field 55 followed by the hex script result. It
                            // is set only when the kernel has a script result.
                            rs.setReversalData(HexUtil.toHexString(app.aidEntries[55].data, 0, app.aidEntries[55].length) + HexUtil.toHexString(scriptData, 0, scriptData.length));
                        }
                        // An online request for this exact AID prefix is declined with -1 unless
                        // the flow is a transfer.
                        if ((aid != null) && (aid.length >= 8) &&"A000000333010106".equals(HexUtil.toHexString(aid, 0, 8)) && (!app.dataStore.isTransfer())) {
                            app.dataStore.setErrorMessage(LanguageUtils.getInstance().localize("交易拒绝", "Transaction declined to"));
                            app.dataStore.setErrCode(-1);
                            handler.sendEmptyMessage(9999);
                        } else {
                            // EC business falls back to type 258 without EC support, because this
                            // transaction is now going online.
                            if (app.dataStore.isEcBusiness()) {
                                app.dataStore.setTxnType(258);
                                app.dataStore.setEcSupported(false);
                            }
                            ServiceManager.getInstence().verifyData(EmvManager.getInstance().verifier.toDelimitedString());
                            // Reports type 7 with the online data and posts nothing. The flow
                            // continues once the host reply arrives.
                            ResultNotifier.getInstance().notifyTypeWithData(7, rs.getIntent());
                        }
                    } else if (iRet == -11) {
                        // -11 is a kernel decline and every other code is a processing error. Both
                        // store the mapped text and finish through 9999.
                        Logger.logError(getClass(),"交易拒绝:" + getErrorMessage(iRet));
                        app.dataStore.setErrorMessage(getErrorMessage(iRet));
                        app.dataStore.setErrCode(iRet);
                        handler.sendEmptyMessage(9999);
                    } else {
                        Logger.logError(getClass(),"交易异常:" + getErrorMessage(iRet));
                        app.dataStore.setErrorMessage(getErrorMessage(iRet));
                        app.dataStore.setErrCode(iRet);
                        handler.sendEmptyMessage(9999);
                    }



                } else if (msg.what == 9000) {
                    // Message 9000 applies the host reply from pendingIntent, set through
                    // setIntent, to the card.
                    CardResponse response = new CardResponse(pendingIntent);
                    Logger.logInfo(getClass(),"mApp.mCurrTran.getF39RetCode(): " + app.dataStore.getRetCode());
                    String rspCode = response.getRespCode();

                    Logger.logError(getClass(),"RspCode = " + rspCode);
                    Logger.logError(getClass(),"联机后处理---1");
                    // Example: "A4" sets onlineResult 0 and is sent to the kernel as "00". "01"
                    // keeps its own code with result 0, and any unlisted code sets result 3.
                    if ("01".equals(rspCode)) {
                        byte[] tlvData = emvManager.EmvGetTlvData(0x5A);
                        new String(tlvData, 0, tlvData.length);
                        onlineResult = 0;
                    } else if (("00".equals(rspCode)) || ("10".equals(rspCode)) || ("11".equals(rspCode))) {
                        onlineResult = 0;
                        rspCode = "00";
                    } else if (("A2".equals(rspCode)) || ("A4".equals(rspCode)) || ("A5".equals(rspCode)) || ("A6".equals(rspCode))) {
                        onlineResult = 0;
                        rspCode = "00";
                    } else {
                        onlineResult = 3;
                    }
                    Logger.logError(getClass(),"联机后处理---2");
                    byte[] authCode = null;
                    if (response.getAuthCode() != null) {
                        Logger.logError(getClass(),"压缩ARPC " + response.getAuthCode());
                        // The hex strings from the reply are converted to bytes, and their lengths
                        // become the lengths passed to EmvOnlineTrans.
                        authCode = HexUtil.hexToBytes(response.getAuthCode(), response.getAuthCode().length());
                    }

                    byte[] script = null;
                    if (response.getIcData() != null) {
                        Logger.logError(getClass(),"压缩脚本数据  " + response.getIcData());
                        script = HexUtil.hexToBytes(response.getIcData(), response.getIcData().length());
                    }
                    Logger.logError(getClass(),"联机后处理---3");
                    int authCodeLen = 0;
                    int scriptLen = 0;
                    if (authCode != null) {
                        Logger.logError(getClass(),"ARPC:" + HexUtil.toHexString(authCode, 0, authCode.length));
                        authCodeLen = authCode.length;
                    }
                    if (script != null) {
                        Logger.logError(getClass(),"Script:" + HexUtil.toHexString(script, script.length));
                        scriptLen = script.length;
                        // Byte values 113 and 114 (0x71, 0x72) are looked for anywhere in the
                        // script bytes. The result only chooses which log line is written.
                        if (!HexUtil.containsByte(script, (byte)113) && !HexUtil.containsByte(script, (byte)114)) {
                            Logger.logError(getClass(),"Script数据不包含脚本数据，请核实！");
                        } else {
                            Logger.logError(getClass(),"Script包含脚本数据，onTransactionResult回调之后，请调用ServiceManager.getInstence().getPboc().getScriptResult()获取脚本执行结果！");
                        }
                    }
                    // The possibly normalized response code is sent to the kernel as the bytes of
                    // its two characters.
                    byte[] rspCode2 = null;
                    if (rspCode != null) {
                        rspCode2 = rspCode.getBytes();
                    }
                    Logger.logError(getClass(),"联机后处理---4");
                    Logger.logError(getClass(),"onlineResult = " + onlineResult);
                    Logger.logError(getClass(),"rspCode = " + HexUtil.toHexString(rspCode2, rspCode2.length));
                    if (authCode != null) {
                        Logger.logError(getClass(),"authCode = " + HexUtil.toHexString(authCode, 0, authCode.length));
                    } else {
                        Logger.logError(getClass(),"authCode = null");
                    }
                    Logger.logError(getClass(),"authCodelen = " + authCodeLen);
                    if (script != null) {
                        Logger.logError(getClass(),"script = " + HexUtil.toHexString(script, 0, script.length));
                    } else {
                        Logger.logError(getClass(),"script = null");
                    }

                    Logger.logError(getClass(),"scriptlen = " + scriptLen);
                    Logger.logError(getClass(),"rspCode2 = " + HexUtil.toHexString(rspCode2, rspCode2.length));

                    // Second generate-AC step: the kernel gets the online result, response code,
                    // issuer data and scripts. Its return decides approval below.
                    int iRet = emvManager.EmvOnlineTrans(onlineResult, rspCode2, "".getBytes(),0, authCode, authCodeLen, script, scriptLen);
                    Logger.logInfo(getClass()," mPosEmv.EmvOnlineTrans() >>>>> ret :" + iRet);
                    try {
                        ServiceManager.getInstence().getPboc().setLastErrCode(iRet);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The TVR is read after EmvOnlineTrans, so the stored files below receive the
                    // value updated by the second step.
                    byte[] temp = emvManager.EmvGetTlvData(0x95);

                    HashMap<String, String> map = new HashMap<String, String>();
                    // If the offline script file holds a field 55 string, its tag 95 element is
                    // replaced with the current TVR.
                    map = FileStore.readMap("/data/data/com.android.cuppos_aidl/ScriptResultoffline.dat");
                    Logger.logInfo(getClass(),">>>>>script data >>>>" + map);
                    if (map != null) {
                        Logger.logInfo(getClass(),">>>>>script data f55>>>>");
                        String tempStr = map.get("field55");
                        if (tempStr != null) {
                            int index = tempStr.indexOf("9505");
                            if (index >= 0) {
                                // replace the stored TVR (tag 95) with the current one
                                String f55 = tempStr.substring(0, index);
                                // Skips 14 hex characters, which are "9505" plus the ten digits of
                                // the five-byte value. The fresh element is then appended at the
                                // end. Example: "AA9505008000800011BB" becomes "AA11BB9505"
                                // followed by the new ten digits.
                                f55 = f55 + tempStr.substring(index + 14);
                                f55 = f55 + "9505";
                                f55 = f55 + HexUtil.toHexString(temp, 0, temp.length).substring(0, 10);

                                FileStore.writeMapEntry(0, "/data/data/com.android.cuppos_aidl/ScriptResultoffline.dat", "field55", f55);
                            }
                        }
                    }
                    if (map != null) {
                        map.clear();
                    }
                    // The same TVR replacement is applied to the reversal file, so a later
                    // reversal carries the post-online TVR.
                    String reverseFile = "/data/data/com.android.cuppos_aidl/reverse.dat";
                    HashMap<String, String> element0 = FileStore.readMap(reverseFile);
                    if (element0 != null) {
                        String tempStr = element0.get("field55");
                        if (tempStr != null) {
                            int index = tempStr.indexOf("9505");
                            if (index >= 0) {
                                String f55 = tempStr.substring(0, index);
                                f55 = f55 + tempStr.substring(index + 14);
                                f55 = f55 + "9505";
                                f55 = f55 + HexUtil.toHexString(temp, 0, temp.length).substring(0, 10);

                                FileStore.writeMapEntry(0, reverseFile, "field55", f55);
                            }
                        }
                    }
                    // Transfers refresh the EC balance after the online step, so the stored
                    // balance includes the new load.
                    if (app.dataStore.isTransfer()) {
                        int nEcBalance = emvManager.EmvReadEcBalance();
                        app.dataStore.setBalance(nEcBalance + "");
                    }
                    byte[] scriptResult = emvManager.EmvGetScriptResult();
                    if (scriptResult != null) {
                        Logger.logError(getClass(),"scriptresult: " + HexUtil.toHexString(scriptResult, 0, scriptResult.length));
                    } else { Logger.logError(getClass(),"criptresult  is null... "); }

                    // The script result is wrapped as a tag 0xDF31 element into a 256-byte buffer.
                    // copyBytes returns the length written, which trims the copy stored as issuer
                    // script.
                    byte[] tcData = new byte[256];
                    int tcDataLen = 0;
                    if (scriptResult != null) {
                        tcDataLen = TerminalControl.copyBytes((short)57137, scriptResult, 0, tcData, 0, scriptResult.length);
                    }
                    if (scriptResult != null) {
                        app.dataStore.setIssuerScript(Arrays.copyOf(tcData, tcDataLen));
                    }
                    // For a transfer, TVR byte 5 bits 0x20 or 0x10 fail the transaction with -1
                    // and end the flow here, before the normal result mapping.
                    if (app.dataStore.isTransfer()) {
                        temp = emvManager.EmvGetTlvData(0x95);
                        if ((temp != null) && (((temp[4] & 0x20) == 32) || ((temp[4] & 0x10) == 16))) {
                            String CAPK_ID = new String(app.capkEntries[11].data);
                            Logger.logInfo(getClass(),"Voucher: " + CAPK_ID);
                            // Type 290 switches the stored transaction code to "106" in this
                            // failure case.
                            if (app.dataStore.getTxnType() == 290) {
                                app.txnStore.setTxnCode("106");
                            }
                            byte[] tempeleCash = emvManager.EmvGetTlvData(0x9F36);
                            // For a revoke, the ATC is saved as a complete TLV string "9F3602"
                            // plus its hex value.
                            if (app.dataStore.isRevoke()) {
                                FileStore.saveValue("atc", "9F3602" + HexUtil.toHexString(tempeleCash, 0, tempeleCash.length));
                            }
                            app.dataStore.setErrorMessage(LanguageUtils.getInstance().localize("交易失败", "Transaction failure"));
                            app.dataStore.setErrCode(-1);
                            handler.sendEmptyMessage(9999);
                            return;
                        }
                    }

                    Logger.logInfo(getClass(),"  ret :" + iRet);
                    // On return 0 the cryptogram and CID are appended to a local string. The
                    // approval itself is decided in step 9999.
                    if (iRet == 0) {
                        String tempData = "";
                        byte[] tempByte1 = emvManager.EmvGetTlvData(0x9F26);
                        if (tempByte1 != null) {
                            tempData = tempData + "9F2608" + HexUtil.toHexString(tempByte1, 0, tempByte1.length);
                        }
                        tempByte1 = emvManager.EmvGetTlvData(0x9F27);
                        tempData = tempData + "9F2701" + HexUtil.toHexString(tempByte1, 0, tempByte1.length);

                        tempByte1 = emvManager.EmvGetTlvData(0x95);
                        if (tempByte1 != null) {
                            byte tvrByte5 = tempByte1[4];
                        }
                    } else if (iRet == -11 && onlineResult == 0) {
                        // A kernel decline after the host accepted (onlineResult 0) is split into
                        // cases. Without an authorization code, or with TVR byte 5 bit 0x40 set,
                        // it fails with a contact-the-issuer message and -1.
                        if (app.dataStore.isRevoke()) {
                            emvManager.EmvGetTlvData(0x9F36);
                        }
                        if (authCode == null) {
                            app.dataStore.setErrorMessage(LanguageUtils.getInstance().localize("交易失败,请联系发卡行", "If the transaction fails, please contact the issuing bank"));
                            app.dataStore.setErrCode(-1);
                            handler.sendEmptyMessage(9999);
                            return;
                        }
                        byte[] tempByte2 = emvManager.EmvGetTlvData(0x95);
                        if ((tempByte2 != null) && ((tempByte2[4] & 0x40) == 64)) {
                            app.dataStore.setErrorMessage(LanguageUtils.getInstance().localize("交易失败,请联系发卡行", "If the transaction fails, please contact the issuing bank"));
                            app.dataStore.setErrCode(-1);
                            handler.sendEmptyMessage(9999);
                            return;
                        }
                    }

                    // For all remaining outcomes the message comes from the kernel code. A host
                    // rejection (onlineResult 3) records -99 instead, which separates it from
                    // card-side errors.
                    app.dataStore.setErrorMessage(getErrorMessage(iRet));
                    if (onlineResult == 3) {
                        app.dataStore.setErrCode(-99);
                    } else {
                        app.dataStore.setErrCode(iRet);
                    }
                    handler.sendEmptyMessage(9999);
                } else if (msg.what == 9998) {
                    // Message 9998 reports code 65281 with state PBOC and marks that a magnetic
                    // stripe card is needed. startEmvFlow uses it when list creation returns -1,
                    // -2, -4 or -6.
                    Intent cardIntent = new Intent();
                    cardIntent.putExtra("state", "PBOC");
                    cardIntent.putExtra("code", 65281);
                    ResultNotifier.getInstance().notifyTypeWithData(0, cardIntent);
                    app.dataStore.setNeedMagCard(true);
                    return;
                } else if (msg.what == 2000) {
                    // Message 2000 reads the EC balance. A negative value is reported as error
                    // code 65292.
                    int iM = emvManager.EmvReadEcBalance();
                    Logger.logInfo(getClass(),"balance:" + iM);
                    if (iM < 0) {
                        Intent intent = new Intent();
                        intent.putExtra("state", "PBOC");
                        intent.putExtra("code", 65292);
                        ResultNotifier.getInstance().notifyTypeWithData(0,intent);
                    } else {
                        Logger.logInfo(getClass(),"获取电子现金货币代码及第二货币信息");
                        BalanceIntent rs = new BalanceIntent(new Intent());
                        app.dataStore.setBalance(iM + "");
                        // Tag 0x9F51 (40785) is read through the card service instead of the
                        // kernel. When absent, the literal "0156" is used as the currency string.
                        byte[] outData = ServiceManager.getInstence().getCard().emvGetData(40785);
                        if (outData != null) {
                            Logger.logInfo(getClass(),"9F51tagbytes:" + HexUtil.toHexString(outData, outData.length));
                            rs.setCurrencyAndBalance(HexUtil.toHexString(outData, 0, outData.length), iM);
                        } else {
                            Logger.logInfo(getClass(),"9F51获取为null");
                            rs.setCurrencyAndBalance("0156", iM);
                        }
                        ResultNotifier.getInstance().notifyTypeWithData(10,rs.getIntent());
                    }
                } else if (msg.what == 3000) {
                    RecordIntent rs = new RecordIntent(new Intent());
                    Logger.logInfo(getClass(),"开始读取交易明细数据");
                    Logger.logInfo(getClass(),"iLogIndex :" + logIndex);
                    // Message 3000 reads up to ten log records and publishes them under indices 0
                    // onward, followed by the record count.
                    List<String> contents = readLastTenLogs();
                    for (int i=0; i< contents.size(); i++) {
                        rs.setRecord(i,contents.get(i));
                    }
                    rs.setRecordNum(contents.size());
                    ResultNotifier.getInstance().notifyTypeWithData(11, rs.getIntent());
                } else if (msg.what == 9999) {
                    // Message 9999 is the single exit for approvals and failures. It collects
                    // display tags, converting each missing one to null.
                    byte[] temp41 = emvManager.EmvGetTlvData(0x95);
                    String tvr = "";
                    if (temp41 != null) {
                        tvr = HexUtil.toHexString(temp41, 0, temp41.length);
                    } else { tvr = null; }
                    byte[] tsi = emvManager.EmvGetTlvData(0x9B);
                    String string = "";
                    if (tsi != null) {
                        string = HexUtil.toHexString(tsi, 0, tsi.length);
                    } else { string = null; }
                    byte[] data46 = emvManager.EmvGetTlvData(0x9F26);
                    String TC = "";
                    if (data46 != null) {
                        TC = HexUtil.toHexString(data46, 0, data46.length);
                    } else {  TC = null; }
                    byte[] tempArry2 = emvManager.EmvGetTlvData(0x84);
                    String AID = "";
                    if (tempArry2 != null) {
                        AID = HexUtil.toHexString(tempArry2, 0, tempArry2.length);
                    } else {  AID = null; }
                    byte[] curCQ = emvManager.EmvGetTlvData(0x9F36);
                    String ATC = "";
                    if (curCQ != null) {
                        ATC = HexUtil.toHexString(curCQ, 0, curCQ.length);
                    } else {  ATC = null; }
                    temp41 = emvManager.EmvGetTlvData(0x50);
                    String APP_LABEL = "";
                    if (temp41 != null) {
                        try {
                            // The application label and tag 0xFF21 are decoded as GBK text. An
                            // unsupported charset leaves them null.
                            APP_LABEL = new String(temp41, "GBK");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                            APP_LABEL = null;
                        }
                    } else { APP_LABEL = null; }
                    temp41 = emvManager.EmvGetTlvData(0xFF21);
                    String APN = "";
                    if (temp41 != null) {
                        try {
                            APN = new String(temp41, "GBK");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                            APN = null;
                        }
                    } else { APN = null; }
                    temp41 = emvManager.EmvGetTlvData(0x9F10);
                    String IAD = "";
                    if (temp41 != null) {
                        IAD = HexUtil.toHexString(temp41, 0, temp41.length);
                    } else { IAD = null; }
                    temp41 = emvManager.EmvGetTlvData(0x82);
                    String AIP = "";
                    if (temp41 != null) {
                        AIP = HexUtil.toHexString(temp41, 0, temp41.length);
                    } else { AIP = null; }
                    temp41 = emvManager.EmvGetTlvData(0x5F34);
                    String CSN = "";
                    if (temp41 != null) {
                        CSN = HexUtil.toHexString(temp41, 0, temp41.length);
                    } else { CSN = null; }
                    temp41 = emvManager.EmvGetTlvData(0x9F37);
                    String unprNum = "";
                    if (temp41 != null) {
                        unprNum = HexUtil.toHexString(temp41, 0, temp41.length);
                    } else { unprNum = null; }
                    temp41 = emvManager.EmvGetTlvData(0x9F34);
                    String CVMR = "";
                    if (temp41 != null) {
                        CVMR = HexUtil.toHexString(temp41, 0, temp41.length);
                    } else { CVMR = null; }
                    temp41 = emvManager.EmvGetTlvData(0x9F33);
                    String termCap = null;
                    if (temp41 != null) {
                        termCap = HexUtil.toHexString(temp41, 0, temp41.length);
                    }
                    // TVR and TSI are stored as hex text, or null when the kernel has none.
                    app.dataStore.setTvr(tvr);
                    app.dataStore.setTsi(string);

                    Logger.logInfo(getClass(),"  ### ALEX ###   mApp.mCurrTran.getIcResult() :" + app.dataStore.getIcResult());
                    // Success is detected by comparing the stored IC result with the same approval
                    // text that getErrorMessage returns for codes 0 and 5.
                    if (app.dataStore.getIcResult().equals(LanguageUtils.getInstance().localize("批准", "approval"))) {
                        Intent temp = new Intent();
                        temp.putExtra("TC", TC);
                        temp.putExtra("TVR", tvr);
                        temp.putExtra("AID", AID);
                        temp.putExtra("ATC", ATC);
                        temp.putExtra("TSI", string);
                        Logger.logInfo(getClass(),"APP_LABEL = " + APP_LABEL);
                        temp.putExtra("APP_LABEL", APP_LABEL);
                        temp.putExtra("APN", APN);
                        temp.putExtra("IAD", IAD);
                        temp.putExtra("AIP", AIP);
                        temp.putExtra("CSN", CSN);
                        temp.putExtra("Unpr Num", unprNum);
                        temp.putExtra("CVMR", CVMR);
                        temp.putExtra("Term Cap", termCap);

                        // Only the first eight bytes of the cryptogram are copied as TC data.
                        ScriptResultIntent rs = new ScriptResultIntent(temp);
                        rs.setResult(0);
                        byte[] outdata = emvManager.EmvGetTlvData(0x9F26);
                        if (outdata != null) {
                            Logger.logInfo(getClass(),"0x9F26[outdata]:" + outdata);
                            rs.setTcData(HexUtil.toHexString(outdata, 0, 8));
                        }
                        Logger.logInfo(getClass(),"[getIssuerScript]:" + app.dataStore.getIssuerScript());
                        if (app.dataStore.getIssuerScript() != null) {
                            rs.setScriptData(HexUtil.toHexString(app.dataStore.getIssuerScript(),0, app.dataStore.getIssuerScript().length));
                        }
                        Logger.logInfo(getClass(),"onTransactionResult----11");
                        // Reversal data for the approval is rebuilt from the current TVR, 0x9F1E
                        // and IAD, not from the full field 55.
                        byte[] reversData = buildReverseField55();
                        rs.setReversalData(HexUtil.toHexString(reversData, 0, reversData.length));
                        // Approvals report type 8 with code 513 and the collected data. Every
                        // other outcome reports 516 with an empty intent.
                        ResultNotifier.getInstance().notifyResult(8, 513, rs.getIntent());
                    } else {
                        ResultNotifier.getInstance().notifyResult(8, 516, new Intent());
                    }
                }
            } catch (Exception e) {
                // Any runtime failure in a step, such as a missing tag read without a null check,
                // ends up here and is reported as code 65297.
                Logger.logError(getClass(),"PBOC流程出错" + e.getMessage());
                Intent intent = new Intent();
                intent.putExtra("state", "PBOC");
                intent.putExtra("code", 65297);
                ResultNotifier.getInstance().notifyTypeWithData(0,intent);
            }
        }
    };

    /**
     * Builds the short reversal field 55 from TVR, then 0x9F1E and IAD when present. copyBytes
     * returns the next write offset, which ends as the total length used to trim the 256-byte
     * buffer.
     */
    public byte[] buildReverseField55() {
        Logger.logInfo(getClass(), "setReverseF55 ....");
        int len = 0;
        byte[] field55 = new byte[256];

        byte[] temp = emvManager.EmvGetTlvData(0x95);
        // TVR is copied as a fixed five bytes without a null check, so the kernel must hold tag
        // 0x95 when this runs.
        len = TerminalControl.copyBytes((short)149,temp,0,field55, len, 5);
        temp = emvManager.EmvGetTlvData(0x9F1E);
        if (temp!= null) {
            len = TerminalControl.copyBytes((short)40734,temp,0,field55, len, temp.length);
        }
        temp = emvManager.EmvGetTlvData(0x9F10);
        if (temp != null) {
            len = TerminalControl.copyBytes((short)40720,temp,0,field55, len, temp.length);
        }
        byte[] buf = new byte[len];
        System.arraycopy(field55, 0, buf, 0, len);
        Logger.logInfo(getClass(), "revers55 = " + HexUtil.toHexString(buf, len));
        return buf;
    }

    /**
     * Builds field 55 for the transaction types listed below and stores it in app.aidEntries[55].
     * The return is 0 on success and -1 for any other type, which leaves that entry unchanged.
     * Each copyBytes call appends one tag element and returns the new total, so ret is both the
     * write offset and the final length.
     */
    public int buildField55() {
        int field55Len = 0;
        Logger.logInfo(getClass(), "setF55_BILL...");
        byte[] field55 = new byte[256];
        int ret = 0;
        int funType = app.dataStore.getTxnType();
        byte[] temp;
        byte[] iad;
        byte[] sTermInit;
        byte[] data = null;
        Logger.logInfo(getClass(), "funType = " + funType);
        switch (app.dataStore.getTxnType()) {
            case 258:
            case 259:
            case 260:
            case 261:
            case 270:
            case 274:
            case 275:
            case 276:
            case 278:
            case 279:
            case 283:
            case 287:
            case 288:
            case 289:
            case 290:
                Logger.logInfo(getClass(), " %%%%     mPosEmv : " + emvManager);
                // 40742 is 0x9F26, the cryptogram. The fixed length 8 assumes the kernel value has
                // at least eight bytes.
                int pEmvTlvList = 40742;//0x9F26
                int nEmvTlvLen = 0;
                temp = emvManager.EmvGetTlvData(pEmvTlvList);
                if (temp != null) {
                    Logger.logInfo(getClass(),"0x9F26[appCryp]:" + HexUtil.toHexString(temp, temp.length));
                    ret = TerminalControl.copyBytes((short)40742,temp,0,field55, nEmvTlvLen, 8);
                }
                iad = emvManager.EmvGetTlvData(40720);//0x9F10
                if (iad != null) {
                    Logger.logInfo(getClass(),"0x9F10[IAD]:" + HexUtil.toHexString(iad, 0, iad.length));
                    // IAD is copied at its full length, since its size varies by card.
                    ret = TerminalControl.copyBytes((short)40720,iad,0,field55, ret, iad.length);
                }
                // When 0x9F27 is absent, the CID is derived from IAD byte 4 by mapCryptogramType.
                // Example: byte 0x20 gives 0x80. That fallback needs an IAD of at least five
                // bytes.
                data = emvManager.EmvGetTlvData(40743);//0x9F27
                if (data != null) {
                    Logger.logInfo(getClass(),"1>>>>0x9F27[CID]:" + HexUtil.toHexString(data, 0, data.length));
                    ret = TerminalControl.copyBytes((short)40743,data,0,field55, ret, 1);
                } else if (iad != null) {
                    byte[] cid = new byte[1];
                    cid[0] = mapCryptogramType(iad[4]);
                    Logger.logInfo(getClass(),"2>>>>0x9F27[CID]:" + HexUtil.toHexString(cid, 0, cid.length));
                    ret = TerminalControl.copyBytes((short)40743, cid,0,field55, ret, 1);
                }
                data = emvManager.EmvGetTlvData(40759);//0x9F37
                if (data != null) {
                    Logger.logInfo(getClass(),"0x9F37[unpredNum]:" + HexUtil.toHexString(data, 0, data.length));
                    ret = TerminalControl.copyBytes((short)40759,data,0,field55, ret, 4);
                }
                data = emvManager.EmvGetTlvData(40758);//0x9F36
                if (data != null) {
                    Logger.logInfo(getClass(),"0x9F36[ATC]:" + HexUtil.toHexString(data, 0, data.length));
                    ret = TerminalControl.copyBytes((short)40758,data,0,field55, ret, 2);
                }
                data = emvManager.EmvGetTlvData(149);//0x95
                if (data != null) {
                    Logger.logInfo(getClass(),"0x95[TVR]:" + HexUtil.toHexString(data, 0, data.length));
                    ret = TerminalControl.copyBytes((short)149,data,0,field55, ret, 5);
                }
                data = emvManager.EmvGetTlvData(154);//0x9A
                if (data != null) {
                    Logger.logInfo(getClass(),"0x9A[transDate]: " + HexUtil.toHexString(data, data.length));
                    ret =  TerminalControl.copyBytes((short)154,data,0,field55, ret, 3);
                }
                data = emvManager.EmvGetTlvData(156);//0x9C
                if (data != null) {
                    Logger.logInfo(getClass(),"0x9C[transType]:" + HexUtil.toHexString(data, 0, data.length));
                    ret =  TerminalControl.copyBytes((short)156,data,0,field55, ret, 1);
                }
                // When the amount tag is absent the placeholder is assigned but no element is
                // written, so field 55 then has no 0x9F02 element.
                data = emvManager.EmvGetTlvData(40706);//0x9F02
                if (data == null) {
                    Logger.logInfo(getClass(),"0x9F02 is null");
                    data = "000000".getBytes();
                } else {
                    Logger.logInfo(getClass(),"0x9F02[transAmount]:" + HexUtil.toHexString(data, 0, data.length));
                    ret =  TerminalControl.copyBytes((short)40706,data,0,field55, ret, 6);
                }
                data = emvManager.EmvGetTlvData(24362);//0x5F2A
                if (data != null) {
                    Logger.logInfo(getClass(),"0x5F2A[currencyCode]:" + HexUtil.toHexString(data, 0, data.length));
                    ret =  TerminalControl.copyBytes((short)24362,data,0,field55, ret, 2);
                }
                data = emvManager.EmvGetTlvData(130);//0x82
                if (data != null) {
                    Logger.logInfo(getClass(),"0x82[appInter]:" + HexUtil.toHexString(data, 0, data.length));
                    ret =  TerminalControl.copyBytes((short)130,data,0,field55, ret, 2);
                }
                data = emvManager.EmvGetTlvData(40730);//0x9F1A
                if (data != null) {
                    Logger.logInfo(getClass(),"0x9F1A[terCounCode]:" + HexUtil.toHexString(data, 0, data.length));
                    ret =  TerminalControl.copyBytes((short)40730,data,0,field55, ret, 2);
                }
                data = emvManager.EmvGetTlvData(40707);//0x9F03
                // A missing amount-other is written as six zero bytes, so this element is always
                // present.
                if (data == null) data = new byte[6];
                Logger.logInfo(getClass(),"0x9F03[amountOther]:" + HexUtil.toHexString(data, 0, data.length));
                ret =  TerminalControl.copyBytes((short)40707,data,0,field55, ret, 6);
                // Terminal capabilities are read without a null check and always written as three
                // bytes.
                sTermInit = emvManager.EmvGetTlvData(40755);//0x9F33
                Logger.logInfo(getClass(),"0x9F33[terCapab]:" + HexUtil.toHexString(sTermInit, 0, sTermInit.length));
                ret =  TerminalControl.copyBytes((short)40755,sTermInit,0,field55, ret, 3);

                // 电子现金
                if (app.dataStore.isEcBusiness()) {
                    // The EC branch adds 9F1E, 84, 9F09, 9F41, 9F34, 9F35, 9F74 and 9F63 when
                    // present, then tag 8A.
                    data = emvManager.EmvGetTlvData(40734);//0x9F1E
                    if (data != null) {
                        Logger.logInfo(getClass(),"0x9F1E[DataOut]:" + HexUtil.toHexString(data, 0, data.length));
                        ret =  TerminalControl.copyBytes((short)40734,data,0,field55, ret, data.length);
                    }
                    data = emvManager.EmvGetTlvData(132);//0x84
                    if (data != null) {
                        Logger.logInfo(getClass(),"0x84[DataOut]:" + HexUtil.toHexString(data, 0, data.length));
                        ret =  TerminalControl.copyBytes((short)132,data,0,field55, ret, data.length);
                    }
                    data = emvManager.EmvGetTlvData(40713);//0x9F09
                    if (data != null) {
                        Logger.logInfo(getClass(),"0x9F09[DataOut]:" + HexUtil.toHexString(data, 0, data.length));
                        ret =  TerminalControl.copyBytes((short)40713,data,0,field55, ret, data.length);
                    }
                    data = emvManager.EmvGetTlvData(40769);//0x9F41
                    if (data != null) {
                        Logger.logInfo(getClass(),"0x9F41[DataOut]:" + HexUtil.toHexString(data, 0, data.length));
                        ret =  TerminalControl.copyBytes((short)40769,data,0,field55, ret, data.length);
                    }
                    data = emvManager.EmvGetTlvData(40756);//0x9F34
                    if (data != null) {
                        Logger.logInfo(getClass(),"0x9F34[DataOut]:" + HexUtil.toHexString(data, 0, data.length));
                        ret =  TerminalControl.copyBytes((short)40756,data,0,field55, ret, data.length);
                    }
                    data = emvManager.EmvGetTlvData(40757);//0x9F35
                    if (data != null) {
                        Logger.logInfo(getClass(),"0x9F35[DataOut]:" + HexUtil.toHexString(data, 0, data.length));
                        ret =  TerminalControl.copyBytes((short)40757,data,0,field55, ret, data.length);
                    }
                    data = emvManager.EmvGetTlvData(40820);//0x9F74
                    if (data != null) {
                        Logger.logInfo(getClass(),"0x9F74[DataOut]:" + HexUtil.toHexString(data, 0, data.length));
                        ret =  TerminalControl.copyBytes((short)40820,data,0,field55, ret, data.length);
                    }
                    data = emvManager.EmvGetTlvData(40803);//0x9F63
                    if (data != null) {
                        Logger.logInfo(getClass(),"0x9F63[DataOut]:" + HexUtil.toHexString(data, 0, data.length));
                        ret =  TerminalControl.copyBytes((short)40803,data,0,field55, ret, data.length);
                    }
                    // Tag 8A defaults to the two bytes of "Y1" when absent, so it is always
                    // written in this branch.
                    data = emvManager.EmvGetTlvData(138);//0x8A
                    if (data != null) {
                        Logger.logInfo(getClass(),"0x8A[authResCode]:" + HexUtil.toHexString(data, 0, data.length));
                    } else { data = "Y1".getBytes(); }
                    ret =  TerminalControl.copyBytes((short)138,data,0,field55, ret, 2);
                } else {
                    // In the non-EC branch 0x9F34 is always written, padded to three zero bytes
                    // when absent. This branch also carries 91, 71, 72 and DF31, which hold issuer
                    // data.
                    data = emvManager.EmvGetTlvData(40756);//0x9F34
                    if (data != null) {
                        Logger.logInfo(getClass(),"0x9F34[DataOut]:" + HexUtil.toHexString(data, 0, data.length));
                    } else { data = new byte[3]; }
                    ret =  TerminalControl.copyBytes((short)40756,data,0,field55, ret, data.length);
                    data = emvManager.EmvGetTlvData(40757);//0x9F35
                    if (data != null) {
                        Logger.logInfo(getClass(),"0x9F35[DataOut]:" + HexUtil.toHexString(data, 0, data.length));
                        ret =  TerminalControl.copyBytes((short)40757,data,0,field55, ret, data.length);
                    }
                    data = emvManager.EmvGetTlvData(40734);//0x9F1E
                    if (data != null) {
                        Logger.logInfo(getClass(),"0x9F1E[DataOut]:" + HexUtil.toHexString(data, 0, data.length));
                        ret =  TerminalControl.copyBytes((short)40734,data,0,field55, ret, data.length);
                    }
                    data = emvManager.EmvGetTlvData(132);//0x84
                    if (data != null) {
                        Logger.logInfo(getClass(),"0x84[DataOut]:" + HexUtil.toHexString(data, 0, data.length));
                        ret =  TerminalControl.copyBytes((short)132,data,0,field55, ret, data.length);
                    }
                    data = emvManager.EmvGetTlvData(40713);//0x9F09
                    if (data != null) {
                        Logger.logInfo(getClass(),"0x9F09[DataOut]:" + HexUtil.toHexString(data, 0, data.length));
                        ret =  TerminalControl.copyBytes((short)40713,data,0,field55, ret, data.length);
                    }
                    data = emvManager.EmvGetTlvData(40769);//0x9F41
                    if (data != null) {
                        Logger.logInfo(getClass(),"0x9F41[DataOut]:" + HexUtil.toHexString(data, 0, data.length));
                        ret =  TerminalControl.copyBytes((short)40769,data,0,field55, ret, data.length);
                    }
                    data = emvManager.EmvGetTlvData(145);//0x91
                    if (data != null) {
                        Logger.logInfo(getClass(),"0x91[DataOut]:" + HexUtil.toHexString(data, 0, data.length));
                        ret =  TerminalControl.copyBytes((short)145,data,0,field55, ret, data.length);
                    }
                    data = emvManager.EmvGetTlvData(113);//0x71
                    if (data != null) {
                        Logger.logInfo(getClass(),"0x71[DataOut]:" + HexUtil.toHexString(data, 0, data.length));
                        ret =  TerminalControl.copyBytes((short)113,data,0,field55, ret, data.length);
                    }
                    data = emvManager.EmvGetTlvData(114);//0x72
                    if (data != null) {
                        Logger.logInfo(getClass(),"0x72[DataOut]:" + HexUtil.toHexString(data, 0, data.length));
                        ret =  TerminalControl.copyBytes((short)114,data,0,field55, ret, data.length);
                    }
                    data = emvManager.EmvGetTlvData(57137);//0xDF31
                    if (data != null) {
                        Logger.logInfo(getClass(),"0xDF31[DataOut]:" + HexUtil.toHexString(data, 0, data.length));
                        ret =  TerminalControl.copyBytes((short)57137,data,0,field55, ret, data.length);
                    }
                    data = emvManager.EmvGetTlvData(40803);//0x9F63
                    if (data != null) {
                        Logger.logInfo(getClass(),"0x9F63[DataOut]:" + HexUtil.toHexString(data, 0, data.length));
                        ret =  TerminalControl.copyBytes((short)40803,data,0,field55, ret, data.length);
                    }
                }
                // The element chain is trimmed to ret bytes before it is stored, so buffer bytes
                // past the end are not included.
                byte[] bTemp = new byte[ret];
                System.arraycopy(field55, 0, bTemp, 0, bTemp.length);
                Logger.logInfo(getClass(),"Field55: " + HexUtil.toHexString(bTemp, bTemp.length));
                // Logs each element of the result. It does not change the data.
                parseField55(bTemp);
                field55Len = 0;
                // The stored entry is what message 12 and reversal data read as field 55.
                app.aidEntries[55].present = true;
                app.aidEntries[55].data = bTemp;
                app.aidEntries[55].length = bTemp.length;
                break;

            default:
                field55Len = -1;
                break;

        }

        return field55Len;
    }

    /**
     * Stores TVR and TSI, and on approval fills a ScriptResultIntent wrapping the given intent.
     * TVR must hold at least 5 bytes and TSI at least 2, because fixed lengths are read without
     * null checks.
     */
    public void completeTransaction(Intent intent) {
        String pTvr = HexUtil.toHexString(emvManager.EmvGetTlvData(0x95), 0, 5);
        String pTsi = HexUtil.toHexString(emvManager.EmvGetTlvData(0x9B), 0, 2);
        app.dataStore.setTvr(pTvr);
        app.dataStore.setTsi(pTsi);

        Logger.logInfo(getClass(),"  ### ALEX ###   mApp.mCurrTran.getIcResult() :" + app.dataStore.getIcResult());
        // Same approval test as step 9999. The IC result set earlier in handleOnlineResponse
        // decides whether the intent is filled.
        if (app.dataStore.getIcResult().equals(LanguageUtils.getInstance().localize("批准", "approval"))) {
            ScriptResultIntent rs = new ScriptResultIntent(intent);
            rs.setResult(0);
            rs.setTcData(HexUtil.toHexString(emvManager.EmvGetTlvData(0x9F26),0, 8));
            // The issuer script must be non-null here, because its length is read directly.
            rs.setScriptData(HexUtil.toHexString(app.dataStore.getIssuerScript(),0, app.dataStore.getIssuerScript().length));

            String reverseFile = "/data/data/com.android.cuppos_aidl/reverse.dat";
            FileStore.readMap(reverseFile);

            byte[] buf = buildReverseField55();
            // The destination is twice buf's length, and the full array is read back as a String
            // for the reversal data.
            byte[] field55 = new byte[buf.length * 2];
            BytesUtil.copyBytes(buf,0,field55,0,field55.length,true);
            rs.setReversalData(new String(field55,0,field55.length));
        }
    }

    /**
     * Assembles a fixed-layout script request string in the local scriptData: marker, transaction
     * sequence, "05", twelve amount digits, three currency digits, then "2" twice. The amount and
     * currency rules match buildTcRequest.
     */
    public void buildScriptRequest(String script) {
        String scriptData = "" + "71";
        scriptData = scriptData + app.dataStore.getTransSeq();
        scriptData = scriptData + "05";
        byte[] outData = emvManager.EmvGetTlvData(40706);
        String tempStr = outData != null ? HexUtil.toHexString(outData,0,6) : "000000000000";
        scriptData = scriptData + tempStr;
        outData = emvManager.EmvGetTlvData(24362);
        tempStr = outData != null ? HexUtil.toHexString(outData,0,2).substring(1) : "000";
        scriptData = scriptData + tempStr;
        scriptData = scriptData + "2";
        scriptData = scriptData + "2";
    }

    /**
     * Decides how the application is chosen after list creation. No applications reports code 771,
     * a single ready application is selected at once, and otherwise names are published for the
     * user. Exceptions are reported as code 65297.
     */
    public void startAppSelection() {
        try {
            int appnum = emvManager.EmvGetAppListNum();
            Logger.logInfo(getClass(), "appnum = " + appnum);

            byte[] temp = new byte[100];
            String name = null;
            if (appnum == 0) {
                Logger.logError(getClass(), "no app in Applist");
                app.dataStore.setErrorMessage(LanguageUtils.getInstance().localize("应用列表不存在", "The application list does not exist"));


                Intent intent = new Intent();
                intent.putExtra("state", "PBOC");
                intent.putExtra("code", 771);
                ResultNotifier.getInstance().notifyResult(0,intent, null);
            } else if ((appnum == 1) && (appListReady)) {
                int nRet = 0;
                if (readLogFlag == 0) {
                    nRet = emvManager.EmvSelectApp(0, 0);
                } else {
                    nRet = emvManager.EmvSelectAppForLog(0, 1, 0);
                }

                try {
                    ServiceManager.getInstence().getPboc().setLastErrCode(nRet);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Both failure branches report the same code 771. Success continues with message
                // 100, as a manual selection would.
                if (nRet == -4) {
                    Intent intent = new Intent();
                    intent.putExtra("state", "PBOC");
                    intent.putExtra("code", 771);
                    ResultNotifier.getInstance().notifyResult(0,intent, null);
                } else if (nRet != 0) {
                    Intent intent = new Intent();
                    intent.putExtra("state", "PBOC");
                    intent.putExtra("code", 771);
                    ResultNotifier.getInstance().notifyResult(0,intent, null);
                } else {
                    handler.sendEmptyMessage(100);
                }
            } else {
                // Counts ready applications whose AID starts with A000000333 and logs each one.
                // The count does not affect the names published below.
                PosEmvAppList[] pEmvAppList = emvManager.EmvGetReadyAppList();
                if (pEmvAppList != null) {
                    Logger.logInfo(getClass(),"EMV_APPLIST-------1");
                    int nSchemesCnt = 0;
                    for (int i = 0; i < pEmvAppList.length; i++) {
                        if ("A000000333".equals(HexUtil.toHexString(pEmvAppList[i].AID, 0, 5))) {
                            Logger.logInfo(getClass(),"EMV_APPLIST(i = " + i +")");
                            nSchemesCnt++;
                        }
                    }
                }
                int i;
                // All 32 slots are cleared first, so getAppNames never returns names left from a
                // previous card.
                for (i = 0; i < appNames.length; i++) {
                    appNames[i] = null;
                }
                for (i = 0; i < appnum; i++) {
                    Arrays.fill(temp, (byte) 0);
                    name = emvManager.EmvGetAppName(i);
                    Logger.logInfo(getClass(),"EmvGetAppName(i = " + i +") name:" + name);
                    if (name == null) {
                        // A null name becomes a localized default label plus the index. Example:
                        // index 1 gives "Default Settings: application1".
                        appNames[i] = (LanguageUtils.getInstance().localize("默认设置:应用", "Default Settings: application")  + Integer.toString(i));
                    } else {
                        appNames[i] = name;
                    }
                }
                // Reports type 3 with the name list and posts nothing. The flow resumes at message
                // 2 once selectedAppIndex has been set.
                ResultNotifier.getInstance().notifyTypeWithData(3, getAppNames());
            }
        } catch (Exception e) {
            Logger.logError(getClass(),"PBOC流程出错" + e.getMessage());
            Intent intent = new Intent();
            intent.putExtra("state", "PBOC");
            intent.putExtra("code", 65297);
            ResultNotifier.getInstance().notifyTypeWithData(0,intent);
            return;
        }
    }

    /**
     * Applies a host reply to the card outside the handler and finishes through
     * completeTransaction with the given intent. The reply itself is read from pendingIntent, not
     * from the parameter. Response code mapping, the TVR file rewrite and the transfer TVR check
     * match message 9000.
     */
    public void handleOnlineResponse(Intent intent) {
        CardResponse response = new CardResponse(pendingIntent);
        Logger.logInfo(getClass(),"mApp.mCurrTran.getF39RetCode(): " + app.dataStore.getRetCode());
        String rspCode = response.getRespCode();

        Logger.logError(getClass(),"RspCode = " + rspCode);
        if ("01".equals(rspCode)) {
            byte[] tlvData = emvManager.EmvGetTlvData(0x5A);
            new String(tlvData, 0, tlvData.length);
            onlineResult = 0;
        } else if (("00".equals(rspCode)) || ("10".equals(rspCode)) || ("11".equals(rspCode))) {
            onlineResult = 0;
            rspCode = "00";
        } else if (("A2".equals(rspCode)) || ("A4".equals(rspCode)) || ("A5".equals(rspCode)) || ("A6".equals(rspCode))) {
            onlineResult = 0;
            rspCode = "00";
        } else {
            onlineResult = 3;
        }

        byte[] authCode = response.getAuthCode() != null ? HexUtil.hexToBytes(response.getAuthCode(), response.getAuthCode().length()) : null;
        byte[] script = response.getIcData() != null ? HexUtil.hexToBytes(response.getIcData(), response.getIcData().length()) : null;
        // A transfer whose reply has no issuer data is declined with -1 before EmvOnlineTrans is
        // called, so the card never sees the reply.
        if ((script == null) && (app.dataStore.isTransfer())) {
            app.dataStore.setErrorMessage(LanguageUtils.getInstance().localize("交易拒绝", "Transaction declined to"));
            app.dataStore.setErrCode(-1);
            completeTransaction(intent);
        } else {

            int authCodeLen = 0;
            int scriptLen = 0;
            if (authCode != null) {
                Logger.logError(getClass(),"ARPC:" + HexUtil.toHexString(authCode, 0, authCode.length));
                authCodeLen = authCode.length;
            }
            if (script != null) {
                Logger.logError(getClass(),"Script:" + HexUtil.toHexString(script, 0, script.length));
                scriptLen = script.length;
            }

            byte[] rspCode2 = null;
            if (rspCode != null) {
                rspCode2 = rspCode.getBytes();
            }

            int nRet = 0;
            // Second generate-AC with the mapped result, response code bytes, authorization data
            // and scripts.
            nRet = emvManager.EmvOnlineTrans(onlineResult, rspCode2,"".getBytes(), 0, authCode, authCodeLen, script, scriptLen);

            Logger.logInfo(getClass()," mPosEmv.EmvOnlineTrans() >>>>> ret :" + nRet);
            try {
                ServiceManager.getInstence().getPboc().setLastErrCode(nRet);
            } catch (Exception e) {
                e.printStackTrace();
            }

            String printInfo = "";
            // printInfo becomes the IC result below, which completeTransaction compares with the
            // approval text.
            printInfo = app.dataStore.getPrintInfo();

            byte[] temp = emvManager.EmvGetTlvData(0x95);

            HashMap<String, String> map = new HashMap<String, String>();
            map = FileStore.readMap("/data/data/com.android.cuppos_aidl/ScriptResultoffline.dat");
            Logger.logInfo(getClass(),">>>>>script data >>>>" + map);
            if (map != null) {
                Logger.logInfo(getClass(),">>>>>script data f55>>>>");
                String tempStr = map.get("field55");
                if (tempStr != null) {
                    int index = tempStr.indexOf("9505");
                    if (index >= 0) {
                        // replace the stored TVR (tag 95) with the current one
                        String f55 = tempStr.substring(0, index);
                        f55 = f55 + tempStr.substring(index + 14);
                        f55 = f55 + "9505";
                        f55 = f55 + HexUtil.toHexString(temp, 0, temp.length).substring(0, 10);

                        FileStore.writeMapEntry(0, "/data/data/com.android.cuppos_aidl/ScriptResultoffline.dat", "field55", f55);
                    }
                }
            }
            if (map != null) {
                map.clear();
            }
            // Same TVR replacement as in message 9000, so the reversal file carries the
            // post-online TVR.
            String reverseFile = "/data/data/com.android.cuppos_aidl/reverse.dat";
            HashMap<String, String> element0 = FileStore.readMap(reverseFile);
            if (element0 != null) {
                String tempStr = element0.get("field55");
                if (tempStr != null) {
                    int index = tempStr.indexOf("9505");
                    if (index >= 0) {
                        String f55 = tempStr.substring(0, index);
                        f55 = f55 + tempStr.substring(index + 14);
                        f55 = f55 + "9505";
                        f55 = f55 + HexUtil.toHexString(temp, 0, temp.length).substring(0, 10);

                        FileStore.writeMapEntry(0, reverseFile, "field55", f55);
                    }
                }
            }
            if (app.dataStore.isTransfer()) {
                int nEcBalance = emvManager.EmvReadEcBalance();
                app.dataStore.setBalance(nEcBalance + "");
                // Transfers append the new card balance line to printInfo, which then becomes the
                // IC result.
                printInfo = printInfo + LanguageUtils.getInstance().localize("充值后卡片余额:" + TerminalControl.formatBalance(app.dataStore.getEcBalance()) + "\r\n", "Recharge the card balance:" + TerminalControl.formatBalance(app.dataStore.getEcBalance()) + "\r\n");
            }
            app.dataStore.setIcResult(printInfo);
            byte[] scriptResult = emvManager.EmvGetScriptResult();
            if (scriptResult != null) {
                Logger.logError(getClass(),"scriptresult: " + HexUtil.toHexString(scriptResult, 0, scriptResult.length));
            } else { Logger.logError(getClass(),"criptresult  is null... "); }

            byte[] tcData = new byte[256];
            int tcDataLen = 0;
            if (scriptResult != null) {
                tcDataLen = TerminalControl.copyBytes((short)57137, scriptResult, 0, tcData, 0, scriptResult.length);
            }
            if (scriptResult != null) {
                // The DF31-wrapped script result is kept as hex under "scriptresult". Revoke flows
                // also save it with saveValue.
                FileStore.putValue("scriptresult", HexUtil.toHexString(tcData, 0, tcDataLen));
                if (app.dataStore.isRevoke()) {
                    FileStore.saveValue("scriptresult", HexUtil.toHexString(tcData, 0, tcDataLen));
                }
            }
            if (app.dataStore.isTransfer()) {
                temp = emvManager.EmvGetTlvData(0x95);
                // Transfers with TVR byte 5 bit 0x20 or 0x10 fail with -1 and complete
                // immediately, skipping the result mapping below.
                if ((temp != null) && (((temp[4] & 0x20) == 32) || ((temp[4] & 0x10) == 16))) {
                    String CAPK_ID = new String(app.capkEntries[11].data);
                    Logger.logInfo(getClass(),"Voucher: " + CAPK_ID);
                    if (app.dataStore.getTxnType() == 290) {
                        app.txnStore.setTxnCode("106");
                    }
                    byte[] tempeleCash = emvManager.EmvGetTlvData(0x9F36);
                    if (app.dataStore.isRevoke()) {
                        FileStore.saveValue("atc", "9F3602" + HexUtil.toHexString(tempeleCash, 0, tempeleCash.length));
                    }
                    app.dataStore.setErrorMessage(LanguageUtils.getInstance().localize("交易失败", "Transaction failure"));
                    app.dataStore.setErrCode(-1);
                    completeTransaction(intent);
                    return;
                }
            }

            Logger.logInfo(getClass(),"  ret :" + nRet);
            // On kernel approval, TVR byte 5 bit 0x40 chooses which request to assemble: the
            // script request when set, and the TC request otherwise.
            if (nRet == 0) {
                String tempData = "";
                String CAPK_ID = null;
                // capkEntries[11].data may be null here, so CAPK_ID stays null in that case.
                if (app.capkEntries[11].data != null) {
                    CAPK_ID = new String(app.capkEntries[11].data);
                }
                byte[] tempByte1 = emvManager.EmvGetTlvData(0x9F26);
                if (tempByte1 != null) {
                    tempData = tempData + "9F2608" + HexUtil.toHexString(tempByte1, 0, tempByte1.length);
                }
                tempByte1 = emvManager.EmvGetTlvData(0x9F27);
                tempData = tempData + "9F2701" + HexUtil.toHexString(tempByte1, 0, tempByte1.length);

                tempByte1 = emvManager.EmvGetTlvData(0x95);
                if (tempByte1 != null) {
                    if ((tempByte1[4] & 0x40) == 64) {
                        buildScriptRequest(CAPK_ID);
                        String arpcData = authCode != null ? "" + "9F2608" + HexUtil.toHexString(authCode, 0, 8) : "";
                        arpcData = arpcData + "9F270140";
                    } else {
                        buildTcRequest(CAPK_ID);
                    }
                }
            } else if (nRet == -11) {
                // A kernel decline (-11) reads aidEntries[11] as text before the host-result
                // checks below.
                String CAPK_ID = new String(app.aidEntries[11].data);
                if (onlineResult == 0) {
                    if (app.dataStore.isRevoke()) {
                        byte[] temp41 = emvManager.EmvGetTlvData(0x9F36);
                        if (temp41 != null) {
                            FileStore.saveValue("atc", "9F3602" + HexUtil.toHexString(temp41, 0, temp41.length));
                        }
                    }
                    Logger.logError(getClass(),"mApp.mCurrTran.getType():" + app.dataStore.getTxnType());
                    Logger.logError(getClass(),"mApp.mCurrTran.isRevoke():" + app.dataStore.isRevoke());
                    Logger.logError(getClass(),"mApp.mCurrTran.isbEcBusiness():" + app.dataStore.isEcBusiness());
                    Logger.logError(getClass(),"mApp.mCurrTran.isbTransfer():" + app.dataStore.isTransfer());
                    // A revoke that is not EC business switches the transaction code to "106".
                    if ((app.dataStore.isRevoke()) && (!app.dataStore.isEcBusiness())) {
                        app.txnStore.setTxnCode("106");
                    }
                    // With the host accepting but the card declining, a missing authorization code
                    // or TVR byte 5 bit 0x40 fails with a contact-the-issuer message and completes
                    // at once.
                    if (authCode == null) {
                        app.dataStore.setErrorMessage(LanguageUtils.getInstance().localize("交易失败,请联系发卡行", "If the transaction fails, please contact the issuing bank"));
                        app.dataStore.setErrCode(-1);
                        completeTransaction(intent);
                        return;
                    }
                    byte[] tempByte2 = emvManager.EmvGetTlvData(0x95);
                    if ((tempByte2 != null) && ((tempByte2[4] & 0x40) == 64)) {
                        app.dataStore.setErrorMessage(LanguageUtils.getInstance().localize("交易失败,请联系发卡行", "If the transaction fails, please contact the issuing bank"));
                        app.dataStore.setErrCode(-1);
                        completeTransaction(intent);
                        return;
                    }
                }


            }

            // The remaining outcomes take the kernel code's message. A host rejection records -99.
            app.dataStore.setErrorMessage(getErrorMessage(nRet));
            if (onlineResult == 3) {
                app.dataStore.setErrCode(-99);
            } else {
                app.dataStore.setErrCode(nRet);
            }
            completeTransaction(intent);
        }
    }

    public Handler getHandler() {
        return this.handler;
    }

    /**
     * Returns names from slot 0 up to the first null slot. Names after a gap would be dropped, but
     * startAppSelection fills slots contiguously.
     */
    public List<String> getAppNames() {
        Logger.logInfo(getClass(),"准备传递Applist---21");
        List<String> list = new ArrayList<String>();
        int nNum;
        for (nNum = 0; (nNum < appNames.length) && (appNames[nNum] != null); nNum++) {}
        Logger.logInfo(getClass(),"准备传递Applist---22  i = " + nNum);

        for (int i = 0; i < nNum; i++) {
            Logger.logInfo(getClass(),"provinces[i] = " + appNames[i]);
            list.add(appNames[i]);
        }
        Logger.logInfo(getClass(),"准备传递Applist---23");
        return list;
    }

    /**
     * First step of a transaction. It prepares terminal info and kernel parameters, runs
     * pre-processing with the amount, and builds the application list. The next step is posted
     * through the handler: 102 on success, 9998 for card-read failures and 9999 otherwise.
     */
    public void startEmvFlow() {
        emvManager.EmvSetTransChannel(1);
        // Terminal info is fetched once and cached, so later transactions start from values
        // modified by earlier ones.
        if (termInfo == null) {
            termInfo = emvManager.EmvGetTermInfo();
        }
        // Forced online is the inverse of EC support. A store without EC support always sets
        // bForcedOnline to 1.
        if (app.dataStore.isEcSupport()) {
            Logger.logInfo(getClass(),"设置不强制联机");
            app.dataStore.setForceOnline(false);
        } else {
            Logger.logInfo(getClass(),"设置强制联机");
            app.dataStore.setForceOnline(true);
        }
        if (app.dataStore.isForcedOnline()) {
            termInfo.bForcedOnline = 1;
        } else {
            termInfo.bForcedOnline = 0;
        }
        // These flags are set unconditionally here. Message 3 later recomputes bTermEcSpt before
        // GPO.
        termInfo.bTermEcSpt = 1;
        termInfo.bSurportPSESel = 1;
        termInfo.bBypassPIN = 1;
        termInfo.bTransType = 2;
        // The default kind of 2 is replaced when the application is paused (-109) or busy (-108).
        // The type switch below overrides both for the listed transaction types.
        if (EmvManager.getInstance().paused) {
            termInfo.bTransType = -109;
        } else if (EmvManager.getInstance().busy) {
            termInfo.bTransType = -108;
        }
        termInfo.bHolderConfirm = 1;
        switch (app.dataStore.getTxnType()) {
            case 261:
                termInfo.bTransType = -110;
                break;

            case 283:
                termInfo.bTransType = 16;
                break;

            case 287:
            case 290:
                termInfo.bTransType = -111;
                break;
            case 288:
                termInfo.bTransType = -109;
                break;
            case 289:
                termInfo.bTransType = -108;
                break;
        }

        Logger.logInfo(getClass(), "设置到EMV内核的termInfo1:" + termInfo.toString());
        // Terminal info must reach the kernel before EmvPreProc and EmvCreateAppList, which use
        // it.
        emvManager.EmvSetTermInfo(termInfo);
        Logger.logInfo(getClass(),"终端参数1:" + emvManager.EmvGetTermInfo().toString());

        PosEmvParam  emvParam = emvManager.EmvGetTermPara();
        // ExCapability byte 3 gains bit 0x40 and keeps its other bits.
        emvParam.ExCapability[3] = (byte)(emvParam.ExCapability[3] | 0x40);
        // Capability byte 1 is overwritten. It ends as 0xE9 (binary 11101001), a value that
        // already includes bit 0x20.
        emvParam.Capability[1] = (byte)0xE9;
        emvParam.Capability[1] = (byte)(emvParam.Capability[1] | 0x20);


        // A null merchant name throws a NullPointerException that this catch does not handle. When
        // called from message 1, the handler's outer catch reports it.
        String tt = app.sessionStore.getMerchantName();
        try {
            // The name is encoded as GB2312. Any bytes beyond the MerchName field length are cut
            // off.
            byte[] merchName = tt.getBytes("gb2312");
            byte[] temp = " ".getBytes("gb2312");

            // pad the merchant name with spaces
            Arrays.fill(emvParam.MerchName, temp[0]);
            // The field is space-filled first, so a name shorter than the field ends in spaces
            // instead of leftover bytes.
            System.arraycopy(merchName, 0, emvParam.MerchName, 0, Math.min(merchName.length, emvParam.MerchName.length));
            emvManager.EmvSetTermPara(emvParam);

            Logger.logInfo(getClass(),"emv内核参数:" + emvManager.EmvGetTermPara().toString());

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        Logger.logInfo(getClass(), " >>11mApp.mCurrTran.isCashCollection() : " + app.dataStore.isCashCollection());
        // Cash collection takes the cached amount again, so this method also works when called
        // directly without message 1.
        if (app.dataStore.isCashCollection()) {
            Logger.logInfo(getClass(),"金额的为 ：" + StoragePaths.cachedValue);
            app.dataStore.setAmount(StoragePaths.cachedValue);
        }
        Logger.logInfo(getClass()," 111 交易金额  mApp.mCurrTran.getAmt()  : " + app.dataStore.getAmount());

        // The pre-processing result is recorded but not checked. List creation below runs whatever
        // it returns.
        String amtAfterProc = TerminalControl.formatAmount(app.dataStore.getAmount());
        Logger.logInfo(getClass(), "amtAfterProc : " + amtAfterProc);
        int iiret = emvManager.EmvPreProc(amtAfterProc);
        Logger.logInfo(getClass(), "iiret  :" + iiret);
        try {
            ServiceManager.getInstence().getPboc().setLastErrCode(iiret);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // readLogFlag is set before list creation and reused by application selection. Only type
        // 281 sets it to 1.
        readLogFlag = 0;
        if (app.dataStore.getTxnType() == 281) {
            readLogFlag = 1;
            logIndex = 0;
        }

        Logger.logInfo(getClass(),"readlog = " + readLogFlag );
        Logger.logInfo(getClass(),"EmvGetAppListNum() = " + emvManager.EmvGetAppListNum());
        int ret = emvManager.EmvCreateAppList(readLogFlag);
        Logger.logInfo(getClass(), "mPosEmv.EmvCreateAppList() >>>> ret :" + ret);
        try {
            ServiceManager.getInstence().getPboc().setLastErrCode(ret);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Returns -1, -2, -4 and -6 lead to a magnetic stripe fallback through 9998 without
        // storing an error code. Other negatives end through 9999 with the mapped message and
        // code.
        if (ret < 0) {
            if ((ret == -1) || (ret == -2) || (ret == -6) || (ret == -4)) {

                Logger.logError(getClass(), "pls use the magcard");
                app.dataStore.setNeedMagCard(true);
                app.dataStore.setErrorMessage(getErrorMessage(ret));
                handler.sendEmptyMessage(9998);
            } else {
                app.dataStore.setErrorMessage(getErrorMessage(ret));
                app.dataStore.setErrCode(ret);
                handler.sendEmptyMessage(9999);
            }
        } else {
            // The flag enables auto-selection of a single application in startAppSelection, which
            // message 102 invokes next.
            appListReady = true;
            handler.sendEmptyMessage(102);
        }
    }
}
