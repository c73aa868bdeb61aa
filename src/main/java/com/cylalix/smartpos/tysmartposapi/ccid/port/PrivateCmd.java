/*
 * Maps command and event names to the two-byte class/instruction header the card-reader link uses,
 * and classifies incoming frames with matchEvent. matchEvent builds byte patterns from selected
 * FC-class constants, compares them with the first two or four bytes of a frame, and returns an
 * integer event code, or 0 when nothing matches. Several constants share one header (FE 01, F0 00,
 * F0 ED, FB 5D and FB C2 each appear more than once), so a header cannot always be traced back to
 * a single constant.
 */
package com.cylalix.smartpos.tysmartposapi.ccid.port;

import com.cylalix.smartpos.tysmartposapi.utils.GPMethods;
import com.cylalix.smartpos.tysmartposapi.utils.TYLog;

import java.util.Arrays;

/**
 * Private CMD.
 */

public enum PrivateCmd {

    //System
    CmdGetDevInfo((byte) 0xFE, (byte) 0x01),

    CmdOpenXfrChannel((byte) 0xF0, (byte) 0xB1),
    CmdCloseXfrChannel((byte) 0xF0, (byte) 0xB2),

    //card reader
    CmdSearchCard((byte) 0xFB, (byte) 0x00),
    CmdStopSearchCard((byte) 0xFB, (byte) 0x01),

    //Msc
    CmdMscOpen((byte) 0xFB, (byte) 0x13),
    CmdMscClose((byte) 0xFB, (byte) 0x14),
    CmdMscGetTrackError((byte) 0xFB, (byte) 0x15),
    CmdMscGetTrackDataLenth((byte) 0xFB, (byte) 0x16),
    CmdMscGetTrackData((byte) 0xFB, (byte) 0x17),

    //IC Cmd
    CmdIsCardExists((byte) 0xFB, (byte) 0x22),
    CmdInitIcReader((byte) 0xFB, (byte) 0x24),
    CmdQueryMaxNumber((byte) 0xFB, (byte) 0x25),
    CmdIcOpen((byte) 0xFB, (byte) 0x26),
    CmdIcClose((byte) 0xFB, (byte) 0x27),
    CmdIcPowerOn((byte) 0xFB, (byte) 0x28),
    CmdIcPowerOff((byte) 0xFB, (byte) 0x29),
    CmdIcSet((byte) 0xFB, (byte) 0x2A),
    CmdIcTransmit((byte) 0xFB, (byte) 0x2B),
    CmdExchangeAPDUCmd((byte) 0xFB, (byte) 0x34),

    //Nfc Cmd
    CmdNfcHalt((byte) 0xFB, (byte) 0x35),
    CmdNfcActive((byte) 0xFB, (byte) 0x36),
    CmdNfcOpen((byte) 0xFB, (byte) 0x37),
    CmdNfcClose((byte) 0xFB, (byte) 0x38),
    CmdNfcSearch((byte) 0xFB, (byte) 0x39),
    CmdNfcStopSearch((byte) 0xFB, (byte) 0x3A),
    CmdNfcAttach((byte) 0xFB, (byte) 0x3B),
    CmdNfcDeAttach((byte) 0xFB, (byte) 0x3C),
    CmdNfcSendCmd((byte) 0xFB, (byte) 0x3D),

    //pinpad Cmd
    CmdInitPinPad((byte) 0xFB, (byte) 0x40),
    CmdCalcMac((byte) 0xFB, (byte) 0x48),
    CmdPinPadGetRandom((byte) 0xFB, (byte) 0x4D),
    CmdppDispText((byte) 0xFB, (byte) 0x53),
    CmdSetSupportPinLen((byte) 0xFB, (byte) 0x55),
    CmdPinPadOpen((byte) 0xFB, (byte) 0x56),
    CmdPinPadClose((byte) 0xFB, (byte) 0x57),
    CmdPinPadSelectKey((byte) 0xFB, (byte) 0x58),
    CmdPinPadEncryptData((byte) 0xFB, (byte) 0x59),
    CmdPinPadUpdateUserKey((byte) 0xFB, (byte) 0x5A),
    CmdPinPadUpdateMasterKey((byte) 0xFB, (byte) 0x5B),
    CmdPinPadCalcPinBlock((byte) 0xFB, (byte) 0x5C),
    CmdGetSN((byte) 0xFB, (byte) 0x5D),

    /**
     * Shares instruction 0x58 with CmdPinPadSelectKey; only the F0 class byte tells the two apart.
     */
    CmdPinPadSelectKeyGroup((byte) 0xF0, (byte) 0x58),

