/*
 * Drives a Bluetooth POS card reader for SIM/USIM work. It connects by address, powers the card,
 * and lets SimCardReader run its reads and writes over transmitCard, which turns each APDU into a
 * hex string for the driver. Operations that check mIsReaderConnected disconnect in a finally
 * block, so registerBluePos must succeed again before the next of them. The helpers without that
 * check only power the card on and off and leave the connection open. Results come back as code
 * strings or ints, and different methods use "-1", "-2" and "-3" as sentinels.
 */
package sunrise.bluetooth;

import android.content.Context;
import android.util.Log;

import com.renletro.encoding.HexUtils;
import com.renletro.icardreader.model.ICCardInfo;
import com.renletro.icardreader.tools.CardChannel;
import com.renletro.icardreader.tools.SimCardReader;
import com.renletro.reader.BtPosReaderDriver;
import com.renletro.reader.Logger;

public class SRBtPosReader implements CardChannel {
    private String TAG = this.getClass().getName();
    /**
     * Set only by registerBluePos and cleared by closedReader. The query and checked write methods
     * test it before powering the card.
     */
    private boolean mIsReaderConnected = false;
    private BtPosReaderDriver btPosReaderDriver;

    public SRBtPosReader(Context context) {
        btPosReaderDriver = new BtPosReaderDriver(context);
    }

