package sunrise.newlandpos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.renletro.reader.ReaderManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import jni.LibNptsrJni;
import sunrise.SimJob;

@RunWith(RobolectricTestRunner.class)
public class NewLandPosSimTest {
    @Test
    public void whiteCardAndBankCardInTheNewlandSlot() {
        ShadowBuild.setManufacturer("Newland");
        ReaderManager.getInstance(RuntimeEnvironment.getApplication());
        NewLandPosCardReader reader = new NewLandPosCardReader();
        assertTrue(reader.connectDevice(RuntimeEnvironment.getApplication()));
        assertEquals(LibNptsrJni.posUsn, ReaderManager.getInstance().getConfig().getUid());

        String noCard = SimJob.run(reader::readSimICCID, reader::writeSimCard, reader::readCardIMSI,
                reader::readCardMSGNumber, reader::readBankCardNum, reader::readCardIMSI);

        assertEquals("-2", noCard);
    }
}
