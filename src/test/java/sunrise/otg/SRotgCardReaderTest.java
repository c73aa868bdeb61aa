package sunrise.otg;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.usb.UsbManager;

import com.renletro.reader.TestCards;
import com.renletro.reader.update.IUpdateProgressListener;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import jni.LibTtyJni;
import standin.idreader.IdReaderDevice;
import standin.idreader.UsbLine;
import standin.posreaders.SimCard;
import standin.posreaders.Slots;
import sunrise.SimJob;
import sunrise.api.FrontReaderRule;
import sunrise.api.ReaderType;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = UsbLine.class)
public class SRotgCardReaderTest {
    @Rule
    public FrontReaderRule sdk = new FrontReaderRule();

    private IdReaderDevice plugIn() {
        IdReaderDevice device = new IdReaderDevice(TestCards.zhangSan());
        UsbManager usb = (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
        shadowOf(usb).addOrUpdateUsbDevice(UsbLine.usbReader(0x2015, 8, device), true);
        return device;
    }

    @Test
    public void usbReadEndsInTheLicenceRefusalAndFirmwareUpdates() throws Exception {
        sdk.settings(ReaderType.OTG);
        IdReaderDevice device = plugIn();
        SRotgCardReader reader = new SRotgCardReader(sdk.handler, RuntimeEnvironment.getApplication());
        reader.setTheServer("127.0.0.1", sdk.decoder.getPort());

        assertTrue(reader.registerOTGCard());
        assertEquals(1, reader.readCardSync().resCode);
        assertEquals("认证失败(1)", sdk.got(1).get(0).obj);
        assertEquals(0, sdk.decoder.connections.get());

        byte[] image = new byte[256];
        for (int i = 0; i < image.length; i++) image[i] = (byte) i;
        File file = File.createTempFile("firmware", ".bin");
        FileOutputStream out = new FileOutputStream(file);
        out.write(image);
        out.close();
        final int[] last = {-1};
        assertEquals(0, reader.updateFirmware(file.getPath(), new IUpdateProgressListener() {
            public void progress(int percent) {
                last[0] = percent;
            }
        }));
        assertArrayEquals(image, device.firmware.toByteArray());
        assertEquals(100, last[0]);
    }

    /** the SDK's start thread has registered the reader and waits for its next licence check (else it talks to the reader too) */
    private static void awaitStartThread() throws Exception {
        Field f = SRotgCardReader.class.getDeclaredField("initThread");
        f.setAccessible(true);
        Thread t = (Thread) f.get(null);
        for (int i = 0; t != null && i < 1000; i++) {
            StackTraceElement[] st = t.getStackTrace();
            if (t.getState() == Thread.State.TIMED_WAITING && st.length > 1 && st[1].getClassName().startsWith(SRotgCardReader.class.getName())) return;
            Thread.sleep(10);
        }
    }

    @Test
    public void simCallAndPassThroughReachTheCardInTheSlot() throws Exception {
        sdk.settings(ReaderType.OTG);
        plugIn();
        SRotgCardReader reader = new SRotgCardReader(sdk.handler, RuntimeEnvironment.getApplication());
        awaitStartThread();
        assertTrue(reader.registerOTGCard());
        Slots.clear();
        Slots.contact = new SimCard(SimJob.ICCID);

        assertEquals(SimJob.ICCID, reader.readICCID());
        assertTrue(reader.cardPowerOn());
        byte[] selectMf = {(byte) 0xA0, (byte) 0xA4, 0, 0, 2, 0x3F, 0};
        assertArrayEquals(new byte[]{(byte) 0x9F, 0x0F}, reader.transmitCard(selectMf));
    }

    /** a pad's reader (on its serial line) with a SIM card in the slot */
    private SRotgCardReader padReader() {
        sdk.settings(ReaderType.NFC);
        ShadowBuild.setModel("ST213-B");
        LibTtyJni.attach("/dev/ttyS9", new IdReaderDevice(TestCards.zhangSan()));
        Slots.clear();
        Slots.contact = new SimCard(SimJob.ICCID);
        return new SRotgCardReader(sdk.handler, RuntimeEnvironment.getApplication());
    }

    @Test
    public void checkNotContactCardTypeOnAPadAnswersTheCardType() throws Exception {
        assertEquals(1, padReader().checkNotContactCardType());
    }

    @Test
    public void padAnswersItsReaderVersion() throws Exception {
        SRotgCardReader reader = padReader();
        assertTrue(reader.registerOTGCard());
        assertEquals("SR-ID V2.0", reader.getHardwareVersion());
    }

    @Test
    public void padOpensTheIdCardAndReadsItsDn() throws Exception {
        SRotgCardReader reader = padReader();
        assertTrue(reader.registerOTGCard());
        assertTrue(reader.openID());
        assertEquals("1122334455667788", reader.readIDCardDN());
    }

    @Test
    public void wrongTypeAndMissingReaderAnswerErrorCodes() throws Exception {
        sdk.settings(ReaderType.NFC);
        SRotgCardReader reader = new SRotgCardReader(sdk.handler, RuntimeEnvironment.getApplication());
        reader.readCard();
        assertEquals(1, sdk.got(-100).size());

        assertFalse(reader.registerOTGCard());
        reader.readIDCardByJson();
        assertEquals(-10102, sdk.got(-10102).get(0).what);
    }
}
