package sunrise.serialport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.renletro.reader.TestCards;
import jni.LibTtyJni;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.idreader.IdReaderDevice;
import sunrise.api.FrontReaderRule;
import sunrise.api.ReaderType;

@RunWith(RobolectricTestRunner.class)
public class SRSerialPortCardReaderTest {
    @Rule
    public FrontReaderRule sdk = new FrontReaderRule();

    @Test
    public void readOnThePortOpensTheCardAndEndsInTheLicenceRefusal() throws Exception {
        sdk.settings(ReaderType.SERIAL_PORT);
        IdReaderDevice device = new IdReaderDevice(TestCards.zhangSan());
        LibTtyJni.attach("/dev/ttyS3", device);
        SRSerialPortCardReader reader = new SRSerialPortCardReader(sdk.handler, RuntimeEnvironment.getApplication());
        reader.setTheServer("127.0.0.1", sdk.decoder.getPort());

        assertTrue(reader.registerReader("/dev/ttyS3", 115200));
        assertEquals(1, reader.readCardSync().resCode);
        assertEquals("认证失败(1)", sdk.got(1).get(0).obj);
        assertEquals(Integer.valueOf(0x90), device.commands.get(0));
        assertEquals(0, sdk.decoder.connections.get());
    }

    @Test
    public void missingPortAndWrongTypeAnswerErrorCodes() throws Exception {
        sdk.settings(ReaderType.SERIAL_PORT);
        SRSerialPortCardReader reader = new SRSerialPortCardReader(sdk.handler, RuntimeEnvironment.getApplication());
        assertFalse(reader.registerReader("/dev/ttyNone", 115200));
        reader.readCard();
        assertEquals("寻证异常（-10104）", sdk.got(-10104).get(0).obj);
    }
}
