/*
 * Drives the terminal's card reader and RF accessory for JavaScript callers. It covers card
 * detection, slot switching, command transmission and 4442 memory-card commands. The constructor
 * reads two RF register values once. Each detect method may first call removeCard, then opens the
 * reader with a type and bundle and calls detectCard. Variants without arguments pass timeout 0,
 * return detectCard's code and write the RF registers back. Callback variants register the shared
 * cardEventListener and store the ResultCallback in detectListener; that listener restores the
 * registers, detaches itself and reports. cardType is shared state: detect and select methods set
 * it, and transmit methods log it.
 */
package com.tormerix.services;

import android.content.Context;
import android.os.Bundle;
import android.webkit.JavascriptInterface;

import com.tormerix.base.application.BaseService;
import com.pos.sdk.accessory.PosAccessoryManager;
import com.pos.sdk.card.PosCardInfo;
import com.pos.sdk.card.PosCardManager;
import com.pos.sdk.utils.PosByteArray;
import com.pos.sdk.utils.PosTlv;
import com.renletro.callback.DataCallback;
import com.renletro.callback.ReadCallback;
import com.renletro.callback.ResultCallback;
import com.renletro.emv.HexUtil;
import com.renletro.emv.TerminalControl;
import com.renletro.language.LanguageUtils;
import com.renletro.log.Logger;
import com.renletro.message.ByteArrayPair;

import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * One listener object and one pending ResultCallback are shared by every callback-style method, so
 * a new detect call replaces detectListener and only the latest caller receives results.
 */
public class CardService extends BaseService {
    /**
     * Label for the card kind chosen by the most recent detect or select call, such as "cpu",
     * "M1mag" or "psam238400". In this class it is only read by the log lines of the transmit
     * methods.
     */
    private String cardType = "";
    private PosCardManager cardManager = null;
    private PosAccessoryManager accessoryManager = null;
    /**
     * Receiver of cardEventListener's results. Every callback-style detect method assigns it
     * before calling detectCard, so it is set by the time the listener can report.
     */
    private ResultCallback detectListener = null;
    /**
     * Written and returned by isCardInster; no other method in this class reads it.
     */
    private boolean cardInserted = false;
    private CountDownLatch detectLatch = null;
    /**
     * Open type passed to cardManager.open by most detect methods. The all-card, M1+mag, memory
     * and ISO15693 paths pass their own constants instead.
     */
    private int defaultOpenType = 3;
    /**
     * RF register values written back after detections. Both start at 0xF8 and keep it unless the
     * constructor parses a value from the accessory.
     */
    private int rfRegisterA = 0xF8;
    private int rfRegisterB = 0xF8;

    /**
     * TLV tags used by the 4442 methods to build memory-card commands. The six tags are mode,
     * command, area, offset, length and data, and each is appended with TerminalControl.putTlv.
     */
    private final int tagMode = 0x10;
    private final int tagCommand = 0x11;
    private final int tagArea = 0x12;
    private final int tagOffset = 0x15;
    private final int tagLength = 0x16;
    private final int tagData = 0x17;

    /**
     * openAllType and openIsoType both hold 0x07, so openAllAndDetect and openVicc call open with
     * the same type. openMagType and m1MagType both hold 0x06.
     */
    private final int openMagType = 0x06;
    private final int openAllType = 0x07;
    private final int cpuSlot = 0x00;
    private final int psam1Slot = 0x01;
    private final int psam2Slot = 0x02;
    private final int piccSlot = 0x03;
    private final int magSlot = 0x04;
    private final int extraSlot = 0x05;
    private final int m1MagType = 0x06;
    private final int openIsoType = 0x07;
    private final int openMemoryType = 0x08;
    private final int openAuxType = 0x09;

    /**
     * The managers are fetched first because the RF read below needs accessoryManager. Any
     * exception in that read is caught, so construction always completes with the defaults or with
     * values already parsed.
     */
    public CardService(Context androidContext) {
        cardManager = PosCardManager.getDefault();
        accessoryManager = PosAccessoryManager.getDefault();
        // Stored in the androidContext field inherited from BaseService.
        this.androidContext = androidContext;

        try {
            // getRFRegister fills genRsp. Its buffer is then walked as a list of TLV objects whose
            // values are themselves TLV sequences.
            PosByteArray genRsp = new PosByteArray();
            int ret = accessoryManager.getRFRegister(null, genRsp);
            Logger.debug(getClass(), "ret = " + ret);
            if (genRsp != null) {
                Logger.debug(getClass(), "genRsp = " + HexUtil.toHex(genRsp.buffer, genRsp.len));
            }
            // Parsing runs only when the return code is 0 and a buffer exists; otherwise both
            // registers keep 0xF8.
            if (ret == 0 && genRsp.buffer != null) {
                PosTlv posTlvList = new PosTlv(genRsp.buffer);
                // Two-level walk: each outer object's value is reparsed as inner objects, and only
                // inner tags 0x3d (register A) and 0x3e (register B) are read.
                while (posTlvList.isValidObject()) {
                    PosTlv posTlv = new PosTlv(posTlvList.getData());
                    while (posTlv.isValidObject()) {
                        int tag = posTlv.getTag();
                        switch (tag) {
                            case 0x3d:
                            case 0x3e:
                                // Both tags carry byte pairs. When a pair's first byte is 0x27,
                                // its second byte becomes the register value. Example: data 27 C0
                                // sets rfRegisterA to 0xC0, which is 192.
                                byte[] ber = posTlv.getData();
                                switch (tag) {
                                    case 0x3d: {
                                        // i advances by 2, so only even positions are checked for
                                        // 0x27. If an odd-length value ends in 0x27, ber[i + 1]
                                        // throws, and the outer catch keeps whatever was set
                                        // before that point.
                                        for (int i = 0; i < ber.length; i += 2) {
                                            int value = ber[i] & 0x00FF;
                                            if (value == 0x27) {
                                                // & 0xFF turns the signed byte into 0..255, so byte
                                                // 0xC0 gives 192 rather than -64.
                                                rfRegisterA = ber[i + 1] & 0xFF;
                                                Logger.debug(getClass(), "DefaultRfRegisterA " + rfRegisterA);
                                            }
                                        }
                                        break;
                                    }
                                    case 0x3e: {
                                        for (int i = 0; i < ber.length; i += 2) {
                                            int value = ber[i] & 0x00FF;
                                            if (value == 0x27) {
                                                rfRegisterB = ber[i + 1] & 0xFF;
                                                Logger.debug(getClass(), "DefaultRfRegisterB " + rfRegisterB);
                                            }
                                        }
                                        break;
                                    }
                                    default: {
                                        break;
                                    }
                                }
                            // After the inner switch, control falls into this default, which only
                            // breaks. Either way nextObject below is reached.
                            default: {
                                break;
                            }
                        }
                        // nextObject is needed on every pass to advance the inner walk;
                        // posTlvList.nextObject does the same for the outer list.
                        posTlv.nextObject();
                    }
                    posTlvList.nextObject();
                }
            }
        } catch (Exception e) {
            // Every exception from the read or the parse ends here, so a missing or malformed
            // reply leaves the defaults in place.
            Logger.debug(getClass(), "RF寄存器获取异常，使用默认值");
        }
    }

    /**
     * Shared by all callback-style detect methods. Both terminal callbacks rewrite rfRegisterA/B,
     * which undoes the zeroing done by the ID-card path. They then unregister, so a detection
     * produces one report, and forward to detectListener.
     */
    private PosCardManager.EventListener cardEventListener = new PosCardManager.EventListener() {
        @Override
        public void onCardDetected(PosCardManager posCardManager, int category) {
            setRFRegister(rfRegisterA, rfRegisterB);
            Logger.info(getClass(), "onCardDetected =  " + category);
            // 自动 stop listener ,返回寻卡结果
            cardManager.unregisterListener(cardEventListener);
            Logger.info(getClass(), "返回寻卡结果");
            // category from the card manager is passed through unchanged as the success value.
            detectListener.onSuccess(category);
        }

        @Override
        public void onError(PosCardManager posCardManager, int errorCode, int status) {
            setRFRegister(rfRegisterA, rfRegisterB);
            Logger.info(getClass(), "onError =  " + errorCode + " " + status);
            // 自动 stop listener ,返回错误
            cardManager.unregisterListener(cardEventListener);
            // Only the timeout code gets its own localized text. Every other code shares the
            // generic message, and errorCode itself is still forwarded.
            if (errorCode == PosCardManager.POSCARD_ERROR_DETECT_TIMEOUT) {
                detectListener.onError(errorCode, LanguageUtils.getInstance().localize("寻卡超时", "Find card timeout"));
            } else {
                detectListener.onError(errorCode, LanguageUtils.getInstance().localize("寻卡出错", "Find card error"));
            }
        }

        @Override
        public void onInfo(PosCardManager posCardManager, int infoCode, int status) {
            // Info events are only logged, and the listener stays registered.
            Logger.info(getClass(), "onInfo =  " + infoCode + " " + status);
        }
    };

