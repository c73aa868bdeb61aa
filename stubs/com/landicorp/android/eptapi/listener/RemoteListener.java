// Stand-in for com.landicorp.android.eptapi.listener.RemoteListener of Landi's ePTAPI SDK: receives the
// terminal service's events for one event id (through MasterController).
package com.landicorp.android.eptapi.listener;

import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;

public abstract class RemoteListener {
    private boolean runOnIPCThread;
    private String packageName;

    protected abstract void onListened(Parcel data);

    public abstract int getEventId();

    public abstract void onCrash();

    protected void setRunOnIPCThread() {
        runOnIPCThread = true;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getPackageName() {
        return packageName;
    }

    protected void runOnUIThread(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /** Delivers an event: on the calling (IPC) thread, or posted to the main thread. */
    public void deliver(final Parcel data) {
        if (runOnIPCThread) {
            onListened(data);
        } else {
            runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    onListened(data);
                }
            });
        }
    }
}