    //EMV Cmd
    CmdEmvTerParamManage((byte) 0xFB, (byte) 0x60),
    CmdEmvAidParamManage((byte) 0xFB, (byte) 0x61),
    CmdEmvCapkParamManage((byte) 0xFB, (byte) 0x62),
    CmdEmvCapkBlackManage((byte) 0xFB, (byte) 0x63),
    CmdEmvPanBlackManage((byte) 0xFB, (byte) 0x64),
    CmdEmvGetRandom((byte) 0xFB, (byte) 0x65),
    CmdEmvGetSha1Hash((byte) 0xFB, (byte) 0x66),
    CmdEmvGetSm3Hash((byte) 0xFB, (byte) 0x67),
    CmdEmvGetRsaDecrypt((byte) 0xFB, (byte) 0x68),
    CmdEmvGetSm2VerifySign((byte) 0xFB, (byte) 0x69),

    //HSMCMD Cmd
    CmdHSMIsTampered((byte) 0xFB, (byte) 0x90),
    CmdHSMGenerateRandom((byte) 0xFB, (byte) 0x91),
    CmdHSMGenerateKeyPair((byte) 0xFB, (byte) 0x92),
    CmdHSMInjectPublicKeyCertificate((byte) 0xFB, (byte) 0x93),
    CmdHSMInjectRootCertificate((byte) 0xFB, (byte) 0x94),
    CmdHSMGetCertificate((byte) 0xFB, (byte) 0x95),
    CmdHSMDeleteCertificate((byte) 0xFB, (byte) 0x96),
    CmdHSMQueryCertificates((byte) 0xFB, (byte) 0x97),
    CmdHSMDeleteKeyPair((byte) 0xFB, (byte) 0x98),
    CmdHSMGenerateCSR((byte) 0xFB, (byte) 0x99),
    CmdHSMEncrypt((byte) 0xFB, (byte) 0x9A),
    CmdHSMDecrypt((byte) 0xFB, (byte) 0x9B),
    CmdHSMGetFreeSpace((byte) 0xFB, (byte) 0x9C),
    CmdHSMGetAlgorithms((byte) 0xFB, (byte) 0x9D),

    //设备安全 Cmd,
    CmdSwitchScreenControlToK21((byte) 0xF0, (byte) 0xAA),

    CmdReleaseK21ScreenControl((byte) 0xF0, (byte) 0xAD),

    CmdGetSignNum((byte) 0xF0, (byte) 0xAB),

    //M1 CMD
    CmdVerifyKey((byte) 0xFB, (byte) 0xA0),
    CmdReadBlock((byte) 0xFB, (byte) 0xA1),
    CmdWriteBlock((byte) 0xFB, (byte) 0xA2),
    CmdWriteValue((byte) 0xFB, (byte) 0xA3),
    CmdReadValue((byte) 0xFB, (byte) 0xA4),
    CmdIncreaseValue((byte) 0xFB, (byte) 0xA5),
    CmdDecreaseValue((byte) 0xFB, (byte) 0xA6),

    //ULTRALIGHT CMD
    CmdUltralightRead((byte) 0xFB, (byte) 0xA7),
    CmdUltralightWrite((byte) 0xFB, (byte) 0xA8),

    //*********************上层自定义指令***************//
    //Search Trigger Response
    SearchCardRes((byte) 0xFC, (byte) 0x00),
    /**
     * The FC entries in this block are the event headers that matchEvent recognises. Magnetic, IC
     * and NFC results use instruction bytes 02, 03 and 04.
     */
    NFCSearchResult((byte) 0xFC, (byte) 0x04),
    MagSearchResult((byte) 0xFC, (byte) 0x02),
    IcSearchResult((byte) 0xFC, (byte) 0x03),
    //Tampered Trigger
    TamperTrigger((byte) 0xFC, (byte) 0xA0),
    //Firmware Self-Check
    FirmwareSelfCheck((byte) 0xFC, (byte) 0xB0),
    //Firmware Update
    FirmwareUpdate((byte) 0xFC,  (byte) 0xC0),
    //SISID_SDKC_CLEAR_ALL
    ClearAll((byte) 0xFC,  (byte) 0xFF),
    // report encrypted msr track data actively
    SendEncrytedTrackData((byte) 0xFC,(byte)0x05),
    //notify that the security chip is started.
    SecurityChipStartedNotification((byte) 0xFC,(byte)0xA1),

    DebugInfoBackup((byte) 0xFC,(byte)0xA2),


    //*********************上层自定义指令***************//
    ReadWriteSn((byte) 0xFB, (byte) 0xC0),
    SetRandomNum((byte) 0xFB, (byte) 0xC1),
    EncrytedTrackData((byte) 0xFB,(byte)0xC2),

