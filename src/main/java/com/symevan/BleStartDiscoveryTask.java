/*
 * Tells every registered BleListener, in list order, that discovery has started. As a Runnable it
 * can be posted to run later on a handler thread.
 */
package com.symevan;

import com.symevan.ble.BleHandler;
import com.symevan.ble.BleListener;

import java.util.Iterator;
import java.util.List;

public final class BleStartDiscoveryTask implements Runnable {

    private BleHandler bleHandler;

    public BleStartDiscoveryTask(BleHandler bleHandler) {
        this.bleHandler = bleHandler;
    }

    public final void run() {
        List<BleListener> listeners = BleHandler.getListeners(bleHandler);
        Iterator<BleListener> it = listeners.iterator();
        while (it.hasNext()) {
            BleListener listener = it.next();
            listener.onStartedDiscovery();
        }
    }
}
