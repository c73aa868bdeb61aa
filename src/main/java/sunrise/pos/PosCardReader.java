/*
 * Reads and writes SIM-style cards through the platform PosCardManager. startDetect gets the
 * manager, opens it, registers eventListener and starts card detection. Each read or write method
 * follows the same steps: power the card on with resetCard, build a SimCardReader over this
 * object, run one query, then remove the card. SimCardReader sends its APDUs back through
 * transmitCard. Every method shares the cardManager field, which only startDetect sets, so
 * startDetect must succeed before any power, read or write call.
 */
package sunrise.pos;

import android.os.Build;
import android.os.Bundle;

import com.pos.sdk.card.PosCardManager;
import com.pos.sdk.utils.PosByteArray;
import com.renletro.icardreader.model.ICCardInfo;
import com.renletro.icardreader.tools.CardChannel;
import com.renletro.icardreader.tools.SimCardReader;
import com.renletro.reader.Logger;

import sunrise.wangpos.IRegisterICCardLister;

public class PosCardReader implements CardChannel {

    /**
     * Public so the caller can set it before startDetect. The same instance is later passed to
     * unregisterListener, so replacing it between startDetect and closeReader leaves the first
     * listener registered.
     */
    public PosCardManager.EventListener eventListener;

    private PosCardManager cardManager;


    private String logTag;

    private IRegisterICCardLister iccCardLister;

    /**
     * 开始探测读卡器
     */
    public boolean startDetect() {
        try {
            // getDefault can return null; in that case the method falls through and returns false
            // without opening anything.
            this.cardManager = PosCardManager.getDefault();

            if (cardManager != null) {
                // Closing first means a repeated startDetect unregisters the earlier listener and
                // closes the manager before reopening it.
                closeReader();
                int ret = cardManager.open(1, null);
                // open reports success as 0. Any other code returns false, and no listener is
                // registered.
                if (ret == 0) {
                    cardManager.registerListener(eventListener);
                    Bundle param = new Bundle();
                    param.putInt("picccard-mode", 1);
                    // Detection runs with picccard-mode 1 and a timeout of 5*60*1000 = 300000 ms,
                    // which is five minutes.
                    cardManager.detectCard(param, 5*60*1000);
                    return true;
                } else {
                    return false;
                }
            }
            return false;

        } catch (ExceptionInInitializerError e) {
            e.printStackTrace();
            Logger.logDebug(logTag, "not shengben_pos");
            return false;
        } catch (NoClassDefFoundError e) {
            Logger.logDebug(logTag, "no shengben_pos");
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } catch (Throwable e) {
            return false;
        }

    }

    /**
     * 关闭读卡器
     */
    public void closeReader() {
        if (cardManager != null) {
            cardManager.unregisterListener(eventListener);
            cardManager.close();
        }
    }

    /**
     * 读卡器下电
     */
    @Override
    public void cardPowerOff() {
        Bundle param = new Bundle();
        param.putString("picccard-mode", "h");
        // removeCard gets the same key that startDetect uses, but here with a String value. This
        // throws NullPointerException if startDetect never set cardManager.
        cardManager.removeCard(param);

    }


    /**
     * 读卡器上电
     */
    @Override
    public boolean cardPowerOn() {
        // A resetCard result of 0 counts as powered on. Every read and write method returns "-2"
        // (or -2) when this gives false.
        return cardManager.resetCard() == 0;
    }


    /**
     * This method leaves the card powered. In writeImsiAndSms, writeIccData runs next and powers
     * the card on again, then off in its finally. An exception returns 0, which writeImsiAndSms
     * treats as failure because it expects 1.
     */
    private int writeImsi(String imsi) {
        try {
            if (!cardPowerOn()) {
                return Integer.parseInt("-2");
            }
            SimCardReader reader = new SimCardReader(this);
            return reader.writeImsiNoRi(imsi);

        } catch (Exception e) {
            e.printStackTrace();

        }

        return 0;
    }


