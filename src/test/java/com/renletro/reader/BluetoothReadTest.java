package com.renletro.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.renletro.encoding.HexUtils;
import com.renletro.icardreader.model.IdentityCardZ;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


import standin.idreader.BlePeer;
import standin.idreader.DecodeServer;
import standin.idreader.IdReaderDevice;
import standin.idreader.LicenceServer;

@RunWith(RobolectricTestRunner.class)
public class BluetoothReadTest {
    public static final String MAC = "00:11:22:33:44:55";
    private LicenceServer licence;
    private DecodeServer decoder;
    private IdReaderDevice device;

    /** Puts the stand-in reader on the other end of the RFCOMM socket the SDK will open to MAC. */
    public static IdReaderDevice attachClassicReader(String name, IdReaderDevice device) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothDevice bt = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC);
        shadowOf(bt).setName(name);
        shadowOf(bt).setType(BluetoothDevice.DEVICE_TYPE_CLASSIC);
        sunrise.PosReaders.attachBluetooth(device::feed);
        return device;
    }

    @Before
    public void setUp() throws Exception {
        licence = new LicenceServer();
        AuthManager.hosts.clear();
        AuthManager.hosts.put(licence.getHost(), "");
        decoder = new DecodeServer(HexUtils.hexStringToBytes(TestCards.APP_KEY_HEX));
        device = attachClassicReader("SR0123456", new IdReaderDevice(TestCards.zhangSan()));
    }

    @After
    public void tearDown() throws Exception {
        licence.close();
        decoder.close();
    }

    @Test
    public void bleReaderAnswersOverGattThenTheReadIsRefused() throws Exception {
        IdReaderDevice ble = new IdReaderDevice(TestCards.zhangSan());
        BlePeer.attach("00:11:22:33:44:66", "SR0654321", ble);
        ReaderDriver driver = new ReaderDriver(RuntimeEnvironment.getApplication(), "imei", new IdInfoListener() {
            public void idInfo(IdentityCardZ info) { }
            public void idImage(byte[] image) { }
            public void idInfoText(byte[] text) { }
        }, new StateListener() {
            public void stateChanged(int state) { }
        }, new RetryListener() {
            public boolean tryAgain(int times) { return false; }
        }, TestCards.config(decoder.getPort()));

        assertEquals(0, driver.openReader("00:11:22:33:44:66"));
        assertEquals("000000000000" + "53523132333435363738", driver.getSerialNo());
        assertEquals(1, driver.readIdCard(10000));
        assertTrue(ble.commands.contains(0x90));
    }

    @Test
    public void classicReaderGivesSerialVersionBatteryThenTheReadIsRefused() throws Exception {
        ReaderDriver driver = new ReaderDriver(RuntimeEnvironment.getApplication(), "imei", new IdInfoListener() {
            public void idInfo(IdentityCardZ info) { }
            public void idImage(byte[] image) { }
            public void idInfoText(byte[] text) { }
        }, new StateListener() {
            public void stateChanged(int state) { }
        }, new RetryListener() {
            public boolean tryAgain(int times) { return false; }
        }, TestCards.config(decoder.getPort()));

        assertEquals(0, driver.openReader(MAC));
        assertEquals("000000000000" + "53523132333435363738", driver.getSerialNo());
        assertEquals("SR-ID V2.0", driver.getFirmwareVersion());
        assertEquals((4.05 - 3.4) / 1.3, driver.getBatteryLevel(), 0.001);

        int res = driver.readIdCard(10000);

        assertEquals(1, res);
        assertTrue(device.commands.contains(0x90));
        assertTrue(licence.lastRequest.contains("\"appSecret\":\"app-secret-1\""));
        assertEquals(0, decoder.connections.get());
    }
}
