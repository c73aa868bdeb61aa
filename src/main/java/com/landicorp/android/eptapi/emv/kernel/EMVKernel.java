/*
 * Gives apps a client for an EMV card-payment kernel that runs in another process, one client per
 * package name, kept in a static map. Every call builds a Parcel with a command code followed by
 * its arguments and sends it through MasterController under a single request code; the reply
 * starts with a status int, and extra payload is decoded only when that status is zero. startEMV
 * stores the card driver and event handler, installs a ProcessListener and sends the start signal.
 * The remote side then pushes events that the listener decodes and passes to the handler on the UI
 * thread, except offline PIN verification, which is answered on the IPC thread with a further
 * request. signalInTLV works only after startEMV or a transfer event has set signalId, and release
 * or a successful transferEMV detaches the listener.
 */
package com.landicorp.android.eptapi.emv.kernel;

import android.os.Parcel;
import android.text.TextUtils;

import com.landicorp.android.eptapi.card.CpuCardDriver;
import com.landicorp.android.eptapi.card.InsertDriver;
import com.landicorp.android.eptapi.card.RFDriver;
import com.landicorp.android.eptapi.emv.EmvRequestExecutor;
import com.landicorp.android.eptapi.emv.process.data.CAPKey;
import com.landicorp.android.eptapi.emv.process.data.CVMData;
import com.landicorp.android.eptapi.emv.process.data.CandidateAIDInfo;
import com.landicorp.android.eptapi.emv.process.data.ECCLog;
import com.landicorp.android.eptapi.emv.process.data.FinalSelectData;
import com.landicorp.android.eptapi.emv.process.data.GroupParameter;
import com.landicorp.android.eptapi.emv.process.data.ICCLog;
import com.landicorp.android.eptapi.emv.process.data.RecCert;
import com.landicorp.android.eptapi.emv.process.data.RecordData;
import com.landicorp.android.eptapi.emv.process.data.SMCAPKey;
import com.landicorp.android.eptapi.emv.process.data.TransactionData;
import com.landicorp.android.eptapi.emv.process.data.VerifyOfflinePinResult;
import com.landicorp.android.eptapi.exception.RequestException;
import com.landicorp.android.eptapi.listener.RemoteListener;
import com.landicorp.android.eptapi.log.Logger;
import com.landicorp.android.eptapi.service.MasterController;
import com.landicorp.android.eptapi.service.RequestCode;
import com.landicorp.android.eptapi.utils.BinaryData;
import com.landicorp.android.eptapi.utils.BooleanBuffer;
import com.landicorp.android.eptapi.utils.BytesBuffer;
import com.landicorp.android.eptapi.utils.BytesUtil;
import com.landicorp.android.eptapi.utils.Precondition;
import com.landicorp.android.eptapi.utils.StringUtil;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 电子钱包、IC（EMV）处理类.
 * <p>
 */
public class EMVKernel {
    /**
     * A single logger shared by all instances and by ParcelRequest, which logs each command code
     * with its return status.
     */
    private static final Logger logger = Logger.getLogger(EMVKernel.class);
    /**
     * Device type codes written in front of the device name in start signals and driver requests;
     * 9 is sent when the driver is neither an InsertDriver nor an RFDriver, which includes a null
     * driver.
     */
    private static final int CARD_TYPE_UNKNOWN = 9;
    private static final int CARD_TYPE_INSERT = 0;
    private static final int CARD_TYPE_RF = 1;

    public static final int CERT_TYPE_IDENTITY_CARD = 0;
    public static final int CERT_TYPE_MILITARY_CARD = 1;
    public static final int CERT_TYPE_PASSPORT = 2;
    public static final int CERT_TYPE_ENTRY_PERMIT = 3;
    public static final int CERT_TYPE_TEMPORARY_IDCARD = 4;
    public static final int CERT_TYPE_OTHERS = 5;

    public static final int EMV_INS_SET_TORN = 0xA1;
    public static final int EMV_INS_DISPLAY = 0xA2;
    public static final int EMV_INS_TLVDATA = 0xA3;
    public static final int EMV_INS_CLOSERF = 0xA4;
    public static final int EMV_INS_SET_FAIL_WATER = 0xA5;
    public static final int EMV_INS_DEL_FAIL_WATER = 0xA6;
    public static final int EMV_INS_GET_TORN = 0xB1;
    public static final int EMV_INS_APPSELECT_DATA = 0xC1;
    public static final int EMV_INS_DEL_TORN = 0xD1;
    public static final int EMV_INS_DBLOG = 0xDB;

    /**
     * Status values the remote side can report; ParcelRequest.execute passes any nonzero status
     * straight back, so these codes can reach callers as method return values.
     */
    public static final int EMV_RESULT_NORMAL = 0x0000;// 正常

    public static final int EMV_RESULT_BUSY = 0xEE01;// 重复调用接口startEMV时上送的返回值
    public static final int EMV_RESULT_NOAPP = 0xEE02;// 找不到应用
    public static final int EMV_RESULT_NOPUBKEY = 0xEE03;// 没有合适的公钥
    public static final int EMV_RESULT_EXPIRY = 0xEE04;// 证书过期
    public static final int EMV_RESULT_FLASHCARD = 0xEE06;// 有闪卡
    public static final int EMV_RESULT_STOP = 0xEE07;// STOP指令终止交易后，流程返回的错误码。
    public static final int EMV_RESULT_REPOWERICC = 0xEE08;// 需要重新给IC卡上电
    public static final int EMV_RESULT_REFUSESERVICE = 0xEE09;// 拒绝服务
    public static final int EMV_RESULT_CARDLOCK = 0xEE0A;// 卡片锁死
    public static final int EMV_RESULT_APPLOCK = 0xEE0B;// 应用锁死
    public static final int EMV_RESULT_APDU_ERROR = 0xEE0D;// 无APDU数据返回
    public static final int EMV_RESULT_APDU_STATUS_ERROR = 0xEE0E;// 指令响应代码异常
    public static final int EMV_RESULT_EXCEED_CTLMT = 0xEE0C;// 超出交易金额范围
    public static final int EMV_RESULT_ALL_FLASH_CARD = 0xEE0F;// 所有应用都被锁定

    /**
     * 送上来的处理结果为AAC（失败）
     */
    public static final int EMV_ACTION_AAC = 0;
    /**
     * 送上来的处理结果为TC（成功）
     */
    public static final int EMV_ACTION_TC = 1;
    /**
     * 送上来的处理结果为ARQC（在线）
     */
    public static final int EMV_ACTION_ARQC = 2;

