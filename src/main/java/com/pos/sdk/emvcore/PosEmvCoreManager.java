/*
 * Exposes an EMV card-processing service to app code: each public Emv, QPboc and Picc method looks
 * up the service's binder under the name "com.pos.service.emvcore", forwards its arguments
 * unchanged, and returns the service's answer. A failed remote call turns into -1 or null. The
 * class is a process-wide singleton. Its constructor picks a Looper for event dispatch and
 * registers one remote callback stub with the service. Card-detected, error and info events arrive
 * on binder threads in EmvCoreListener, which posts them to EventHandler. EventHandler then calls
 * every EventListener in mListeners on that Looper's thread, and registerListener and
 * unregisterListener edit that same list under a lock.
 */
package com.pos.sdk.emvcore;

import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.os.ServiceManager;

import com.pos.sdk.PosConstants;
import com.pos.sdk.PosLog;
import com.pos.sdk.servicemanager.PosServiceManager;
import com.pos.sdk.utils.PosByteArray;
import com.pos.sdk.utils.PosUtils;

import java.util.ArrayList;

public class PosEmvCoreManager {

    /**
     * EMV_CASH through EMV_ADMIN are eight distinct single bits from 0x01 to 0x80, so they fit in
     * one byte and any OR of them can be decoded bit by bit; for example EMV_GOODS | EMV_SERVICE
     * is 0x06, and testing it with & EMV_CASH gives 0.
     */
    public static final int EMV_CASH = 0x01; //现金消费

    public static final int EMV_GOODS = 0x02; //货物购买交易

    public static final int EMV_SERVICE = 0x04; //服务

    public static final int EMV_CASHBACK = 0x08; //带返现的消费

    public static final int EMV_INQUIRY = 0x10; //查询余额

    public static final int EMV_TRANSFER = 0x20; //转账

    public static final int EMV_PAYMENT = 0x40; //支付

    public static final int EMV_ADMIN = 0x80; //行政管理

    /**
     * Unlike the values above, 0x90 is not a single bit: it is EMV_ADMIN | EMV_INQUIRY (0x80 |
     * 0x10), so a bit test such as (v & EMV_INQUIRY) != 0 is true for it. Only a whole-value
     * comparison tells it apart from that combination of flags.
     */
    public static final int EMV_CASHDEPOSIT = 0x90; //现金存款


    /**
     * 0x91 is 0x90 | 0x01, so it also carries the EMV_CASH bit in addition to the two bits of
     * EMV_CASHDEPOSIT.
     */
    public static final int EMV_LOAD = 0x91; //圈存


    public static final int EMV_PREAUTH = 0x92; // 预授权

    /**
     * EMV_LOAD_SPEC and EMV_LOAD_UNSPEC continue the 0x9x run. 0x93 also holds the EMV_CASH and
     * EMV_GOODS bits, and 0x94 holds the EMV_SERVICE bit, so these too are distinct only as whole
     * values.
     */
    public static final int EMV_LOAD_SPEC = 0x93;

    public static final int EMV_LOAD_UNSPEC = 0x94;

    /**
     * DEVICC, DEVMAG, DEVPICC and DEVENCMAG are four distinct single bits (0x01, 0x02, 0x04,
     * 0x08). ORing any of them loses nothing; for example DEVICC | DEVPICC is 0x05, and each bit
     * can be tested back out on its own.
     */
    public static final int DEVICC = 0x01; //IC卡接触式

    public static final int DEVMAG = 0x02; //磁条卡

    public static final int DEVPICC = 0x04; //非接触式

    public static final int DEVENCMAG = 0x08; //磁条卡，数据信息加密


    /**
     * The five parameter-file types are single bits from 0x01 to 0x10, so several can be ORed into
     * one value; for example EMV_PARAM_FILE_TYPE_TERMPARAM | EMV_PARAM_FILE_TYPE_CAPK is 0x12.
     */
    public static final int EMV_PARAM_FILE_TYPE_TRANSLOG = 0x01; //1 交易日志文件

    public static final int EMV_PARAM_FILE_TYPE_TERMPARAM = 0x02; //2 终端参数

    public static final int EMV_PARAM_FILE_TYPE_TERMINFO = 0x04; //4 终端信息

    public static final int EMV_PARAM_FILE_TYPE_APPLIST = 0x08; //8 应用程序列表

    public static final int EMV_PARAM_FILE_TYPE_CAPK = 0x10; //16 CAPK 数据

