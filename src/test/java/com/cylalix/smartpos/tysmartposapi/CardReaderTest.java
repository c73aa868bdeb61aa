package com.cylalix.smartpos.tysmartposapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cylalix.smartpos.service.SimCard;
import com.cylalix.smartpos.tysmartposapi.modules.cardreader.CardInfo;
import com.cylalix.smartpos.tysmartposapi.modules.cardreader.CardReaderListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CardReaderTest extends SmartPosTestBase {
    static final String TRACK2 = "6222021234567890D25121011234567890";
    static final String AID = "A000000333010101";
    static final String CARD_KEY = "0F1E2D3C4B5A69788796A5B4C3D2E1F0";

    static SimCard emvCard() {
        String record = "57" + "11" + TRACK2 + "5A086222021234567890" + "5F2403251231" + "5F2009" + "5A48414E472F53414E"
                + "5F340101" + "8C159F02069F03069F1A0295055F2A029A039C019F3704" + "8D078A0295059F3704"
                + "8E0C000000000000000042031E03" + "9F51020156" + "9F7706000000100000";
        return new SimCard(hex("3B6E00000031C0718653")).emvApp(AID, "UnionPay Debit", record, CARD_KEY, 12345);
    }

    @Test
    public void searchGivesTheCardKindTimeoutAndCancel() throws Exception {
        pos.swipe(null, "6222021234567890=25121011234567890", null);
        assertEquals(0, api.startSearchCard(true, false, false, 5));
        pos.removeCards();
        pos.insert(emvCard());
        assertEquals(16, api.startSearchCard(false, true, false, 5));
        pos.removeCards();
        pos.tap(emvCard());
        assertEquals(32, api.startSearchCard(true, true, true, 5));
        api.stopSearchCard();
        pos.removeCards();
        new Thread(() -> {
            try {
                Thread.sleep(200);
            } catch (InterruptedException ignored) {
            }
            ShadowSystemClock.advanceBy(Duration.ofSeconds(2)); // the SDK times the search with SystemClock
        }).start();
        assertEquals(48, api.startSearchCard(true, true, true, 1));
        new Thread(() -> {
            try {
                Thread.sleep(200);
            } catch (InterruptedException ignored) {
            }
            api.stopSearchCard();
        }).start();
        assertEquals(64, api.startSearchCard(true, true, true, 10));
    }

    @Test
    public void apdusPassThroughToChipContactlessAndPsam() {
        pos.insert(emvCard());
        assertEquals("3b6e00000031c0718653", api.powerOn().getData());
        OperationResult ic = api.transmitIC(hex("00A4040008" + AID + "00"));
        assertEquals(0, ic.getStatusCode());
        assertTrue(ic.getData(), ic.getData().startsWith("6f") && ic.getData().endsWith("9000"));

        pos.tap(emvCard());
        assertEquals(32, api.startSearchCard(false, false, true, 5));
        OperationResult rf = api.transmitRF(hex("0084000008"));
        assertEquals(0, rf.getStatusCode());
        assertTrue(rf.getData(), rf.getData().length() == 20 && rf.getData().endsWith("9000"));
        api.stopSearchCard();

        assertEquals(0x6a82, api.openPSAMCard(1));
        pos.insertPsam(1, new SimCard(hex("3B0200")));
        assertEquals(0, api.openPSAMCard(1));
        OperationResult psam = api.transmitPSAM(1, hex("0084000008"));
        assertEquals(0, psam.getStatusCode());
        assertEquals(20, psam.getData().length());
    }

    @Test
    public void magneticTracksComeEncryptedWithTheTdk() throws Exception {
        pos.swipe(null, "6222021234567890=25121011234567890", null);
        assertEquals(0, api.startSearchCard(true, false, false, 5));
        assertEquals("04", api.getMagCardData().getResponseStatus()); // no TDK yet

        loadKeys();
        CardInfo card = api.getMagCardData();
        assertEquals("00", card.getResponseCode());
        assertEquals("6222021234567890", card.getCardNo());
        assertEquals("2512", card.getCardValidThru());
        assertEquals(TRACK2.toLowerCase() + "ff", hex(des3(TDK, hex(card.getEncTrack2()), false)).substring(0, 36));
    }

    @Test
    public void readCardRunsTheEmvKernelOnAChipCard() throws Exception {
        waitForAids();
        loadKeys();
        pos.insert(emvCard());
        final CardInfo[] type = new CardInfo[1];
        CardInfo card = api.readCard("100", "20261210120000", (byte) 0, (byte) 5, new CardReaderListener() {
            @Override
            public void onReadCard(CardInfo cardInfo) {
            }

            @Override
            public void onReadCardType(CardInfo cardInfo) {
                type[0] = cardInfo;
            }
        });
        assertEquals("02", type[0].getCardType());
        assertEquals("00", card.getResponseCode());
        assertEquals("6222021234567890", card.getCardNo());
        assertEquals("2512", card.getCardValidThru());
        assertEquals(TRACK2.toLowerCase(), hex(des3(TDK, hex(card.getEncTrack2()), false)).substring(0, 34));
        assertTrue(card.getIcData55(), card.getIcData55().startsWith("9f2608"));
    }

    @Test
    public void mifareBlocksAndValues() {
        SimCard m1 = new SimCard(hex("3B8F8001804F0CA000000306030001000000006A"));
        pos.tap(m1);
        assertEquals(32, api.startSearchCard(false, false, true, 5));
        assertEquals(0x6300, api.verifyKeyA(1, hex("A0A1A2A3A4A5")));
        assertEquals(0, api.verifyKeyA(1, hex("FFFFFFFFFFFF")));
        byte[] data = hex("00112233445566778899AABBCCDDEEFF");
        assertEquals(0, api.writeBlock(1, 0, data));
        assertEquals("00112233445566778899aabbccddeeff", api.readBlock(1, 0).getData());
        assertEquals(0, api.writeValue(1, 1, hex("64000000")));
        assertEquals(0, api.increaseValue(1, 1, 300));
        assertEquals(0, api.decreaseValue(1, 1, 2));
        assertEquals("8e010000", api.readValue(1, 1).getData()); // 100 + 300 - 2
        assertEquals(0, api.writeMifareUltralightCard(4, hex("CAFEBABE")));
        assertTrue(api.readMifareUltralightCard(4).getData().startsWith("cafebabe"));
        assertTrue(Arrays.equals(data, m1.block(4)));
    }
}
