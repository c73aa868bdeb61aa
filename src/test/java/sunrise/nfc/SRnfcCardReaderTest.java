package sunrise.nfc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.nfc.Tag;
import android.nfc.tech.TagTechnology;


import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.posreaders.NfcField;
import standin.posreaders.Slots;
import sunrise.PosReaders;
import sunrise.api.FrontReaderRule;
import sunrise.api.ReaderType;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = NfcField.class)
public class SRnfcCardReaderTest {
    @Rule
    public FrontReaderRule sdk = new FrontReaderRule();

    @Test
    public void cardOnThePhoneIsOpenedThenTheLicenceCheckRefuses() throws Exception {
        sdk.settings(ReaderType.NFC);
        SRnfcCardReader reader = new SRnfcCardReader(sdk.handler, RuntimeEnvironment.getApplication());
        reader.setTheServer("127.0.0.1", sdk.decoder.getPort(), "user-1", 0);
        Slots.contactless = PosReaders.chip();
        Tag tag = NfcField.tag(TagTechnology.NFC_B);

        assertTrue(reader.isNFC(tag));
        assertEquals(1, reader.readCardSync().resCode);
        assertEquals("认证失败(1)", sdk.got(1).get(0).obj);
        assertTrue(sdk.licence.lastRequest.contains("app-key-1"));
        assertEquals(0, sdk.decoder.connections.get());
    }

    @Test
    public void wrongTypeAndNoTagAnswerErrorCodes() throws Exception {
        sdk.settings(ReaderType.OTG);
        SRnfcCardReader reader = new SRnfcCardReader(sdk.handler, RuntimeEnvironment.getApplication());
        reader.readIDCard();
        assertEquals(1, sdk.got(-100).size());
        assertFalse(reader.isNFC(null));
    }
}
