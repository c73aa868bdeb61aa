/*
 * Reads and writes SIM-style cards through a card service that is reached by binding to an Android
 * service. bindService asks for the service by action and package. The ServiceConnection callback
 * then fetches the ICardService, records whether it is bound, and tells the registered lister it
 * is ready. SimCardReader sends APDUs through aidlService.exchange. Each public read or write
 * wraps one SimCardReader call between cardPowerOn and cardPowerOff. aidlService and bound are
 * written only by the connection callbacks, so startService or ensureConnected must have led to a
 * connection before any card operation can succeed.
 */
package sunrise.pos;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;

import com.renletro.icardreader.model.ICCardInfo;
import com.renletro.icardreader.tools.CardChannel;
import com.renletro.icardreader.tools.SimCardReader;
import com.renletro.reader.Logger;
import com.renletro.remote.ICardService;

import sunrise.wangpos.IRegisterICCardLister;

public class SmartPosAidlReader implements CardChannel {

    private static String logTag = "ShidaPosReader";
    private IRegisterICCardLister iccCardLister;

    /**
     * Null until onServiceConnected finds a local interface, and reset to null on disconnect.
     */
    private ICardService aidlService;
    private Context context;
    private ServiceConnection connection;
    private boolean bound;

    public SmartPosAidlReader(Context context) {
        this.context = context;
        this.connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // queryLocalInterface returns the interface only when the binder lives in this
                // process. For a remote binder it gives null, so bound stays false and ready is
                // not sent.
                aidlService = (ICardService) service.queryLocalInterface(ICardService.class.getName());
                bound = aidlService != null;
                if (bound && iccCardLister != null) {
                    iccCardLister.ready();
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Clearing these makes cardPowerOn return false, and makes ensureConnected bind
                // again, until the service reconnects.
                aidlService = null;
                bound = false;
            }
        };
    }

    /**
     * 上电
     */
    @Override
    public boolean cardPowerOn() {

        try {
            // Every power-on blocks the calling thread for 1000 ms before checking readiness, so
            // each read or write takes at least one second.
            Thread.sleep(1000);
            // Returns false when no service is connected or isReady is false. Any Throwable,
            // including a RemoteException, also gives false.
            return aidlService != null && aidlService.isReady();
        } catch (Throwable err) {
            err.printStackTrace();
            return false;
        }
    }

    /**
     * 下电
     */
    @Override
    public void cardPowerOff() {
        try {
            if (aidlService != null) {
                // Power-off here only calls isOnline and ignores its result. A RemoteException is
                // logged and swallowed.
                aidlService.isOnline();
            }
        } catch (RemoteException ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Result codes: 1 when CARDTYPE is "1", 0 when it is "0", -1 otherwise or on an exception,
     * including a returnValue too short for the ICCID bytes.
     */
    public int readIccid(byte[] returnValue) {
        try {
            ICCardInfo iccCardInfo = readCardInfo();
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
     * CARDTYPE comes from whether the IMSI query returns "-1", and retCode from the ICCID query.
     * The finally block powers off on every path, including the power-on failure.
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
            iccCardInfo.retCode = ICCardInfo.RES_CARD_FAILED;
            return iccCardInfo;
        } finally {
            cardPowerOff();
        }
    }

    public String writeValue(String param) {
        if (!cardPowerOn()) {
            return "-2";
        }
        SimCardReader cardReader = new SimCardReader(this);

        String result = cardReader.writeMobileCardInfo(param);
        cardPowerOff();

        return result;
    }

    public String readData(String param) {
        if (!cardPowerOn()) {
            return "-2";
        }

        SimCardReader cardReader = new SimCardReader(this);
        String result = cardReader.writeMobileCard(param);
        cardPowerOff();

        return result;
    }

    /**
     * The finally block also runs after the early -2 return. An exception gives 0 rather than the
     * success value 1.
     */
    public int writeIccData(String param, byte readType) {
        try {
            if (!cardPowerOn()) {
                return Integer.parseInt("-2");
            }

            SimCardReader cardReader = new SimCardReader(this);

            return cardReader.writeMsgNumberSimple(param, readType);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cardPowerOff();
        }
        return 0;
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
     * aidlService is not checked here. When it is null, the call throws a NullPointerException,
     * which is caught, and null is returned.
     */
    @Override
    public byte[] transmitCard(byte[] command) {
        byte[] result = null;
        try {
            result = aidlService.exchange(command);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;

    }

    public String readImsi() {
        if (!cardPowerOn()) {
            return "-2";
        }

        SimCardReader reader = new SimCardReader(this);
        String result = reader.readMobileCardSn();
        cardPowerOff();

        return result;
    }

    /**
     * Returns readMobileCardInfo's result, or "-2" when power-on fails.
     */
    public String readImei() {
        if (!cardPowerOn()) {
            return "-2";
        }
        SimCardReader reader = new SimCardReader(this);
        String result = reader.readMobileCardInfo();
        cardPowerOff();
        return result;
    }


    /**
     * This readSerial reads the bank card number and reports a power-on failure as RES_CARD_FAILED
     * instead of "-2".
     */
    public String readSerial() {
        String result;

        if (!cardPowerOn()) {
            result = ICCardInfo.RES_CARD_FAILED;
        } else {
            SimCardReader simCardReader = new SimCardReader(this);
            result = simCardReader.readBankCardNum();

            cardPowerOff();
        }
        return result;
    }

    public String readFirstValid() {
        String ret;
        if (!cardPowerOn()) {
            ret = "-2";
        } else {
            SimCardReader cardReader = new SimCardReader(this);
            // Tries three reads in order and stops at the first result other than "-1". The card
            // is powered off once after all attempts.
            ret = cardReader.readMobileCardAllInfo();
            if (ret.equals("-1")) {
                ret = cardReader.readMobileCardAllInfoXinjiang();
            }
            if (ret.equals("-1")) {
                ret = cardReader.readMobileCardAllInfoLiaoning();
            }
            cardPowerOff();
        }
        return ret;
    }

    /**
     * "-1" comes only from an exception. The finally block powers off even after the "-2" return.
     */
    public String readPrimary() {
        try {
            if (!cardPowerOn()) {
                return "-2";
            }
            SimCardReader cardReader = new SimCardReader(this);
            return cardReader.readCardImsi();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cardPowerOff();
        }
        return "-1";
    }

    public String readSecondary() {
        try {
            if (!cardPowerOn()) {
                return "-2";
            }
            SimCardReader cardReader = new SimCardReader(this);
            return cardReader.readCardMsgNumber();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cardPowerOff();
        }
        return "-1";
    }

    /**
     * @return 成功返回1
     */
    private int writeImsi(String imsi) {
        // Leaves the card powered, because there is no finally block. An exception returns 0.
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
     * Called from onServiceConnected and from ensureConnected. A lister set after the connection
     * arrives hears ready only through ensureConnected.
     */
    public void setIccCardLister(IRegisterICCardLister iccCardLister) {
        this.iccCardLister = iccCardLister;
    }


    private boolean bindService() {
        Intent intent = new Intent();
        intent.setAction("com.start.smartpos.AIDL_SERVICE").setPackage("com.start.smartpos");
        // Returns whether the bind request was accepted. The connection itself arrives later
        // through onServiceConnected.
        return context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    public boolean startService() {
        // The bind result is ignored, so this reports true even when the service package is not
        // installed.
        bindService();
        return true;
    }

    public boolean ensureConnected() {
        boolean result;
        // When already bound, ready fires right away on the calling thread. Otherwise the
        // bindService result is returned, and ready follows asynchronously once connected.
        if (bound) {
            if (iccCardLister != null) {
                iccCardLister.ready();
            }
            result = true;
        } else {
            result = bindService();
        }
        return result;
    }

    public void release() {
        // Only the lister is cleared. The service binding stays, so later connections no longer
        // notify anyone.
        iccCardLister = null;
    }


    public boolean isItePos() {
        // Manufacturer and model are joined with no separator before the comparison. For example,
        // "ite" plus "ps1000" becomes "ITEPS1000", which matches.
        return (Build.MANUFACTURER + Build.MODEL).toUpperCase().equals("ITEPS1000");
    }

    public boolean writeImsiAndSms(String imsi, String smsNumber) {
        String log = "\u5199\u5165IMSI:" + imsi + ",smsNo:" + smsNumber;
        Logger.logInfo(log);
        // writeIccData runs only when writeImsi returns exactly 1.
        return writeImsi(imsi) == 1 && writeIccData(smsNumber, (byte) 0) == 1;
    }

}
