/*
 * Adapts a POS card manager and printer to the card-reader interface. findIDCard opens the card
 * manager, registers mListener and starts card detection; on detection the listener fires the
 * stored NFC reader callback with a null tag and then clears it and the bank-card callback. After
 * detection, APDUs go through icCardTransmitApdu, or through transceive, which unpacks TLV
 * replies. init sets an RF register and opens a printer if one is reported; deviceTurnOn prints
 * through it with the parameters read in init, and deviceTurnOff releases it.
 */
package sunrise.jiebaopos;

import android.content.Context;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.util.Log;

import com.pos.sdk.accessory.PosAccessoryManager;
import com.pos.sdk.card.PosCardManager;
import com.pos.sdk.printer.PosPrinter;
import com.pos.sdk.utils.PosByteArray;
import com.pos.sdk.utils.PosTlv;
import com.renletro.encoding.HexUtils;
import com.renletro.reader.DeviceInfo;
import com.renletro.reader.Logger;
import com.renletro.reader.ReaderLog;
import com.renletro.reader.pos.IPOSCardReader;

public class JBPosNFC implements IPOSCardReader {


    private PosCardManager mPosCardManager;
    private String TAG = this.getClass().getName();
    private IJBPOSBankCardCallback ijbposBankCardCallback;
    /**
     * One-shot detection timeout in milliseconds; zero selects the 60 second default, and
     * findIDCard resets it to zero each time detection starts.
     */
    private int timeoutMs = 0;
    private PosPrinter mPrinter;
    /**
     * Printer parameters read once in init and reapplied before every print; stays null when no
     * printer was opened.
     */
    private PosPrinter.Parameters param = null;
    /**
     * Callback notified on the next card detection; findICCard passes this field back into
     * findIDCard, so it outlives a single search.
     */
    private NfcAdapter.ReaderCallback nfcCallBack = null;

    public JBPosNFC() {

    }

    public JBPosNFC(PosCardManager mPosCardManager) {
        this.mPosCardManager = mPosCardManager;
    }

    /**
     * Detaches the event listener before release so no printer events reach this object
     * afterwards; after nulling, printing needs init again.
     */
    private void deviceTurnOff() {
        if (mPrinter != null) {
            mPrinter.setOnEventListener(null);
            mPrinter.release();
            mPrinter = null;
        }
    }

    private PosCardManager.EventListener mListener = new PosCardManager.EventListener() {

        @Override
        public void onCardDetected(PosCardManager posCardManager, int category) {
            Logger.logDebug(TAG, "onCardDetected category=" + category);

            // The tag argument is null, so the callback acts only as a detection signal; clearing
            // the field afterwards makes each stored callback fire at most once.
            if (nfcCallBack != null)
                nfcCallBack.onTagDiscovered(null);

            nfcCallBack = null;
            setBankCardCallback(null);
        }

        @Override
        public void onError(PosCardManager posCardManager, int what, int extra) {
            Logger.logDebug(TAG, "onError what= " + what + ", extra= " + extra);
        }

        @Override
        public void onInfo(PosCardManager posCardManager, int what, int extra) {
            Logger.logDebug(TAG, "onInfo what=" + what + ", extra= " + extra);
        }
    };

    private PosPrinter.EventListener mPrintListener = new PosPrinter.EventListener() {

        @Override
        public void onCursorChanged(PosPrinter posPrinter, int x, int y, int lastX, int lastY) {
            Logger.logDebug(TAG, "onCursorChanged: x= " + x + ", y= , lastX= , lastY=" + lastY);
        }

        @Override
        public void onError(PosPrinter posPrinter, int what, int extra) {
            // Known printer error codes get fixed log lines; any other code is logged by its
            // number.
            switch (what) {
                case 1:
                    Log.e(TAG,"PRINTER_ERROR: PRINTER_ERROR_NO_PAPER");
                    break;
                case 2:
                    Log.e(TAG,"PRINTER_ERROR: PRINTER_ERROR_NO_PAPER");
                    break;
                default:
                    Log.e(TAG,"PRINTER_ERROR: "+what);
                    break;
            }
        }

        @Override
        public void onInfo(PosPrinter posPrinter, int what, int extra) {
            Log.i(TAG, "onInfo: what= " + what + ", extra= " + extra);
        }
    };

