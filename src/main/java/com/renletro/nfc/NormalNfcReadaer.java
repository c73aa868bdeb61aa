/*
 * Wraps an NfcB tag so a caller sends one raw command and gets the response bytes back, with both
 * directions hex-logged through Logger. The flag field, set through changeFlagByTest, picks the
 * shape of the response. Errors come back as a null result rather than as exceptions.
 */
package com.renletro.nfc;

import android.nfc.TagLostException;
import android.nfc.tech.NfcB;

import com.renletro.encoding.HexUtils;
import com.renletro.reader.Logger;

public class NormalNfcReadaer {

    /**
     * With -1 a three-byte response AB CD EF comes back as AB CD EF 00. With 0 it is passed
     * through unchanged. Any other value makes transceive return null.
     */
    private int flag = 0;

    private NfcB nfcB;

    /**
     * Becomes true after a TagLostException in transceive, and this class never resets it.
     */
    private boolean tagException = false;

    public NormalNfcReadaer(NfcB nfc) {
        this.nfcB = nfc;
    }

    private boolean isConnected() {
        return nfcB.isConnected();
    }

    public void changeFlagByTest(int ff) {
        this.flag = ff;
    }

    public byte[] transceive(byte[] cmd) {
        byte[] recData = null;
        try {
            Logger.logDebug("send", HexUtils.toHexString(cmd, 0, 0, cmd.length));
            byte[] ds = nfcB.transceive(cmd);
            Logger.logDebug("rec", HexUtils.toHexString(ds, 0, 0, ds.length));
            if (ds != null) {
                if (flag == -1) {
                    // append a trailing zero byte to the response
                    recData = new byte[ds.length + 1];
                    System.arraycopy(ds, 0, recData, 0, ds.length);
                    recData[ds.length] = 0x00;
                } else if (flag == 0) {
                    recData = ds;
                }
            } else {
                Logger.logError("SRLog", "nfc transceiver err");
            }
        } catch (TagLostException e) {
            // Tag loss and every other exception are logged and swallowed, so the caller only sees
            // recData still null.
            tagException = true;
            Logger.logError("transceive terr", e);
        } catch (Exception e) {
            Logger.logError("transceive err", e);
        }
        return recData;
    }
}
