/*
 * Drives an inserted contact CPU card through a terminal SDK and serves as the CardChannel that
 * SimCardReader sends its APDUs through. searchCard logs into the device service and waits; on
 * insertion the listener obtains the "CPU" driver, applies the power-up mode and voltage, keeps it
 * in cpuDriver and calls the registered listener's ready. After that, each read or write method
 * powers the card up, runs one SimCardReader operation whose commands come back through
 * transmitCard, and powers it down. cpuDriver is null until an insertion has been handled, so
 * searchCard and ready must come first. Most methods return "-2" when power-up fails.
 */
package sunrise.liandipos;

import android.content.Context;

import com.landicorp.android.eptapi.DeviceService;
import com.landicorp.android.eptapi.card.InsertCpuCardDriver;
import com.landicorp.android.eptapi.card.InsertDriver;
import com.landicorp.android.eptapi.device.InsertCardReader;
import com.landicorp.android.eptapi.exception.ReloginException;
import com.landicorp.android.eptapi.exception.RequestException;
import com.landicorp.android.eptapi.exception.ServiceOccupiedException;
import com.landicorp.android.eptapi.exception.UnsupportMultiProcess;
import com.landicorp.android.eptapi.utils.BytesBuffer;
import com.landicorp.android.eptapi.utils.IntegerBuffer;
import com.renletro.icardreader.model.ICCardInfo;
import com.renletro.icardreader.tools.CardChannel;
import com.renletro.icardreader.tools.SimCardReader;
import com.renletro.reader.Logger;

import sunrise.wangpos.IRegisterICCardLister;

public class LianDiPosCardReader implements CardChannel {


    /**
     * Power-up voltage and mode are static, shared by all instances and applied on every
     * insertion.
     */
    private static int powerupVol = 2;
    private static int powerupMode = 6;
    private InsertCpuCardDriver cpuDriver;

    private IRegisterICCardLister iRegisterICCardLister;


    /**
     * The freshly created driver is replaced at once by the cast argument, so cpuDriver ends up
     * being the SDK's driver for the inserted card.
     */
    private void executeAsCpuCard(InsertDriver driver) throws RequestException {
        cpuDriver = new InsertCpuCardDriver();
        cpuDriver = (InsertCpuCardDriver) driver;

        cpuDriver.setPowerupMode(powerupMode);
        cpuDriver.setPowerupVoltage(powerupVol);

    }