    /**
     * 0xFFFF sets all sixteen low bits. It therefore covers every single-bit file type above, and
     * also bits 0x20 to 0x8000, which no type here defines.
     */
    public static final int EMV_PARAM_FILE_TYPE_ALL = 0xFFFF; //所有参数文件

    /**
     * The three SUPPORT_ values are distinct bits 0x01, 0x02 and 0x04. They are static but not
     * final, so any code may reassign them at runtime. Readers always see the current field value,
     * whereas the final constants above are inlined at compile time.
     */
    public static int SUPPORT_ICC = 0x01; //ICC OR MAG

    public static int SUPPORT_PICC = 0x02; //PICC

    public static int SUPPORT_QPBOC = 0x04; //RFID/QPBOC



    /**
     * Log tag used by the debug and error PosLog calls in registerListener, unregisterListener and
     * EventHandler.
     */
    private final static String TAG = "PosEmvCoreManager";

    /**
     * Read once when the class is initialised. It only gates the PosLog.d lines; the PosLog.e
     * calls in EventHandler log listener failures regardless of it.
     */
    private static final boolean DEBUG = PosConstants.DEBUG;

    /**
     * The three message codes are private to the hand-off from EmvCoreListener, which posts them,
     * to EventHandler, which switches on them. A what value outside 1 to 3 falls into the default
     * branch and is dropped.
     */
    private static final int EMVCORE_MSG_ONINFO = 1;

    private static final int EMVCORE_MSG_ONERROR = 2;

    private static final int EMVCORE_MSG_DETECTED = 3;


    /**
     * Built eagerly during class initialisation. The constructor therefore runs once, on whichever
     * thread first touches this class, and that thread's Looper decides where listener callbacks
     * will later run.
     */
    private static PosEmvCoreManager mInstance = new PosEmvCoreManager();

    /**
     * Stays null only when neither the initialising thread nor the process has a Looper. In that
     * case each EmvCoreListener callback skips posting, and no EventListener is ever called.
     */
    private EventHandler mEventHandler;

    /**
     * Guarded by synchronising on the list itself in registerListener, unregisterListener and
     * EventHandler.handleMessage. Insertion order is the order in which listeners are notified.
     */
    private ArrayList<EventListener> mListeners = new ArrayList<EventListener>();

    /**
     * A bare Binder with no methods, created once per process. EmvEnvInit and EmvEnvRelease both
     * hand this same object to the service, so both calls carry an identical client token.
     */
    private IBinder mICallBack;

    /**
     * The single remote callback stub for this process. The constructor and registerListener both
     * pass this same instance to the service, never a new one.
     */
    private EmvCoreListener mEmvCoreListener;

