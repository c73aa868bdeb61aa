/*
 * Adapts a POS terminal's card services to the reader interface. ID-card detection and ID-card
 * APDU exchange go through the service manager's card object, while contact IC card power and APDU
 * calls go through the PosCardManager that init stores. findIDCard keeps the caller's NFC callback
 * in the nfcCallBack field and starts an asynchronous detect. On success it reports
 * onTagDiscovered(null) once and then clears the field, and on error it removes the card.
 * findICCard reuses whatever callback the field holds at that moment.
 */
package com.renletro.reader.pos;

import android.content.Context;
import android.nfc.NfcAdapter;
import android.os.Bundle;

import com.tormerix.services.ServiceManager;
import com.pos.sdk.card.PosCardManager;
import com.pos.sdk.utils.PosByteArray;
import com.renletro.callback.ResultCallback;
import com.renletro.encoding.HexUtils;
import com.renletro.reader.DeviceInfo;
import com.renletro.reader.Logger;
import com.renletro.reader.ReaderLog;

/**
 * POS 机读卡适配（基于 tormerix SDK）
 */
public class JBPosNFC implements IPOSCardReader {
    private String TAG = getClass().getName();
    private PosCardManager mPosCardManager;

    @Override
    public void init() {
        // icCardPowerOn and icCardPowerOff use this manager without a null check, so init must run
        // before them.
        mPosCardManager = PosCardManager.getDefault();
    }

    /**
     * 身份证寻卡（异步）
     *
     * @param nfcCallBackArg
     */
    @Override
    public boolean findIDCard(final NfcAdapter.ReaderCallback nfcCallBackArg) {
        // The return value only says whether the detect request was started; it is false only when
        // starting it throws, and the detection result arrives later through the callback.
        boolean findIDCard = true;
        nfcCallBack = nfcCallBackArg;
        try {
            ServiceManager.getInstence().getCard().openIDCardAndDetect(60 * 1000, new ResultCallback() {

                @Override
                public void onSuccess(int arg0) {
                    Logger.logDebug(TAG, "身份证寻卡成功");
                    if (nfcCallBack != null)
                        nfcCallBack.onTagDiscovered(null);
                    // Clearing the field makes the callback fire at most once per call, so a later
                    // success stays silent until findIDCard stores a callback again.
                    nfcCallBack = null;
                }

                @Override
                public void onError(int errorCode, String msg) {
                    Logger.logDebug(TAG, "身份证寻卡失败");
                    try {
                        // Exceptions from removeCard are printed and swallowed, so onError always
                        // returns normally.
                        ServiceManager.getInstence().getCard().removeCard();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            findIDCard = false;
        }
        return findIDCard;
    }

    /**
     * 终端发送APDU指令和接收APDU指令（身份证）
     *
     * @param order APDU指令
     * @return 应答APDU
     */
    @Override
    public byte[] transceive(byte[] order) {
        byte[] response = null;
        try {
            PosByteArray posByteArray = new PosByteArray();
            PosByteArray resapdu = ServiceManager.getInstence().getCard().transmitApduToIdCard(order);
            byte[] revRes = resapdu.buffer;
            // The result is one byte longer than the SDK buffer and its last byte stays zero; for
            // example, a 10-byte reply becomes an 11-byte array whose index 10 is 0.
            response = new byte[revRes.length + 1];
            System.arraycopy(revRes, 0, response, 0, response.length - 1);
        } catch (Exception e) {
            // Any exception, including a null reply object, makes the method return null.
            response = null;
            e.printStackTrace();
        }
        return response;
    }


    /**
     * 获取 设备Id
     *
     * @param context
     * @return
     */
    @Override
    public String getDeviceId(Context context) {
        return DeviceInfo.getDeviceId2(context);
    }

    @Override
    public boolean isConnected() {
        return true;
    }

    @Override
    public void stopFindIDCard() {

    }

    /**
     * IC 卡寻卡（异步）
     */
    @Override
    public boolean findICCard() {
        // This passes the stored callback, which is null after a successful ID-card detection, in
        // which case a success reports nothing.
        return findIDCard(nfcCallBack);
    }


    @Override
    public void stopFindICCard() {
        // This delegates to stopFindIDCard, whose body is empty, so nothing is stopped.
        stopFindIDCard();
    }

    // ====================IC卡接口===========================
    /**
     * ic卡上电
     *
     * @return 上电成功
     */
    @Override
    public boolean icCardPowerOn() {
        // A resetCard result of 0 counts as success, and any other code returns false.
        return mPosCardManager.resetCard() == 0;
    }

    /**
     * ic卡下电
     */
    @Override
    public void icCardPowerOff() {
        Bundle mBundle = new Bundle();
        mBundle.putString("picccard-mode", "h");
        mPosCardManager.removeCard(mBundle);
    }

    /**
     * ic传输指令
     *
     * @param order 指令
     * @return 应答指令
     */
    @Override
    public byte[] icCardTransmitApdu(byte[] order) {

        byte[] responce = null;
        try {
            if (mPosCardManager != null) {
                PosByteArray posByteArray = new PosByteArray();
                PosByteArray swByteArray = new PosByteArray();
                // The SDK fills the two out-arrays: response data into posByteArray and the status
                // word into swByteArray.
                mPosCardManager.transmitApduToCard(order, order.length, posByteArray, swByteArray);
                // 应答数据在前，状态字在后
                if (null != posByteArray.buffer) {
                    // For example, 4 data bytes and 2 status bytes give a 6-byte array, with the
                    // data at indexes 0–3 and the status word at 4–5.
                    responce = new byte[posByteArray.buffer.length + swByteArray.buffer.length];
                    System.arraycopy(posByteArray.buffer, 0, responce, 0, posByteArray.buffer.length);
                    System.arraycopy(swByteArray.buffer, 0, responce, posByteArray.buffer.length, swByteArray.buffer.length);
                } else {
                    // When there is no data part, the status word bytes alone are returned.
                    responce = swByteArray.buffer;
                }
                ReaderLog.writeLog(HexUtils.toHexString(responce, 0, 0, responce.length));
            }
        } catch (Exception e) {
            // The exception message is logged, along with any response already built, and that
            // response (possibly null) is returned.
            ReaderLog.writeLog(e.getMessage());
            if (responce != null) {
                ReaderLog.writeLog(HexUtils.toHexString(responce, 0, 0, responce.length));
            }
            e.printStackTrace();
        }
        return responce;
    }

    /**
     * This field is shared by findIDCard, its anonymous success handler and findICCard.
     */
    private NfcAdapter.ReaderCallback nfcCallBack = null;


}
