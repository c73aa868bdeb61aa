package com.cydaza.misc;

import static org.junit.Assert.assertEquals;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MiscDeviceTest {

    @Test
    public void setPinThenReadItBack() {
        MiscDevice dev = new MiscDevice(MiscUtil.SE955_MISC_DEV, MiscUtil.SE955_MISC_IO);
        assertEquals(0, dev.setPinHigh(MiscUtil.SE955_PID_BP_POWER_EN));
        assertEquals(MiscUtil.IO_STATE_HIGH, dev.getPinState(MiscUtil.SE955_PID_BP_POWER_EN));
        assertEquals(0, dev.setPinLow(MiscUtil.SE955_PID_BP_POWER_EN));
        assertEquals(MiscUtil.IO_STATE_LOW, MiscDevice.getPinState(MiscUtil.SE955_MISC_DEV, MiscUtil.SE955_MISC_IO, MiscUtil.SE955_PID_BP_POWER_EN));
    }
}
