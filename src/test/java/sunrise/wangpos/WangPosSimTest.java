package sunrise.wangpos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.nfc.tech.TagTechnology;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicBoolean;

import standin.posreaders.NfcField;
import standin.posreaders.SimCard;
import standin.posreaders.Slots;
import sunrise.SimJob;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {NfcField.class, NfcField.IsoDepLink.class})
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
        reader.registerSimCard(NfcField.tag(TagTechnology.ISO_DEP));
        assertTrue(ready.get());

        String noCard = SimJob.run(reader::readSimICCID, reader::writeSimCard, reader::readCardIMSI,
                reader::readCardMSGNumber, reader::readBankCardNum, reader::readCardIMSI);

        assertEquals("-2", noCard);
    }
}
