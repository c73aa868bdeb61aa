package sunrise.serialport;

import static org.junit.Assert.assertEquals;

import com.renletro.reader.TestCards;
import com.renletro.reader.serialport.ShadowTtyDevice;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import standin.idreader.IdReaderDevice;
import standin.posreaders.Slots;
import sunrise.SimJob;
import sunrise.api.FrontReaderRule;
import sunrise.api.ReaderType;

/** The SIM white-card functions of a core reader: the serial reader's card slot (F1 power on, 12 APDU, F2 off). */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.cydaza.tty", shadows = ShadowTtyDevice.class)
public class SRSerialPortSimTest {
    @Rule
    public FrontReaderRule sdk = new FrontReaderRule();

    static class ReaderWithSlot extends IdReaderDevice {
        private standin.posreaders.Card powered;

        ReaderWithSlot() {
            super(TestCards.zhangSan());
        }

        @Override
        public synchronized byte[] process(byte[] frame) {
            int cmd = frame[4] & 0xFF;
            byte[] apdu = Arrays.copyOfRange(frame, 6, frame.length - 1);
            if (cmd == 0xF1) powered = Slots.contact;
            else if (cmd == 0xF2) powered = null;
            else if (cmd != 0x12) return super.process(frame);
            if (cmd == 0x12 && powered != null) return frame(cmd, 0, powered.transmit(apdu));
            if (cmd == 0xF1 && powered != null) return frame(cmd, 0, powered.atr());
            return frame(cmd, cmd == 0xF2 ? 0 : 1, new byte[0]);
        }
    }

    static boolean open(SRSerialPortCardReader reader) {
        return reader.registerReader("/dev/ttyS4", 115200);
    }

    @Test
    public void whiteCardInTheSerialReadersSlot() throws Exception {
        sdk.settings(ReaderType.SERIAL_PORT);
        ShadowTtyDevice.attach("/dev/ttyS4", new ReaderWithSlot());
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
