/*
 * Ends an LE scan if one is running. It clears the scanning flag, stops the adapter scan with the
 * handler's scan callback, and tells each listener that discovery has finished.
 */
package com.symevan;

import com.symevan.ble.BleHandler;
import com.symevan.ble.BleListener;

import java.util.Iterator;
import java.util.List;

public final class BleStopScanTask implements Runnable {

    private BleHandler bleHandler;

    public BleStopScanTask(BleHandler bleHandler) {
        this.bleHandler = bleHandler;
    }

    public final void run() {
        // Once the flag is cleared, a second run does nothing, so listeners are not told twice.
        if (BleHandler.isScanning(bleHandler)) {
            BleHandler.setScanning(bleHandler, false);
            // stopLeScan only stops the scan started with this same callback instance.
            BleHandler.getBluetoothAdapter(bleHandler).stopLeScan(BleHandler.getScanCallback(bleHandler));

            List<BleListener> listeners = BleHandler.getListeners(bleHandler);
            Iterator<BleListener> it = listeners.iterator();
            while (it.hasNext()) {
                BleListener listener = it.next();
                listener.onFinishedDiscovery();
            }
        }
    }
}
