// Stand-in for the terminal's AIDL interface com.pos.sdk.printer.IPosPrinterService (system service "com.pos.service.printer"); local calls only, no Parcel transport.
package com.pos.sdk.printer;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import java.util.List;

public interface IPosPrinterService extends IInterface {
    int getNumberOfPrinters() throws RemoteException;
    int getPrinterInfo(int id, PosPrinterInfo info) throws RemoteException;
    int print(int id, List<String> items, IPosPrinterListener listener) throws RemoteException;
    int feed(int id, int length, int detectBlackMark, int maxLength) throws RemoteException;
    int getPrintStateInfo(int id, PosPrintStateInfo info) throws RemoteException;

    abstract class Stub extends Binder implements IPosPrinterService {
        public static final String DESCRIPTOR = "com.pos.sdk.printer.IPosPrinterService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IPosPrinterService asInterface(IBinder obj) {
            if (obj == null) return null;
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            return iin instanceof IPosPrinterService ? (IPosPrinterService) iin : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
