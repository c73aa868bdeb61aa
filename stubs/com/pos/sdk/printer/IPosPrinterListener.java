// Stand-in for the terminal's AIDL interface com.pos.sdk.printer.IPosPrinterListener (printer service callback); local calls only, no Parcel transport.
package com.pos.sdk.printer;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IPosPrinterListener extends IInterface {
    void onInfo(int what, int extra) throws RemoteException;
    void onError(int what, int extra) throws RemoteException;

    abstract class Stub extends Binder implements IPosPrinterListener {
        public static final String DESCRIPTOR = "com.pos.sdk.printer.IPosPrinterListener";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IPosPrinterListener asInterface(IBinder obj) {
            if (obj == null) return null;
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            return iin instanceof IPosPrinterListener ? (IPosPrinterListener) iin : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
