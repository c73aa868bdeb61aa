/*
 * Drives the terminal LEDs from a WebView page through the accessory manager, either flashing one
 * with given on and off times or switching it on or off. Both overloads pass idx to
 * validateInclude with ledIndexes before calling the manager, and both return true once the call
 * returns.
 */
package com.tormerix.services;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.tormerix.base.application.BaseInterface;
import com.pos.sdk.accessory.PosAccessoryManager;
import com.renletro.log.Logger;

public class LedInterface extends BaseInterface {
    /**
     * The four idx values handed to validateInclude as the allowed set.
     */
    private static final int[] ledIndexes = new int[] {16, 32, 128, 64};
    private PosAccessoryManager accessoryManager;

    public LedInterface(Context context) {
        this.androidContext = context;
        accessoryManager = PosAccessoryManager.getDefault();
    }

    @JavascriptInterface
    public boolean enableLedIndex(int idx, int onMs, int offMs) throws Exception {
        Logger.logInfo(getClass(),"led");
        validateInclude(idx, "idx", ledIndexes);
        // onMs and offMs go to setLedFlash without any range check here.
        accessoryManager.setLedFlash(idx, onMs, offMs);
        return true;
    }

    @JavascriptInterface
    public boolean enableLedIndex(int idx, boolean flag) throws Exception {
        Logger.logInfo(getClass(),"led");
        validateInclude(idx, "idx", ledIndexes);
        accessoryManager.setLed(idx, flag);
        return true;
    }
}
