/*
 * Acts as both a contact-card channel and a dual reader. SIM reads and writes go through
 * SmartCardReader, and ID-card detection goes through NfcUtil. The constructor creates
 * smartCardReader and tpsHelper only on a TPS900 model, while nfcUtil comes only from init on
 * TPS537, D2 or F2. findICCard opens the reader in an AsyncTask and tells the lister it is ready.
 * findIDCard polls on its own thread until an ID card appears or stopFindIDCard clears the shared
 * volatile searching flag. Each card operation calls prepare(0, 0), then iccPowerOn, runs one
 * SimCardReader query, and ends with iccPowerOff.
 */
package sunrise.pos;

import android.content.Context;
import android.nfc.NfcAdapter;
import android.os.AsyncTask;
import android.os.Build;

import com.renletro.icardreader.model.ICCardInfo;
import com.renletro.icardreader.tools.CardChannel;
import com.renletro.icardreader.tools.SimCardReader;
import com.renletro.reader.DeviceInfo;
import com.renletro.reader.Logger;
import com.renletro.reader.pos.IPOSCardReader;
import com.telpo.nfc.CardTypeEnum;
import com.telpo.nfc.NfcUtil;
import com.telpo.nfc.SelectCardReturn;
import com.telpo.tps550.api.TelpoException;
import com.telpo.tps550.api.reader.SmartCardReader;

import sunrise.wangpos.IRegisterICCardLister;

/**
 * 天波pos
 */
public class TpsCardReader implements CardChannel, IPOSCardReader {
    /**
     * Volatile so that stopFindIDCard, running on another thread, is seen by the polling loop.
     */
    private volatile boolean searching = false;


    /**
     * Stays null when the model is not TPS900 or construction threw. In that case every power,
     * transmit and open call fails.
     */
    private SmartCardReader smartCardReader;
    /**
     * Null until init runs on a matching device. findIDCard, transceive and stopFindIDCard all
     * need it.
     */
    private NfcUtil nfcUtil;
    private IRegisterICCardLister iccCardLister;

    private Thread searchThread;
    private NfcAdapter.ReaderCallback readerCallback;
    private TpsPowerHelper tpsHelper;
    private Context context;

    public TpsCardReader(Context ct) {
        this.context = ct;
        if (isTpsModel()) {
            // A missing native library (UnsatisfiedLinkError), missing classes, or any other
            // Throwable is only logged. The object is still constructed with null helpers.
            try {
                smartCardReader = new SmartCardReader(context);
                tpsHelper = new TpsPowerHelper(context);
            } catch (UnsatisfiedLinkError err) {
                Logger.logDebug("TPSPOSReader", err.getMessage());
            } catch (NoClassDefFoundError err) {
                Logger.logDebug("TPSPOSReader", err.getMessage());
            } catch (Throwable err) {
                Logger.logDebug("TPSPOSReader", err.getMessage());
            }

        }
    }

    @Override
    public void cardPowerOff() {
        smartCardReader.iccPowerOff();
    }

