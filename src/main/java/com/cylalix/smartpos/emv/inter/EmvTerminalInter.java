package com.cylalix.smartpos.emv.inter;

import com.cylalix.smartpos.tysmartposapi.modules.emv.EMVTransListener;

/**
 * Callbacks the EMV kernel (EmvInterface) makes into the terminal: card APDUs, terminal AIDs and CAPKs,
 * cardholder prompts (application, card number, PIN, ID), crypto, logs and kernel configuration.
 * Buffers given in are filled by the callee; an int result below 0 is an error.
 */
public interface EmvTerminalInter {
    int emvAlgAes(byte[] pucVector, byte[] pucKey, byte[] pucData, int ucMode);
    int emvAlgDes(byte[] pucVector, byte[] pucKey, byte[] pucData, int ucMode);
    int emvAlgGetRandom(byte[] pucRandom);
    int emvAlgHashSha1(byte[] pHashSrc, byte[] pucHashResult);
    int emvAlgHashSm3(byte[] pHashSrc, byte[] pucHashResult);
    int emvAlgRsaPuk(byte[] pucDes, byte[] pucSrc, byte[] pucE, byte[] pucN);
    int emvAlgSm2VerifySign(byte[] pucPuk, byte[] pHashSrc, byte[] pucSign);
    int emvAppConfirm(int ucAppNum, byte[] pucAppData, byte[] pucIndex);
    int emvCardNoConfirm(byte[] pszPAN);
    int emvCardTransmit(int ucChannelType, byte[] pucSend, byte[] pucRecv);
    int emvCertRevolutionCheck(byte[] aucRID, int ucCaIndex, byte[] aucCertSerial);
    int emvDeleteAllTornLog();
    int emvDeleteFailLog(byte[] pucTraceNo);
    int emvDeleteTornLogByIndex(int uiIndex);
    int emvDispMsg(byte[] pucUird, int ucOpsStatus);
    int emvExceptionFileCheck(byte[] pucPanBcd, int ucPanSerial);
    int emvGetProgramId(byte[] pucProgramId, byte[] pucDrl);
    int emvGetSysTimer();
    int emvGetTerminalAID(int uiAidIndex, byte[] pucTerAid);
    int emvGetTerminalCapk(byte[] pucRid, int ucCapkIndex, byte[] pucCapk, byte[] pucExp);
    int emvGetTornLogSum();
    int emvInputPIN(int ucPinType, byte[] pucPinBlock, int ucIsLastTime);
    int emvKernelConfig(byte[] pucData);
    int emvLicenseConfirm(int ucLicenseType, byte[] pszLicense);
    int emvReadTornLogByIndex(int uiIndex, byte[] pucTornLog);
    int emvRecvPack(byte[] pucCmd, byte[] pucData);
    int emvSaveFailLog(byte[] pucTraceNo);
    int emvSaveTornLog(byte[] pucRecord);
    int emvSendPack(int ucCmd, byte[] pucData);
    int emvSetDelayMs(int uiDelayMs);
    void setListener(EMVTransListener emvTransListener);
}
