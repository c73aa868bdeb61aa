package sunrise.jiebaopos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Looper;

import com.pos.service.MagStripeCard;
import com.pos.service.TerminalCardService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import standin.posreaders.Card;
import standin.posreaders.Hex;
import standin.posreaders.Slots;
import sunrise.PosReaders;

/** The Jiebao P2000 terminal: ID card on its contactless reader, receipt printing. */
@RunWith(RobolectricTestRunner.class)
public class JBPOSCardReaderTest {
    private PosReaders env;
    private PosReaders.P2000 terminal;
    private JBPOSCardReader reader;

    @Before
    public void setUp() throws Exception {
        env = new PosReaders();
        terminal = new PosReaders.P2000();
        reader = new JBPOSCardReader(env.handler, RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() throws Exception {
        env.close();
    }

    @Test
    public void idCardOpensThenTheLicenceServerRefuses() throws Exception {
        final Card chip = PosReaders.chip();
        // the terminal's ID-card module answers each response as a TLV object
        terminal.card.insert(TerminalCardService.PICC, apdu -> {
            byte[] r = chip.transmit(apdu);
            return Hex.concat(Hex.bytes(String.format("C1820%03X", r.length)), r);
        });
        reader.setTheServer("127.0.0.1", env.decoder.getPort());

        assertTrue(reader.openReader(new NfcAdapter.ReaderCallback() {
            public void onTagDiscovered(Tag tag) {
                reader.readCardWithIntent();
            }
        }));

        assertEquals(1, env.next().what);
        assertTrue(Slots.log.contains("0036000008"));
        assertEquals(0, env.decoder.connections.get());
    }

    @Test
    public void bankCardSwipedGivesItsNumberAndExpiry() throws Exception {
        terminal.card.insert(TerminalCardService.MAG, new MagStripeCard(null, "6217001234567890123=30122011234567890", null));
        final BlockingQueue<String> info = new LinkedBlockingQueue<String>();
        reader.setBankCardCallback(info::add);

        reader.getICBankCardInfo();

        String got = null;
        for (int i = 0; i < 500 && got == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            got = info.poll(10, TimeUnit.MILLISECONDS);
        }
        assertEquals("PAN:6217001234567890123,TRACK:3012", got);
    }

    @Test
    public void printsTextAndPicture() throws Exception {
        android.graphics.Bitmap logo = android.graphics.Bitmap.createBitmap(8, 1, android.graphics.Bitmap.Config.ARGB_8888);
        com.renletro.emv.BmpWriter.saveBitmap(logo, "logo.bmp");
        File bmp = new File(com.renletro.message.StoragePaths.signDir + "logo.bmp");

        reader.printText("姓名：张三\n", bmp.getAbsolutePath());

        for (int i = 0; i < 200 && terminal.printer.paper.size() < 3; i++) Thread.sleep(10);
        assertEquals("姓名：张三", terminal.printer.paper.get(0));
        assertEquals("[bmp " + bmp.getAbsolutePath() + " 8x1]", terminal.printer.paper.get(2));
    }

    @Test
    public void savedBitmapsPadEachRowToFourBytesOnAWhiteGround() throws Exception {
        android.graphics.Bitmap picture = android.graphics.Bitmap.createBitmap(10, 2, android.graphics.Bitmap.Config.ARGB_8888);
        picture.eraseColor(android.graphics.Color.WHITE);
        picture.setPixel(0, 0, android.graphics.Color.BLACK);
        com.renletro.emv.BmpWriter.saveBitmap(picture, "mono.bmp");
        byte[] mono = java.nio.file.Files.readAllBytes(new File(com.renletro.message.StoragePaths.signDir + "mono.bmp").toPath());
        assertEquals(62 + 2 * 4, mono.length);
        assertEquals("FFFFFF00", Hex.of(java.util.Arrays.copyOfRange(mono, 54, 58))); // colour 0, the ground, is white
        com.renletro.emv.BmpWriter.saveBitmap24(picture, "color.bmp");
        byte[] color = java.nio.file.Files.readAllBytes(new File(com.renletro.message.StoragePaths.signDir + "color.bmp").toPath());
        assertEquals(54 + 2 * 32, color.length);
        assertEquals("000000FF", Hex.of(java.util.Arrays.copyOfRange(color, 54 + 32, 54 + 36))); // the top row, stored last, starts black
    }
}
