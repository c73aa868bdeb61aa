package sunrise.wangpos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.nfc.Tag;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicBoolean;

import standin.posreaders.SimCard;
import standin.posreaders.Slots;
import sunrise.SimJob;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowIsoDepCard.class)
public class WangPosSimTest {
    @Test
    public void whiteCardAndBankCardOnTheNfcReader() {
        WangPOSCardReader reader = new WangPOSCardReader(RuntimeEnvironment.getApplication());
        final AtomicBoolean ready = new AtomicBoolean();
        reader.setRegisterICCardLister(new IRegisterICCardLister() {
            public void ready() {
                ready.set(true);
            }
        });
        Slots.contactless = new SimCard(SimJob.ICCID);
        reader.registerSimCard(Tag.createMockTag(new byte[]{1, 2, 3, 4}, new int[]{3}, new android.os.Bundle[]{null}, 0));
        assertTrue(ready.get());

        String noCard = SimJob.run(reader::readSimICCID, reader::writeSimCard, reader::readCardIMSI,
                reader::readCardMSGNumber, reader::readBankCardNum, reader::readCardIMSI);

        assertEquals("-2", noCard);
    }
}
