/*
 * Adapts the device's IC card module to the CardChannel interface so that SimCardReader can drive
 * a SIM card in slot IC1 as a CPU card. connectDevice must succeed first: it sets up the shared
 * module manager only on a matching manufacturer, stores the device serial as the reader uid, and
 * caches the card module that the other calls use. Most public reads and writes power the card on,
 * build a SimCardReader over this object (which sends its APDUs back through transmitCard), then
 * power the card off. Failures come back as codes such as "-1", "-2" or "-3" rather than as
 * exceptions.
 */
package sunrise.newlandpos;

import android.content.Context;
import android.os.Build;

import com.newland.sunrizetech.id.SRModuleManage;
import com.newland.sunrizetech.id.spi.SRICCardModule;
import com.newland.sunrizetech.id.spi.SRICCardSlot;
import com.newland.sunrizetech.id.spi.SRICCardType;
import com.renletro.icardreader.model.ICCardInfo;
import com.renletro.icardreader.tools.CardChannel;
import com.renletro.icardreader.tools.SimCardReader;
import com.renletro.reader.Logger;
import com.renletro.reader.ReaderManager;

import sunrise.wangpos.IRegisterICCardLister;

public class NewLandPosCardReader implements CardChannel {
    final private static String TAG = "NewLandPosCardReader";
    final private static String DEVICENAME = "NEWLAND";
    /**
     * Static, so it is shared by every instance; it is set only by connectDevice and released by
     * disconnectDevice.
     */
    private static SRModuleManage deviceManager;
    /**
     * Null until connectDevice succeeds; before that, the power and transmit calls catch the
     * resulting exception, so power-on reports false and transmit returns null.
     */
    private SRICCardModule iCCardModule;
    private IRegisterICCardLister iRegisterICCardLister;

    /**
     * Returns -2 when power-on fails, SimCardReader's result otherwise, and keeps 0 if an
     * exception is thrown. It does not power the card off itself; in writeSimCard the following
     * writeMSGNumber call ends with a power-off.
     */
    private int writeIMSItoUnicom(String imsi) {
        int ret = 0;
        try {
            if (!cardPowerOn()) {
                ret = Integer.parseInt("-2");
            } else {
                SimCardReader simCardReader = new SimCardReader(this);
                ret = simCardReader.writeImsiNoRi(imsi);
            }
        } catch (Exception e) {
            Logger.logError(TAG, "writeIMSItoUnicom e", e);
        }
        return ret;
    }

    @Override
    public void cardPowerOff() {
        try {
            iCCardModule.powerOff(SRICCardSlot.IC1, SRICCardType.CPUCARD);
        } catch (Exception e) {
            Logger.logError(TAG, "cardPowerOff e", e);
        }
    }

    @Override
    public boolean cardPowerOn() {
        try {
            // Power-on counts as successful only when the module returns a non-empty ATR; a null
            // ATR, an empty ATR or an exception all give false.
            byte[] atr = iCCardModule.powerOn(SRICCardSlot.IC1, SRICCardType.CPUCARD);
            if (atr != null && atr.length > 0) {
                return true;
            }
        } catch (Exception e) {
            Logger.logError(TAG, "cardPowerOn e", e);
        }
        return false;
    }

    public boolean connectDevice(Context context) {
        boolean ret = false;
        try {
            // Uppercasing makes the match case-insensitive; on any other manufacturer the method
            // returns false without touching the module manager.
            String manufacturer = Build.MANUFACTURER.toUpperCase();
            if (manufacturer.equals(DEVICENAME)) {
                deviceManager = SRModuleManage.getInstance();
                deviceManager.init(context);
                String sn = deviceManager.getSRDeviceBasicModule().getSn();
                ReaderManager.getInstance().getConfig().setUid(sn);
                iCCardModule = deviceManager.getSRICCardModule();
                ret = true;
            }
        } catch (Throwable e) {
            Logger.logError(TAG, "not newlandpos", e);
        }
        return ret;
    }

