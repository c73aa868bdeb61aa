/*
 * Keeps one shared client for the POS card-reader system service, which is looked up by name on
 * every call. It forwards the service's card operations: open/close, card detection, removal,
 * reset, slot switching, APDU and block commands for M1, memory, SID and virtual IC cards, and
 * reader parameters. Each int-returning forwarder starts from -1 and keeps that value when the
 * remote call throws RemoteException. Asynchronous service callbacks arrive on the binder stub
 * CardListener, which posts them as messages to EventHandler. EventHandler then passes them to
 * every registered EventListener on the looper thread chosen when the singleton was built. The
 * same Binder token is passed to open, openEx, close and closeEx for the whole life of the
 * instance.
 */
package com.pos.sdk.card;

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
import com.pos.sdk.utils.PosParameters;
import com.pos.sdk.utils.PosUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 用于处理和刷卡外设相关的操作
 */
public class PosCardManager {
    /**
     * Log tag; it is also handed to PosUtils.checkVersion when the instance is built.
     */
    private static final String TAG = "PosCardManager";
    /**
     * Read once from PosConstants and used only to switch the debug logs on listener registration
     * and dispatch.
     */
    private static final boolean DEBUG = PosConstants.DEBUG;
    // 用于控制IC卡座和射频示例中静默寻卡方式
    public static final int POSCARD_READER_CATEGORY_ICC = 1 << 0;
    /**
     * The reader categories are single bits, so they can be combined with bitwise OR.
     */
    public static final int POSCARD_READER_CATEGORY_PICC = 1 << 1;
    public static final int POSCARD_READER_CATEGORY_MAG = 1 << 2;
    public static final int POSCARD_READER_CATEGORY_MEMORY = (1 << 3);
    /**
     * ICC | PICC | MAG = 1 | 2 | 4 = 7; the memory-card bit (8) is not part of this combination.
     */
    public static final int POSCARD_READER_ALL = (POSCARD_READER_CATEGORY_ICC | POSCARD_READER_CATEGORY_PICC | POSCARD_READER_CATEGORY_MAG);
    // 错误码
    public static final int POSCARD_ERROR_DETECT_TIMEOUT = 1;
    /**
     * Error codes are small positive ints, so they do not collide with the -1 returned when a
     * remote call fails.
     */
    public static final int POSCARD_ERROR_DETECT_ERROR = 2;
    // 检测到的卡片情况
    public static final int PICCCARD_INFO_OTHER_CARD_DETECTED = 1;
    // 用于获取IccCardParameters参数时的键值
    public static final String ICCCARD_READER_KEY_SLOT = "icccard-slot";
    /**
     * String keys for the IC-card reader entries in the key/value parameter data handled by
     * Parameters.
     */
    public static final String ICCCARD_READER_KEY_BAUDRATE = "icccard-baudrate";
    /**
     * Key for the IC-card setting that controls a reset after detection; the value type is not
     * fixed here.
     */
    public static final String ICCCARD_READER_RESET_AFTER_DETECT = "icccard-reset-after-detect";
    // 用于获取PicCardParameters参数时的键值
    public static final String PICCCARD_READER_KEY_MODE = "picccard-mode";
    //picccard mode
    public static final int PICCCARD_READER_DETECT_CARD_MODE_ISO14443 = 0;
    /**
     * The first two modes are plain small ints, while M1, A and B are character codes, as their
     * comments note.
     */
    public static final int PICCCARD_READER_DETECT_CARD_MODE_EMV = 1;
    /**
     * 0x4D, 0x41 and 0x42 are the character codes of 'M', 'A' and 'B'.
     */
    public static final int PICCCARD_READER_DETECT_CARD_MODE_M1 = 0x4D;	// 'M'
    public static final int PICCCARD_READER_DETECT_CARD_MODE_A = 0x41;// 'A'
    public static final int PICCCARD_READER_DETECT_CARD_MODE_B = 0x42;// 'B'
    //picccard removal mode
    public static final int PICCCARD_READER_REMOVE_CARD_MODE_EMV = 'E';
    /**
     * Built from char literals, so the int values are the character codes: 'E' = 69, 'R' = 82, 'H'
     * = 72.
     */
    public static final int PICCCARD_READER_REMOVE_CARD_MODE_REMOVE = 'R';
    public static final int PICCCARD_READER_REMOVE_CARD_MODE_HALT = 'H';
    /**
     * Key for the contactless logical channel entry in the parameter data.
     */
    public static final String PICCCARD_READER_KEY_LOGICAL_CHANNEL = "picccard-logic-channel";
    // 用于获取MagCardParameters参数时的键值
    public static final String MAGCARD_READER_KEY_ENCRYPT_DATA_TTKIDX = "magcard-encrypt-data-ttkidx";
    /**
     * Keys for the magnetic-card encryption index and mode in the parameter data.
     */
    public static final String MAGCARD_READER_KEY_ENCRYPT_DATA_MODE = "magcard-encrypt-data-mode";
    // 磁道数据的TLV编码的值
    public static final int MAGCARD_TRACK_TLV_TAG_1 = 1;
    /**
     * Tags 1 to 3 mark tracks 1 to 3 in the TLV-encoded track data.
     */
    public static final int MAGCARD_TRACK_TLV_TAG_2 = 2;
    public static final int MAGCARD_TRACK_TLV_TAG_3 = 3;
    // 磁道数据的获取类型
    public static final String MAGCARD_READER_KEY_FETCH_DATA_TYPE = "magcard-fetch-data-type";
    /**
     * Values for MAGCARD_READER_KEY_FETCH_DATA_TYPE: 1 selects plain track data and 2 selects
     * encrypted data.
     */
    public static final int MAGCARD_DATA_TYPE_PLAIN = 1;
    public static final int MAGCARD_DATA_TYPE_ENCRYPT = 2;

