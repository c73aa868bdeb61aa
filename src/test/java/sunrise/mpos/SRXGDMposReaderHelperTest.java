package sunrise.mpos;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.renletro.icardreader.model.IdentityCardZ;
import com.renletro.reader.xgdmpos.data.CryptoUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.posreaders.BankCard;
import standin.posreaders.Hex;
import standin.posreaders.SimCard;
import standin.posreaders.Slots;
import standin.posreaders.XgdMposDevice;
import sunrise.PosReaders;
import sunrise.SimJob;

/** The XGD Bluetooth mPOS, connected by MAC, with cards on its readers. */
@RunWith(RobolectricTestRunner.class)
public class SRXGDMposReaderHelperTest {
    private PosReaders env;
    private XgdMposDevice device;
    private SRXGDMposReaderHelper helper;

    @Before
    public void setUp() throws Exception {
        env = new PosReaders();
        device = new XgdMposDevice();
        PosReaders.attachBluetooth(device::feed);
        helper = new SRXGDMposReaderHelper(env.handler, RuntimeEnvironment.getApplication());
        assertEquals(0, helper.connectReader(PosReaders.MAC));
    }

    @After
    public void tearDown() throws Exception {
        env.close();
    }

    @Test
    public void idCardOpensOnTheMposThenTheLicenceServerRefuses() {
        helper.setTheServer("127.0.0.1", env.decoder.getPort());
        Slots.contactless = PosReaders.chip();

        IdentityCardZ card = helper.readCardSync();

        assertEquals(1, card.resCode);
        assertTrue(device.commands.contains("F1D4"));
        assertTrue(Slots.log.contains("0036000008"));
        assertEquals(0, env.decoder.connections.get());
    }

    @Test
    public void simAndBankIcCardFunctionsWaitForTheLicence() {
        Slots.contact = new SimCard(SimJob.ICCID);

        assertEquals(-31, helper.readSimICCID(new byte[20]));
        assertEquals("-1", helper.readBankICCard());
        assertTrue(device.commands.contains("F1D1"));
        assertTrue(Slots.log.isEmpty());
    }

    @Test
    public void contactlessAndMagneticBankCards() {
        BankCard bank = new BankCard(SimJob.PAN, SimJob.EXPIRY);
        Slots.contactless = bank;
        Slots.track2 = bank.track2();

        assertEquals(SimJob.PAN + "=" + SimJob.EXPIRY, helper.readBankRFCard());
        assertEquals(SimJob.PAN + "=3012", helper.readBankMagneticCard());
        Slots.clear();
        assertEquals("-2", helper.readBankRFCard());
    }

    @Test
    public void masterKeyUpdate() throws Exception {
        byte[] key = Hex.bytes("0123456789ABCDEF0123456789ABCDEF");

        assertTrue(helper.updateMasterKey(key));
        assertArrayEquals(CryptoUtils.encrypt("message ".getBytes(), key, 0, 16), device.mainKeyCheck);
    }
}