    /**
     * 接触式卡片 关闭所有卡片后重新打开并检卡
     *
     * @return 检卡结果
     */
    @JavascriptInterface
    public int openCPUAndDetect() {
        Logger.info(getClass(), "openCPUAndDetect2");
        // removeCard detaches the shared listener and closes the reader, so this blocking call
        // reopens from a closed state with no listener attached.
        removeCard();
        Bundle bundle = new Bundle();
        // Slot 0 is opened here, as in isCardInster; the PSAM paths open slot 1 or 2.
        bundle.putInt("icccard-slot", 0);
        int ret = cardManager.open(defaultOpenType, bundle);
        Logger.info(getClass(), "open卡片监听 " + ret);

        Bundle featrue = new Bundle();
        // The reset flag 0 and the string mode "a,b,m" are used together only by this pair;
        // openAllAndDetect uses the same mode string without the reset flag. Other paths use
        // integer modes 0, 1 or 109.
        featrue.putInt("icccard-reset-after-detect", 0);
        featrue.putString("picccard-mode", "a,b,m"); // 查看是否有非接触式卡
        // Timeout 0 is passed and ret is returned unchanged. The RF registers are written back
        // afterwards whatever ret is.
        ret = cardManager.detectCard(featrue, 0);
        setRFRegister(rfRegisterA, rfRegisterB);
        return ret;
    }

    /**
     * 接触式卡片 关闭所有卡片后重新打开并检卡
     *
     * @param timeOut        超时时间
     * @param resultCallback 结果回调
     */
    @JavascriptInterface
    public void openCPUAndDetect(int timeOut, ResultCallback resultCallback) {
        Logger.info(getClass(), "openCPUAndDetect");
        // Order matters: removeCard unregisters the listener, so registering must come after it.
        // detectListener is set before detectCard so a report has a receiver.
        removeCard();
        cardManager.registerListener(cardEventListener);
        detectListener = resultCallback;

        Bundle bundle = new Bundle();
        bundle.putInt("icccard-slot", 0);
        int ret = cardManager.open(defaultOpenType, bundle);
        Logger.info(getClass(), "open卡片监听 " + ret);


        Bundle featrue = new Bundle();
        featrue.putInt("icccard-reset-after-detect", 0);
        featrue.putString("picccard-mode", "a,b,m"); // 查看是否有非接触式卡
        // timeOut is handed to detectCard unchanged. A result arrives later through
        // cardEventListener, not through this method's return.
        ret = cardManager.detectCard(featrue, timeOut);
        Logger.info(getClass(), "detectCard卡片监听 " + ret);

        // cardType is set whatever open or detectCard returned.
        cardType = "cpu";

        // On a non-zero return the listener is detached, so resultCallback gets nothing from this
        // call; ret is only logged.
        if (ret != 0) {
            // 返回非0时结束监听listener
            cardManager.unregisterListener(cardEventListener);
        }
    }

    /**
     * 关闭所有卡片后重新打开所有卡片并检卡
     *
     * @param timeOut        超时时间
     * @param resultCallback 结果回调
     */
    @JavascriptInterface
    public void openAllAndDetect(int timeOut, ResultCallback resultCallback) {
        Logger.info(getClass(), "openCPUAndDetect");
        // Same flow as openCPUAndDetect, but open gets openAllType and an empty bundle with no
        // slot key, and detection omits the reset flag.
        removeCard();
        cardManager.registerListener(cardEventListener);
        detectListener = resultCallback;

        Bundle bundle = new Bundle();
        int ret = cardManager.open(openAllType, bundle);
        Logger.info(getClass(), "open卡片监听 " + ret);

        Bundle featrue = new Bundle();
        featrue.putString("picccard-mode", "a,b,m"); // 查看是否有非接触式卡
        ret = cardManager.detectCard(featrue, timeOut);
        Logger.info(getClass(), "detectCard卡片监听 " + ret);

        cardType = "cpu";

        if (ret != 0) {
            // 返回非0时结束监听listener
            cardManager.unregisterListener(cardEventListener);
        }
    }

    /**
     * 非接触式卡 ID卡查询和激活
     *
     * @return 检卡结果
     */
    @JavascriptInterface
    public int openIDCardAndDetect() {
        Logger.info(getClass(), "openIDCardAndDetect");
        removeCard();

        // Both RF registers are zeroed before open and detect, and restored from the stored values
        // once detectCard returns.
        setRFRegister(0x00, 0x00);

        Bundle bundle = new Bundle();
        int ret = cardManager.open(defaultOpenType, bundle);
        Logger.info(getClass(), "open卡片监听 " + ret);

        Bundle featrue = new Bundle();
        // PICC mode 1 is used only by the two ID-card detect methods.
        featrue.putInt("picccard-mode", 1);
        ret = cardManager.detectCard(featrue, 0);
        Logger.info(getClass(), "detectCard卡片监听 " + ret);

        cardType = "cpu";

        setRFRegister(rfRegisterA, rfRegisterB);
        return ret;
    }

    /**
     * 非接触式卡 ID卡查询和激活
     *
     * @param timeOut        超时时间
     * @param resultCallback 结果回调
     */
    @JavascriptInterface
    public void openIDCardAndDetect(int timeOut, ResultCallback resultCallback) {
        Logger.info(getClass(), "openIDCardAndDetect");
        removeCard();

        // The registers are zeroed here, but in this variant they are restored only inside
        // cardEventListener's callbacks, so they stay at 0 until the listener reports.
        setRFRegister(0x00, 0x00);

        cardManager.registerListener(cardEventListener);
        detectListener = resultCallback;

        Bundle bundle = new Bundle();
        int ret = cardManager.open(defaultOpenType, bundle);
        Logger.info(getClass(), "open卡片监听 " + ret);

        Bundle featrue = new Bundle();
        featrue.putInt("picccard-mode", 1);
        ret = cardManager.detectCard(featrue, timeOut);
        Logger.info(getClass(), "detectCard卡片监听 " + ret);

        cardType = "cpu";

        if (ret != 0) {
            // 返回非0时结束监听listener
            cardManager.unregisterListener(cardEventListener);
        }
    }

    /**
     * 非接触式卡 查询和激活，不重新打开所有卡片
     *
     * @return 检卡结果
     */
    @JavascriptInterface
    public int openPiccAndDetectNotCloseOtherCard() {
        Logger.info(getClass(), "openPiccAndDetectNotCloseOtherCard");
        // Neither removeCard nor open is called, so detectCard runs on whatever the reader was
        // last opened with; PICC mode is 0 and timeout 0.
        Bundle featrue = new Bundle();
        featrue.putInt("picccard-mode", 0); // 查看是否有非接触式卡
        int ret = cardManager.detectCard(featrue, 0);
        Logger.info(getClass(), "detectCard卡片监听 " + ret);

        cardType = "cpu";

        setRFRegister(rfRegisterA, rfRegisterB);
        return ret;
    }

    /**
     * 非接触式卡 查询和激活，不重新打开所有卡片
     *
     * @param timeOut        超时时间
     * @param resultCallback 结果回调
     */
    @JavascriptInterface
    public void openPiccAndDetectNotCloseOtherCard(int timeOut, ResultCallback resultCallback) {
        Logger.info(getClass(), "openPiccAndDetectNotCloseOtherCard");
        // Registers the listener without removeCard first. A listener still registered from an
        // earlier call is simply registered again, and detectListener is overwritten.
        cardManager.registerListener(cardEventListener);
        detectListener = resultCallback;

        Bundle featrue = new Bundle();
        featrue.putInt("picccard-mode", 0); // 查看是否有非接触式卡
        int ret = cardManager.detectCard(featrue, timeOut);
        Logger.info(getClass(), "detectCard卡片监听 " + ret);

        cardType = "cpu";

        if (ret != 0) {
            // 返回非0时结束监听listener
            cardManager.unregisterListener(cardEventListener);
        }
    }