    /**
     * Returns -2 when power-up fails, otherwise the SimCardReader code, which writeSimCard treats
     * as success only when it is 1. The card is left powered here; in writeSimCard the following
     * writeMSGNumber call powers it down.
     */
    private int writeIMSItoUnicom(String IMSI) {
        int ret = 0;
        try {
            boolean powerOn = cardPowerOn();
            if (!powerOn) {
                return Integer.parseInt("-2");
            }
            SimCardReader simcard = new SimCardReader(this);
            ret = simcard.writeImsiNoRi(IMSI);
            return ret;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }


    /**
     * Exceptions are only printed, including the NullPointerException when no card has been
     * prepared yet.
     */
    @Override
    public void cardPowerOff() {
        try {
            cpuDriver.powerdown();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The ATR buffers are filled but not read; only success matters. Only a RequestException
     * becomes false, and any other exception, such as a null cpuDriver, reaches the caller.
     */
    @Override
    public boolean cardPowerOn() {

        boolean flag = false;
        BytesBuffer buffer = new BytesBuffer();
        IntegerBuffer atrLenBuf = new IntegerBuffer();
        try {

            cpuDriver.powerup(buffer, atrLenBuf);
            flag = true;
        } catch (RequestException e) {
            e.printStackTrace();
            flag = false;
        }
        return flag;
    }


    /**
     * Power-up failure returns RES_CARD_FAILED rather than the "-2" most other readers use;
     * power-down runs only after a successful power-up.
     */
    public String readBankCardNum() {

        String res;
        boolean powerOn = cardPowerOn();
        if (!powerOn) {
            res = ICCardInfo.RES_CARD_FAILED;
        } else {
            SimCardReader simcard = new SimCardReader(this);
            res = simcard.readBankCardNum();
            cardPowerOff();
        }
        return res;
    }

    /**
     * The finally block powers down on every path, including the power-up failure and after the
     * IMSI has been read; "-1" means SimCardReader threw.
     */
    public String readCardIMSI() {

        try {
            boolean powerOn = cardPowerOn();
            if (!powerOn) {
                return Integer.parseInt("-2") + "";
            }
            SimCardReader simcard = new SimCardReader(this);
            return simcard.readCardImsi();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cardPowerOff();
        }
        return Integer.parseInt("-1") + "";
    }

    /**
     * CARDTYPE is "1" when the IMSI query returns "-1" and "0" otherwise; retCode depends only on
     * the ICCID query. Example: IMSI "-1" and ICCID "8986..." give CARDTYPE "1", success and that
     * ICCID. Power-up failure gives "-2", and an exception gives RES_CARD_FAILED.
     */
    public ICCardInfo readCardInfo() {

        ICCardInfo iccCardInfo = new ICCardInfo();
        try {
            boolean powerOn = cardPowerOn();

            if (!powerOn) {
                iccCardInfo.retCode = "-2";
                return iccCardInfo;
            }
            SimCardReader simcard = new SimCardReader(this);

            String retimsi = simcard.queryImsi();
            String retimccid = simcard.queryUsimNumber();
            if ("-1".equalsIgnoreCase(retimsi)) {
                iccCardInfo.CARDTYPE = "1";
            } else {
                iccCardInfo.CARDTYPE = "0";
            }
            if ("-1".equalsIgnoreCase(retimccid)) {
                iccCardInfo.retCode = ICCardInfo.RES_CARD_FAILED;
                iccCardInfo.ICCID = "";
            } else {
                iccCardInfo.retCode = ICCardInfo.RES_CARD_SUCCESS;
                iccCardInfo.ICCID = retimccid;
            }
            return iccCardInfo;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cardPowerOff();
        }
        iccCardInfo.retCode = ICCardInfo.RES_CARD_FAILED;
        return iccCardInfo;
    }

    public String readCardMSGNumber() {

        try {
            boolean powerOn = cardPowerOn();
            if (!powerOn) {
                return Integer.parseInt("-2") + "";
            }
            SimCardReader simcard = new SimCardReader(this);
            return simcard.readCardMsgNumber();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cardPowerOff();
        }
        return Integer.parseInt("-1") + "";
    }

    /**
     * Tries the general layout first, then the Xinjiang and Liaoning variants, each only while the
     * result is still "-1".
     */
    public String readMobileCardAllInfo() {
        String res;
        boolean powerOn = cardPowerOn();
        if (!powerOn) {
            return "-2";
        }
        SimCardReader simcard = new SimCardReader(this);
        //普通版
        res = simcard.readMobileCardAllInfo();

        if (res.equals("-1")) {
            res = simcard.readMobileCardAllInfoXinjiang();//新疆
        }
        if (res.equals("-1")) {
            res = simcard.readMobileCardAllInfoLiaoning();//辽宁
        }
        cardPowerOff();
        return res;

    }

    public String readMobileCardInfo() {
        String res;
        boolean powerOn = cardPowerOn();
        if (!powerOn) {
            return "-2";
        }
        SimCardReader simcard = new SimCardReader(this);
        res = simcard.readMobileCardInfo();

        cardPowerOff();
        return res;
    }

    public String readMobileICCardSN() {
        String res = "-2";
        if (!cardPowerOn()) {
            return res;
        } else {
            SimCardReader simcard = new SimCardReader(this);
            res = simcard.readMobileCardSn();
            cardPowerOff();
            return res;
        }
    }

    /**
     * Copies the ICCID's default-charset bytes into the caller's array and returns the card type
     * as 1 or 0; any other outcome, including an array too short for the copy, returns -1.
     */
    public int readSimICCID(byte[] icIcid) {
        try {

            ICCardInfo iccInfo = readCardInfo();
            if (iccInfo.retCode.equals("0")) {
                if (iccInfo.CARDTYPE.equals("1")) {
                    byte[] buf = iccInfo.ICCID.getBytes();
                    System.arraycopy(buf, 0, icIcid, 0, buf.length);
                    return 1;
                } else if (iccInfo.CARDTYPE.equals("0")) {
                    byte[] buf = iccInfo.ICCID.getBytes();
                    System.arraycopy(buf, 0, icIcid, 0, buf.length);
                    return 0;
                }
            }

            return -1;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * The listener must be set beforehand, since onCardInsert calls ready on it. onFail and
     * onCrash are empty, so failures send no signal to the listener.
     */
    public void searchCard(Context context) {

        try {
            InsertCardReader.OnSearchListener listener = new InsertCardReader.OnSearchListener() {
                @Override
                public void onFail(int errentInfo) {

                }

                @Override
                public void onCardInsert() {
                    try {
                        InsertDriver cardDriver = getReader().getDriver("CPU");
                        executeAsCpuCard(cardDriver);
                        iRegisterICCardLister.ready();
                    } catch (RequestException e) {
                        e.printStackTrace();
                        stopSearch();
                    }
                }

                @Override
                public void onCrash() {

                }
            };
            // Logs into the device service before searching; a RequestException stops the search,
            // while the other SDK exceptions are only printed.
            DeviceService.login(context);
            InsertCardReader.getInstance().searchCard(listener);

        } catch (RequestException e) {
            e.printStackTrace();
            stopSearch();
        } catch (ServiceOccupiedException e) {
            e.printStackTrace();
        } catch (ReloginException e) {
            e.printStackTrace();
        } catch (UnsupportMultiProcess unsupportMultiProcess) {
            unsupportMultiProcess.printStackTrace();
        }
    }

    /**
     * 设置监听对象（用来通知ready状态）
     */
    public void setRegisterICCardLister(IRegisterICCardLister listener) {
        this.iRegisterICCardLister = listener;
    }

    public void stopSearch() {
        try {
            InsertCardReader.getInstance().stopSearch();

        } catch (RequestException e) {
            e.printStackTrace();
        }
    }

    /**
     * Exchanges one APDU with the prepared driver; a RequestException stops the card search and
     * returns null to SimCardReader.
     */
    @Override
    public byte[] transmitCard(byte[] command) {

        byte[] ret = null;
        try {
            BytesBuffer responseApduBuf = new BytesBuffer();
            cpuDriver.exchangeApdu(command, responseApduBuf);
            ret = responseApduBuf.getData();
        } catch (RequestException e) {
            stopSearch();
        }
        return ret;
    }


    /**
     * Returns -2 on power-up failure, the SimCardReader code on success, or 0 if an exception
     * occurs before that code is set; the finally block always powers down.
     */
    public int writeMSGNumber(String MSGNumber, byte type) {

        int ret = 0;
        try {
            boolean powerOn = cardPowerOn();
            if (!powerOn) {
                return Integer.parseInt("-2");
            }
            SimCardReader simcard = new SimCardReader(this);
            ret = simcard.writeMsgNumberSimple(MSGNumber, type);
            return ret;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cardPowerOff();
        }
        return ret;
    }

    public String writeMobileCard(String value) {

        String ret;
        boolean powerOn = cardPowerOn();
        if (!powerOn) {
            return "-2";
        }
        SimCardReader simcard = new SimCardReader(this);
        ret = simcard.writeMobileCard(value);
        cardPowerOff();
        return ret;

    }

    /**
     * Unlike writeMobileCard and writeMobileCardSicuan, this writes through writeMobileCardInfo.
     */
    public String writeMobileCardGuizhou(String value) {

        String ret;
        boolean powerOn = cardPowerOn();
        if (!powerOn) {
            return "-2";
        }
        SimCardReader simcard = new SimCardReader(this);
        ret = simcard.writeMobileCardInfo(value);
        cardPowerOff();
        return ret;

    }

    public String writeMobileCardSicuan(String value) {

        String ret;
        boolean powerOn = cardPowerOn();
        if (!powerOn) {
            return "-2";
        }
        SimCardReader simcard = new SimCardReader(this);
        ret = simcard.writeMobileCard(value);
        cardPowerOff();
        return ret;

    }

    /**
     * Returns "-3" on power-up failure or exception, and "0" as is. Any other result yields its
     * second "||" field, e.g. "1||card exists" gives "card exists"; a result without "||" throws
     * and so becomes "-3".
     */
    public String writeScaleCard(String CardID, String CorpID, String PackageID, String StoreID) {
        try {
            boolean powerOn = cardPowerOn();
            if (!powerOn) {
                return "-3";
            }
            SimCardReader simcard = new SimCardReader(this);
            String result = simcard.insertCard(CardID, CorpID, PackageID, StoreID);
            if ("0".equals(result)) {
                result = "0";
            } else {
                result = result.split("\\|\\|")[1];
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cardPowerOff();

        }
        return "-3";
    }


    /**
     * The message number is written only if the IMSI write returned 1, because && short-circuits;
     * both must return 1 for true.
     */
    public boolean writeSimCard(String IMSI, String MSGNO) {

        Logger.logInfo("写入IMSI:" + IMSI + ",smsNo:" + MSGNO);
        return writeIMSItoUnicom(IMSI) == 1 && writeMSGNumber(MSGNO, (byte) 0) == 1;
    }

}
