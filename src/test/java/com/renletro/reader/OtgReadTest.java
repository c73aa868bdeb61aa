package com.renletro.reader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.usb.UsbManager;

import com.renletro.encoding.HexUtils;
import com.renletro.icardreader.model.IdentityCardZ;
import com.renletro.reader.update.IUpdateProgressListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import standin.idreader.DecodeServer;
import standin.idreader.IdReaderDevice;
import standin.idreader.LicenceServer;
import standin.idreader.UsbLine;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = UsbLine.class)
public class OtgReadTest {
    private LicenceServer licence;
    private DecodeServer decoder;
    private IdReaderDevice device;
    private OtgReaderDriver driver;

    @Before
    public void setUp() throws Exception {
        licence = new LicenceServer();
        AuthManager.hosts.clear();
        AuthManager.hosts.put(licence.getHost(), "");
        decoder = new DecodeServer(HexUtils.hexStringToBytes(TestCards.APP_KEY_HEX));
        device = new IdReaderDevice(TestCards.zhangSan());
        UsbManager usb = (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
        shadowOf(usb).addOrUpdateUsbDevice(UsbLine.usbReader(0x2015, 8, device), true);
        driver = new OtgReaderDriver(RuntimeEnvironment.getApplication(), new IdInfoListener() {
            public void idInfo(IdentityCardZ info) { }
            public void idImage(byte[] image) { }
            public void idInfoText(byte[] text) { }
        }, new StateListener() {
            public void stateChanged(int state) { }
        }, new RetryListener() {
            public boolean tryAgain(int times) { return false; }
        }, TestCards.config(decoder.getPort()));
    }

    @After
    public void tearDown() throws Exception {
        licence.close();
        decoder.close();
    }

    @Test
    public void usbReadOpensTheCardThenTheLicenceServerRefuses() throws Exception {
        assertEquals(0, driver.openReader());

        assertEquals(1, driver.readCard(10000));
        assertEquals(Integer.valueOf(0x90), device.commands.get(0));
        assertTrue(licence.lastRequest.contains("app-key-1"));
        assertEquals(0, decoder.connections.get());
    }

    @Test
    public void firmwareUpdateRestartsIntoBootModeAndWritesTheFile() throws Exception {
        byte[] image = new byte[3 * 128];
        for (int i = 0; i < image.length; i++) image[i] = (byte) (i * 31);
        File file = File.createTempFile("reader", ".bin");
        FileOutputStream out = new FileOutputStream(file);
        out.write(image);
        out.close();
        final List<Integer> progress = new ArrayList<>();

        int res = driver.upgrade(file.getPath(), new IUpdateProgressListener() {
            public void progress(int percent) {
                progress.add(percent);
            }
        });

        assertEquals(0, res);
        assertArrayEquals(image, device.firmware.toByteArray());
        assertEquals(Integer.valueOf(100), progress.get(progress.size() - 1));
        assertEquals(false, device.bootMode);
        assertEquals(-1, driver.upgrade(new File(file.getParent(), "missing.bin").getPath(), null));
    }
}
