// Stand-in for com.landicorp.android.eptapi.service.ServiceVariable of Landi's ePTAPI SDK: listeners kept
// per package under generated ids.
package com.landicorp.android.eptapi.service;

import com.landicorp.android.eptapi.listener.RemoteListener;

import java.util.HashMap;
import java.util.Map;

public class ServiceVariable {
    private static final Map<String, RemoteListener> LISTENERS = new HashMap<>();
    private static int nextId = 1;

    public static synchronized int saveListener(String pkg, RemoteListener l) {
        int id = nextId++;
        LISTENERS.put(pkg + "/" + id, l);
        return id;
    }

    public static synchronized RemoteListener getListener(String pkg, int id) {
        return LISTENERS.get(pkg + "/" + id);
    }

    /** Removes the listener; returns its event id, or null when there was none. */
    public static synchronized Integer removeListener(String pkg, int id) {
        RemoteListener l = LISTENERS.remove(pkg + "/" + id);
        return l == null ? null : l.getEventId();
    }
}
