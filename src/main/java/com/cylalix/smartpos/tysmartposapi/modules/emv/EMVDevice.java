package com.cylalix.smartpos.tysmartposapi.modules.emv;

import com.cylalix.smartpos.tysmartposapi.inner.model.Balance;
import com.cylalix.smartpos.tysmartposapi.inner.model.EMVCardLog;
import com.cylalix.smartpos.tysmartposapi.inner.model.EMVTermConfig;
import com.cylalix.smartpos.tysmartposapi.inner.model.EMVTransData;
import java.util.List;

/** EMV kernel access, as EMVDeviceImpl implements it. */
public interface EMVDevice {
    boolean clearAID();
    boolean clearCAPK();
    boolean clearIcAID();
    boolean clearRfAID();
    int emvApplicationInit();
    int emvApplicationSelection(EMVTransData transData, EMVTransListener listener);
    void emvCancel();
    int emvCardholderVerification();
    int emvCompletion();
    int emvIssuerAuthentication(String field39, String field55);
    int emvOfflineDataAuthentication();
    void emvProcess(EMVTransData transData, EMVTransListener listener);
    int emvProcessingRestrictions();
    int emvReadApplicationData();
    int emvScriptProcessing1();
    int emvScriptProcessing2();
    int emvTerminalActionAnalysis();
    int emvTerminalRiskManagement();
    List<byte[]> getAID();
    List<byte[]> getCAPK();
    List<EMVCardLog> getEmvCardLog(int icType, EMVTransListener emvTransListener);
    int getEmvHashCode();
    List<byte[]> getIcAID();
    List<byte[]> getRfAID();
    EMVTermConfig getTermConfig();
    byte[] getTlv(int iTag);
    String getTlvEncrypted(int tlv, int indexKey, int loadkeyMode, byte[]... DUKPTData);
    byte[] getTlvList(int[] iTagList);
    String getTlvListEncrypted(int[] tLVList, int indexKey, int loadkeyMode, byte[]... DUKPTData);
    byte[] getTlvValue(int Tag);
    String getTlvValueEncrypted(int iTag, int indexKey, int loadkeyMode, byte[]... ktsn);
    Balance queryECBalance(int icType);
    boolean setTermConfig(EMVTermConfig termConfig);
    int setTlv(int tag, byte[] value);
    int tradeResponse(String field39, String field55);
    boolean updateAID(byte[] AID);
    boolean updateCAPK(byte[] CAPK);
    boolean updateIcAID(byte[] AID);
    boolean updateRfAID(byte[] AID);
}
