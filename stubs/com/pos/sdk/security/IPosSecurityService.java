// Stand-in for the terminal's AIDL interface com.pos.sdk.security.IPosSecurityService (system service "com.pos.service.security"); local calls only, no Parcel transport.
package com.pos.sdk.security;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import com.pos.sdk.utils.PosByteArray;

public interface IPosSecurityService extends IInterface {
    int GmGetInfo(byte[] a0, PosByteArray a1) throws RemoteException;
    String GmGetVersion() throws RemoteException;
    int GmSM2Decrypt(byte[] a0, byte[] a1, PosByteArray a2) throws RemoteException;
    int GmSM2Digest(byte[] a0, byte[] a1, byte[] a2, PosByteArray a3) throws RemoteException;
    int GmSM2Encrypt(byte[] a0, byte[] a1, PosByteArray a2) throws RemoteException;
    int GmSM2Sign(byte[] a0, byte[] a1, PosByteArray a2) throws RemoteException;
    int GmSM2Verify(byte[] a0, byte[] a1, byte[] a2) throws RemoteException;
    int GmSM3Digest(byte[] a0, PosByteArray a1) throws RemoteException;
    int GmTransmitData(byte[] a0, PosByteArray a1) throws RemoteException;
    int PedCalDes(int a0, int a1, byte[] a2, PosByteArray a3) throws RemoteException;
    int PedCancelPinBlock(IBinder a0) throws RemoteException;
    int PedDeleteKeyEntry(String a0) throws RemoteException;
    int PedDukptDes(int a0, int a1, byte[] a2, int a3, byte[] a4, PosByteArray a5, PosByteArray a6) throws RemoteException;
    int PedDukptIncreaseKsn(int a0) throws RemoteException;
    int PedErase() throws RemoteException;
    int PedGetDukptKsn(int a0, PosByteArray a1) throws RemoteException;
    int PedGetKcv(int a0, int a1, PedKcvInfo a2, PosByteArray a3) throws RemoteException;
    int PedGetKeyEntry(String a0, PosByteArray a1) throws RemoteException;
    long PedGetKeyEntrySize(String a0) throws RemoteException;
    int PedGetMac(int a0, int a1, byte[] a2, PosByteArray a3) throws RemoteException;
    int PedGetMacDukpt(int a0, int a1, byte[] a2, PosByteArray a3, PosByteArray a4) throws RemoteException;
    int PedGetPinBlock(int a0, int a1, int a2, int a3, byte[] a4, String a5, IBinder a6) throws RemoteException;
    int PedGetPsamPinBlock(int a0, int a1, int a2, byte[] a3, String a4, byte[] a5, IBinder a6) throws RemoteException;
    int PedGetRandom(int a0, PosByteArray a1) throws RemoteException;
    int PedKeyManage(int a0) throws RemoteException;
    String[] PedListKeyEntry(String a0) throws RemoteException;
    int PedRsaRecover(int a0, byte[] a1, PosByteArray a2) throws RemoteException;
    int PedSetIntervalTime(int a0, int a1) throws RemoteException;
    int PedSetKeyEntry(String a0, byte[] a1) throws RemoteException;
    int PedSetKeyLayout(byte[] a0, int a1) throws RemoteException;
    int PedSetKeyTag(byte[] a0) throws RemoteException;
    int PedVerifyCipherPin(int a0, int a1, int a2, String a3, PedRsaPinKey a4, IBinder a5) throws RemoteException;
    int PedVerifyPlainPin(int a0, int a1, int a2, String a3, IBinder a4) throws RemoteException;
    int PedWriteKey(PedKeyInfo a0, PedKcvInfo a1) throws RemoteException;
    int PedWriteKeyVar(int a0, int a1, byte[] a2) throws RemoteException;
    int PedWriteRsaKey(int a0, byte[] a1, byte[] a2) throws RemoteException;
    int PedWriteTIK(int a0, int a1, int a2, byte[] a3, byte[] a4, PedKcvInfo a5) throws RemoteException;
    int SysActSecurityFun(byte[] a0, PosByteArray a1) throws RemoteException;
    boolean SysGetAppServiceState() throws RemoteException;
    int SysGetWriteKeyResult() throws RemoteException;
    int SysHwSelfCheck(int a0, IBinder a1) throws RemoteException;
    int SysRemoteUnlockReq(int a0, PosByteArray a1) throws RemoteException;
    int SysRemoteUnlockRsp(int a0, byte[] a1) throws RemoteException;
    int SysSensorCheck(byte[] a0, PosByteArray a1) throws RemoteException;
    void SysSetAppServiceState(boolean a0, IBinder a1) throws RemoteException;
    void SysSetWriteKeyResult(int a0) throws RemoteException;
    void registerListener(IPosSecurityListener a0) throws RemoteException;

    abstract class Stub extends Binder implements IPosSecurityService {
        public static final String DESCRIPTOR = "com.pos.sdk.security.IPosSecurityService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IPosSecurityService asInterface(IBinder obj) {
            if (obj == null) return null;
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            return iin instanceof IPosSecurityService ? (IPosSecurityService) iin : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