    @Override
    public boolean cardPowerOn() {
        try {
            // prepare(0, 0) runs before every power-on. A TelpoException returns false before
            // iccPowerOn is tried.
            tpsHelper.prepare(0, 0);
        } catch (TelpoException e) {
            e.printStackTrace();
            return false;
        }
        return smartCardReader.iccPowerOn();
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
     * @return 成功返回1
     */
    public int writeIccData(String smsNo, byte readType) {
        try {
            if (!cardPowerOn()) {
                return Integer.parseInt("-2");
            }

            SimCardReader reader = new SimCardReader(this);
            return reader.writeMsgNumberSimple(smsNo, readType);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Powers off on every path, including the early -2 return. An exception returns 0.
            cardPowerOff();
        }
        return 0;
    }

    public String readData(String param) {
        if (!cardPowerOn()) {
            return "-2";
        }

        SimCardReader reader = new SimCardReader(this);
        String ret = reader.writeMobileCard(param);
        cardPowerOff();
        return ret;
    }

    /**
     * OpenReaderTask reads this to send ready, and stopFindICCard clears it.
     */
    public void setIccCardLister(IRegisterICCardLister iccCardLister) {
        this.iccCardLister = iccCardLister;
    }

    public boolean openReader() {
        // Returns true before the reader has opened. The real outcome is reported later, through
        // the lister's ready or a log line.
        new OpenReaderTask().execute();
        return true;
    }

    public boolean writeImsiAndSms(String imsi, String smsNumber) {
        String log = "\u5199\u5165IMSI:" + imsi + ",smsNo:" + smsNumber;
        Logger.logInfo(log);
        // The SMS number is written only when writeImsi returns exactly 1.
        return writeImsi(imsi) == 1 && writeIccData(smsNumber, (byte) 0) == 1;
    }

    public byte[] sendApdu(byte[] apdu) {
        Logger.logInfo("TPSPOSReader", "sendAPDU2IC");
        // Every APDU from SimCardReader ends up here through transmitCard and is logged once per
        // call.
        return smartCardReader.transmit(apdu);
    }

    /**
     * 1 for CARDTYPE "1", 0 for "0", -1 otherwise. The ICCID bytes are copied to offset 0, so
     * returnValue must be at least that long or the exception yields -1.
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

    public String readField(String param) {
        if (!cardPowerOn()) {
            return "-2";
        }
        SimCardReader reader = new SimCardReader(this);
        String ret = reader.writeMobileCard(param);
        cardPowerOff();
        return ret;

    }

    public boolean isTpsModel() {
        // Matches only the exact uppercased model "TPS900".
        return Build.MODEL.toUpperCase().equals("TPS900");
    }

    public ICCardInfo readCardInfo() {
        ICCardInfo iccCardInfo = new ICCardInfo();
        try {
            // Power-on failure returns retCode "-2", but the finally block still powers off.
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
        SimCardReader reader = new SimCardReader(this);
        String ret = reader.writeMobileCardInfo(param);
        cardPowerOff();
        return ret;
    }

    private class OpenReaderTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... args) {
            // open runs on the background thread; its Boolean decides which branch onPostExecute
            // takes.
            return smartCardReader.open();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                try {
                    // prepare runs again before ready is sent. If it throws, ready is never sent.
                    // iccCardLister must be set by this point, or ready throws.
                    tpsHelper.prepare(0, 0);
                    Logger.logInfo("TPSPOSReader", "tps ready");
                    iccCardLister.ready();
                } catch (TelpoException e) {
                    Logger.logError("TPSPOSReader", e.getMessage());
                }
            } else {
                Logger.logInfo("TPSPOSReader", "tps not ready");
            }

        }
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

    public String readImei() {
        if (!cardPowerOn()) {
            return "-2";
        }
        SimCardReader reader = new SimCardReader(this);
        String result = reader.readMobileCardInfo();
        cardPowerOff();
        return result;
    }

    public String readFirstValid() {
        String ret;
        if (!cardPowerOn()) {
            ret = "-2";
        } else {
            SimCardReader cardReader = new SimCardReader(this);
            // Each fallback runs only while ret is still "-1". The card is powered off once after
            // all three attempts.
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

    /**************************************
     * dual reader
     ***************************************/

    @Override
    public boolean findICCard() {
        return openReader();
    }

    @Override
    public boolean findIDCard(NfcAdapter.ReaderCallback readerCallback) {
        // Needs nfcUtil from init. The serial port is opened before the polling thread starts.
        nfcUtil.initSerial();
        this.readerCallback = readerCallback;
        searching = true;
        searchThread = new Thread(new Runnable() {

            @Override
            public void run() {

                while (searching) {
                    // Polls every 2 s and stops at the first result whose type is ID_CARD. The
                    // callback then runs on this search thread with a null Tag.
                    SelectCardReturn scr = nfcUtil.selectCard();

                    if ((scr != null && scr.getCardType() == CardTypeEnum.ID_CARD)) {
                        searching = false;
                        TpsCardReader.this.readerCallback.onTagDiscovered(null);
                        return;
                    }

                    // Interruptions are ignored, so the loop ends only when searching is false or
                    // a card is found.
                    try {
                        Thread.sleep(2000);
                    } catch (Exception e) {
                    }
                }
            }
        });
        searchThread.start();
        return true;
    }

    @Override
    public boolean isConnected() {
        // Always true, whatever the reader state.
        return true;
    }



    @Override
    public byte[] icCardTransmitApdu(byte[] apdu) {
        // Goes through transmitCard and sendApdu down to smartCardReader.transmit.
        return transmitCard(apdu);
    }




    @Override
    public String getDeviceId(Context ctx) {
        return DeviceInfo.getDeviceId2(ctx);
    }

    @Override
    public byte[] transmitCard(byte[] apdu) {
        return sendApdu(apdu);
    }

    @Override
    public byte[] transceive(byte[] buffer) {
        // Forwards the raw buffer to checkIDcard with 1000 as the second argument and returns its
        // bytes.
        return nfcUtil.checkIDcard(buffer, 1000);
    }

    @Override
    public void stopFindIDCard() {
        // The loop sees the cleared flag on its next check, which can come after the current 2 s
        // sleep. The serial port is closed straight away.
        searching = false;
        nfcUtil.destroySerial();
    }

    public boolean isTpsDevice() {
        // Case-insensitive match on the models TPS537, D2 and F2. This is a different set from
        // isTpsModel.
        return Build.MODEL.equalsIgnoreCase("TPS537") || Build.MODEL.equalsIgnoreCase("D2") || Build.MODEL.equalsIgnoreCase("F2");
    }

    @Override
    public void stopFindICCard() {
        // The lister is cleared first, so an open task that finishes later does not call ready on
        // a stale lister.
        iccCardLister = null;
        smartCardReader.close();
    }


    @Override
    public void init() {
        // On other models nfcUtil stays null.
        if (isTpsDevice()) {
            nfcUtil = NfcUtil.getInstance();
        }
    }

    @Override
    public boolean icCardPowerOn() {
        return this.cardPowerOn();
    }

    @Override
    public void icCardPowerOff() {
        this.cardPowerOff();
    }
}
