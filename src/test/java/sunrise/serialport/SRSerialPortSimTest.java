package sunrise.serialport;

import static org.junit.Assert.assertEquals;

import com.renletro.reader.TestCards;
import jni.LibTtyJni;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.idreader.IdReaderDevice;
import sunrise.SimJob;
import sunrise.api.FrontReaderRule;
import sunrise.api.ReaderType;

/** The SIM white-card functions of a core reader: the serial reader's card slot. */
@RunWith(RobolectricTestRunner.class)
public class SRSerialPortSimTest {
    @Rule
    public FrontReaderRule sdk = new FrontReaderRule();

    static boolean open(SRSerialPortCardReader reader) {
        return reader.registerReader("/dev/ttyS4", 115200);
    }

    @Test
    public void whiteCardInTheSerialReadersSlot() throws Exception {
        sdk.settings(ReaderType.SERIAL_PORT);
        LibTtyJni.attach("/dev/ttyS4", new IdReaderDevice(TestCards.zhangSan()));
        SRSerialPortCardReader reader = new SRSerialPortCardReader(sdk.handler, RuntimeEnvironment.getApplication());
        // some functions end by closing the port: each opens it anew
        String noCard = SimJob.run(out -> open(reader) ? reader.readSimICCID(out) : 9,
                (imsi, sms) -> open(reader) && reader.writeSimCard(imsi, sms),
                () -> open(reader) ? reader.readIMSI() : "",
                () -> open(reader) ? reader.readSimIMSIAndMSGNumber().split("&")[1] : "", null,
                () -> open(reader) ? reader.readIMSI() : "");

        assertEquals("-2", noCard);
    }
}