    /**
     * Universal
     */
    public static final int EMV_KERNELID_UNIVERSAL = 0;
    /**
     * EMV
     */
    public static final int EMV_KERNELID_EMV = 0;
    /**
     * EMV_Contactless
     */
    public static final int EMV_KERNELID_EMVCTLess = 1;
    /**
     * MASTER(Paypass)
     */
    public static final int EMV_KERNELID_MASTER = 2;
    /**
     * VISA Contactless(paywave)
     */
    public static final int EMV_KERNELID_VISA = 3;
    /**
     * AMEX(Expresspay)
     */
    public static final int EMV_KERNELID_AMEX = 4;
    /**
     * JCB(Jspeedy)
     */
    public static final int EMV_KERNELID_JCB = 5;
    /**
     * DISCOVER(D-Payment)
     */
    public static final int EMV_KERNELID_DISCOVER = 6;
    /**
     * CHINA_UNION_PAY(PBOC)
     */
    public static final int EMV_KERNELID_PBOC = 7;
    /**
     * Self-Defining
     */
    public static final int EMV_KERNELID_DEFINE = 0xDE;
    /**
     * NSICC
     */
    public static final int EMV_KERNELID_NSICC = 0xDA;

    /**
     * 交交易时优先使用contact
     */
    public static final int EMV_FLAG_NORMAL = 0;

    /**
     * 该标志最多支持两卡终端，如果上送的卡片是contactless时，如果当前支持两种界面交易，那么启动交易时，更换界面。
     * <p>
     * 如果当前只支持非接交易，那么不支持。
     * <p>
     * contactless-->contact
     */
    public static final int EMV_FLAG_SHOW_CARD_AGAIN = 1;

    /**
     * 该标志表示启动修改发卡银行二次索权。
     */
    public static final int EMV_FLAG_ISS_SCRIPT_UPDATE = 2;
    /**
     * Execute CDCVM
     */
    public static final int EMV_FLAG_EXECUTE_CDCVM = 3;

    /**
     * 清除。
     */
    public static final int EMV_SIGNAL_CLEAN = 0xC0;
    /**
     * 启动流程。
     */
    public static final int EMV_SIGNAL_ACT = 1;
    /**
     * 启动流程，寻到卡片后再由应用层触发GPO。
     * <p>
     * 可以和流程标记{@link #EMV_FLAG_ISS_SCRIPT_UPDATE}组合使用
     */
    public static final int EMV_SIGNAL_ACT_GPO = 0x11;//0001 0001
    /**
     * 进入二次授权的逻辑处理。
     * <p>
     */
    public static final int EMV_SIGNAL_NEXT = 2;
    /**
     * 停止流程。
     */
    public static final int EMV_SIGNAL_STOP = 0xF0;

    /**
     * The card authorization process requires access from the acquirer.
     */
    public static final int EMV_MSGID_AUTH_WAIT = 27;
    /**
     * The card specifies that transaction may be approved.
     */
    public static final int EMV_MSGID_APPROVED = 3;
    /**
     * The card specifies that transaction must be declined.
     */
    public static final int EMV_MSGID_DECLINED = 7;
    /**
     * Approved After Signature Required 批准后需签字
     */
    public static final int EMV_MSGID_APPROVED_SIGN = 26;
    /**
     * Pls Insert Card重插卡
     */
    public static final int EMV_MSGID_INSERT_CARD = 29;
    /**
     * Presenting Error ,Please Use Other Card错卡请使用其他方式付款
     */
    public static final int EMV_MSGID_ERR_OTH_CARD = 28;
    /**
     * Read Card Data Ok, Remove Card
     */
    public static final int EMV_MSGID_READCARD_OK = 23;
    /**
     * See Phone for Instructions
     */
    public static final int EMV_MSGID_SEE_PHONE = 32;
    /**
     * Clear Display
     */
    public static final int EMV_MSGID_CLEAR_DISPLAY = 30;
    /**
     * Presenting Error ,Please Try Again
     */
    public static final int EMV_MSGID_TRY_AGAIN = 33;
    /**
     * All kinds of payments can be used
     */
    public static final int EMV_MSGID_ICC_ACCOUNT = 31;
    /**
     * PCII
     */
    public static final int EMV_MSGID_PCII = 0xF1;
    /**
     * 匹配PAN失败
     */
    public static final int EMV_MSGID_UNMATCH_PAN = 0xF2;
    /**
     * 读卡错误，请再次尝试
     */
    public static final int EMV_MSGID_READ_CARD_FAIL = 0xF3;
    /**
     * 联机ODA结果
     */
    public static final int EMV_MSGID_ONLINE_ODA_RESULT = 0xF4;

    /**
     * L1超时
     */
    public static final int EMV_L1_ERR_TIMEOUT = 1;
    /**
     * L1传输错误
     */
    public static final int EMV_L1_ERR_TRANSMISSION = 2;
    /**
     * 协议错误
     */
    public static final int EMV_L1_ERR_PROTOCOL = 3;

    /**
     * IC卡数据缺失
     */
    public static final int EMV_L2_ERR_ICC_DATA_MISS = 1;
    /**
     * CAM验证失败
     */
    public static final int EMV_L2_ERR_CAM_FAILED = 2;
    /**
     * 卡片状态错误
     */
    public static final int EMV_L2_ERR_ICC_STATUS = 3;
    /**
     * 数据格式错误
     */
    public static final int EMV_L2_ERR_PARSING = 4;
    /**
     * 超出最大值
     */
    public static final int EMV_L2_ERR_MAX_EXCEEDED = 5;
    /**
     * IC卡关键数据错误
     */
    public static final int EMV_L2_ERR_ICC_DATA = 6;
    /**
     * 卡片不支持磁条模式
     */
    public static final int EMV_L2_ERR_MAG_NOT_SUP = 7;
    /**
     * 卡片不支持PPSE
     */
    public static final int EMV_L2_ERR_NO_PPSE = 8;
    /**
     * PPSE错误
     */
    public static final int EMV_L2_ERR_PPSE_FAULT = 9;
    /**
     * 没有候选AID
     */
    public static final int EMV_L2_ERR_NO_CAND_AID = 10;
    /**
     * TM必须数据错误
     */
    public static final int EMV_L2_ERR_TERM_DATA = 15;

    /**
     * EMV L3操作超时
     */
    public static final int EMV_L3_ERR_TIMEOUT = 1;

    /**
     * 交易被客户停止
     */
    public static final int EMV_L3_ERR_STOP = 2;
    /**
     * 金额错误
     */
    public static final int EMV_L3_ERR_AMOOUNT = 3;

    /**
     * Clear all
     */
    public static final int EMV_FLAG_CLEAR = 3;
    /**
     * Add
     */
    public static final int EMV_FLAG_ADD = 1;
    /**
     * Delete
     */
    public static final int EMV_FLAG_DELETE = 2;

    /***
     * 服务
     */
    public static final int EMV_SERVETYPE_SERVICE = 0;
    /**
     * 取现
     */
    public static final int EMV_SERVETYPE_CASH = 1;
    /**
     * 返现
     */
    public static final int EMV_SERVETYPE_CASHBACK = 9;
    /**
     * 商品
     */
    public static final int EMV_SERVETYPE_GOOD = 0;
    /**
     * 退款
     */
    public static final int EMV_SERVETYPE_REFUND = 0x20;

