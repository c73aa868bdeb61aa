package com.tormerix.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemProperties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PosServicesTest {

    @Test
    public void initDeviceInfoBeeperLed() throws Exception {
        PosTerminalRule t = new PosTerminalRule();
        assertEquals("2.0.19", SystemProperties.get("sys.pos.main_sdk_version"));
        DeviceInterface info = t.sdk.getDeviceinfo();
        assertEquals("SN-00001", info.getSN());
        assertEquals("KSN-FFFF0001", info.getKSN());
        assertEquals("SP-1.2.7", info.getSystemSpVersion());
        t.sdk.getBeeper().beep(300, 2000, 5);
        assertEquals(2000, t.accessory.beeps.get(0)[0]);
        assertEquals(300, t.accessory.beeps.get(0)[1]);
        assertTrue(t.sdk.getLed().enableLedIndex(32, true));
        assertEquals(Integer.valueOf(1), t.accessory.leds.get(32));
        try {
            t.sdk.getLed().enableLedIndex(8, true);
            throw new AssertionError("LED 8 accepted");
        } catch (Exception e) {
            assertTrue(e.getMessage().contains("idx"));
        }
    }
}
