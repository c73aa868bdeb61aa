/*
 * Implements IPOSCardReader on terminals that use the CardManager SDK, gated by a time check. init
 * reads the Date header of a web request on a background thread and sets isAuthOK only when that
 * time in seconds does not exceed maxTime. Until then findIDCard does nothing and returns false. A
 * found card is connected through NFcB, announced with ReaderCallback.onTagDiscovered(null), and
 * then read through transceive. The contact IC-card methods are stubs.
 */
package com.renletro.reader.pos;

import android.content.Context;
import android.nfc.NfcAdapter;

import com.nordemex.sdk.nfc.CardManager;
import com.nordemex.sdk.nfc.ICallbackOnCard;
import com.nordemex.sdk.nfc.NFcB;
import com.renletro.reader.DeviceInfo;
import com.renletro.reader.Logger;

import java.net.URL;

/**
 * 华知荣定制机具的读卡功能实现
 */
public class HuazhirongPosReader implements IPOSCardReader {
    static final String TAG = "HuazhirongPosReader";
    /**
     * Seconds since the epoch, compared with the web time divided by 1000.
     */
    static final long maxTime = 1568649600;
    /**
     * Written by the init thread and read by findIDCard, so a search started before that request
     * finishes returns false.
     */
    private boolean isAuthOK = false;

    public HuazhirongPosReader(Context context) {
        mContext = context;
    }

    private Context mContext;
    private NfcAdapter.ReaderCallback readerCallback;
    private NFcB nFcB;

    @Override
    public void init() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                getNetTime();
            }
        }).start();
    }

    @Override
    public boolean findIDCard(NfcAdapter.ReaderCallback nfcCallBackArg) {
        boolean findIDCardResult = false;
        try {
            if (isAuthOK) {
                readerCallback = nfcCallBackArg;
                // Searches for up to 60,000 ms; the result callback stores the card, connects it,
                // and reports it only if the connection holds and a callback was given.
                CardManager.getInstance().searchCard(mContext, 60 * 1000, new ICallbackOnCard() {
                    @Override
                    public void result(NFcB nfcb) {
                        nFcB = nfcb;
                        nFcB.connect();
                        if (nFcB.isconnect() && null != readerCallback) {
                            readerCallback.onTagDiscovered(null);
                        }
                    }
                });
                // True means the search was started, not that a card was found.
                findIDCardResult = true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return findIDCardResult;
    }

    @Override
    public void stopFindIDCard() {
        CardManager.getInstance().release();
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
    public byte[] icCardTransmitApdu(byte[] apdu) {
        return new byte[0];
    }

    @Override
    public void stopFindICCard() {
    }

    @Override
    public byte[] transceive(byte[] order) {
        // Uses the NFcB from the last search callback, so a card must be found first; a null reply
        // returns null, and otherwise a zero byte is appended.
        byte[] by = nFcB.transceive(order);
        byte[] buffer = null;
        if (by != null) {
            buffer = new byte[by.length + 1];
            System.arraycopy(by, 0, buffer, 0, by.length);
            buffer[by.length] = 0x00;
        }
        return buffer;
    }

    @Override
    public boolean isConnected() {
        return true;
    }

    @Override
    public String getDeviceId(Context context) {
        return DeviceInfo.getDeviceId2(context);
    }

    /**
     * get current time from web
     */
    private void getNetTime() {
        try {
            // The system property huazhirong.time.url can replace the time source URL.
            String webUrl = System.getProperty("huazhirong.time.url", "https://www.baidu.com");
            URL url = new java.net.URL(webUrl);
            java.net.URLConnection uc;
            uc = url.openConnection();
            uc.connect();
            // getDate gives the Date header in ms, or 0 when the header is absent, and 0 passes
            // the check; any failure to connect sets isAuthOK to false.
            long ld = uc.getDate();
            long longTime = ld / 1000;
            Logger.logInfo(TAG, longTime + "");
            if (longTime > maxTime) {
                isAuthOK = false;
                Logger.logError(TAG, "授权已过期，请替换新的SDK");
            } else {
                isAuthOK = true;
            }  // 2019年9月17日 00:00:00
        } catch (Exception ex) {
            isAuthOK = false;
            ex.printStackTrace();
        }
    }
}
