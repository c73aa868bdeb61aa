/*
 * Client-side access to a security service found by name through Android's ServiceManager,
 * covering key storage, PIN entry, MAC/DES/RSA/DUKPT operations, hardware self-check and SM2/SM3
 * calls. Most public methods look up the service binder anew, forward their arguments, and turn a
 * RemoteException into a default return value (-1, false, 0 or null). Asynchronous events take a
 * separate path: the service calls the SecurityListener stub on a binder thread, each callback is
 * packed into a Message, and EventHandler replays it on a Looper thread to a snapshot of
 * mListeners. mListeners is both the listener store and the lock that registration, unregistration
 * and dispatch share. The single instance is created eagerly, so the thread that first loads the
 * class decides which Looper delivers events.
 */
package com.pos.sdk.security;

import android.os.Binder;
import android.os.Bundle;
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

public class PosSecurityManager {
    private static final String TAG = "PosSecurityManager";

    private static final boolean DEBUG = PosConstants.DEBUG;

    /**
     * Eager singleton: the private constructor runs during class initialization on whichever
     * thread first touches the class, so Looper.myLooper() there picks the delivery thread for
     * every later event.
     */
    private static PosSecurityManager mInstance = new PosSecurityManager();

    /**
     * Stays null only when neither the loading thread nor the main thread has a Looper; in that
     * case every SecurityListener callback checks it and silently drops the event.
     */
    private EventHandler mEventHandler;
    /**
     * One stub instance for the lifetime of the process; the constructor registers it with the
     * service, and registerListener may register the same object again.
     */
    private SecurityListener mSecurityListener;
    /**
     * A plain Binder created once and passed to the calls that start or cancel an interactive
     * operation (app service state, self-check, PIN block, PIN verify, cancel), so PedGetPinBlock
     * and PedCancelPinBlock always carry the identical token object.
     */
    private IBinder mICallBack;

    /**
     * Guarded by synchronizing on the list itself; EventHandler holds the same lock while
     * dispatching, so registration from another thread waits until a dispatch round ends.
     */
    private ArrayList<EventListener> mListeners = new ArrayList<EventListener>();

    public final static int SP_STATUS_OK        = 0; // 正常
    public final static int SP_STATUS_TRIGGERED = 1; // 触发
    public final static int SP_STATUS_LOCK      = 2; // 锁定
    public final static int SP_STATUS_UNKNOW    = -1;// 未知

    /**
     * Bit flags for SysHwSelfCheck, combined with OR: MAG|ICC gives 0x01|0x02 = 0x03, and adding
     * KEY gives 0x13. ALL is 0xFF, which sets all eight low bits, including the three above KEY
     * that have no named flag.
     */
    public final static int HW_SELF_CHECK_MASK_MAG   = 0x01; // 自检磁条卡器件
    public final static int HW_SELF_CHECK_MASK_ICC   = 0x02; // 自检接触卡器件
    public final static int HW_SELF_CHECK_MASK_PICC  = 0x04; // 自检非接卡器件
    public final static int HW_SELF_CHECK_MASK_FLASH = 0x08; // 自检FLASH
    public final static int HW_SELF_CHECK_MASK_KEY   = 0x10; // 自检KEY芯片
    public final static int HW_SELF_CHECK_MASK_ALL   = 0xFF; // 自检所有器件

    // 与服务进程通信消息类型
    private static final int SECURITY_MSG_ONINFO = 1; // 信息通知
    /**
     * Each SECURITY_MSG_* value is produced by exactly one SecurityListener callback and matched
     * by one case in EventHandler.handleMessage, so the nine values 1 to 9 must stay distinct.
     */
    private static final int SECURITY_MSG_ONERROR = 2; // 错误通知
    private static final int SECURITY_MSG_ONKEYBOARD_SHOW = 3; // 请求键盘输入通知
    private static final int SECURITY_MSG_ONKEYBOARD_INPUT = 4; // 键盘按下回调消息
    private static final int SECURITY_MSG_ONPED_PINBLOCK_RET = 5; // 取PINBLOCK返回通知
    private static final int SECURITY_MSG_ONPED_VERIFY_PIN   = 6; // 验证脱机密码返回通知
    private static final int SECURITY_MSG_ONHW_SELFCHECK_RET = 7; // 自检完成通知
    private static final int SECURITY_MSG_ONHW_SENSOR_TRIGGERED = 8; // 传感器触发通知
    private static final int SECURITY_MSG_ONPED_KEY_MANAGE = 9; // 密码键盘管理回调消息

