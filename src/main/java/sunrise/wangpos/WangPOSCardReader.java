/*
 * Bridges a card terminal to SIM and bank-card code. It implements CardChannel by sending APDUs
 * over an NFC IsoDep connection, and it wraps the POS SDK's magnetic-stripe reader and dot-matrix
 * printer. A caller starts detection with startCheckCard. It then hands the detected Tag to
 * registerSimCard, which stores and connects isoDep and signals readiness through
 * registerICCardLister. Each card operation then calls cardPowerOn, builds a SimCardReader around
 * this object so its APDUs come back through transmitCard, and calls cardPowerOff when done. Most
 * operations return "-2" when no connected card is available.
 */
package sunrise.wangpos;

import android.app.Activity;
import android.content.Context;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.os.Build;
import android.os.Bundle;

import com.renletro.pos.LatticePrinter;
import com.renletro.pos.MagneticReader;
import com.renletro.pos.PosSdk;
import com.renletro.pos.PrintFormat;
import com.renletro.encoding.HexUtils;
import com.renletro.manager.PosManager;
import com.renletro.icardreader.model.ICCardInfo;
import com.renletro.icardreader.tools.CardChannel;
import com.renletro.icardreader.tools.SimCardReader;
import com.renletro.reader.DeviceInfo;
import com.renletro.reader.Logger;
import com.renletro.reader.ReaderLog;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the card channel itself, so every SimCardReader built here exchanges APDUs through
 * transmitCard on the shared isoDep.
 */
public class WangPOSCardReader implements CardChannel {

    private Context _context;
    //使用系统的Acard Reader功能
    private NfcAdapter icCardNfcAdapter;
    /**
     * Set only by registerSimCard and never cleared here. While it is null, cardPowerOn returns
     * false and every card operation takes its "-2" path.
     */
    private IsoDep isoDep;
    private MagneticReader mMagneticReader;
    private LatticePrinter latticePrinter;
    private IPrintStatusListener iPrintStatusListener;
    /**
     * JSON text that is filled only when the SDK calls onInitOk. It stays null until then, and
     * getPosEN returns an empty string while it is null.
     */
    private String posInfo;
    private String TAG = this.getClass().getSimpleName();

    /**
     * Stays true until the first findICCard call has run its extra PICC detection pass.
     */
    private boolean isFirstCheckCard = true;

    public WangPOSCardReader(Context context) {
        _context = context;

        // The SDK is only initialised on recognised models. On other devices mMagneticReader and
        // latticePrinter stay null, so getBankCardInfo returns "-1".
        if (isPos()) {
            initPOSReader();
        }
    }