    /**
     * The stored value is the integer code 17 to 20, not the bit rate itself.
     */
    public static final int ICCCARD_READER_BAUDRATE_9600 = 17;
    public static final int ICCCARD_READER_BAUDRATE_19200 = 18;
    public static final int ICCCARD_READER_BAUDRATE_38400 = 19;
    public static final int ICCCARD_READER_BAUDRATE_76800 = 20;


    // 用于控制对存储介质的切换
    public static final int SWITCH_CARD_TYPE_ICC_SLOT0 = 0;
    /**
     * Storage targets are numbered 0 to 5: three IC slots, then contactless, magnetic and memory.
     */
    public static final int SWITCH_CARD_TYPE_ICC_SLOT1 = 1;
    public static final int SWITCH_CARD_TYPE_ICC_SLOT2 = 2;
    /**
     * The contactless, magnetic and memory targets follow the IC slots, as 3, 4 and 5.
     */
    public static final int SWITCH_CARD_TYPE_PICC = 3;
    public static final int SWITCH_CARD_TYPE_MAG = 4;
    public static final int SWITCH_CARD_TYPE_MEMORY = 5;

    /**
     * Memory-card type codes; the numbering jumps from 7 to 16 between the first family of types
     * and the AT24 series.
     */
    public static final int MEMORYCARD_TYPE_UNKNOW 		= 0;
    public static final int MEMORYCARD_TYPE_AT88SC101 	= 1;
    public static final int MEMORYCARD_TYPE_AT88SC102 	= 2;
    public static final int MEMORYCARD_TYPE_AT88SC1604 	= 3;
    public static final int MEMORYCARD_TYPE_AT88SC153 	= 4;
    public static final int MEMORYCARD_TYPE_AT88SC1608 	= 5;
    public static final int MEMORYCARD_TYPE_SLE4428 	= 6;
    public static final int MEMORYCARD_TYPE_SLE4442 	= 7;
    public static final int MEMORYCARD_TYPE_AT24C01 	= 16;
    public static final int MEMORYCARD_TYPE_AT24C02 	= 17;
    public static final int MEMORYCARD_TYPE_AT24C04 	= 18;
    public static final int MEMORYCARD_TYPE_AT24C08		= 19;
    public static final int MEMORYCARD_TYPE_AT24C16 	= 20;
    public static final int MEMORYCARD_TYPE_AT24C32 	= 21;
    public static final int MEMORYCARD_TYPE_AT24C64		= 22;
    public static final int MEMORYCARD_TYPE_AT24C128 	= 23;
    public static final int MEMORYCARD_TYPE_AT24C256	= 24;
    public static final int MEMORYCARD_TYPE_AT24C512 	= 25;
    /**
     * Parameter key under which one of the MEMORYCARD_TYPE_* codes is stored.
     */
    public static final String MEMORYCARD_READER_KEY_CARD_TYPE = "memorycard-type";

