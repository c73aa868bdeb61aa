/*
 * Implements IPOSCardReader on terminals driven through DeviceApi, with one polling thread for
 * identity cards (mode 3) and one for contact IC cards (mode 2). init sets up the device and
 * stores its serial number as the uid in ReaderManager's config. Each polling thread calls
 * DeviceApi.openCardReader every 2 s until its flag is cleared. The matching IOpenCardReader
 * listener clears that flag when a card of its type is reported. Identity cards are announced
 * through the ReaderCallback, IC cards wake icCardPowerOn through iccardLock, and APDUs pass to
 * DeviceApi as hex strings.
 */
package com.renletro.reader.pos;

import android.content.Context;
import android.nfc.NfcAdapter;
import android.support.annotation.RequiresApi;

import com.renletro.encoding.HexUtils;
import com.renletro.reader.DeviceInfo;
import com.renletro.reader.Logger;
import com.renletro.reader.ReaderManager;
import com.renletro.reader.pos.esapos.DeviceApi;
import com.renletro.reader.pos.esapos.IOpenCardReader;

/**
 * ESA POS定制机具的读卡功能实现
 */
public class ESAPOSReader implements IPOSCardReader {
    private static final String TAG = "ESAPOSReader";
    /**
     * Longest time in ms that icCardPowerOn waits for the IC listener before it gives up.
     */
    private static final long ICCARD_WAITTING_TIME = 2500;
    /**
     * Set by findIDCard and called by the identity-card listener to report a card.
     */
    private NfcAdapter.ReaderCallback readerCallback;
    // 3:身份证模式, 2:IC卡模式
    private int mode = 3;
    private Object iccardLock;
    private Thread readICCardThread;
    private Thread readIDCardThread;
    /**
     * Loop flags for the two polling threads: stopFindIDCard, icCardPowerOn after its wait, or a
     * listener that detects a card clears them.
     */
    private boolean isCheckIDCard = false;
    private boolean isCheckICCard = false;
    /**
     * Set by the IC listener when a mode-2 card is reported, and returned by icCardPowerOn.
     */
    private boolean findICCardResult = false;

    @Override
    public void init() {
        try {
            DeviceApi.initDevice();
            String sn = DeviceApi.getDeviceSn();
            // Uses the config of ReaderManager's singleton and creates the singleton if it does
            // not exist yet.
            ReaderManager.getInstance().getConfig().setUid(sn);
        } catch (DeviceApi.DeviceException e) {
            Logger.logError(TAG, "init err");
        }
    }