    //---------------Kernel Process 指令--------------//
    //common submodule command
    CommonSubCmdMscData((byte) 0xF0, (byte) 0x00),
    /**
     * These four entries and ChoiceSubApplication all carry F0 00, so the header alone cannot tell
     * them apart.
     */
    CommonSubCmdGetPinBlock((byte) 0xF0, (byte) 0x00),

    CommonSubCmdClcMac((byte) 0xF0, (byte) 0x00),
    CommonSubCmdUpdateMasterKey((byte) 0xF0, (byte) 0x00),
    CommonSubCmdBatchAndFlowNum((byte) 0xF0, (byte) 0xA4),
    CommonSubCmdCustomCacheStorage((byte) 0xF0, (byte) 0xEC),
    CommonSubCmdDownloadMerAndTerNum((byte) 0xF0, (byte) 0xF8),
    CommonSubCmdUpdateTransferKey((byte) 0xF0, (byte) 0xED),
    CommonSubCmdUpdateWorkingKey((byte) 0xF0, (byte) 0xA5),
    CommonSubCmdDataEncryptionDecryption((byte) 0xF0, (byte) 0xAB),

    CommonSubCmdGetCmdConfigParam((byte) 0xF0, (byte) 0x8A),

    /**
     * Same header as EncrytedTrackData (FB C2), while CmdCardReset uses F0 C2.
     */
    CommonSubCmdEncrytedTrackAndIcData((byte) 0xFB,(byte)0xC2),

    /**
     * Same header as CmdGetSN (FB 5D).
     */
    CommonSubCmdOpenCloseCardPipe((byte) 0xFB,(byte)0x5D),
    CommonSubCmdEncryptData((byte) 0xF0,(byte) 0xBB),
    CommonSubCmdEncryptDataCbc((byte) 0xF0,(byte) 0xBC),

    /**
     * Same header as CommonSubCmdUpdateTransferKey (F0 ED).
     */
    CommonSubCmdUpdateTransKey((byte) 0xF0, (byte) 0xED),
    CommonSubCmdDukptUpdate((byte) 0xF0, (byte) 0x5E),

    //EMV submodule command
    ChoiceSubApplication((byte) 0xF0, (byte) 0x00),

    EmvGetSha1Hash((byte) 0xF0, (byte) 0xE2),
    EmvGetRsaDecrypt((byte) 0xF0, (byte) 0xE4),
    EMVIcCardPassThrough((byte) 0xF0, (byte) 0xE6),
    EMVNfcPassThrough((byte) 0xF0, (byte) 0xE7),

    // psam card pass through command
    PSAMPassThrough((byte) 0xF0,(byte) 0xE8),

    GetEmvRandom((byte) 0xF0, (byte) 0xE1),

    //KSN submodule command
    GetKSN((byte) 0xFE, (byte) 0x01),

    /**
     * GetKSN is FE 01, the same header as CmdGetDevInfo, while this encrypted variant sits in the
     * FB class.
     */
    GetEncryptedKSN((byte) 0xFB, (byte) 0x5E),

    //Manage submodule command
    GetMerAndTerNum((byte) 0xF0, (byte) 0xB0),

    CmdCardReset((byte) 0xF0,(byte)0xC2),

    CmdGetRandom((byte) 0xFE, (byte) 0x84),

    TamperStatus((byte) 0xF0, (byte) 0x07);

    /**
     * The first header byte of a frame; ins is the second byte.
     */
    private final byte cls;
    private final byte ins;

    PrivateCmd(final byte cls, final byte ins) {
        this.cls = cls;
        this.ins = ins;
    }

    /**
     * The result is always two bytes long; it is compared with two-byte patterns built from
     * getCls/getIns.
     */
    private static byte[] getClsInsFromData(byte[] data) {
        return Arrays.copyOfRange(data, 0, 2);
    }

    /**
     * Arrays.copyOfRange pads with zeros past the end of data, so a three-byte frame FC A1 00 is
     * compared as FC A1 00 00.
     */
    private static byte[] getClsInsP1P2FromData(byte[] data) {
        return Arrays.copyOfRange(data, 0, 4);
    }