    /**
     * M1查询和激活，不关闭其他卡片
     *
     * @param timeOut        超时时间
     * @param resultCallback 结果回调
     */
    @JavascriptInterface
    public void openM1AndDetectNotCloseOtherCard(int timeOut, ResultCallback resultCallback) {
        Logger.info(getClass(), "openM1AndDetectNotCloseOtherCard");
        // Unlike the other NotCloseOtherCard methods, this one calls open with the default type,
        // without removeCard. The open return code is ignored.
        cardManager.registerListener(cardEventListener);
        detectListener = resultCallback;

        Bundle bundle = new Bundle();
        cardManager.open(defaultOpenType, bundle);

        Bundle featrue = new Bundle();
        // PICC mode 109 is used by every M1 and M1+mag detect method.
        featrue.putInt("picccard-mode", 109);
        int ret = cardManager.detectCard(featrue, timeOut);
        Logger.info(getClass(), "detectCard卡片监听 " + ret);
        cardType = "M1";

        if (ret != 0) {
            // 返回非0时结束监听listener
            cardManager.unregisterListener(cardEventListener);
        }
    }

    /**
     * M1查询和激活，不重新打开所有卡片
     *
     * @return 检卡结果
     */
    @JavascriptInterface
    public int openM1AndDetectNotCloseOtherCard() {
        Logger.info(getClass(), "openM1AndDetectNotCloseOtherCard");

        // The blocking M1 variant does not call open, and it adds the reset flag 0, which its
        // callback twin does not send.
        Bundle featrue = new Bundle();
        featrue.putInt("picccard-mode", 109);
        featrue.putInt("icccard-reset-after-detect", 0);
        int ret = cardManager.detectCard(featrue, 0);
        Logger.info(getClass(), "detectCard卡片监听 " + ret);
        cardType = "M1";
        setRFRegister(rfRegisterA, rfRegisterB);
        return ret;
    }

    /**
     * M1卡+磁条卡 关闭所有卡片后重新打开并检卡
     *
     * @return 检卡结果
     */
    @JavascriptInterface
    public int openM1_MagAndDetect() {
        Logger.info(getClass(), "openM1_MagAndDetect");
        removeCard();
        Bundle bundle = new Bundle();
        // Asks open for plain-form magnetic data and uses m1MagType instead of the default type.
        bundle.putInt("magcard-fetch-data-type", PosCardManager.MAGCARD_DATA_TYPE_PLAIN);
        int ret = cardManager.open(m1MagType, bundle);
        Logger.info(getClass(), "open卡片监听 " + ret);

        Bundle featrue = new Bundle();
        featrue.putInt("picccard-mode", 109);
        ret = cardManager.detectCard(featrue, 0);
        Logger.info(getClass(), "detectCard卡片监听 " + ret);

        // Shared label for the M1+mag paths, including the NotCloseOtherCard variants that skip
        // open.
        cardType = "M1mag";

        setRFRegister(rfRegisterA, rfRegisterB);
        return ret;
    }

    /**
     * M1卡+磁条卡 关闭所有卡片后重新打开并检卡
     *
     * @param timeOut        超时时间
     * @param resultCallback 结果回调
     */
    @JavascriptInterface
    public void openM1_MagAndDetect(int timeOut, ResultCallback resultCallback) {
        Logger.info(getClass(), "openM1_MagAndDetect");
        removeCard();
        cardManager.registerListener(cardEventListener);
        detectListener = resultCallback;

        Bundle bundle = new Bundle();
        bundle.putInt("magcard-fetch-data-type", PosCardManager.MAGCARD_DATA_TYPE_PLAIN);
        int ret = cardManager.open(m1MagType, bundle);
        Logger.info(getClass(), "open卡片监听 " + ret);

        Bundle featrue = new Bundle();
        featrue.putInt("picccard-mode", 109);
        ret = cardManager.detectCard(featrue, timeOut);
        Logger.info(getClass(), "detectCard卡片监听 " + ret);

        cardType = "M1mag";

        if (ret != 0) {
            // 返回非0时结束监听listener
            cardManager.unregisterListener(cardEventListener);
        }
    }

    /**
     * M1卡+磁条卡 查询和激活，不重新打开所有卡片
     *
     * @param timeOut        超时时间
     * @param resultCallback 结果回调
     */
    @JavascriptInterface
    public void openM1_MagAndDetectNotCloseOtherCard(int timeOut, ResultCallback resultCallback) {
        Logger.info(getClass(), "openM1_MagAndDetectNotCloseOtherCard");
        cardManager.registerListener(cardEventListener);
        detectListener = resultCallback;

        // No open here, so the plain-data setting comes only from an earlier openM1_MagAndDetect
        // call, if one was made.
        Bundle featrue = new Bundle();
        featrue.putInt("picccard-mode", 109);
        int ret = cardManager.detectCard(featrue, timeOut);
        Logger.info(getClass(), "detectCard卡片监听 " + ret);

        cardType = "M1mag";

        if (ret != 0) {
            // 返回非0时结束监听listener
            cardManager.unregisterListener(cardEventListener);
        }
    }

    /**
     * M1卡+磁条卡 查询和激活，不重新打开所有卡片
     *
     * @return 检卡结果
     */
    @JavascriptInterface
    public int openM1_MagAndDetectNotCloseOtherCard() {
        Logger.info(getClass(), "openM1_MagAndDetectNotCloseOtherCard");

        Bundle featrue = new Bundle();
        featrue.putInt("picccard-mode", 109);
        int ret = cardManager.detectCard(featrue, 0);
        Logger.info(getClass(), "detectCard卡片监听 " + ret);

        cardType = "M1mag";

        setRFRegister(rfRegisterA, rfRegisterB);
        return ret;
    }

    /**
     * M1 关闭所有卡片后重新打开并检卡
     *
     * @param timeOut        超时时间
     * @param resultCallback 结果回调
     */
    @JavascriptInterface
    public void openM1AndDetect(int timeOut, ResultCallback resultCallback) {
        Logger.info(getClass(), "openM1AndDetect");
        removeCard();
        cardManager.registerListener(cardEventListener);
        detectListener = resultCallback;

        Bundle bundle = new Bundle();
        int ret = cardManager.open(defaultOpenType, bundle);
        Logger.info(getClass(), "open卡片监听 " + ret);

        // detectCard receives the same bundle that was passed to open, now with picccard-mode 109
        // added.
        bundle.putInt("picccard-mode", 109);
        ret = cardManager.detectCard(bundle, timeOut);
        Logger.info(getClass(), "detectCard卡片监听 " + ret);
        cardType = "M1";

        if (ret != 0) {
            // 返回非0时结束监听listener
            cardManager.unregisterListener(cardEventListener);
        }
    }

    /**
     * M1查询激活
     *
     * @return 检卡结果
     */
    @JavascriptInterface
    public int openM1AndDetect() {
        Logger.info(getClass(), "openM1AndDetect");
        removeCard();
        Bundle params = new Bundle();
        // open receives null instead of a bundle; the mode travels in the separate params bundle
        // given to detectCard.
        int ret = cardManager.open(defaultOpenType, null);
        Logger.info(getClass(), "open卡片监听 " + ret);

        params.putInt("picccard-mode", 109);
        ret = cardManager.detectCard(params, 0);
        Logger.info(getClass(), "detectCard卡片监听 " + ret);
        cardType = "M1";
        setRFRegister(rfRegisterA, rfRegisterB);
        return ret;
    }

    /**
     * 存储卡 关闭所有卡片后重新打开并检卡
     *
     * @param timeOut        超时时间
     * @param resultCallback 结果回调
     */
    @JavascriptInterface
    public void openMemoryAndDetect(int timeOut, ResultCallback resultCallback) {
        Logger.info(getClass(), "openMemoryAndDetect");
        removeCard();
        cardManager.registerListener(cardEventListener);
        detectListener = resultCallback;

        Bundle bundle = new Bundle();
        // Opens with openMemoryType, then detects with an empty bundle: no PICC mode and no reset
        // flag.
        int ret = cardManager.open(openMemoryType, bundle);
        Logger.info(getClass(), "open卡片监听 " + ret);

        Bundle featrue = new Bundle();
        ret = cardManager.detectCard(featrue, timeOut);
        Logger.info(getClass(), "detectCard卡片监听 " + ret);

        cardType = "Memory";

        if (ret != 0) {
            // 返回非0时结束监听listener
            cardManager.unregisterListener(cardEventListener);
        }
    }

    /**
     * ISO15693 卡 关闭所有卡片后重新打开并检卡
     *
     * @param timeOut        超时时间
     * @param resultCallback 结果回调
     */
    @JavascriptInterface
    public void openVicc(int timeOut, ResultCallback resultCallback) {
        Logger.info(getClass(), "openVicc");
        removeCard();
        cardManager.registerListener(cardEventListener);
        detectListener = resultCallback;

        Bundle bundle = new Bundle();
        // Opens with openIsoType (0x07, the same value as openAllType). cardType is set before
        // detectCard here, but ends with the same value as if set after.
        int ret = cardManager.open(openIsoType, bundle);
        Logger.info(getClass(), "open VICC " + ret);

        cardType = "Iso15693";

        Bundle featrue = new Bundle();
        ret = cardManager.detectCard(featrue, timeOut);
        Logger.info(getClass(), "detectCard卡片监听 " + ret);

        if (ret != 0) {
            // 返回非0时结束监听listener
            cardManager.unregisterListener(cardEventListener);
        }
    }