    @Override
    public boolean findIDCard(NfcAdapter.ReaderCallback nfcCallBackArg) {
        // Each call starts a new thread, whose loop ends only once isCheckIDCard is false, either
        // after the listener sees a type-3 card or after stopFindIDCard runs.
        readerCallback = nfcCallBackArg;
        isCheckIDCard = true;
        mode = 3;
        readIDCardThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (isCheckIDCard) {
                    try {
                        DeviceApi.openCardReader(3, iOpenIDCardReader);
                    } catch (DeviceApi.OperationException e) {
                        Logger.logError(TAG, "DeviceApi.OperationException ", e);
                    } catch (DeviceApi.DeviceException e) {
                        Logger.logError(TAG, "DeviceApi.DeviceException ", e);
                    }
                    try {
                        // Pauses 2000 ms between open attempts, so a cleared flag is noticed after
                        // at most one sleep plus one openCardReader call.
                        Thread.sleep(2000);
                    } catch (Exception e) {
                    }
                }
            }
        });
        readIDCardThread.start();
        return true;
    }


    @Override
    public void stopFindIDCard() {
        isCheckIDCard = false;
    }

    @Override
    public boolean findICCard() {
        return false;
    }

    @Override
    public boolean icCardPowerOn() {
        // Clears the result and creates a new lock object before the thread starts, so the
        // listener's notify targets this call's wait.
        findICCardResult = false;
        iccardLock = new Object();
        isCheckICCard = true;
        mode = 2;
        readICCardThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (isCheckICCard) {
                    try {
                        DeviceApi.openCardReader(2, iOpenICCardReader);
                    } catch (DeviceApi.OperationException e) {
                        Logger.logError(TAG, "DeviceApi.OperationException ", e);
                    } catch (DeviceApi.DeviceException e) {
                        Logger.logError(TAG, "DeviceApi.DeviceException ", e);
                    }
                    try {
                        Thread.sleep(2000);
                    } catch (Exception e) {
                    }
                }
            }
        });
        readICCardThread.start();
        // Blocks the caller for at most 2500 ms, and a notify from iOpenICCardReader ends the wait
        // early. Woken or timed out, the method then stops polling and returns true only if a
        // mode-2 card was reported.
        synchronized (iccardLock) {
            try {
                iccardLock.wait(ICCARD_WAITTING_TIME);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        isCheckICCard = false;
        return findICCardResult;
    }

    @Override
    public void icCardPowerOff() {
        // Only clears the result; it makes no device call.
        findICCardResult = false;
    }

    @Override
    public void stopFindICCard() {
    }


    @Override
    public byte[] transceive(byte[] order) {
        byte[] buffer = null;
        try {
            if (order != null && order.length > 0) {
                // The command goes out as a hex string and the hex reply is turned back into
                // bytes, so a reply of n bytes comes back as n + 1 with a trailing zero. An empty
                // or null command, or any exception, returns null.
                String str = DeviceApi.rfSendRecvApdu(HexUtils.toHexString(order, 0, 0, order.length));
                byte[] by = HexUtils.hexStringToBytes(str);
                if (by != null) {
                    buffer = new byte[by.length + 1];
                    System.arraycopy(by, 0, buffer, 0, by.length);
                    buffer[by.length] = 0x00;
                }
            }
        } catch (Exception e) {
            Logger.logError(TAG, "transceive err", e);
        }
        return buffer;
    }

    @Override
    public byte[] icCardTransmitApdu(byte[] apdu) {
        byte[] by = null;
        try {
            // Unlike transceive, no zero byte is appended; an exception returns null.
            String str = DeviceApi.iCSendRecvApdu(HexUtils.toHexString(apdu, 0, 0, apdu.length));
            by = HexUtils.hexStringToBytes(str);
        } catch (Exception e) {
            Logger.logError(TAG, "icCardTransmitApdu err", e);
        }
        return by;
    }

    @Override
    public boolean isConnected() {
        return true;
    }

    @Override
    public String getDeviceId(Context context) {
        return DeviceInfo.getDeviceId2(context);
    }


    private IOpenCardReader iOpenIDCardReader = new IOpenCardReader() {

        @RequiresApi(api = 19)
        @Override
        public void onOpenCardReader(int cardType) {
            // Other card types are ignored; for type 3 the polling loop is stopped before the
            // callback is told, with a null tag.
            if (cardType == 3) {
                try {
                    isCheckIDCard = false;
                    readerCallback.onTagDiscovered(null);
                } catch (Exception ex) {
                    Logger.logError(TAG, "iOpenIDCardReader err", ex);
                }
            }
        }

        @Override
        public int onCloseCardReader() {
            return 0;
        }
    };


    private IOpenCardReader iOpenICCardReader = new IOpenCardReader() {

        @Override
        public void onOpenCardReader(int cardType) {
            // The result is set before notify, so icCardPowerOn reads true after it wakes; the
            // notify in the catch block still releases the waiter if anything above throws.
            if (cardType == 2) {
                try {
                    isCheckICCard = false;
                    findICCardResult = true;
                    if (iccardLock != null) {
                        synchronized (iccardLock) {
                            iccardLock.notify();
                        }
                    }
                } catch (Exception ex) {
                    Logger.logError(TAG, "iOpenIDCardReader err", ex);
                    if (iccardLock != null) {
                        synchronized (iccardLock) {
                            iccardLock.notify();
                        }
                    }
                }
            }
        }

        @Override
        public int onCloseCardReader() {
            return 0;
        }
    };
}
