// Stand-in for the terminal's AIDL interface com.pos.sdk.emvcore.IPosEmvCoreService (system service "com.pos.service.emvcore"); local calls only, no Parcel transport.
package com.pos.sdk.emvcore;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import com.pos.sdk.utils.PosByteArray;

public interface IPosEmvCoreService extends IInterface {
    int EmvAddCapk(PosEmvCapk a0) throws RemoteException;
    void EmvAddCapkRevoc(PosEmvRevocList a0) throws RemoteException;
    void EmvAddExceptionFile(byte[] a0) throws RemoteException;
    int EmvAddSmCapk(PosEmvSmCapk a0) throws RemoteException;
    int EmvAddTermSptApp(PosEmvAppList a0) throws RemoteException;
    int EmvCardAuth() throws RemoteException;
    int EmvCheckException() throws RemoteException;
    int EmvCheckPinCnt() throws RemoteException;
    int EmvCheckTermSuptPrint() throws RemoteException;
    void EmvClearMagData(int a0) throws RemoteException;
    int EmvCreateAppList(int a0) throws RemoteException;
    void EmvDelAllCapk() throws RemoteException;
    void EmvDelAllExceptionFile() throws RemoteException;
    int EmvDelAllTermSptApp() throws RemoteException;
    void EmvDelCapk(byte a0, byte[] a1) throws RemoteException;
    void EmvDelCapkRevoc(byte a0, byte[] a1) throws RemoteException;
    void EmvDelExceptionFile(byte[] a0) throws RemoteException;
    int EmvDelTermSptApp(byte[] a0, int a1) throws RemoteException;
    int EmvDevDetect(int a0, int a1) throws RemoteException;
    int EmvDevDetectExt(int a0, int a1, String a2) throws RemoteException;
    void EmvDevRelease() throws RemoteException;
    int EmvDoHolderVerify() throws RemoteException;
    void EmvEnvInit(IBinder a0) throws RemoteException;
    void EmvEnvRelease(IBinder a0) throws RemoteException;
    int EmvGetAppListNum() throws RemoteException;
    String EmvGetAppName(int a0) throws RemoteException;
    int EmvGetAppSelFlag() throws RemoteException;
    int EmvGetBatchCapture() throws RemoteException;
    String EmvGetCheckSum() throws RemoteException;
    int EmvGetCvmList(byte[] a0) throws RemoteException;
    int EmvGetDefaultDdol() throws RemoteException;
    byte[] EmvGetDefaultDdolValue() throws RemoteException;
    int EmvGetDefaultTdol() throws RemoteException;
    byte[] EmvGetDefaultTdolValue() throws RemoteException;
    int EmvGetEcBalance() throws RemoteException;
    int EmvGetEcBalanceLimit() throws RemoteException;
    PosEmvTmecParam EmvGetEcPara() throws RemoteException;
    int EmvGetExceptionFileCount() throws RemoteException;
    long EmvGetFloorLimit() throws RemoteException;
    int EmvGetForceOnline() throws RemoteException;
    int EmvGetForcePrint() throws RemoteException;
    int EmvGetLanguage() throws RemoteException;
    int EmvGetMaxTargetPer() throws RemoteException;
    String EmvGetMerchantID() throws RemoteException;
    long EmvGetParamFileSize(int a0) throws RemoteException;
    int EmvGetProcOpt() throws RemoteException;
    PosEmvQPbocParam EmvGetQPbocParam() throws RemoteException;
    PosEmvAppList[] EmvGetReadyAppList() throws RemoteException;
    byte[] EmvGetScriptResult() throws RemoteException;
    String EmvGetServerIp() throws RemoteException;
    String EmvGetServerPort() throws RemoteException;
    byte[] EmvGetSysTime() throws RemoteException;
    byte[] EmvGetTacDefault() throws RemoteException;
    byte[] EmvGetTacDenial() throws RemoteException;
    byte[] EmvGetTacOnline() throws RemoteException;
    int EmvGetTargetPer() throws RemoteException;
    PosTermInfo EmvGetTermInfo() throws RemoteException;
    PosEmvParam EmvGetTermPara() throws RemoteException;
    int EmvGetTermPinPassStatus() throws RemoteException;
    int EmvGetTermTransType() throws RemoteException;
    String EmvGetTerminalID() throws RemoteException;
    int EmvGetThreshold() throws RemoteException;
    byte[] EmvGetTlvData(int a0) throws RemoteException;
    int EmvGetTransChannel() throws RemoteException;
    int EmvIfAdviceNeed() throws RemoteException;
    int EmvInputAmt(String a0, String a1) throws RemoteException;
    int EmvOnlineTrans(int a0, byte[] a1, byte[] a2, int a3, byte[] a4, int a5, byte[] a6, int a7) throws RemoteException;
    int EmvPiccTermProc() throws RemoteException;
    int EmvPreProc(String a0) throws RemoteException;
    int EmvProcRestric() throws RemoteException;
    String EmvReadCardLog(int a0) throws RemoteException;
    int EmvReadEcBalance() throws RemoteException;
    byte[] EmvReadMagData(int a0) throws RemoteException;
    int EmvReadRecordData() throws RemoteException;
    void EmvRiskManagement() throws RemoteException;
    int EmvSelectApp(int a0, int a1) throws RemoteException;
    int EmvSelectAppForLog(int a0, int a1, int a2) throws RemoteException;
    int EmvSetAppSelFlag(int a0) throws RemoteException;
    int EmvSetBatchCapture(int a0) throws RemoteException;
    void EmvSetCertVerifyResult(int a0) throws RemoteException;
    int EmvSetDefaultDdol(int a0) throws RemoteException;
    int EmvSetDefaultDdolValue(String a0) throws RemoteException;
    int EmvSetDefaultTdol(int a0) throws RemoteException;
    int EmvSetDefaultTdolValue(String a0) throws RemoteException;
    void EmvSetEcBalanceLimit(int a0) throws RemoteException;
    void EmvSetEcPara(PosEmvTmecParam a0) throws RemoteException;
    void EmvSetEncryPinResult(int a0) throws RemoteException;
    void EmvSetFingerResult(int a0) throws RemoteException;
    int EmvSetFloorLimit(int a0) throws RemoteException;
    int EmvSetForceOnline(int a0) throws RemoteException;
    void EmvSetForcePrint(int a0) throws RemoteException;
    int EmvSetLanguage(int a0) throws RemoteException;
    int EmvSetMaxTargetPer(int a0) throws RemoteException;
    int EmvSetMerchantID(String a0) throws RemoteException;
    void EmvSetOnlinePinBlk(byte[] a0) throws RemoteException;
    void EmvSetOnlinePinResult(int a0) throws RemoteException;
    void EmvSetPlainVerifyResult(int a0) throws RemoteException;
    int EmvSetQPbocParam(PosEmvQPbocParam a0) throws RemoteException;
    void EmvSetServerIp(String a0) throws RemoteException;
    void EmvSetServerPort(String a0) throws RemoteException;
    int EmvSetSysTime(String a0) throws RemoteException;
    int EmvSetTacDefault(String a0) throws RemoteException;
    int EmvSetTacDenial(String a0) throws RemoteException;
    int EmvSetTacOnline(String a0) throws RemoteException;
    int EmvSetTargetPer(int a0) throws RemoteException;
    void EmvSetTermFunc(int a0) throws RemoteException;
    void EmvSetTermInfo(PosTermInfo a0) throws RemoteException;
    int EmvSetTermPara(PosEmvParam a0) throws RemoteException;
    int EmvSetTermTransType(int a0) throws RemoteException;
    int EmvSetTerminalID(String a0) throws RemoteException;
    int EmvSetThreshold(int a0) throws RemoteException;
    void EmvSetTransChannel(int a0) throws RemoteException;
    int EmvTermActAnalyse() throws RemoteException;
    int EmvTransProc() throws RemoteException;
    int EmvVerifyFinger(byte[] a0, int a1, PosByteArray a2, PosByteArray a3) throws RemoteException;
    int PiccDoGPOAfterFlashCard() throws RemoteException;
    int PiccSelectAppNoGPO(int a0) throws RemoteException;
    int QPbocDoCvm() throws RemoteException;
    int QPbocFdda() throws RemoteException;
    int QPbocFlashCardReadLastRecord() throws RemoteException;
    int QPbocFlashCardReadPan() throws RemoteException;
    long QPbocGetAvailableOffSpdAmt() throws RemoteException;
    byte[] QPbocGetTerminalTransAttr() throws RemoteException;
    int QPbocIfOffToOnline() throws RemoteException;
    String QPbocReadCardLog(int a0) throws RemoteException;
    int QPbocReadPanByReadRecord() throws RemoteException;
    int QPbocReadRecordData() throws RemoteException;
    void QPbocSetTerminalTransAttr(byte[] a0) throws RemoteException;
    int QPbocTerminalProcess() throws RemoteException;
    int QPbocTrans() throws RemoteException;
    int loadRecordToTlv(byte[] a0, int a1, String a2) throws RemoteException;
    void registerListener(IPosEmvCoreListener a0) throws RemoteException;

    abstract class Stub extends Binder implements IPosEmvCoreService {
        public static final String DESCRIPTOR = "com.pos.sdk.emvcore.IPosEmvCoreService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IPosEmvCoreService asInterface(IBinder obj) {
            if (obj == null) return null;
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            return iin instanceof IPosEmvCoreService ? (IPosEmvCoreService) iin : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