    /**
     * DOL类型：DDOL
     */
    public static final int DOL_TYPE_DDOL = 1;
    /**
     * DOL类型：TDOL
     */
    public static final int DOL_TYPE_TDOL = 2;
    /**
     * DOL类型：UDOL
     */
    public static final int DOL_TYPE_UDOL = 3;

    /**
     * 无CVM 直接认为通过
     */
    public static final int EMV_CVMFLAG_NOCVM = 0;
    /**
     * 脱机密码验证
     */
    public static final int EMV_CVMFLAG_OFFLINEPIN = 1;
    /**
     * 联机密码验证
     */
    public static final int EMV_CVMFLAG_ONLINEPIN = 2;
    /**
     * 签名
     */
    public static final int EMV_CVMFLAG_SIGNATURE = 3;
    /**
     * 脱机密码验证+签名
     */
    public static final int EMV_CVMFLAG_OLPIN_SIGN = 4;
    /**
     * CDV
     */
    public static final int EMV_CVMFLAG_CDV = 5;
    /**
     * CCV
     */
    public static final int EMV_CVMFLAG_CCV = 6;
    /**
     * CERT
     */
    public static final int EMV_CVMFLAG_CERTIFICATE = 0x11;
    /**
     * EcashPIN
     */
    public static final int EMV_CVMFLAG_ECASHPIN = 0x21;

    /**
     * 中国电子钱包
     */
    public static final int EMV_FLOWTYPE_ECASH = 3;
    /**
     * 本地IC卡
     */
    public static final int EMV_FLOWTYPE_EMV = 1;

    /**
     * QPBOC
     */
    public static final int EMV_FLOWTYPE_QPBOC = 0x11;
    /**
     * Q-VSDC
     */
    public static final int EMV_FLOWTYPE_QVSDC = 0x21;
    /**
     * Wave2 流程
     */
    public static final int EMV_FLOWTYPE_WAVE2 = 0x22;
    /**
     * PBOC CTLESS
     */
    public static final int EMV_FLOWTYPE_PBOC_CTLESS = 0x12;
    /**
     * MSD
     */
    public static final int EMV_FLOWTYPE_MSD = 0x13;
    /**
     * Undocumented contactless flow types; together with QPBOC, PBOC_CTLESS and MSD they fill 0x11
     * to 0x14.
     */
    public static final int EMV_FLOWTYPE_MSD_LEGACY = 0x14;

    /**
     * Flow types 0x31 to 0x35 form one contiguous block covering the M_ and J_ flows.
     */
    public static final int EMV_FLOWTYPE_M_CHIP = 0x31;
    public static final int EMV_FLOWTYPE_M_STRIPE = 0x32;

    public static final int EMV_FLOWTYPE_J_EMV = 0x33;
    public static final int EMV_FLOWTYPE_J_MAG = 0x34;
    public static final int EMV_FLOWTYPE_J_LEGACY = 0x35;

    /**
     * In each A_ pair the EMV flow takes the even value and the MS flow the odd one below it
     * (0x42/0x41 and 0x44/0x43).
     */
    public static final int EMV_FLOWTYPE_A_XP2_EMV = 0x42;
    public static final int EMV_FLOWTYPE_A_XP2_MS = 0x41;

    public static final int EMV_FLOWTYPE_A_XPM_EMV = 0x44;
    public static final int EMV_FLOWTYPE_A_XPM_MS = 0x43;


    /**
     * D-PAS EMV ctless flow
     */
    public static final int EMV_FLOWTYPE_D_DPAS_EMV = 0x52;
    /**
     * D-PAS MS ctless flow
     */
    public static final int EMV_FLOWTYPE_D_DPAS_MS = 0x51;
    /**
     * Discover ZIP
     */
    public static final int EMV_FLOWTYPE_D_ZIP = 0x53;

    /**
     * Modes that switchDebug passes to the kernel unchanged, without checking them.
     */
    public static final int DEBUG_MODE_AFTERTRANS = 1;
    public static final int DEBUG_MODE_REALTIME = 2;
    public static final int DEBUG_MODE_CLOSE = 3;

    /**
     * Command codes written as the first int of every request Parcel; they tell the remote side
     * which operation the rest of the Parcel describes.
     */
    private static final int REQ_INITIAL = 1;
    private static final int REQ_SETPARAMBASE = 2;
    private static final int REQ_SETPARAMPBOC = 3;
    private static final int REQ_SETPARAMVISA = 4;
    private static final int REQ_MANAGEAID = 5;
    private static final int REQ_UPDATECAINDEXLIST = 6;
    private static final int REQ_SETCAPUBKEY = 7;
    private static final int REQ_SETCAPUBKEY_SM = 8;
    private static final int REQ_MANAGERECCERT = 9;
    private static final int REQ_MANAGEDOL = 10;
    private static final int REQ_SIGNALIN = 11;
    private static final int REQ_GETTRANSDATA = 12;
    private static final int REQ_GETBALANCE = 13;
    private static final int REQ_GETDATAAPDU = 14;
    private static final int REQ_GETICCLOG = 15;
    private static final int REQ_GETECCLOG = 16;
    private static final int REQ_KERNELVERSION = 17;
    private static final int REQ_SETTLV = 18;
    private static final int REQ_SETTLVLIST = 19;
    private static final int REQ_GETTLV = 20;
    private static final int REQ_GETLOG = 21;
    private static final int REQ_SETCARDDRIVER = 22;
    private static final int REQ_SETVERIFYOFFLINEPINRESULT = 23;
    private static final int REQ_SIGNALINTLV = 24;
    private static final int REQ_CLEARCARDDRIVER = 25;
    private static final int REQ_SWITCHDEBUG = 26;

    /**
     * Commands numbered from 101; REQ_TRANSFER also gets special handling in execute when the
     * reply is empty.
     */
    private static final int REQ_TRANSFER = 101;
    private static final int REQ_SETEMVOPTIMIZATION = 102;
    private static final int REQ_MANAGECAPUBKEY = 103;
    private static final int REQ_MANAGESMCAPUBKEY = 104;

    /**
     * Per-package registry of instances; lookups and inserts also run inside a synchronized block
     * on the map, so two threads asking for the same new name get the same kernel instead of two.
     */
    private static final Map<String, EMVKernel> EMV_KERNELS = new ConcurrentHashMap<String, EMVKernel>();

    /**
     * 启动模式
     */
    private int signalId = -1;

    /**
     * Set by startEMV and cleared by release; every event Runnable rechecks it for null because
     * release can run after an event was queued for the UI thread.
     */
    private EMVEventHandler eventHandler;
    /**
     * Created anew by each startEMV; its fixed event id is what install, uninstall and
     * updateCallback use to find it in MasterController.
     */
    private com.landicorp.android.eptapi.emv.kernel.EMVKernel.ProcessListener processListener;

