// Stand-in for the terminal's EMV kernel service "com.pos.service.emvcore" behind PosEmvCoreManager.
package com.pos.service;

import android.os.IBinder;

import com.pos.sdk.emvcore.IPosEmvCoreListener;
import com.pos.sdk.emvcore.IPosEmvCoreService;
import com.pos.sdk.emvcore.PosEmvAppList;
import com.pos.sdk.emvcore.PosEmvCapk;
import com.pos.sdk.emvcore.PosEmvParam;
import com.pos.sdk.emvcore.PosEmvQPbocParam;
import com.pos.sdk.emvcore.PosEmvRevocList;
import com.pos.sdk.emvcore.PosEmvSmCapk;
import com.pos.sdk.emvcore.PosEmvTmecParam;
import com.pos.sdk.emvcore.PosTermInfo;
import com.pos.sdk.utils.PosByteArray;

public class TerminalEmvCoreService extends IPosEmvCoreService.Stub {
    private volatile IPosEmvCoreListener listener;

    @Override
    public void registerListener(IPosEmvCoreListener l) {
        listener = l;
    }

    // Kernel functions the SDK's callers here do not use on this terminal.
    @Override public int EmvAddCapk(PosEmvCapk a0) { return -1; }
    @Override public void EmvAddCapkRevoc(PosEmvRevocList a0) {  }
    @Override public void EmvAddExceptionFile(byte[] a0) {  }
    @Override public int EmvAddSmCapk(PosEmvSmCapk a0) { return -1; }
    @Override public int EmvAddTermSptApp(PosEmvAppList a0) { return -1; }
    @Override public int EmvCardAuth() { return -1; }
    @Override public int EmvCheckException() { return -1; }
    @Override public int EmvCheckPinCnt() { return -1; }
    @Override public int EmvCheckTermSuptPrint() { return -1; }
    @Override public void EmvClearMagData(int a0) {  }
    @Override public int EmvCreateAppList(int a0) { return -1; }
    @Override public void EmvDelAllCapk() {  }
    @Override public void EmvDelAllExceptionFile() {  }
    @Override public int EmvDelAllTermSptApp() { return -1; }
    @Override public void EmvDelCapk(byte a0, byte[] a1) {  }
    @Override public void EmvDelCapkRevoc(byte a0, byte[] a1) {  }
    @Override public void EmvDelExceptionFile(byte[] a0) {  }
    @Override public int EmvDelTermSptApp(byte[] a0, int a1) { return -1; }
    @Override public int EmvDevDetect(int a0, int a1) { return -1; }
    @Override public int EmvDevDetectExt(int a0, int a1, String a2) { return -1; }
    @Override public void EmvDevRelease() {  }
    @Override public int EmvDoHolderVerify() { return -1; }
    @Override public void EmvEnvInit(IBinder a0) {  }
    @Override public void EmvEnvRelease(IBinder a0) {  }
    @Override public int EmvGetAppListNum() { return -1; }
    @Override public String EmvGetAppName(int a0) { return null; }
    @Override public int EmvGetAppSelFlag() { return -1; }
    @Override public int EmvGetBatchCapture() { return -1; }
    @Override public String EmvGetCheckSum() { return null; }
    @Override public int EmvGetCvmList(byte[] a0) { return -1; }
    @Override public int EmvGetDefaultDdol() { return -1; }
    @Override public byte[] EmvGetDefaultDdolValue() { return null; }
    @Override public int EmvGetDefaultTdol() { return -1; }
    @Override public byte[] EmvGetDefaultTdolValue() { return null; }
    @Override public int EmvGetEcBalance() { return -1; }
    @Override public int EmvGetEcBalanceLimit() { return -1; }
    @Override public PosEmvTmecParam EmvGetEcPara() { return null; }
    @Override public int EmvGetExceptionFileCount() { return -1; }
    @Override public long EmvGetFloorLimit() { return -1; }
    @Override public int EmvGetForceOnline() { return -1; }
    @Override public int EmvGetForcePrint() { return -1; }
    @Override public int EmvGetLanguage() { return -1; }
    @Override public int EmvGetMaxTargetPer() { return -1; }
    @Override public String EmvGetMerchantID() { return null; }
    @Override public long EmvGetParamFileSize(int a0) { return -1; }
    @Override public int EmvGetProcOpt() { return -1; }
    @Override public PosEmvQPbocParam EmvGetQPbocParam() { return null; }
    @Override public PosEmvAppList[] EmvGetReadyAppList() { return null; }
    @Override public byte[] EmvGetScriptResult() { return null; }
    @Override public String EmvGetServerIp() { return null; }
    @Override public String EmvGetServerPort() { return null; }
    @Override public byte[] EmvGetSysTime() { return null; }
    @Override public byte[] EmvGetTacDefault() { return null; }
    @Override public byte[] EmvGetTacDenial() { return null; }
    @Override public byte[] EmvGetTacOnline() { return null; }
    @Override public int EmvGetTargetPer() { return -1; }
    @Override public PosTermInfo EmvGetTermInfo() { return null; }
    @Override public PosEmvParam EmvGetTermPara() { return null; }
    @Override public int EmvGetTermPinPassStatus() { return -1; }
    @Override public int EmvGetTermTransType() { return -1; }
    @Override public String EmvGetTerminalID() { return null; }
    @Override public int EmvGetThreshold() { return -1; }
    @Override public byte[] EmvGetTlvData(int a0) { return null; }
    @Override public int EmvGetTransChannel() { return -1; }
    @Override public int EmvIfAdviceNeed() { return -1; }
    @Override public int EmvInputAmt(String a0, String a1) { return -1; }
    @Override public int EmvOnlineTrans(int a0, byte[] a1, byte[] a2, int a3, byte[] a4, int a5, byte[] a6, int a7) { return -1; }
    @Override public int EmvPiccTermProc() { return -1; }
    @Override public int EmvPreProc(String a0) { return -1; }
    @Override public int EmvProcRestric() { return -1; }
    @Override public String EmvReadCardLog(int a0) { return null; }
    @Override public int EmvReadEcBalance() { return -1; }
    @Override public byte[] EmvReadMagData(int a0) { return null; }
    @Override public int EmvReadRecordData() { return -1; }
    @Override public void EmvRiskManagement() {  }
    @Override public int EmvSelectApp(int a0, int a1) { return -1; }
    @Override public int EmvSelectAppForLog(int a0, int a1, int a2) { return -1; }
    @Override public int EmvSetAppSelFlag(int a0) { return -1; }
    @Override public int EmvSetBatchCapture(int a0) { return -1; }
    @Override public void EmvSetCertVerifyResult(int a0) {  }
    @Override public int EmvSetDefaultDdol(int a0) { return -1; }
    @Override public int EmvSetDefaultDdolValue(String a0) { return -1; }
    @Override public int EmvSetDefaultTdol(int a0) { return -1; }
    @Override public int EmvSetDefaultTdolValue(String a0) { return -1; }
    @Override public void EmvSetEcBalanceLimit(int a0) {  }
    @Override public void EmvSetEcPara(PosEmvTmecParam a0) {  }
    @Override public void EmvSetEncryPinResult(int a0) {  }
    @Override public void EmvSetFingerResult(int a0) {  }
    @Override public int EmvSetFloorLimit(int a0) { return -1; }
    @Override public int EmvSetForceOnline(int a0) { return -1; }
    @Override public void EmvSetForcePrint(int a0) {  }
    @Override public int EmvSetLanguage(int a0) { return -1; }
    @Override public int EmvSetMaxTargetPer(int a0) { return -1; }
    @Override public int EmvSetMerchantID(String a0) { return -1; }
    @Override public void EmvSetOnlinePinBlk(byte[] a0) {  }
    @Override public void EmvSetOnlinePinResult(int a0) {  }
    @Override public void EmvSetPlainVerifyResult(int a0) {  }
    @Override public int EmvSetQPbocParam(PosEmvQPbocParam a0) { return -1; }
    @Override public void EmvSetServerIp(String a0) {  }
    @Override public void EmvSetServerPort(String a0) {  }
    @Override public int EmvSetSysTime(String a0) { return -1; }
    @Override public int EmvSetTacDefault(String a0) { return -1; }
    @Override public int EmvSetTacDenial(String a0) { return -1; }
    @Override public int EmvSetTacOnline(String a0) { return -1; }
    @Override public int EmvSetTargetPer(int a0) { return -1; }
    @Override public void EmvSetTermFunc(int a0) {  }
    @Override public void EmvSetTermInfo(PosTermInfo a0) {  }
    @Override public int EmvSetTermPara(PosEmvParam a0) { return -1; }
    @Override public int EmvSetTermTransType(int a0) { return -1; }
    @Override public int EmvSetTerminalID(String a0) { return -1; }
    @Override public int EmvSetThreshold(int a0) { return -1; }
    @Override public void EmvSetTransChannel(int a0) {  }
    @Override public int EmvTermActAnalyse() { return -1; }
    @Override public int EmvTransProc() { return -1; }
    @Override public int EmvVerifyFinger(byte[] a0, int a1, PosByteArray a2, PosByteArray a3) { return -1; }
    @Override public int PiccDoGPOAfterFlashCard() { return -1; }
    @Override public int PiccSelectAppNoGPO(int a0) { return -1; }
    @Override public int QPbocDoCvm() { return -1; }
    @Override public int QPbocFdda() { return -1; }
    @Override public int QPbocFlashCardReadLastRecord() { return -1; }
    @Override public int QPbocFlashCardReadPan() { return -1; }
    @Override public long QPbocGetAvailableOffSpdAmt() { return -1; }
    @Override public byte[] QPbocGetTerminalTransAttr() { return null; }
    @Override public int QPbocIfOffToOnline() { return -1; }
    @Override public String QPbocReadCardLog(int a0) { return null; }
    @Override public int QPbocReadPanByReadRecord() { return -1; }
    @Override public int QPbocReadRecordData() { return -1; }
    @Override public void QPbocSetTerminalTransAttr(byte[] a0) {  }
    @Override public int QPbocTerminalProcess() { return -1; }
    @Override public int QPbocTrans() { return -1; }
    @Override public int loadRecordToTlv(byte[] a0, int a1, String a2) { return -1; }
}
