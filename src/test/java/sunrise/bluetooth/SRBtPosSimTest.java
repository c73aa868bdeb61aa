package sunrise.bluetooth;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.idreader.IdReaderDevice;
import sunrise.PosReaders;
import sunrise.SimJob;

@RunWith(RobolectricTestRunner.class)
public class SRBtPosSimTest {
    static boolean connect(SRBtPosReader reader) {
        try {
            PosReaders.attachBluetooth(new IdReaderDevice(null)::feed);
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