    /**
     * 写卡写入联通IMSI
     *
     * @param imsi IMSI
     */
    private int writeIMSItoUnicom(String imsi) {
        // Unlike writeIMSI, this does not disconnect afterwards, so writeSimCard can go on to
        // writeMSGNumber over the same connection. Any exception yields 0.
        int responseCode = 0;
        try {
            if (!mIsReaderConnected) {
                Log.e(TAG, "未连接写卡器");
                responseCode = Integer.parseInt(ICCardInfo.RES_CARD_NO_DERVICE);
            } else {
                // 上电
                if (!cardPowerOn()) {
                    Log.e(TAG, "上电失败");
                    responseCode = Integer.parseInt(ICCardInfo.RES_CARD_FAILED);
                } else {
                    SimCardReader mSimCardReader = new SimCardReader(this);

                    responseCode = mSimCardReader.writeImsiNoRi(imsi);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            responseCode = 0;
        }

        return responseCode;
    }

    /**
     * 卡片下电操作
     */
    @Override
    public void cardPowerOff() {
        btPosReaderDriver.powerOff();
    }

    /**
     * 卡片上电操作
     */
    @Override
    public boolean cardPowerOn() {
        return btPosReaderDriver.powerOn();
    }

    /**
     * 关闭阅读器，并将连接状态置为未连接
     */
    public void closedReader() {
        Logger.logInfo("关闭阅读器");
        try {
            // A failed disconnect is only printed; the flag below is cleared either way.
            btPosReaderDriver.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }
        mIsReaderConnected = false;
    }

    /**
     * 查询Imsi
     *
     * @return IMSI，或错误码
     */
    public String queryImsi() {
        // "-1" is what gets returned when the query throws, because the catch does not overwrite
        // it.
        String imsi = "-1";
        try {
            if (!mIsReaderConnected) {
                // 阅读器未连接
                imsi = ICCardInfo.RES_CARD_NO_DERVICE;
            } else {
                // 上电
                if (!cardPowerOn()) {
                    // 上电失败
                    imsi = ICCardInfo.RES_CARD_FAILED;
                } else {
                    // 执行查询
                    SimCardReader mSimCardReader = new SimCardReader(this);
                    imsi = mSimCardReader.queryImsi();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on every path, including the not-connected one, so each query ends the
            // connection.
            closedReader();
        }

        return imsi;
    }

    /**
     * 查询手机卡卡号
     *
     * @return 手机号码，或错误码
     */
    public String queryPhoneNumber() {
        String phoneNumber = "-1";
        try {
            if (!mIsReaderConnected) {
                // 阅读器未连接
                phoneNumber = ICCardInfo.RES_CARD_NO_DERVICE;
            } else {
                // 上电
                if (!cardPowerOn()) {
                    // 上电失败
                    phoneNumber = ICCardInfo.RES_CARD_FAILED;
                } else {
                    // 执行查询
                    SimCardReader mSimCardReader = new SimCardReader(this);
                    phoneNumber = mSimCardReader.queryPhoneNumber();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closedReader();
        }
        return phoneNumber;
    }

    /**
     * 查询USIM卡卡号
     *
     * @return USIM卡号，或错误码
     */
    public String queryUsimNo() {
        String iccid = "-1";
        try {
            if (!mIsReaderConnected) {
                // 阅读器未连接
                iccid = ICCardInfo.RES_CARD_NO_DERVICE;
            } else {
                if (!cardPowerOn()) {
                    // 上电失败
                    iccid = ICCardInfo.RES_CARD_FAILED;
                } else {
                    // 执行查询
                    SimCardReader mSimCardReader = new SimCardReader(this);
                    iccid = mSimCardReader.queryUsimNumber();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closedReader();
        }
        return iccid;
    }

    /**
     * 读取银行卡卡号
     *
     * @return 银行卡卡号
     */
    public String readBankCardNum() {
        // Has no connection check and does not disconnect; the card is only powered off
        // afterwards. On power-on failure it returns RES_CARD_FAILED, while the mobile-card
        // readers below return "-2".
        String phoneInfo = "";

        // 上电
        if (!cardPowerOn()) {
            phoneInfo = ICCardInfo.RES_CARD_FAILED;
        } else {
            SimCardReader mSimCardReader = new SimCardReader(this);
            phoneInfo = mSimCardReader.readBankCardNum();

            // 断电
            cardPowerOff();
        }

        return phoneInfo;
    }

    /**
     * 读取SIM卡信息
     *
     * @return ICCardInfo
     */
    public ICCardInfo readCardInfo() {
        ICCardInfo info = new ICCardInfo();
        try {
            if (!mIsReaderConnected) {
                info.retCode = ICCardInfo.RES_CARD_NO_DERVICE;
            } else {
                // 上电
                if (!cardPowerOn()) {
                    info.retCode = ICCardInfo.RES_CARD_FAILED;
                } else {

                    SimCardReader mSimCardReader = new SimCardReader(this);

                    // Both queries run on one power-up. An IMSI of "-1" (compared ignoring case)
                    // marks the card as type "1"; anything else marks it "0".
                    String imsi = mSimCardReader.queryImsi();

                    String usimNum = mSimCardReader.queryUsimNumber();

                    if ("-1".equalsIgnoreCase(imsi)) {
                        info.CARDTYPE = "1";
                    } else {
                        info.CARDTYPE = "0";
                    }

                    // Success depends only on the USIM number, so a failed IMSI read alone still
                    // reports success with type "1".
                    if ("-1".equalsIgnoreCase(usimNum)) {
                        info.retCode = ICCardInfo.RES_CARD_FAILED;
                        info.ICCID = "";
                    } else {
                        info.retCode = ICCardInfo.RES_CARD_SUCCESS;
                        info.ICCID = usimNum;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            info.retCode = ICCardInfo.RES_CARD_FAILED;
        } finally {
            // Closes even after a success, so readSimICCID also leaves the reader disconnected.
            closedReader();
        }
        return info;
    }

    /**
     * 移动标准卡读取信息
     *
     * @return 信息
     */
    public String readMobileCardAllInfo() {
        String phoneInfo = "";

        // 上电
        if (!cardPowerOn()) {
            phoneInfo = "-2";
        } else {
            SimCardReader mSimCardReader = new SimCardReader(this);
            phoneInfo = mSimCardReader.readMobileCardAllInfo();
            // Tries up to three layouts in order: the standard read, then the Xinjiang variant,
            // then the Liaoning variant. Each fallback runs only while the result is still "-1",
            // and a "-1" from the last one is returned as is.
            if (phoneInfo.equals("-1")) {
                // 新疆卡读取
                phoneInfo = mSimCardReader.readMobileCardAllInfoXinjiang();
            }

            if (phoneInfo.equals("-1")) {
                // 辽宁移动卡读取
                phoneInfo = mSimCardReader.readMobileCardAllInfoLiaoning();
            }

            // 断电
            cardPowerOff();
        }

        return phoneInfo;
    }

    /**
     * 移动自有卡读取信息
     *
     * @return 信息
     */
    public String readMobileCardInfo() {
        String phoneInfo = "";

        // 上电
        if (!cardPowerOn()) {
            phoneInfo = "-2";
        } else {
            SimCardReader mSimCardReader = new SimCardReader(this);
            phoneInfo = mSimCardReader.readMobileCardInfo();

            // 断电
            cardPowerOff();
        }

        return phoneInfo;
    }

    /**
     * 读取移动卡SN
     *
     * @return SN
     */
    public String readMobileICCardSN() {
        String sn = "";

        // 上电
        if (!cardPowerOn()) {
            sn = "-2";
        } else {
            SimCardReader mSimCardReader = new SimCardReader(this);
            sn = mSimCardReader.readMobileCardSn();

            // 断电
            cardPowerOff();
        }

        return sn;
    }

    /**
     * 读SIM ICCID
     *
     * @param cardInfo 电话卡信息
     * @return 0：USIM 1：SIM -1：失败
     */
    public int readSimICCID(final byte[] cardInfo) {
        try {
            // 获取卡信息
            ICCardInfo info = readCardInfo();
            // Because readCardInfo sets CARDTYPE "1" when the IMSI read failed and "0" otherwise,
            // the 1 and 0 returned here follow that rule. Any other retCode or type gives -1.
            if (info.retCode.equals("0")) {
                if (info.CARDTYPE.equals("1")) {
                    // The ICCID bytes use the platform default charset. cardInfo must hold at
                    // least that many bytes, otherwise arraycopy throws and the catch returns -1.
                    // Bytes past the ICCID are left untouched.
                    byte[] iccid = info.ICCID.getBytes();
                    System.arraycopy(iccid, 0, cardInfo, 0, iccid.length);
                    return 1;
                } else if (info.CARDTYPE.equals("0")) {
                    byte[] iccid = info.ICCID.getBytes();
                    System.arraycopy(iccid, 0, cardInfo, 0, iccid.length);
                    return 0;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
        return -1;
    }

    /**
     * 连接蓝牙POS
     *
     * @param blueAddr 蓝牙mac地址
     * @return 蓝牙设备是否连接成功
     */
    public boolean registerBluePos(String blueAddr) {
        // Stores the connect result in the flag and returns it, so a failed connect also marks the
        // reader as disconnected.
        return (mIsReaderConnected = btPosReaderDriver.connect(blueAddr));
    }

    /**
     * 蓝牙POS的APDU交换命令须为HEX格式字符串
     *
     * @param cmdIn 读写卡命令十六进制数据组
     * @return 读写卡命令返回十六进制数据组
     */
    @Override
    public byte[] transmitCard(byte[] cmdIn) {
        // SimCardReader sends every APDU through here. The whole command array becomes a hex
        // string, the driver's hex reply is logged alongside it, and the reply is decoded back to
        // bytes.
        String cmd = HexUtils.toHexString(cmdIn, 0, 0, cmdIn.length);
        String respHex = btPosReaderDriver.exchangeApdu(cmd);
        Logger.logDebug(TAG,cmd+"\n"+respHex);
        return HexUtils.hexStringToBytes(respHex);
    }

    /**
     * 写芯片卡IMSI
     *
     * @param imsi IMSI
     * @return 0：失败	1：成功	其他：错误码
     */
    public int writeIMSI(final String imsi) {
        // Returns RES_CARD_NO_DERVICE or RES_CARD_FAILED parsed as ints, otherwise the
        // SimCardReader result. Any exception, including a code that does not parse, gives 0.
        int responseCode = 0;
        try {
            if (!mIsReaderConnected) {
                responseCode = Integer.parseInt(ICCardInfo.RES_CARD_NO_DERVICE);
            } else {
                // 上电
                if (!cardPowerOn()) {
                    responseCode = Integer.parseInt(ICCardInfo.RES_CARD_FAILED);
                } else {
                    SimCardReader mSimCardReader = new SimCardReader(this);

                    responseCode = mSimCardReader.writeImsiNoRi(imsi);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            responseCode = 0;
        } finally {
            closedReader();
        }

        return responseCode;
    }

    /**
     * 写卡写入号码到USIM及SIM
     *
     * @param phoneNumber 手机号码
     * @param simStatus   SIM卡、USIM卡状态 0：USIM 1：SIM
     */
    public int writeMSGNumber(final String phoneNumber, final byte simStatus) {
        // Same flow as writeIMSI, passing the number and card status to writeMsgNumberSimple and
        // disconnecting at the end.
        int responseCode = 0;
        try {
            if (!mIsReaderConnected) {
                Log.e(TAG, "未连接写卡器");
                responseCode = Integer.parseInt(ICCardInfo.RES_CARD_NO_DERVICE);
            } else {
                // 上电
                if (!cardPowerOn()) {
                    Log.e(TAG, "上电失败");
                    responseCode = Integer.parseInt(ICCardInfo.RES_CARD_FAILED);
                } else {
                    SimCardReader mSimCardReader = new SimCardReader(this);

                    responseCode = mSimCardReader.writeMsgNumberSimple(phoneNumber, simStatus);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            responseCode = 0;
        } finally {
            closedReader();
        }

        return responseCode;
    }

    /**
     * Works like the other power-only helpers: no connection check, "-2" when power-on fails, and
     * the card powered off after the write.
     */
    public String writeMobileCard(String info) {
        String phoneInfo = "";

        // 上电
        if (!cardPowerOn()) {
            phoneInfo = "-2";
        } else {
            SimCardReader mSimCardReader = new SimCardReader(this);
            phoneInfo = mSimCardReader.writeMobileCard(info);

            // 断电
            cardPowerOff();
        }

        return phoneInfo;
    }

    /**
     * Same flow as writeMobileCard, using SimCardReader.writeMobileCardSicuan.
     */
    public String writeMobileCardSicuan(String info) {
        String phoneInfo = "";

        // 上电
        if (!cardPowerOn()) {
            phoneInfo = "-2";
        } else {
            SimCardReader mSimCardReader = new SimCardReader(this);
            phoneInfo = mSimCardReader.writeMobileCardSicuan(info);

            // 断电
            cardPowerOff();
        }

        return phoneInfo;
    }

    /**
     * 标准大卡对比写卡
     *
     * @param option 写卡选项
     * @param iccid  iccid
     * @param imsi   imsi
     * @param number 号码
     * @return “-3”读写器不存在或写卡异常
     */
    public String writeScaleCard(String option, String iccid, String imsi, String number) {
        String errorCode;
        try {
            // Not connected, a failed power-on and any exception all give "-3".
            if (!mIsReaderConnected) {
                errorCode = "-3";
            } else {
                if (!cardPowerOn()) {
                    // 如果上电失败
                    errorCode = "-3";
                } else {
                    SimCardReader mSimCardReader = new SimCardReader(this);
                    errorCode = mSimCardReader.insertCard(option, iccid, imsi, number);
                    Logger.logInfo(TAG, "" + errorCode);

                    if ("0".equals(errorCode)) {
                        errorCode = "0";
                    } else {
                        // A result other than "0" is split on "||" and its second field is
                        // returned, so "E||12||x" gives "12". A result with no "||" makes index 1
                        // throw, and the catch turns that into "-3".
                        errorCode = errorCode.split("\\|\\|")[1];
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            errorCode = "-3";
        } finally {
            closedReader();
        }
        return errorCode;
    }

    /**
     * 写USIM及SIM卡
     *
     * @param imsi  IMSI
     * @param smsNo 短信中心号码
     * @return 是否写入成功
     */
    public boolean writeSimCard(final String imsi, final String smsNo) {
        Logger.logInfo("写入IMSI:" + imsi + ",smsNo:" + smsNo);

        // The order matters: the IMSI write keeps the connection open, and only a result of 1
        // moves on to writing the SMS center number with status 0 (USIM, per writeMSGNumber's
        // doc), which then disconnects. A failed IMSI write returns false without disconnecting.
        int rets = writeIMSItoUnicom(imsi);
        if (rets == 1) {
            rets = writeMSGNumber(smsNo, (byte) 0);
            return rets == 1;
        } else {
            return false;
        }
    }

}