    /**
     * Returns 1 when CARDTYPE is "1", 0 when it is "0", and -1 otherwise. The ICCID bytes (default
     * charset) are copied to offset 0 of returnValue. A buffer shorter than the ICCID makes
     * arraycopy throw, which is caught and gives -1.
     */
    public int readIccid(byte[] returnValue) {
        try {
            ICCardInfo iccCardInfo = readCardInfo();
            // retCode must be exactly "0". A power-on failure sets "-2" and therefore ends in -1.
            if (iccCardInfo.retCode.equals("0")) {
                if (iccCardInfo.CARDTYPE.equals("1")) {
                    byte[] b = iccCardInfo.ICCID.getBytes();
                    System.arraycopy(b, 0, returnValue, 0, b.length);
                    return 1;
                } else if (iccCardInfo.CARDTYPE.equals("0")) {
                    byte[] b = iccCardInfo.ICCID.getBytes();
                    System.arraycopy(b, 0, returnValue, 0, b.length);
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
     * The finally block powers the card off on every path, including the early return when
     * power-on fails.
     */
    public ICCardInfo readCardInfo() {
        ICCardInfo iccCardInfo = new ICCardInfo();
        try {
            if (!cardPowerOn()) {
                iccCardInfo.retCode = "-2";
                return iccCardInfo;
            }
            SimCardReader reader = new SimCardReader(this);
            String imsi = reader.queryImsi();
            String iccid = reader.queryUsimNumber();
            // queryImsi returning "-1" marks CARDTYPE "1"; any other IMSI marks "0". The ICCID
            // query alone decides retCode.
            if ("-1".equalsIgnoreCase(imsi)) {
                iccCardInfo.CARDTYPE = "1";
            } else {
                iccCardInfo.CARDTYPE = "0";
            }
            if ("-1".equalsIgnoreCase(iccid)) {
                iccCardInfo.retCode = ICCardInfo.RES_CARD_FAILED;
                iccCardInfo.ICCID = "";
            } else {
                iccCardInfo.retCode = ICCardInfo.RES_CARD_SUCCESS;
                iccCardInfo.ICCID = iccid;
            }
            return iccCardInfo;
        } catch (Exception e) {
            e.printStackTrace();
            // On an exception only retCode is set, so CARDTYPE and ICCID keep whatever defaults
            // ICCardInfo gives them.
            iccCardInfo.retCode = ICCardInfo.RES_CARD_FAILED;
            return iccCardInfo;
        } finally {
            cardPowerOff();
        }
    }


    public String readImsi() {
        if (!cardPowerOn()) {
            return "-2";
        }

        SimCardReader reader = new SimCardReader(this);
        // Returns whatever readMobileCardSn gives. The card is powered off only after the call
        // returns normally.
        String result = reader.readMobileCardSn();
        cardPowerOff();

        return result;
    }




    public String readSerial() {
        if (!cardPowerOn()) {
            return "-2";
        }

        SimCardReader reader = new SimCardReader(this);
        String result = reader.readMobileCardInfo();

        cardPowerOff();

        return result;
    }


    /**
     * Unlike the other readers, a power-on failure here returns ICCardInfo.RES_CARD_FAILED instead
     * of "-2".
     */
    public String readBankCardNum() {
        String result;

        if (!cardPowerOn()) {
            result = ICCardInfo.RES_CARD_FAILED;
        } else {
            SimCardReader reader = new SimCardReader(this);
            result = reader.readBankCardNum();

            cardPowerOff();
        }
        return result;
    }


    public String readFirstValid() {
        String ret;
        if (!cardPowerOn()) {
            ret = "-2";
        } else {
            SimCardReader reader = new SimCardReader(this);
            // The three reads are tried in order, and each later one runs only while ret is still
            // "-1". If readMobileCardAllInfo returns "-1" and readMobileCardAllInfoXinjiang
            // returns a value, the Liaoning read is skipped.
            ret = reader.readMobileCardAllInfo();
            if (ret.equals("-1")) {
                ret = reader.readMobileCardAllInfoXinjiang();
            }
            if (ret.equals("-1")) {
                ret = reader.readMobileCardAllInfoLiaoning();
            }
            cardPowerOff();
        }

        return ret;
    }



    /**
     * @return 成功返回1
     */
    public int writeIccData(String imsi, byte readType) {
        try {
            if (!cardPowerOn()) {
                return Integer.parseInt("-2");
            }

            SimCardReader reader = new SimCardReader(this);
            int result = reader.writeMsgNumberSimple(imsi, readType);

            return result;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Powers off even after the early -2 return. An exception falls through to return 0.
            cardPowerOff();
        }

        return 0;
    }


    /**
     * Passes param to writeMobileCard and returns its string unchanged.
     */
    public String readData(String param) {
        if (!cardPowerOn()) {
            return "-2";
        }
        SimCardReader reader = new SimCardReader(this);
        String ret = reader.writeMobileCard(param);
        cardPowerOff();
        return ret;
    }


    public String readField(String param) {
        if (!cardPowerOn()) {
            return "-2";
        }
        SimCardReader reader = new SimCardReader(this);
        String ret = reader.writeMobileCard(param);
        cardPowerOff();
        return ret;
    }

    /**
     * Passes param to writeMobileCardInfo; the power-on and power-off steps match readData.
     */
    public String writeValue(String param) {
        if (!cardPowerOn()) {
            return "-2";
        }
        SimCardReader reader = new SimCardReader(this);
        String ret = reader.writeMobileCardInfo(param);
        cardPowerOff();
        return ret;
    }

    public boolean writeImsiAndSms(String imsi, String smsNumber) {
        String log = "\u5199\u5165IMSI:" + imsi + ",smsNo:" + smsNumber;
        Logger.logInfo(log);
        // The && short-circuits, so the SMS number is written (with readType 0) only when
        // writeImsi returns exactly 1. The log line contains both values.
        return writeImsi(imsi) == 1 && writeIccData(smsNumber, (byte) 0) == 1;
    }


    /**
     * "-1" is returned only when readCardImsi throws; otherwise its own result is returned. The
     * card is powered off in both cases.
     */
    public String readPrimary() {
        try {
            if (!cardPowerOn()) {
                return "-2";
            }

            SimCardReader reader = new SimCardReader(this);
            String imsi = reader.readCardImsi();

            return imsi;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cardPowerOff();
        }


        return "-1";
    }

    /**
     * Same pattern as readPrimary, using readCardMsgNumber.
     */
    public String readSecondary() {
        try {
            if (!cardPowerOn()) {
                return "-2";
            }

            SimCardReader reader = new SimCardReader(this);
            String sms = reader.readCardMsgNumber();

            return sms;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cardPowerOff();
        }


        return "-1";
    }

    /**
     * Returns null when cardManager is null or the exchange throws. If status.buffer is null while
     * data is present, the length access throws before result is assigned, so null is returned.
     */
    @Override
    public byte[] transmitCard(byte[] command) {
        byte[] result = null;
        try {
            if (cardManager != null) {
                PosByteArray recvCmdBuf = new PosByteArray();
                PosByteArray status = new PosByteArray();

                cardManager.transmitApduToCard(command, command.length, recvCmdBuf, status);
                if (recvCmdBuf.buffer != null) {
                    // The response data comes first, then the status bytes. For example, 2 data
                    // bytes plus 2 status bytes give a 4-byte array with the status in slots 2 and
                    // 3.
                    result = new byte[recvCmdBuf.buffer.length + status.buffer.length];

                    System.arraycopy(recvCmdBuf.buffer, 0, result, 0, recvCmdBuf.buffer.length);
                    System.arraycopy(status.buffer, 0, result, recvCmdBuf.buffer.length, status.buffer.length);
                } else {
                    // With no response data, only the status bytes are returned.
                    result = status.buffer;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable e) {
            // 忽略其他错误
        }
        return result;
    }

    public void setIccCardLister(IRegisterICCardLister iccCardLister) {
        this.iccCardLister = iccCardLister;
    }

    public boolean isP2000() {
        // Case-insensitive match on Build.MODEL against "P2000" or "P2000L" only.
        return Build.MODEL.toString().equalsIgnoreCase("P2000") || Build.MODEL.toString().equalsIgnoreCase("P2000L");
    }
}