    /**
     * Needs a printer opened by init; with none, the NullPointerException is caught and only
     * printed. Null or empty text and bitmap path are skipped, so print still runs on a cleared
     * cache when both are empty.
     */
    private void deviceTurnOn(String msg, String _bmpPath) {
        try {
            mPrinter.setParameters(param);
            mPrinter.cleanCache();
            if (msg != null && !msg.equals("")) {
                mPrinter.addTextToCurCache(msg);
            }
            if (_bmpPath != null && !_bmpPath.equals("")) {
                mPrinter.addBmpToCurCache(_bmpPath);
            }
            mPrinter.print();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean findICCard() {
        // Reuses the callback stored by the last findIDCard; if none is stored, detection runs
        // without any notification.
        return findIDCard(nfcCallBack);
    }

    @Override
    public boolean findIDCard(NfcAdapter.ReaderCallback callback) {
        try {
            mPosCardManager = PosCardManager.getDefault();
            if (mPosCardManager != null) {
                // Closes any earlier session and unregisters the listener first, so reopening
                // never leaves mListener registered twice.
                stopFindIDCard();
                int ret = mPosCardManager.open(7, null);
                // open returns 0 on success; any other value ends with false and no listener
                // registered.
                if (ret == 0) {

                    // A null argument keeps the previously stored callback instead of clearing it.
                    if (callback != null)
                        nfcCallBack = callback;

                    mPosCardManager.registerListener(mListener);
                    //查找卡
                    int timeout = 60 * 1000;
                    if (timeoutMs != 0) {
                        timeout = timeoutMs;
                    }
                    Bundle b = new Bundle();
                    b.putInt("picccard-mode", 1);
                    // The detection outcome is reported later through mListener, not by this call;
                    // true here only means detection was started.
                    mPosCardManager.detectCard(b, timeout);

                    timeoutMs = 0;//使用一次后就要恢复使用默认值

                } else {
                    return false;
                }
            } else {
                return false;
            }
        } catch (ExceptionInInitializerError e) {
            e.printStackTrace();
            Logger.logDebug(TAG, "not shengben_pos");
            return false;
        } catch (NoClassDefFoundError e) {
            Logger.logDebug(TAG, "no shengben_pos");
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    @Override
    public String getDeviceId(Context context) {
        return DeviceInfo.getDeviceId2(context);
    }

    @Override
    public void icCardPowerOff() {

        Bundle bundle = new Bundle();
        bundle.putString("picccard-mode", "h");
        mPosCardManager.removeCard(bundle);
    }

    @Override
    public boolean icCardPowerOn() {

        //0表示成功
        return mPosCardManager.resetCard() == 0;
    }

    /**
     * Returns the response data followed by the status bytes, e.g. 4 data bytes and 2 status bytes
     * give a 6-byte array. With no data buffer only the status buffer is returned, and with no
     * card manager the result is null.
     */
    @Override
    public byte[] icCardTransmitApdu(byte[] sendData) {

        byte[] resutlt = null;
        try {
            if (mPosCardManager != null) {

                PosByteArray recvDataWithStatus = new PosByteArray();
                PosByteArray recvStatus = new PosByteArray();
                mPosCardManager.transmitApduToCard(sendData, sendData.length, recvDataWithStatus, recvStatus);
                if (recvDataWithStatus.buffer != null) {
                    resutlt = new byte[recvDataWithStatus.buffer.length + recvStatus.buffer.length];
                    System.arraycopy(recvDataWithStatus.buffer, 0, resutlt, 0, recvDataWithStatus.buffer.length);
                    System.arraycopy(recvStatus.buffer, 0, resutlt, recvDataWithStatus.buffer.length, recvStatus.buffer.length);
                } else {
                    resutlt = recvStatus.buffer;
                }
                ReaderLog.writeLog(HexUtils.toHexString(resutlt, 0, 0,resutlt.length));
            }
        } catch (Exception ex) {
            ReaderLog.writeLog(ex.getMessage());
            // The response is logged again only if it was built before the exception.
            if (resutlt != null) {
                ReaderLog.writeLog(HexUtils.toHexString(resutlt, 0, 0,resutlt.length));
            }
            ex.printStackTrace();
        }
        return resutlt;
    }

    @Override
    public void init() {

        try {
            // Runs before the printer is opened; any failure here skips printer setup, leaving
            // mPrinter and param null.
            PosAccessoryManager.getDefault().setRFRegister(0x3E, 0x27, 0x00);

            int count = PosPrinter.getNumberOfPrinters();
            if (count > 0) {
                mPrinter = PosPrinter.open();
                mPrinter.setOnEventListener(mPrintListener);
                param = mPrinter.getParameters();
            }
        } catch (Exception e) {
            Logger.logDebug(TAG, "no shengben_pos" + e.toString());
        } catch (NoClassDefFoundError e) {
            Logger.logDebug(TAG, "no shengben_pos" + e.getMessage());
        }
    }

    @Override
    public boolean isConnected() {
        // Always reports connected, whatever the card or device state.
        return true;
    }

    public void setBankCardCallback(IJBPOSBankCardCallback ijbposBankCardCallback) {
        this.ijbposBankCardCallback = ijbposBankCardCallback;
    }

    @Override
    public void stopFindICCard() {
        stopFindIDCard();
    }

    @Override
    public void stopFindIDCard() {
        // Does nothing when no card manager has been obtained yet.
        if (mPosCardManager != null) {
            mPosCardManager.unregisterListener(mListener);
            mPosCardManager.close();
        }
    }

    /**
     * Sends a raw command, walks the reply's TLV objects and concatenates their value fields into
     * a 3096-byte scratch buffer, then copies that to exact length. Example: values of 3 and 5
     * bytes give index 8. Any exception, including values totalling more than 3096 bytes, leaves
     * the result null.
     */
    @Override
    public byte[] transceive(byte[] data) {

        byte[] sendData = null;
        try {
            if (mPosCardManager != null) {
                PosByteArray recv = new PosByteArray();
                mPosCardManager.SidCardTransmitCmd(data, recv);

                int index = 0;
                PosTlv tlv = new PosTlv(recv.buffer, 0, (recv.buffer.length + 0));
                byte[] buf = new byte[3096];
                if (tlv != null) {
                    while (tlv.isValidObject()) {
                        byte[] data2 = tlv.getData();
                        System.arraycopy(data2, 0, buf, index, data2.length);
                        index += tlv.getData().length;
                        tlv.nextObject();
                    }
                }
                byte[] result = new byte[index];
                System.arraycopy(buf, 0, result, 0, result.length);

                // The returned array is one byte longer than the collected data, with that last
                // byte left at 0; the 8-byte example above returns 9 bytes.
                sendData = new byte[result.length + 1];
                System.arraycopy(result, 0, sendData, 0, sendData.length - 1);

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return sendData;
    }


}
