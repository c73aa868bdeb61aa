// Stand-in for com.landicorp.android.eptapi.DeviceService of Landi's ePTAPI SDK: the login to the terminal's device
// service that must precede any device use.
package com.landicorp.android.eptapi;

import android.content.Context;

import com.landicorp.android.eptapi.exception.ReloginException;
import com.landicorp.android.eptapi.exception.RequestException;
import com.landicorp.android.eptapi.exception.ServiceOccupiedException;
import com.landicorp.android.eptapi.exception.UnsupportMultiProcess;

public class DeviceService {
    private static volatile boolean loggedIn;

    public static void login(Context context) throws RequestException, ServiceOccupiedException, ReloginException,
            UnsupportMultiProcess {
        if (context == null) throw new RequestException("no context");
        loggedIn = true;
    }

    public static void logout() {
        loggedIn = false;
    }

    public static boolean isLoggedIn() {
        return loggedIn;
    }
}