    private PosEmvCoreManager(){
        Looper looper = null;
        // The initialising thread's Looper is tried first. If the class is first loaded on a
        // HandlerThread, events are dispatched there rather than on the main thread.
        if ((looper = Looper.myLooper()) != null) {
            mEventHandler = new EventHandler(this, looper);

        } else if ((looper = Looper.getMainLooper()) != null) {
            mEventHandler = new EventHandler(this, looper);

        } else {
            // Without any Looper there is nowhere to post events; see mEventHandler for the
            // effect.
            mEventHandler = null;
        }
        // Created before the service lookup so that mICallBack is never null when EmvEnvInit or
        // EmvEnvRelease runs, even if the lookup below fails.
        mICallBack = new Binder();
        mEmvCoreListener = new EmvCoreListener();

        // The stub is registered before any EventListener exists. Events that arrive while
        // mListeners is empty still pass through EventHandler but reach no one.
        try {
            IPosEmvCoreService service = getService();
            // getService returns null when nothing is published under the service name, because
            // the generated asInterface maps a null binder to null. The null check lets
            // construction finish; registration is then attempted again when the first listener is
            // added.
            if (service != null) {
                service.registerListener(mEmvCoreListener);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        PosUtils.checkVersion("PosEmvCoreManager");
    }

    /**
     * Class initialisation is thread-safe in Java, so every caller on any thread gets the same
     * fully constructed instance without extra locking.
     */
    public static PosEmvCoreManager getDefault() {
        return mInstance;
    }

    /**
     * The binder is looked up again on every call instead of being cached, so a restarted service
     * is reached by the next call. The result is null while the service is not published.
     */
    private IPosEmvCoreService getService() {
        return IPosEmvCoreService.Stub.asInterface(ServiceManager.getService("com.pos.service.emvcore"));
    }

    /**
     * Every forwarding method follows this shape: ret starts at the failure value, the service
     * call overwrites it, and a RemoteException is only printed. If getService() returns null, the
     * call throws NullPointerException, which this catch does not handle, so it reaches the
     * caller.
     */
    public int EmvAddCapk(PosEmvCapk capk) {
        int ret = -1;
        try {
            ret = getService().EmvAddCapk(capk);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Methods returning void give the caller no failure signal: a RemoteException is printed and
     * the method returns normally, just as on success.
     */
    public void EmvAddCapkRevoc(PosEmvRevocList revocList) {
        try {
            getService().EmvAddCapkRevoc(revocList);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void EmvAddExceptionFile(byte buf[]) {
        try {
            getService().EmvAddExceptionFile(buf);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public int EmvAddSmCapk(PosEmvSmCapk capk) {
        int ret = -1;
        try {
            ret = getService().EmvAddSmCapk(capk);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public int EmvAddTermSptApp(PosEmvAppList appList) {
        int ret = -1;
        try {
            ret = getService().EmvAddTermSptApp(appList);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public int EmvCardAuth() {
        int ret = -1;
        try {
            ret = getService().EmvCardAuth();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public int EmvCheckException() {
        int ret = -1;
        try {
            ret = getService().EmvCheckException();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public int EmvCheckPinCnt() {
        int ret = -1;
        try {
            ret = getService().EmvCheckPinCnt();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public int EmvCheckTermSuptPrint() {
        int ret = -1;
        try {
            ret = getService().EmvCheckTermSuptPrint();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public void EmvClearMagData(int strip) {
        try {
            getService().EmvClearMagData(strip);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public int EmvCreateAppList(int ReadLogFlag) {
        int ret = -1;
        try {
            ret = getService().EmvCreateAppList(ReadLogFlag);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public void EmvDelAllCapk() {
        try {
            getService().EmvDelAllCapk();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void EmvDelAllExceptionFile() {
        try {
            getService().EmvDelAllExceptionFile();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public int EmvDelAllTermSptApp() {
        int ret = -1;
        try {
            ret = getService().EmvDelAllTermSptApp();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * KeyID and RID go to the service as given. No length or null check is made here, so the
     * service receives whatever array size the caller built.
     */
    public void EmvDelCapk(byte KeyID, byte[] RID) {
        try {
            getService().EmvDelCapk(KeyID, RID);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void EmvDelCapkRevoc(byte ucIndex, byte[] pucRID) {
        try {
            getService().EmvDelCapkRevoc(ucIndex, pucRID);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void EmvDelExceptionFile(byte[] buf) {
        try {
            getService().EmvDelExceptionFile(buf);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * aid and aidLen are separate arguments; nothing here checks that aidLen fits within
     * aid.length before forwarding.
     */
    public int EmvDelTermSptApp(byte[] aid, int aidLen) {
        int ret = -1;
        try {
            ret = getService().EmvDelTermSptApp(aid, aidLen);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Detection results may also come back as onCardDetected events. If this is called on
     * mEventHandler's own Looper thread, those events stay queued until this call returns, because
     * dispatch shares that thread.
     */
    public int EmvDevDetect(int mode, int timeoutMs) {
        int ret = -1;
        try {
            ret = getService().EmvDevDetect(mode, timeoutMs);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * The json text is passed through without parsing or validation; a null string is forwarded as
     * null.
     */
    public int EmvDevDetectExt(int mode, int timeoutMs, String json) {
        int ret = -1;
        try {
            ret = getService().EmvDevDetectExt(mode, timeoutMs, json);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public void EmvDevRelease() {
        try {
            getService().EmvDevRelease();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public int EmvDoHolderVerify() {
        int ret = -1;
        try {
            ret = getService().EmvDoHolderVerify();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Sends mICallBack, the Binder created once in the constructor, so this call and EmvEnvRelease
     * present the same object to the service.
     */
    public void EmvEnvInit() {
        try {
            getService().EmvEnvInit(mICallBack);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same mICallBack as EmvEnvInit. Because the manager is a singleton, there is no
     * second token that could be released by mistake.
     */
    public void EmvEnvRelease() {
        try {
            getService().EmvEnvRelease(mICallBack);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }


    /**
     * For int getters, -1 is returned both when the service itself answers -1 and when the remote
     * call fails, so the two cases look the same to the caller.
     */
    public int EmvGetAppListNum() {
        int ret = -1;
        try {
            ret = getService().EmvGetAppListNum();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * For String getters, null means either a failed remote call or a null answer from the
     * service.
     */
    public String EmvGetAppName(int index) {
        String ret = null;
        try {
            ret = getService().EmvGetAppName(index);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public int EmvGetAppSelFlag() {
        int ret = -1;
        try {
            ret = getService().EmvGetAppSelFlag();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public int EmvGetBatchCapture() {
        int ret = -1;
        try {
            ret = getService().EmvGetBatchCapture();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public String EmvGetCheckSum() {
        String ret = null;
        try {
            ret = getService().EmvGetCheckSum();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public int EmvGetCvmList(byte[] pCvmType) {
        int ret = -1;
        try {
            ret = getService().EmvGetCvmList(pCvmType);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public int EmvGetDefaultDdol() {
        int ret = -1;
        try {
            ret = getService().EmvGetDefaultDdol();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public byte[] EmvGetDefaultDdolValue() {
        byte[] ret = null;
        try {
            ret = getService().EmvGetDefaultDdolValue();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public int EmvGetDefaultTdol() {
        int ret = -1;
        try {
            ret = getService().EmvGetDefaultTdol();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public byte[] EmvGetDefaultTdolValue() {
        byte[] ret = null;
        try {
            ret = getService().EmvGetDefaultTdolValue();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public int EmvGetEcBalance() {
        int ret = -1;
        try {
            ret = getService().EmvGetEcBalance();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public int EmvGetEcBalanceLimit() {
        int ret = -1;
        try {
            ret = getService().EmvGetEcBalanceLimit();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public PosEmvTmecParam EmvGetEcPara() {
        PosEmvTmecParam ret = null;
        try {
            ret = getService().EmvGetEcPara();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public int EmvGetExceptionFileCount() {
        int ret = -1;
        try {
            ret = getService().EmvGetExceptionFileCount();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * For long getters the failure value is -1L, set before the call and kept only when
     * RemoteException is thrown.
     */
    public long EmvGetFloorLimit() {
        long ret = -1;
        try {
            ret = getService().EmvGetFloorLimit();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public int EmvGetForceOnline() {
        int ret = -1;
        try {
            ret = getService().EmvGetForceOnline();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public int EmvGetForcePrint() {
        int ret = -1;
        try {
            ret = getService().EmvGetForcePrint();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public int EmvGetLanguage() {
        int ret = -1;
        try {
            ret = getService().EmvGetLanguage();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public int EmvGetMaxTargetPer() {
        int ret = -1;
        try {
            ret = getService().EmvGetMaxTargetPer();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public String EmvGetMerchantID() {
        String ret = null;
        try {
            ret = getService().EmvGetMerchantID();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public long EmvGetParamFileSize(int file_type){
        long ret = -1;
        try {
            ret = getService().EmvGetParamFileSize(file_type);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public int EmvGetProcOpt() {
        int ret = -1;
        try {
            ret = getService().EmvGetProcOpt();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public PosEmvQPbocParam EmvGetQPbocParam() {
        PosEmvQPbocParam ret = null;
        try {
            ret = getService().EmvGetQPbocParam();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * A failed call returns null rather than an empty array, so callers must check for null before
     * reading length.
     */
    public PosEmvAppList[] EmvGetReadyAppList() {
        PosEmvAppList[] ret = null;
        try {
            ret = getService().EmvGetReadyAppList();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public byte[] EmvGetScriptResult() {
        byte[] ret = null;
        try {
            ret = getService().EmvGetScriptResult();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public String EmvGetServerIp() {
        String ret = null;
        try {
            ret = getService().EmvGetServerIp();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public String EmvGetServerPort() {
        String ret = null;
        try {
            ret = getService().EmvGetServerPort();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public byte[] EmvGetSysTime() {
        byte[] ret = null;
        try {
            ret = getService().EmvGetSysTime();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public byte[] EmvGetTacDefault() {
        byte[] ret = null;
        try {
            ret = getService().EmvGetTacDefault();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public byte[] EmvGetTacDenial() {
        byte[] ret = null;
        try {
            ret = getService().EmvGetTacDenial();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public byte[] EmvGetTacOnline() {
        byte[] ret = null;
        try {
            ret = getService().EmvGetTacOnline();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public int EmvGetTargetPer() {
        int ret = -1;
        try {
            ret = getService().EmvGetTargetPer();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public PosTermInfo EmvGetTermInfo() {
        PosTermInfo ret = null;
        try {
            ret = getService().EmvGetTermInfo();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public PosEmvParam EmvGetTermPara() {
        PosEmvParam ret = null;
        try {
            ret = getService().EmvGetTermPara();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public int EmvGetTermPinPassStatus() {
        int ret = -1;
        try {
            ret = getService().EmvGetTermPinPassStatus();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public int EmvGetTermTransType() {
        int ret = -1;
        try {
            ret = getService().EmvGetTermTransType();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public String EmvGetTerminalID() {
        String ret = null;
        try {
            ret = getService().EmvGetTerminalID();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public int EmvGetThreshold() {
        int ret = -1;
        try {
            ret = getService().EmvGetThreshold();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * tag is forwarded as a plain int; the returned bytes are whatever the service sends, or null
     * on RemoteException.
     */
    public byte[] EmvGetTlvData(int tag) {
        byte[] ret = null;
        try {
            ret = getService().EmvGetTlvData(tag);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public int EmvGetTransChannel() {
        int ret = -1;
        try {
            ret = getService().EmvGetTransChannel();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public int EmvIfAdviceNeed() {
        int ret = -1;
        try {
            ret = getService().EmvIfAdviceNeed();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Both amounts are forwarded as strings exactly as given, for example "100" and "0". No
     * formatting, parsing or range check happens on this side.
     */
    public int EmvInputAmt(String sAmount, String sCashBackAmount) {
        int ret = -1;
        try {
            ret = getService().EmvInputAmt(sAmount, sCashBackAmount);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * All eight arguments are forwarded in the same order. Each length travels beside its array
     * and is not checked against that array's size here.
     */
    public int EmvOnlineTrans(int onlineResult, byte[] PosRspCode, byte[] AuthCode, int AuthCodeLen, byte[] IAuthData, int IAuthDataLen, byte[] Script, int ScriptLen) {
        int ret = -1;
        try {
            ret = getService().EmvOnlineTrans(onlineResult, PosRspCode, AuthCode, AuthCodeLen, IAuthData, IAuthDataLen, Script, ScriptLen);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public int EmvPiccTermProc() {
        int ret = -1;
        try {
            ret = getService().EmvPiccTermProc();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * sAmount is passed as text, the same way EmvInputAmt passes its amounts.
     */
    public int EmvPreProc(String sAmount) {
        int ret = -1;
        try {
            ret = getService().EmvPreProc(sAmount);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public int EmvProcRestric() {
        int ret = -1;
        try {
            ret = getService().EmvProcRestric();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public String EmvReadCardLog(int RecordNo) {
        String ret = null;
        try {
            ret = getService().EmvReadCardLog(RecordNo);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public int EmvReadEcBalance() {
        int ret = -1;
        try {
            ret = getService().EmvReadEcBalance();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public byte[] EmvReadMagData(int strip) {
        byte[] ret = null;
        try {
            ret = getService().EmvReadMagData(strip);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public int EmvReadRecordData() {
        int ret = -1;
        try {
            ret = getService().EmvReadRecordData();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Returns nothing, so any outcome of risk management has to be read through other calls such
     * as the getters.
     */
    public void EmvRiskManagement() {
        try {
            getService().EmvRiskManagement();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public int EmvSelectApp(int nAppNo, int ReadLogFlag) {
        int ret = -1;
        try {
            ret = getService().EmvSelectApp(nAppNo, ReadLogFlag);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public int EmvSelectAppForLog(int nIndex, int ReadLogFlag, int ucFlg) {
        int ret = -1;
        try {
            ret = getService().EmvSelectAppForLog(nIndex, ReadLogFlag, ucFlg);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public int EmvSetAppSelFlag(int AppSel) {
        int ret = -1;
        try {
            ret = getService().EmvSetAppSelFlag(AppSel);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public int EmvSetBatchCapture(int bet) {
        int ret = -1;
        try {
            ret = getService().EmvSetBatchCapture(bet);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * The result code is forwarded untouched. A failed delivery is only printed, so the caller
     * cannot tell that the service never received it.
     */
    public void EmvSetCertVerifyResult(int result) {
        try {
            getService().EmvSetCertVerifyResult(result);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public int EmvSetDefaultDdol(int bet) {
        int ret = -1;
        try {
            ret = getService().EmvSetDefaultDdol(bet);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public int EmvSetDefaultDdolValue(String sDDol) {
        int ret = -1;
        try {
            ret = getService().EmvSetDefaultDdolValue(sDDol);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public int EmvSetDefaultTdol(int bet) {
        int ret = -1;
        try {
            ret = getService().EmvSetDefaultTdol(bet);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public int EmvSetDefaultTdolValue(String sTDol) {
        int ret = -1;
        try {
            ret = getService().EmvSetDefaultTdolValue(sTDol);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public void EmvSetEcBalanceLimit(int balance) {
        try {
            getService().EmvSetEcBalanceLimit(balance);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void EmvSetEcPara(PosEmvTmecParam temc) {
        try {
            getService().EmvSetEcPara(temc);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void EmvSetEncryPinResult(int result) {
        try {
            getService().EmvSetEncryPinResult(result);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void EmvSetFingerResult(int result) {
        try {
            getService().EmvSetFingerResult(result);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public int EmvSetFloorLimit(int floorLimit) {
        int ret = -1;
        try {
            ret = getService().EmvSetFloorLimit(floorLimit);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public int EmvSetForceOnline(int forcesOnline) {
        int ret = -1;
        try {
            ret = getService().EmvSetForceOnline(forcesOnline);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public void EmvSetForcePrint(int Isprt) {
        try {
            getService().EmvSetForcePrint(Isprt);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public int EmvSetLanguage(int nLanguage) {
        int ret = -1;
        try {
            ret = getService().EmvSetLanguage(nLanguage);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public int EmvSetMaxTargetPer(int MAXTargetPer) {
        int ret = -1;
        try {
            ret = getService().EmvSetMaxTargetPer(MAXTargetPer);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public int EmvSetMerchantID(String MID) {
        int ret = -1;
        try {
            ret = getService().EmvSetMerchantID(MID);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * The PIN block array is handed straight to the service; this class keeps no reference to it
     * afterwards.
     */
    public void EmvSetOnlinePinBlk(byte[] pinBlk) {
        try {
            getService().EmvSetOnlinePinBlk(pinBlk);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void EmvSetOnlinePinResult(int result) {
        try {
            getService().EmvSetOnlinePinResult(result);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void EmvSetPlainVerifyResult(int result) {
        try {
            getService().EmvSetPlainVerifyResult(result);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public int EmvSetQPbocParam(PosEmvQPbocParam kernelParam) {
        int ret = -1;
        try {
            ret = getService().EmvSetQPbocParam(kernelParam);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public void EmvSetServerIp(String ip) {
        try {
            getService().EmvSetServerIp(ip);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void EmvSetServerPort(String port) {
        try {
            getService().EmvSetServerPort(port);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public int EmvSetSysTime(String sData) {
        int ret = -1;
        try {
            ret = getService().EmvSetSysTime(sData);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public int EmvSetTacDefault(String sTac) {
        int ret = -1;
        try {
            ret = getService().EmvSetTacDefault(sTac);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public int EmvSetTacDenial(String sTac) {
        int ret = -1;
        try {
            ret = getService().EmvSetTacDenial(sTac);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public int EmvSetTacOnline(String sTac) {
        int ret = -1;
        try {
            ret = getService().EmvSetTacOnline(sTac);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public int EmvSetTargetPer(int Targetpercen) {
        int ret = -1;
        try {
            ret = getService().EmvSetTargetPer(Targetpercen);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public void EmvSetTermFunc(int nDeal) {
        try {
            getService().EmvSetTermFunc(nDeal);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void EmvSetTermInfo(PosTermInfo tAid) {
        try {
            getService().EmvSetTermInfo(tAid);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public int EmvSetTermPara(PosEmvParam Param) {
        int ret = -1;
        try {
            ret = getService().EmvSetTermPara(Param);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public int EmvSetTermTransType(int tType) {
        int ret = -1;
        try {
            ret = getService().EmvSetTermTransType(tType);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public int EmvSetTerminalID(String TID) {
        int ret = -1;
        try {
            ret = getService().EmvSetTerminalID(TID);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public int EmvSetThreshold(int Threshold) {
        int ret = -1;
        try {
            ret = getService().EmvSetThreshold(Threshold);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public void EmvSetTransChannel(int channel) {
        try {
            getService().EmvSetTransChannel(channel);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public int EmvTermActAnalyse() {
        int ret = -1;
        try {
            ret = getService().EmvTermActAnalyse();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public int EmvTransProc() {
        int ret = -1;
        try {
            ret = getService().EmvTransProc();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Pin and PinLen are forwarded as separate values. The two PosByteArray objects are passed in
     * by the caller and returned to nobody else, so any result data must be read from those same
     * objects.
     */
    public int EmvVerifyFinger(byte[] Pin, int PinLen, PosByteArray outdata, PosByteArray sw) {
        int ret = -1;
        try {
            ret = getService().EmvVerifyFinger(Pin, PinLen, outdata, sw);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public int PiccDoGPOAfterFlashCard() {
        int ret = -1;
        try {
            ret = getService().PiccDoGPOAfterFlashCard();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public int PiccSelectAppNoGPO(int readlog) {
        int ret = -1;
        try {
            ret = getService().PiccSelectAppNoGPO(readlog);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public int QPbocDoCvm() {
        int ret = -1;
        try {
            ret = getService().QPbocDoCvm();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public int QPbocFdda() {
        int ret = -1;
        try {
            ret = getService().QPbocFdda();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public int QPbocFlashCardReadLastRecord() {
        int ret = -1;
        try {
            ret = getService().QPbocFlashCardReadLastRecord();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public int QPbocFlashCardReadPan() {
        int ret = -1;
        try {
            ret = getService().QPbocFlashCardReadPan();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * The failure value is -1L, which shares its sign with no valid amount but is otherwise
     * indistinguishable from a service answer of -1.
     */
    public long QPbocGetAvailableOffSpdAmt() {
        long ret = -1;
        try {
            ret = getService().QPbocGetAvailableOffSpdAmt();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public byte[] QPbocGetTerminalTransAttr() {
        byte[] ret = null;
        try {
            ret = getService().QPbocGetTerminalTransAttr();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public int QPbocIfOffToOnline() {
        int ret = -1;
        try {
            ret = getService().QPbocIfOffToOnline();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public String QPbocReadCardLog(int RecordNo) {
        String ret = null;
        try {
            ret = getService().QPbocReadCardLog(RecordNo);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public int QPbocReadPanByReadRecord() {
        int ret = -1;
        try {
            ret = getService().QPbocReadPanByReadRecord();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public int QPbocReadRecordData() {
        int ret = -1;
        try {
            ret = getService().QPbocReadRecordData();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public void QPbocSetTerminalTransAttr(byte[] attribute) {
        try {
            getService().QPbocSetTerminalTransAttr(attribute);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public int QPbocTerminalProcess() {
        int ret = -1;
        try {
            ret = getService().QPbocTerminalProcess();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public int QPbocTrans() {
        int ret = -1;
        try {
            ret = getService().QPbocTrans();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * records, recordsLen and fMapJson are forwarded as given; recordsLen is not checked against
     * records.length here.
     */
    public int loadRecordToTlv(byte[] records, int recordsLen, String fMapJson){
        int ret = -1;
        try {
            ret = getService().loadRecordToTlv(records, recordsLen, fMapJson);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public void registerListener(EventListener listener) {
        // Logging happens before the null check, so a null listener is still logged when DEBUG is
        // on.
        if (DEBUG) PosLog.d(TAG, "registerListener listener= " + listener);
        synchronized (mListeners) {
            // A null listener, or one already in the list, leaves the list and the remote
            // registration unchanged.
            if (listener != null && !mListeners.contains(listener)) {
                // When the service manager reports no multi-user callback support, a new listener
                // replaces all existing ones. For example, registering A and then B leaves the
                // list holding only B.
                if (!PosServiceManager.getDefault().isSupportMultiUsersCallback()) {
                    mListeners.clear();
                }
                mListeners.add(listener);
                // A size of 1 after adding means the list was empty or was just cleared. This
                // happens on the first registration, after every listener was removed, and on each
                // replacement in single-callback mode. In each of these cases the same stub is
                // sent to the service again, even though the constructor may already have
                // registered it.
                if (mListeners.size() == 1) {
                    try {
                        // A null service here throws NullPointerException out of the synchronized
                        // block. The lock is released, but the listener has already been added to
                        // the list.
                        getService().registerListener(mEmvCoreListener);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Only the local list changes; the service is not told. The stub stays registered and events
     * keep flowing through EventHandler to whichever listeners remain, possibly none.
     */
    public void unregisterListener(EventListener listener) {
        synchronized (mListeners) {
            if (DEBUG) PosLog.d(TAG, "unregisterListener listener= " + listener);
            // Removing null or a listener that was never added is a no-op.
            mListeners.remove(listener);
        }
    }

    /**
     * These methods run on binder threads. They only post messages, so listener code never runs on
     * a binder thread, and a slow listener does not hold up the service's call.
     */
    private class EmvCoreListener extends IPosEmvCoreListener.Stub {

        @Override
        public void onCardDetected(int type) {
            if (mEventHandler != null) {
                // arg1 carries the card type and arg2 is fixed at 0; handleMessage reads only arg1
                // for this message.
                Message msg = mEventHandler.obtainMessage(EMVCORE_MSG_DETECTED, type, 0);
                mEventHandler.sendMessage(msg);
            }
        }

        @Override
        public void onError(int what, int extra) {
            if (mEventHandler != null) {
                // what travels in arg1 and extra in arg2, and handleMessage reads them back in
                // that order.
                Message msg = mEventHandler.obtainMessage(EMVCORE_MSG_ONERROR, what, extra);
                mEventHandler.sendMessage(msg);
            }
        }

        @Override
        public void onInfo(int what, int extra) {
            if (mEventHandler != null) {
                // Packed the same way as onError; only the message code differs, and it selects
                // the onInfo branch.
                Message msg = mEventHandler.obtainMessage(EMVCORE_MSG_ONINFO, what, extra);
                mEventHandler.sendMessage(msg);
            }
        }
    }

    /**
     * Runs on the Looper chosen in the constructor, which turns binder-thread callbacks into calls
     * that are ordered one at a time on a single thread.
     */
    private class EventHandler extends Handler {

        /**
         * Always the singleton, since the constructor passes this. It is handed to each listener
         * so that one listener object can identify the source of a call.
         */
        private PosEmvCoreManager mEmvCoreManager;

        public EventHandler(PosEmvCoreManager c, Looper looper) {
            super(looper);
            mEmvCoreManager = c;
        }

        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
                case EMVCORE_MSG_DETECTED:
                    // The lock is held while listeners run, so register or unregister calls from
                    // other threads wait until every listener has returned. Calls made from inside
                    // a listener on this thread re-enter, because Java monitors are reentrant.
                    synchronized (mListeners) {
                        // Iterating over a copy means a listener that unregisters itself, or adds
                        // another, mid-loop cannot cause ConcurrentModificationException. Such
                        // changes apply from the next message onward.
                        for (EventListener listener : new ArrayList<>(mListeners)) {
                            try {
                                if (DEBUG) PosLog.d(TAG, "onCardDetected listener= " + listener);
                                listener.onCardDetected(mEmvCoreManager, msg.arg1);
                            } catch(Exception e) {
                                PosLog.e(TAG, "Listener for onCardDetected failed", e);
                            }
                        }
                    }
                    break;
                case EMVCORE_MSG_ONERROR:
                    synchronized (mListeners) {
                        // Same copy-and-isolate loop as the detection case, with arg2 also passed
                        // on as the extra value.
                        for (EventListener listener : new ArrayList<>(mListeners)) {
                            try {
                                if (DEBUG) PosLog.d(TAG, "onError listener= " + listener);
                                listener.onError(mEmvCoreManager, msg.arg1, msg.arg2);
                            } catch (Exception e) {
                                PosLog.e(TAG, "Listener for onError failed", e);
                            }
                        }

                    }
                    break;
                case EMVCORE_MSG_ONINFO:
                    synchronized (mListeners) {
                        // Same pattern again for info events, again passing both arg1 and arg2.
                        for (EventListener listener : new ArrayList<>(mListeners)) {
                            try {
                                if (DEBUG) PosLog.d(TAG, "onInfo listener= " + listener);
                                listener.onInfo(mEmvCoreManager, msg.arg1, msg.arg2);
                            } catch (Exception e) {
                                PosLog.e(TAG, "Listener for onInfo failed", e);
                            }
                        }
                    }
                    break;
                // Unknown codes fall through silently; only the three codes posted by
                // EmvCoreListener are ever sent.
                default:
                    break;
            }

        }
    }

    /**
     * Callbacks arrive on mEventHandler's Looper thread, in registration order, with pos always
     * the singleton. They never arrive at all when mEventHandler is null.
     */
    public interface EventListener {
        void onInfo(PosEmvCoreManager pos, int what, int extra);
        void onError(PosEmvCoreManager pos, int what, int extra);
        /**
         * type is the raw value the service passed to EmvCoreListener.onCardDetected, carried
         * through arg1 without change.
         */
        void onCardDetected(PosEmvCoreManager pos, int type);
    }
}
