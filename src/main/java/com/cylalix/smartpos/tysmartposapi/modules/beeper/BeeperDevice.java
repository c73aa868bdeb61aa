package com.cylalix.smartpos.tysmartposapi.modules.beeper;

/** Beeper device, as BeeperDeviceImpl implements it. */
public interface BeeperDevice {
    void beep();
    void beep(int loop, float rate, float voice);
    void beep(int soundid, int loop, float rate, float voice);
    void releaseBeeper();
}