    /**
     * M1卡 认证密钥
     *
     * @param type      密钥类型
     * @param blkNo     块号
     * @param keyBuf    密码值
     * @param serialNum 卡序列号
     * @return 状态码
     */
    @JavascriptInterface
    public int M1CardKeyAuth(int type, int blkNo, byte[] keyBuf, byte[] serialNum) {
        // Pass-through: type, block number, key bytes and serial number go to the card manager,
        // and its status code is returned unchanged.
        return cardManager.M1CardKeyAuth(type, blkNo, keyBuf, serialNum);
    }

    /**
     * 对 M1 类卡的具有钱包功能的块实现增值、减值和块之间的值传递
     *
     * @return 状态码
     */
    @JavascriptInterface
    public int M1CardOperateBlock(int mode, int BlkNo, int value, int BlkNo2) {
        // Pass-through of mode, the two block numbers and the value; the manager's status code is
        // returned as is.
        return cardManager.M1CardOperateBlock(mode, BlkNo, value, BlkNo2);
    }

    /**
     * 读取 M1 卡的块内容
     *
     * @return 状态码
     */
    @JavascriptInterface
    public int M1CardReadBlock(int BlkNo, PosByteArray DataOut) {
        // The manager fills DataOut; the int returned is only the status code.
        return cardManager.M1CardReadBlock(BlkNo, DataOut);
    }

    /**
     * 写入数据到 M1 卡的块
     *
     * @return 状态码
     */
    @JavascriptInterface
    public int M1CardWriteBlock(int BlkNo, byte[] DataIn) {
        // Pass-through; DataIn goes to the manager unchanged and its status is returned.
        return cardManager.M1CardWriteBlock(BlkNo, DataIn);
    }

    // 发送 GET DATA 指令，返回响应中第3字节所示长度的数据
    public byte[] emvGetData(int tag) {
        // Builds a 4-byte command: 0x80, 0xCA, then the tag's high and low bytes. Example: tag
        // 0x9F36 gives 80 CA 9F 36.
        byte[] cmdbuf = new byte[4];
        cmdbuf[0] = (byte) 0x80;
        cmdbuf[1] = (byte) 0xCA;
        // The cast keeps only the low 8 bits of tag >> 8, so tag bits above the lowest 16 are
        // dropped.
        cmdbuf[2] = (byte) (tag >> 8);
        cmdbuf[3] = (byte) tag;
        Logger.debug(getClass(), "[EmvGetData]:cmdbuf " + HexUtil.toHex(cmdbuf, cmdbuf.length));
        byte[] rsp = null;

        // A failed transmit returns null from transmitApduToCard, and this method then returns
        // null.
        ByteArrayPair barrayPair = transmitApduToCard(cmdbuf);
        if (barrayPair != null) {
            Logger.debug(getClass(), "[EmvGetData]:apduResult " + HexUtil.toHex(barrayPair.getFirst().buffer, barrayPair.getFirst().len));
            byte[] buffer = barrayPair.getFirst().buffer;
            // len is capped at the array's real size, so a reported length beyond the buffer
            // cannot index past it.
            int available = Math.min(barrayPair.getFirst().len, buffer.length);
            if (available >= 3) {
                // Byte 2 is read as an unsigned length, and data starts at byte 3. Example: reply
                // 9F 36 02 00 1A gives available 5 and dataLen 2; since 2 <= 2, rsp is 00 1A.
                int dataLen = buffer[2] & 0xFF;
                // A reply shorter than 3 bytes, or one declaring more data than is present,
                // returns null rather than a partial copy.
                if (dataLen <= available - 3) {
                    rsp = new byte[dataLen];
                    System.arraycopy(buffer, 3, rsp, 0, dataLen);
                }
            }
        }
        return rsp;
    }


    /**
     * 身份证卡指令传输
     *
     * @return 成功时返回响应，否则返回null
     */
    @JavascriptInterface
    public PosByteArray transmitApduToIdCard(byte[] cmdData) {
        // Sent through the ID-card command channel; the response object is returned only when ret
        // is 0, otherwise null.
        PosByteArray response = new PosByteArray();
        Logger.info(getClass(), ">>>>  apdu with " + cardType);
        int ret = cardManager.SidCardTransmitCmd(cmdData, response);
        Logger.info(getClass(), "transmitApduToCard = " + ret);
        if (ret == 0) {
            return response;
        } else {
            return null;
        }
    }

    @JavascriptInterface
    public void transmitApduToIdCard(byte[] cmdData, ReadCallback apduCmdListener) {
        // Callback form: ret 0 calls onData with the response and a null second argument. Any
        // other ret calls onStart, which is what the caller receives on failure.
        PosByteArray response = new PosByteArray();

        Logger.info(getClass(), ">>>>  apdu with " + cardType);
        int ret = cardManager.SidCardTransmitCmd(cmdData, response);
        Logger.info(getClass(), "transmitApduToCard = " + ret);

        if (ret == 0) {
            apduCmdListener.onData(response, null);
        } else {
            apduCmdListener.onStart();
        }
    }

    /**
     * 存储卡指令传输
     *
     * @return 成功时返回响应，否则返回null
     */
    @JavascriptInterface
    public PosByteArray transmitApduToMemoryCard(byte[] cmdData) {
        // Sent through the memory-card channel; returns the response on 0 and null otherwise.
        // cmdData is passed as is with no TLV wrapping.
        PosByteArray response = new PosByteArray();

        Logger.info(getClass(), ">>>>  apdu with " + cardType);
        int ret = cardManager.MemoryCardTransmitCmd(cmdData, response);
        Logger.info(getClass(), "transmitApduToMemoryCard = " + ret);
        if (ret == 0) {
            return response;
        } else {
            return null;
        }
    }

    @JavascriptInterface
    public void transmitApduToMemoryCard(byte[] cmdData, ReadCallback readCallback) {
        // Like the ID-card callback form: success calls onData with a null second argument, and
        // failure calls onStart.
        PosByteArray response = new PosByteArray();

        Logger.info(getClass(), ">>>>  apdu with " + cardType);
        int ret = cardManager.MemoryCardTransmitCmd(cmdData, response);
        Logger.info(getClass(), "transmitApduToMemoryCard = " + ret);

        if (ret == 0) {
            readCallback.onData(response, null);
        } else {
            readCallback.onStart();
        }
    }

    /**
     * 通讯指令传输
     *
     * @param cmdData IC Card Transmit APDU Command
     * @return 成功时返回响应和状态字，否则返回null
     */
    @JavascriptInterface
    public ByteArrayPair transmitApduToCard(byte[] cmdData) {
        // Response and status word go into separate buffers and are paired only when ret is 0.
        // cmdData must be non-null because its length is passed along.
        PosByteArray response = new PosByteArray();
        PosByteArray sw = new PosByteArray();

        Logger.info(getClass(), ">>>>  apdu with " + cardType);
        int ret = cardManager.transmitApduToCard(cmdData, cmdData.length, response, sw);
        Logger.info(getClass(), "transmitApduToCard = " + ret);
        if (ret == 0) {
            return new ByteArrayPair(response, sw);
        } else {
            return null;
        }
    }

    /**
     * 通讯指令传输
     *
     * @param cmdData IC Card Transmit APDU Command
     */
    @JavascriptInterface
    public void transmitApduToCard(byte[] cmdData, ReadCallback apduCmdListener) {
        // Callback form of the APDU path. On success onData gets the response object and the raw
        // sw.buffer array; on failure onStart is called.
        PosByteArray response = new PosByteArray();
        PosByteArray sw = new PosByteArray();

        Logger.info(getClass(), ">>>>  apdu with " + cardType);
        int ret = cardManager.transmitApduToCard(cmdData, cmdData.length, response, sw);
        Logger.info(getClass(), "transmitApduToCard = " + ret);
        if (ret == 0) {
            apduCmdListener.onData(response, sw.buffer);
        } else {
            apduCmdListener.onStart();
        }
    }

    /**
     * 复位卡片
     *
     * @return 状态码
     */
    @JavascriptInterface
    public int resetCard() {
        // Pass-through to the manager's reset; the status code is returned unchanged.
        return cardManager.resetCard();
    }

    /**
     * 停止寻卡
     *
     * @return int
     */
    @JavascriptInterface
    public int removeCard() {
        // Unregisters before closing, so the shared listener is detached even if close fails. The
        // detect methods that reopen the reader, and isCardInster, call this first.
        cardManager.unregisterListener(cardEventListener);
        return cardManager.close();
    }