    /**
     * Used for listener install and uninstall; requests in ParcelRequest fetch MasterController
     * themselves.
     */
    private MasterController mMCtl = MasterController.getInstance();

    /**
     * Identity sent with every request and listener call, and the key this instance is stored
     * under in EMV_KERNELS.
     */
    private String packageName;

    /**
     * Recorded by startEMV and signalInDriver; sendSignal reads it only for EMV_SIGNAL_ACT, to
     * tell the kernel which card device to use.
     */
    private CpuCardDriver<?> cardDriver;

    /**
     * Private, so instances exist only through getInstance and stay one per package name.
     */
    private EMVKernel(String packageName) {
        this.packageName = packageName;
    }

    /**
     * 获取单例
     */
    public static EMVKernel getInstance() {
        // Uses the app name MasterController reports as default, so callers without a name share
        // that name's instance.
        return getInstance(MasterController.getInstance().getDefaultAppName());
    }

    /**
     * 获取单例
     */
    public static EMVKernel getInstance(String packageName) {
        // An empty name is rejected before the lock is taken, so it never becomes a map key.
        Precondition.checkNotEmpty(packageName);
        synchronized (EMV_KERNELS) {
            EMVKernel kernel = null;
            // Check and put happen under the same lock, so the first caller for a name creates the
            // instance and later callers reuse it with its stored handler, listener and signalId.
            if (EMV_KERNELS.containsKey(packageName)) {
                kernel = EMV_KERNELS.get(packageName);
            } else {
                kernel = new EMVKernel(packageName);
                EMV_KERNELS.put(packageName, kernel);
            }
            return kernel;
        }
    }

    /**
     * Drops the cached instance for a name, so the next getInstance for it builds a fresh kernel
     * with no handler, listener or card driver.
     */
    private static void removeInstance(String packageName) {
        synchronized (EMV_KERNELS) {
            if (EMV_KERNELS.containsKey(packageName)) {
                EMV_KERNELS.remove(packageName);
            }
        }
    }

    /**
     * Template for one remote call: subclasses override writeParams to add arguments and readReply
     * to decode results, while execute handles the Parcel lifecycle, status checks and errors.
     */
    private abstract static class ParcelRequest {
        private String packageName;

        public ParcelRequest(String packageName) {
            this.packageName = packageName;
        }

        public final int execute(int command) {
            // Both Parcels come from the pool and are recycled in the finally block on every
            // return path, so readReply must copy out what it needs and cannot keep the Parcel.
            Parcel data = Parcel.obtain();
            final Parcel reply = Parcel.obtain();
            int ret;
            try {
                // The command goes in before the arguments; the remote side reads them in this
                // order, so writeParams overrides must append only.
                data.writeInt(command);
                writeParams(data);
                MasterController.getInstance().request(packageName, RequestCode.EMVL2_PROCESS_DO_INTERFACE, data, reply);
                // An empty reply counts as success (0) for every command except REQ_TRANSFER,
                // which gets 1; for example, transferEMV with an empty reply gets 1 and so keeps
                // its listener installed.
                if (reply.dataAvail() == 0) {
                    logger.debug("# execute[" + command + " ] | no reply data!");
                    return (command == REQ_TRANSFER) ? 1 : 0;
                }
                // A nonzero status is returned right away and readReply never runs, so on failure
                // the caller's output buffers and lists keep whatever they held before.
                ret = reply.readInt();
                logger.debug("# execute[" + command + " ] | ret: " + ret);
                if (ret != 0)
                    return ret;
                // readReply runs only when bytes follow the status, so overrides can assume at
                // least some payload exists.
                if (reply.dataAvail() > 0)
                    readReply(reply);
            } catch (RequestException e) {
                // A failed request is printed and turned into status 1 rather than thrown, so
                // callers cannot tell it apart from a remote status of 1.
                e.printStackTrace();
                return 1;
            } finally {
                reply.recycle();
                data.recycle();
            }
            // Reaching this point means the status was 0.
            return ret;
        }

        /**
         * No-op defaults, so a request with no arguments or no result needs no override.
         */
        protected void writeParams(Parcel p) {
        }

        protected void readReply(Parcel p) {
        }
    }

    /**
     * 读取余额。
     * <p>
     *
     * @return 0 success
     */
    public int getBalance(final BytesBuffer balance) {
        Precondition.checkNotNull(balance);
        return new ParcelRequest(packageName) {
            @Override
            public void readReply(Parcel reply) {

                if (balance != null) {
                    // The buffer takes whatever byte array follows the status, with no check on
                    // its length or format.
                    balance.setData(reply.createByteArray());
                }
            }
        }.execute(REQ_GETBALANCE);
    }

    /**
     * 获取DOL设置
     *
     * @param type {@link #DOL_TYPE_DDOL} | {@link #DOL_TYPE_TDOL} | {@link #DOL_TYPE_UDOL}
     * @return 0 success
     * @see #setDOL(int, String)
     */
    public int getDOL(final int type, final BytesBuffer dol) {
        Precondition.checkNotNull(dol);
        return new ParcelRequest(packageName) {
            @Override
            public void writeParams(Parcel data) {
                // The DOL type comes first, then a 2; setDOL sends the same command with a 1 in
                // that slot, and that value is the only thing that tells the two calls apart.
                data.writeInt(type);
                data.writeInt(2);
            }

            @Override
            public void readReply(Parcel reply) {
                if (reply.dataAvail() > 0) {
                    // The caller's dol buffer is updated only when bytes follow the status.
                    dol.setData(reply.createByteArray());
                }
            }
        }.execute(REQ_MANAGEDOL);
    }

    /**
     * 自行向IC卡发送指令.
     *
     * @return 0 success
     */
    public int getDataAPDU(final int p1, final int p2, final BytesBuffer data) {
        Precondition.checkNotNull(data);
        return new ParcelRequest(packageName) {
            @Override
            public void writeParams(Parcel pData) {
                // p1 and p2 are sent as full ints in this order; no byte range is checked here.
                pData.writeInt(p1);
                pData.writeInt(p2);
            }

            @Override
            public void readReply(Parcel reply) {

                if (data != null) {
                    data.setData(reply.createByteArray());
                }
            }
        }.execute(REQ_GETDATAAPDU);
    }

    /**
     * 获取ECC log
     *
     * @see #getICCLog(String, List)
     */
    public int getECCLog(final String aid, final List<ECCLog> logs) {
        Precondition.checkNotNull(aid);
        Precondition.checkNotNull(logs);
        return new ParcelRequest(packageName) {
            @Override
            public void writeParams(Parcel data) {
                // The AID comes in as a hex string and is sent as the bytes
                // BytesUtil.hexString2Bytes produces from it.
                data.writeByteArray(BytesUtil.hexString2Bytes(aid));
            }

            @Override
            public void readReply(Parcel reply) {

                if (logs != null) {
                    // Decoded ECCLog entries go into the caller's list rather than into a new one.
                    EmvRequestExecutor.<ECCLog>getList(reply, ECCLog.class, logs);
                }
            }
        }.execute(REQ_GETECCLOG);
    }