    /**
     * Result codes 0 to 3 that SysSetWriteKeyResult takes; they do not overlap the -1 that
     * SysGetWriteKeyResult returns when the binder call fails.
     */
    public final static int PED_WRITE_KEY_RESULT_OK = 0;
    public final static int PED_WRITE_KEY_RESULT_ERROR_EMPTY  = 1; // 密钥写入未初始化
    public final static int PED_WRITE_KEY_RESULT_ERROR_WRITE  = 2; // 密钥写入失败
    public final static int PED_WRITE_KEY_RESULT_ERROR_CHECK  = 3; // 密钥验证失败
    public final static int PED_WRITE_KEY_TYPE_SN = 1;
    public final static int PED_WRITE_KEY_TYPE_WK = 2;
    /**
     * Bit 0 selects direction and bit 1 selects chaining: 0 is ECB decrypt, 1 ECB encrypt, 2 CBC
     * decrypt, and 3 (binary 11) CBC encrypt.
     */
    public final static int PED_CALC_DES_MODE_ECB_DEC = 0; // 算法模式，ECB解密
    public final static int PED_CALC_DES_MODE_ECB_ENC = 1; // 算法模式，ECB加密
    public final static int PED_CALC_DES_MODE_CBC_DEC = 2; // 算法模式，CBC解密
    public final static int PED_CALC_DES_MODE_CBC_ENC = 3; // 算法模式，CBC加密
    public final static int PED_PINBLOCK_TPK_FMT_ISO9564_0 = 0;
    public final static int PED_PINBLOCK_TPK_FMT_ISO9564_1 = 1;
    public final static int PED_PINBLOCK_TPK_FMT_ISO9564_2 = 2;
    public final static int PED_PINBLOCK_TPK_FMT_HKEPS = 3;
    /**
     * Each DUKPT format is the matching TPK format plus 32 (0x20), e.g. ISO9564_1 is 1 for TPK and
     * 33 for DUKPT. The *_KSN_INC constants below reuse 0 to 3, the same numbers as the TPK
     * formats.
     */
    public final static int PED_PINBLOCK_DUKPT_FMT_ISO9564_0 = 32;
    public final static int PED_PINBLOCK_DUKPT_FMT_ISO9564_1 = 33;
    public final static int PED_PINBLOCK_DUKPT_FMT_ISO9564_2 = 34;
    public final static int PED_PINBLOCK_DUKPT_FMT_HKEPS = 35;
    public final static int PED_PINBLOCK_DUKPT_FMT_ISO9564_0_KSN_INC = 0;
    public final static int PED_PINBLOCK_DUKPT_FMT_ISO9564_1_KSN_INC = 1;
    public final static int PED_PINBLOCK_DUKPT_FMT_ISO9564_2_KSN_INC = 2;
    public final static int PED_PINBLOCK_DUKPT_FMT_HKEPS_KSN_INC = 3;
    public final static int PED_PINBLOCK_KEYBOARD_INPUT = 0x51;
    public final static int PED_PINBLOCK_KEYBOARD_SHOW = 0x55;
    /**
     * Values for the fetchMode argument of PedGetPinBlock, which chooses whether idxOrGrpId is
     * read as a TPK index or a DUKPT group index.
     */
    public final static int PED_PINBLOCK_FETCH_MODE_TPK = 1;
    public final static int PED_PINBLOCK_FETCH_MODE_DUKPT = 2;
    public final static int PED_PINBLOCK_RET_TYPE_DEFAULT = 0x83;
    public final static int PED_PINBLOCK_RET_TYPE_PSAM = 0x92;
    /**
     * Values 0x86 and 0x87 label plain and cipher offline PIN verification, matching
     * PedVerifyPlainPin and PedVerifyCipherPin.
     */
    public final static int PED_VERIFY_PIN_TYPE_PLAIN = 0x86;
    public final static int PED_VERIFY_PIN_TYPE_CIPHER = 0x87;

    /**
     * 密钥类型
     */
    public final static int PED_TLK = 1;
    /**
     * Key type numbers run 1 to 6, then 9 for TTK; no constant is defined for 7 or 8.
     */
    public final static int PED_TMK = 2;
    public final static int PED_TPK = 3;
    public final static int PED_TAK = 4;
    public final static int PED_TDK = 5;
    public final static int PED_TEK = 6;
    public final static int PED_TTK = 9;

    /**
     * Commands passed to PedKeyManage. The *_NEW variants occupy 0x84 to 0x86, directly after
     * KEEP_STATE at 0x83.
     */
    public final static int PED_KEY_MANAGE_CMD_UNLOCK_TERMINAL_KEY = 0x80; // 显示密码键盘界面，输入A密钥解锁终端密钥
    public final static int PED_KEY_MANAGE_CMD_ADMIN_A_KEY = 0x81; // 显示密码键盘界面，密码键盘输入A密钥
    public final static int PED_KEY_MANAGE_CMD_ADMIN_B_KEY = 0x82; // 显示密码键盘界面，密码键盘输入B密钥
    public final static int PED_KEY_MANAGE_CMD_KEEP_STATE = 0x83; // 保持上次状态
    // 密码键盘管理功能
    public final static int PED_KEY_MANAGE_CMD_UNLOCK_TERMINAL_KEY_NEW = 0x84; // 显示密码键盘界面，输入A密钥解锁终端密钥
    public final static int PED_KEY_MANAGE_CMD_ADMIN_A_KEY_NEW = 0x85; // 显示密码键盘界面，密码键盘输入A密钥
    public final static int PED_KEY_MANAGE_CMD_ADMIN_B_KEY_NEW = 0x86; // 显示密码键盘界面，密码键盘输入B密钥
    // 返回码
    public final static int PED_KEY_MANAGE_ERROR_TRY_PASSWD_EXCEED = 0xFE9E; // 试密次数已用完
    public final static int PED_KEY_MANAGE_ERROR_CHANGE_PASSWD = 0xFE9F; // 要求修改密码
    public final static int PED_KEY_MANAGE_ERROR_PASSWD = 0xFEA0; // 密码错误