    /**
     * 向身份证模块发送设置指令
     *
     * @return 成功时返回响应，否则返回null
     */
    @JavascriptInterface
    private PosByteArray setApduTime() {
        // Sends a fixed five-byte command on the ID-card channel and returns resp when the call
        // returns 0, otherwise null.
        Logger.info(getClass(), "setApduTime:");
        PosByteArray resp = new PosByteArray();
        byte[] cmd = new byte[]{0x67, 0x03, 0x1F, (byte) 0xFE, 0x00};
        Logger.info(getClass(), ">>>>  cmd " + HexUtil.toHex(cmd, cmd.length));
        int ret = cardManager.SidCardTransmitCmd(cmd, resp);
        Logger.info(getClass(), "SidCardTransmitCmd = " + ret);
        if (ret == 0) {
            return resp;
        } else {
            return null;
        }
    }

    /**
     * 切换到接触式CPU卡
     *
     * @return 是否成功
     */
    @JavascriptInterface
    public boolean selectCpu() {
        Logger.info(getClass(), "selectCpu");
        int ret;
        // switchCard gets an empty bundle. cardType changes only when switchCard returns 0, so a
        // failed switch keeps the previous label.
        Bundle params = new Bundle();
        ret = cardManager.switchCard(PosCardManager.SWITCH_CARD_TYPE_ICC_SLOT0, params);
        if (ret == 0) {
            cardType = "cpu";
            return true;
        }
        return false;
    }

    /**
     * 切换到磁条卡
     *
     * @return 是否成功
     */
    @JavascriptInterface
    public boolean selectMag() {
        Logger.info(getClass(), "selectMag");
        int ret;
        Bundle params = new Bundle();
        // Same pattern as selectCpu with the magnetic switch type; the label becomes "mag" only on
        // success.
        ret = cardManager.switchCard(PosCardManager.SWITCH_CARD_TYPE_MAG, params);
        if (ret == 0) {
            cardType = "mag";
            return true;
        }
        return false;
    }

    /**
     * 切换到非接触式卡
     *
     * @return 是否成功
     */
    @JavascriptInterface
    public boolean selectPicc() {
        Logger.info(getClass(), "selectPicc");
        int ret;
        Bundle params = new Bundle();
        // Contactless switch; on success the label becomes "cpupicc", a value no detect method
        // sets.
        ret = cardManager.switchCard(PosCardManager.SWITCH_CARD_TYPE_PICC, params);
        if (ret == 0) {
            cardType = "cpupicc";
            return true;
        }
        return false;

    }

    /**
     * 切换到PSAM1
     *
     * @return 是否成功
     */
    @JavascriptInterface
    public boolean selectPsam() {
        Logger.info(getClass(), "selectPsam");
        int ret;
        Bundle params = new Bundle();
        // Switches to ICC slot 1 with default settings; the label "psam1" is set only on success.
        ret = cardManager.switchCard(PosCardManager.SWITCH_CARD_TYPE_ICC_SLOT1, params);
        if (ret == 0) {
            cardType = "psam1";
            return true;
        }
        return false;
    }

    /**
     * 以38400波特率切换到PSAM1
     *
     * @return 是否成功
     */
    @JavascriptInterface
    public boolean selectPsamBy38400() {
        Logger.info(getClass(), "selectPsamBy38400");
        int ret;
        Bundle params = new Bundle();
        // Same slot as selectPsam, with the 38400 baud key added to the bundle; only the bundle
        // and the label differ.
        params.putInt("icccard-baudrate", PosCardManager.ICCCARD_READER_BAUDRATE_38400);
        ret = cardManager.switchCard(PosCardManager.SWITCH_CARD_TYPE_ICC_SLOT1, params);
        if (ret == 0) {
            cardType = "psam138400";
            return true;
        }
        return false;
    }

    /**
     * 切换到PSAM2
     *
     * @return 是否成功
     */
    @JavascriptInterface
    public boolean selectPsam2() {
        Logger.info(getClass(), "selectPsam2");
        int ret;
        Bundle params = new Bundle();
        // Switches to ICC slot 2 with default settings; the label "psam2" is set only on success.
        ret = cardManager.switchCard(PosCardManager.SWITCH_CARD_TYPE_ICC_SLOT2, params);
        if (ret == 0) {
            cardType = "psam2";
            return true;
        }
        return false;
    }

    /**
     * 以38400波特率切换到PSAM2
     *
     * @return 是否成功
     */
    @JavascriptInterface
    public boolean selectPsam2By38400() {
        Logger.info(getClass(), "selectPsam2By38400");
        int ret;
        Bundle params = new Bundle();
        // Slot 2 with the 38400 baud key; on success the label is "psam238400".
        params.putInt("icccard-baudrate", PosCardManager.ICCCARD_READER_BAUDRATE_38400);
        ret = cardManager.switchCard(PosCardManager.SWITCH_CARD_TYPE_ICC_SLOT2, params);
        if (ret == 0) {
            cardType = "psam238400";
            return true;
        }
        return false;
    }

    /**
     * PSAM1 以38400波特率上电并检卡
     *
     * @return 检卡结果
     */
    @JavascriptInterface
    public int openPsamAndDetectBy38400() {
        Logger.info(getClass(), "openPsamAndDetectBy38400");
        // Reopens the reader with slot 1 and 38400 baud in the open bundle, then detects with the
        // reset flag 0 and PICC mode 0 at timeout 0.
        removeCard();

        Bundle bundle = new Bundle();
        bundle.putInt("icccard-slot", 1); // 使用SAM1上电
        bundle.putInt("icccard-baudrate", PosCardManager.ICCCARD_READER_BAUDRATE_38400);
        int ret = cardManager.open(defaultOpenType, bundle);
        Logger.info(getClass(), "open卡片监听 " + ret);

        Bundle featrue = new Bundle();
        featrue.putInt("icccard-reset-after-detect", 0);
        featrue.putInt("picccard-mode", 0); // 查看是否有非接触式卡
        ret = cardManager.detectCard(featrue, 0);
        Logger.info(getClass(), "detectCard卡片监听 " + ret);

        cardType = "psam138400";
        // The registers are written back even though this path never zeroed them, which matches
        // the other blocking variants.
        setRFRegister(rfRegisterA, rfRegisterB);

        return ret;
    }

    /**
     * PSAM1 以38400波特率上电并检卡
     *
     * @param timeOut        超时时间
     * @param resultCallback 结果回调
     */
    @JavascriptInterface
    public void openPsamAndDetectBy38400(int timeOut, ResultCallback resultCallback) {
        Logger.info(getClass(), "openPsamAndDetectBy38400");
        removeCard();
        // Registered after removeCard, which would otherwise remove it again; slot and baud rate
        // are set through open as in the blocking twin.
        cardManager.registerListener(cardEventListener);
        detectListener = resultCallback;

        Bundle bundle = new Bundle();
        bundle.putInt("icccard-slot", 1); // 使用SAM1上电
        bundle.putInt("icccard-baudrate", PosCardManager.ICCCARD_READER_BAUDRATE_38400);
        int ret = cardManager.open(defaultOpenType, bundle);
        Logger.info(getClass(), "open卡片监听 " + ret);

        Bundle featrue = new Bundle();
        featrue.putInt("icccard-reset-after-detect", 0);
        featrue.putInt("picccard-mode", 0); // 查看是否有非接触式卡
        ret = cardManager.detectCard(featrue, timeOut);
        Logger.info(getClass(), "detectCard卡片监听 " + ret);

        cardType = "psam138400";

        if (ret != 0) {
            // 返回非0时结束监听listener
            cardManager.unregisterListener(cardEventListener);
        }
    }

    /**
     * PSAM1(38400)检卡，不重新打开所有卡片
     *
     * @return 检卡结果
     */
    @JavascriptInterface
    public int openPsamAndDetectBy38400NotCloseOtherCard() {
        Logger.info(getClass(), "openPsamAndDetectBy38400NotCloseOtherCard");

        // No reopen: slot and baud rate are whatever the last open set, and only the label
        // "psam138400" says 38400.
        Bundle featrue = new Bundle();
        featrue.putInt("icccard-reset-after-detect", 0);
        featrue.putInt("picccard-mode", 0); // 查看是否有非接触式卡
        int ret = cardManager.detectCard(featrue, 0);
        Logger.info(getClass(), "detectCard卡片监听 " + ret);

        cardType = "psam138400";
        setRFRegister(rfRegisterA, rfRegisterB);

        return ret;
    }

