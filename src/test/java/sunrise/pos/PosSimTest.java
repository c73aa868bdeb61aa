package sunrise.pos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.os.Looper;

import com.pos.sdk.card.IPosCardService;
import com.pos.service.TerminalCardService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowServiceManager;

import java.util.concurrent.atomic.AtomicBoolean;

import standin.posreaders.Card;
import standin.posreaders.SimCard;
import standin.posreaders.SmartPosCardService;
import standin.posreaders.Slots;
import sunrise.SimJob;
import sunrise.wangpos.IRegisterICCardLister;

/** The SIM white-card functions of the POS terminal readers of this package. */
@RunWith(RobolectricTestRunner.class)
public class PosSimTest {
    static IRegisterICCardLister flag(final AtomicBoolean ready) {
        return new IRegisterICCardLister() {
            public void ready() {
                ready.set(true);
            }
        };
    }

    static void waitFor(AtomicBoolean ready) throws InterruptedException {
        for (int i = 0; i < 500 && !ready.get(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(ready.get());
    }

    @Test
    public void telpoSlot() throws Exception {
        ShadowBuild.setModel("TPS900");
        TpsCardReader reader = new TpsCardReader(RuntimeEnvironment.getApplication());
        AtomicBoolean ready = new AtomicBoolean();
        reader.setIccCardLister(flag(ready));
        assertTrue(reader.openReader());
        waitFor(ready);

        String noCard = SimJob.run(reader::readIccid, reader::writeImsiAndSms, null, null, null, reader::readImsi);

        assertEquals("-2", noCard);
    }

    @Test
    public void smartPosService() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName("com.start.smartpos", "CardService"), new SmartPosCardService());
        SmartPosAidlReader reader = new SmartPosAidlReader(RuntimeEnvironment.getApplication());
        AtomicBoolean ready = new AtomicBoolean();
        reader.setIccCardLister(flag(ready));
        assertTrue(reader.startService());
        waitFor(ready);

        String noCard = SimJob.run(reader::readIccid, reader::writeImsiAndSms, reader::readPrimary,
                reader::readSecondary, null, reader::readPrimary);

        assertEquals("-2", noCard);
    }

    @Test
    public void posCardReaderOnTheEsaTerminal() {
        ShadowBuild.setModel("E5_FNT");
        POSCardReader reader = new POSCardReader(new android.os.Handler(Looper.getMainLooper()), RuntimeEnvironment.getApplication());

        String noCard = SimJob.run(reader::readSimICCID, reader::writeSimCard, reader::readCardIMSI,
                reader::readCardMSGNumber, reader::readBankCardNum, reader::readCardIMSI);

        assertEquals("-2", noCard);
        POSCardReader.stopInitThread();
    }

    static TerminalCardService p2000Slot() {
        final TerminalCardService terminal = new TerminalCardService();
        ShadowServiceManager.addBinderService("com.pos.service.card", IPosCardService.class, terminal);
        terminal.insert(TerminalCardService.ICC, new TerminalCardService.Card() {
            public byte[] transmit(byte[] apdu) {
                Card c = Slots.contact;
                return c == null ? new byte[]{0x6F, 0x00} : c.transmit(apdu);
            }
        });
        return terminal;
    }

    @Test
    public void p2000ContactSlot() throws Exception {
        final TerminalCardService terminal = p2000Slot();
        PosCardReader reader = new PosCardReader();
        assertTrue(reader.startDetect());
        Thread.sleep(200);

        String noCard = SimJob.run(reader::readIccid, reader::writeImsiAndSms, reader::readPrimary,
                reader::readSecondary, reader::readBankCardNum, () -> {
                    terminal.remove(TerminalCardService.ICC);
                    reader.startDetect();
                    return reader.readPrimary();
                });

        assertEquals("-2", noCard);
    }

    /** the 230 hex digits writeMobileCard takes: TP-UDL and user data, a GSM 03.48 command packet (no security, PoR by SMS-SUBMIT) */
    static String otaPacket(String tar, String commands) {
        String packet = "0D0021" + "0000" + tar + "0000000001" + "00" + commands;
        String ud = "72" + "027000" + String.format("%04X", packet.length() / 2) + packet;
        return (ud + "FF".repeat(115)).substring(0, 230);
    }

    @Test
    public void p2000OtaScriptWritesAndReadsTheSmsCentreRecord() throws Exception {
        p2000Slot();
        PosCardReader reader = new PosCardReader();
        assertTrue(reader.startDetect());
        Thread.sleep(200);
        Slots.contact = new SimCard(SimJob.ICCID);
        String select = "A0A40000027F10" + "A0A40000026F42";
        String smsp = "FF".repeat(12) + "FD" + "FF".repeat(12) + "0891683108100005F0FFFFFF" + "FFFFFF";

        assertTrue(reader.readData(otaPacket("B00000", select + "A0DC010428" + smsp)).endsWith("00" + "03" + "9000"));

        assertEquals(SimJob.SMSC, reader.readSecondary());
        assertTrue(reader.readData(otaPacket("B00000", select + "A0B2010428")).endsWith("00" + "03" + "9000" + smsp));
        assertTrue(reader.readData(otaPacket("B0000F", select)).endsWith("0009"));
    }
}
