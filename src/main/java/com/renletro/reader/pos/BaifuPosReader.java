/*
 * Implements IPOSCardReader on terminals whose contactless reader is driven through PiccManager
 * and IdCardReader. init obtains the PiccManager and must run before findIDCard, which opens the
 * reader and polls for a card in a background AsyncTask. onTagDiscovered(null) on the callback
 * signals a found card, and transceive then sends raw commands through IdCardReader. The contact
 * IC-card methods are stubs that report no card.
 */
package com.renletro.reader.pos;

import android.content.Context;
import android.nfc.NfcAdapter;
import android.os.AsyncTask;
import android.os.SystemClock;

import com.pax.api.PiccException;
import com.pax.api.PiccManager;
import com.pax.idcard.IdCardReader;
import com.renletro.reader.DeviceInfo;
import com.renletro.reader.Logger;

/**
 * 百富定制机具的读卡功能实现
 */
public class BaifuPosReader implements IPOSCardReader {
    private String TAG = getClass().getName();
    private PiccManager piccManager;
    private IdCardReader idCardReader;


    // check the device is or not Baifu POS
    public static boolean isBaifuPos() {
        return IdCardReader.getInstance().isPaxDevice();
    }

    @Override
    public void init() {
        try {
            piccManager = PiccManager.getInstance();
        } catch (PiccException e) {
            Logger.logError(TAG, "Picc errCode=" + e.exceptionCode);
            e.printStackTrace();
        }
    }

    @Override
    public boolean findIDCard(NfcAdapter.ReaderCallback nfcCallBackArg) {
        try {
            piccManager.piccOpen();
            // The IdCardReader is fetched once and kept for later searches and for transceive, so
            // transceive needs an earlier findIDCard.
            if (idCardReader == null) {
                idCardReader = IdCardReader.getInstance();
            }
            // Returns true once polling has started; the result arrives only through the callback.
            findCardInAsyncTask(nfcCallBackArg);
            return true;
        } catch (PiccException e) {
            Logger.logError(TAG, "Picc errCode=" + e.exceptionCode);
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public void stopFindIDCard() {
        try {
            piccManager.piccClose();
        } catch (PiccException e) {
            e.printStackTrace();
        }
    }

    /**
     * 检测标志位
     */
    private boolean foundCard = false;

    public void findCardInAsyncTask(final NfcAdapter.ReaderCallback nfcCallBackArg) {
        new AsyncTask<Object, Object, Boolean>() {

            @Override
            protected Boolean doInBackground(Object... arg0) {
                // Calls piccDetect with the reader's detect mode every 30 ms for up to 60,000 ms,
                // and a non-null card info ends the loop with true. A PiccException or any other
                // throwable ends polling with false, so the callback is not called.
                boolean blRet = false;
                try {
                    long llPre = System.currentTimeMillis();
                    while (System.currentTimeMillis() - llPre < 1 * 60 * 1000) {
                        Logger.logDebug(TAG, "searching card...");
                        PiccManager.PiccCardInfo ci = piccManager.piccDetect(idCardReader.getDetectMode());
                        if (ci != null) {
                            Logger.logDebug(TAG, "CardType=" + ci.CardType);
                            blRet = true;
                            break;
                        } else {
                            SystemClock.sleep(30);
                        }
                    }
                } catch (PiccException e) {
                    Logger.logDebug(TAG, "Picc errCode=" + e.exceptionCode);
                    e.printStackTrace();
                } catch (Throwable e) {
                }
                return blRet;
            }

            // Runs on the main thread; the tag is null, so the callback serves only as a signal
            // and card data is read through transceive.
            protected void onPostExecute(Boolean re) {
                if (nfcCallBackArg != null && Boolean.TRUE.equals(re)) {
                    nfcCallBackArg.onTagDiscovered(null);
                }
                super.onPostExecute(re);
            }
        }.execute();
    }

    @Override
    public void stopFindICCard() {
    }

    @Override
    public boolean findICCard() {
        return false;
    }

    @Override
    public boolean icCardPowerOn() {
        return false;
    }

    @Override
    public void icCardPowerOff() {

    }

    @Override
    public byte[] icCardTransmitApdu(byte[] apduParam) {
        return new byte[0];
    }

    @Override
    public byte[] transceive(byte[] order) {
        // Appends one zero byte after the response; for example, a 3-byte reply becomes 4 bytes
        // ending in 0x00.
        byte[] backbuf = idCardReader.exePiccCommand(order);
        byte[] options = new byte[backbuf.length + 1];
        System.arraycopy(backbuf, 0, options, 0, backbuf.length);
        options[backbuf.length] = 0x00;
        return options;
    }

    @Override
    public boolean isConnected() {
        // Always reports connected, without checking the device.
        return true;
    }

    @Override
    public String getDeviceId(Context context) {
        return DeviceInfo.getDeviceId2(context);
    }


}
