package sunrise.pos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Message;

import com.cylalix.smartpos.service.IPosService;
import com.cylalix.smartpos.service.PosServiceStandIn;
import com.cylalix.smartpos.service.SimCard;
import com.cylalix.smartpos.support.posservice.PosServiceSupport;
import com.pos.service.TerminalCardService;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowServiceManager;

import standin.posreaders.IdCardChip;
import standin.posreaders.Slots;
import standin.posreaders.YifengService;
import sunrise.PosReaders;
import sunrise.api.CommonUtil;
import sunrise.api.ReaderType;

/**
 * POSCardReader on each terminal it knows by Build.MODEL: the back-end finds the ID card on the terminal's
 * contactless reader, the ID-card library opens it through the back-end, then the licence server refuses the read.
 */
@RunWith(RobolectricTestRunner.class)
public class POSCardReaderTest {
    private PosReaders env;
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        env = new PosReaders();
        CommonUtil.getInstance().initReaderType(ReaderType.POS);
        Slots.contactless = PosReaders.chip();
    }

    @After
    public void tearDown() throws Exception {
        POSCardReader.stopInitThread();
        env.close();
    }

    /** opens the reader, reads when the card is found; the refusal's code */
    private int openAndRead() throws Exception {
        final POSCardReader reader = new POSCardReader(env.handler, RuntimeEnvironment.getApplication());
        reader.setTheServer("127.0.0.1", env.decoder.getPort());
        assertTrue(reader.isEnable);
        assertTrue(reader.openReader(new NfcAdapter.ReaderCallback() {
            public void onTagDiscovered(Tag tag) {
                reader.readCardWithIntent();
            }
        }));
        Message m = env.next();
        assertTrue("card opened through the terminal", Slots.log.contains("0036000008"));
        assertEquals("licence refused before the decode server", 0, env.decoder.connections.get());
        return m.what;
    }

    @Test
    public void jiebaoP2000() throws Exception {
        ShadowBuild.setModel("P2000");
        TerminalCardService card = new PosReaders.P2000().card;
        card.insert(TerminalCardService.PICC, Slots.contactless::transmit);

        assertEquals(1, openAndRead());
    }

    /** the P2000's IC-card slot: with no card there, a SIM read answers that power-on failed */
    @Test
    public void jiebaoP2000SimReadWithoutACard() throws Exception {
        ShadowBuild.setModel("P2000");
        new PosReaders.P2000();
        POSCardReader reader = new POSCardReader(env.handler, RuntimeEnvironment.getApplication());
        assertEquals("-2", reader.readCardIMSI());
    }

    @Test
    public void paxA920() throws Exception {
        ShadowBuild.setManufacturer("PAX");
        ShadowBuild.setModel("A920");
        assertEquals(1, openAndRead());
    }

    @Test
    public void yifengF133() throws Exception {
        ShadowBuild.setModel("YF-F133");
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName("com.yifengcom.yfpos", "Service"), new YifengService());
        assertEquals(1, openAndRead());
    }

    @Test
    public void esaE5() throws Exception {
        ShadowBuild.setModel("E5_FNT");
        assertEquals(1, openAndRead());
    }

    @Test
    public void telpoTps537() throws Exception {
        ShadowBuild.setModel("TPS537");
        assertEquals(1, openAndRead());
    }

    @Test
    public void tianyuP30() throws Exception {
        ShadowBuild.setManufacturer("TIANYU");
        ShadowBuild.setModel("P30");
        PosServiceStandIn pos = new PosServiceStandIn(tmp.getRoot(), "P30", "SN0001", "PN-P30-01", "KSN0001");
        ShadowServiceManager.addBinderService(PosServiceSupport.SERVICE_NAME, IPosService.class, pos);
        final IdCardChip chip = (IdCardChip) Slots.contactless;
        pos.tap(new SimCard(chip.atr()) {
            @Override
            public byte[] process(byte[] apdu) {
                return chip.transmit(apdu);
            }
        });
        assertEquals(1, openAndRead());
    }

    /** a synchronous read returns as soon as the refusal arrives, not after its 30-second limit */
    @Test
    public void syncReadReturnsTheRefusalAtOnce() throws Exception {
        ShadowBuild.setModel("E5_FNT");
        POSCardReader reader = new POSCardReader(env.handler, RuntimeEnvironment.getApplication());
        reader.setTheServer("127.0.0.1", env.decoder.getPort());
        long start = System.currentTimeMillis();
        assertEquals(1, reader.readCardSync().resCode);
        assertTrue(System.currentTimeMillis() - start < 10000);
    }

    /** the network date (today's, from the time stand-in) is past the expiry (2019-09-17): openReader refuses */
    @Test
    public void huazhirongRefusesAfterItsExpiryDate() throws Exception {
        ShadowBuild.setModel("NEW9220");
        MockWebServer time = new MockWebServer();
        time.enqueue(new MockResponse().setBody("ok").addHeader("Date",
                java.time.format.DateTimeFormatter.RFC_1123_DATE_TIME.format(java.time.ZonedDateTime.now(java.time.ZoneOffset.UTC))));
        time.start();
        System.setProperty("huazhirong.time.url", time.url("/").toString());
        POSCardReader reader = new POSCardReader(env.handler, RuntimeEnvironment.getApplication());
        time.takeRequest();
        Thread.sleep(300);
        assertFalse(reader.openReader(tag -> reader.readCardWithIntent()));
        assertFalse(Slots.log.contains("0036000008"));
        time.shutdown();
    }
}