    /**
     * PSAM1(38400)检卡，不重新打开所有卡片
     *
     * @param timeOut        超时时间
     * @param resultCallback 结果回调
     */
    @JavascriptInterface
    public void openPsamAndDetectBy38400NotCloseOtherCard(int timeOut, ResultCallback resultCallback) {
        Logger.info(getClass(), "openPsamAndDetectBy38400NotCloseOtherCard");
        // Callback form with no reopen; detectListener is replaced before detectCard, as in every
        // callback variant.
        cardManager.registerListener(cardEventListener);
        detectListener = resultCallback;

        Bundle featrue = new Bundle();
        featrue.putInt("icccard-reset-after-detect", 0);
        featrue.putInt("picccard-mode", 0); // 查看是否有非接触式卡
        int ret = cardManager.detectCard(featrue, timeOut);
        Logger.info(getClass(), "detectCard卡片监听 " + ret);

        cardType = "psam138400";

        if (ret != 0) {
            // 返回非0时结束监听listener
            cardManager.unregisterListener(cardEventListener);
        }
    }

    /**
     * PSAM1 上电并检卡
     *
     * @return 检卡结果
     */
    @JavascriptInterface
    public int openPsamAndDetect() {
        Logger.info(getClass(), "openPsamAndDetect");
        // Same as the 38400 variant, but the open bundle carries only slot 1, so the reader's
        // default baud rate applies.
        removeCard();
        Bundle bundle = new Bundle();
        bundle.putInt("icccard-slot", 1); // 使用SAM1上电
        int ret = cardManager.open(defaultOpenType, bundle);
        Logger.info(getClass(), "open卡片监听 " + ret);

        Bundle featrue = new Bundle();
        featrue.putInt("icccard-reset-after-detect", 0);
        featrue.putInt("picccard-mode", 0); // 查看是否有非接触式卡
        ret = cardManager.detectCard(featrue, 0);
        Logger.info(getClass(), "detectCard卡片监听 " + ret);

        cardType = "psam1";
        setRFRegister(rfRegisterA, rfRegisterB);

        return ret;
    }

    @JavascriptInterface
    public void openPsamAndDetect(int timeOut, ResultCallback resultCallback) {
        Logger.info(getClass(), "openPsamAndDetect");
        // Callback twin of the blocking slot-1 open; a non-zero detectCard return detaches the
        // listener below.
        removeCard();
        cardManager.registerListener(cardEventListener);
        detectListener = resultCallback;

        Bundle bundle = new Bundle();
        bundle.putInt("icccard-slot", 1); // 使用SAM1上电
        int ret = cardManager.open(defaultOpenType, bundle);
        Logger.info(getClass(), "open卡片监听 " + ret);

        Bundle featrue = new Bundle();
        featrue.putInt("icccard-reset-after-detect", 0);
        featrue.putInt("picccard-mode", 0); // 查看是否有非接触式卡
        ret = cardManager.detectCard(featrue, timeOut);
        Logger.info(getClass(), "detectCard卡片监听 " + ret);

        cardType = "psam1";

        if (ret != 0) {
            // 返回非0时结束监听listener
            cardManager.unregisterListener(cardEventListener);
        }
    }

    /**
     * PSAM1检卡，不重新打开所有卡片
     *
     * @return 检卡结果
     */
    @JavascriptInterface
    public int openPsamAndDetectNotCloseOtherCard() {
        Logger.info(getClass(), "openPsamAndDetectNotCloseOtherCard");

        // Detects on the current open state without reopening; the label becomes "psam1" whatever
        // slot was last opened.
        Bundle featrue = new Bundle();
        featrue.putInt("icccard-reset-after-detect", 0);
        featrue.putInt("picccard-mode", 0); // 查看是否有非接触式卡
        int ret = cardManager.detectCard(featrue, 0);
        Logger.info(getClass(), "detectCard卡片监听 " + ret);

        cardType = "psam1";
        setRFRegister(rfRegisterA, rfRegisterB);

        return ret;
    }

    @JavascriptInterface
    public void openPsamAndDetectNotCloseOtherCard(int timeOut, ResultCallback resultCallback) {
        Logger.info(getClass(), "openPsamAndDetectNotCloseOtherCard");
        // No removeCard, so the reader keeps its earlier open state; only the listener and
        // callback are set up.
        cardManager.registerListener(cardEventListener);
        detectListener = resultCallback;

        Bundle featrue = new Bundle();
        featrue.putInt("icccard-reset-after-detect", 0);
        featrue.putInt("picccard-mode", 0); // 查看是否有非接触式卡
        int ret = cardManager.detectCard(featrue, timeOut);
        Logger.info(getClass(), "detectCard卡片监听 " + ret);

        cardType = "psam1";

        if (ret != 0) {
            // 返回非0时结束监听listener
            cardManager.unregisterListener(cardEventListener);
        }
    }

    /**
     * PSAM2 以38400波特率上电并检卡
     *
     * @return 检卡结果
     */
    @JavascriptInterface
    public int openPsam2AndDetectBy38400() {
        Logger.info(getClass(), "openPsam2AndDetectBy38400");
        // Opens slot 2 at 38400 baud after closing the reader; detection settings match the slot-1
        // paths.
        removeCard();
        Bundle bundle = new Bundle();
        bundle.putInt("icccard-slot", 2); // 使用SAM2上电
        bundle.putInt("icccard-baudrate", PosCardManager.ICCCARD_READER_BAUDRATE_38400);
        int ret = cardManager.open(defaultOpenType, bundle);
        Logger.info(getClass(), "open卡片监听 " + ret);


        Bundle featrue = new Bundle();
        featrue.putInt("icccard-reset-after-detect", 0);
        featrue.putInt("picccard-mode", 0); // 查看是否有非接触式卡
        ret = cardManager.detectCard(featrue, 0);
        Logger.info(getClass(), "detectCard卡片监听 " + ret);

        cardType = "psam238400";
        setRFRegister(rfRegisterA, rfRegisterB);

        return ret;
    }

    /**
     * PSAM2 以38400波特率上电并检卡
     *
     * @param timeOut        超时时间
     * @param resultCallback 结果回调
     */
    @JavascriptInterface
    public void openPsam2AndDetectBy38400(int timeOut, ResultCallback resultCallback) {
        Logger.info(getClass(), "openPsam2AndDetectBy38400");
        removeCard();
        // Slot 2 at 38400 baud, callback form; the label is set even when open or detectCard
        // fails.
        cardManager.registerListener(cardEventListener);
        detectListener = resultCallback;

        Bundle bundle = new Bundle();
        bundle.putInt("icccard-slot", 2); // 使用SAM2上电
        bundle.putInt("icccard-baudrate", PosCardManager.ICCCARD_READER_BAUDRATE_38400);
        int ret = cardManager.open(defaultOpenType, bundle);
        Logger.info(getClass(), "open卡片监听 " + ret);


        Bundle featrue = new Bundle();
        featrue.putInt("icccard-reset-after-detect", 0);
        featrue.putInt("picccard-mode", 0); // 查看是否有非接触式卡
        ret = cardManager.detectCard(featrue, timeOut);
        Logger.info(getClass(), "detectCard卡片监听 " + ret);

        cardType = "psam238400";

        if (ret != 0) {
            // 返回非0时结束监听listener
            cardManager.unregisterListener(cardEventListener);
        }
    }

    /**
     * PSAM2(38400)检卡，不重新打开所有卡片
     *
     * @return 检卡结果
     */
    @JavascriptInterface
    public int openPsam2AndDetectBy38400NotCloseOtherCard() {
        Logger.info(getClass(), "openPsam2AndDetectBy38400NotCloseOtherCard");

        // No reopen; the "psam238400" label is set whatever slot and baud rate the last open used.
        Bundle featrue = new Bundle();
        featrue.putInt("icccard-reset-after-detect", 0);
        featrue.putInt("picccard-mode", 0); // 查看是否有非接触式卡
        int ret = cardManager.detectCard(featrue, 0);
        Logger.info(getClass(), "detectCard卡片监听 " + ret);

        cardType = "psam238400";
        setRFRegister(rfRegisterA, rfRegisterB);
        return ret;
    }

    /**
     * PSAM2(38400)检卡，不重新打开所有卡片
     *
     * @param timeOut        超时时间
     * @param resultCallback 结果回调
     */
    @JavascriptInterface
    public void openPsam2AndDetectBy38400NotCloseOtherCard(int timeOut, ResultCallback resultCallback) {
        Logger.info(getClass(), "openPsam2AndDetectBy38400NotCloseOtherCard");
        // Callback form without reopen; detectCard uses the same reset flag and PICC mode 0 as the
        // other PSAM paths.
        cardManager.registerListener(cardEventListener);
        detectListener = resultCallback;

        Bundle featrue = new Bundle();
        featrue.putInt("icccard-reset-after-detect", 0);
        featrue.putInt("picccard-mode", 0); // 查看是否有非接触式卡
        int ret = cardManager.detectCard(featrue, timeOut);
        Logger.info(getClass(), "detectCard卡片监听 " + ret);

        cardType = "psam238400";

        if (ret != 0) {
            // 返回非0时结束监听listener
            cardManager.unregisterListener(cardEventListener);
        }
    }

