/*
 * Passes every device found during an LE scan, with its RSSI, to each registered BleListener in
 * list order. The raw scan record bytes are not passed on.
 */
package com.symevan;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.symevan.ble.BleHandler;
import com.symevan.ble.BleListener;

import java.util.Iterator;
import java.util.List;

public final class BleScanCallback implements BluetoothAdapter.LeScanCallback {

    private BleHandler bleHandler;

    public BleScanCallback(BleHandler bleHandler) {
        this.bleHandler = bleHandler;
    }

    public final void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        List<BleListener> listeners = BleHandler.getListeners(bleHandler);
        Iterator<BleListener> it = listeners.iterator();
        while (it.hasNext()) {
            BleListener listener = it.next();
            listener.onFindReader(device, rssi);
        }
    }
}
