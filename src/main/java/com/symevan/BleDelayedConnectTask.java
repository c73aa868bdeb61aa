/*
 * Waits 500 ms, then marks the handler ready. If the server has not been committed yet, it commits
 * it with argument 2 and records the commit. An interrupt during the wait only prints the stack
 * trace, and the rest still runs.
 */
package com.symevan;

import com.symevan.ble.BleHandler;

public final class BleDelayedConnectTask implements Runnable {

    private BleHandler bleHandler;

    public BleDelayedConnectTask(BleHandler bleHandler) {
        this.bleHandler = bleHandler;
    }

    public final void run() {
        try {
            Thread.sleep(500L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        BleHandler.setReady(bleHandler, true);
        if (!BleHandler.isCommitted(bleHandler)) {
            BleHandler.getServer(bleHandler).commitServer(2);
            BleHandler.onServerCommitted(bleHandler);
        }
    }
}