    /**
     * PSAM2 上电并检卡
     *
     * @return 检卡结果
     */
    @JavascriptInterface
    public int openPsam2AndDetect() {
        Logger.info(getClass(), "openPsam2AndDetect");
        // Opens slot 2 with default baud after closing the reader, then detects at timeout 0.
        removeCard();
        Bundle bundle = new Bundle();
        bundle.putInt("icccard-slot", 2); // 使用SAM2上电
        int ret = cardManager.open(defaultOpenType, bundle);
        Logger.info(getClass(), "open卡片监听 " + ret);


        Bundle featrue = new Bundle();
        featrue.putInt("icccard-reset-after-detect", 0);
        featrue.putInt("picccard-mode", 0); // 查看是否有非接触式卡
        ret = cardManager.detectCard(featrue, 0);
        Logger.info(getClass(), "detectCard卡片监听 " + ret);

        cardType = "psam2";
        setRFRegister(rfRegisterA, rfRegisterB);

        return ret;
    }

    @JavascriptInterface
    public void openPsam2AndDetect(int timeOut, ResultCallback resultCallback) {
        Logger.info(getClass(), "openPsam2AndDetect");
        // Callback twin for slot 2 at default baud; the listener is registered after removeCard.
        removeCard();
        cardManager.registerListener(cardEventListener);
        detectListener = resultCallback;

        Bundle bundle = new Bundle();
        bundle.putInt("icccard-slot", 2); // 使用SAM2上电
        int ret = cardManager.open(defaultOpenType, bundle);
        Logger.info(getClass(), "open卡片监听 " + ret);


        Bundle featrue = new Bundle();
        featrue.putInt("icccard-reset-after-detect", 0);
        featrue.putInt("picccard-mode", 0); // 查看是否有非接触式卡
        ret = cardManager.detectCard(featrue, timeOut);
        Logger.info(getClass(), "detectCard卡片监听 " + ret);

        cardType = "psam2";

        if (ret != 0) {
            // 返回非0时结束监听listener
            cardManager.unregisterListener(cardEventListener);
        }
    }

    /**
     * PSAM2检卡，不重新打开所有卡片
     *
     * @return 检卡结果
     */
    @JavascriptInterface
    public int openPsam2AndDetectNotCloseOtherCard() {
        Logger.info(getClass(), "openPsam2AndDetectNotCloseOtherCard");

        // Detects on the existing open state and labels the result "psam2".
        Bundle featrue = new Bundle();
        featrue.putInt("icccard-reset-after-detect", 0);
        featrue.putInt("picccard-mode", 0); // 查看是否有非接触式卡
        int ret = cardManager.detectCard(featrue, 0);
        Logger.info(getClass(), "detectCard卡片监听 " + ret);

        cardType = "psam2";
        setRFRegister(rfRegisterA, rfRegisterB);

        return ret;
    }

    @JavascriptInterface
    public void openPsam2AndDetectNotCloseOtherCard(int timeOut, ResultCallback resultCallback) {
        Logger.info(getClass(), "openPsam2AndDetectNotCloseOtherCard");
        // Callback form without reopen; a non-zero return detaches the listener again.
        cardManager.registerListener(cardEventListener);
        detectListener = resultCallback;

        Bundle featrue = new Bundle();
        featrue.putInt("icccard-reset-after-detect", 0);
        featrue.putInt("picccard-mode", 0); // 查看是否有非接触式卡
        int ret = cardManager.detectCard(featrue, timeOut);
        Logger.info(getClass(), "detectCard卡片监听 " + ret);

        cardType = "psam2";

        if (ret != 0) {
            // 返回非0时结束监听listener
            cardManager.unregisterListener(cardEventListener);
        }
    }

    /**
     * 4442存储卡 发送命令6
     *
     * @return 成功时返回响应首字节，失败返回-1
     */
    @JavascriptInterface
    public int pacMemory4442() {
        Logger.info(getClass(), "pacMemory4442:");
        PosByteArray resp = new PosByteArray();
        // The command is built in a 1024-byte scratch buffer and then trimmed to offset, so only
        // the written TLV bytes are sent.
        byte[] cmd_new = new byte[1024];
        int offset = 0;
        // putTlv returns the next free offset, so each call appends right after the previous one.
        // Here the TLVs are mode 0x07 and command 0x06.
        offset = TerminalControl.putTlv((short) tagMode, new byte[]{0x07}, 0, cmd_new, offset, 1);
        offset = TerminalControl.putTlv((short) tagCommand, new byte[]{0x06}, 0, cmd_new, offset, 1);
        byte[] cmd = new byte[offset];
        System.arraycopy(cmd_new, 0, cmd, 0, offset);
        Logger.info(getClass(), ">>>>  cmd " + HexUtil.toHex(cmd, cmd.length));
        int ret = cardManager.MemoryCardTransmitCmd(cmd, resp);
        Logger.info(getClass(), "MemoryCardTransmitCmd = " + ret);
        if (ret == 0) {
            // Only the first response byte is returned, sign-extended: response bytes 0x80..0xFF
            // come back as negative ints. Failure returns -1.
            return resp.buffer[0];
        } else {
            return -1;
        }
    }

    /**
     * readOffset 读卡起始地址 len  读卡长度 area   读密码区域
     *
     * @return 成功时返回读取的数据，否则返回null
     */
    @JavascriptInterface
    public byte[] readMemory4442(int readoffset, int len, int area) {
        Logger.info(getClass(), "readMemory4442" + "  readoffset:" + readoffset + " len:" + len + " area:" + area);
        PosByteArray resp = new PosByteArray();
        // len must be below 256 because it travels in one byte. With 256 or more, the method logs
        // and returns null without sending anything.
        if (len < 256) {
            byte[] cmd_new = new byte[1024];
            int offset = 0;
            // Command 0x02 with area, offset and length TLVs, each one byte long, after mode 0x07.
            offset = TerminalControl.putTlv((short) tagMode, new byte[]{0x07}, 0, cmd_new, offset, 1);
            offset = TerminalControl.putTlv((short) tagCommand, new byte[]{0x02}, 0, cmd_new, offset, 1);
            // area, readoffset and len are each cast to a single byte, so only their low 8 bits
            // are sent; an offset of 0x105 goes out as 0x05.
            offset = TerminalControl.putTlv((short) tagArea, new byte[]{(byte) area}, 0, cmd_new, offset, 1);
            offset = TerminalControl.putTlv((short) tagOffset, new byte[]{(byte) readoffset}, 0, cmd_new, offset, 1);
            offset = TerminalControl.putTlv((short) tagLength, new byte[]{(byte) len}, 0, cmd_new, offset, 1);
            byte[] cmd = new byte[offset];
            System.arraycopy(cmd_new, 0, cmd, 0, offset);
            Logger.info(getClass(), ">>>>  cmd " + HexUtil.toHex(cmd, cmd.length));
            int ret = cardManager.MemoryCardTransmitCmd(cmd, resp);
            Logger.info(getClass(), "MemoryCardTransmitCmd = " + ret);
            if (ret == 0) {
                // resp.buffer is returned as is; its size is set by the manager, not by len.
                return resp.buffer;
            } else {
                return null;
            }
        } else {
            Logger.info(getClass(), "readMemory4442出错，读取数据长度不能超过256字节");
        }
        return null;
    }

