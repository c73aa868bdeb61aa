package sunrise.liandipos;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.posreaders.SimCard;
import standin.posreaders.Slots;
import sunrise.SimJob;
import sunrise.wangpos.IRegisterICCardLister;

@RunWith(RobolectricTestRunner.class)
public class LianDiPosSimTest {
    @Test
    public void whiteCardAndBankCardInTheLandiSlot() throws Exception {
        final LianDiPosCardReader reader = new LianDiPosCardReader();
        final CountDownLatch ready = new CountDownLatch(1);
        reader.setRegisterICCardLister(new IRegisterICCardLister() {
            public void ready() {
                ready.countDown();
            }
        });
        Slots.contact = new SimCard(SimJob.ICCID);
        reader.searchCard(RuntimeEnvironment.getApplication());
        assertEquals(true, ready.await(5, TimeUnit.SECONDS));

        String noCard = SimJob.run(reader::readSimICCID, reader::writeSimCard, reader::readCardIMSI,
                reader::readCardMSGNumber, reader::readBankCardNum, reader::readCardIMSI);

        assertEquals("-2", noCard);
    }
}
