package com.cylalix.smartpos.tysmartposapi.modules.led;

/** LED device, as LedDeviceImpl implements it. */
public interface LedDevice {
    boolean setLed(int light, boolean ledMode);
}