    /**
     * 获取ICC log
     *
     * @see #getECCLog(String, List)
     */
    public int getICCLog(final String aid, final List<ICCLog> logs) {
        Precondition.checkNotNull(aid);
        Precondition.checkNotNull(logs);
        return new ParcelRequest(packageName) {
            @Override
            public void writeParams(Parcel data) {
                // Same argument layout as getECCLog, but under REQ_GETICCLOG with ICCLog records.
                data.writeByteArray(BytesUtil.hexString2Bytes(aid));
            }

            @Override
            public void readReply(Parcel reply) {

                if (logs != null) {
                    EmvRequestExecutor.<ICCLog>getList(reply, ICCLog.class, logs);
                }
            }
        }.execute(REQ_GETICCLOG);
    }

    /**
     * 获取某一（T,L,V）
     */
    public int getTLV(final String tag, final BytesBuffer value) {
        Precondition.checkNotNull(tag);
        Precondition.checkNotNull(value);
        return new ParcelRequest(packageName) {
            @Override
            public void writeParams(Parcel data) {
                // Only the tag bytes are sent; the reply holds the value for that tag.
                data.writeByteArray(BytesUtil.hexString2Bytes(tag));
            }

            @Override
            public void readReply(Parcel reply) {
                if (value != null) {
                    // Receives the value bytes for the tag; on a nonzero status the buffer is left
                    // unchanged.
                    value.setData(reply.createByteArray());
                }
            }
        }.execute(REQ_GETTLV);
    }

    /**
     * 初始化参数数据
     *
     * @return 0 success
     */
    public int initEMV() {
        return new ParcelRequest(packageName) {
            @Override
            public void writeParams(Parcel data) {
                data.writeInt(3);
            }
        }.execute(REQ_INITIAL);
    }

    /**
     * 管理AID
     * <p>
     * 操作：{@link #EMV_FLAG_ADD},{@link #EMV_FLAG_DELETE},{@link #EMV_FLAG_CLEAR}<br>
     * 内核：{@link #EMV_KERNELID_EMV},{@link #EMV_KERNELID_EMVCTLess},{@link #EMV_KERNELID_MASTER},{@link #EMV_KERNELID_VISA},
     * {@link #EMV_KERNELID_AMEX}, {@link #EMV_KERNELID_JCB}, {@link #EMV_KERNELID_DISCOVER},
     * {@link #EMV_KERNELID_DEFINE}
     *
     * @return 0 success
     */
    public int manageAID(final int action, final int kernelId, final String aid, final int partSelect) {
        return new ParcelRequest(packageName) {
            @Override
            public void writeParams(Parcel data) {
                // The wire order is action, AID, partSelect, kernelId, which differs from the
                // parameter order, so the remote side depends on these writes staying as they are.
                data.writeInt(action);
                data.writeByteArray(BytesUtil.hexString2Bytes(aid));
                data.writeInt(partSelect);
                data.writeInt(kernelId);
            }
        }.execute(REQ_MANAGEAID);
    }

    /**
     * 管理CA公钥 {@link #EMV_FLAG_ADD}<br>
     * 管理CA公钥 {@link #EMV_FLAG_DELETE}<br>
     * 管理CA公钥 {@link #EMV_FLAG_CLEAR}<br>
     * <p>
     * 使用CLEAR标志对公钥进行操作时，capKey可为null.
     */
    public int manageCAPubKey(final int action, final CAPKey capKey) {
        return new ParcelRequest(packageName) {
            @Override
            protected void writeParams(Parcel data) {
                data.writeInt(action);
                // A null key is still written, as a null array, so the Parcel keeps the same field
                // count; this is how CLEAR is sent without a key.
                data.writeByteArray(capKey == null ? null : capKey.toBinary());
            }
        }.execute(REQ_MANAGECAPUBKEY);
    }


    /***
     * 管理静态证书。
     * {@link #EMV_FLAG_ADD}<br>
     * {@link #EMV_FLAG_DELETE}<br>
     * {@link #EMV_FLAG_CLEAR}<br>
     */
    public int manageRecCert(final int action, final RecCert cert) {
        return new ParcelRequest(packageName) {
            @Override
            public void writeParams(Parcel data) {
                data.writeInt(action);
                // Same null handling as manageCAPubKey: a missing certificate is sent as a null
                // array.
                data.writeByteArray(cert == null ? null : cert.toBinary());
            }
        }.execute(REQ_MANAGERECCERT);
    }

    /**
     * 管理国密CA公钥。
     * 管理CA公钥{@link #EMV_FLAG_ADD}<br>
     * 管理CA公钥{@link #EMV_FLAG_DELETE}<br>
     * 管理CA公钥{@link #EMV_FLAG_CLEAR}<br>
     *
     * @param action         see {@link #EMV_FLAG_ADD}{@link #EMV_FLAG_DELETE}{@link #EMV_FLAG_CLEAR}
     * @param smCAPKey       {@link SMCAPKey}
     * @param groupParameter {@link GroupParameter}
     * @return 0 success
     */
    public int manageSMCAPubKey(final int action, final SMCAPKey smCAPKey, final GroupParameter groupParameter) {
        return new ParcelRequest(packageName) {
            @Override
            public void writeParams(final Parcel data) {
                data.writeInt(action);
                data.writeByteArray(smCAPKey == null ? null : smCAPKey.toBinary());
                // Group parameters are added only when present; without them the Parcel ends after
                // the key bytes.
                if (groupParameter!=null)
                    groupParameter.writeToParcel(data);
            }
        }.execute(REQ_MANAGESMCAPUBKEY);
    }


    /**
     * 1. 释放回调
     * 2. 要手动调用
     */
    public void release() {
        // Uninstalls by the listener's event id before the references are dropped; release sends
        // no stop signal, so a running flow on the remote side is not ended here.
        if (processListener != null)
            mMCtl.uninstallListeners(packageName, processListener.getEventId());
        eventHandler = null;
        processListener = null;
    }

    /**
     * 更新CA公钥
     *
     * @return 0 success
     */
    public int setCAPubKey(final CAPKey capKey) {
        return new ParcelRequest(packageName) {
            @Override
            public void writeParams(Parcel data) {
                // With a null key nothing follows the command at all, unlike manageCAPubKey, which
                // writes a null array.
                if (capKey != null)
                    data.writeByteArray(capKey.toBinary());
            }
        }.execute(REQ_SETCAPUBKEY);
    }

