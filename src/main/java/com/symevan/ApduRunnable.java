/*
 * Runs a polling loop that takes queued APDU commands from the EMV handler, encodes each one as a
 * hex string, sends it through the handler's settings transport and turns the hex reply into an
 * Apdu_Resp passed back with setApduResult. The loop keeps going while whileFlag is set,
 * cancelFlag is clear and the reader is powered on. When the queue is empty it sleeps 4 ms.
 * sendFlag is raised only around the transport call. A null reply gets one retry. A reply that
 * fails checkResponse sets EMV_TIME_OUT status, calls finishProcess and ends the loop.
 */
package com.symevan;

import android.util.Log;

import com.symevan.emv.Apdu_Resp;
import com.symevan.emv.Apdu_Send;
import com.symevan.emv.EMVConstants;
import com.symevan.emv.EMVHandler;
import com.symevan.utils.StringUtils;

public final class ApduRunnable implements Runnable {

    private EMVHandler emvHandler;

    public ApduRunnable(EMVHandler emvHandler) {
        this.emvHandler = emvHandler;
    }

    public final void run() {
        while (emvHandler.whileFlag
                && !emvHandler.cancelFlag && emvHandler.isPowerOn()) {
            // A null command means nothing is queued yet, so the loop sleeps briefly and polls
            // again instead of spinning.
            Apdu_Send apdu_send = emvHandler.getApduCommand();
            if (apdu_send == null) {
                try {
                    Thread.sleep(4L);
                } catch (Exception e) {
                }
                continue;
            }

            short lc = apdu_send.getLC();
            byte[] cmdData = apdu_send.getCommand();

            // A command whose four header bytes are all zero is dropped: it is never sent and gets
            // no result.
            if ((cmdData[0] == 0) && (cmdData[1] == 0)
                    && (cmdData[2] == 0) && (cmdData[3] == 0)) {
                continue;
            }

            StringBuffer apdu = new StringBuffer();
            apdu.append(StringUtils.convertBytesToHex(cmdData));

            // Lc is written as one byte capped at 255, while all lc data bytes are still appended;
            // for example, lc 300 gives the length byte FF followed by 300 bytes. getDataIn must
            // hold at least lc bytes, or arraycopy throws.
            if (lc > 0) {
                if (lc <= 255) {
                    apdu.append(StringUtils
                            .convertBytesToHex(new byte[]{(byte) lc}));
                } else {
                    apdu.append(StringUtils
                            .convertBytesToHex(new byte[]{(byte) 255}));
                }
                byte[] dataIn = new byte[lc];
                System.arraycopy(apdu_send.getDataIn(), 0, dataIn, 0, lc);
                apdu.append(StringUtils.convertBytesToHex(dataIn));
            }

            // A trailing "00" is appended unless verfityFlag is set and the command starts with
            // "002000".
            if ((!emvHandler.verfityFlag)
                    || (!apdu.toString().startsWith("002000"))) {
                apdu.append("00");
            }

            if (emvHandler.isShowAPDU()) {
                Log.d("EMVHandler", "Send => " + apdu.toString());
            }

            emvHandler.sendFlag = true;

            // The transport takes hex with a space after every byte pair, so "00A4" is sent as "00
            // A4 ".
            String response = emvHandler.settings.getDataWithAPDU(apdu
                    .toString().replaceAll("..", "$0 "));

            emvHandler.sendFlag = false;

            // The retry's result is checked here, so a second failure ends the run before any
            // parsing.
            if (response == null) {
                if (emvHandler.isShowAPDU()) {
                    Log.d("EMVHandler", "Response <= [null] (Timeout)");
                }
                response = emvHandler.settings.getDataWithAPDU(apdu
                        .toString().replaceAll("..", "$0 "));

                if (!emvHandler.checkResponse(response)) {
                    if (emvHandler.isShowAPDU()) {
                        Log.d("EMVHandler",
                                "Response <= [null] (Timeout) 2 times");
                    }
                    emvHandler.status = EMVConstants.EMV_TIME_OUT;
                    emvHandler.finishProcess();
                    return;
                }

            }

            response = response.replaceAll(" ", "");

            if (emvHandler.isShowAPDU()) {
                Log.d("EMVHandler", "Response <= " + response);
            }
            if (!emvHandler.checkResponse(response)) {
                emvHandler.status = EMVConstants.EMV_TIME_OUT;
                emvHandler.finishProcess();

                break;
            }

            // Except over Bluetooth or USB OTG, the last 16 hex characters (8 bytes) of the reply
            // are cut off before parsing.
            if ((!emvHandler.isBlueTooth) && (!emvHandler.isUsbOTG)) {
                response = response.substring(0,
                        response.length() - 16);
            }

            byte[] data = StringUtils.convertHexToBytes(response);
            Apdu_Resp resp = new Apdu_Resp();

            // The output buffer is a fixed 512 bytes, whatever the reply length.
            resp.setDataOut(new byte[512]);

            // A leading 0xFF byte means the length is the next byte plus 255
            if (response.toLowerCase().startsWith("ff")) {
                // For example, a reply starting FF 05 gives lenOut 5 + 255 = 260 and copies the
                // bytes from index 2 up to the two status bytes.
                resp.setLenOut((short) ((data[1] & 0xFF) + 255));

                for (int i = 0; i < data.length - 2 - 2; i++) {
                    resp.getDataOut()[i] = data[(i + 2)];
                }
            } else if (!response.toLowerCase().startsWith("00")) {
                resp.setLenOut((short) (data[0] & 0xFF));

                for (int i = 0; i < data.length - 1 - 2; i++) {
                    resp.getDataOut()[i] = data[(i + 1)];
                }
            }

            // The last two bytes are always taken as the status words, so the parsed reply needs
            // at least two bytes.
            resp.setSWA(data[(data.length - 2)]);
            resp.setSWB(data[(data.length - 1)]);

            emvHandler.setApduResult(resp);
        }
    }
}