    /**
     * PosSecurityManager构造函数
     */
    private PosSecurityManager() {
        // for handling asynchronous operation.
        Looper looper = Looper.myLooper();
        // The calling thread's Looper wins; the main Looper is only the fallback when the loading
        // thread has none.
        if (looper != null) {
            mEventHandler = new EventHandler(this, looper);
        } else {
            looper = Looper.getMainLooper();
            if (looper != null) {
                mEventHandler = new EventHandler(this, looper);
            } else {
                mEventHandler = null;
            }
        }

        // The token is created before the service registration below so it exists before any call
        // can need it.
        mICallBack = new Binder();

        // The listener stub is registered even though no EventListener exists yet; if getService()
        // yields null here, registration is skipped and happens later when registerListener adds
        // the first listener.
        mSecurityListener = new SecurityListener();
        try {
            IPosSecurityService service = getService();
            if (service != null) {
                service.registerListener(mSecurityListener);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        PosUtils.checkVersion(TAG);
    }

    /**
     * 获取默认PosSecurityManager
     *
     * @return PosSecurityManager
     */
    public static PosSecurityManager getDefault() {
        // Always the same eagerly built object; it is never null.
        return mInstance;
    }

    /**
     * No caching: the binder is looked up by name on every call, so each wrapper talks to whatever
     * service is currently registered under that name.
     */
    private IPosSecurityService getService() {
        return IPosSecurityService.Stub
                .asInterface(ServiceManager.getService("com.pos.service.security"));
    }

    /**
     * 设置应用服务状态
     */
    public void SysSetAppServiceState(boolean inOrExit) {
        try {
            // inOrExit is sent together with mICallBack; a RemoteException is printed and the
            // caller gets no sign of failure because the method returns void.
            getService().SysSetAppServiceState(inOrExit, mICallBack);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取应用服务状态
     */
    public boolean SysGetAppServiceState() {
        // false is both the failure default and a valid service answer, so the two cases cannot be
        // told apart.
        boolean ret = false;
        try {
            ret = getService().SysGetAppServiceState();
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * 硬件安全自检
     *
     * @param hwDeviceMask 硬件安全检测掩码
     * @return 返回码
     */
    public int SysHwSelfCheck(int hwDeviceMask) {
        // Every int wrapper in this class presets -1, overwrites it with the service's answer, and
        // keeps -1 only when RemoteException is caught, so -1 may come from a binder failure or
        // from the service itself. Here hwDeviceMask is built from the HW_SELF_CHECK_MASK_* flags,
        // e.g. 0x08|0x10 = 0x18 for flash and key chip.
        int ret = -1;
        try {
            ret = getService().SysHwSelfCheck(hwDeviceMask, mICallBack);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * 传感器检测
     *
     * @param cmdData 命令数据
     * @param rspBuf  返回传感器结果
     * @return 返回码
     */
    public int SysSensorCheck(byte[] cmdData, PosByteArray rspBuf) {
        int ret = -1;
        try {
            // rspBuf is handed straight to the service as the output holder; this method neither
            // reads nor checks it, so its contents are only meaningful when the returned code
            // reports success.
            ret = getService().SysSensorCheck(cmdData, rspBuf);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * 远程解锁请求
     *
     * @param mode   方式
     * @param reqBuf 返回请求数据
     * @return 返回码
     */
    public int SysRemoteUnlockReq(int mode, PosByteArray reqBuf) {
        int ret = -1;
        try {
            // reqBuf receives the service's request data; the returned int is the only status this
            // method gives.
            ret = getService().SysRemoteUnlockReq(mode, reqBuf);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * 远程解锁响应
     *
     * @param mode    方式
     * @param rspData 响应数据
     * @return 返回码
     */
    public int SysRemoteUnlockRsp(int mode, byte[] rspData) {
        int ret = -1;
        try {
            // rspData is forwarded as-is with the same mode value style as SysRemoteUnlockReq.
            ret = getService().SysRemoteUnlockRsp(mode, rspData);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * 获取密钥注入的结果
     *
     * @return 返回码
     */
    public int SysGetWriteKeyResult() {
        int ret = -1;
        try {
            // The -1 failure default lies outside the documented 0 to 3 PED_WRITE_KEY_RESULT_*
            // range, so it can be told apart from a stored result.
            ret = getService().SysGetWriteKeyResult();
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * 设置密钥注入的结果
     *
     * @param result 0=成功,
     *               <p>
     *               1=密钥写入未初始化, 2=密钥写入失败, 3=密钥验证失败
     */
    public void SysSetWriteKeyResult(int result) {
        try {
            // Void return: a RemoteException is only printed, so the caller cannot tell whether
            // the result reached the service.
            getService().SysSetWriteKeyResult(result);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * 辅助接口
     *
     * @param secData 输入数据
     * @param rspBuf  返回详细数据
     * @return 返回码
     */
    public int SysActSecurityFun(byte[] secData, PosByteArray rspBuf) {
        int ret = -1;
        try {
            // secData is passed through without inspection; any format rules live in the service.
            ret = getService().SysActSecurityFun(secData, rspBuf);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * 设置密钥(别名)
     *
     * @param keyName 密钥别名
     * @param keyData 密钥数据
     * @return 返回码
     */
    public int PedSetKeyEntry(String keyName, byte[] keyData) {
        int ret = -1;
        try {
            // keyName and keyData go to the service unchanged; this layer does no length or null
            // checks.
            ret = getService().PedSetKeyEntry(keyName, keyData);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * 以异或数据写入密钥
     *
     * @param keyType 密钥类型
     * @param keyIdx  密钥索引
     * @param xorData 异或数据
     * @return 返回码
     */
    public int PedWriteKeyVar(int keyType, int keyIdx, byte[] xorData) {
        int ret = -1;
        try {
            // keyType takes the PED_* key type numbers (e.g. PED_TPK = 3) and keyIdx selects the
            // slot for the XOR data.
            ret = getService().PedWriteKeyVar(keyType, keyIdx, xorData);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * 安装密钥
     *
     * @param keyInfo 灌装密钥信息
     * @param kcvInfo 密钥校验数据
     * @return 返回码
     */
    public int PedWriteKey(PedKeyInfo keyInfo, PedKcvInfo kcvInfo) {
        int ret = -1;

        try {
            // keyInfo and kcvInfo are sent together in one call, so the key write and its check
            // value travel as a single request.
            ret = getService().PedWriteKey(keyInfo, kcvInfo);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * 获取密钥(别名)
     *
     * @param keyName 密钥别名
     * @param keyData 密钥数据
     * @return 返回码
     */
    public int PedGetKeyEntry(String keyName, PosByteArray keyData) {
        int ret = -1;
        try {
            // keyData is the output holder for the named entry; check the return code before
            // reading it.
            ret = getService().PedGetKeyEntry(keyName, keyData);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * 删除密钥(别名)
     *
     * @param keyName 密钥别名
     * @return 返回码
     */
    public int PedDeleteKeyEntry(String keyName) {
        int ret = -1;
        try {
            // Deletes by exact name, unlike the size and list calls below which take a prefix.
            ret = getService().PedDeleteKeyEntry(keyName);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * 获取密钥长度
     *
     * @param prefix 密钥别名前缀
     * @return 密钥长度，失败返回0
     */
    public long PedGetKeyEntrySize(String prefix) {
        // Failure default is 0, the same value as a real size of zero, so an empty result and a
        // binder failure look identical.
        long ret = 0;
        try {
            ret = getService().PedGetKeyEntrySize(prefix);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * 获取密钥别名列表
     *
     * @param prefix 密钥别名前缀
     * @return 密钥别名数组
     */
    public String[] PedListKeyEntry(String prefix) {
        // Returns null on RemoteException, and may pass through whatever the service returns, so
        // callers must null-check before iterating.
        String[] ret = null;
        try {
            ret = getService().PedListKeyEntry(prefix);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * 获取PIN输入结果
     *
     * @param fetchMode    获取方式
     * @param idxOrGrpId   密钥索引或密钥组索引
     * @param fmt          Pinblock格式
     * @param timeoutMs    PIN输入操作最长时间
     * @param data         输入数据
     * @param expPinLenInd 允许PIN长度
     * @return 返回码
     */
    public int PedGetPinBlock(int fetchMode, int idxOrGrpId, int fmt, int timeoutMs, byte[] data, String expPinLenInd) {
        int ret = -1;

        try {
            // Only a status code comes back here; within this class a pinBlock array reaches
            // callers solely through the SECURITY_MSG_ONPED_PINBLOCK_RET path into
            // EventListener.onPedPinBlockRet.
            ret = getService().PedGetPinBlock(fetchMode, idxOrGrpId, fmt, timeoutMs, data, expPinLenInd, mICallBack);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * 从PSAM卡获取联机PIN输入结果
     *
     * @param slot         卡槽
     * @param fmt          Pinblock格式
     * @param timeoutMs    输入PIN最长等待时间
     * @param data         输入数据
     * @param expPinLenInd 允许PIN长度
     * @param apduCmd      APDU命令
     * @return 返回码
     */
    public int PedGetPsamPinBlock(int slot, int fmt, int timeoutMs, byte[] data, String expPinLenInd,
                                  byte[] apduCmd) {
        int ret = -1;

        try {
            // Same shape as PedGetPinBlock but addressed by card slot, with apduCmd added and
            // mICallBack as the last argument.
            ret = getService().PedGetPsamPinBlock(slot, fmt, timeoutMs, data, expPinLenInd, apduCmd,
                    mICallBack);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * 取消等待PIN输入
     *
     * @return 返回码
     */
    public int PedCancelPinBlock() {
        int ret = -1;

        try {
            // Sends the same mICallBack object used by the PIN-starting calls, so the cancel
            // carries the token of those requests.
            ret = getService().PedCancelPinBlock(mICallBack);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * 脱机明文PIN验证
     *
     * @param slot         卡槽
     * @param mode         模式
     * @param timeoutMs    输入PIN最长等待时间
     * @param expPinLenInd 允许PIN长度
     * @return 返回码
     */
    public int PedVerifyPlainPin(int slot, int mode, int timeoutMs, String expPinLenInd) {
        int ret = -1;

        try {
            // A status comes back here; the listener interface's onPedVerifyPin carries a separate
            // pinLeftCount byte array through SECURITY_MSG_ONPED_VERIFY_PIN.
            ret = getService().PedVerifyPlainPin(slot, mode, timeoutMs, expPinLenInd, mICallBack);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * 脱机密文PIN验证
     *
     * @param slot         卡槽
     * @param mode         模式
     * @param timeoutMs    输入PIN最长等待时间
     * @param expPinLenInd 允许PIN长度
     * @param rsaPinKey    PIN公钥
     * @return 返回码
     */
    public int PedVerifyCipherPin(int slot, int mode, int timeoutMs, String expPinLenInd, PedRsaPinKey rsaPinKey) {
        int ret = -1;

        try {
            // Identical to PedVerifyPlainPin apart from the added rsaPinKey argument passed to the
            // service.
            ret = getService().PedVerifyCipherPin(slot, mode, timeoutMs, expPinLenInd, rsaPinKey, mICallBack);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * MAC计算
     *
     * @param takIdx        密钥索引
     * @param operationMode 算法模式
     * @param data          mac计算原始数据
     * @param rspBuf        计算后MAC
     * @return 返回码
     */
    public int PedGetMac(int takIdx, int operationMode, byte[] data, PosByteArray rspBuf) {
        int ret = -1;

        try {
            // takIdx selects the MAC key slot; the computed MAC is written into rspBuf by the
            // service.
            ret = getService().PedGetMac(takIdx, operationMode, data, rspBuf);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * DES算法计算
     *
     * @param tdkIdx 密钥索引
     * @param mode   算法模式
     * @param inBuf  待计算数据
     * @param rspBuf 计算后的数据
     * @return 返回码
     */
    public int PedCalDes(int tdkIdx, int mode, byte[] inBuf, PosByteArray rspBuf) {
        int ret = -1;

        try {
            // mode takes a PED_CALC_DES_MODE_* value, e.g. 3 for CBC encryption; inBuf is sent
            // unchanged and the result lands in rspBuf.
            ret = getService().PedCalDes(tdkIdx, mode, inBuf, rspBuf);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * 灌装RSA密钥
     *
     * @param keyIdx  密钥索引
     * @param modData 模数据
     * @param expData 指数数据
     * @return 返回码
     */
    public int PedWriteRsaKey(int keyIdx, byte[] modData, byte[] expData) {
        int ret = -1;
        try {
            // Modulus and exponent are sent as separate byte arrays for slot keyIdx; no length
            // check is done here.
            ret = getService().PedWriteRsaKey(keyIdx, modData, expData);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * RSA恢复
     *
     * @param keyIdx 公钥索引
     * @param data   输入数据
     * @param rspBuf 计算后数据
     * @return 返回码
     */
    public int PedRsaRecover(int keyIdx, byte[] data, PosByteArray rspBuf) {
        int ret = -1;
        try {
            // keyIdx names the public key slot; the recovered data is written into rspBuf.
            ret = getService().PedRsaRecover(keyIdx, data, rspBuf);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * 随机数生成
     *
     * @param randomLen 随机数长度
     * @param rspBuf    返回随机数
     * @return 返回码
     */
    public int PedGetRandom(int randomLen, PosByteArray rspBuf) {
        int ret = -1;
        try {
            // randomLen is forwarded unchecked, so zero or negative lengths are left to the
            // service.
            ret = getService().PedGetRandom(randomLen, rspBuf);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * 获取KCV
     *
     * @param keyType 密钥类型
     * @param keyIdx  密钥索引
     * @param kcvInfo 校验信息
     * @param rspBuf  返回KCV数据
     * @return 返回码
     */
    public int PedGetKcv(int keyType, int keyIdx, PedKcvInfo kcvInfo, PosByteArray rspBuf) {
        int ret = -1;
        try {
            // keyType and keyIdx identify the key; kcvInfo goes in and the computed check value
            // comes back in rspBuf.
            ret = getService().PedGetKcv(keyType, keyIdx, kcvInfo, rspBuf);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * 初始化DUKPT密钥组(TIK)
     *
     * @param grpIdx  密钥组索引
     * @param tlkIdx  TLK密钥索引
     * @param tikLen  TIK长度
     * @param tikData 主密钥密文数据
     * @param ksn     KSN
     * @param kcvInfo 密钥校验数据
     * @return 返回码
     */
    public int PedWriteTIK(int grpIdx, int tlkIdx, int tikLen, byte[] tikData, byte[] ksn, PedKcvInfo kcvInfo) {
        int ret = -1;
        try {
            // tlkIdx names the key used for the TIK in group grpIdx; ksn and kcvInfo are sent in
            // the same call.
            ret = getService().PedWriteTIK(grpIdx, tlkIdx, tikLen, tikData, ksn, kcvInfo);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * 获取KSN
     *
     * @param grpIdx 密钥组Idx
     * @param rspBuf 返回KSN
     * @return 返回码
     */
    public int PedGetDukptKsn(int grpIdx, PosByteArray rspBuf) {
        int ret = -1;
        try {
            // The current KSN of group grpIdx is written into rspBuf.
            ret = getService().PedGetDukptKsn(grpIdx, rspBuf);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * 增加KSN的值
     *
     * @param grpIdx 密钥组Idx
     * @return 返回码
     */
    public int PedDukptIncreaseKsn(int grpIdx) {
        int ret = -1;
        try {
            // Advances the KSN of group grpIdx on the service side; nothing is returned here
            // except the status.
            ret = getService().PedDukptIncreaseKsn(grpIdx);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * 获取DUKPT MAC
     *
     * @param grpIdx        密钥组Idx
     * @param operationMode 算法模式
     * @param data          mac计算数据
     * @param macBuf        返回MAC数据
     * @param ksnBuf        MAC计算所用ksn
     * @return 返回码
     */
    public int PedGetMacDukpt(int grpIdx, int operationMode, byte[] data, PosByteArray macBuf, PosByteArray ksnBuf) {
        int ret = -1;
        try {
            // Two output holders are filled: macBuf gets the MAC and ksnBuf the KSN used to
            // compute it.
            ret = getService().PedGetMacDukpt(grpIdx, operationMode, data, macBuf, ksnBuf);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * DUKPT DES over data for group grpIdx; keyType, initVector and mode are forwarded, with the
     * KSN written to rspKsn and the result to rspBuf.
     */
    public int PedDukptDes(int grpIdx, int keyType, byte[] initVector, int mode, byte[] data, PosByteArray rspKsn,
                           PosByteArray rspBuf) {
        int ret = -1;
        try {
            ret = getService().PedDukptDes(grpIdx, keyType, initVector, mode, data, rspKsn, rspBuf);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * 设置键盘布局
     *
     * @param layout 布局数据
     * @param tpType 触摸屏类型
     * @return 返回码
     */
    public int PedSetKeyLayout(byte[] layout, int tpType) {
        int ret = -1;
        try {
            // layout bytes and tpType are forwarded unchanged.
            ret = getService().PedSetKeyLayout(layout, tpType);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * 标识密钥属性
     *
     * @param tagData 密钥属性数据
     * @return 返回码
     */
    public int PedSetKeyTag(byte[] tagData) {
        int ret = -1;
        try {
            // tagData is forwarded unchanged.
            ret = getService().PedSetKeyTag(tagData);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * 密码键盘管理
     *
     * @param type 管理命令，参见PED_KEY_MANAGE_CMD_*
     * @return 返回码
     */
    public int PedKeyManage(int type) {
        int ret = -1;

        try {
            // type takes a PED_KEY_MANAGE_CMD_* value; listeners also have onPedKeyManageRet, fed
            // by SECURITY_MSG_ONPED_KEY_MANAGE.
            ret = getService().PedKeyManage(type);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * 擦除密钥
     *
     * @return 返回码
     */
    public int PedErase() {
        int ret = -1;

        try {
            // Takes no key selector; the scope of the erase is decided entirely by the service.
            ret = getService().PedErase();
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * 设置密钥间隔时间
     *
     * @param tpkTimeMs TPK间隔时间
     * @param takTimeMs TAK间隔时间
     * @return 返回码
     */
    public int PedSetIntervalTime(int tpkTimeMs, int takTimeMs) {
        int ret = -1;
        try {
            // Both intervals are in milliseconds and go in one call.
            ret = getService().PedSetIntervalTime(tpkTimeMs, takTimeMs);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * 注册事件监听器
     *
     * @param listener 监听器
     */
    public void registerListener(EventListener listener) {
        // The whole check-and-add runs under the list lock so it cannot interleave with dispatch
        // or another registration.
        synchronized (mListeners) {
            if (DEBUG) {
                PosLog.d(TAG, "registerListener listener= " + listener);
            }
            // Null and already-present listeners are ignored, so registering the same object twice
            // has no effect.
            if (listener != null && !mListeners.contains(listener)) {
                // 不支持多用户回调时只保留最新的监听器
                if (!PosServiceManager.getDefault().isSupportMultiUsersCallback()) {
                    mListeners.clear();
                }
                mListeners.add(listener);
                // Size 1 means the list was empty before this add, or was just cleared, so the
                // stub is registered again. With multi-user callbacks, adding A then B makes the
                // size 2 and triggers no second registration.
                if (mListeners.size() == 1) {
                    try {
                        getService().registerListener(mSecurityListener);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * 注销事件监听器
     *
     * @param listener 监听器
     */
    public void unregisterListener(EventListener listener) {
        if (DEBUG) {
            PosLog.d(TAG, "unregisterListener listener= " + listener);
        }
        // Only removes locally; the stub stays registered with the service, so events keep
        // arriving and are dispatched to an empty snapshot. Removing null or an absent listener
        // changes nothing.
        synchronized (mListeners) {
            mListeners.remove(listener);
        }
    }

    /**
     * 安全模块事件监听器
     */
    public interface EventListener {
        /**
         * 信息通知
         *
         * @param manager 安全管理器
         * @param type    信息类型
         * @param status  信息内容
         */
        void onInfo(PosSecurityManager manager, int type, int status);

        /**
         * 错误事件通知
         *
         * @param manager 安全管理器
         * @param type    错误类型
         * @param code    错误码
         */
        void onError(PosSecurityManager manager, int type, int code);

        /**
         * 键盘显示事件监听器
         *
         * @param manager 安全管理器
         * @param keyId   按键键值
         * @param timeout 超时时间
         */
        void onKeyboardShow(PosSecurityManager manager, byte[] keyId, int timeout);

        /**
         * 键盘按键通知监听器
         *
         * @param manager 安全管理器
         * @param keyId   按键数
         */
        void onKeyboardInput(PosSecurityManager manager, int keyId);

        /**
         * 联机密码通知监听器
         *
         * @param manager 安全管理器
         * @param ret     返回类型
         */
        void onPedPinBlockRet(PosSecurityManager manager, int ret, byte[] pinBlock);

        /**
         * 脱机密码返回监听器
         *
         * @param manager 安全管理器
         * @param ret     返回类型
         */
        void onPedVerifyPin(PosSecurityManager manager, int ret, byte[] pinLeftCount);

        /**
         * 密钥管理通知监听器
         *
         * @param manager 安全管理器
         * @param ret     返回码
         */
        void onPedKeyManageRet(PosSecurityManager manager, int ret);

        /**
         * 硬件安全自检完毕通知监听器
         *
         * @param manager 安全管理器
         * @param ret     返回码
         * @param mask    自检结果
         */
        void onHwSelfCheckRet(PosSecurityManager manager, int ret, int mask);

        /**
         * 硬件传感器触发通知监听器
         *
         * @param manager 安全管理器
         * @param ret     触发标志
         * @param sensor  传感器数值
         * @param time    传感器触发时间
         */
        void onHwSensorTriggered(PosSecurityManager manager, int ret, byte[] sensor, byte[] time);
    }

    /**
     * Non-static inner class: it reads the outer mListeners and lock, and mSecurityManager is the
     * object handed to listeners as the manager argument.
     */
    private class EventHandler extends Handler {
        private PosSecurityManager mSecurityManager;

        public EventHandler(PosSecurityManager securityManager, Looper looper) {
            super(looper);

            mSecurityManager = securityManager;
        }

        @Override
        public void handleMessage(Message msg) {
            // The lock is held while listeners run. A listener calling registerListener from this
            // thread re-enters the lock freely, while other threads block until this round
            // finishes.
            synchronized (mListeners) {
                switch (msg.what) {
                    case SECURITY_MSG_ONHW_SENSOR_TRIGGERED:
                        // Iterating a copy means a listener that adds or removes listeners during
                        // its callback does not disturb the current loop.
                        for (EventListener listener : new ArrayList<>(mListeners)) {
                            try {
                                if (DEBUG) {
                                    PosLog.d(TAG, "onHwSensorTriggered listener= " + listener + ", triggered= " + msg.arg1);
                                }

                                // The keys must match those written by
                                // SecurityListener.onHwSensorTriggered, otherwise getByteArray
                                // returns null for them.
                                Bundle data = (Bundle)msg.obj;
                                byte[] sensor = data.getByteArray("sensorValue");
                                byte[] time = data.getByteArray("triggerTime");
                                listener.onHwSensorTriggered(mSecurityManager, msg.arg1, sensor, time);
                            } catch (Exception e) {
                                // Each listener runs in its own try block, so one throwing
                                // listener is logged and the rest still get the event.
                                PosLog.e(TAG, "Listener for onHwSensorTriggered failed", e);
                            }
                        }
                        break;
                    case SECURITY_MSG_ONHW_SELFCHECK_RET:
                        for (EventListener listener : new ArrayList<>(mListeners)) {
                            try {
                                if (DEBUG) {
                                    PosLog.d(TAG, "onHwSelfCheckRet listener= " + listener + ", msg.arg1= " + msg.arg1);
                                }

                                // arg1 carries the service's res and arg2 its checkMask, packed
                                // that way by SecurityListener.onHwSelfCheckRet.
                                listener.onHwSelfCheckRet(mSecurityManager, msg.arg1, msg.arg2);
                            } catch (Exception e) {
                                PosLog.e(TAG, "Listener for onHwSelfCheckRet failed", e);
                            }
                        }
                        break;
                    case SECURITY_MSG_ONPED_VERIFY_PIN:
                        for (EventListener listener : new ArrayList<>(mListeners)) {
                            try {
                                if (DEBUG) {
                                    PosLog.d(TAG, "onPedVerifyPin listener= " + listener + ", msg.arg1= " + msg.arg1);
                                }

                                // obj is the pinLeftCount array sent by the service; it is passed
                                // on unchecked and may be null.
                                listener.onPedVerifyPin(mSecurityManager, msg.arg1, (byte[]) msg.obj);
                            } catch (Exception e) {
                                PosLog.e(TAG, "Listener for onPedVerifyPin failed", e);
                            }
                        }
                        break;
                    case SECURITY_MSG_ONPED_PINBLOCK_RET:
                        for (EventListener listener : new ArrayList<>(mListeners)) {
                            try {
                                if (DEBUG) {
                                    PosLog.d(TAG, "onPedPinBlockRet listener= " + listener + ", msg.arg1= " + msg.arg1);
                                }

                                listener.onPedPinBlockRet(mSecurityManager, msg.arg1, (byte[]) msg.obj);
                            } catch (Exception e) {
                                PosLog.e(TAG, "Listener for onPedPinBlockRet failed", e);
                            }
                        }
                        break;
                    case SECURITY_MSG_ONKEYBOARD_INPUT:
                        for (EventListener listener : new ArrayList<>(mListeners)) {
                            try {
                                if (DEBUG) {
                                    PosLog.d(TAG, "onKeyboardInput listener= " + listener + ", msg.arg1= " + msg.arg1);
                                }

                                listener.onKeyboardInput(mSecurityManager, msg.arg1);
                            } catch (Exception e) {
                                PosLog.e(TAG, "Listener for onKeyboardInput failed", e);
                            }
                        }
                        break;
                    case SECURITY_MSG_ONKEYBOARD_SHOW:
                        for (EventListener listener : new ArrayList<>(mListeners)) {
                            try {
                                if (DEBUG) {
                                    PosLog.d(TAG, "onKeyboardShow listener= " + listener + ", msg.arg1= " + msg.arg1);
                                }

                                // Packing is the reverse of the listener signature: the timeout
                                // travels in arg1 and the key bytes in obj.
                                listener.onKeyboardShow(mSecurityManager, (byte[]) msg.obj, msg.arg1);
                            } catch (Exception e) {
                                PosLog.e(TAG, "Listener for onKeyboardShow failed", e);
                            }
                        }
                        break;
                    case SECURITY_MSG_ONINFO:
                        for (EventListener listener : new ArrayList<>(mListeners)) {
                            try {
                                if (DEBUG) {
                                    PosLog.d(TAG, "onInfo listener= " + listener + ", msg.arg1= " + msg.arg1 + ", msg.arg2=" + msg.arg2);
                                }

                                listener.onInfo(mSecurityManager, msg.arg1, msg.arg2);
                            } catch (Exception e) {
                                PosLog.e(TAG, "Listener for onInfo failed", e);
                            }
                        }
                        break;
                    case SECURITY_MSG_ONERROR:
                        for (EventListener listener : new ArrayList<>(mListeners)) {
                            try {
                                if (DEBUG) {
                                    PosLog.d(TAG, "onError listener= " + listener + ", msg.arg1= " + msg.arg1 + ", msg.arg2=" + msg.arg2);
                                }

                                // The listener's type argument receives the service's code and its
                                // code argument receives shutdownType, following the order packed
                                // in SecurityListener.onError.
                                listener.onError(mSecurityManager, msg.arg1, msg.arg2);
                            } catch (Exception e) {
                                PosLog.e(TAG, "Listener for onError failed", e);
                            }
                        }
                        break;
                    case SECURITY_MSG_ONPED_KEY_MANAGE:
                        for (EventListener listener : new ArrayList<>(mListeners)) {
                            try {
                                if (DEBUG) {
                                    PosLog.d(TAG, "onPedKeyManageRet listener= " + listener + ", triggered= " + msg.arg1);
                                }

                                // Only arg1 carries data for this event; arg2 is always 0 from
                                // SecurityListener.onPedKeyManageRet.
                                listener.onPedKeyManageRet(mSecurityManager, msg.arg1);
                            } catch (Exception e) {
                                PosLog.e(TAG, "Listener for onPedKeyManageRet failed", e);
                            }
                        }
                        break;
                }
            }
        }
    }

    /**
     * Runs on binder threads and never touches mListeners; each callback only posts a Message, so
     * all listener calls happen on the handler's Looper thread. When mEventHandler is null every
     * event is discarded.
     */
    private class SecurityListener extends IPosSecurityListener.Stub {

        @Override
        public void onError(int code, int shutdownType) {
            if (mEventHandler != null) {
                // code goes into arg1 and shutdownType into arg2, with no object payload.
                mEventHandler.sendMessage(mEventHandler.obtainMessage(SECURITY_MSG_ONERROR, code, shutdownType));
            }
        }

        @Override
        public void onHwSelfCheckRet(int res, int checkMask) {
            if (mEventHandler != null) {
                mEventHandler.sendMessage(mEventHandler.obtainMessage(SECURITY_MSG_ONHW_SELFCHECK_RET, res, checkMask));
            }
        }

        @Override
        public void onHwSensorTriggered(int res, byte[] sensor, byte[] time) {
            if (mEventHandler != null) {
                // A Message has one obj slot, so the two arrays are wrapped in a Bundle under the
                // keys the handler reads back; arg2 is unused and set to 0.
                Bundle data = new Bundle();
                data.putByteArray("sensorValue", sensor);
                data.putByteArray("triggerTime", time);
                mEventHandler.sendMessage(mEventHandler.obtainMessage(SECURITY_MSG_ONHW_SENSOR_TRIGGERED, res, 0, data));
            }
        }

        @Override
        public void onInfo(int what, int extra) {
            if (mEventHandler != null) {
                mEventHandler.sendMessage(mEventHandler.obtainMessage(SECURITY_MSG_ONINFO, what, extra));
            }
        }

        @Override
        public void onKeyboardInput(int keyId) {
            if (mEventHandler != null) {
                // keyId fits in arg1; arg2 is filler 0.
                mEventHandler.sendMessage(mEventHandler.obtainMessage(SECURITY_MSG_ONKEYBOARD_INPUT, keyId, 0));
            }
        }

        @Override
        public void onKeyboardShow(byte[] keyId, int timeout) {
            if (mEventHandler != null) {
                // The timeout travels in arg1 and the byte array keyId in obj.
                mEventHandler.sendMessage(mEventHandler.obtainMessage(SECURITY_MSG_ONKEYBOARD_SHOW, timeout, 0, keyId));
            }
        }

        @Override
        public void onPedPinBlockRet(int ret, byte[] pinBlock) {
            if (mEventHandler != null) {
                // ret goes into arg1 and the pinBlock array into obj, unchanged.
                mEventHandler.sendMessage(mEventHandler.obtainMessage(SECURITY_MSG_ONPED_PINBLOCK_RET, ret, 0, pinBlock));
            }
        }

        @Override
        public void onPedVerifyPin(int ret, byte[] pinLeftCount) {
            if (mEventHandler != null) {
                // ret goes into arg1 and pinLeftCount into obj.
                mEventHandler.sendMessage(mEventHandler.obtainMessage(SECURITY_MSG_ONPED_VERIFY_PIN, ret, 0, pinLeftCount));
            }
        }

        @Override
        public void onPedKeyManageRet(int ret) {
            if (mEventHandler != null) {
                mEventHandler.sendMessage(mEventHandler.obtainMessage(SECURITY_MSG_ONPED_KEY_MANAGE, ret, 0));
            }
        }
    }

    /**
     * EMV国密算法，传输TLV数据
     *
     * @param tlvData 输入TLV数据
     * @param rspBuf  返回数据
     * @return 返回码
     */
    public int GmTransmitData(byte[] tlvData, PosByteArray rspBuf) {
        int ret = -1;

        try {
            // tlvData is forwarded as-is and the reply goes into rspBuf.
            ret = getService().GmTransmitData(tlvData, rspBuf);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * EMV国密算法，获取版本字符串
     *
     * @return EMV国密 api 版本字符串
     */
    public String GmGetVersion() {
        String ret = null;

        try {
            // Returns null when the binder call fails, so callers must null-check before using the
            // string.
            ret = getService().GmGetVersion();
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * EMV国密算法，获取指定TAG的信息
     *
     * @param tagBytes 待查找的TAG
     * @param rspBuf   返回数据
     * @return 返回码
     */
    public int GmGetInfo(byte[] tagBytes, PosByteArray rspBuf) {
        int ret = -1;

        try {
            // tagBytes names the tag to look up; its data is written into rspBuf.
            ret = getService().GmGetInfo(tagBytes, rspBuf);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * EMV国密算法，SM2签名，对摘要签名
     *
     * @param privKeyBytes  私钥数据
     * @param dataHashBytes 摘要数据
     * @param rspBuf        签名数据
     * @return 返回码
     */
    public int GmSM2Sign(byte[] privKeyBytes, byte[] dataHashBytes, PosByteArray rspBuf) {
        int ret = -1;

        try {
            // Signs a digest that the caller has already computed, e.g. with GmSM2Digest; the
            // signature goes into rspBuf.
            ret = getService().GmSM2Sign(privKeyBytes, dataHashBytes, rspBuf);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * 验证SM2签名
     *
     * @param pubKeyBytes   公钥数据
     * @param dataHashBytes 摘要数据
     * @param signDataBytes 签名数据
     * @return 返回码
     */
    public int GmSM2Verify(byte[] pubKeyBytes, byte[] dataHashBytes, byte[] signDataBytes) {
        int ret = -1;

        try {
            // There is no output buffer; the verification outcome is carried only by the returned
            // code.
            ret = getService().GmSM2Verify(pubKeyBytes, dataHashBytes, signDataBytes);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * SM2非对称加密
     *
     * @param pubKeyBytes    公钥数据
     * @param plainDataBytes 待加密明文数据
     * @param rspBuf         密文输出
     * @return 返回码
     */
    public int GmSM2Encrypt(byte[] pubKeyBytes, byte[] plainDataBytes, PosByteArray rspBuf) {
        int ret = -1;

        try {
            // The public key and plaintext go in, and the ciphertext is written into rspBuf.
            ret = getService().GmSM2Encrypt(pubKeyBytes, plainDataBytes, rspBuf);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * SM2非对称解密
     *
     * @param privKeyBytes   私钥数据
     * @param ciperDataBytes 密文数据
     * @param rspBuf         明文输出
     * @return 返回码
     */
    public int GmSM2Decrypt(byte[] privKeyBytes, byte[] ciperDataBytes, PosByteArray rspBuf) {
        int ret = -1;

        try {
            // The mirror of GmSM2Encrypt: the private key and ciphertext go in, and the plaintext
            // is written into rspBuf.
            ret = getService().GmSM2Decrypt(privKeyBytes, ciperDataBytes, rspBuf);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * SM3 HASH算法
     *
     * @param dataBytes 待计算数据
     * @param rspBuf    计算后摘要
     * @return 返回码
     */
    public int GmSM3Digest(byte[] dataBytes, PosByteArray rspBuf) {
        int ret = -1;

        try {
            // A plain digest of dataBytes, with no key or ID input, written into rspBuf.
            ret = getService().GmSM3Digest(dataBytes, rspBuf);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * SM2计算摘要
     *
     * @param pubKeyBytes 公钥数据
     * @param idBytes     用户ID
     * @param dataBytes   消息数据
     * @param rspBuf      计算后摘要
     * @return 返回码
     */
    public int GmSM2Digest(byte[] pubKeyBytes, byte[] idBytes, byte[] dataBytes, PosByteArray rspBuf) {
        int ret = -1;

        try {
            // Unlike GmSM3Digest, this also takes the public key and user ID; its output is the
            // digest form that GmSM2Sign and GmSM2Verify accept as dataHashBytes.
            ret = getService().GmSM2Digest(pubKeyBytes, idBytes, dataBytes, rspBuf);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return ret;
    }

}