    /**
     * 更新CA公钥国密版
     *
     * @return 0 success
     */
    public int setCAPubKeySM(final SMCAPKey smCapKey) {
        return new ParcelRequest(packageName) {
            @Override
            public void writeParams(Parcel data) {
                // Same as setCAPubKey: a null SM key leaves the Parcel with only the command.
                if (smCapKey != null)
                    data.writeByteArray(smCapKey.toBinary());
            }
        }.execute(REQ_SETCAPUBKEY_SM);
    }


    /**
     * 设置DOL参数
     *
     * @param type {@link #DOL_TYPE_DDOL} | {@link #DOL_TYPE_TDOL} | {@link #DOL_TYPE_UDOL}
     * @return 0 success
     * @see #getDOL(int, BytesBuffer)
     */
    public int setDOL(final int type, final String dol) {
        return new ParcelRequest(packageName) {
            @Override
            public void writeParams(Parcel data) {
                data.writeInt(type);
                // The 1 here, against getDOL's 2, is all that separates a set from a get on the
                // shared REQ_MANAGEDOL command.
                data.writeInt(1);
                data.writeByteArray(BytesUtil.hexString2Bytes(dol));
            }
        }.execute(REQ_MANAGEDOL);
    }

    /**
     * 设置交易过程中是否预读取命令。
     *
     * @param optimization 是否使用预读取交易，optimization为false时，清除预读取。
     * @param isSupported  是否支持预读取交易
     */
    public void setEMVOptimization(final boolean optimization, final BooleanBuffer isSupported) {
        new ParcelRequest(packageName) {
            @Override
            public void writeParams(Parcel data) {
                // The flag is sent as an int, 1 for true and 0 for false.
                data.writeInt(optimization ? 1 : 0);
            }

            @Override
            public void readReply(Parcel reply) {
                // The status of this call is discarded; on a nonzero status readReply does not run
                // and isSupported keeps its old value, so callers should set it before the call.
                if (isSupported != null) {
                    if (reply.dataAvail() == 0) {
                        isSupported.setData(false);
                    } else {
                        // Only a returned int of exactly 1 counts as supported; any other value
                        // gives false.
                        isSupported.setData(reply.readInt() == 1);
                    }
                }
            }
        }.execute(REQ_SETEMVOPTIMIZATION);
    }

    /**
     * 设置某一（T,L,V）
     */
    public int setTLV(final int kernelId, final String tag, final String value) {
        // Only the tag is checked; the value string goes to hexString2Bytes unchecked.
        Precondition.checkNotEmpty(tag);
        return new ParcelRequest(packageName) {
            @Override
            public void writeParams(Parcel data) {
                // The kernel id goes first, so the tag is stored for that kernel.
                data.writeInt(kernelId);
                data.writeByteArray(BytesUtil.hexString2Bytes(tag));
                data.writeByteArray(BytesUtil.hexString2Bytes(value));
            }
        }.execute(REQ_SETTLV);
    }

    /**
     * 更新多个（T,L,V） 数据。
     */
    public int setTLVList(final int kernelId, final String tlvList) {
        Precondition.checkNotNull(tlvList);
        return new ParcelRequest(packageName) {
            @Override
            public void writeParams(Parcel data) {
                data.writeInt(kernelId);
                // The whole TLV list is one hex string, sent as a single byte array behind the
                // kernel id.
                data.writeByteArray(BytesUtil.hexString2Bytes(tlvList));
            }
        }.execute(REQ_SETTLVLIST);
    }

    /**
     * send signal
     *
     * @param action see {@link #EMV_SIGNAL_ACT},{@link #EMV_SIGNAL_CLEAN},
     *               {@link #EMV_SIGNAL_STOP}
     */
    private int sendSignal(final int command, final int action, final byte[] params) {
        return new ParcelRequest(packageName) {
            @Override
            public void writeParams(Parcel data) {
                // The signal value is always the first argument; device information and extra
                // params, when present, follow it.
                data.writeInt(action);
                // Only EMV_SIGNAL_ACT carries the card device; for example, startEMV with an
                // InsertDriver writes 1, then 0, then the GBK bytes of the driver's device name,
                // then the TLV bytes, while STOP and NEXT carry none of this.
                if (action == EMV_SIGNAL_ACT) {
                    int cardDeviceTypeCode = CARD_TYPE_UNKNOWN;
                    String cardDevicePath = "";
                    // A null or other driver fails both instanceof checks and is sent as type 9
                    // with an empty path.
                    if (cardDriver instanceof InsertDriver) {
                        cardDeviceTypeCode = CARD_TYPE_INSERT;
                        cardDevicePath = ((InsertDriver) cardDriver).getDeviceName();
                    } else if (cardDriver instanceof RFDriver) {
                        cardDeviceTypeCode = CARD_TYPE_RF;
                        cardDevicePath = ((RFDriver) cardDriver).getDeviceName();
                    }
                    data.writeInt(cardDeviceTypeCode);
                    // The device path is sent as GBK-encoded bytes.
                    data.writeByteArray(BytesUtil.toGBK(cardDevicePath));
                }
                // With null params the array is left out entirely, as in stopEMV or startEMV with
                // empty TLV data, so the remote side must accept a Parcel that ends here.
                if (params != null) {
                    data.writeByteArray(params);
                }
            }

        }.execute(command);
    }

    /**
     * 设置脱机PIN　验证结果。
     */

    private void setVerifyOfflinePinResult(final VerifyOfflinePinResult data) {
        // The handler must return a result; a null here throws before anything is sent.
        Precondition.checkNotNull(data);
        new ParcelRequest(packageName) {
            @Override
            public void writeParams(Parcel pData) {
                // The result object writes its own fields into the request Parcel after the
                // command code.
                data.writeToParcel(pData);
            }
        }.execute(REQ_SETVERIFYOFFLINEPINRESULT);
    }

    /**
     * 以 {@link #EMV_SIGNAL_NEXT} 输入报文。
     *
     * @return 0 success
     */
    public int signalInNext(String signalInTlv) {
        // The same as calling signalInTLV with EMV_SIGNAL_NEXT, so it has the same start-mode
        // check.
        return signalInTLV(EMV_SIGNAL_NEXT, signalInTlv);
    }

    /**
     * 按照原有流程，输入报文.
     * <p>
     * 只能在 {@link #startEMV(String, CpuCardDriver, EMVEventHandler)} 启动的流程中使用。
     */
    public int signalInTLV(int signal, String tlv) {
        // signalId starts at -1 and becomes REQ_SIGNALINTLV only through startEMV or a transfer
        // event carrying that value, so calling this before either throws IllegalStateException.
        if (signalId != REQ_SIGNALINTLV) {
            throw new IllegalStateException("doesn't match the start mode!");
        }
        // The TLV hex string becomes the params array behind the signal value.
        return sendSignal(REQ_SIGNALINTLV, signal, BytesUtil.hexString2Bytes(tlv));
    }