    public void disconnectDevice() {
        try {
            // deviceManager is null if connectDevice never matched the device; the resulting
            // exception is caught and printed.
            deviceManager.destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void iRegisterICCardListerReady() {
        // Requires a listener set through setRegisterICCardLister first.
        iRegisterICCardLister.ready();
    }

    public String readBankCardNum() {
        // There is no try block here, so an exception from SimCardReader reaches the caller.
        String ret = ICCardInfo.RES_CARD_FAILED;
        if (!cardPowerOn()) {
            ret = ICCardInfo.RES_CARD_FAILED;
        } else {
            SimCardReader simCardReader = new SimCardReader(this);
            ret = simCardReader.readBankCardNum();
            cardPowerOff();
        }
        return ret;
    }

    public String readCardIMSI() {
        // "-1" remains if an exception is thrown and "-2" means power-on failed; the finally block
        // powers off in every case, including after a failed power-on.
        String ret = "-1";
        try {
            if (!cardPowerOn()) {
                ret = "-2";
            } else {
                SimCardReader simCardReader = new SimCardReader(this);
                ret = simCardReader.readCardImsi();
            }
        } catch (Exception e) {
            Logger.logError(TAG, "readCardIMSI e", e);
        } finally {
            cardPowerOff();
        }
        return ret;
    }

    /**
     * CARDTYPE is "1" when the IMSI query returns "-1" and "0" otherwise, and retCode reports
     * success only when an ICCID was read. For example, an IMSI of "-1" with a readable ICCID
     * gives CARDTYPE "1", a success code and the ICCID. If power-on fails, only retCode "-2" is
     * set and CARDTYPE and ICCID stay unset.
     */
    public ICCardInfo readCardInfo() {
        ICCardInfo ret = new ICCardInfo();
        try {
            if (!cardPowerOn()) {
                ret.retCode = "-2";
                return ret;
            }
            SimCardReader simCardReader = new SimCardReader(this);
            String imsi = simCardReader.queryImsi();
            String iccid = simCardReader.queryUsimNumber();
            if ("-1".equalsIgnoreCase(imsi)) {
                ret.CARDTYPE = "1";
            } else {
                ret.CARDTYPE = "0";
            }
            if ("-1".equalsIgnoreCase(iccid)) {
                ret.retCode = ICCardInfo.RES_CARD_FAILED;
                ret.ICCID = "";
            } else {
                ret.retCode = ICCardInfo.RES_CARD_SUCCESS;
                ret.ICCID = iccid;
            }
        } catch (Exception e) {
            ret.retCode = ICCardInfo.RES_CARD_FAILED;
            Logger.logError(TAG, "readCardInfo e", e);
        } finally {
            cardPowerOff();
        }
        return ret;
    }

    public String readCardMSGNumber() {
        String ret = "-1";
        try {
            if (!cardPowerOn()) {
                ret = "-2";
            } else {
                SimCardReader simCardReader = new SimCardReader(this);
                ret = simCardReader.readCardMsgNumber();
            }
        } catch (Exception e) {
            Logger.logError(TAG, "readCardMSGNumber e", e);
        } finally {
            cardPowerOff();
        }
        return ret;
    }


    public String readMobileCardAllInfo() {
        // "-2" means power-on failed; otherwise the three layouts are tried in order and the first
        // result other than "-1" is kept.
        String ret = "-2";
        if (!cardPowerOn()) {
            ret = "-2";
        } else {
            SimCardReader simCardReader = new SimCardReader(this);
            // fall back to the regional card layouts when the default read fails
            ret = simCardReader.readMobileCardAllInfo();
            if (ret.equals("-1")) {
                ret = simCardReader.readMobileCardAllInfoXinjiang();
            }
            if (ret.equals("-1")) {
                ret = simCardReader.readMobileCardAllInfoLiaoning();
            }
            cardPowerOff();

        }
        return ret;
    }

    public String readMobileCardInfo() {
        String ret = "-2";
        if (!cardPowerOn()) {
            ret = "-2";
        } else {
            SimCardReader simCardReader = new SimCardReader(this);
            ret = simCardReader.readMobileCardInfo();
            cardPowerOff();
        }
        return ret;
    }

    public String readMobileICCardSN() {
        String ret = "-2";
        if (!cardPowerOn()) {
            ret = "-2";
        } else {
            SimCardReader simCardReader = new SimCardReader(this);
            ret = simCardReader.readMobileCardSn();
            cardPowerOff();
        }
        return ret;
    }

    /**
     * Returns 1 when CARDTYPE is "1", 0 when it is "0", and -1 when retCode is not "0" or on any
     * exception. The ICCID bytes, in the platform charset, are copied into result from offset 0.
     * result must hold them: a 20-byte ICCID with a 16-byte array makes arraycopy throw before it
     * writes anything, so the method returns -1.
     */
    public int readSimICCID(byte[] result){
        int ret = 0;
        try {
            ICCardInfo info = readCardInfo();
            if(info.retCode.equals("0")){
                if (info.CARDTYPE.equals("1")) {
                    byte[] iccid = info.ICCID.getBytes();
                    System.arraycopy(iccid,0,result,0,iccid.length);
                    ret = 1;
                }else if(info.CARDTYPE.equals("0")){
                    ret = 0;
                    byte[] iccid = info.ICCID.getBytes();
                    System.arraycopy(iccid,0,result,0,iccid.length);
                }else{
                    ret = -1;
                }
            }else{
                ret = -1;
            }
        }catch (Exception e){
            ret = -1;
            Logger.logError(TAG,"readSimICCID e",e);
        }
        return ret;
    }




    public void setRegisterICCardLister(IRegisterICCardLister lister) {
        this.iRegisterICCardLister = lister;
    }

    @Override
    public byte[] transmitCard(byte[] apdu) {
        // Every APDU from SimCardReader passes through here; the return in finally yields the
        // response, or null after a logged failure.
        byte[] ret = null;
        try {
            ret = iCCardModule.transmit(SRICCardSlot.IC1, SRICCardType.CPUCARD, apdu);

        } catch (Exception e) {
            Logger.logError(TAG, "transmitCard e", e);
        } finally {
            return ret;
        }
    }

    /**
     * Returns -2 when power-on fails and 0 if an exception is thrown; the card is powered off in
     * every case.
     */
    public int writeMSGNumber(String MSGNumber, byte number) {
        int ret = 0;
        try {
            if (!cardPowerOn()) {
                ret = Integer.parseInt("-2");
            }else {
                SimCardReader simCardReader = new SimCardReader(this);
                ret = simCardReader.writeMsgNumberSimple(MSGNumber, number);
            }
        } catch (Exception e) {
            Logger.logError(TAG, "writeMSGNumber e", e);
        } finally {
            cardPowerOff();
        }
        return ret;
    }

    public String writeMobileCard(String parm) {
        String ret = "-2";
        if (!cardPowerOn()) {
            ret = "-2";
        } else {
            SimCardReader simCardReader = new SimCardReader(this);
            ret = simCardReader.writeMobileCard(parm);
            cardPowerOff();
        }
        return ret;
    }

    /**
     * Unlike writeMobileCard, this one calls SimCardReader.writeMobileCardInfo;
     * writeMobileCardSicuan calls the same writeMobileCard method as writeMobileCard.
     */
    public String writeMobileCardGuizhou(String parm) {
        String ret = "-2";
        if (!cardPowerOn()) {
            ret = "-2";
        } else {
            SimCardReader simCardReader = new SimCardReader(this);
            ret = simCardReader.writeMobileCardInfo(parm);
            cardPowerOff();
        }
        return ret;
    }

    public String writeMobileCardSicuan(String parm) {
        String ret = "-2";
        if (!cardPowerOn()) {
            ret = "-2";
        } else {
            SimCardReader simCardReader = new SimCardReader(this);
            ret = simCardReader.writeMobileCard(parm);
            cardPowerOff();
        }
        return ret;
    }



    /**
     * "-3" covers both a power-on failure and any exception. A null result, or a failure string
     * without "||", throws inside the else branch and so also ends as "-3". For example, "1||05"
     * returns "05".
     */
    public String writeScaleCard(String option, String iccid, String imsi, String number) {
        try {
            if (!cardPowerOn()) {
                return "-3";
            }else {
                SimCardReader simCardReader = new SimCardReader(this);
                String result = simCardReader.insertCard(option, iccid, imsi, number);
                Logger.logInfo("DEBUG", "" + result);
                if ("0".equals(result)) {
                    return "0";
                } else {
                    // a failed result carries its code after "||"
                    return result.split("\\|\\|")[1];
                }
            }
        } catch (Exception e) {
            Logger.logError(TAG, "writeScaleCard e", e);
        } finally {
            cardPowerOff();
        }
        return "-3";
    }

    /**
     * True only when both the IMSI write and the SMS number write return 1; the second write is
     * skipped if the first one fails.
     */
    public boolean writeSimCard(String imsi, String smsNo){
        boolean ret = false;
        Logger.logInfo("写入IMSI:" + imsi + "," + "smsNo:" + smsNo);
        if (writeIMSItoUnicom(imsi) == 1) {
            if (writeMSGNumber(smsNo, (byte) 0) == 1) {
                ret = true;
            }
        }
        return ret;
    }


}
