/*
 * Supports only the ID-card part of the dual-reader interface, over a ITYSmartPosApi instance.
 * findIDCard starts a thread that stops any running search, then makes at most two attempts, each
 * searching magnetic, IC and RF at once with a timeout of 60. A result of 32 fires the callback.
 * transceive forwards RF data. The IC-card methods do nothing and report failure or empty data.
 */
package sunrise.pos;

import android.content.Context;
import android.nfc.NfcAdapter;

import com.renletro.encoding.HexUtils;
import com.renletro.reader.DeviceInfo;
import com.renletro.reader.Logger;
import com.renletro.reader.pos.IPOSCardReader;
import com.cylalix.smartpos.tysmartposapi.ITYSmartPosApi;
import com.cylalix.smartpos.tysmartposapi.OperationResult;

public class WhtyCardReader implements IPOSCardReader {

    private Thread searchThread;
    private NfcAdapter.ReaderCallback readerCallback;
    private ITYSmartPosApi posApi;

    public WhtyCardReader(Context ctx) {
        // Takes the application context so the API does not hold the caller's context.
        posApi = ITYSmartPosApi.get(ctx.getApplicationContext());
        posApi.setLogLevel(5);

    }

    @Override
    public String getDeviceId(Context ctx) {
        return DeviceInfo.getAndroidId(ctx);
    }

    @Override
    public boolean isConnected() {
        return true;
    }


    @Override
    public boolean findIDCard(NfcAdapter.ReaderCallback readerCallback) {
        this.readerCallback = readerCallback;
        searchThread = new Thread(new Runnable() {

            @Override
            public void run() {

                // Any search already running is stopped, with a 50 ms pause, before a new one
                // starts.
                posApi.stopSearchCard();
                try {
                    Thread.sleep(50);
                } catch (InterruptedException err) {
                }
                // Two attempts at most. Only res 32 fires onTagDiscovered with a null Tag. After
                // two other results the thread ends without a callback.
                for (int i = 0; i < 2; i++) {
                    boolean needMsr = true;
                    boolean needIc = true;
                    boolean needRf = true;
                    int timeout = 60;
                    int res = posApi.startSearchCard(needMsr, needIc, needRf, timeout);
                    Logger.logInfo("TYPosCardReader", "startSearchCard res:" + res);
                    if (res == 32) {
                        WhtyCardReader.this.readerCallback.onTagDiscovered(null);
                        break;
                    }
                    posApi.stopSearchCard();
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException err) {
                    }
                }

            }
        });
        searchThread.start();
        return true;
    }

    @Override
    public void stopFindIDCard() {
        posApi.stopSearchCard();
    }

    @Override
    public boolean icCardPowerOn() {
        // IC card power, transmit and search are not supported here: they return false, an empty
        // array, or do nothing.
        return false;
    }

    @Override
    public void icCardPowerOff() {

    }

    @Override
    public byte[] icCardTransmitApdu(byte[] apdu) {
        return new byte[0];
    }


    @Override
    public boolean findICCard() {
        return false;
    }

    @Override
    public void stopFindICCard() {

    }

    @Override
    public void init() {

    }

    @Override
    public byte[] transceive(byte[] buffer) {
        OperationResult res = posApi.transmitRF(buffer);

        if (res.getStatusCode() == 0) {
            // With status 0, "00" is appended to the hex data before decoding, so the result
            // carries one extra trailing zero byte; for example "9000" becomes 90 00 00. Any other
            // status returns null.
            return HexUtils.hexStringToBytes(res.getData() + "00");
        } else {
            return null;
        }
    }


}