    /**
     * writedata 写卡数据 writeoffset  写卡起始地址 area   写密码区域
     *
     * @return 是否成功
     */
    @JavascriptInterface
    public boolean writeMemory4442(int writeoffset, byte[] writedata, int area) {

        // writedata must be non-null, since its length is read for this log line before the size
        // check.
        Logger.info(getClass(), "writeMemory4442" + "  writeoffset:" + writeoffset + " area:" + area + " writedata:" + HexUtil.toHex(writedata, writedata.length));
        PosByteArray resp = new PosByteArray();
        // Data must be 0..255 bytes long. The copy below is what is sent as the data TLV, after
        // mode 0x07, command 0x03, area and offset.
        if (writedata.length < 256) {
            byte[] cmd_new = new byte[1024];
            int offset = 0;
            offset = TerminalControl.putTlv((short) tagMode, new byte[]{0x07}, 0, cmd_new, offset, 1);
            offset = TerminalControl.putTlv((short) tagCommand, new byte[]{0x03}, 0, cmd_new, offset, 1);
            offset = TerminalControl.putTlv((short) tagArea, new byte[]{(byte) area}, 0, cmd_new, offset, 1);
            // writeoffset is cast to one byte, like the read offset, so only its low 8 bits reach
            // the card.
            offset = TerminalControl.putTlv((short) tagOffset, new byte[]{(byte) writeoffset}, 0, cmd_new, offset, 1);
            byte[] writedataw = new byte[writedata.length];
            System.arraycopy(writedata, 0, writedataw, 0, writedata.length);
            offset = TerminalControl.putTlv((short) tagData, writedataw, 0, cmd_new, offset, writedataw.length);
            byte[] cmd = new byte[offset];
            System.arraycopy(cmd_new, 0, cmd, 0, offset);
            Logger.info(getClass(), ">>>>  cmd " + HexUtil.toHex(cmd, cmd.length));
            int ret = cardManager.MemoryCardTransmitCmd(cmd, resp);
            Logger.info(getClass(), "MemoryCardTransmitCmd = " + ret);
            // Success is judged only by the transmit return code; resp is not inspected.
            if (ret == 0) {
                return true;
            } else {
                return false;
            }
        } else {
            Logger.info(getClass(), "readMemory4442出错，写数据长度不能超过256字节");
        }
        return false;
    }

    /**
     * 查询卡片，不重新打开所有卡片
     *
     * @return 检卡结果
     */
    @JavascriptInterface
    public int openIccAndDetectNotCloseOtherCard() {
        Logger.info(getClass(), "openIccAndDetectNotCloseOtherCard");
        // Detects without reopening and without a PICC mode, with only the reset flag 0, then
        // writes the RF registers back.
        Bundle featrue = new Bundle();
        featrue.putInt("icccard-reset-after-detect", 0);
        int ret = cardManager.detectCard(featrue, 0);
        Logger.info(getClass(), "detectCard卡片监听 " + ret);

        cardType = "cpu";

        setRFRegister(rfRegisterA, rfRegisterB);
        return ret;
    }

    /**
     * 查询卡片，不重新打开所有卡片
     *
     * @param timeOut        超时时间
     * @param resultCallback 结果回调
     */
    @JavascriptInterface
    public void openIccAndDetectNotCloseOtherCard(int timeOut, ResultCallback resultCallback) {
        Logger.info(getClass(), "openIccAndDetectNotCloseOtherCard");
        // Callback form of the no-reopen ICC detect; results arrive through cardEventListener.
        cardManager.registerListener(cardEventListener);
        detectListener = resultCallback;

        Bundle featrue = new Bundle();
        featrue.putInt("icccard-reset-after-detect", 0);
        int ret = cardManager.detectCard(featrue, timeOut);
        Logger.info(getClass(), "detectCard卡片监听 " + ret);

        cardType = "cpu";

        if (ret != 0) {
            // 返回非0时结束监听listener
            cardManager.unregisterListener(cardEventListener);
        }
    }

    @JavascriptInterface
    public int getIdCardInfo(PosByteArray buf) {
        // Pass-through; buf is filled by the manager and its status code is returned.
        return cardManager.SidCardGetSidInfo(buf);
    }

    @JavascriptInterface
    public void DetectISO15963CardAndTransmit(int mode, byte[] cmdData, DataCallback viccCallback) {
        PosByteArray resp = new PosByteArray();
        // mode and cmdData are passed unchanged. ret 0 calls onData with the response, and any
        // other value calls onFailed.
        int ret = cardManager.ViccCardTransmitCmd(mode, cmdData, resp);
        Logger.info(getClass(), "DetectISO15963CardAndTransmit = " + ret);
        if (ret == 0) {
            viccCallback.onData(resp);
        } else {
            viccCallback.onFailed();
        }
    }

    /**
     * 获取指定类型的卡片信息
     *
     * @return int
     */
    @JavascriptInterface
    public int getCardInfo(int cardtype, PosCardInfo cardinfo) {
        // Pass-through; cardinfo is filled by the manager for the given type.
        return cardManager.getCardInfo(cardtype, cardinfo);
    }

    @JavascriptInterface
    public int getCardInfoList(List<PosCardInfo> cardinfo) {
        // Pass-through; the manager fills the supplied list and returns its status code.
        return cardManager.getCardInfoList(cardinfo);
    }

    @JavascriptInterface
    public PosCardManager.Parameters getParams() {
        // Returns the manager's parameter object; setParams hands one back.
        return cardManager.getParameters();
    }

    @JavascriptInterface
    public void setParams(PosCardManager.Parameters parameter) {
        cardManager.setParameters(parameter);
    }

    @JavascriptInterface
    public void setRFRegister(int rfregA, int rfregB) {
        // Writes key 0x27 under 0x3d for register A and 0x3e for register B, the same places the
        // constructor parsed. Neither return code is checked.
        accessoryManager.setRFRegister(0x003d, 0x27, rfregA);
        accessoryManager.setRFRegister(0x003e, 0x27, rfregB);
    }

    @JavascriptInterface
    public boolean isCardInster() {
        Logger.info(getClass(), "isCardInster");
        // Reopens slot 0 and detects once at timeout 0. Any ret of 1 or more counts as inserted,
        // while 0 and negative codes give false. Unlike the other blocking detect methods, it does
        // not rewrite the RF registers.
        removeCard();
        Bundle params = new Bundle();
        params.putInt("icccard-slot", 0);
        int ret = cardManager.open(defaultOpenType, params);
        Logger.info(getClass(), "open卡片监听 " + ret);

        Bundle featrue = new Bundle();
        featrue.putInt("icccard-reset-after-detect", 0);
        featrue.putInt("picccard-mode", 0);
        ret = cardManager.detectCard(featrue, 0);
        Logger.info(getClass(), "detectCard卡片监听 " + ret);

        cardType = "cpu";
        if (ret >= 1) {
            cardInserted = true;
        } else {
            cardInserted = false;
        }
        return cardInserted;
    }

    @JavascriptInterface
    public boolean updateMemory4442(byte[] value) {
        Logger.info(getClass(), "updateMemory4442 :" + HexUtil.toHex(value, value.length));
        PosByteArray resp = new PosByteArray();
        // Command 0x05 with value as the data TLV, after mode 0x07. value has no length check
        // here, so with its TLV headers it must fit in cmd_new's 1024 bytes.
        byte[] cmd_new = new byte[1024];
        int offset = 0;
        offset = TerminalControl.putTlv((short) tagMode, new byte[]{0x07}, 0, cmd_new, offset, 1);
        offset = TerminalControl.putTlv((short) tagCommand, new byte[]{0x05}, 0, cmd_new, offset, 1);
        byte[] data = new byte[value.length];
        System.arraycopy(value, 0, data, 0, value.length);
        offset = TerminalControl.putTlv((short) tagData, data, 0, cmd_new, offset, data.length);
        byte[] cmd = new byte[offset];
        System.arraycopy(cmd_new, 0, cmd, 0, offset);

        Logger.info(getClass(), ">>>>  cmd " + HexUtil.toHex(cmd, cmd.length));
        int ret = cardManager.MemoryCardTransmitCmd(cmd, resp);
        Logger.info(getClass(), "MemoryCardTransmitCmd = " + ret);
        // Only the return code decides the result; resp is ignored.
        if (ret == 0) {
            return true;

        } else {
            return false;
        }
    }


    @JavascriptInterface
    public boolean VerifyMemory4442(byte[] value) throws Exception {
        Logger.info(getClass(), "VerifyMemory4442 :" + HexUtil.toHex(value, value.length));
        PosByteArray resp = new PosByteArray();
        byte[] cmd_new = new byte[1024];
        int offset = 0;
        // Same layout as updateMemory4442 but with command 0x04. Although it declares throws
        // Exception, a failed transmit is reported by returning false.
        offset = TerminalControl.putTlv((short) tagMode, new byte[]{0x07}, 0, cmd_new, offset, 1);
        offset = TerminalControl.putTlv((short) tagCommand, new byte[]{0x04}, 0, cmd_new, offset, 1);
        byte[] data = new byte[value.length];
        System.arraycopy(value, 0, data, 0, value.length);
        offset = TerminalControl.putTlv((short) tagData, data, 0, cmd_new, offset, data.length);
        byte[] cmd = new byte[offset];
        System.arraycopy(cmd_new, 0, cmd, 0, offset);

        Logger.info(getClass(), ">>>>  cmd " + HexUtil.toHex(cmd, cmd.length));
        int ret = cardManager.MemoryCardTransmitCmd(cmd, resp);
        Logger.info(getClass(), "MemoryCardTransmitCmd = " + ret);
        if (ret == 0) {
            return true;

        } else {
            return false;
        }
    }


}