    /**
     * The message "what" codes used between CardListener and EventHandler, one for each callback
     * kind.
     */
    private static final int CARD_MSG_ONINFO = 1;
    private static final int CARD_MSG_ONERROR = 2;
    private static final int CARD_MSG_DETECTED = 3;


    /**
     * Created eagerly when the class initialises, so the constructor runs on whichever thread
     * first touches this class, and that thread's looper decides where listener callbacks are
     * delivered.
     */
    private static PosCardManager mInstance = new PosCardManager();
    /**
     * Guarded by synchronizing on the list itself, in registerListener, unregisterListener and
     * every dispatch in EventHandler.
     */
    private ArrayList<EventListener> mListeners = new ArrayList<>();
    /**
     * Null only when no looper was found; CardListener then drops every event.
     */
    private EventHandler mEventHandler;
    /**
     * One binder stub shared by all app listeners; the service is told about it, never about the
     * app's EventListener objects.
     */
    private CardListener mCardListener;
    /**
     * A plain Binder used only as an identity token in open, openEx, close and closeEx calls.
     */
    private IBinder mICallBack;

    private PosCardManager(){
        // Prefers the calling thread's looper so events come back on that thread, and falls back
        // to the main looper otherwise.
        Looper looper = Looper.myLooper();
        if(looper != null){
            mEventHandler = new EventHandler(this, looper);
        }else{
            looper = Looper.getMainLooper();
            if(looper != null){
                mEventHandler = new EventHandler(this, looper);
            }else{
                // Without a looper, events cannot be marshalled to a thread, so the handler stays
                // null and CardListener discards callbacks.
                mEventHandler = null;
            }
        }
        mICallBack = new Binder();
        mCardListener = new CardListener();
        // Registers the stub right away if the service is already published; registerListener can
        // register it again later.
        try {
            IPosCardService service = getService();
            if (service != null) {
                service.registerListener(mCardListener);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        // Runs after the service hookup, so a version check problem does not stop the listener
        // registration.
        PosUtils.checkVersion(TAG);
    }

    public static PosCardManager getDefault() {
        return mInstance;
    }

    /**
     * Looks the service up by name on every call rather than caching it, so each operation uses
     * whatever binder is currently published; asInterface yields null when no binder is published
     * under that name.
     */
    private IPosCardService getService() {
        IPosCardService cardService = IPosCardService.Stub.asInterface(
                ServiceManager.getService("com.pos.service.card"));
        return cardService;
    }

    /**
     * M1卡验证密码
     * @param mode 验证密码模式（密钥类型）
     * @param blkNo 待验证的块号
     * @param keyBuf 存放密钥的缓冲区
     * @param serialNum 存放M1卡序列号的缓冲区
     * @return 错误码信息
     */
    public int M1CardKeyAuth(int mode, int blkNo, byte[] keyBuf, byte[] serialNum){
        // Starts at -1 so that a RemoteException leaves -1 as the result; the same pattern is used
        // by every int-returning forwarder below.
        int ret = -1;
        try {
            ret = getService().M1CardKeyAuth(mode, blkNo, keyBuf, serialNum);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;

    }

    /**
     * 操作M1卡块
     * @param mode 操作模式
     * @param blkNo 待操作的卡块号
     * @param value 操作的金额值
     * @param updateBlkNo 更新的卡块号
     * @return 错误信息
     */
    public int M1CardOperateBlock(int mode, int blkNo, int value, int updateBlkNo){
        // Mode, block numbers and value pass through unchanged; how they are read is up to the
        // service.
        int ret = -1;
        try {
            ret = getService().M1CardOperateBlock(mode, blkNo, value, updateBlkNo);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;

    }

    /**
     * 读取M1卡块
     * @param blkNo 待读取的卡块号
     * @param buf 返回的卡数据
     * @return 错误信息
     */
    public int M1CardReadBlock(int blkNo, PosByteArray buf) {
        int ret = -1;
        try {
            // buf is an out-parameter that the service fills; the int is the service status.
            ret = getService().M1CardReadBlock(blkNo, buf);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;

    }

    /**
     * 写入M1卡块
     * @param blkNo 写入卡块号
     * @param buf 待写入的数据
     * @return 错误信息
     */
    public int M1CardWriteBlock(int blkNo, byte[] buf){
        int ret = -1;
        try {
            // The block data is passed as is, with no length check in this method.
            ret = getService().M1CardWriteBlock(blkNo, buf);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;

    }

    /**
     * 对存储卡发送指令
     * @param command 指令数据
     * @param response 响应数据
     * @return 服务返回的结果，远程调用失败时为-1
     */
    public int MemoryCardTransmitCmd(byte[] command, PosByteArray response){
        int ret = -1;
        try {
            // Raw command bytes go to the memory card, and response is filled by the service.
            ret = getService().MemoryCardTransmitCmd(command, response);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;

    }

    /**
     * apdu命令到M1卡
     * @param command 指令数据
     * @param response 响应数据
     * @return 服务返回的结果，远程调用失败时为-1
     */
    public int MifareCardTransmitCmd(byte[] command, PosByteArray response){
        int ret = -1;
        try {
            ret = getService().MifareCardTransmitCmd(command, response);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;

    }

    /**
     * apdu命令到非接触式CPU卡
     * @param command 发送的apdu
     * @param response 响应数据
     * @return 服务返回的结果，远程调用失败时为-1
     */
    public int PiccCardTransmitCmd(byte[] command, PosByteArray response){
        int ret = -1;
        try {
            ret = getService().PiccCardTransmitCmd(command, response);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;

    }

    /**
     * 获取9A卡信息
     * @param buf 存储9A的信息
     * @return 错误原因
     */
    public int SidCardGetSidInfo(PosByteArray buf){
        int ret = -1;
        try {
            ret = getService().SidCardGetSidInfo(buf);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;

    }

    /**
     * 传送数据到9A卡
     * @param command 待传送的数据
     * @param response 存放返回结果的buffer
     * @return 错误原因
     */
    public int SidCardTransmitCmd(byte[] command, PosByteArray response){
        int ret = -1;
        try {
            ret = getService().SidCardTransmitCmd(command, response);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;

    }

    /**
     * apdu命令到虚拟IC卡
     * @param slotID 模式
     * @param command  待传送的指令
     * @param response 存放返回结果的buffer
     * @return 错误原因
     */
    public int ViccCardTransmitCmd(int slotID, byte[] command, PosByteArray response){
        int ret = -1;
        try {
            ret = getService().ViccCardTransmitCmd(slotID, command, response);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public int close(){
        int ret = -1;
        try {
            // Closes with the same token that open and openEx passed, tying the close to this
            // manager instance.
            ret = getService().close(mICallBack);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public int closeEx(int category){
        int ret = -1;
        try {
            // Like close, but also passes a category so the service can be asked to close only
            // that category.
            ret = getService().closeEx(category, mICallBack);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public int detectCard(Bundle infoBundle, int timeoutMs){
        int ret = -1;
        try {
            // The timeout in milliseconds is forwarded untouched; any detection events the service
            // emits reach listeners through CardListener and EventHandler, not through this return
            // value.
            ret = getService().detectCard(infoBundle, timeoutMs);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public int detectCardEx(String infoBundle, int timeoutMs){
        int ret = -1;
        try {
            // The Ex variants take the configuration as a String instead of a Bundle; otherwise
            // they forward the same way.
            ret = getService().detectCardEx(infoBundle, timeoutMs);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public int getCardInfo(int category, PosCardInfo cardInfo){
        int ret = -1;
        try {
            // cardInfo is an out-parameter filled by the service for the given category.
            ret = getService().getCardInfo(category, cardInfo);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public int getCardInfoList(List<PosCardInfo> cardInfoList){
        int ret = -1;
        try {
            ret = getService().getCardInfoList(cardInfoList);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public int getCurrentOperation(){
        int ret = -1;
        try {
            ret = getService().getCurrentOperation();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Parameters is an inner class, so it is created here with this manager as its enclosing
     * instance.
     */
    public Parameters getParameters(){
        Parameters parameters = null;
        try {
            parameters = new Parameters();
            // Fills the object from the service's flattened string; unflatten is inherited from
            // PosParameters.
            parameters.unflatten(getService().getParameters());
        } catch (RemoteException e) {
            e.printStackTrace();
            // A RemoteException makes the result null rather than a half-filled object, so callers
            // must check for null.
            parameters = null;
        }
        return parameters;
    }

    public int open(int category, Bundle cfg){
        int ret = -1;
        try {
            // The Binder token is created once per instance, so every open call from this process
            // carries the same token.
            ret = getService().open(category, cfg, mICallBack);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public int openEx(int category, String cfg){
        int ret = -1;
        try {
            ret = getService().openEx(category, cfg, mICallBack);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public void registerListener(EventListener listener) {
        if (DEBUG) PosLog.d(TAG, "registerListener listener= " + listener);
        synchronized (mListeners) {
            // Null and already-registered listeners are ignored, so a listener can never be added
            // twice.
            if (listener != null && !mListeners.contains(listener)) {
                // 判断后台管理程序是否支持多路回调，如果不支持每次只允许注册一个
                if (!PosServiceManager.getDefault().isSupportMultiUsersCallback()) {
                    // When the service supports only one callback, the newest listener replaces
                    // all earlier ones; for example, registering A and then B leaves only B.
                    mListeners.clear();
                }
                mListeners.add(listener);
                // A size of one means this is the first listener or the list was just cleared, so
                // the stub is registered again; later additions skip the remote call.
                if (mListeners.size() == 1) {
                    try {
                        getService().registerListener(mCardListener);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public int removeCard(Bundle cfg){
        int ret = -1;
        try {
            // The Bundle configuration is forwarded as is; removeCardEx sends the same request as
            // a String.
            ret = getService().removeCard(cfg);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public int removeCardEx(String cfg){
        int ret = -1;
        try {
            ret = getService().removeCardEx(cfg);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public int resetCard(){
        int ret = -1;
        try {
            // No configuration is passed here; resetCardEx sends one as a String.
            ret = getService().resetCard();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public int resetCardEx(String cfg){
        int ret = -1;
        try {
            ret = getService().resetCardEx(cfg);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public void setParameters(Parameters parameters){
        try {
            // Sends the whole parameter set as one flattened string built by
            // PosParameters.flatten.
            getService().setParameters(parameters.flatten());
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public int switchCard(int cardSlot, Bundle buf){
        int ret = -1;
        try {
            // The slot number and Bundle are forwarded; the SWITCH_CARD_TYPE_* constants give
            // values 0 to 5.
            ret = getService().switchCard(cardSlot, buf);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public int switchCardEx(int cardSlot, String cfg){
        int ret = -1;
        try {
            ret = getService().switchCardEx(cardSlot, cfg);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * APDU命令传送
     * @param command 待传送的命令
     * @param length 命令长度
     * @param response 返回的响应
     * @param statusWord 返回的SW
     * @return 服务返回的结果，远程调用失败时为-1
     */
    public int transmitApduToCard(byte[] command, int length, PosByteArray response, PosByteArray statusWord){
        int ret = -1;
        try {
            // Only the first length bytes are sent; for example, a 10-byte buffer with length 5
            // gives a 5-byte APDU, and a length larger than the buffer pads the copy with zero
            // bytes.
            byte[] apdu = Arrays.copyOf(command, length);
            // response receives the returned data and statusWord the status word; both are filled
            // by the service.
            ret = getService().transmitApduToCard(apdu, response, statusWord);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public void unregisterListener(EventListener listener) {
        if (DEBUG) PosLog.d(TAG, "unregisterListener listener= " + listener);
        synchronized (mListeners) {
            // Only removes the app listener; the binder stub stays registered with the service, so
            // later events reach no one if the list is empty.
            mListeners.remove(listener);
        }
    }

    /**
     * Typed access to a few ICC and PICC keys; every getter and setter reads or writes the
     * key/value store inherited from PosParameters.
     */
    public class Parameters extends PosParameters{
        // 用于获取CpuCardParameters参数的键
        public static final String KEY_ICCCARD_GET_RESPONSE = "icccard-get-response"; // 是否执行get response操作
        public static final String KEY_ICCCARD_APDU_TIMEOUT = "icccard-apdu-timeout"; // apdu 等待的超时时间
        // 获取PiccCardParameters参数的键
        public static final String KEY_PICCCARD_DETECT_OPTIMIZATION = "picccard-detect-optimization";//寻卡优化

        public int IccCardGetApduTimeout(){
            // Reads the value as an int, so the service must have stored it under this key in a
            // form getInt accepts.
            return getInt(KEY_ICCCARD_APDU_TIMEOUT);
        }

        public int IccCardGetGetResponse(){
            return getInt(KEY_ICCCARD_GET_RESPONSE);
        }

        public void IccCardSetApduTimeout(int val){
            set(KEY_ICCCARD_APDU_TIMEOUT, val);
        }

        public void IccCardSetGetResponse(int val){
            set(KEY_ICCCARD_GET_RESPONSE, val);
        }

        public boolean PiccCardGetDetectOptimization(){
            // The detection-optimisation flag is stored as a boolean, unlike the two ICC entries,
            // which are stored as ints.
            return getBoolean(KEY_PICCCARD_DETECT_OPTIMIZATION);
        }

        public void PiccCardSetDetectOptimization(boolean val){
            set(KEY_PICCCARD_DETECT_OPTIMIZATION, val);
        }
    }

    /**
     * Service callbacks arrive on a binder thread; each one is turned into a Message so that
     * listeners run on the handler's looper thread.
     */
    private class CardListener extends IPosCardListener.Stub{
        @Override
        public void onCardDetected(int result) {
            if(mEventHandler != null){
                // The detection result goes in arg1, and arg2 is always 0.
                mEventHandler.sendMessage(
                        mEventHandler.obtainMessage(CARD_MSG_DETECTED, result, 0));
            }
        }

        @Override
        public void onError(int index, int errorCode) {
            if(mEventHandler != null){
                // arg1 carries the service's index and arg2 its errorCode; the handler hands them
                // to EventListener.onError in that order, as its errorCode and status.
                mEventHandler.sendMessage(
                        mEventHandler.obtainMessage(CARD_MSG_ONERROR, index, errorCode));
            }
        }

        @Override
        public void onInfo(int result,int extraInfo) {
            if(mEventHandler != null){
                // result goes in arg1 and extraInfo in arg2, which become infoCode and status in
                // EventListener.onInfo.
                mEventHandler.sendMessage(
                        mEventHandler.obtainMessage(CARD_MSG_ONINFO, result, extraInfo));
            }
        }
    }

    private class EventHandler extends Handler{
        /**
         * Outer manager passed as the first argument of every EventListener callback.
         */
        private PosCardManager mCardManager;
        public EventHandler(PosCardManager mgr, Looper looper){
            super(looper);
            mCardManager = mgr;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CARD_MSG_ONINFO:
                    synchronized (mListeners) {
                        // Iterates over a copy, so a listener that registers or unregisters during
                        // the callback on this thread does not break the loop; the lock is
                        // re-entrant for that thread.
                        for (EventListener l : new ArrayList<>(mListeners)) {
                            try {
                                if (DEBUG) PosLog.d(TAG, "onInfolistener= " + l);
                                l.onInfo(mCardManager, msg.arg1, msg.arg2);
                            } catch (Exception e) {
                                PosLog.e(TAG, "Listener for onInfo failed", e);
                            }
                        }
                    }
                    break;
                case CARD_MSG_ONERROR:
                    synchronized (mListeners) {
                        for (EventListener l : new ArrayList<>(mListeners)) {
                            try {
                                if (DEBUG) PosLog.d(TAG, "onError listener= " + l);
                                l.onError(mCardManager, msg.arg1, msg.arg2);
                            } catch (Exception e) {
                                PosLog.e(TAG, "Listener for onError failed", e);
                            }
                        }
                    }
                    break;
                case CARD_MSG_DETECTED:
                    synchronized (mListeners) {
                        // msg.arg1 holds the service's detection result, which reaches the
                        // listener as its category argument.
                        for (EventListener l : new ArrayList<>(mListeners)) {
                            try {
                                if (DEBUG) PosLog.d(TAG, "onCardDetected listener= " + l);
                                l.onCardDetected(mCardManager, msg.arg1);
                            } catch (Exception e) {
                                PosLog.e(TAG, "Listener for onCardDetected failed", e);
                            }
                        }
                    }
                    break;
                // Unknown message codes are ignored.
                default:
                    break;
            }
        }
    }

    /**
     * Callbacks that apps implement; they always run on the EventHandler looper thread, never on
     * the binder thread.
     */
    public static interface EventListener{
        public void onCardDetected(PosCardManager cardManager, int category);
        public void onError(PosCardManager cardManager, int errorCode, int status);
        public void onInfo(PosCardManager cardManager, int infoCode, int status);
    }
}
