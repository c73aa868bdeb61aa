// Stand-in for com.pos.device.picc.PiccReader of the POS device SDK: searches the contactless reader
// (standin.posreaders.Slots.contactless) until a card is there or the timeout passes, on its own thread.
package com.pos.device.picc;

import com.pos.device.SDKException;

import standin.posreaders.IdCardChip;
import standin.posreaders.Slots;

public class PiccReader {
    private static final PiccReader INSTANCE = new PiccReader();
    private volatile Thread search;

    public static PiccReader getInstance() {
        return INSTANCE;
    }

    public synchronized void startSearchCard(final int timeoutMs, byte[] modes, final PiccReaderCallback callback) {
        final Thread t = new Thread(new Runnable() {
            public void run() {
                long end = System.currentTimeMillis() + timeoutMs;
                while (search == Thread.currentThread()) {
                    if (Slots.contactless != null) {
                        callback.onSearchResult(0, Slots.contactless instanceof IdCardChip ? 7 : 1);
                        return;
                    }
                    if (System.currentTimeMillis() > end) {
                        callback.onSearchResult(1, 0);
                        return;
                    }
                    try {
                        Thread.sleep(20);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        });
        search = t;
        t.start();
    }

    public void stopSearchCard() throws SDKException {
        search = null;
    }

    public void release() throws SDKException {
        search = null;
    }
}
