package pax.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.pax.api.c;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class RpcClientTest {

    @Test
    public void openRpcEnableDeviceAndSeeItEnabled() throws Throwable {
        RpcClient client = RpcClient.getInstance();
        assertSame(client, RpcClient.getInstance());
        assertTrue((Boolean) ReflectionHelpers.getField(client, "rpcOpen"));

        RpcClient.setDeviceEnabled(new c(), true);
        boolean[] enabled = ReflectionHelpers.getStaticField(RpcClient.class, "deviceEnabled");
        assertTrue(enabled[RpcClient.DeviceType.baseSystem.ordinal()]);
        assertFalse((Boolean) ReflectionHelpers.getStaticField(RpcClient.class, "allDevicesOff"));
        client.finalize(); // a device is on: the session stays open
        assertTrue((Boolean) ReflectionHelpers.getField(client, "rpcOpen"));
    }
}
