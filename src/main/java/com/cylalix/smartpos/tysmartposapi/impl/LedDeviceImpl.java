package com.cylalix.smartpos.tysmartposapi.impl;

import com.cylalix.smartpos.tysmartposapi.base.BasePos;
import com.cylalix.smartpos.tysmartposapi.inner.helper.LedHelper;
import com.cylalix.smartpos.tysmartposapi.modules.led.LedDevice;

/**
 * class function: control light
 */

public class LedDeviceImpl extends BasePos implements LedDevice {
    private final String TAG = "LedDeviceImpl";

    private static LedDeviceImpl ledDevice;
    private final LedHelper mLedHelper;

    private LedDeviceImpl() {
        mLedHelper = LedHelper.getInstance(getTerminalApi());
    }

    /**
     * The instance is created once on first use. The helper is bound to the terminal API returned
     * at that moment.
     */
    public static LedDeviceImpl getInstance() {
        if (ledDevice == null){
            synchronized (LedDeviceImpl.class) {
                if (ledDevice == null)
                    ledDevice = new LedDeviceImpl();
            }
        }
        return ledDevice;
    }

    /**
     * Led control method
     *
     * @param light   : led num
     * @param ledMode : true to switch the led on, false to switch it off
     * @return true if the led command was passed on
     */
    @Override
    public boolean setLed(int light, boolean ledMode) {
        // true means only that the request reached the helper. No result from the LED hardware is
        // checked. false means no helper was obtained.
        boolean res = false;
        if (mLedHelper != null) {
            mLedHelper.setLed(light, ledMode);
            res = true;
        }
        return res;
    }
}
