/*
 * Wraps a Bluetooth card reader that is reached through one of two backends: an
 * SRXGDMposReaderHelper, chosen by the device's Bluetooth name prefix, or a ReaderDriver. The
 * readerType field records which backend was chosen, and every card call branches on it. Identity
 * cards are read either asynchronously, with the driver's IdInfoListener callbacks filling
 * mIdentityCardZ and posting the result to the caller's Handler, or synchronously through
 * readCardSync. SIM operations build a SimCardReader on this object, which serves as the
 * CardChannel, and they run only after registerBlueCard has set mIsReaderConnected and the card
 * has been powered on. A static background thread repeats reader authentication every 23 hours and
 * skips a round while the static isReadingID flag shows a read in progress.
 */
package sunrise.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;

import com.renletro.bytes.ByteUtils;
import com.renletro.encoding.HexUtils;
import com.renletro.encoding.IdCardParser;
import com.renletro.icardreader.model.ICCardInfo;
import com.renletro.icardreader.model.IdentityCardZ;
import com.renletro.icardreader.tools.CardChannel;
import com.renletro.icardreader.tools.ICCardType;
import com.renletro.icardreader.tools.IdCardCodec;
import com.renletro.icardreader.tools.SimCardReader;
import com.renletro.protocol.Packet;
import com.renletro.reader.AuthManager;
import com.renletro.reader.AutoServerManager;
import com.renletro.reader.DeviceInfo;
import com.renletro.reader.IDecodeIDServerListener;
import com.renletro.reader.IdInfoListener;
import com.renletro.reader.Logger;
import com.renletro.reader.ReaderConfig;
import com.renletro.reader.ReaderDriver;
import com.renletro.reader.ReaderLog;
import com.renletro.reader.ReaderManager;
import com.renletro.reader.RetryListener;
import com.renletro.reader.ServerInfo;
import com.renletro.reader.StateListener;
import com.renletro.reader.ObjectUtils;
import com.zkteco.android.IDReader.WLTService;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import sunrise.ReaderInfo;
import sunrise.api.CommonUtil;
import sunrise.api.ReaderType;
import sunrise.mpos.SRXGDMposReaderHelper;

/**
 * Implements CardChannel so that a SimCardReader built with this object sends APDUs and power
 * commands through transmitCard, cardPowerOn and cardPowerOff, which pass them to whichever
 * backend readerType selects.
 */
public class SRBluetoothCardReader  implements CardChannel {

    /**
     * Tag passed to Logger for every error and info line written by this class.
     */
    private final String TAG = "SRBluetoothCardReader";
    /**
     * Receives every result and error as a Message whose what, arg1 and arg2 all carry the same
     * code; when it is null, nothing is posted and callers only see return values and fields.
     */
    private Handler mHandler;

    private ReaderDriver mReaderDriver;
    /**
     * Set only from the result of registerBlueCard and cleared by unRegisterBlueCard and
     * closedReader; every SIM operation checks it before powering on the card.
     */
    private boolean mIsReaderConnected = false;
    /**
     * Last code passed to handlerError; readCardSync copies it into resCode when a driver read
     * ends without a photo.
     */
    private int mErrorCode;
    /**
     * Current identity-card result. Each read replaces it with a fresh object, idInfo swaps in the
     * object delivered by the driver, and idImage and idInfoText write into whichever object is
     * current at the time.
     */
    private IdentityCardZ mIdentityCardZ;
    private IdInfoListener iidCardInfoAdapter;

    /**
     * Filled by initReader from DeviceInfo.buildErrorMessages; handlerError looks up the text for
     * a code here, and a code missing from the map posts null text.
     */
    private Map<Integer, String> errorMap = null;

    /**
     * Default read timeout in milliseconds, used by readCard() with no argument; setTimeOut
     * replaces it.
     */
    private long mTimeOut = 30000;
    /**
     * Highest state reported by the StateListener since the last reset. A driver read resets it to
     * 0, and connectStatus treats 0 as not connected.
     */
    private int nowState = 0;

    /**
     * Sixteen zero bytes until getDeviceInfo replaces them with the driver's serial number bytes;
     * a failed lookup keeps the previous value.
     */
    private byte[] readerId = new byte[16];
    /**
     * 0 selects mReaderDriver and 1 selects mposReaderHelper; registerBlueCard resets it to 0 and
     * then sets 1 for name-matched devices.
     */
    private int readerType = 0;
    private SRXGDMposReaderHelper mposReaderHelper;
    private ReaderConfig mManagerInfo;
    private String imei = "";
    /**
     * Static, so a single authentication thread is shared by every instance in the process;
     * stopInitThread sets it back to null so that a later construction can start a new one.
     */
    private static Thread initThread = null;
    private static final Object INIT_THREAD_LOCK = new Object();
    /**
     * Static flag set by readCard while a read runs; the authentication thread reads it to skip a
     * round instead of authenticating in the middle of a card read.
     */
    private static boolean isReadingID = false;

    private Context context;


    /**
     * 构造函数:读写卡器
     *
     * @param handler
     *            Handler
     */
    public SRBluetoothCardReader(Handler handler, Context applicationContext) {
        // The handler may be null; handlerError and handlerMessage then post nothing.
        mHandler = handler;

        // Shares the ReaderManager's config object when there is one, so the settings below also
        // change what other users of that config see; otherwise a private config is created.
        mManagerInfo = ReaderManager.getInstance().getConfig();
        if (mManagerInfo == null) {
            mManagerInfo = new ReaderConfig();
        }
        // Must be assigned before getAppId on the next call, which reads this.context to obtain
        // the package manager.
        context = applicationContext;

        // The package name is stored as the reader serial, and setAppSecretKey later hashes it
        // together with the session key.
        mManagerInfo.setReaderSerial(getAppId());
        imei = DeviceInfo.getDeviceId2(applicationContext);


        mManagerInfo.setHost(DeviceInfo.INSTANCE.getAppName(applicationContext));

        mManagerInfo.setContext(applicationContext);

        // Runs last, because the driver and the authentication thread it creates both read context
        // and mManagerInfo.
        initReader(imei);

        ReaderManager.getInstance(applicationContext);


    }

    /**
     * 包装error信息
     */
    private void handlerError(int errorCode) {
        // Records the code for readCardSync, posts it along with its mapped text, and resets the
        // JSON flag so the next read defaults to returning an object. The finally block writes the
        // log line even when the lookup or the post throws.
        try {
            mErrorCode = errorCode;
            String info = errorMap.get(errorCode);
            if (mHandler != null) {
                mHandler.obtainMessage(errorCode, errorCode, errorCode, info)
                        .sendToTarget();
            }
            CommonUtil.getInstance().setReturnJSON(false);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ReaderLog.writeLog("读身份证失败: " + errorCode);
        }
    }

    /**
     * 包装msg信息
     */
    private void handlerMessage(int ReadCardInfoCmd, Object baseData) {
        // Success path: the message's what is 0 and obj is either the JSON string or the
        // IdentityCardZ object, depending on the JSON flag at the time.
        if (mHandler != null) {
            mHandler.obtainMessage(ReadCardInfoCmd, ReadCardInfoCmd, ReadCardInfoCmd, baseData)
                    .sendToTarget();
        }
    }

    private void initErrorMap() {
        errorMap = DeviceInfo.buildErrorMessages();
    }