    /**
     * 启动EMV流程。
     *
     * @param tlvData 启动参数标记的字段(T,L,V)。
     * @return 0 success | 0xEE01 busy
     */
    public int startEMV(String tlvData, final CpuCardDriver<?> cardDriver,
                        final EMVEventHandler eventHandler) {
        // The handler is required but the card driver may be null, in which case sendSignal
        // reports device type 9.
        Precondition.checkNotNull(eventHandler);
        this.cardDriver = cardDriver;
        this.eventHandler = eventHandler;
        // A new listener is built for each start; uninstalling by the shared event id first stops
        // a listener left from an earlier start from staying installed next to the new one.
        this.processListener = new ProcessListener();
        mMCtl.uninstallListeners(packageName, processListener.getEventId());
        mMCtl.installListener(packageName, processListener);
        // signalId is set before the start signal goes out, so signalInTLV is already allowed when
        // the first event arrives.
        this.signalId = REQ_SIGNALINTLV;
        // Null or empty TLV data sends no params array.
        return sendSignal(REQ_SIGNALINTLV, EMV_SIGNAL_ACT,
                TextUtils.isEmpty(tlvData) ? null : BytesUtil.hexString2Bytes(tlvData));
    }

    /**
     * Switches the card device of the current flow; it also replaces the stored driver, so a later
     * EMV_SIGNAL_ACT reports this device too, and a driver that is neither type is sent as type 9
     * with the name USERCARD.
     */
    public int signalInDriver(final CpuCardDriver<?> cardDriver) {
        Precondition.checkNotNull(cardDriver);
        this.cardDriver = cardDriver;
        return new ParcelRequest(packageName) {
            @Override
            public void writeParams(Parcel data) {
                int cardDeviceTypeCode = CARD_TYPE_UNKNOWN;
                String cardDeviceName = "USERCARD";
                if (cardDriver instanceof InsertDriver) {
                    cardDeviceTypeCode = CARD_TYPE_INSERT;
                    cardDeviceName = ((InsertDriver) cardDriver).getDeviceName();
                } else if (cardDriver instanceof RFDriver) {
                    cardDeviceTypeCode = CARD_TYPE_RF;
                    cardDeviceName = ((RFDriver) cardDriver).getDeviceName();
                }
                data.writeInt(cardDeviceTypeCode);
                // The name is encoded with StringUtil.getGBK, whereas sendSignal uses
                // BytesUtil.toGBK for the same kind of value.
                data.writeByteArray(StringUtil.getGBK(cardDeviceName));
                data.writeInt(0);
            }

        }.execute(REQ_SETCARDDRIVER);
    }

    /**
     * Stop the processing.
     *
     * @return 0 success
     */
    public int stopEMV() {
        // Unlike signalInTLV, this does not check signalId, and it leaves the handler and listener
        // in place; release still has to be called on its own.
        return sendSignal(REQ_SIGNALINTLV, EMV_SIGNAL_STOP, null);
    }

    /**
     * 设置kernel的debug模式
     *
     * @param debugMode {@link EMVKernel#DEBUG_MODE_AFTERTRANS} {@link EMVKernel#DEBUG_MODE_REALTIME} {@link EMVKernel#DEBUG_MODE_CLOSE}
     */
    public void switchDebug(final int debugMode) {
        new ParcelRequest(packageName) {
            @Override
            public void writeParams(Parcel data) {
                // The mode is sent as given; the call's status is discarded.
                data.writeInt(debugMode);
            }
        }.execute(REQ_SWITCHDEBUG);
    }

    /**
     * 流程转移
     *
     * @param appName 应用名称
     * @return 0 success , 1 不成功
     */
    public int transferEMV(final String appName) {
        // An empty app name is rejected before any request is made.
        Precondition.checkNotEmpty(appName);

        int ret = new ParcelRequest(packageName) {
            @Override
            public void writeParams(Parcel data) {
                // The target app name is sent as GBK bytes.
                data.writeByteArray(StringUtil.getGBK(appName));
            }
        }.execute(REQ_TRANSFER);

        // The listener is uninstalled only on success, and the handler and listener references are
        // kept, so updateCallback can install the same listener again later.
        if (ret == 0 && processListener != null) {
            mMCtl.uninstallListener(packageName, processListener.getEventId());
        }
        return ret;
    }

    /**
     * 更新CA索引列表。
     *
     * @return 0 success
     */
    public int updateCAIndexList(final String rid, final int[] indexList) {
        return new ParcelRequest(packageName) {
            @Override
            public void writeParams(Parcel data) {
                // The RID hex string is sent first, then the index array.
                data.writeByteArray(BytesUtil.hexString2Bytes(rid));
                if(indexList!=null){
                    byte[] indexListTmp = new byte[indexList.length];
                    for(int i = 0; i < indexList.length; i++) {
                        // Each index is narrowed to a byte, keeping only its low 8 bits; for
                        // example 0x1F1 becomes 0xF1, so callers must pass values from 0 to 255.
                        indexListTmp[i] = (byte)indexList[i];
                    }
                    data.writeByteArray(indexListTmp);
                }else{
                    // A null list is still written, as a null array, so the Parcel has the same
                    // number of fields either way.
                    data.writeByteArray(null);
                }
            }
        }.execute(REQ_UPDATECAINDEXLIST);
    }

    /**
     * 本接口用于重新安装流程的回调
     */
    public void updateCallback() {
        // Installs the existing listener again without creating a new one; before startEMV or
        // after release there is none, and nothing happens.
        if (processListener != null) {
            mMCtl.installListener(packageName, processListener);
        }
    }

    /**
     * Receives kernel events for this package: the first int picks the event, the matching handler
     * reads the rest of the Parcel and then passes plain values to the EMVEventHandler.
     */
    private class ProcessListener extends RemoteListener {

        public ProcessListener() {
            // onListened runs on the IPC thread, so each handler reads all its fields into final
            // locals there and hands only those values to the UI-thread Runnable.
            setRunOnIPCThread();
        }

        @Override
        protected void onListened(Parcel data) {
            // The event code comes before the event's own fields; codes without a case, such as 7,
            // are only logged and their payload is left unread.
            int event = data.readInt();
            logger.debug("## [EMVKernel] event  ->  " + getEventName(event) + " ##");
            switch (event) {
                case 1:
                    handleWaitCard(data);
                    break;
                case 2:
                    handleAppSelection(data);
                    break;
                case 3:
                    handleFinalSelect(data);
                    break;
                case 4:
                    handleReadRecord(data);
                    break;
                case 5:
                    handleCardHolderVerify(data);
                    break;
                case 6:
                    handleOnlineProcess(data);
                    break;
                case 8:
                    handleEndProcess(data);
                    break;
                case 9:
                    handleSendOut(data);
                    break;
                case 10:
                    handleObtain(data);
                    break;
                case 11:
                    handleVerifyOfflinePin(data);
                    break;
                case 12:
                    handleTransferEMV(data);
                    break;
                default:
                    logger.error("unknown EMV event!");
                    break;
            }
        }

