package com.renletro.reader.serialport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.renletro.encoding.CardDecryptor;
import com.renletro.encoding.HexUtils;
import com.renletro.encoding.IdCardParser;
import com.renletro.icardreader.model.IdentityCardZ;
import com.renletro.net.Connection;
import com.renletro.protocol.Packet;
import com.renletro.reader.AuthManager;
import com.renletro.reader.DeviceInfo;
import com.renletro.reader.IdCardReaderDriver;
import com.renletro.reader.IdInfoListener;
import com.renletro.reader.RetryListener;
import com.renletro.reader.StateListener;
import com.renletro.reader.TestCards;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.Map;

import jni.LibTtyJni;
import standin.idreader.DecodeServer;
import standin.idreader.IdReaderDevice;
import standin.idreader.LicenceServer;

@RunWith(RobolectricTestRunner.class)
public class SerialReadTest {
    private LicenceServer licence;
    private DecodeServer decoder;
    private IdReaderDevice device;

    @Before
    public void setUp() throws Exception {
        licence = new LicenceServer();
        AuthManager.hosts.clear();
        AuthManager.hosts.put(licence.getHost(), "");
        decoder = new DecodeServer(HexUtils.hexStringToBytes(TestCards.APP_KEY_HEX));
        device = new IdReaderDevice(TestCards.zhangSan());
        LibTtyJni.attach("/dev/ttyS1", device);
    }

    @After
    public void tearDown() throws Exception {
        licence.close();
        decoder.close();
    }

    static final IdInfoListener NO_INFO = new IdInfoListener() {
        public void idInfo(IdentityCardZ info) { }
        public void idImage(byte[] image) { }
        public void idInfoText(byte[] text) { }
    };
    static final StateListener NO_STATE = new StateListener() {
        public void stateChanged(int state) { }
    };
    static final RetryListener ONCE = new RetryListener() {
        public boolean tryAgain(int times) { return false; }
    };

    @Test
    public void readOpensTheCardThenTheLicenceServerRefuses() throws Exception {
        IdCardReaderDriver driver = new IdCardReaderDriver(RuntimeEnvironment.getApplication(), NO_INFO, NO_STATE, ONCE,
                TestCards.config(decoder.getPort()), new SerialPortReader());
        assertEquals(0, driver.openReader("/dev/ttyS1", 115200));

        int res = driver.readIdCard(10000);

        assertEquals(1, res);
        assertEquals("认证失败(1)", DeviceInfo.buildErrorMessages().get(res));
        assertEquals(Integer.valueOf(0x90), device.commands.get(0));
        assertTrue(licence.lastRequest.contains("\"appKey\":\"app-key-1\""));
        assertEquals(0, decoder.connections.get());
    }

    @Test
    public void readAsksTheNextLicenceHostWhenOneHostAndItsIpAreDown() throws Exception {
        ServerSocket gone = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        String down = "127.0.0.1:" + gone.getLocalPort();
        gone.close();
        AuthManager.hosts.clear();
        AuthManager.hosts.put(down, down);
        AuthManager.hosts.put(licence.getHost(), "");
        IdCardReaderDriver driver = new IdCardReaderDriver(RuntimeEnvironment.getApplication(), NO_INFO, NO_STATE, ONCE,
                TestCards.config(decoder.getPort()), new SerialPortReader());
        assertEquals(0, driver.openReader("/dev/ttyS1", 115200));

        assertEquals(1, driver.readIdCard(10000));
        assertTrue(licence.lastRequest.contains("\"appKey\":\"app-key-1\""));
    }

    @Test
    public void relayBehindTheCheckGivesTheCardFields() throws Exception {
        SerialPortReader reader = new SerialPortReader();
        assertEquals(0, reader.open("/dev/ttyS1", 115200));
        Connection server = Connection.fromSocket(new Socket("127.0.0.1", decoder.getPort()), null, null);

        Packet p = reader.transCmd(new Packet().setCmd((byte) 0x90).setSubCmd((byte) 0));
        for (int i = 0; i < 5 && p.getCmd() != (byte) 0xF2; i++) {
            server.send(p);
            p = server.receive();
            if (p.getCmd() != (byte) 0xF2) p = reader.transCmd(p);
        }
        server.close(true);

        assertEquals((byte) 0xF2, p.getCmd());
        byte[] data = new CardDecryptor().decrypt(p.getBody(), HexUtils.hexStringToBytes(TestCards.APP_KEY_HEX));
        Map<String, String> card = IdCardParser.parseIdCard(Arrays.copyOfRange(data, 3, 259), null);
        assertEquals("张三", card.get("ID_NAME"));
        assertEquals("男", card.get("ID_GENDER_NAME"));
        assertEquals("汉族", card.get("ID_NATION_NAME"));
        assertEquals("11010119900101123X", card.get("ID_NUMBER"));
        assertEquals("20400101", card.get("ID_VALID_TO"));
    }
}