    //开启卡感应
    private boolean findICCard(NfcAdapter.ReaderCallback rc) {
        boolean result = false;
        try {
            //开始拨测卡槽2
            icCardNfcAdapter = NfcAdapter.getDefaultAdapter(_context);
            // Reader mode is turned off before it is re-enabled, so each call starts from a clean
            // state. The Activity casts require the constructor's context to be an Activity;
            // otherwise the exception is caught and the method returns false.
            icCardNfcAdapter.disableReaderMode((Activity) _context);
            // On the first call the adapter is enabled with the PICC flag, given 300 ms, and then
            // enabled again with the ICC flag. Later calls only use ICC, and each putInt
            // overwrites the same key in the shared bundle.
            if (isFirstCheckCard) {
                bundle.putInt(KEY_DETECT_FLAG, DETECT_FLAG_PICC);
                icCardNfcAdapter.enableReaderMode((Activity) _context, rc, READER_FLAGS, bundle);
                Thread.sleep(300);
                isFirstCheckCard = false;
            }
            bundle.putInt(KEY_DETECT_FLAG, DETECT_FLAG_ICC);
            icCardNfcAdapter.enableReaderMode((Activity) _context, rc, READER_FLAGS, bundle);//开启
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    //停止卡感应
    public void stopCheckCard() {
        try {
            if (icCardNfcAdapter != null)
                icCardNfcAdapter.disableReaderMode((Activity) _context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Catches Throwable, including linkage errors raised when the SDK's classes or native
     * libraries are absent. Any field not yet assigned stays null, and the failure is only logged.
     */
    private void initPOSReader() {
        try {
            initPosSDK();
            mMagneticReader = PosManager.getInstance().getMagneticReader();
            initPrint();
        } catch (UnsatisfiedLinkError e) {
            Logger.logDebug(TAG, "UnsatisfiedLinkError");
        } catch (NoClassDefFoundError e) {
            Logger.logDebug(TAG, "NoClassDefFoundError");
        } catch (Throwable e) {
            Logger.logDebug(TAG, "Throwable");
        }
    }


    private void initPosSDK() {
        // posInfo is written only from onInitOk. SDK errors and destroy events are ignored, so
        // posInfo stays null if initialisation fails.
        PosManager.getInstance().init(_context, new PosSdk.Listener() {
            @Override
            public void onInitOk() {
                posInfo = PosManager.getInstance().getPosInfo();
            }

            @Override
            public void onError(String s) {

            }

            @Override
            public void onDestroy() {

            }
        });
    }

    private void initPrint() {
        // 设置打印机事件监听器，将打印机状态转发给iPrintStatusListener
        latticePrinter = PosManager.getInstance().getPrinter();

        latticePrinter.setEventListener(new PrintFormat.EventListener() {
            @Override
            public void onEvent(int what, String detail) {
                // Events that arrive before setPrintStatusListener is called are dropped,
                // including their log line.
                if (iPrintStatusListener == null) return;
                String str = "";
                // Codes 0 to 6 are forwarded unchanged to the listener. Any other code triggers no
                // callback and logs an empty string.
                switch (what) {
                    case 0:
                        str = "打印机未知错误";
                        iPrintStatusListener.printerCallback(0);
                        break;
                    case 1:
                        str = "打印机缺纸";
                        iPrintStatusListener.printerCallback(1);
                        break;
                    case 2:
                        str = "打印机卡纸";
                        iPrintStatusListener.printerCallback(2);
                        break;
                    case 3:
                        str = "打印机正常";
                        iPrintStatusListener.printerCallback(3);
                        break;
                    case 4:
                        str = "打印机高温";
                        iPrintStatusListener.printerCallback(4);
                        break;
                    case 5:
                        str = "连接打印机成功";
                        iPrintStatusListener.printerCallback(5);
                        break;
                    case 6:
                        str = "连接打印机失败";
                        iPrintStatusListener.printerCallback(6);
                        break;
                }
                Logger.logInfo(TAG, str);
            }
        });
    }


    public void printImg(byte[] img) {
        try {
            if (latticePrinter == null) {
                Logger.logError(TAG, "尚未初始化点阵打印sdk，请稍后再试");
            }
            //判断打印的内容是否为空。如果为空将不再进行打印操作
            if (img != null && img.length != 0) {
                // A null or empty image skips printing, but flush still runs below.
                latticePrinter.printImage(img, PrintFormat.Align.CENTER);
            }
            latticePrinter.flush();
        } catch (Exception e) {
            Logger.logError(TAG + " " + e.getMessage());
        }
    }

    /**
     * Text is printed before the image and both share one flush. imgURL is read as a file through
     * DeviceInfo.readFileBytes, and failures here are written only to ReaderLog.
     */
    public void printInfo(String info, String imgURL) {
        try {
            if (latticePrinter == null) {
                ReaderLog.writeLog(TAG + " 尚未初始化点阵打印sdk，请稍后再试");
                Logger.logError(TAG, "尚未初始化点阵打印sdk，请稍后再试");
            }
            if (info != null && info.length() != 0) {
                latticePrinter.printText(info, LatticePrinter.Font.SONG, LatticePrinter.Size.MEDIUM, LatticePrinter.Style.BOLD);
            }
            if (imgURL != null && imgURL.length() != 0) {
                byte[] imgBytes = DeviceInfo.readFileBytes(imgURL);
                latticePrinter.printImage(imgBytes, PrintFormat.Align.CENTER);
            }

            latticePrinter.flush();
        } catch (Exception e) {
            ReaderLog.writeLog(TAG + " " + e.getMessage());
        }
    }


    public void registerSimCard(Tag tag) {
        String[] techList = tag.getTechList();
        // Only tags whose first listed tech is IsoDep are accepted; any other tag is ignored
        // without notice. If connect fails, the exception is only printed, and ready() is still
        // called.
        if (techList[0].equals("android.nfc.tech.IsoDep")) { //判断检测到的卡的tech是否为IsoDep
            Logger.logInfo(TAG, "获取到卡对象");
            isoDep = IsoDep.get(tag);
            try {
                isoDep.connect();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (registerICCardLister != null)
                registerICCardLister.ready();
        }
    }

    public boolean writeSimCard(String simInfo, String mobileNo) {
        Logger.logInfo("写入IMSI:" + simInfo + ",smsNo:" + mobileNo);
        // Short-circuits, so the SMS centre number is written only after the IMSI write returns 1.
        // The method returns true only when both writes return 1.
        return writeIMSItoUnicom(simInfo) == 1 && writeMSGNumber(mobileNo, (byte) 0x00) == 1;
    }

    // 联通写ISMI
    private int writeIMSItoUnicom(String simInfo) {
        try {
            if (cardPowerOn() == false)
                return Integer.parseInt("-2");
            // Returns -2 when power-on fails, 0 on an exception, and otherwise the SimCardReader
            // result. Unlike writeMSGNumber, it has no finally block calling cardPowerOff.
            return new SimCardReader(this).writeImsiNoRi(simInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    // 写入短信中心号码
    public int writeMSGNumber(String str, byte ri) {
        try {
            if (cardPowerOn() == false)
                return Integer.parseInt("-2");
            return new SimCardReader(this).writeMsgNumberSimple(str, ri);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cardPowerOff();
        }
        return 0;
    }

    final String KEY_DETECT_FLAG = "detectFlag";
    final int DETECT_FLAG_PICC = 1;
    final int DETECT_FLAG_ICC = 2;
    /**
     * Restricts reader mode to NFC-A tags and skips the NDEF check. findICCard uses it with both
     * detect flags.
     */
    public static int READER_FLAGS = NfcAdapter.FLAG_READER_NFC_A | NfcAdapter.FLAG_READER_SKIP_NDEF_CHECK;
    private Bundle bundle = new Bundle();

    /**
     * If a stored isoDep is still connected, detection is skipped and ready() is called straight
     * away, returning true. Otherwise the result is whatever findICCard reports.
     */
    public boolean startCheckCard(NfcAdapter.ReaderCallback readerCallback) {
        boolean result = true;
        boolean hasCard = false;
        if (isoDep != null) {
            try {
                if (isoDep.isConnected()) {
                    Logger.logError(TAG, "有卡记录");
                    hasCard = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (!hasCard) {
            Logger.logError(TAG, "无卡记录");
            result = findICCard(readerCallback);
        } else {
            if (registerICCardLister != null)
                registerICCardLister.ready();
        }
        return result;
    }


    public IRegisterICCardLister registerICCardLister;
    public IWposRegisterIDLister registerIDLister;

    public void setRegisterIDLister(IWposRegisterIDLister registerIDLister) {
        this.registerIDLister = registerIDLister;
    }

    public void setRegisterICCardLister(IRegisterICCardLister registerICCardLister) {
        this.registerICCardLister = registerICCardLister;
    }

    public boolean isPos() {
        try {

            // Compares the upper-cased Build.MODEL against a fixed list of model names. Any
            // exception gives false.
            return  Build.MODEL.toUpperCase().equals("WPOS-3") || Build.MODEL.toUpperCase().equals("WPOS-TAB") || Build.MODEL.toUpperCase().equals("MSM8916_32") || Build.MODEL.toUpperCase().equals("WPOS-MINI") || Build.MODEL.toUpperCase().equals("MINI-SR236") || Build.MODEL.toUpperCase().equals("WPOS-3(4G)") || Build.MODEL.toUpperCase().equals("REALNAME_AUTHENTICATION_H1");
        } catch (Exception e) {
            Logger.logError(TAG, "not wanpos");
        }
        return false;
    }


    //读取sim卡ICCID
    public int readSimICCID(byte[] iccid) {
        // Returns 1 when CARDTYPE is "1" and 0 when it is "0", copying the ICCID bytes into the
        // caller's array first. It returns -1 when retCode is not "0" or on any exception. The
        // array must be at least as long as the ICCID: a 20-character ICCID needs 20 bytes, or
        // arraycopy throws and -1 is returned.
        int ret = -1;
        try {
            ICCardInfo cardInfo = readCardInfo();
            if (cardInfo.retCode.equals("0")) {
                if (cardInfo.CARDTYPE.equals("1")) {
                    byte[] b = cardInfo.ICCID.getBytes();
                    System.arraycopy(b, 0, iccid, 0, b.length);
                    ret = 1;
                } else if (cardInfo.CARDTYPE.equals("0")) {
                    byte[] b = cardInfo.ICCID.getBytes();
                    System.arraycopy(b, 0, iccid, 0, b.length);
                    ret = 0;
                }
            } else {
                ret = -1;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }




    public void setPrintStatusListener(IPrintStatusListener iPrintStatusListener) {
        this.iPrintStatusListener = iPrintStatusListener;
    }

    public String getPosEN() {
        String en = "";
        if (posInfo == null) return en;
        try {
            JSONObject jsonobject = new JSONObject(posInfo);
            // Reads the "en" key and strips every space. A missing key raises JSONException, which
            // leaves en as an empty string.
            en = jsonobject.get("en").toString().replace(" ", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return en;
    }


    /**
     * Return codes are "-1" when there is no reader, "-2" for an empty or null track, and "-3" on
     * any exception. Otherwise the raw track text is returned.
     */
    public String getBankCardInfo() {
        try {
            if (mMagneticReader == null) {
                return "-1";
            } else {
                //打开磁头，准备读取卡片数据
                String trackContent = mMagneticReader.readTrack();
                if (trackContent == null || trackContent.length() == 0) {
                    return "-2";
                }
                return trackContent;
            }
        } catch (Exception e) {
            return "-3";
        }
    }

    public String getDeviceId() {
        return DeviceInfo.getDeviceId2(_context);
    }

    public String queryUsimNo() {
        try {
            if (cardPowerOn() == false)
                return "-2";
            return new SimCardReader(this).queryUsimNumber();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cardPowerOff();
        }
        return "-1";
    }

    public ICCardInfo readCardInfo() {
        // CARDTYPE is "1" when the IMSI query returns "-1" and "0" otherwise. retCode and ICCID
        // come from the ICCID query alone. After an exception only retCode is set, so CARDTYPE and
        // ICCID keep their defaults.
        ICCardInfo ii = new ICCardInfo();
        try {
            if (cardPowerOn() == false) {
                ii.retCode = "-2";
                return ii;
            }
            SimCardReader simCardReader = new SimCardReader(this);
            String imsi = simCardReader.queryImsi();
            String iccid = simCardReader.queryUsimNumber();

            if ("-1".equalsIgnoreCase(imsi)) {
                ii.CARDTYPE = "1";
            } else {
                ii.CARDTYPE = "0";
            }

            if ("-1".equalsIgnoreCase(iccid)) {
                ii.retCode = ICCardInfo.RES_CARD_FAILED;
                ii.ICCID = "";
            } else {
                ii.retCode = ICCardInfo.RES_CARD_SUCCESS;
                ii.ICCID = iccid;
            }
        } catch (Exception e) {
            e.printStackTrace();
            ii.retCode = ICCardInfo.RES_CARD_FAILED;
        } finally {
            cardPowerOff();
        }
        return ii;
    }

    //wanpos implementation  CardChannel接口实现

    @Override
    public void cardPowerOff() {


    }

    @Override
    public boolean cardPowerOn() {
        // Connects only when not already connected. Connect exceptions are logged and fall
        // through, and the result is the connection state after the attempt.
        if (isoDep == null) return false;
        try {
            if (!isoDep.isConnected()) {
                isoDep.connect();
                if (isoDep.isConnected()) {
                    Logger.logInfo(TAG, "上电成功");
                }
            } else {
                Logger.logInfo(TAG, "上电成功");
            }
        } catch (Exception e) {
            Logger.logError(TAG, "cardPowerOn err", e);
        }
        Logger.logInfo(TAG, "tag : " + isoDep.isConnected());
        return isoDep.isConnected();
    }

    @Override
    public byte[] transmitCard(byte[] apdu) {
        byte[] res = null;
        try {
            // Returns null when the transceive fails, including when isoDep is null, because the
            // exception is caught. Callers must therefore handle a null response.
            res = isoDep.transceive(apdu);
            if (res != null)
                Logger.logInfo(TAG, "transmitCard res:" + HexUtils.toHexString(res, 0, 0, res.length));
            else
                Logger.logError(TAG, "transmitCard res null");
        } catch (Exception e) {
            Logger.logError(TAG, "transmitCard err", e);
        }
        return res;
    }

    //写卡
    public String writeMobileCard(String input) {
        if (cardPowerOn() == false)
            return "-2";
        // There is no try/finally here, so an exception from SimCardReader propagates to the
        // caller and skips cardPowerOff.
        String info = new SimCardReader(this).writeMobileCard(input);
        cardPowerOff();
        return info;
    }

    /********************************************
     *
     * 四川卡
     *
     * ******************************************
     **/


    public String writeMobileCardSicuan(String input){
        if (cardPowerOn() == false)
            return "-2";
        // Calls the same writeMobileCard as the method above, so both behave identically.
        String info = new SimCardReader(this).writeMobileCard(input);
        cardPowerOff();
        return info;
    }



    /********************************************
     *
     * 贵州卡
     *
     * *****************************************
     **/

    public String writeMobileCardGuizhou(String input) {
        if (cardPowerOn() == false)
            return "-2";
        // Differs from the two methods above only in calling writeMobileCardInfo.
        String info = new SimCardReader(this).writeMobileCardInfo(input);
        cardPowerOff();
        return info;
    }

    //写卡
    public String writeScaleCard(String option, String iccid, String imsi, String number) {
        try {
            if (cardPowerOn() == false)
                return "-2";
            // A result of "0" is returned as is. Otherwise the second field after splitting on
            // "||" is returned, so "1||abc" gives "abc". A result with no "||" or a null result
            // throws and ends in "-3".
            String str = new SimCardReader(this).insertCard(option, iccid, imsi, number);
                Logger.logInfo(TAG,str+"");
            if ("0".equals(str))
                return "0";

            return str.split("\\|\\|")[1];
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cardPowerOff();
        }
        return "-3";
    }

    public String readMobileCardInfo() {
        if (cardPowerOn() == false)
            return "-2";
        String info = new SimCardReader(this).readMobileCardInfo();
        cardPowerOff();
        return info;
    }

    public String readMobileCardAllInfo() {

        if (cardPowerOn() == false)
            return "-2";
        SimCardReader simCardReader = new SimCardReader(this);
        String info = simCardReader.readMobileCardAllInfo();


        // Falls back in order to the two alternative readers, each tried only while the previous
        // result is still "-1". If all three fail, "-1" is returned.
        if (info.equals("-1"))
            info = simCardReader.readMobileCardAllInfoXinjiang();

        if (info.equals("-1"))
            info = simCardReader.readMobileCardAllInfoLiaoning();

        cardPowerOff();
        return info;
    }

    public String readMobileICCardSN() {
        if (cardPowerOn() == false)
            return "-2";
        String info = new SimCardReader(this).readMobileCardSn();
        cardPowerOff();
        return info;
    }

    /**
     * Returns "-2" when power-on fails and "-1" on an exception.
     */
    public String readCardMSGNumber() {
        try {
            if (cardPowerOn() == false)
                return "-2";
            return new SimCardReader(this).readCardMsgNumber();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cardPowerOff();
        }
        return "-1";
    }

    public String readCardIMSI() {
        try {
            if (cardPowerOn() == false)
                return "-2";
            // Like readCardMSGNumber, it returns "-2" when power-on fails and "-1" on an
            // exception.
            return new SimCardReader(this).readCardImsi();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cardPowerOff();
        }
        return "-1";
    }

    public String readBankCardNum() {

        if (cardPowerOn() == false)
            return ICCardInfo.RES_CARD_FAILED;
        String strCardNo = new SimCardReader(this).readBankCardNum();
        cardPowerOff();
        return strCardNo;
    }
}