        @Override
        public int getEventId() {
            // Fixed id used both to install this listener and to find it again for uninstall.
            return 1538;
        }

        @Override
        public void onCrash() {
            // Only logs; signalId, the handler and the listener stay as they were.
            logger.error("MC service is down!!!");
        }

        private String getEventName(int event) {
            String name;
            switch (event) {
                case 1:
                    name = "EVENT_WAIT_CARD";
                    break;
                case 2:
                    name = "EVENT_APP_SELECTION";
                    break;
                case 3:
                    name = "EVENT_FINAL_SELECT";
                    break;
                case 4:
                    name = "EVENT_READ_RECORD";
                    break;
                case 5:
                    name = "EVENT_CARD_HOLDER_VERIFY";
                    break;
                case 6:
                    name = "EVENT_ONLINE_PROCESS";
                    break;
                case 8:
                    name = "EVENT_END_PROCESS";
                    break;
                case 9:
                    name = "EVENT_SEND_OUT";
                    break;
                case 10:
                    name = "EVENT_OBTAIN";
                    break;
                case 11:
                    name = "EVENT_VERIFY_OFFLINE_PIN";
                    break;
                case 12:
                    name = "EVENT_TRANSFER_EMV";
                    break;
                default:
                    // Unknown codes are logged in hex, so event 255 shows as "ff".
                    name = Integer.toHexString(event);
                    break;
            }
            return name;
        }

        private void handleWaitCard(Parcel data) {
            // The wait-card state is passed to onWaitCard unchanged.
            final int state = data.readInt();

            runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    if (eventHandler != null)
                        eventHandler.onWaitCard(state);
                }
            });
        }

        /**
         * Reads one byte array and fills the given object from it; an empty array returns null, so
         * handlers can pass null to the event handler when the kernel sends no data.
         */
        private <T extends BinaryData> T readBinary(Parcel data, T binaryData) {
            byte[] binary = data.createByteArray();
            if (binary.length == 0) {
                return null;
            }
            binaryData.fromBinary(binary);
            return binaryData;
        }

        private void handleAppSelection(Parcel data) {
            // Any nonzero int means more candidates remain.
            final boolean isMore = data.readInt() != 0;
            // The field order is the more flag, then the candidate list, then the kernel id bytes;
            // reading out of order would misparse every later field.
            final List<CandidateAIDInfo> candidateAIDInfoList = EmvRequestExecutor.getList(data, CandidateAIDInfo.class);
            final byte[] kernelIdArray = data.createByteArray();

            runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    if (eventHandler != null)
                        eventHandler.onAppSelection(isMore, candidateAIDInfoList, kernelIdArray);
                }
            });
        }

        private void handleFinalSelect(Parcel data) {
            // A null result, from an empty payload, is passed on to onFinalSelect as is.
            final FinalSelectData finalSelectData = readBinary(data, new FinalSelectData());
            runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    if (eventHandler != null)
                        eventHandler.onFinalSelect(finalSelectData);
                }
            });
        }

        private void handleReadRecord(Parcel data) {
            // The record data may be null when the kernel sends an empty array.
            final RecordData recordData = readBinary(data, new RecordData());
            runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    if (eventHandler != null)
                        eventHandler.onReadRecord(recordData);
                }
            });
        }

        private void handleCardHolderVerify(Parcel data) {
            // The CVM data is decoded before the post; a null reaches onCardHolderVerify when the
            // payload was empty.
            final CVMData cvmData = readBinary(data, new CVMData());
            runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    if (eventHandler != null)
                        eventHandler.onCardHolderVerify(cvmData);
                }
            });
        }

        private void handleOnlineProcess(Parcel data) {
            // The transaction data for online processing is decoded from one byte array and may be
            // null.
            final TransactionData transData = readBinary(data, new TransactionData());

            runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    if (eventHandler != null)
                        eventHandler.onOnlineProcess(transData);
                }
            });
        }

        private void handleEndProcess(Parcel data) {
            // The result int comes before the transaction data, which may be empty and then
            // arrives as null.
            final int result = data.readInt();
            final TransactionData transData = readBinary(data, new TransactionData());

            runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    if (eventHandler != null)
                        eventHandler.onEndProcess(result, transData);
                }
            });
        }

        private void handleSendOut(Parcel data) {
            // The message code, such as an EMV_MSGID value, comes first, then its info bytes.
            final int code = data.readInt();
            final byte[] info = data.createByteArray();
            runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    if (eventHandler != null)
                        eventHandler.onSendOut(code, info);
                }
            });
        }

        private void handleObtain(Parcel data) {
            // The tag int and its value bytes go to onObtain unchanged.
            final int tag = data.readInt();
            final byte[] value = data.createByteArray();

            runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    if (eventHandler != null)
                        eventHandler.onObtain(tag, value);
                }
            });
        }

        // Runs on the IPC thread: the result is sent back synchronously.
        private void handleVerifyOfflinePin(Parcel data) {
            // The retry count comes first, then the random bytes, then an optional CA public key
            // that is null when its array is empty.
            final int tryCnt = data.readInt();
            final byte[] random = data.createByteArray();
            final CAPKey capk = readBinary(data, new CAPKey());
            // Logs the retry count and the random bytes in hex before the handler runs.
            logger.debug("## onVerifyOfflinePin | flag: " + tryCnt + ", random: " + (random == null ? "null" : BytesUtil.bytes2HexString(random)));
            if (eventHandler != null) {
                logger.debug("# begin verify offline PIN #");
                // An empty random array reaches the handler as null; the call blocks the IPC
                // thread until it returns.
                VerifyOfflinePinResult result = eventHandler.onVerifyOfflinePin(tryCnt, random.length == 0 ? null : random, capk);
                logger.debug("# end verify offline PIN, result: " + result.getResult() + ", sw12: " + result.getSw1Sw2());
                // Only the low byte is compared, so a result of 0x01E6 or 0x00E7 is rewritten to 0
                // before it is sent back.
                if ((result.getResult() & 0xFF) == 0xE6 || (result.getResult() & 0xFF) == 0xE7) {
                    result.setResult(0);
                }
                // The answer goes back as a separate REQ_SETVERIFYOFFLINEPINRESULT request; when
                // no handler is set nothing is sent.
                setVerifyOfflinePinResult(result);
            }
        }

        void handleTransferEMV(Parcel data) {
            // A transfer event may carry a new start mode; when it is REQ_SIGNALINTLV (24),
            // signalInTLV becomes usable here, and an event with no payload leaves signalId
            // unchanged.
            if (data.dataAvail() > 0) {
                signalId = data.readInt();
                logger.debug("# onTransferEMV | signalId = " + signalId);
            }
        }

    }
}
