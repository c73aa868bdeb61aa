// Stand-in for com.pos.device.SDKManager of the POS device SDK: binds the device modules named in the bundle and
// reports when done.
package com.pos.device;

import android.content.Context;
import android.os.Bundle;

public class SDKManager {
    private static volatile boolean ready;

    public static void init(Context context, Bundle modules, SDKManagerCallback callback) {
        ready = true;
        if (callback != null) callback.onFinish();
    }

    public static boolean isReady() {
        return ready;
    }
}
