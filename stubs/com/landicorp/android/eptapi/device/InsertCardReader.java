// Stand-in for com.landicorp.android.eptapi.device.InsertCardReader of Landi's ePTAPI SDK: watches the contact slot
// (standin.posreaders.Slots.contact) and tells the listener when a card is inserted; its driver "CPU" runs the card.
package com.landicorp.android.eptapi.device;

import com.landicorp.android.eptapi.card.InsertCpuCardDriver;
import com.landicorp.android.eptapi.card.InsertDriver;
import com.landicorp.android.eptapi.exception.RequestException;

import standin.posreaders.Slots;

public class InsertCardReader {
    private static final InsertCardReader INSTANCE = new InsertCardReader();
    private volatile Thread search;

    public static abstract class OnSearchListener {
        public abstract void onCardInsert();

        public abstract void onFail(int error);

        public abstract void onCrash();

        public InsertCardReader getReader() {
            return INSTANCE;
        }
    }

    public static InsertCardReader getInstance() {
        return INSTANCE;
    }

    public InsertDriver getDriver(String name) throws RequestException {
        if (!"CPU".equals(name)) throw new RequestException("no driver " + name);
        return new InsertCpuCardDriver();
    }

    public synchronized void searchCard(final OnSearchListener listener) throws RequestException {
        if (search != null) throw new RequestException("search running");
        Thread t = new Thread(new Runnable() {
            public void run() {
                while (search == Thread.currentThread()) {
                    if (Slots.contact != null) {
                        search = null;
                        listener.onCardInsert();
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

    public void stopSearch() throws RequestException {
        search = null;
    }
}
