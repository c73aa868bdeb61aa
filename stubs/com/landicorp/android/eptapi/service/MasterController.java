// Stand-in for com.landicorp.android.eptapi.service.MasterController of Landi's ePTAPI SDK: sends the
// app's requests (a command code and a Parcel) to the terminal's master service, registered under the
// name "landi.eptapi.master", and hands the service's events to the installed RemoteListeners.
package com.landicorp.android.eptapi.service;

import android.os.Parcel;
import android.os.RemoteException;
import android.os.ServiceManager;

import com.landicorp.android.eptapi.exception.RequestException;
import com.landicorp.android.eptapi.listener.RemoteListener;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MasterController {
    public static final String SERVICE = "landi.eptapi.master";
    private static final MasterController INSTANCE = new MasterController();
    private final Map<String, RemoteListener> listeners = new ConcurrentHashMap<>();
    private String defaultAppName = "default";

    public static MasterController getInstance() {
        return INSTANCE;
    }

    public String getDefaultAppName() {
        return defaultAppName;
    }

    public void setDefaultAppName(String name) {
        defaultAppName = name;
    }

    private IMasterService service() throws RequestException {
        IMasterService s = IMasterService.Stub.asInterface(ServiceManager.getService(SERVICE));
        if (s == null) throw new RequestException("master service not running");
        return s;
    }

    public void request(String pkg, int code, Parcel data, Parcel reply) throws RequestException {
        try {
            data.setDataPosition(0);
            service().request(pkg, code, data, reply);
            reply.setDataPosition(0);
        } catch (RemoteException e) {
            throw new RequestException(e.getMessage());
        }
    }

    /** A request whose answer comes later to the listener. */
    public void request(String pkg, int code, Parcel data, RemoteListener listener) throws RequestException {
        Parcel reply = Parcel.obtain();
        request(pkg, code, data, reply);
        listener.deliver(reply);
    }

    public void installListener(String pkg, RemoteListener l) {
        listeners.put(pkg + "/" + l.getEventId(), l);
    }

    public void uninstallListener(String pkg, int eventId) {
        listeners.remove(pkg + "/" + eventId);
    }

    public void uninstallListeners(String pkg, int eventId) {
        uninstallListener(pkg, eventId);
    }

    /** Called by the master service: an event for the listener of (pkg, eventId). */
    public boolean dispatch(String pkg, int eventId, Parcel event) {
        RemoteListener l = listeners.get(pkg + "/" + eventId);
        if (l == null) return false;
        event.setDataPosition(0);
        l.deliver(event);
        return true;
    }
}
