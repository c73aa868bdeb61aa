/*
 * Drives an ID-card and SIM-card reader on a serial port through an IdCardReaderDriver, and
 * registers itself with that driver to receive its callbacks. ID-card reads go through readCard,
 * which resets progress state and waits for the driver's return code; the callbacks fill the
 * shared info object, send progress messages and pass results or error codes to the caller's
 * Handler. SIM operations share one pattern: require a registered reader, power the card on, run a
 * SimCardReader over this object as its card channel, then either power the card off or close the
 * reader. registerReader must succeed before any card call, and methods that close the reader
 * clear the connected flag, so the port must then be registered again. A static background thread
 * re-authenticates the config about once a day while no ID read is running.
 */
package sunrise.serialport;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;

import com.renletro.encoding.HexUtils;
import com.renletro.icardreader.model.ICCardInfo;
import com.renletro.icardreader.model.IdentityCardZ;
import com.renletro.icardreader.tools.CardChannel;
import com.renletro.icardreader.tools.IdCardCodec;
import com.renletro.icardreader.tools.SimCardReader;
import com.renletro.reader.AuthManager;
import com.renletro.reader.AutoServerManager;
import com.renletro.reader.DeviceInfo;
import com.renletro.reader.IDecodeIDServerListener;
import com.renletro.reader.IdCardReaderDriver;
import com.renletro.reader.IdInfoListener;
import com.renletro.reader.Logger;
import com.renletro.reader.ReaderConfig;
import com.renletro.reader.ReaderManager;
import com.renletro.reader.RetryListener;
import com.renletro.reader.ServerInfo;
import com.renletro.reader.StateListener;
import com.renletro.reader.serialport.SerialPortReader;
import sunrise.ReaderInfo;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import sunrise.api.CommonUtil;
import sunrise.api.ReaderType;

public class SRSerialPortCardReader  implements CardChannel, IdInfoListener, StateListener, RetryListener, ISRSerialPortCardReader {
    private static final String TAG = "SRotgCardReader";
    private boolean mIsReaderConnected;
    /**
     * Last code passed to handlerError; readCardSync and readIDCardByJsonSync report it when a
     * read yields no usable result.
     */
    private int mErrorCode;
    private Handler mHandler=null;
    private Context mContext=null;
    private ReaderConfig mManagerInfo=null;
    private Map<Integer, String> errorMap=null;
    private byte[] readerId = new byte[16];
    private String hardwareVersion="";
    private IdCardReaderDriver readerDriver = null;

    /**
     * Default ID read timeout in milliseconds: 30 * 1000 = 30000.
     */
    private long mTimeOut = 30 * 1000;

    /**
     * Card being built by the current read; readCard replaces it, idInfo swaps it for the driver's
     * object, and idImage and idInfoText write into whichever object it holds.
     */
    private IdentityCardZ info;

    /**
     * mContext must be set before getAppId runs, because getAppId reads the package name from it.
     */
    public SRSerialPortCardReader(Handler handler, Context context) {
        mHandler = handler;
        mContext = context;
        mManagerInfo = ReaderManager.getInstance().getConfig();
        // Falls back to a fresh config when the manager has none yet, so the setters below never
        // hit null.
        if(mManagerInfo==null){
            mManagerInfo=new ReaderConfig();
        }
        mManagerInfo.setReaderSerial(getAppId());
        mManagerInfo.setHost(DeviceInfo.INSTANCE.getAppName(context));
        initReader();
        ReaderManager.getInstance(context);
    }

    /**
     * Reports a failure: the Handler gets a message whose what, arg1 and arg2 are all the code and
     * whose obj is the matching text from errorMap. Any exception here is printed, and the error
     * log in finally still runs.
     */
    private void handlerError(int code) {

            try {
                mErrorCode = code;
                String msg = errorMap.get(code);
                if (mHandler != null) {
                    mHandler.obtainMessage(code, code, code, msg).sendToTarget();
                }
                // Clears the JSON flag so the next read answers with the card object unless JSON
                // is asked for again.
                CommonUtil.getInstance().setReturnJSON(false);
            }catch (Exception e){
                e.printStackTrace();
            }finally {
            Logger.logError("读身份证失败: " + code);
            }

    }

