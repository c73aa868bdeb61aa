package com.renletro.reader.pos;

import android.content.Context;
import android.nfc.NfcAdapter;

/**
 * Common contract for POS card readers: ID-card search and APDU exchange over NFC, IC-card power
 * and APDU exchange, and device id.
 */
public interface IPOSCardReader {
    /**
     * Called before any search; YifengPosReader binds its service here, JBPosNFC does nothing.
     */
    public void init();

    /**
     * 身份证寻卡（异步）
     *
     * @param nfcCallBack
     */
    public boolean findIDCard(NfcAdapter.ReaderCallback nfcCallBack);

    /**
     * 停止身份证寻卡
     */
    public void stopFindIDCard();

    /**
     * IC 卡寻卡（异步）
     */
    public boolean findICCard();

    /**
     * 停止IC 寻卡
     */
    public void stopFindICCard();

    /**
     * 终端发送APDU指令和接收APDU指令（身份证）
     *
     * @param order APDU指令
     * @return 应答APDU
     */
    public byte[] transceive(byte[] order);

    /**
     * ic卡上电
     *
     * @return 上电成功
     */
    public boolean icCardPowerOn();

    /**
     * ic卡下电
     */
    public void icCardPowerOff();

    /**
     * ic传输指令
     *
     * @param order 指令
     * @return 应答指令
     */
    public byte[] icCardTransmitApdu(byte[] order);

    /**
     * 获取 设备Id
     *
     * @param context
     * @return
     */
    public String getDeviceId(Context context);

    /**
     * 是否已连接
     */
    public boolean isConnected();

}