    /**
     * Returns 2 for a magnetic swipe or encrypted track report, 3 for an IC search result, 5 for
     * NFC, 1 for tamper, 6 for self-check, 7 for firmware update, 8 for clear-all, 11 for
     * security-chip start, 21 for debug backup, and 0 otherwise. Data must be non-null and at
     * least three bytes long.
     */
    public static int matchEvent(byte[] data) {

        TYLog.i("PrivateCmd", "matchEvent input data:" + GPMethods.bytesToHexString(data));

        //点击默认按键主动上报事件  ;上报卡片刷卡事件，低功耗刷卡事件
        final byte[] ClsInsP1P2Data = getClsInsP1P2FromData(data);
        final byte[] ClsInsData = getClsInsFromData(data);
        // Indexing byte 2 throws ArrayIndexOutOfBoundsException for frames shorter than three
        // bytes, before any pattern is compared.
        final byte length = data[2];

        //strict swipe card event: CLS INS 00 00
        final byte[] MSCStd = {MagSearchResult.getCls(), MagSearchResult.getIns(), (byte) 0x00, (byte) 0x00};


        // Two-byte form of the magnetic result. It is checked only after the stricter four-byte
        // MSCStd form, and both return 2.
        final byte[] MsrResponseCard = {MagSearchResult.getCls(), MagSearchResult.getIns()};

        final byte[] ICSearchCard = {IcSearchResult.getCls(), IcSearchResult.getIns()};

        final byte[] NfcSearchCard = {NFCSearchResult.getCls(), NFCSearchResult.getIns()};

        final byte[] TamperTrigger = {PrivateCmd.TamperTrigger.getCls(),PrivateCmd.TamperTrigger.getIns()};

        final byte[] FirmwareSelfCheck = {PrivateCmd.FirmwareSelfCheck.getCls(),PrivateCmd.FirmwareSelfCheck.getIns()};

        final byte[] FirmwareUpdate = {PrivateCmd.FirmwareUpdate.getCls(),PrivateCmd.FirmwareUpdate.getIns()};

        final byte[] ClearAll = {PrivateCmd.ClearAll.getCls(),PrivateCmd.ClearAll.getIns()};

        final byte[] MsrResponseFullTrackAndIcCard = {SendEncrytedTrackData.getCls(),SendEncrytedTrackData.getIns()};

        // Both this pattern and DebugInfoBackup require P1 and P2 to be 00 00. They have no
        // two-byte fallback, so FC A1 01 00 returns 0.
        final byte[] SecurityChipStarted = {SecurityChipStartedNotification.getCls(),SecurityChipStartedNotification.getIns(),(byte) 0x00, (byte) 0x00};

        final byte[] DebugInfoBackup = {PrivateCmd.DebugInfoBackup.getCls(),PrivateCmd.DebugInfoBackup.getIns(),(byte) 0x00, (byte) 0x00};

        // The four-byte patterns are tested before the two-byte ones so that an exact header match
        // wins. For example, FC 02 00 00 returns 2 here, and FC 02 05 00 also returns 2, through
        // the later MsrResponseCard check. FC 05 with any P1/P2 returns 2 from this branch.
        if (Arrays.equals(ClsInsP1P2Data,MSCStd) || Arrays.equals(ClsInsData,MsrResponseFullTrackAndIcCard)) {
            //刷卡事件上报
            return 2;
        }
        else if (Arrays.equals(ClsInsP1P2Data,SecurityChipStarted)){
            //security chip start up.
            return 11;
        }
        else if (Arrays.equals(ClsInsP1P2Data,DebugInfoBackup)){
            //debug info backup
            return 21;
        }
        else if (Arrays.equals(ClsInsData,MsrResponseCard)) {
            //刷卡事件上报
            return 2;
        }
         else if (Arrays.equals(ClsInsData,ICSearchCard)) {
            //IC寻卡事件
            return 3;
        }

        else if (Arrays.equals(ClsInsData,NfcSearchCard)){
            //NFC寻卡
            return 5;
        }
        else if (Arrays.equals(ClsInsData,TamperTrigger)) {
            //physical attack event
            return 1;
        }
        else if (Arrays.equals(ClsInsData,FirmwareSelfCheck)) {
            //firmware self check.
            return 6;
        }
        else if (Arrays.equals(ClsInsData,FirmwareUpdate)) {
            //firmware update.
            return 7;
        }
        else if (Arrays.equals(ClsInsData,ClearAll)){
            //SISID_SDKC_CLEAR_ALL event
            return 8;
        }

        // Reached for every unmatched header, including SearchCardRes (FC 00) and any FB- or
        // F0-class reply.
        return 0;
    }

    /**
     * Used by matchEvent to build its comparison patterns, and gives callers the class byte of a
     * command header.
     */
    public byte getCls() {
        return cls;
    }

    /**
     * Second header byte, paired with getCls to form the two-byte prefix that matchEvent compares.
     */
    public byte getIns() {
        return ins;
    }
}
