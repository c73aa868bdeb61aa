package sunrise.bluetooth;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import standin.idreader.IdReaderDevice;
import standin.posreaders.Card;
import standin.posreaders.Slots;
import sunrise.PosReaders;
import sunrise.SimJob;

@RunWith(RobolectricTestRunner.class)
public class SRBtPosSimTest {
    /** the Bluetooth POS's card slot: F1 power on, F3 APDU, F2 power off (Slots.contact) */
    static PosReaders.Line slot() {
        final ByteArrayOutputStream pending = new ByteArrayOutputStream();
        final Card[] powered = new Card[1];
        return (data, off, len) -> {
            pending.write(data, off, len);
            byte[] f = pending.toByteArray();
            if (f.length < 4 || f.length < ((f[2] & 0xFF) | (f[3] & 0xFF) << 8) + 5) return null;
            pending.reset();
            int cmd = f[4] & 0xFF;
            byte[] body = Arrays.copyOfRange(f, 6, f.length - 1);
            if (cmd == 0xF1) powered[0] = Slots.contact;
            if (cmd == 0xF2) powered[0] = null;
            if (cmd == 0xF3 && powered[0] != null) return IdReaderDevice.frame(cmd, 0, powered[0].transmit(body));
            return IdReaderDevice.frame(cmd, cmd == 0xF2 || powered[0] != null ? 0 : 1, new byte[0]);
        };
    }

    static boolean connect(SRBtPosReader reader) {
        try {
            PosReaders.attachBluetooth(slot());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return reader.registerBluePos(PosReaders.MAC);
    }

    @Test
    public void whiteCardAndBankCardInTheBluetoothPos() throws Exception {
        SRBtPosReader reader = new SRBtPosReader(RuntimeEnvironment.getApplication());

        // the functions end by closing the link: each connects anew
        String noCard = SimJob.run(out -> connect(reader) ? reader.readSimICCID(out) : 9,
                (imsi, sms) -> connect(reader) && reader.writeSimCard(imsi, sms),
                null, null, () -> connect(reader) ? reader.readBankCardNum() : "",
                () -> connect(reader) ? reader.queryUsimNo() : "");

        assertEquals("-1", noCard);
    }
}