    private void handlerMessage(int what, Object object) {
        if (mHandler != null) {
            // Progress messages (what 10001) are sent only when the value rises: after 40, a
            // second 40 or a 30 is dropped. readCard resets progressTemp to -1 so each read starts
            // over.
            if (what == 10001) {
                int progress = (Integer) object;
                if (progress <= progressTemp) {
                    return;
                }
                progressTemp = progress;
            }
            mHandler.obtainMessage(what, what, what, object).sendToTarget();
        }
    }

    /**
     * Highest progress percentage sent during the current read.
     */
    private int progressTemp = -1;
    /**
     * Highest driver state seen in the current read; readCard sets it to 0, and stateChanged only
     * moves it up.
     */
    private int nowState;
    private void initErrorMap() {
        errorMap = DeviceInfo.buildErrorMessages();
    }


    /**
     * Creates the driver for every reader type, but only the serial-port type sets the device uid,
     * loads the error texts and starts the authentication thread.
     */
    private void initReader() {
        readerDriver = new IdCardReaderDriver(mContext, this,this, this, mManagerInfo,new SerialPortReader());
        if(CommonUtil.getInstance().getReaderType()== ReaderType.SERIAL_PORT) {
            mManagerInfo.setUid(DeviceInfo.INSTANCE.getDeviceSerial(mContext));
            initErrorMap();
            // initThread is static, so only the first instance starts it; later instances reuse
            // the running thread.
            if (initThread == null) {
                initThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        while (initThread != null && !initThread.isInterrupted()) {
                            // Skips authentication while an ID read holds the reader, and tries
                            // again after the next wait.
                            if (!isReadingID) {
                                mManagerInfo.setOpenMode(2);

                                mManagerInfo.setExtra("");
                                AuthManager.INSTANCE.forceAuth=true;
                                int authRes = AuthManager.INSTANCE.authenticate(mManagerInfo);
                                if (authRes != 0)
                                    Logger.logError(TAG, "authRes err: " + authRes);
                            }
                            // Waits 23 * 60 * 60 * 1000 = 82,800,000 ms (23 hours), or less if
                            // stopInitThread calls notify; the loop then exits because initThread
                            // is null or interrupted.
                            synchronized (INIT_THREAD_LOCK) {
                                try {
                                    INIT_THREAD_LOCK.wait(23 * 60 * 60 * 1000);
                                } catch (InterruptedException e) {

                                }
                            }
                        }
                    }
                });
                initThread.start();
            }
        }
    }

    private static Thread initThread = null;
    private static final Object INIT_THREAD_LOCK = new Object();
    /**
     * Static, so it is shared by every instance and by the authentication thread; readCard sets it
     * for the length of a read.
     */
    private static boolean isReadingID = false;



    /**
     * Synchronous read: it returns once the driver returns. A nonzero driver code or an exception
     * (recorded as -4) goes to handlerError and into info.resCode; finally always clears
     * isReadingID.
     */
    private void readCard(long timeOut) {
        isReadingID = true;
        progressTemp = -1;
        CommonUtil.getInstance().setFileLog( false);
        Logger.logInfo("readCard:" + timeOut);
        String fileName = new SimpleDateFormat("yyyyMMddhhmmss").format(new Date());
        info = new IdentityCardZ();
        try {
            mManagerInfo.setOpenMode(2);
            // Resets the state so stateChanged measures progress from zero and connectStatus
            // reports false until the driver reports a state.
            nowState=0;
            int code = readerDriver.readIdCard(timeOut);
            if (code != 0) {
                handlerError(code);
                info.resCode = code;
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            handlerError(-4);
            info.resCode = -4;
        }finally {
            isReadingID = false;
        }
    }

    /**
     * Interrupts the thread and notifies the lock so a thread inside its 23-hour wait wakes at
     * once; clearing initThread makes its loop test fail and lets the next instance start a new
     * one.
     */
    public static void stopInitThread() {
        if (initThread != null) {
            initThread.interrupt();
            synchronized (INIT_THREAD_LOCK) {
                INIT_THREAD_LOCK.notify();
            }
            initThread = null;
        }
    }


    /**
     * Unlike writeIMSI, this leaves the reader open, so writeSimCard can go on to writeMSGNumber.
     * Returns -4 when no reader is registered, 2 when the card won't power on, otherwise the
     * SimCardReader result; an exception leaves 0.
     */
    private int writeIMSItoUnicom(String imsi) {
        int result = 0;
        try {
            if (!mIsReaderConnected) {
                return -4;
            }
            boolean isPowerOn = cardPowerOn();
            if (!isPowerOn) {
                return 2;
            }
            SimCardReader sam = new SimCardReader(this);
            result = sam.writeImsiNoRi(imsi);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * Returns the card's ATR as hex text, "-2" when power-on gives no ATR or throws, and the
     * no-device code when no reader is registered. On success the card is powered off again.
     */
    public String GetSIMATR() {
        String result = null;
        if (!mIsReaderConnected) {
            return ICCardInfo.RES_CARD_NO_DERVICE;
        }
        try {
            byte[] atr = readerDriver.powerOnCard();
            if (atr == null) {
                return "-2";
            }
            result = HexUtils.toHexString(atr, 0, 0, atr.length);
            readerDriver.powerOffCard();
        } catch (IOException e) {
            e.printStackTrace();
            result = "-2";
        }
        return result;
    }

    @Override
    public void cardPowerOff() {
        try {
            readerDriver.powerOffCard();
        } catch (IOException e) {
        }
    }

    @Override
    public boolean cardPowerOn() {
        boolean isPowerOn = false;
        try {
            // Power-on counts as successful only when the driver returns an ATR; a null or an
            // IOException yields false.
            byte[] atr = readerDriver.powerOnCard();
            if (atr != null) {
                isPowerOn = true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return isPowerOn;
    }

    /**
     * Clears the connected flag even if close throws, so every card call after this needs
     * registerReader again.
     */
    public void closedReader() {
        try {
            readerDriver.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        mIsReaderConnected = false;
    }

    /**
     * True only while a reader is registered and the current read has reached a nonzero driver
     * state.
     */
    public boolean connectStatus() {
        if (mIsReaderConnected) {
            return nowState!=0;
        }
        return mIsReaderConnected;
    }

    public void enableAutoServer(boolean isShow) {
        // false clears the auto server (null, port 0); true sets a fixed default server on port
        // 6100.
        if (!isShow) {
            AutoServerManager.getInstance().setServer(null, 0);

        } else {
            AutoServerManager.getInstance().setServer("id.decode-server.example", 6100);

        }
    }

    public String getAPIVersion() {
        return mManagerInfo.getApiVersion();
    }

    /**
     * Returns the package name as read back from the PackageManager, or null if the lookup fails;
     * the constructor uses it as the reader serial.
     */
    public String getAppId() {
        PackageManager packageManager = null;
        ApplicationInfo applicationInfo = null;
        String pname = mContext.getPackageName();
        String appId = null;
        try {
            packageManager = mContext.getPackageManager();
            applicationInfo = packageManager.getApplicationInfo(pname, 0);
            appId = applicationInfo.packageName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return appId;
    }

    public String getDeviceId() {
        return DeviceInfo.getDeviceId2(mContext);
    }

    public ReaderInfo getDeviceInfo() {
        Logger.logInfo("getDeviceInfo");
        ReaderInfo re = new ReaderInfo();
        // If getCardNumber throws, the previous readerId is kept; status is always 3.
        try {
            readerId = readerDriver.getCardNumber().getBytes();
        } catch (IOException e) {
            e.printStackTrace();
        }
        re.serialNumber = readerId;
        re.status = 3;
        return re;
    }

    public String getIDSerialNumber() {
        String res = mManagerInfo.getAtr();
        return res;
    }

    public String getMsgIDInfo() {
        return readerDriver.getExtraInfo();
    }

    public String getSN() {
        String sn = null;
        try {
            sn = readerDriver.getCardNumber();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sn;
    }

    public String getSoftVersion() {
        return mManagerInfo.getLibraryVersion();
    }

    @Override
    public void idImage(byte[] image) {
        info.avatar = image;
    }

    /**
     * Replaces info with the driver's result. On code 0 the Handler gets what 0 carrying either
     * the driver's JSON text or the card object, depending on the JSON flag, and the flag is then
     * cleared; any other code goes to handlerError.
     */
    @Override
    public void idInfo(IdentityCardZ info) {
        this.info = info;
        if (info.resCode == 0) {
            if (mHandler != null) {
                if (CommonUtil.getInstance().isReturnJSON()) {
                    mHandler.obtainMessage(0, 0, 0, getMsgIDInfo()).sendToTarget();
                } else {
                    mHandler.obtainMessage(0, 0, 0, info).sendToTarget();
                }
            }
            CommonUtil.getInstance().setReturnJSON(false);
        } else {
            handlerError(info.resCode);
        }
    }


    @Override
    public void idInfoText(byte[] text) {
        // Keeps the raw text bytes and their decoded string side by side on the current card.
        info.originalBytes = text;
        info.originalString = IdCardCodec.bytesToText(text);
    }

    public void isAutoDServer(boolean isShow) {

        mManagerInfo.setEnabled(false);

    }


    public void onNetDelayChange(long delay) {

    }

    /**
     * finally closes the reader on every path, including the early returns, so the reader must be
     * registered again afterwards. Both early failures return the same no-device code; an
     * exception returns "-1".
     */
    public String queryImsi() {
        try {
            if (!mIsReaderConnected) {
                return ICCardInfo.RES_CARD_NO_DERVICE;
            }
            boolean isPower = cardPowerOn();
            if (!isPower) {
                return ICCardInfo.RES_CARD_NO_DERVICE;
            }
            SimCardReader sam = new SimCardReader(this);
            String resultSim = sam.queryImsi();
            return resultSim;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closedReader();
        }
        return "-1";
    }

    /**
     * Same open, power and close pattern as queryImsi, but returns the phone number that
     * SimCardReader reads.
     */
    public String queryPhoneNumber() {
        try {
            if (!mIsReaderConnected) {
                return ICCardInfo.RES_CARD_NO_DERVICE;
            }
            boolean isPower = cardPowerOn();
            if (!isPower) {
                return ICCardInfo.RES_CARD_NO_DERVICE;
            }
            SimCardReader sam = new SimCardReader(this);
            String msgNo = sam.queryPhoneNumber();
            return msgNo;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closedReader();
        }
        return "-1";
    }

    /**
     * Same pattern as queryImsi, but returns the USIM number that SimCardReader reads.
     */
    public String queryUsimNo() {
        try {
            if (!mIsReaderConnected) {
                return ICCardInfo.RES_CARD_NO_DERVICE;
            }
            boolean isPower = cardPowerOn();
            if (!isPower) {
                return ICCardInfo.RES_CARD_NO_DERVICE;
            }
            SimCardReader sam = new SimCardReader(this);
            String resultSim = sam.queryUsimNumber();
            return resultSim;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closedReader();
        }
        return "-1";
    }

    @Override
    public void readCard() {
        readCard(mTimeOut);

    }

    public void readCard(int readTimeOut) {
        // Converts seconds to milliseconds: 30 gives 30000 ms.
        readCard((long) (readTimeOut * 1000));
    }

    /**
     * Combines two SIM queries. CARDTYPE is "1" when the IMSI query returns "-1" and "0"
     * otherwise; retCode and ICCID depend only on the ICCID query. The reader is closed in
     * finally.
     */
    public ICCardInfo readCardInfo() {
        ICCardInfo result = new ICCardInfo();
        try {
            if (!mIsReaderConnected) {
                result.retCode = ICCardInfo.RES_CARD_NO_DERVICE;
                return result;
            }
            boolean isPower = cardPowerOn();
            if (!isPower) {
                result.retCode = ICCardInfo.RES_CARD_FAILED;
                return result;
            }
            SimCardReader sam = new SimCardReader(this);
            String imsi = sam.queryImsi();
            String iccid = sam.queryUsimNumber();
            if ("-1".equalsIgnoreCase(imsi)) {
                result.CARDTYPE = "1";
            } else {
                result.CARDTYPE = "0";
            }
            if ("-1".equalsIgnoreCase(iccid)) {
                result.retCode = ICCardInfo.RES_CARD_FAILED;
                result.ICCID = "";
            } else {
                result.retCode = ICCardInfo.RES_CARD_SUCCESS;
                result.ICCID = iccid;
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            result.retCode = ICCardInfo.RES_CARD_FAILED;
        } finally {
            closedReader();
        }
        return result;
    }

    /**
     * Runs a blocking read, then checks whatever info holds. Success requires code 0 and a photo;
     * otherwise resCode becomes the last recorded error, or -99 when none has been recorded.
     */
    @Override
    public IdentityCardZ readCardSync() {
        readCard();
        if (info.resCode == 0 && info.avatar!= null) {
            return info;
        } else {
            if (mErrorCode == 0) mErrorCode = -99;
            info.resCode = mErrorCode;
            return info;
        }

    }

    /**
     * Leaves the reader open but powers the card off after reading; "-2" means the card would not
     * power on.
     */
    public String readICCID() {
        String result = "-1";
        if (!mIsReaderConnected) {
            Logger.logError(TAG, "未连接写卡器");
            return ICCardInfo.RES_CARD_NO_DERVICE;
        }
        boolean isPowerOn = cardPowerOn();
        if (!isPowerOn) {
            return "-2";
        }
        SimCardReader sam = new SimCardReader(this);
        result = sam.readCardIccid();
        cardPowerOff();
        return result;
    }

    public void readIDCardByJson() {
        CommonUtil.getInstance().setReturnJSON( true);
        readCard();
    }

    /**
     * On success returns the driver's JSON text. On failure it builds
     * {"result":code,"message":"code text"}, for example code -4 gives message "-4 " plus the
     * mapped text; if the JSON build throws, the empty string is returned.
     */
    public String readIDCardByJsonSync() {
        String result = "";
        readCard();
        if (info.resCode == 0&& info.avatar!= null) {
            return getMsgIDInfo();
        } else {
            if (mErrorCode == 0) mErrorCode = -99;
            info.resCode = mErrorCode;
            JSONObject json = new JSONObject();
            result = "";
            try {
                json.put("result", info.resCode);
                json.put("message", info.resCode + " " + errorMap.get(info.resCode));
                result = json.toString();
            } catch (JSONException e) {
            }
            return result;
        }
    }

    public String readIMSI() {
        String result = "-1";
        if (!mIsReaderConnected) {
            Logger.logError(TAG, "未连接写卡器");
            return ICCardInfo.RES_CARD_NO_DERVICE;
        }
        boolean isPowerOn = cardPowerOn();
        if (!isPowerOn) {
            return "-2";
        }
        SimCardReader sam = new SimCardReader(this);
        result = sam.readCardImsi();
        cardPowerOff();
        return result;
    }

    /**
     * Tries three SIM layouts in a fixed order and moves to the next only while the result is
     * still "-1".
     */
    public String readMobileCardAllInfo() {
        String result = "-1";
        if (!mIsReaderConnected) {
            return ICCardInfo.RES_CARD_NO_DERVICE;
        }
        boolean isPowerOn = cardPowerOn();
        if (!isPowerOn) {
            return "-2";
        }
        SimCardReader sam = new SimCardReader(this);
        result = sam.readMobileCardAllInfo();
        if (result.equals("-1")) {
            result = sam.readMobileCardAllInfoXinjiang();
        }
        if (result.equals("-1")) {
            result = sam.readMobileCardAllInfoLiaoning();
        }
        cardPowerOff();
        return result;
    }

    public String readMobileCardInfo() {
        String result = "-1";
        if (!mIsReaderConnected) {
            return ICCardInfo.RES_CARD_NO_DERVICE;
        }
        boolean isPowerOn = cardPowerOn();
        if (!isPowerOn) {
            return "-2";
        }
        SimCardReader sam = new SimCardReader(this);
        result = sam.readMobileCardInfo();
        cardPowerOff();
        return result;
    }

    public String readMobileICCardSN() {
        String result = "-1";
        if (!mIsReaderConnected) {
            return ICCardInfo.RES_CARD_NO_DERVICE;
        }
        boolean isPowerOn = cardPowerOn();
        if (!isPowerOn) {
            return "-2";
        }
        SimCardReader sam = new SimCardReader(this);
        result = sam.readMobileCardSn();
        cardPowerOff();
        return result;
    }

    /**
     * Copies the ICCID's bytes into iccid from index 0 and returns the card type (1 or 0), or -1
     * when retCode is not "0". The buffer must hold the whole ICCID: a 20-character ICCID needs 20
     * bytes, or arraycopy throws and -1 is returned. readCardInfo closes the reader.
     */
    @Override
    public int readSimICCID(byte[] iccid) {
        try {
            ICCardInfo cardInfo = readCardInfo();
            if (cardInfo.retCode.equals("0")) {
                if (cardInfo.CARDTYPE.equals("1")) {
                    System.arraycopy(cardInfo.ICCID.getBytes(), 0, iccid, 0, cardInfo.ICCID.getBytes().length);
                    return 1;
                } else if (cardInfo.CARDTYPE.equals("0")) {
                    System.arraycopy(cardInfo.ICCID.getBytes(), 0, iccid, 0, cardInfo.ICCID.getBytes().length);
                    return 0;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Joins the two values with "&": IMSI "A" and number "B" give "A&B".
     */
    public String readSimIMSIAndMSGNumber() {
        String result = "-1";
        if (!mIsReaderConnected) {
            Logger.logError(TAG, "未连接写卡器");
            return ICCardInfo.RES_CARD_NO_DERVICE;
        }
        boolean isPowerOn = cardPowerOn();
        if (!isPowerOn) {
            return "-2";
        }
        SimCardReader sam = new SimCardReader(this);
        String imsi = sam.readCardImsi();
        String msgNumber = sam.readCardMsgNumber();
        result = imsi + "&" + msgNumber;
        cardPowerOff();
        return result;
    }


    @Override
    public boolean registerReader(String devicePath, int baudRate) {
        boolean isReaderConnected = true;

        if (readerDriver.openReader(devicePath, baudRate) == 0) {
            isReaderConnected = true;
        } else {
            isReaderConnected = false;
        }
        mIsReaderConnected = isReaderConnected;
        Logger.logInfo("串口注册结果:" + isReaderConnected);

        return isReaderConnected;
    }

    /**
     * Stores the SHA-1 of reader serial + session key + key in the config's card type field; the
     * session key is read at call time.
     */
    public void setAppSecretKey(String key) {
        String pk = DeviceInfo.sha1(mManagerInfo.getReaderSerial() + mManagerInfo.getSessionKey() + key);
        mManagerInfo.setCardType(pk);
    }

    public void setDecodeServerListener(IDecodeIDServerListener listener) {
        readerDriver.setServerListener(listener);
    }



    public void setMaxTryCount(int max) {
        readerDriver.maxFailures = max;
    }

    /**
     * clearTags comes first, so this one server replaces any earlier list.
     */
    public void setTheServer(String address, int port) {
        mManagerInfo.clearTags();
        ServerInfo serverInfo = new ServerInfo().setAddress(address).setPort(port);
        mManagerInfo.addTag(serverInfo);

    }


    @Override
    public void setTheServer(String address, int port, String address1, int port1) {
        mManagerInfo.clearTags();
        ServerInfo serverInfo = new ServerInfo().setAddress(address).setPort(port);
        // Servers are added in argument order: the first pair, then the second.
        mManagerInfo.addTag(serverInfo);
        ServerInfo serverInfo1 = new ServerInfo().setAddress(address1).setPort(port1);
        mManagerInfo.addTag(serverInfo1);
    }

    /**
     * Only a state higher than any seen in this read advances progress. Mapping: 16→95, 15 and
     * above (including over 16)→80, 14→60, 13→50, 12→40, 11→30, 10→10; lower states update
     * nowState but send nothing.
     */
    @Override
    public void stateChanged(int state) {
        if (state > nowState) {
            nowState = state;
            if (state == 16) {
                handlerMessage(10001, 95);
            }else if (state >= 15) {
                handlerMessage(10001, 80);
            }else if (state >= 14) {
                handlerMessage(10001, 60);
            } else if (state >= 13) {
                handlerMessage(10001, 50);
            }else if (state >= 12) {
                handlerMessage(10001, 40);
            }
            else if (state >= 11) {
                handlerMessage(10001, 30);
            }else if (state >= 10) {
                handlerMessage(10001, 10);
            }
        }


    }

    @Override
    public byte[] transmitCard(byte[] apdu) {
        byte[] result = null;
        try {
            result = readerDriver.transmitCard(apdu);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;

    }

    @Override
    public boolean tryAgain(int times) {
        return times <= 4;
    }
    /**
     *
     *
     * @param imsi
     * @return -4  未连接写卡器  2 卡片未通电
     */
    public int writeIMSI(String imsi) {
        // Closes the reader in finally on every path; an exception returns 0.
        try {
            if (!mIsReaderConnected) {
                return -4;
            }
            boolean isPowerOn = cardPowerOn();
            if (!isPowerOn) {
                return 2;
            }
            SimCardReader sc = new SimCardReader(this);
            return sc.writeImsiNoRi(imsi);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closedReader();
        }
        return 0;
    }

    /**
     * Same checks and codes as writeIMSI, and it also closes the reader on every path.
     */
    public int writeMSGNumber(String MSGNumber,byte type) {
        try {
            if (!mIsReaderConnected) {
                return -4;
            }
            boolean isPowerOn = cardPowerOn();
            if (!isPowerOn) {
                return 2;
            }
            SimCardReader sc = new SimCardReader(this);
            return sc.writeMsgNumberSimple(MSGNumber, type);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closedReader();
        }
        return 0;
    }

    /**
     * Powers the card off afterwards without closing the reader; "-2" means the card would not
     * power on.
     */
    public String writeMobileCard(String parm) {
        String result = "-1";
        if (!mIsReaderConnected) {
            return ICCardInfo.RES_CARD_NO_DERVICE;
        }
        boolean isPowerOn = cardPowerOn();
        if (!isPowerOn) {
            return "-2";
        }
        SimCardReader sam = new SimCardReader(this);
        result = sam.writeMobileCard(parm);
        cardPowerOff();
        return result;
    }

    /**
     * Same pattern as writeMobileCard, but calls writeMobileCardInfo.
     */
    public String writeMobileCardGuizhou(String parm) {
        String result = "-1";
        if (!mIsReaderConnected) {
            return ICCardInfo.RES_CARD_NO_DERVICE;
        }
        boolean isPowerOn = cardPowerOn();
        if (!isPowerOn) {
            return "-2";
        }
        SimCardReader sam = new SimCardReader(this);
        result = sam.writeMobileCardInfo(parm);
        cardPowerOff();
        return result;
    }

    /**
     * Same pattern as writeMobileCard, but calls the Sichuan write routine.
     */
    public String writeMobileCardSicuan(String parm) {
        String result = "-1";
        if (!mIsReaderConnected) {
            return ICCardInfo.RES_CARD_NO_DERVICE;
        }
        boolean isPowerOn = cardPowerOn();
        if (!isPowerOn) {
            return "-2";
        }
        SimCardReader sam = new SimCardReader(this);
        result = sam.writeMobileCardSicuan(parm);
        cardPowerOff();
        return result;
    }

    /**
     * "0" from insertCard passes through; any other result is split on "||" and the second part is
     * returned, so "1||E05" gives "E05". A result without "||" throws inside the try and returns
     * "-3". The reader is always closed afterwards.
     */
    public String writeScaleCard(String option,String iccid,String imsi,String number) {
        String writeResult = "";
        String result = "-3";
        try {
            if (!mIsReaderConnected) {
                return ICCardInfo.RES_CARD_NO_DERVICE;
            }
            boolean isPowerOn = cardPowerOn();
            if (!isPowerOn) {
                return ICCardInfo.RES_CARD_FAILED;
            }

            SimCardReader sam = new SimCardReader(this);
            writeResult = sam.insertCard(option,iccid,imsi,number);
            Logger.logDebug("DEBUG", "" + writeResult);

            if ("0".equals(writeResult)) {
                result = "0";
            } else {
                // the result is separated by a literal "||"
                String ret[] = writeResult.split("\\|\\|");
                result = ret[1];
            }

            return result;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {

            closedReader();
        }
        return "-3";
    }

    @Override
    public boolean writeSimCard(String simNumber, String number) {
        // The number is written only when the IMSI write returns 1, because && stops at the first
        // false; writeIMSItoUnicom leaves the reader open, and writeMSGNumber then closes it.
        int imsiResult = writeIMSItoUnicom(simNumber);
        boolean ret = false;
        if(imsiResult == 1 && writeMSGNumber(number, (byte)0x00)==1) {
            ret= true;
        }
        return ret;
    }
}
