/*
 * Wraps one of two reader drivers, an OTG driver or a serial-port driver chosen by device model,
 * behind one API for reading identity cards and for powering, reading and writing SIM and
 * contactless cards. The constructor fills a shared ReaderConfig, builds the driver, and in OTG
 * mode starts one static background thread that opens the reader and re-authenticates whenever no
 * read is running. Identity reads go through readCard or readIDByIntegrated, and results reach the
 * caller's Handler through idInfo for success or handlerError for failure. SIM methods check the
 * connected flag, power the card on and hand APDU work to SimCardReader, which uses this object as
 * its CardChannel through transmitCard. Most methods pick the driver by isPad, and only the driver
 * chosen in initReader is created.
 */
package sunrise.otg;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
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
import com.renletro.reader.IdCardReaderDriver;
import com.renletro.reader.IdInfoListener;
import com.renletro.reader.Logger;
import com.renletro.reader.ObjectUtils;
import com.renletro.reader.OtgReaderDriver;
import com.renletro.reader.ReaderConfig;
import com.renletro.reader.ReaderManager;
import com.renletro.reader.RetryListener;
import com.renletro.reader.ServerInfo;
import com.renletro.reader.StateListener;
import com.renletro.reader.serialport.SerialPortReader;
import com.renletro.reader.update.IUpdateProgressListener;
import com.zkteco.android.IDReader.WLTService;

import java.io.IOException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import sunrise.ReaderInfo;
import sunrise.api.CommonUtil;
import sunrise.api.ReaderType;

public class SRotgCardReader implements CardChannel, IdInfoListener, StateListener, RetryListener, ISRotgCardReader {

    private static final String TAG = "SRotgCardReader";

    /**
     * Highest state reported through stateChanged since readCard last reset it to 0; connectStatus
     * reports a link only while this is non-zero.
     */
    private int nowState;
    /**
     * Code of the last failure passed to handlerError; it is not reset between reads, and the
     * synchronous read methods fall back to -99 while it is still 0.
     */
    private int mErrorCode;
    private String server_ip;
    /**
     * Replaced by getDeviceInfo with the bytes of the reader serial string, so its length is only
     * 16 until that call succeeds.
     */
    private byte[] readerId = new byte[16];
    /**
     * idCode and idName are copied from the last successful result in idInfo.
     */
    private String idCode = "";
    private String idName = "";
    private String hardwareVersion = "";
    /**
     * Set by registerOTGCardTemp and cleared by closedReader, updateFirmware and the hard restart
     * in readCard; the SIM methods refuse to run while it is false.
     */
    private boolean mIsReaderConnected;
    /**
     * True when the serial-port driver (readerDriver) is in use, false for the OTG driver
     * (otgReader).
     */
    private boolean isPad = false;
    /**
     * Default read timeout in milliseconds used by readCard(), 30 000 ms.
     */
    private long mTimeOut = 30 * 1000;
    private Context mContext;
    /**
     * Filled only in OTG mode by initReader; handlerError still posts its message with empty text
     * when the lookup throws.
     */
    private Map<Integer, String> errorMap = null;
    private Handler mHandler;
    private int server_port;
    private ReaderConfig mManagerInfo;
    private OtgReaderDriver otgReader;
    /**
     * Highest progress value already forwarded for message 10001; each readCard resets it to -1 so
     * a new read starts its progress from scratch.
     */
    private int progressTemp = -1;
    private IdCardReaderDriver readerDriver;
    /**
     * Result of the latest read, replaced by readCard, readIDByIntegrated and idInfo; idImage and
     * idInfoText write into whichever instance is current at the time.
     */
    private IdentityCardZ info;
    /**
     * Static, so it is shared by all instances: only the first instance built in OTG mode starts
     * the thread, until stopInitThread clears this reference.
     */
    private static Thread initThread = null;
    private static final Object INIT_THREAD_LOCK = new Object();


    /**
     * mContext must be set before getAppId runs, and the config is filled before initReader so the
     * driver built there and the background authentication both see the serial, host and context.
     */
    public SRotgCardReader(Handler handler, Context context) {
        this.mHandler = handler;
        this.mContext = context;
        this.mManagerInfo = ReaderManager.getInstance().getConfig();
        if (mManagerInfo == null) {
            mManagerInfo = new ReaderConfig();
        }
        mManagerInfo.setReaderSerial(getAppId());
        mManagerInfo.setHost(DeviceInfo.INSTANCE.getAppName(context));
        mManagerInfo.setContext(context);
        initReader();
        ReaderManager.getInstance(context);

    }

    /**
     * Posts a Handler message whose what, arg1 and arg2 all equal the code, with the mapped text
     * as obj. The finally block makes sure the message is sent even when the map lookup throws,
     * and it clears the JSON-return flag so a later success posts the card object unless
     * readIDCardByJson sets the flag again.
     */
    private void handlerError(int code) {
        String msg = "";
        try {
            this.mErrorCode = code;
            msg = errorMap.get(code);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (this.mHandler != null) {
                this.mHandler.obtainMessage(code, code, code, msg).sendToTarget();
            }
            CommonUtil.getInstance().setReturnJSON(false);
            Logger.logError("读身份证失败: " + code);
        }
    }

    /**
     * For what 10001 the value is a progress number, and only strictly rising values are
     * forwarded: the sequence 10, 20, 20, 15 reaches the Handler as 10 and 20 only. msg must be an
     * Integer for that code.
     */
    private void handlerMessage(int what, Object msg) {
        if (this.mHandler != null) {
            if (what == 10001) {
                if ((Integer) msg <= progressTemp) return;
                progressTemp = (Integer) msg;
            }
            this.mHandler.obtainMessage(what, what, what, msg).sendToTarget();
        }
    }

    private void initErrorMap() {
        errorMap = DeviceInfo.buildErrorMessages();
    }

