package com.cylalix.smartpos.emv.trade;

import com.cylalix.smartpos.tysmartposapi.inner.model.EMVTransData;
import com.cylalix.smartpos.tysmartposapi.modules.emv.EMVTransListener;

/** EMV transaction steps as EmvProcessImpl runs them on the kernel. */
public interface EmvProcessInter {
    void emvCancel();
    int emvApplicationInit();
    int emvApplicationSelection(EMVTransData emvTransData, EMVTransListener emvTransListener);
    int emvCardholderVerification();
    int emvCompletion();
    int emvGetEcBal(int channelType, byte[] pucEcCurrency1, byte[] pucEcBalance1, byte[] pucEcCurrency2, byte[] pucEcBalance2);
    byte[] emvGetTlv(int usTag);
    int getEmvHashCode();
    int emvIssuerAuthentication(String id91, String tag55);
    void emvLogSwitch(boolean mode);
    int emvOfflineDataAuthentication();
    int emvProcess(EMVTransData emvTransData, EMVTransListener emvTransListener);
    int emvProcessingRestrictions();
    int emvReadApplicationData();
    int emvReadCardLog(int channelType, int ucMode, byte[] pucRecord);
    int emvScriptProcessing1();
    int emvScriptProcessing2();
    int emvSetTlv(int usTag, byte[] pucData);
    int emvTerminalActionAnalysis();
    int emvTerminalRiskManagement();
    void process(EMVTransData emvTransData, EMVTransListener emvTransListener);
    void removeListener();
    void setListener(EMVTransListener emvTransListener);
    int tradeResponse(String responseCode, String field55);
}