    /**
     * 加载读写器
     */
    private void initReader(String imei2) {
        // Listener through which the driver, and readIDByIntegrated, deliver card data; mHandler
        // sees results only through idInfo.
        iidCardInfoAdapter = new IdInfoListener() {

            @Override
            public void idImage(byte[] data) {
                // Writes into the current mIdentityCardZ, so a fresh object must already exist
                // before the driver calls this; readCard creates one before starting.
                if (data != null) {
                    mIdentityCardZ.avatar = data;
                } else {
                    mIdentityCardZ.avatar = null;
                }
            }

            @Override
            public void idInfo(IdentityCardZ us) {
                // Replaces the current result with the driver's object, so the photo and text
                // written earlier by the other callbacks are kept only if the driver passes back
                // that same object.
                try {
                    mIdentityCardZ = us;

                    if (mIdentityCardZ.resCode == 0) {
                        // With the JSON flag set, the posted payload is the string stored in the
                        // driver's reader info (the one readIDByIntegrated writes in its finally
                        // block); otherwise it is the object itself.
                        if (CommonUtil.getInstance().isReturnJSON()) {
                            handlerMessage(
                                    0,
                                    getMsgIDInfo());

                        } else {
                            handlerMessage(
                                    0,
                                    mIdentityCardZ);

                        }
                        // Resets the flag after a success; handlerError resets it after a failure,
                        // so each JSON request covers one read.
                        CommonUtil.getInstance().setReturnJSON(false);
                    } else {
                        handlerError(mIdentityCardZ.resCode);
                    }
                } catch (Exception e) {
                    Logger.logError(TAG,"initReader err",e);

                    // Any exception in building or posting the success message is reported as -99.
                    handlerError(-99);
                }
            }

            @Override
            public void idInfoText(byte[] txt) {
                // Keeps the raw text bytes and their decoded form together; null clears both, with
                // an empty string rather than null for the text.
                if (txt != null) {
                    mIdentityCardZ.originalBytes = txt;
                    mIdentityCardZ.originalString = IdCardCodec.bytesToText(txt);

                } else {
                    mIdentityCardZ.originalBytes = null;
                    mIdentityCardZ.originalString = "";
                }
            }
        };

        // The retry listener allows another attempt while retryTimes is 15 or below: at 15 it
        // returns true, at 16 false.
        mReaderDriver = new ReaderDriver(this.context, imei2, iidCardInfoAdapter,
                new StateListener() {
                    @Override
                    public void stateChanged(int event_state) {
                        // Keeps only the maximum, so a lower event after a higher one never lowers
                        // nowState during a read.
                        if (event_state > nowState) {
                            nowState = event_state;
                        }
                    }
                }, new RetryListener() {
            @Override
            public boolean tryAgain(int retryTimes) {
                return retryTimes <= 15;
            }
        }, mManagerInfo);

        initErrorMap();

        // The region and the authentication thread are set up only when the configured reader type
        // is Bluetooth; isIntegrated depends on this region.
        if (CommonUtil.getInstance().getReaderType() == ReaderType.BLUETOOTH) {

            mManagerInfo.setRegion(DeviceInfo.INSTANCE.getDeviceSerial(this.context));
            initErrorMap();
            // Static check, so only the first instance constructed starts the thread, and later
            // instances reuse it until stopInitThread clears the field.
            if (initThread == null) {
                // 后台线程每23小时重新认证一次
                initThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Runs until stopInitThread interrupts the thread or sets the field to
                        // null.
                        while (initThread != null && !initThread.isInterrupted()) {
                            if (!isReadingID) {
                                // Sets open mode and clears the extra before each authentication,
                                // and forceAuth makes the AuthManager authenticate again rather
                                // than keep the earlier result; a nonzero result is only logged.
                                mManagerInfo.setOpenMode(1);
                                mManagerInfo.setExtra("");
                                AuthManager.INSTANCE.forceAuth = true;
                                int authRes = AuthManager.INSTANCE.authenticate(mManagerInfo);
                                if (authRes != 0) {
                                    Logger.logError(TAG,"authRes err: " + authRes);
                                }
                            }

                            // Waits 23 × 60 × 60 × 1000 = 82,800,000 ms between rounds;
                            // stopInitThread's notify under this same lock ends the wait early.
                            // The interrupt is swallowed, and the loop condition then decides
                            // whether to stop.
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

    /**
     * 是否是集成机型
     */
    private boolean isIntegrated() {
        // Decides from the region string in the config, which initReader sets from the device
        // serial; any slice or parse failure lands in the catch and leaves the result false.
        boolean result = false;
        try {
            String region = mManagerInfo.getRegion();
            if (!ObjectUtils.isEmpty2(region)) {
                // Example: for "XXXXX21005YYYY" (length 14), substring(5, 7) is "21", which is at
                // least 20, and the character at index 14 − 5 = 9 is '5', which is at least 5, so
                // the result is true.
                if (region.length() < 5) {
                    return false;
                }
                Logger.logInfo(region);
                String version = region.substring(5, 7);

                if (!ObjectUtils.isEmpty2(version) && Integer.valueOf(version) >= 20) {
                    String hardVersion = String.valueOf(region.toCharArray()[region.length() - 5]);
                    if (Integer.valueOf(hardVersion) >= 5) {
                        result = true;
                    }
                }
            }
        }catch (Exception e){
            Logger.logError(TAG, "isIntegrated err ", e);
        }
        return result;
    }

    /**
     * 读取身份证信息
     *
     * @param timeOut
     *            超时时间(毫秒)
     */
    private void readCard(long timeOut) {
        // Setting isReadingID stops the authentication thread from authenticating while the reader
        // is busy; it is cleared at the end of the Bluetooth branch, including after an exception.
        isReadingID = true;
         progressTemp = -1;

        // With a non-Bluetooth reader type, no hardware is touched: a result object carrying -100
        // is stored and the error is posted.
        if (CommonUtil.getInstance().getReaderType() != ReaderType.BLUETOOTH) {
            // 读身份证时不是蓝牙
            mIdentityCardZ = new IdentityCardZ();
            mIdentityCardZ.resCode = -100;
            handlerError(-100);
        } else {
            CommonUtil.getInstance().setFileLog(false);
            try {
                if (readerType == 1) {
                    // The mpos helper takes whole seconds, so 30000 ms becomes 30.
                    mposReaderHelper.readCard((int)(timeOut / 1000));
                } else {

                    mManagerInfo.setOpenMode(1);

                    // Resets the state high-water mark and creates the object that the listener
                    // callbacks will write into, before any data can arrive.
                    nowState = 0;
                    mIdentityCardZ = new IdentityCardZ();

                    int resCode;
                    // The integrated path stores its own result object and notifies the listener
                    // itself, so resCode is read back from the field after the call.
                    if (isIntegrated()){
                        readIDByIntegrated();
                        resCode = mIdentityCardZ.resCode;
                    }else {
                        // The driver returns a status code, and card data comes through
                        // iidCardInfoAdapter; only a nonzero code is handled here.
                        resCode = mReaderDriver.readIdCard(timeOut);
                    }



                    // The error is posted before resCode is stored, so a handler that reads the
                    // object receives the code in the message rather than from the object.
                    if(resCode != 0) {
                        handlerError(resCode);
                        mIdentityCardZ.resCode = resCode;
                    }
                }
            } catch (Exception e) {
                Logger.logError(TAG,"read id err",e);

                // Exceptions from either backend become -99, both in the message and in the
                // object's resCode.
                handlerError(-99);
                mIdentityCardZ.resCode = -99;
            }

            isReadingID = false;
        }
    }

    private   int progressTemp = -1;
    /**
     * 读取集成机身份证
     */
    private IdentityCardZ readIDByIntegrated() {

        CommonUtil.getInstance().setFileLog(false);

        Packet packet = new Packet().setCmd((byte) -109).setSubCmd((byte) 0);//读身份证命令

        // sendPacket may return null; that case and an empty body both end up as -10131 below.
        Packet packetRes = mReaderDriver.sendPacket(packet);

        // Replaces any earlier result, so the finally block always works on this read's object.
        mIdentityCardZ = new IdentityCardZ();
        try {
            // Checked in order: missing response or body gives -10131, a nonzero sub-command gives
            // -10133, and a command other than the one sent gives -10132.
            if (packetRes == null || packetRes.getBody() == null) {
                mIdentityCardZ.resCode = -10131;
                return mIdentityCardZ;
            } else {
                if (packetRes.getSubCmd() != 0x0000) {//身份证错误码
                    mIdentityCardZ.resCode = -10133;
                } else {
                    if (packetRes.getCmd() != -109) {
                        mIdentityCardZ.resCode = -10132;
                    } else {
                        byte[] desData = packetRes.getBody();
                        byte[] idData = new byte[256];
                        // Copies 256 bytes starting at offset 14; a shorter body makes arraycopy
                        // throw, and the outer catch turns that into -99.
                        System.arraycopy(desData, 14, idData, 0, 256);
                        // The type marker read by extract(idData, 248, 2) picks the parser: "I"
                        // and "J" each have their own branch, and anything else, including null,
                        // falls through to IdCardParser.
                        String idtype = IdentityCardZ.extract(idData, 248, 2);
                        try {
                            // Decodes the whole body as text first; a failure here is only logged
                            // and the read continues. The "J" branch overwrites this value.
                            mIdentityCardZ.originalString = ByteUtils.readString(desData);
                        }catch (Exception e){
                            Logger.logError("originalString e",e);
                        }

                        if (idtype != null && idtype.equals("I")) {
                            // The "I" branch fills the Chinese and English name fields and puts
                            // the ID_NATION_NAME value into nationality, while the default branch
                            // puts it into ethnicity.
                            Map<String, String> idmap = IdentityCardZ.extractFPRIDInfo(idData, null);
                            mIdentityCardZ.originalBytes = idData;
                            mIdentityCardZ.idType = "I";
                            mIdentityCardZ.chineseName = idmap.get("ID_CHINESE_NAME");

                            mIdentityCardZ.englishName = idmap.get("ID_NAME");
                            mIdentityCardZ.authorityCode = idmap.get("ID_ASSIGN_ORG");
                            mIdentityCardZ.birth = idmap.get("ID_BIRTHDAY");
                            mIdentityCardZ.birthPrim = mIdentityCardZ.formatBirth(idmap.get("ID_BIRTHDAY"));
                            mIdentityCardZ.cardNo = idmap.get("ID_NUMBER");
                            mIdentityCardZ.nationality = idmap.get("ID_NATION_NAME");
                            mIdentityCardZ.gender = idmap.get("ID_GENDER_NAME");
                            mIdentityCardZ.issuanceDate = idmap.get("ID_VALID_FROM");
                            mIdentityCardZ.expiryDate = idmap.get("ID_VALID_TO");

                        } else if (idtype != null && idtype.equals("J")) {
                            // The "J" branch also fills the pass numbers, period, periodPrim, and
                            // start and end dates, and sets both idType and CertType to "J".
                            Map<String, String> idmap = IdentityCardZ.extractGATIDInfo(idData, null);
                            mIdentityCardZ.originalString = IdCardCodec.bytesToText(desData);
                            mIdentityCardZ.originalBytes = idData;
                            mIdentityCardZ.idType = "J";

                            mIdentityCardZ.CertType = "J";
                            mIdentityCardZ.name = idmap.get("ID_NAME");
                            mIdentityCardZ.address = idmap.get("ID_ADDRESS");
                            mIdentityCardZ.authority = idmap.get("ID_ASSIGN_ORG");
                            mIdentityCardZ.birth = idmap.get("ID_BIRTHDAY");
                            mIdentityCardZ.birthPrim = mIdentityCardZ.formatBirth(idmap.get("ID_BIRTHDAY"));
                            mIdentityCardZ.cardNo = idmap.get("ID_NUMBER");
                            mIdentityCardZ.PassCardNo = idmap.get("ID_ACESSNUM");
                            mIdentityCardZ.PassNu = idmap.get("ID_SIGNNUM");
                            // Joins the two dates with a hyphen, so "A" and "B" give "A-B"; a
                            // missing key becomes the text "null" in that string.
                            mIdentityCardZ.period = idmap.get("ID_VALID_FROM") + "-" + idmap.get("ID_VALID_TO");
                            mIdentityCardZ.periodPrim = mIdentityCardZ.formatPeriod(idmap.get("ID_VALID_FROM"), idmap.get("ID_VALID_TO"));
                            mIdentityCardZ.gender = idmap.get("ID_GENDER_NAME");

                            mIdentityCardZ.periodStart = idmap.get("ID_VALID_FROM");
                            mIdentityCardZ.periodEnd = idmap.get("ID_VALID_TO");

                        } else {
                            Map<String, String> idmap = IdCardParser.parseIdCard(idData, null);
                            mIdentityCardZ.originalBytes = idData;
                            mIdentityCardZ.name = idmap.get("ID_NAME");
                            mIdentityCardZ.address = idmap.get("ID_ADDRESS");
                            mIdentityCardZ.authority = idmap.get("ID_ASSIGN_ORG");
                            mIdentityCardZ.birth = idmap.get("ID_BIRTHDAY");
                            mIdentityCardZ.birthPrim = mIdentityCardZ.formatBirth(idmap.get("ID_BIRTHDAY"));
                            mIdentityCardZ.cardNo = idmap.get("ID_NUMBER");

                            mIdentityCardZ.ethnicity = idmap.get("ID_NATION_NAME");
                            mIdentityCardZ.period = idmap.get("ID_VALID_FROM") + "-" + idmap.get("ID_VALID_TO");
                            mIdentityCardZ.periodPrim = mIdentityCardZ.formatPeriod(idmap.get("ID_VALID_FROM"), idmap.get("ID_VALID_TO"));
                            mIdentityCardZ.gender = idmap.get("ID_GENDER_NAME");
                            mIdentityCardZ.periodStart = idmap.get("ID_VALID_FROM");
                            mIdentityCardZ.periodEnd = idmap.get("ID_VALID_TO");

                        }
                        byte[] wlt =new byte[1024] ;
                        // Copies 1024 bytes starting at offset 270, so the body needs 270 + 1024 =
                        // 1294 bytes; WLTService.wlt2Bmp decodes them into the 38556-byte buffer
                        // stored as the avatar.
                        System.arraycopy(desData, 270, wlt, 0, wlt.length);
                        byte[] bmp = new byte[38556] ;
                        WLTService.wlt2Bmp(wlt,bmp);

                        mIdentityCardZ.avatar = bmp;
                        // Success is set before the serial request, so a failed second packet
                        // changes the code to an error even though the text and photo are already
                        // filled in.
                        mIdentityCardZ.resCode = 0;

                        Packet packetZero = new Packet().setCmd((byte) -107).setSubCmd((byte) 0);//获取ID序列号
                        Packet packetZeroRes = mReaderDriver.sendPacket(packetZero);
                        // Same check order as the first packet: missing response or body gives
                        // -10134, a nonzero sub-command gives -10136, and a wrong command gives
                        // -10135.
                        if (packetZeroRes == null || packetZeroRes.getBody() == null) {
                            mIdentityCardZ.resCode = -10134;
                        } else {
                            if (packetZeroRes.getSubCmd() != 0x0000) {
                                mIdentityCardZ.resCode = -10136;
                            } else {
                                if (packetZeroRes.getCmd() != -107) {
                                    mIdentityCardZ.resCode = -10135;
                                } else {
                                    byte[] idUid = packetZeroRes.getBody();
                                    String uid = HexUtils.toHexString(idUid, 0, 0, idUid.length);
                                    if (!ObjectUtils.isEmpty2(uid)) {
                                        // Drops the last four hex characters, that is the last two
                                        // bytes; a 6-byte body gives 12 hex characters, of which
                                        // the first 8 are kept as dn.
                                        uid = uid.substring(0, uid.length() - 4);
                                        mIdentityCardZ.dn = uid;
                                    }

                                }
                            }
                        }
                    }
                }
            }

        } catch (Exception e) {
            Logger.logError(TAG, "readIDByIntegrated e", e);
            mIdentityCardZ.resCode = -99;
        } finally {

            // Runs on every exit, including the early return: a success stores the full JSON from
            // IdCardCodec, and a failure stores {"result": code}, which getMsgIDInfo then returns.
            if (mIdentityCardZ.resCode == 0) {
                setMsgIDInfo(IdCardCodec.identityCardToJson(mIdentityCardZ));
            } else {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("result", mIdentityCardZ.resCode);
                    setMsgIDInfo(jsonObject.toString());
                } catch (JSONException ignored) {
                }

            }
            // Passes the result through the same listener as driver reads, so the handler receives
            // either a success message or handlerError.
            if (iidCardInfoAdapter != null) iidCardInfoAdapter.idInfo(mIdentityCardZ);
        }
        return mIdentityCardZ;
    }

    /**
     * The driver holds the last JSON result; getMsgIDInfo reads it back, and idInfo posts it when
     * the JSON flag is set.
     */
    private void setMsgIDInfo(String msg) {
        mReaderDriver.setReaderInfo(msg);
    }


    /**
     * Interrupts the thread, wakes it from its 23-hour wait under the shared lock, and clears the
     * static field so a later constructor can start a fresh thread.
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
     * 写IMSI号 给联通手机卡
     *
     * @param imsi
     *            新IMSI号
     */
    private int writeIMSItoUnicom(String imsi) {
        // Same guard used by every SIM write: not connected returns RES_CARD_NO_DERVICE parsed as
        // an int, and a failed power-on returns RES_CARD_FAILED. Any exception is printed and
        // leaves the result at 0.
        int ret = 0;
        SimCardReader helper = null;
        try {
            if (mIsReaderConnected == false) {
                Logger.logError(TAG,"未连接写卡器");
                return Integer.parseInt(ICCardInfo.RES_CARD_NO_DERVICE);
            } else {
                if (!cardPowerOn()) {
                    Logger.logError(TAG,"上电失败");
                    return Integer.parseInt(ICCardInfo.RES_CARD_FAILED);
                }
            }

            // The helper works on the mpos backend directly or on this object as its CardChannel,
            // matching the backend chosen at connection.
            if (readerType == 1) {
                helper = new SimCardReader(mposReaderHelper);
            } else {
                helper = new SimCardReader(this);
            }
            ret = helper.writeImsi(imsi, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Same as the one-argument form but passes the SMS service type through to writeImsi;
     * writeSimCard uses this overload.
     */
    private int writeIMSItoUnicom(String imsi, String smsSeviceType) {
        int ret = 0;
        SimCardReader helper = null;
        try {
            if (mIsReaderConnected == false) {
                Logger.logError(TAG,"未连接写卡器");
                return Integer.parseInt(ICCardInfo.RES_CARD_NO_DERVICE);
            } else {
                if (!cardPowerOn()) {
                    Logger.logError(TAG,"上电失败");
                    return Integer.parseInt(ICCardInfo.RES_CARD_FAILED);
                }
            }
            if (readerType == 1) {
                helper = new SimCardReader(mposReaderHelper);
            } else {
                helper = new SimCardReader(this);
            }
            ret = helper.writeImsi(imsi, smsSeviceType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }


    /**
     * <p>
     * 获取读写器电源电量
     * </p>
     * 外接读卡器电池是否有电
     *
     * @return 电量值，-1 读取失败
     */
    public double getPowerValue() {
        // Returns the driver's battery level whatever readerType is; an IOException gives -1.
        double ret = 0;
        try {
            ret = mReaderDriver.getBatteryLevel();
        } catch (IOException e) {
            e.printStackTrace();
            ret = -1;
        }
        return ret;
    }

    /**
     * <p>
     * 蓝牙连接读卡器
     * </p>
     *
     * @param blueaddress 蓝牙地址
     * @return 蓝牙连接状态
     */
    public boolean registerBlueCard(String blueaddress) {
        // An empty address returns false without changing readerType or the connection flag.
        // Otherwise readerType is reset to 0 before the backend is chosen.
        boolean ret = false;
        if (!ObjectUtils.isEmpty2(blueaddress)) {
            readerType = 0;
            int retCode = -1;
            // retCode stays -1 when there is no adapter or no device, so the connection is then
            // recorded as failed.
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter
                    .getDefaultAdapter();
            if (bluetoothAdapter != null) {
                BluetoothDevice device = bluetoothAdapter
                        .getRemoteDevice(blueaddress);

                if (device != null) {

                    String btName = device.getName();

                    // A missing or empty device name returns false right away and leaves
                    // mIsReaderConnected unchanged.
                    if (btName == null || btName.isEmpty()) {
                        Logger.logError(TAG,"蓝牙名称btname为空！！！");
                        return false;
                    } else if (btName.startsWith("XGD") || btName.startsWith("DQ") || btName.startsWith("M2") || btName.startsWith("MF")) {
                        if (mposReaderHelper == null) {
                            mposReaderHelper = new SRXGDMposReaderHelper(mHandler, context);
                        }
                        readerType = 1;
                        retCode = mposReaderHelper.connectReader(blueaddress);
                    } else {
                        retCode = mReaderDriver.openReader(blueaddress);
                    }

                }
            }
            // Only a return code of 0 counts as connected; that flag gates every later SIM
            // operation.
            if (retCode != 0) {
                mIsReaderConnected = false;
                ret = false;
            } else {
                mIsReaderConnected = true;
                ret = true;
            }
            Logger.logInfo("连接阅读器结果:" + retCode);
        }
        return ret;
    }

    /**
     * <p>
     * 关闭蓝牙设备
     * </p>
     */
    public void unRegisterBlueCard() {
        // Acts only when connected. The flag is cleared before closing, so it reads disconnected
        // even if the close throws.
        try {
            if (mIsReaderConnected) {
                mIsReaderConnected = false;
                if (readerType == 1) {
                    mposReaderHelper.disconnectReader();
                } else {
                    mReaderDriver.closeReader();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * <p>
     * 关闭读卡器设备
     * </p>
     */
    public void closedReader() {
        // Closes only the driver backend; an mpos connection is left open, yet the flag is cleared
        // in both cases.
        Logger.logInfo("关闭阅读器");
        try {
            if (readerType != 1) {
                mReaderDriver.closeReader();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        mIsReaderConnected = false;
    }

    /**
     * Sets the slot type on the driver only.
     */
    public void configICCardType(ICCardType icCardType) {
        mReaderDriver.setSlotType(icCardType);
    }

    /**
     * <p>
     * 检测蓝牙连接状态
     * </p>
     *
     * @return 检测状态：true 已连接，false 未连接
     */
    public boolean connectStatus() {
        // Reports connected only when registerBlueCard succeeded and at least one nonzero state
        // event has arrived since the last driver read reset nowState to 0.
        boolean ret = false;
        ret = mIsReaderConnected;
        if (ret) {
            ret = nowState != 0;
        }
        return ret;
    }

    /**
     * 设置自定义流水号
     *
     * @param serial 要设置的流水号
     */
    public void setCustSequence(String serial) {
        // Stored as the config's ticket.
        mManagerInfo.setTicket(serial);
    }

    /**
     * 解码服务器指令集
     *
     * @param dcodeListener 接口
     */
    public void setDecodeServerListener(IDecodeIDServerListener dcodeListener) {
        mReaderDriver.setServerListener(dcodeListener);
    }

    /**
     * 设置指定服务器地址端口
     */
    public void setTheServer(String addr, int port) {
        // Clears earlier servers first, so each call replaces the whole list; the four-argument
        // form adds the first address and then the second.
        mManagerInfo.clearTags();
        mManagerInfo.addTag(new ServerInfo().setAddress(addr).setPort(port));
    }

    public void setTheServer(String addr, int port, String sndaddr, int port2) {
        mManagerInfo.clearTags();
        mManagerInfo.addTag(new ServerInfo().setAddress(addr).setPort(port));
        mManagerInfo.addTag(new ServerInfo().setAddress(sndaddr).setPort(port2));
    }

    /**
     * 设置最大重试次数
     */
    public void setMaxTryCount(int tryCount) {
        // Writes the driver's maxServerFailures field directly.
        mReaderDriver.maxServerFailures = tryCount;
    }

    /**
     * Despite the parameter name, the value is stored as the config's enabled flag.
     */
    public void isAutoDServer(boolean autoClose) {
        mManagerInfo.setEnabled(autoClose);
    }

    /**
     * 设置动态key
     */
    public void setAppSecretKey(String custKey) {
        // Hashes, with DeviceInfo.sha1, the concatenation of reader serial (the package name set
        // in the constructor), session key and custom key, in that order, and stores the digest
        // through setCardType.
        mManagerInfo.setCardType(DeviceInfo.sha1(mManagerInfo.getReaderSerial() + mManagerInfo.getSessionKey() + custKey));
    }

    /**
     * 获取API版本
     */
    public String getAPIVersion() {
        return mManagerInfo.getApiVersion();
    }

    /**
     * 开关自动服务器
     */
    public void enableAutoServer(boolean serverOk) {
        // false clears the auto server to null and port 0; true sets a fixed host on port 6100.
        if (!serverOk) {
            AutoServerManager.getInstance().setServer(null, 0);
        } else {
            AutoServerManager.getInstance().setServer("decoder.example", 6100);
        }
    }

    /**
     * 自定义超时时间
     *
     * @param timeout timeout in milliseconds
     */
    public void setTimeOut(long timeout) {
        // Milliseconds; used by readCard() and by the driver path of readCardSync and
        // readIDCardByJson.
        mTimeOut = timeout;
    }

    /**
     * Picks the same backend order as the asynchronous reads: mpos helper first, then the
     * integrated packet path, then the driver.
     */
    public IdentityCardZ readCardSync() {
        if (readerType == 1) {
            return mposReaderHelper.readCardSync();
        } else if (isIntegrated()){
            return readIDByIntegrated();
        } else {
            readCard();

            // A driver read that ends without a photo is treated as failed: resCode comes from
            // mErrorCode, and 0 there becomes -99.
            if (mIdentityCardZ.avatar == null) {

                if (mErrorCode == 0) {
                    mErrorCode = -99;
                }
                mIdentityCardZ.resCode = mErrorCode;

            }

            return mIdentityCardZ;
        }
    }

    /**
     * Sets the JSON flag so the success message carries the driver's stored JSON string rather
     * than the object; handlerError or the success path clears it again.
     */
    public void readIDCardByJson() {
        CommonUtil.getInstance().setReturnJSON(true);
        if (readerType == 1) {
            mposReaderHelper.readIDCardByJson();
        } else if (isIntegrated()){
            readIDByIntegrated();
        } else {
            readCard();
        }
    }

    /**
     * Converts seconds to milliseconds, so 30 becomes 30000.
     */
    public void readCard(int timeOut) {
        readCard((long) (timeOut * 1000));
    }

    public void readCard() {
        readCard(mTimeOut);
    }

    /**
     * Returns the JSON stored by setMsgIDInfo, or whatever else the driver holds as reader info.
     */
    public String getMsgIDInfo() {
        return mReaderDriver.getReaderInfo();
    }

    /**
     * 获取读写器的硬件版本
     */
    public String getHardwareVersion() {
        // Reads the firmware version from the driver; any exception gives "".
        String ret = "";
        try {
            ret = mReaderDriver.getFirmwareVersion();
        } catch (Exception e) {
            e.printStackTrace();
            ret = "";
        }
        return ret;
    }

    /**
     * <p>
     * 发送APDU命令
     * </p>
     *
     * @param apdu 执行命令
     */
    @Override
    public byte[] transmitCard(byte[] apdu) {
        // Logs the APDU in hex before sending; an IOException from the backend is printed and null
        // is returned.
        byte[] recFrame = null;
        try {
            Logger.logDebug("apdu:" + HexUtils.toHexString(apdu, 0, 0, apdu.length));

            if (readerType == 1) {
                recFrame = mposReaderHelper.transmitCard(apdu);
            } else {
                recFrame = mReaderDriver.transmitCard(apdu);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return recFrame;
    }

    /**
     * <p>
     * 取消上电
     * </p>
     */
    @Override
    public void cardPowerOff() {
        // Exceptions from either backend are printed and not rethrown.
        try {

            if (readerType == 1) {
                mposReaderHelper.cardPowerOff();
            } else {
                mReaderDriver.powerOffCard();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * <p>
     * 上电
     * </p>
     *
     * @return 结果状态：true 成功，false 失败
     */
    @Override
    public boolean cardPowerOn() {
        // The driver path counts a non-null ATR as success; the mpos path returns the helper's own
        // result, and exceptions give false.
        boolean ret = false;
        try {

            if (readerType == 1) {
                return mposReaderHelper.cardPowerOn();
            } else {
                byte[] atr = mReaderDriver.powerOnCard();
                if (atr != null) {
                    ret = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * 获取设备ID
     */
    public String getDeviceId() {
        // Reads the device id fresh each time instead of returning the value cached in the
        // constructor.
        return DeviceInfo.getDeviceId2(this.context);
    }

    /**
     * 获取设备型号/序列号
     */
    public String getSN() {
        // Returns the driver's reader name, or "" when any exception occurs.
        String result = "";
        try {

            result = mReaderDriver.getReaderName();

        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 获取身份证序列号
     */
    public String getIDSerialNumber() {
        // Returns whatever ATR value the config currently holds.
        return mManagerInfo.getAtr();
    }

    /**
     * 获取软件版本
     */
    public String getSoftVersion() {
        return mManagerInfo.getLibraryVersion();
    }

    /**
     * 获取读写器工厂信息
     */
    public Map<String, String> getReaderInfo() {
        // Pre-fills all five keys with "" so the finally block always finds a value; on failure
        // every key stays "", because parsing happens before any put.
        Map<String, String> infoMap = new HashMap<>();
        try {
            infoMap.put("sn", "");
            infoMap.put("factoryName", "");
            infoMap.put("type", "");
            infoMap.put("verCode", "");
            infoMap.put("creatTime", "");
            String retStr = mReaderDriver.getReaderName();
            String softver = mReaderDriver.getFirmwareVersion();
            if (retStr != null && !retStr.equals("")) {
                String byhand = "ExampleVendor";
                // Example: for the name "SRA2019B", type is "A" (index 2) and creatTime is "2019"
                // plus hex 'B' as decimal 11, giving "201911"; a name shorter than 8 characters or
                // with a non-hex eighth character throws and is caught.
                String bytype = retStr.substring(2, 3);
                String bytimte = retStr.substring(3, 7) + (Integer.parseInt(retStr.substring(7, 8), 16));
                String byverCode = softver;
                infoMap.put("sn", retStr);
                infoMap.put("factoryName", byhand);
                infoMap.put("type", bytype);
                infoMap.put("verCode", byverCode);
                infoMap.put("creatTime", bytimte);

            }

        } catch (Exception e) {
            e.printStackTrace();

        } finally {


            // Runs on every exit and copies four of the map values into config fields, empty
            // strings included.
            mManagerInfo.setCardKey(infoMap.get("factoryName"));
            mManagerInfo.setMac(infoMap.get("type"));
            mManagerInfo.setSessionToken(infoMap.get("creatTime"));
            mManagerInfo.setHostAddress(infoMap.get("verCode"));



        }
        return infoMap;
    }

    /**
     * 获取app包名
     */
    public String getAppId() {
        // Looks up the package name through PackageManager; NameNotFoundException is printed and
        // "" is returned.
        String appName = this.context.getPackageName();
        String pkgName = "";
        try {
            PackageManager packageManager = this.context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(appName, 0);
            pkgName = applicationInfo.packageName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return pkgName;
    }

    public ReaderInfo getDeviceInfo() {
        ReaderInfo info = new ReaderInfo();
        try {
            // On failure, serialNumber keeps the previous readerId, 16 zero bytes until a lookup
            // succeeds; status is always 1.
            readerId = mReaderDriver.getSerialNo().getBytes();
            info.firmwareVersion = mReaderDriver.getFirmwareVersion();
        } catch (Exception e) {
            e.printStackTrace();
        }
        info.serialNumber = readerId;
        info.status = 1;

        return info;
    }

    /**
     * Same connection and power-on guard as the IMSI writes; returns writeMsgNumberSimple's
     * result, and 0 after an exception.
     */
    public int writeMSGNumber(String MSGNumber, byte sxzs) {
        int ret = 0;
        SimCardReader helper = null;
        try {
            if (mIsReaderConnected == false) {
                Logger.logError(TAG,"未连接写卡器");
                return Integer.parseInt(ICCardInfo.RES_CARD_NO_DERVICE);
            } else {
                if (!cardPowerOn()) {
                    Logger.logError(TAG,"上电失败");
                    return Integer.parseInt(ICCardInfo.RES_CARD_FAILED);
                }
            }
            if (readerType == 1) {
                helper = new SimCardReader(mposReaderHelper);
            } else {
                helper = new SimCardReader(this);
            }
            ret = helper.writeMsgNumberSimple(MSGNumber, sxzs);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Same as writeIMSItoUnicom with an empty service type, except that the guard failures are not
     * logged.
     */
    public int writeIMSI(String IMSI) {
        int ret = 0;
        SimCardReader helper = null;
        try {
            if (mIsReaderConnected == false) {
                return Integer.parseInt(ICCardInfo.RES_CARD_NO_DERVICE);
            } else {
                if (!cardPowerOn()) {
                    return Integer.parseInt(ICCardInfo.RES_CARD_FAILED);
                }
            }

            if (readerType == 1) {
                helper = new SimCardReader(mposReaderHelper);
            } else {
                helper = new SimCardReader(this);
            }
            ret = helper.writeImsi(IMSI, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /*
     * 写IMSI号
     */
    public int writeIMSI(String IMSI, String SMSServiceCalledNumber) {
        int ret = 0;
        SimCardReader helper = null;
        try {
            if (mIsReaderConnected == false) {
                return Integer.parseInt(ICCardInfo.RES_CARD_NO_DERVICE);
            } else {
                if (!cardPowerOn()) {
                    return Integer.parseInt(ICCardInfo.RES_CARD_FAILED);
                }
            }

            if (readerType == 1) {
                helper = new SimCardReader(mposReaderHelper);
            } else {
                helper = new SimCardReader(this);
            }
            ret = helper.writeImsi(IMSI, SMSServiceCalledNumber);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * 写联通量表卡
     *
     * @return 成功:"0"，异常:"-3"
     */
    public String writeScaleCard(String option, String iccid, String imsi,
                                 String number) {
        // Returns codes as strings. A non-"0" reply is split on "||" and its second field
        // returned, so "1||-5" gives "-5"; a reply without "||", or any exception, gives "-3".
        String ret = "";
        try {
            if (mIsReaderConnected == false) {
                ret = ICCardInfo.RES_CARD_NO_DERVICE;
            } else {
                if (!cardPowerOn()) {
                    ret = ICCardInfo.RES_CARD_FAILED;
                } else {
                    SimCardReader helper = null;
                    if (readerType == 1) {
                        helper = new SimCardReader(mposReaderHelper);
                    } else {
                        helper = new SimCardReader(this);
                    }
                    String res = helper.insertCard(option, iccid, imsi,
                            number);
                    Logger.logInfo(TAG,"" + res);
                    if ("0".equals(res)) {
                        ret = "0";
                    } else {
                        ret = res.split("\\|\\|")[1];
                    }
                }
            }
        } catch (Exception e) {
            Logger.logError(TAG,"writeScaleCard err",e);

            ret = "-3";
        }
        return ret;
    }

    /**
     * 写联通量表卡
     *
     * @return 成功:"0"，异常:"-3"
     */
    public String writeScaleCard(String option, String iccid, String imsi,
                                 String number, String smsSeviceType) {
        // Same flow as the four-argument form but calls insertCardFull with the SMS service type.
        String ret = "";
        try {
            if (mIsReaderConnected == false) {
                ret = ICCardInfo.RES_CARD_NO_DERVICE;
            } else {
                if (!cardPowerOn()) {
                    ret = ICCardInfo.RES_CARD_FAILED;
                } else {
                    SimCardReader helper = null;
                    if (readerType == 1) {
                        helper = new SimCardReader(mposReaderHelper);
                    } else {
                        helper = new SimCardReader(this);
                    }
                    String res = helper.insertCardFull(option, iccid, imsi,
                            number, smsSeviceType);
                    Logger.logInfo(TAG,"" + res);
                    if ("0".equals(res)) {
                        ret = "0";
                    } else {
                        ret = res.split("\\|\\|")[1];
                    }
                }
            }
        } catch (Exception e) {
            Logger.logError(TAG,"writeScaleCard err",e);

            ret = "-3";
        }
        return ret;
    }

    /**
     * Talks to mReaderDriver directly whichever backend readerType selects, returns the ATR in hex
     * and powers the card off afterwards; a null ATR or an IOException gives "-2".
     */
    public String GetSIMATR() {
        String result = "";
        if (!mIsReaderConnected) {
            Logger.logError(TAG,"未连接写卡器");
            result = ICCardInfo.RES_CARD_NO_DERVICE;
        } else {
            byte[] atr = null;
            try {
                atr = mReaderDriver.powerOnCard();
                if (atr != null) {
                    result = HexUtils.toHexString(atr, 0, 0, atr.length);
                } else {
                    result = "-2";
                }
                mReaderDriver.powerOffCard();
            } catch (IOException e) {
                e.printStackTrace();
                result = "-2";
            }
        }
        return result;
    }

    /**
     * 写联通卡
     *
     * @param IMSI          新IMSI号
     * @param smsServiceNum SMS服务号码
     * @return 写入成功true，写入失败false
     */
    public boolean writeSimCard(String IMSI, String smsServiceNum) {
        // Uses an empty SMS service type.
        return writeSimCard(IMSI, smsServiceNum, "");
    }

    /**
     * The mpos path calls the helper with only IMSI and SMS number. The driver path needs both
     * writes to return 1: an IMSI write of 1 followed by a number write of 0 gives false, and the
     * number write is skipped when the IMSI write fails.
     */
    public boolean writeSimCard(String IMSI, String smsServiceNum, String smsSeviceType) {
        boolean result = false;
        Logger.logInfo("写入IMSI:" + IMSI + ",smsNo:" + smsServiceNum);
        if (readerType == 1) {
            result = mposReaderHelper.writeSimCard(IMSI, smsServiceNum);
        } else {
            if (writeIMSItoUnicom(IMSI, smsSeviceType) == 1) {
                if (writeMSGNumber(smsServiceNum, (byte) 0) == 1) {
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * Returns the IMSI and the SMS number joined by "&" and powers the card off afterwards; a
     * failed power-on gives "-2".
     */
    public String readSimIMSIAndMSGNumber() {
        String ret = "";

        if (!mIsReaderConnected) {
            Logger.logError(TAG,"未连接写卡器");
            ret = ICCardInfo.RES_CARD_NO_DERVICE;
        } else {
            if (!cardPowerOn()) {
                ret = "-2";
            } else {
                SimCardReader helper = null;
                if (readerType == 1) {
                    helper = new SimCardReader(mposReaderHelper);
                } else {
                    helper = new SimCardReader(this);
                }
                ret = helper.readCardImsi() + "&"
                        + helper.readCardMsgNumber();
                cardPowerOff();
            }
        }
        return ret;
    }

    /**
     * Leaves the card powered on after the query; any exception gives "-1".
     */
    public String queryUsimNo() {
        String ret = "";
        try {
            if (!mIsReaderConnected) {
                ret = ICCardInfo.RES_CARD_NO_DERVICE;
            } else {
                if (!cardPowerOn()) {
                    ret = ICCardInfo.RES_CARD_FAILED;
                } else {
                    SimCardReader helper = null;

                    if (readerType == 1) {
                        helper = new SimCardReader(mposReaderHelper);
                    } else {
                        helper = new SimCardReader(this);
                    }
                    ret = helper.queryUsimNumber();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            ret = "-1";
        }
        return ret;
    }

    /**
     * 读取IMSI
     */
    public String readIMSI() {
        String ret = "";

        if (!mIsReaderConnected) {
            Logger.logError(TAG,"未连接写卡器");
            ret = ICCardInfo.RES_CARD_NO_DERVICE;
        } else {
            if (!cardPowerOn()) {
                ret = "-2";
            } else {

                SimCardReader helper = null;

                if (readerType == 1) {
                    helper = new SimCardReader(mposReaderHelper);
                } else {
                    helper = new SimCardReader(this);
                }

                ret = helper.readCardImsi();
                cardPowerOff();
            }
        }
        return ret;
    }

    /**
     * Returns the helper's readCardFile2F99 result and powers off afterwards.
     */
    public String read2F99() {
        String ret = "";

        if (!mIsReaderConnected) {
            Logger.logError(TAG,"未连接写卡器");
            ret = ICCardInfo.RES_CARD_NO_DERVICE;
        } else {
            if (!cardPowerOn()) {
                ret = "-2";
            } else {

                SimCardReader helper = null;

                if (readerType == 1) {
                    helper = new SimCardReader(mposReaderHelper);
                } else {
                    helper = new SimCardReader(this);
                }

                ret = helper.readCardFile2F99();

                cardPowerOff();
            }
        }
        return ret;
    }

    /**
     * 读银行卡
     */
    public String readBankCardNum() {
        // Runs the bank card number read through the same SimCardReader channel and powers off
        // afterwards.
        String ret = "";

        if (!mIsReaderConnected) {
            Logger.logError(TAG,"未连接写卡器");
            ret = ICCardInfo.RES_CARD_NO_DERVICE;
        } else {
            if (!cardPowerOn()) {
                ret = "-2";
            } else {

                SimCardReader helper = null;

                if (readerType == 1) {
                    helper = new SimCardReader(mposReaderHelper);
                } else {
                    helper = new SimCardReader(this);
                }

                ret = helper.readBankCardNum();
                cardPowerOff();
            }
        }
        return ret;
    }

    /**
     * 读ICCID
     */
    public String readICCID() {
        // Returns the helper's ICCID string and powers off afterwards.
        String ret = "";

        if (!mIsReaderConnected) {
            Logger.logError(TAG,"未连接写卡器");
            ret = ICCardInfo.RES_CARD_NO_DERVICE;
        } else {
            if (!cardPowerOn()) {
                ret = "-2";
            } else {

                SimCardReader helper = null;

                if (readerType == 1) {
                    helper = new SimCardReader(mposReaderHelper);
                } else {
                    helper = new SimCardReader(this);
                }

                ret = helper.readCardIccid();
                cardPowerOff();
            }
        }
        return ret;
    }


    /**
     * Unlike readIMSI, this returns RES_CARD_FAILED when power-on fails, leaves the card powered
     * on and returns "-1" on any exception.
     */
    public String queryImsi() {
        String ret = "";
        try {
            if (!mIsReaderConnected) {
                ret = ICCardInfo.RES_CARD_NO_DERVICE;
            } else {
                if (!cardPowerOn()) {
                    ret = ICCardInfo.RES_CARD_FAILED;
                } else {
                    SimCardReader helper = null;

                    if (readerType == 1) {
                        helper = new SimCardReader(mposReaderHelper);
                    } else {
                        helper = new SimCardReader(this);
                    }
                    ret = helper.queryImsi();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            ret = "-1";
        }
        return ret;
    }

    /**
     * Same flow as queryImsi, but an exception gives "-4".
     */
    public String queryPhoneNumber() {
        String ret = "";
        try {
            if (!mIsReaderConnected) {
                ret = ICCardInfo.RES_CARD_NO_DERVICE;
            } else {
                if (!cardPowerOn()) {
                    ret = ICCardInfo.RES_CARD_FAILED;
                } else {
                    SimCardReader helper = null;

                    if (readerType == 1) {
                        helper = new SimCardReader(mposReaderHelper);
                    } else {
                        helper = new SimCardReader(this);
                    }

                    ret = helper.queryPhoneNumber();
                }
            }
        } catch (Exception e) {
            Logger.logError(TAG,"queryPhoneNumber err",e);
            ret = "-4";
        }
        return ret;
    }

    /**
     * Returns the helper's readMobileCardInfo result and powers off afterwards.
     */
    public String readMobileCardInfo() {
        String ret = "";

        if (!mIsReaderConnected) {
            Logger.logError(TAG,"未连接写卡器");
            ret = ICCardInfo.RES_CARD_NO_DERVICE;
        } else {
            if (!cardPowerOn()) {
                ret = "-2";
            } else {

                SimCardReader helper = null;

                if (readerType == 1) {
                    helper = new SimCardReader(mposReaderHelper);
                } else {
                    helper = new SimCardReader(this);
                }

                ret = helper.readMobileCardInfo();
                cardPowerOff();
            }
        }
        return ret;
    }

    /**
     * Returns the helper's card serial and powers off afterwards.
     */
    public String readMobileICCardSN() {
        String sn = "";

        if (!mIsReaderConnected) {
            Logger.logError(TAG,"未连接写卡器");
            sn = ICCardInfo.RES_CARD_NO_DERVICE;
        } else {
            if (!cardPowerOn()) {
                sn = "-2";
            } else {

                SimCardReader helper = null;

                if (readerType == 1) {
                    helper = new SimCardReader(mposReaderHelper);
                } else {
                    helper = new SimCardReader(this);
                }

                sn = helper.readMobileCardSn();
                cardPowerOff();
            }
        }
        return sn;
    }

    /**
     * Passes parm to writeMobileCard and powers off afterwards.
     */
    public String writeMobileCard(String parm) {
        String ret = "";

        if (!mIsReaderConnected) {
            Logger.logError(TAG,"未连接写卡器");
            ret = ICCardInfo.RES_CARD_NO_DERVICE;
        } else {
            if (!cardPowerOn()) {
                ret = "-2";
            } else {

                SimCardReader helper = null;

                if (readerType == 1) {
                    helper = new SimCardReader(mposReaderHelper);
                } else {
                    helper = new SimCardReader(this);
                }

                ret = helper.writeMobileCard(parm);
                cardPowerOff();
            }
        }
        return ret;
    }

    /**
     * Passes parm to verifyCardCommands and powers off afterwards.
     */
    public String writeTCCard(String parm) {
        String ret = "";

        if (!mIsReaderConnected) {
            Logger.logError(TAG,"未连接写卡器");
            ret = ICCardInfo.RES_CARD_NO_DERVICE;
        } else {
            if (!cardPowerOn()) {
                ret = "-2";
            } else {

                SimCardReader helper = null;

                if (readerType == 1) {
                    helper = new SimCardReader(mposReaderHelper);
                } else {
                    helper = new SimCardReader(this);
                }

                ret = helper.verifyCardCommands(parm);
                cardPowerOff();
            }
        }
        return ret;
    }

    /**
     * Passes parm to writeMobileCardInfo and powers off afterwards.
     */
    public String writeMobileCardGuizhou(String parm) {
        String ret = "";

        if (!mIsReaderConnected) {
            Logger.logError(TAG,"未连接写卡器");
            ret = ICCardInfo.RES_CARD_NO_DERVICE;
        } else {
            if (!cardPowerOn()) {
                ret = "-2";
            } else {

                SimCardReader helper = null;

                if (readerType == 1) {
                    helper = new SimCardReader(mposReaderHelper);
                } else {
                    helper = new SimCardReader(this);
                }

                ret = helper.writeMobileCardInfo(parm);
                cardPowerOff();
            }
        }
        return ret;
    }

    /**
     * Passes parm to writeMobileCardSicuan and powers off afterwards.
     */
    public String writeMobileCardSicuan(String parm) {
        String ret = "";

        if (!mIsReaderConnected) {
            Logger.logError(TAG,"未连接写卡器");
            ret = ICCardInfo.RES_CARD_NO_DERVICE;
        } else {
            if (!cardPowerOn()) {
                ret = "-2";
            } else {

                SimCardReader helper = null;

                if (readerType == 1) {
                    helper = new SimCardReader(mposReaderHelper);
                } else {
                    helper = new SimCardReader(this);
                }

                ret = helper.writeMobileCardSicuan(parm);
                cardPowerOff();
            }
        }
        return ret;
    }

    public String readMobileCardAllInfo() {
        String ret = "";


        if (!mIsReaderConnected) {
            Logger.logError(TAG,"未连接写卡器");
            ret = ICCardInfo.RES_CARD_NO_DERVICE;
        } else {
            if (!cardPowerOn()) {
                ret = "-2";
            } else {

                SimCardReader helper = null;

                if (readerType == 1) {
                    helper = new SimCardReader(mposReaderHelper);
                } else {
                    helper = new SimCardReader(this);
                }


                // Tries three read variants in turn, and each "-1" moves on to the next; the last
                // variant's answer is returned as is, even "-1".
                ret = helper.readMobileCardAllInfo();
                if (ret.equals("-1")) {
                    ret = helper.readMobileCardAllInfoXinjiang();
                }
                if (ret.equals("-1")) {
                    ret = helper.readMobileCardAllInfoLiaoning();
                }
                cardPowerOff();
            }
        }

        return ret;
    }

    /**
     * Builds the result without powering the card off. CARDTYPE is "1" when queryImsi returns "-1"
     * and "0" otherwise; retCode and ICCID come from the USIM number query, where "-1" means
     * failure with an empty ICCID.
     */
    public ICCardInfo readCardInfo() {
        ICCardInfo reIcCardInfo = new ICCardInfo();
        try {
            if (!mIsReaderConnected) {
                reIcCardInfo.retCode = ICCardInfo.RES_CARD_NO_DERVICE;
                return reIcCardInfo;
            } else {
                if (!cardPowerOn()) {
                    reIcCardInfo.retCode = ICCardInfo.RES_CARD_FAILED;
                    return reIcCardInfo;
                }
            }

            SimCardReader reader;
            if (readerType == 1) {
                reader = new SimCardReader(mposReaderHelper);
            } else {
                reader = new SimCardReader(this);
            }

            String usimNo = "";
            String imsiNo = "";
            imsiNo = reader.queryImsi();
            usimNo = reader.queryUsimNumber();

            if ("-1".equalsIgnoreCase(imsiNo)) {
                reIcCardInfo.CARDTYPE = "1";
            } else {
                reIcCardInfo.CARDTYPE = "0";
            }
            if ("-1".equalsIgnoreCase(usimNo)) {
                reIcCardInfo.retCode = ICCardInfo.RES_CARD_FAILED;
                reIcCardInfo.ICCID = "";
            } else {
                reIcCardInfo.retCode = ICCardInfo.RES_CARD_SUCCESS;
                reIcCardInfo.ICCID = usimNo;
            }
        } catch (Exception e) {
            e.printStackTrace();
            reIcCardInfo.retCode = ICCardInfo.RES_CARD_FAILED;
        }
        return reIcCardInfo;
    }

    /**
     * The mpos path delegates entirely. Otherwise the ICCID bytes are copied into the caller's
     * buffer, which must be large enough or the copy throws, and the method returns 1 for CARDTYPE
     * "1", 0 for "0", and -1 when retCode is not "0" or on any exception.
     */
    public int readSimICCID(byte[] result) {
        int res = -1;
        try {
            if (readerType == 1) {
                return mposReaderHelper.readSimICCID(result);
            }
            ICCardInfo cardInfo = readCardInfo();
            if (cardInfo.retCode.equals("0")) {
                if (cardInfo.CARDTYPE.equals("1")) {
                    byte[] temp = cardInfo.ICCID.getBytes();
                    System.arraycopy(temp, 0, result, 0, temp.length);
                    res = 1;
                } else if (cardInfo.CARDTYPE.equals("0")) {
                    byte[] temp = cardInfo.ICCID.getBytes();
                    System.arraycopy(temp, 0, result, 0, temp.length);
                    res = 0;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }


}
