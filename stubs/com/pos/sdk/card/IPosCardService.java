// Stand-in for the terminal's AIDL interface com.pos.sdk.card.IPosCardService (system service "com.pos.service.card"); local calls only, no Parcel transport.
package com.pos.sdk.card;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import android.os.Bundle;
import com.pos.sdk.utils.PosByteArray;
import java.util.List;

public interface IPosCardService extends IInterface {
    int M1CardKeyAuth(int a0, int a1, byte[] a2, byte[] a3) throws RemoteException;
    int M1CardOperateBlock(int a0, int a1, int a2, int a3) throws RemoteException;
    int M1CardReadBlock(int a0, PosByteArray a1) throws RemoteException;
    int M1CardWriteBlock(int a0, byte[] a1) throws RemoteException;
    int MemoryCardTransmitCmd(byte[] a0, PosByteArray a1) throws RemoteException;
    int MifareCardTransmitCmd(byte[] a0, PosByteArray a1) throws RemoteException;
    int PiccCardTransmitCmd(byte[] a0, PosByteArray a1) throws RemoteException;
    int SidCardGetSidInfo(PosByteArray a0) throws RemoteException;
    int SidCardTransmitCmd(byte[] a0, PosByteArray a1) throws RemoteException;
    int ViccCardTransmitCmd(int a0, byte[] a1, PosByteArray a2) throws RemoteException;
    int close(IBinder a0) throws RemoteException;
    int closeEx(int a0, IBinder a1) throws RemoteException;
    int detectCard(Bundle a0, int a1) throws RemoteException;
    int detectCardEx(String a0, int a1) throws RemoteException;
    int getCardInfo(int a0, PosCardInfo a1) throws RemoteException;
    int getCardInfoList(List<PosCardInfo> a0) throws RemoteException;
    int getCurrentOperation() throws RemoteException;
    String getParameters() throws RemoteException;
    int open(int a0, Bundle a1, IBinder a2) throws RemoteException;
    int openEx(int a0, String a1, IBinder a2) throws RemoteException;
    void registerListener(IPosCardListener a0) throws RemoteException;
    int removeCard(Bundle a0) throws RemoteException;
    int removeCardEx(String a0) throws RemoteException;
    int resetCard() throws RemoteException;
    int resetCardEx(String a0) throws RemoteException;
    void setParameters(String a0) throws RemoteException;
    int switchCard(int a0, Bundle a1) throws RemoteException;
    int switchCardEx(int a0, String a1) throws RemoteException;
    int transmitApduToCard(byte[] a0, PosByteArray a1, PosByteArray a2) throws RemoteException;

    abstract class Stub extends Binder implements IPosCardService {
        public static final String DESCRIPTOR = "com.pos.sdk.card.IPosCardService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IPosCardService asInterface(IBinder obj) {
            if (obj == null) return null;
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            return iin instanceof IPosCardService ? (IPosCardService) iin : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