    /**
     * Devices whose upper-cased Build.MODEL matches one of the listed names get the serial-port
     * driver and isPad; every other model gets the OTG driver. This object is passed as the
     * listener for each callback role it implements.
     */
    private void initReader() {
        if (!Build.MODEL.toUpperCase().equals("TPS580M") && !Build.MODEL.toUpperCase().equals("HDX056")
                && !Build.MODEL.toUpperCase().equals("X960_6762_66_P") && !Build.MODEL.toUpperCase().equals("U202")
                && !Build.MODEL.toUpperCase().equals("ST010") && !Build.MODEL.toUpperCase().equals("ST010-A")
                && !Build.MODEL.toUpperCase().equals("ST010_A") && !Build.MODEL.toUpperCase().equals("ST213-B")) {
            otgReader = new OtgReaderDriver(mContext, this, this, this, mManagerInfo);
        } else {
            isPad = true;
            readerDriver = new IdCardReaderDriver(mContext, this, this, this, mManagerInfo, new SerialPortReader());
        }
        // The config UID, the error map and the background thread are set up only when the global
        // reader type is OTG; readCard refuses to read in any other mode.
        if (CommonUtil.getInstance().getReaderType() == ReaderType.OTG) {
            mManagerInfo.setUid(DeviceInfo.INSTANCE.getDeviceSerial(mContext));
            initErrorMap();
            if (initThread == null) {
                initThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The reader is opened once before the loop starts; the loop then repeats
                        // authentication and sleeping until stopInitThread runs.
                        mIsReaderConnected = registerOTGCardTemp();
                        while (initThread != null) {
                            if (initThread.isInterrupted()) {
                                break;
                            }

                            // isReadingID is static and set by readCard, so authentication is
                            // skipped while any instance is in the middle of an identity read.
                            if (!isReadingID) {
                                mManagerInfo.setOpenMode(2);
                                mManagerInfo.setExtra("");
                                AuthManager.INSTANCE.forceAuth = true;
                                int authRes = AuthManager.INSTANCE.authenticate(mManagerInfo);
                                if (authRes != 0) {
                                    Logger.logError(TAG, "authRes err: " + authRes);
                                }
                            }

                            synchronized (INIT_THREAD_LOCK) {
                                try {
                                    // Sleeps for 23 hours (82 800 000 ms), so authentication
                                    // repeats about once per 23 hours; stopInitThread wakes the
                                    // thread early with notify, and the loop then exits on the
                                    // null reference or the interrupt flag.
                                    INIT_THREAD_LOCK.wait(23 * 60 * 60 * 1000);
                                } catch (InterruptedException ignored) {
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
     * Checks the reader name that registerOTGCardTemp stored as the config region. Characters 3 to
     * 6 must form a year of 2019 or later, and the fifth character from the end must be a digit of
     * 5 or more. For "ABC20215000A" the year is 2021 and the character at index 7 is '5', so the
     * result is true. A non-digit in either place, or a name of 5 or 6 characters that is too
     * short for the substring, throws inside the try and gives false.
     */
    private boolean isIntegrated() {
        try {
            String sn = mManagerInfo.getRegion();
            if (ObjectUtils.isEmpty2(sn) || sn.length() < 5) {
                return false;
            }
            Logger.logInfo(sn);
            String year = sn.substring(3, 7);
            if (!ObjectUtils.isEmpty2(year)) {
                if (Integer.valueOf(year) >= 2019
                        && Integer.valueOf(String.valueOf(sn.toCharArray()[sn.length() - 5])) >= 5) {
                    return true;
                }
            }
        } catch (Exception e) {
            Logger.logError(TAG, "isIntegrated err", e);
        }
        return false;
    }

    /**
     * Static flag shared by all instances, so the background authentication loop can tell that a
     * read is in progress.
     */
    private static boolean isReadingID = false;

    /**
     * Leaves its result in info and reports failures through handlerError; this method posts
     * nothing on success, since only idInfo posts the success message. Outside OTG mode it fails
     * at once with -100.
     */
    private void readCard(long timeOut) {
        isReadingID = true;
        progressTemp = -1;
        if (CommonUtil.getInstance().getReaderType() != ReaderType.OTG) {
            info = new IdentityCardZ();
            info.resCode = -100;
            handlerError(-100);
            return;
        }
        // Turns off file logging before the read starts, as readIDByIntegrated also does.
        CommonUtil.getInstance().setFileLog(false);
        Logger.logInfo("readCard:" + timeOut);
        info = new IdentityCardZ();
        try {
            mManagerInfo.setOpenMode(2);
            // nowState is cleared so connectStatus reflects only the states reported during this
            // read.
            nowState = 0;
            int status = 0;
            if (isPad) {
                status = readerDriver.readIdCard(timeOut);
            } else {
                // Readers that isIntegrated accepts are read with the two-command sequence in
                // readIDByIntegrated instead of the OTG driver's readCard.
                if (isIntegrated()) {
                    this.readIDByIntegrated();
                    status = info.resCode;
                } else {
                    status = otgReader.readCard(timeOut);
                    // For -10104 or -10113 the reader is marked disconnected and powered off and
                    // on through a sysfs GPIO control: disable, a 500 ms pause, enable, then a
                    // 1500 ms pause. The error status is still reported afterwards, and the next
                    // registerOTGCard call reopens the reader because the flag is now false.
                    if (status == -10104 || status == -10113) {
                        mIsReaderConnected = false;
                        Logger.logInfo(TAG, "(telpo)执行硬重启-start");
                        try {
                            Process p = Runtime.getRuntime().exec(new String[]{"sh", "-c", "echo disable > /sys/class/gpio-ctrl/print_pow/ctrl"});
                            p.waitFor();
                            p.destroy();
                            Thread.sleep(500);
                            p = Runtime.getRuntime().exec(new String[]{"sh", "-c", "echo enable > /sys/class/gpio-ctrl/print_pow/ctrl"});
                            p.waitFor();
                            p.destroy();
                            Thread.sleep(1500);
                        } catch (Exception e) {
                            Logger.logError(TAG, e);
                        }
                        Logger.logInfo(TAG, "(telpo)执行硬重启-end");
                    }
                }
            }

            // A non-zero status is posted through handlerError and is also stored in info so
            // readCardSync can read it.
            if (status != 0) {
                handlerError(status);
                info.resCode = status;
            }
        } catch (Exception e) {
            Logger.logError(TAG, "readCard err", e);
            handlerError(-99);
            info.resCode = -99;
        } finally {
            // Cleared even when an exception was thrown, so the background authentication loop can
            // run again.
            isReadingID = false;
        }
    }

    /**
     * Sends command -109 with sub-command 0 and checks the reply: a missing packet or body gives
     * -10131, a non-zero sub-command gives -10133, and a different command gives -10132. The body
     * must hold at least 1294 bytes, because a 256-byte text block is taken from offset 14 and a
     * 1024-byte photo block from offset 270; a shorter body throws, is caught and gives -99.
     */
    private IdentityCardZ readIDByIntegrated() {
        CommonUtil.getInstance().setFileLog(false);
        Packet pt;
        if (isPad) {
            pt = readerDriver.transCmd(new Packet().setCmd((byte) -109).setSubCmd((byte) 0));
        } else {
            pt = otgReader.sendPacket(new Packet().setCmd((byte) -109).setSubCmd((byte) 0));
        }
        info = new IdentityCardZ();
        try {
            if (pt == null || pt.getBody() == null) {
                info.resCode = -10131;
                return info;
            }
            if (pt.getSubCmd() != 0) {
                info.resCode = -10133;
                return info;
            }
            if (pt.getCmd() != -109) {
                info.resCode = -10132;
                return info;
            }

            byte[] bt = pt.getBody();
            byte[] data = new byte[256];
            System.arraycopy(bt, 14, data, 0, 256);
            // The two bytes at offset 248 of the text block select the parser: "I" and "J" each
            // have their own field mapping, and any other value falls back to IdCardParser.
            String idType = IdentityCardZ.extract(data, 248, 2);
            try {
                info.originalString = ByteUtils.readString(bt);
            } catch (Exception e) {
                Logger.logError("originalString e", e);
            }
            if (idType != null && idType.equals("I")) {
                Map<String, String> map = IdentityCardZ.extractFPRIDInfo(data, null);
                info.originalBytes = data;
                info.idType = "I";
                info.chineseName = map.get("ID_CHINESE_NAME");
                info.englishName = map.get("ID_NAME");
                info.authorityCode = map.get("ID_ASSIGN_ORG");
                info.birth = map.get("ID_BIRTHDAY");
                info.birthPrim = info.formatBirth(map.get("ID_BIRTHDAY"));
                info.cardNo = map.get("ID_NUMBER");
                info.nationality = map.get("ID_NATION_NAME");
                info.gender = map.get("ID_GENDER_NAME");
                info.issuanceDate = map.get("ID_VALID_FROM");
                info.expiryDate = map.get("ID_VALID_TO");
            } else if (idType != null && idType.equals("J")) {
                Map<String, String> map = IdentityCardZ.extractGATIDInfo(data, null);
                // Only this branch replaces originalString with the IdCardCodec text of the whole
                // body.
                info.originalString = IdCardCodec.bytesToText(bt);
                info.originalBytes = data;
                info.idType = "J";
                info.CertType = "J";
                info.name = map.get("ID_NAME");
                info.address = map.get("ID_ADDRESS");
                info.authority = map.get("ID_ASSIGN_ORG");
                info.birth = map.get("ID_BIRTHDAY");
                info.birthPrim = info.formatBirth(map.get("ID_BIRTHDAY"));
                info.cardNo = map.get("ID_NUMBER");
                info.PassCardNo = map.get("ID_ACESSNUM");
                info.PassNu = map.get("ID_SIGNNUM");
                info.period = map.get("ID_VALID_FROM") + "-" + map.get("ID_VALID_TO");
                info.periodPrim = info.formatPeriod(map.get("ID_VALID_FROM"), map.get("ID_VALID_TO"));
                info.gender = map.get("ID_GENDER_NAME");
                info.periodStart = map.get("ID_VALID_FROM");
                info.periodEnd = map.get("ID_VALID_TO");
            } else {
                Map<String, String> map = IdCardParser.parseIdCard(data, null);
                info.originalBytes = data;
                info.name = map.get("ID_NAME");
                info.address = map.get("ID_ADDRESS");
                info.authority = map.get("ID_ASSIGN_ORG");
                info.birth = map.get("ID_BIRTHDAY");
                info.birthPrim = info.formatBirth(map.get("ID_BIRTHDAY"));
                info.cardNo = map.get("ID_NUMBER");
                info.ethnicity = map.get("ID_NATION_NAME");
                info.period = map.get("ID_VALID_FROM") + "-" + map.get("ID_VALID_TO");
                info.periodPrim = info.formatPeriod(map.get("ID_VALID_FROM"), map.get("ID_VALID_TO"));
                info.gender = map.get("ID_GENDER_NAME");
                info.periodStart = map.get("ID_VALID_FROM");
                info.periodEnd = map.get("ID_VALID_TO");
            }
            byte[] photo = new byte[1024];
            System.arraycopy(bt, 270, photo, 0, photo.length);

            byte[] img = new byte[38556];
            // WLTService.wlt2Bmp converts the 1024-byte photo block into the 38 556-byte buffer
            // that becomes the avatar.
            WLTService.wlt2Bmp(photo, img);
            info.avatar = img;
            info.resCode = 0;

            // A second command, -107, fetches the DN. If it fails, the resCode becomes -10134,
            // -10135 or -10136, while the card fields and avatar read above are kept.
            if (isPad) {
                pt = readerDriver.transCmd(new Packet().setCmd((byte) -107).setSubCmd((byte) 0));
            } else {
                pt = otgReader.sendPacket(new Packet().setCmd((byte) -107).setSubCmd((byte) 0));
            }
            if (pt != null && pt.getBody() != null) {
                if (pt.getSubCmd() != 0) {
                    info.resCode = -10136;
                } else if (pt.getCmd() != -107) {
                    info.resCode = -10135;
                } else {
                    String dn = HexUtils.toHexString(pt.getBody(), 0, 0, pt.getBody().length);
                    if (!ObjectUtils.isEmpty2(dn)) {
                        // The last four hex characters (two bytes) are removed, so a body shown as
                        // "A1B2C3D4E5F6" gives the DN "A1B2C3D4".
                        dn = dn.substring(0, dn.length() - 4);
                        info.dn = dn;
                    }
                }
            } else {
                info.resCode = -10134;
            }
        } catch (Exception e) {
            Logger.logError(TAG, "readIDByIntegrated e", e);
            info.resCode = -99;
        } finally {
            // The result text is stored before idInfo runs, so in JSON mode getMsgIDInfo inside
            // idInfo returns this read's JSON, or {"result":code} on failure.
            if (info.resCode == 0) {
                setMsgIDInfo(IdCardCodec.identityCardToJson(info));
            } else {
                try {
                    setMsgIDInfo(new JSONObject().put("result", info.resCode).toString());
                } catch (JSONException ignored) {
                }
            }
            idInfo(info);
        }
        return info;
    }


    /**
     * Synchronized so the constructor's background thread and caller threads cannot open the
     * reader at the same time. On the serial driver, one listed model opens a fixed tty device at
     * 115200 baud, and other models pass an empty path and 0.
     */
    private synchronized boolean registerOTGCardTemp() {
        boolean connected = true;
        Logger.logInfo(TAG, "registerOTGCard");
        if (isPad) {
            int status;
            if (Build.MODEL.toUpperCase().equals("ST213-B")) {
                status = readerDriver.openReader("/dev/ttyS9", 115200);
            } else {
                status = readerDriver.openReader("", 0);
            }
            if (status != 0) {
                connected = false;
            }
            if (connected) {
                try {
                    // The reader name is stored as the config region, which isIntegrated reads
                    // later. A failure to read the name or the version is only logged and does not
                    // change the connected result.
                    String sn = readerDriver.getReaderName();
                    mManagerInfo.setRegion(sn);
                } catch (Exception e) {
                    Logger.logError(TAG, "get reader sn err");
                }
                try {
                    hardwareVersion = readerDriver.getReaderVersion();
                    Logger.logInfo(TAG, "hardwareVersion:" + (ObjectUtils.isEmpty2(hardwareVersion) ? "" : hardwareVersion));
                } catch (Exception e) {
                    Logger.logError(TAG, "get reader hardwareVersion err");
                }
            }
        } else {
            int status = otgReader.openReader();
            if (status != 0) {
                connected = false;
            }
            if (connected) {
                try {
                    String sn = otgReader.getReaderName();
                    mManagerInfo.setRegion(sn);
                } catch (Exception e) {
                    Logger.logError(TAG, "get reader sn err");
                }
                try {
                    hardwareVersion = otgReader.getVersion();
                    Logger.logInfo(TAG, "hardwareVersion:" + (ObjectUtils.isEmpty2(hardwareVersion) ? "" : hardwareVersion));
                } catch (Exception e) {
                    Logger.logError(TAG, "get reader hardwareVersion err");
                }
            }
        }
        mIsReaderConnected = connected;
        Logger.logInfo("OTG注册结果:" + connected);
        return connected;

    }

    /**
     * Stores the text on whichever driver is active, so getMsgIDInfo returns it later.
     */
    private void setMsgIDInfo(String idString) {
        if (isPad) {
            readerDriver.setExtraInfo(idString);
        } else {
            otgReader.setResultText(idString);
        }
    }

    /**
     * Interrupts first and then notifies under the lock, which wakes a thread sleeping in its
     * 23-hour wait. Clearing the static reference ends the loop and lets a later constructor start
     * a new thread.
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
     * Reopens the reader through registerOTGCard when needed and returns the ATR as hex; the card
     * is powered off (serial) or reset (OTG) before returning. Any exception gives "-2".
     */
    public String GetSIMATR() {
        if (!registerOTGCard()) {
            return ICCardInfo.RES_CARD_NO_DERVICE;
        }
        try {
            byte[] atrs;
            if (isPad) {
                atrs = readerDriver.powerOnCard();
                String atr1 = HexUtils.toHexString(atrs, 0, 0, atrs.length);
                readerDriver.powerOffCard();
                return atr1;
            } else {
                atrs = otgReader.powerOnSim();
                String atr = HexUtils.toHexString(atrs, 0, 0, atrs.length);
                otgReader.resetCard();
                return atr;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "-2";
    }

    @Override
    public void cardPowerOff() {
        try {
            if (isPad) {
                readerDriver.powerOffCard();
            } else {
                otgReader.resetCard();
            }
        } catch (IOException ignored) {
        }
    }

    /**
     * Power-on counts as successful when the driver returns ATR bytes rather than null; an
     * IOException gives false.
     */
    @Override
    public boolean cardPowerOn() {
        try {
            if (isPad) {
                return readerDriver.powerOnCard() != null;
            } else {
                return otgReader.powerOnSim() != null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Leaves the card powered. Any exception, including a null ATR, gives an empty string.
     */
    public String cardPowerOnWithATR() {
        String atr;
        try {
            byte[] bytes;
            if (isPad) {
                bytes = readerDriver.powerOnCard();
            } else {
                bytes = otgReader.powerOnSim();
            }
            atr = HexUtils.toHexString(bytes, 0, 0, bytes.length);
        } catch (Exception e) {
            atr = "";
        }
        return atr;
    }

    /**
     * Returns -2 after a 500 ms pause when the hardware version is empty and reopening fails.
     * Otherwise it returns 1 for an ATR starting with "3B", 0 for any other ATR longer than 4
     * characters, and -1 for a shorter or empty one; for example "3B8F80" gives 1 and "3B" alone
     * gives -1.
     */
    public int checkNotContactCardType() {
        String atrString = "";
        if (getHardwareVersion().isEmpty() && !registerOTGCardTemp()) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return -2;
        }
        try {
            configICCardType(ICCardType.NFC_SLOT);
            atrString = cardPowerOnWithATR();
        } catch (Exception e) {
        }
        if (atrString != null && atrString.length() > 4) {
            if (atrString.startsWith("3B")) {
                return 1;
            }
            return 0;
        }
        return -1;
    }

    /**
     * The connected flag is cleared even if closing throws, so the SIM methods report no device
     * until registerOTGCard reopens the reader.
     */
    public void closedReader() {
        try {
            if (isPad) {
                readerDriver.close();
            } else {
                otgReader.disconnect();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        mIsReaderConnected = false;
    }

    public void configICCardType(ICCardType type) {
        if (!isPad) {
            otgReader.setSlotType(type);
        }
    }

    /**
     * Reports true only when the reader is flagged connected and a non-zero state has been
     * reported since the last readCard.
     */
    public boolean connectStatus() {
        if (mIsReaderConnected) {
            return nowState != 0;
        }
        return mIsReaderConnected;
    }

    /**
     * Passing false clears the auto server with (null, 0); passing true sets a fixed host on port
     * 6100.
     */
    public void enableAutoServer(boolean isOpen) {
        if (!isOpen) {
            AutoServerManager.getInstance().setServer(null, 0);
        } else {
            AutoServerManager.getInstance().setServer("decode.server.example", 6100);
        }
    }


    public String getAPIVersion() {
        return mManagerInfo.getApiVersion();
    }

    /**
     * Returns the package name read back through PackageManager, or null when the lookup fails;
     * the constructor stores this value as the reader serial.
     */
    public String getAppId() {
        String pkg = mContext.getPackageName();
        String appid = null;
        try {
            ApplicationInfo appInfo = mContext.getPackageManager().getApplicationInfo(pkg, 0);
            appid = appInfo.packageName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return appid;
    }

    public String getDeviceId() {
        return DeviceInfo.getDeviceId2(mContext);
    }

    /**
     * The status is always 3; on IOException the previous readerId bytes are returned unchanged.
     */
    public ReaderInfo getDeviceInfo() {
        Logger.logInfo("getDeviceInfo");
        ReaderInfo deviceInfo = new ReaderInfo();
        try {
            if (isPad)
                readerId = readerDriver.getCardNumber().getBytes();
            else
                readerId = otgReader.getSerialNumber().getBytes();
        } catch (IOException e) {
            e.printStackTrace();
        }
        deviceInfo.serialNumber = readerId;
        deviceInfo.status = 3;
        return deviceInfo;
    }

    /**
     * Any exception gives an empty string, which checkNotContactCardType takes to mean the reader
     * is not answering.
     */
    public String getHardwareVersion() {
        try {
            return isPad ? readerDriver.getReaderVersion() : otgReader.getVersion();
        } catch (Exception e) {
            return "";
        }
    }

    public String getIDSerialNumber() {
        return mManagerInfo.getAtr();
    }

    public String getMsgIDInfo() {
        return isPad ? readerDriver.getExtraInfo() : otgReader.getResultText();
    }

    /**
     * Returns -1 when the driver throws an IOException.
     */
    public double getPowerValue() {
        try {
            return otgReader.getBatteryLevel();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return -1;
    }

    public String getSN() {
        try {
            return isPad ? readerDriver.getCardNumber() : otgReader.getSerialNumber();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public String getSoftVersion() {
        return mManagerInfo.getLibraryVersion();
    }

    /**
     * Writes into the current info object, so a read must already have created one.
     */
    @Override
    public void idImage(byte[] bt) {
        info.avatar = bt;
    }


    /**
     * On success it caches the card number and name and posts what 0 with either the stored JSON
     * text (when the JSON flag is set) or the card object, then clears the flag. A non-zero
     * resCode goes to handlerError instead.
     */
    @Override
    public void idInfo(IdentityCardZ info) {
        this.info = info;
        if (this.info.resCode == 0) {
            idCode = this.info.cardNo;
            idName = this.info.name;
            if (this.mHandler != null) {
                if (CommonUtil.getInstance().isReturnJSON()) {
                    this.mHandler.obtainMessage(0, 0, 0, getMsgIDInfo()).sendToTarget();
                } else {
                    this.mHandler.obtainMessage(0, 0, 0, this.info).sendToTarget();
                }
            }
            CommonUtil.getInstance().setReturnJSON(false);
        } else {
            handlerError(this.info.resCode);
        }
    }

    @Override
    public void idInfoText(byte[] bt) {
        this.info.originalBytes = bt;
        this.info.originalString = IdCardCodec.bytesToText(bt);
    }

    public void isAutoDServer(boolean isOpen) {
        mManagerInfo.setEnabled(false);
    }

    public boolean isOldMoudle() throws IOException {
        return otgReader.isCardReady();
    }

    public void onNetDelayChange(long l) {
    }

    /**
     * Sends command -0x70 and fails when there is no reply, when the raw reply is shorter than 7
     * bytes, or when the sub-command is non-zero; status 1 fails without a log entry. On success
     * the reply packet itself is relabelled as -0x6f with sub-command 0 and sent back, and the
     * reply to that is not checked.
     */
    public boolean openID() {
        Packet pt = new Packet().setCmd((byte) -0x70).setSubCmd((byte) 0);
        try {
            pt = isPad ? readerDriver.transCmd(pt) : otgReader.sendPacket(pt);
        } catch (Exception e) {
            Logger.logError(TAG, "openid exc", e);
        }
        try {
            if (pt == null) {
                Logger.logError(TAG, "openid null");
                return false;
            }
            if (pt.toBytes().length < 7) {
                Logger.logError(TAG, "openid error length : " + HexUtils.toHexString(pt.toBytes(), 0, 0, pt.toBytes().length));
                return false;
            }
            if (pt.getSubCmd() != 0) {
                if (pt.getSubCmd() != 1) {
                    // 打印协议
                    Logger.logError(TAG, "openid status error: " + HexUtils.toHexString(pt.toBytes(), 0, 0, pt.toBytes().length));
                }
                return false;
            }
            pt.setCmd((byte) -0x6f).setSubCmd((byte) 0);
            if (isPad) {
                readerDriver.transCmd(pt);
            } else {
                otgReader.sendPacket(pt);
            }
            return true;
        } catch (Exception e) {
            Logger.logError(TAG, "openid Exception: " + e.getMessage());
        }
        return false;
    }

    /**
     * The finally block runs closedReader even after the early returns, so the reader is closed
     * and flagged disconnected after every call. An exception gives "-1".
     */
    public String queryImsi() {
        try {
            if (!mIsReaderConnected) {
                return ICCardInfo.RES_CARD_NO_DERVICE;
            }
            if (!cardPowerOn()) {
                return ICCardInfo.RES_CARD_NO_DERVICE;
            }
            SimCardReader simCardReader = new SimCardReader(this);
            return simCardReader.queryImsi();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closedReader();
        }
        return "-1";
    }

    public String queryPhoneNumber() {
        try {
            if (!mIsReaderConnected) {
                return ICCardInfo.RES_CARD_NO_DERVICE;
            }
            if (!cardPowerOn()) {
                return ICCardInfo.RES_CARD_NO_DERVICE;
            }
            SimCardReader simCardReader = new SimCardReader(this);
            return simCardReader.queryPhoneNumber();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closedReader();
        }
        return "-1";
    }

    public String queryUsimNo() {
        try {
            if (!mIsReaderConnected) {
                return ICCardInfo.RES_CARD_NO_DERVICE;
            }
            if (!cardPowerOn()) {
                return ICCardInfo.RES_CARD_NO_DERVICE;
            }
            SimCardReader simCardReader = new SimCardReader(this);
            return simCardReader.queryUsimNumber();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closedReader();
        }
        return "-1";
    }

    @Override
    public void readCard() {
        // Uses the 30-second default in mTimeOut.
        readCard(mTimeOut);
    }

    public void readCard(int timeOut) {
        // Converts seconds to milliseconds, so 15 becomes 15000. The product is computed in int,
        // so values above 2 147 483 seconds overflow before the widening.
        readCard((long) (timeOut * 1000));
    }

    /**
     * CARDTYPE is "1" when the IMSI query returns "-1" and "0" otherwise. The retCode is success
     * only when the ICCID is not "-1". The reader is closed afterwards on every path.
     */
    public ICCardInfo readCardInfo() {
        ICCardInfo cardInfo = new ICCardInfo();
        try {
            if (!mIsReaderConnected) {
                cardInfo.retCode = ICCardInfo.RES_CARD_NO_DERVICE;
                return cardInfo;
            } else if (!cardPowerOn()) {
                cardInfo.retCode = ICCardInfo.RES_CARD_FAILED;
                return cardInfo;
            } else {
                SimCardReader simCardReader = new SimCardReader(this);
                String imsi = simCardReader.queryImsi();
                String iccid = simCardReader.queryUsimNumber();
                if ("-1".equalsIgnoreCase(imsi)) {
                    cardInfo.CARDTYPE = "1";
                } else {
                    cardInfo.CARDTYPE = "0";
                }
                if ("-1".equalsIgnoreCase(iccid)) {
                    cardInfo.retCode = ICCardInfo.RES_CARD_FAILED;
                    cardInfo.ICCID = "";
                } else {
                    cardInfo.retCode = ICCardInfo.RES_CARD_SUCCESS;
                    cardInfo.ICCID = iccid;
                }
                return cardInfo;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closedReader();
        }
        cardInfo.retCode = ICCardInfo.RES_CARD_FAILED;
        return cardInfo;
    }

    /**
     * Integrated readers skip readCard, which also skips its OTG-mode check and the isReadingID
     * flag. Otherwise a result counts as success only with resCode 0 and a decoded avatar;
     * anything else takes mErrorCode, or -99 when that is still 0.
     */
    @Override
    public IdentityCardZ readCardSync() {
        if (isIntegrated()) {
            return readIDByIntegrated();
        }
        readCard();
        if (this.info.resCode == 0 && this.info.avatar != null) {
            return this.info;
        }
        if (mErrorCode == 0) {
            mErrorCode = -99;
        }
        this.info.resCode = mErrorCode;
        return this.info;
    }

    /**
     * Returns "-2" when power-on fails; the card is powered off afterwards, but the reader is not
     * closed.
     */
    public String readICCID() {
        if (!mIsReaderConnected) { //未连接
            Logger.logError(TAG, "未连接写卡器");
            return ICCardInfo.RES_CARD_NO_DERVICE;
        }
        if (!cardPowerOn()) {
            return "-2"; //卡上电失败
        }
        String iccid = new SimCardReader(this).readCardIccid();
        cardPowerOff();
        return iccid;
    }

    /**
     * When disconnected it waits one second and reopens, posting -10102 if that fails. Setting the
     * JSON flag makes idInfo post the stored JSON text instead of the card object.
     */
    public void readIDCardByJson() {
        Logger.logInfo(TAG, "设备连接状态：" + mIsReaderConnected);
        if (!mIsReaderConnected) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (!registerOTGCardTemp()) {
                handlerError(-10102);
                return;
            }
        }
        CommonUtil.getInstance().setReturnJSON(true);
        if (isIntegrated()) {
            this.readIDByIntegrated();
        } else {
            readCard();
        }
    }

    /**
     * On failure it returns JSON with "result" and a "message" that joins the code and its mapped
     * text, e.g. code -10131 with text T gives "-10131 T".
     */
    public String readIDCardByJsonSync() {
        if (isIntegrated()) {
            this.readIDByIntegrated();
        } else {
            readCard();
        }
        String ret;
        if (this.info.resCode == 0 && this.info.avatar != null) {
            ret = IdCardCodec.identityCardToJson(info);
        } else {
            if (mErrorCode == 0) {
                mErrorCode = -99;
            }
            this.info.resCode = mErrorCode;
            JSONObject object = new JSONObject();
            ret = "";
            try {
                object.put("result", this.info.resCode);
                object.put("message", this.info.resCode + " " + errorMap.get(this.info.resCode));
                ret = object.toString();
            } catch (JSONException ignored) {
            }
        }
        return ret;
    }

    /**
     * Uses the same DN command as readIDByIntegrated (-0x6b equals -107) and removes the last four
     * hex characters. Every failure returns an empty string.
     */
    public String readIDCardDN() {
        try {
            Packet pt = isPad ? readerDriver.transCmd(new Packet().setCmd((byte) -0x6b).setSubCmd((byte) 0))
                    : otgReader.sendPacket(new Packet().setCmd((byte) -0x6b).setSubCmd((byte) 0));
            String retStr;
            byte[] ret = pt == null ? null : pt.toBytes();
            if (pt == null || pt.toBytes() == null) {
                Logger.logError(TAG, "readIDCardDN null");
            } else if (ret.length < 7) {
                Logger.logError(TAG, "readIDCardDN error length : " + HexUtils.toHexString(ret, 0, 0, ret.length));
            } else if (pt.getSubCmd() == 0) {
                retStr = HexUtils.toHexString(pt.getBody(), 0, 0, pt.getBody().length);
                if (!ObjectUtils.isEmpty2(retStr)) {
                    return retStr.substring(0, retStr.length() - 4);
                }
                return retStr;
            } else {
                // 打印协议
                Logger.logError(TAG, "readIDCardDN status error: " + HexUtils.toHexString(ret, 0, 0, ret.length));
            }
        } catch (Exception e) {
            Logger.logError(TAG, "readIDCardDN Exception: " + e.getMessage());
        }
        return "";
    }

    public String readIMSI() {
        if (!mIsReaderConnected) {
            Logger.logError(TAG, "未连接写卡器");
            return ICCardInfo.RES_CARD_NO_DERVICE;
        }
        if (!cardPowerOn()) {
            return "-2";
        }
        String imsi = new SimCardReader(this).readCardImsi();
        cardPowerOff();
        return imsi;
    }

    /**
     * A UID shorter than 5 characters is reported as "-4".
     */
    public String readM1CardUID() {
        if (!mIsReaderConnected) { //未连接
            Logger.logError(TAG, "未连接写卡器");
            return ICCardInfo.RES_CARD_NO_DERVICE;
        }
        if (!cardPowerOn()) {
            return "-2"; //卡上电失败
        }
        String M1uid = new SimCardReader(this).readM1CardUid();
        if (M1uid.length() < 5) {
            M1uid = "-4";
        }
        cardPowerOff();
        return M1uid;
    }

    /**
     * Tries the three read variants in order, moving to the next only while the result is still
     * "-1".
     */
    public String readMobileCardAllInfo() { //万能读取方法
        if (!mIsReaderConnected) {
            return ICCardInfo.RES_CARD_NO_DERVICE;
        }
        if (!cardPowerOn()) {
            return "-2";
        }
        SimCardReader simCardReader = new SimCardReader(this);
        String cardInfo = simCardReader.readMobileCardAllInfo();
        if (cardInfo.equals("-1")) {
            cardInfo = simCardReader.readMobileCardAllInfoXinjiang();
        }
        if (cardInfo.equals("-1")) {
            cardInfo = simCardReader.readMobileCardAllInfoLiaoning();
        }
        cardPowerOff();
        return cardInfo;
    }

    public String readMobileCardInfo() {
        if (!mIsReaderConnected) {
            return ICCardInfo.RES_CARD_NO_DERVICE;
        }
        if (!cardPowerOn()) {
            return "-2";
        }
        String retCode = new SimCardReader(this).readMobileCardInfo();
        cardPowerOff();
        return retCode;
    }

    public String readMobileICCardSN() {
        if (!mIsReaderConnected) {
            return ICCardInfo.RES_CARD_NO_DERVICE;
        }
        if (!cardPowerOn()) {
            return "-2";
        }
        String nfc = new SimCardReader(this).readMobileCardSn();
        cardPowerOff();
        return nfc;
    }

    /**
     * Copies the ICCID's bytes into data starting at index 0, so data must be long enough or the
     * copy throws and -1 is returned. It returns the card type, 1 or 0, when retCode is "0", and
     * -1 otherwise.
     */
    @Override
    public int readSimICCID(byte[] data) {
        try {
            ICCardInfo cardInfo = this.readCardInfo();
            if (cardInfo.retCode.equals("0")) {
                if (cardInfo.CARDTYPE.equals("1")) {
                    byte[] bytes = cardInfo.ICCID.getBytes();
                    System.arraycopy(bytes, 0, data, 0, bytes.length);
                    return 1;
                } else if (cardInfo.CARDTYPE.equals("0")) {
                    byte[] bytes = cardInfo.ICCID.getBytes();
                    System.arraycopy(bytes, 0, data, 0, bytes.length);
                    return 0;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    public String readSimIMSIAndMSGNumber() {
        if (!mIsReaderConnected) {
            Logger.logError(TAG, "未连接写卡器");
            return ICCardInfo.RES_CARD_NO_DERVICE;
        }
        if (!cardPowerOn()) {
            return "-2";
        }
        SimCardReader simCardReader = new SimCardReader(this);
        String imsi = simCardReader.readCardImsi();
        String sms = simCardReader.readCardMsgNumber();
        cardPowerOff();
        return imsi + "&" + sms;
    }

    /**
     * Opens the reader only when it is not already flagged connected, so repeated calls do not
     * reopen it.
     */
    @Override
    public boolean registerOTGCard() {
        if (!mIsReaderConnected) {
            mIsReaderConnected = registerOTGCardTemp();
        }
        return mIsReaderConnected;
    }


    public void setAppSecretKey(String skey) {
        // Stores the digest of the reader serial, session key and secret, joined in that order, in
        // the config's cardType field.
        mManagerInfo.setCardType(DeviceInfo.sha1(mManagerInfo.getReaderSerial() + mManagerInfo.getSessionKey() + skey));
    }

    public void setDecodeServerListener(IDecodeIDServerListener listener) {
        if (isPad) {
            readerDriver.setServerListener(listener);
        } else {
            otgReader.setServerListener(listener);
        }
    }

    public void setMaxTryCount(int max) {
        if (isPad) {
            readerDriver.maxFailures = max;
        } else {
            otgReader.maxFailures = max;
        }
    }

    /**
     * Replaces all server tags with this one entry; the four-argument form below adds the main
     * server first and then the sub server.
     */
    public void setTheServer(String address, int port) {
        mManagerInfo.clearTags();
        mManagerInfo.addTag(new ServerInfo().setAddress(address).setPort(port));
    }

    @Override
    public void setTheServer(String mainAddress, int mainPort, String subAddress, int subPort) {
        mManagerInfo.clearTags();
        mManagerInfo.addTag(new ServerInfo().setAddress(mainAddress).setPort(mainPort));
        mManagerInfo.addTag(new ServerInfo().setAddress(subAddress).setPort(subPort));
    }

    @Override
    public void stateChanged(int state) {
        // Keeps only the highest state seen: the reports 1, 3, 2 leave nowState at 3.
        if (state > nowState) {
            nowState = state;
        }
    }

    /**
     * Serves as the CardChannel for SimCardReader and returns null when the driver throws an
     * IOException.
     */
    @Override
    public byte[] transmitCard(byte[] command) {
        try {
            byte[] transmitCard;
            if (isPad) {
                transmitCard = readerDriver.transmitCard(command);
            } else {
                transmitCard = otgReader.transmitCard(command);
            }
            return transmitCard;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public boolean tryAgain(int tryCount) {
        // Retries are allowed while tryCount is at most 4, so a count of 5 stops them.
        return tryCount <= 4;
    }

    public int updateFirmware(String fileName, IUpdateProgressListener listener) {
        // The reader is flagged disconnected before the upgrade, so the next use reopens it
        // through registerOTGCard.
        mIsReaderConnected = false;
        return otgReader.upgrade(fileName, listener);
    }

    /**
     * Returns -4 when not connected, 2 when power-on fails, and 0 when an exception is thrown. The
     * reader is closed on every path.
     */
    public int writeIMSI(String imsi) {
        try {
            if (!mIsReaderConnected) {
                return -4;
            }
            if (!cardPowerOn()) {
                return 2;
            }
            SimCardReader simCardReader = new SimCardReader(this);
            return simCardReader.writeImsiNoRi(imsi);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closedReader();
        }
        return 0;
    }

    public int writeMSGNumber(String sms, byte msgByte) {
        try {
            if (!mIsReaderConnected) {
                return -4;
            }
            if (!cardPowerOn()) {
                return 2;
            }
            SimCardReader simCardReader = new SimCardReader(this);
            return simCardReader.writeMsgNumberSimple(sms, msgByte);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closedReader();
        }
        return 0;
    }

    public String writeMobileCard(String parm) {
        if (!mIsReaderConnected) {
            return ICCardInfo.RES_CARD_NO_DERVICE;
        }
        if (!cardPowerOn()) {
            return "-2";
        }
        String cardInfo = new SimCardReader(this).writeMobileCard(parm);
        cardPowerOff();
        return cardInfo;
    }

    public String writeMobileCardGuizhou(String parm) {
        if (!mIsReaderConnected) {
            return ICCardInfo.RES_CARD_NO_DERVICE;
        }
        if (!cardPowerOn()) {
            return "-2";
        }
        String cardInfo = new SimCardReader(this).writeMobileCardInfo(parm);
        cardPowerOff();
        return cardInfo;
    }

    public String writeMobileCardSicuan(String parm) {
        if (!mIsReaderConnected) {
            return ICCardInfo.RES_CARD_NO_DERVICE;
        }
        if (!cardPowerOn()) {
            return "-2";
        }
        String cardInfo = new SimCardReader(this).writeMobileCardSicuan(parm);
        cardPowerOff();
        return cardInfo;
    }

    /**
     * Returns "0" on success, and otherwise the second field after splitting on "||", so "1||E05"
     * gives "E05". Any exception, including a reply without a second field, gives "-3"; the reader
     * is closed on every path.
     */
    public String writeScaleCard(String ProvinceCode, String IMSI_4G, String IMSI_2G3G, String MSGNumber) {
        try {
            if (!mIsReaderConnected) {
                return ICCardInfo.RES_CARD_NO_DERVICE;
            }
            if (!cardPowerOn()) {
                return ICCardInfo.RES_CARD_FAILED;
            }
            String cardInfo = new SimCardReader(this).insertCard(ProvinceCode,
                    IMSI_4G, IMSI_2G3G, MSGNumber);
            Logger.logDebug("DEBUG", cardInfo + "");
            if ("0".equals(cardInfo)) {
                return "0";
            } else {
                return cardInfo.split("\\|\\|")[1];
            }
        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            closedReader();
        }
        return "-3";
    }

    /**
     * Writes the IMSI through writeIMSItoUnicom, which leaves the reader open, so writeMSGNumber
     * still finds it connected and closes it afterwards. Both steps must return 1.
     */
    @Override
    public boolean writeSimCard(String imsi, String msg) {
        int i1 = writeIMSItoUnicom(imsi);
        if (i1 == 1) {
            i1 = writeMSGNumber(msg, (byte) 0);
            if (i1 == 1) return true;
        }
        return false;
    }

    /**
     * Same checks and codes as writeIMSI, but without closing the reader, so a further write can
     * follow it.
     */
    private int writeIMSItoUnicom(String imsi) {
        int result = 0;
        try {
            if (!mIsReaderConnected) {
                result = -4;
            } else if (!cardPowerOn()) {
                result = 2;
            } else result = new SimCardReader(this).writeImsiNoRi(imsi);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

}
