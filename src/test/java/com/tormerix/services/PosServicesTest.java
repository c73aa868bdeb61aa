package com.tormerix.services;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemProperties;

import com.pos.sdk.utils.PosByteArray;
import com.pos.service.MifareCard;
import com.pos.service.Sle4442Card;
import com.pos.service.TerminalCardService;
import com.renletro.callback.ResultCallback;
import com.renletro.emv.HexUtil;

import com.mdm.location.LocationService;
import com.pos.service.SystemScanService;
import com.renletro.barcode.BarcodeCallback;
import com.renletro.callback.GpsCallback;
import com.renletro.callback.PrinterListener;
import com.renletro.message.GpsSource;
import com.renletro.scanner.ScanActivity;
import com.renletro.pinpad.PinInputListener;
import standin.posreaders.IdCardChip;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.ParametersWithID;
import org.bouncycastle.crypto.signers.PlainDSAEncoding;
import org.bouncycastle.crypto.signers.SM2Signer;
import org.bouncycastle.math.ec.ECPoint;
import org.junit.Test;

import java.math.BigInteger;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import jni.LibTtyJni;

@RunWith(RobolectricTestRunner.class)
public class PosServicesTest {

    @Test
    public void initDeviceInfoBeeperLed() throws Exception {
        PosTerminalRule t = new PosTerminalRule();
        assertEquals("2.0.19", SystemProperties.get("sys.pos.main_sdk_version"));
        DeviceInterface info = t.sdk.getDeviceinfo();
        assertEquals("SN-00001", info.getSN());
        assertEquals("KSN-FFFF0001", info.getKSN());
        assertEquals("SP-1.2.7", info.getSystemSpVersion());
        t.sdk.getBeeper().beep(300, 2000, 5);
        assertEquals(2000, t.accessory.beeps.get(0)[0]);
        assertEquals(300, t.accessory.beeps.get(0)[1]);
        assertTrue(t.sdk.getLed().enableLedIndex(32, true));
        assertEquals(Integer.valueOf(1), t.accessory.leds.get(32));
        try {
            t.sdk.getLed().enableLedIndex(8, true);
            throw new AssertionError("LED 8 accepted");
        } catch (Exception e) {
            assertTrue(e.getMessage().contains("idx"));
        }
    }

    /** Runs the main looper until the condition holds (device events arrive from service threads). */
    static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(10, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    static byte[] hex(String s) {
        return HexUtil.hexToBytes(s, s.length());
    }

    static String hex(byte[] b) {
        return HexUtil.toHexString(b, 0, b.length);
    }

    /** A CPU card answering SELECT PPSE with its FCI and GET DATA 9F79 with its e-cash balance. */
    static final TerminalCardService.Card CPU_CARD = cmd -> {
        String c = hex(cmd);
        if (c.startsWith("00A40400")) return hex("6F10840E325041592E5359532E4444463031" + "9000");
        if (c.equals("80CA9F79")) return hex("9F7906000000012345" + "9000");
        return hex("6D00");
    };

    @Test
    public void cardDetectApduM1MemoryPsam() throws Exception {
        PosTerminalRule t = new PosTerminalRule();
        CardService cs = t.sdk.getCard();
        assertEquals(0, cs.openCPUAndDetect());
        assertTrue(!cs.isCardInster());
        t.card.insert(TerminalCardService.ICC, CPU_CARD);
        assertTrue(cs.isCardInster());
        final int[] found = {0};
        cs.openCPUAndDetect(1000, new ResultCallback() {
            public void onSuccess(int type) { found[0] = type; }
            public void onError(int code, String msg) { found[0] = -code; }
        });
        await(() -> found[0] != 0);
        assertEquals(TerminalCardService.ICC, found[0]);
        byte[] fci = cs.transmitApduToCard(hex("00A404000E325041592E5359532E4444463031")).getFirst().buffer;
        assertEquals("6F10840E325041592E5359532E4444463031", hex(fci));
        assertArrayEquals(hex("000000012345"), cs.emvGetData(0x9F79));

        t.card.insertPsam(1, cmd -> hex("84000008".equals(hex(cmd)) ? "11223344556677889000" : "6D00"));
        assertTrue(cs.selectPsam());
        assertEquals("1122334455667788", hex(cs.transmitApduToCard(hex("84000008")).getFirst().buffer));
        t.card.insertPsam(2, cmd -> hex("84000008".equals(hex(cmd)) ? "AABBCCDDEEFF00119000" : "6D00"));
        assertEquals(TerminalCardService.ICC, cs.openPsam2AndDetect());
        assertEquals("AABBCCDDEEFF0011", hex(cs.transmitApduToCard(hex("84000008")).getFirst().buffer));

        t.card.remove(TerminalCardService.ICC);
        t.card.insert(TerminalCardService.PICC, new MifareCard(hex("FFFFFFFFFFFF")));
        assertEquals(TerminalCardService.PICC, cs.openM1AndDetect());
        assertEquals(-3, cs.M1CardKeyAuth(0x41, 4, hex("A0A1A2A3A4A5"), null));
        assertEquals(0, cs.M1CardKeyAuth(0x41, 4, hex("FFFFFFFFFFFF"), null));
        assertEquals(0, cs.M1CardWriteBlock(5, hex("00112233445566778899AABBCCDDEEFF")));
        PosByteArray block = new PosByteArray();
        assertEquals(0, cs.M1CardReadBlock(5, block));
        assertEquals("00112233445566778899AABBCCDDEEFF", hex(block.buffer));

        t.card.insert(TerminalCardService.MEMORY, new Sle4442Card());
        cs.openMemoryAndDetect(1000, new ResultCallback() {
            public void onSuccess(int type) { found[0] = type; }
            public void onError(int code, String msg) { found[0] = -code; }
        });
        found[0] = 0;
        await(() -> found[0] != 0);
        assertEquals(TerminalCardService.MEMORY, found[0]);
        assertTrue(cs.writeMemory4442(32, hex("CAFE"), 0));
        assertEquals("CAFE", hex(cs.readMemory4442(32, 2, 0)));
        assertTrue(cs.VerifyMemory4442(hex("FFFFFF")));
        assertEquals(3, cs.pacMemory4442());
        assertTrue(!cs.VerifyMemory4442(hex("123456")));
        assertEquals(2, cs.pacMemory4442());
        assertTrue(cs.VerifyMemory4442(hex("FFFFFF")) && cs.updateMemory4442(hex("123456")));
        assertTrue(cs.VerifyMemory4442(hex("123456")));
        assertEquals(3, cs.pacMemory4442());
    }

    @Test
    public void idCardInfoFromTheChip() throws Exception {
        PosTerminalRule t = new PosTerminalRule();
        byte[] text = "张三".getBytes("UTF-16LE");
        IdCardChip chip = new IdCardChip(hex("0102030405060708"), text, hex("574C66"), new byte[0]);
        t.card.insert(TerminalCardService.PICC, chip::transmit);
        CardService cs = t.sdk.getCard();
        assertEquals(TerminalCardService.PICC, cs.openIDCardAndDetect());
        PosByteArray info = new PosByteArray();
        assertEquals(0, cs.getIdCardInfo(info));
        assertEquals("张三", new String(info.buffer, 4, text.length, "UTF-16LE"));
        assertEquals("01000400", hex(java.util.Arrays.copyOf(info.buffer, 4)));
        assertEquals("574C66", hex(java.util.Arrays.copyOfRange(info.buffer, 260, 263)));
    }

    static byte[] tdes(boolean encrypt, String key, String data) throws Exception {
        byte[] k = hex(key + key.substring(0, 16));
        Cipher c = Cipher.getInstance("DESede/ECB/NoPadding");
        c.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(k, "DESede"));
        return c.doFinal(hex(data));
    }

    static String kcv(String key) throws Exception {
        return hex(tdes(true, key, "0000000000000000")).substring(0, 8);
    }

    @Test
    public void keysMacCryptAndPin() throws Exception {
        PosTerminalRule t = new PosTerminalRule();
        CryptoService pinpad = t.sdk.getPinpad();
        String tmk = "11111111111111112222222222222222";
        String tpk = "0123456789ABCDEFFEDCBA9876543210";
        String tak = "3333333333333333AAAAAAAAAAAAAAAA";
        String tdk = "5555555555555555BBBBBBBBBBBBBBBB";
        assertTrue(pinpad.loadMainKeyNew(1, tmk));
        String encTpk = hex(tdes(true, tmk, tpk));
        assertTrue(!pinpad.loadPinKeyNew(1, encTpk, kcv(tak)));
        assertTrue(pinpad.loadPinKeyNew(1, encTpk, kcv(tpk)));
        assertTrue(pinpad.loadMacKeyNew(1, hex(tdes(true, tmk, tak)), kcv(tak)));
        assertTrue(pinpad.loadTDKeyNew(1, hex(tdes(true, tmk, tdk)), kcv(tdk)));

        String data = "0200702406C020C09A111662225880";
        byte[] block = hex(data + "00");
        byte[] v = new byte[8];
        for (int off = 0; off < block.length; off += 8) {
            for (int i = 0; i < 8; i++) v[i] ^= block[off + i];
            v = tdes(true, tak, hex(v));
        }
        assertEquals(hex(v), pinpad.calcMACNew(1, data, 0));

        String plain = "31323334353637383930414243444546";
        String enc = pinpad.encryptDataNew(1, 2, plain);
        assertEquals(hex(tdes(true, tdk, plain)), enc);
        assertEquals(plain, pinpad.decryptDataNew(1, 2, enc));
        String track = "6222021234567890123=25122011234567890";
        assertEquals(hex(tdes(true, tdk, "37" + track.replace('=', 'D') + "000000000")), pinpad.encryptMagTrackNew(1, track));
        assertEquals(16, pinpad.getRandom(8).length());
        try {
            pinpad.deleteKeyOwner(1, 1, 4, "com.example.other");
            throw new AssertionError("key owner of key type 4 deleted");
        } catch (Exception e) {
            assertTrue(e.getMessage(), e.getMessage().contains("keyType"));
        }

        final String[] pinBlock = {null};
        final byte[][] layout = {null};
        pinpad.setOnPinInputListener(new PinInputListener() {
            public void onInputResult(byte[] data, boolean bypass) { pinBlock[0] = new String(data); }
            public void onInputAborted() { }
            public void onError(int code) { }
            public void onKeyboardShow(byte[] keys) { layout[0] = keys; }
            public void onKeyInput(int count, int key) { }
        });
        pinpad.inputOnlinePinNew(1, "6222021234567890123", new byte[]{4, 6});
        await(() -> layout[0] != null);
        t.security.press("123456E");
        await(() -> pinBlock[0] != null);
        byte[] clear = tdes(false, tpk, pinBlock[0]);
        byte[] pan = hex("0000123456789012");
        for (int i = 0; i < 8; i++) clear[i] ^= pan[i];
        assertEquals("06123456FFFFFFFF", hex(clear));
    }

    @Test
    public void workKeyOfOneField62RecordIsLoaded() throws Exception {
        PosTerminalRule t = new PosTerminalRule();
        CryptoService pinpad = t.sdk.getPinpad();
        String tmk = "11111111111111112222222222222222";
        String tdk = "5555555555555555BBBBBBBBBBBBBBBB";
        assertTrue(pinpad.loadMainKey(tmk));
        String record = "9910" + hex(tdes(true, tmk, tdk)) + "08";
        assertTrue(!pinpad.loadWorkKey(record + kcv(tmk) + "00000000"));
        assertTrue(pinpad.loadWorkKey(record + kcv(tdk) + "00000000"));
        assertEquals(tdk, hex(t.security.key(5, 1)));
    }

    @Test
    public void sm4MainKeyIsCheckedAgainstItsKcv() throws Exception {
        PosTerminalRule t = new PosTerminalRule();
        CryptoService pinpad = t.sdk.getPinpad();
        String tlk = "0123456789ABCDEFFEDCBA9876543210", tmk = "11111111111111112222222222222222";
        assertTrue(pinpad.loadProtectKeySM4New(tlk));
        Cipher sm4 = Cipher.getInstance("SM4/ECB/NoPadding", new org.bouncycastle.jce.provider.BouncyCastleProvider());
        sm4.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(hex(tlk), "SM4"));
        String encTmk = hex(sm4.doFinal(hex(tmk)));
        assertFalse(pinpad.loadMainKeyWithKcvSM4New(1, encTmk, "00000000"));
        sm4.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(hex(tmk), "SM4"));
        assertTrue(pinpad.loadMainKeyWithKcvSM4New(1, encTmk, hex(sm4.doFinal(new byte[16])).substring(0, 8)));
    }

    @Test
    public void deletedKeyOwnerLosesAccess() throws Exception {
        PosTerminalRule t = new PosTerminalRule();
        CryptoService pinpad = t.sdk.getPinpad();
        assertTrue(pinpad.addKeyOwner(1, 1, 2, "com.example.other"));
        assertTrue(!pinpad.OwnerPermission(1, 1, 2));
        assertTrue(pinpad.deleteKeyOwner(1, 1, 2, "com.example.other"));
        assertTrue(pinpad.OwnerPermission(1, 1, 2));
    }

    @Test
    public void offlinePinVerifiedByTheCard() throws Exception {
        PosTerminalRule t = new PosTerminalRule();
        final int[] tries = {3};
        t.card.insert(TerminalCardService.ICC, cmd -> {
            String c = hex(cmd);
            if (c.equals("80CA9F1700")) return hex("9F1701" + String.format("%02X", tries[0]) + "9000");
            if (!c.startsWith("0020008008")) return hex("6D00");
            tries[0] = c.equals("0020008008242468FFFFFFFFFF") ? 3 : tries[0] - 1;
            return hex(tries[0] == 3 ? "9000" : "63C" + tries[0]);
        });
        final java.util.List<String> events = new java.util.concurrent.CopyOnWriteArrayList<>();
        CryptoService pinpad = t.sdk.getPinpad();
        pinpad.setOnPinInputListener(new PinInputListener() {
            public void onInputResult(byte[] data, boolean bypass) { events.add("ok " + hex(data)); }
            public void onInputAborted() { }
            public void onError(int code) { events.add("error " + code); }
            public void onKeyboardShow(byte[] keys) { events.add("keypad"); }
            public void onKeyInput(int count, int key) { }
        });
        pinpad.inputOfflinePin(new byte[]{4, 6}, 30);
        await(() -> events.contains("keypad"));
        t.security.press("1357E");
        await(() -> events.contains("error 2"));
        pinpad.inputOfflinePin(new byte[]{4, 6}, 30);
        t.security.press("2468E");
        await(() -> events.contains("ok 03"));
    }

    @Test
    public void gmSm3DigestAndSm2Signature() throws Exception {
        PosTerminalRule t = new PosTerminalRule();
        CryptoService pinpad = t.sdk.getPinpad();
        assertEquals("66C7F0F462EEEDD9D1F2D46BDC10E4E24167C4875CF2F7A2297DA02B8F4BA8E0",
                hex(pinpad.GM_SM3_Digest("abc".getBytes()).buffer));
        X9ECParameters sm2 = GMNamedCurves.getByName("sm2p256v1");
        byte[] d = hex("3945208F7B2144B13F36E38AC6D39F95889393692860B51A42FB81EF4DF7C5B8");
        ECPoint q = sm2.getG().multiply(new BigInteger(1, d)).normalize();
        byte[] pub = java.util.Arrays.copyOfRange(q.getEncoded(false), 1, 65);
        byte[] id = "1234567812345678".getBytes(), msg = "message digest".getBytes();
        byte[] e = pinpad.GM_SM2_Digest(pub, id, msg).buffer;
        byte[] sig = pinpad.GM_SM2_Sign(d, e).buffer;
        SM2Signer bc = new SM2Signer(PlainDSAEncoding.INSTANCE);
        bc.init(false, new ParametersWithID(new ECPublicKeyParameters(q, new ECDomainParameters(sm2)), id));
        bc.update(msg, 0, msg.length);
        assertTrue(bc.verifySignature(sig));
        assertTrue(pinpad.GM_SM2_Verify(pub, e, sig));
        assertEquals("abc", new String(pinpad.GM_SM2_Decrypt(d, pinpad.GM_SM2_Encrypt(pub, "abc".getBytes()).buffer).buffer));
    }

    static final String RECEIPT = "{\"spos\":["
            + "{\"content-type\":\"txt\",\"size\":2,\"content\":\"POS SALE\",\"position\":\"center\",\"offset\":0,\"bold\":1,\"italic\":0,\"height\":0},"
            + "{\"content-type\":\"txt\",\"size\":1,\"content\":\"AMOUNT: 12.34\",\"position\":\"left\",\"offset\":0,\"bold\":0,\"italic\":0,\"height\":0},"
            + "{\"content-type\":\"two-dimension\",\"size\":2,\"content\":\"https://pay.example/1\",\"position\":\"center\",\"offset\":0,\"bold\":0,\"italic\":0,\"height\":0},"
            + "{\"content-type\":\"jpg\",\"size\":0,\"content\":\"logo\",\"position\":\"left\",\"offset\":0,\"bold\":0,\"italic\":0,\"height\":0}"
            + "]}";

    /** Prints the receipt and returns the listener events ("start", "finish", "error <code>"). */
    static java.util.List<String> print(PrinterService ps) throws Exception {
        final java.util.List<String> events = new java.util.concurrent.CopyOnWriteArrayList<>();
        android.graphics.Bitmap logo = android.graphics.Bitmap.createBitmap(16, 3, android.graphics.Bitmap.Config.ARGB_8888);
        logo.eraseColor(android.graphics.Color.WHITE);
        logo.setPixel(0, 0, android.graphics.Color.BLACK);
        logo.setPixel(15, 2, android.graphics.Color.BLACK);
        ps.print(RECEIPT, new android.graphics.Bitmap[]{logo}, new PrinterListener() {
            public void onStart() { events.add("start"); }
            public void onError(int code, String message) { events.add("error " + code); }
            public void onFinish() { events.add("finish"); }
        });
        await(() -> events.size() >= 2);
        return events;
    }

    @Test
    public void printReceiptPaperAndHeat() throws Exception {
        PosTerminalRule t = new PosTerminalRule();
        PrinterService ps = t.sdk.getPrinter();
        assertEquals(java.util.Arrays.asList("start", "finish"), print(ps));
        assertTrue(t.printer.paper.contains("POS SALE"));
        assertTrue(t.printer.paper.contains("AMOUNT: 12.34"));
        assertTrue(t.printer.paper.toString().contains("ewm.bmp 144x144]"));
        int logo = t.printer.paper.indexOf("[bmp " + com.renletro.message.StoragePaths.signDir + "jpg1.bmp 16x3]");
        assertEquals(java.util.Arrays.asList("#...............", "................", "...............#"),
                t.printer.paper.subList(logo + 1, logo + 4));
        t.printer.havePaper = false;
        assertEquals("error -40002", print(ps).get(1));
        t.printer.havePaper = true;
        t.printer.headTemperature = 80;
        assertEquals("error -40003", print(ps).get(1));
    }

    @Test
    public void wideImageKeepsItsProportions() throws Exception {
        PosTerminalRule t = new PosTerminalRule();
        android.graphics.Bitmap fixed = t.sdk.getPrinter().getFixedBitmap(
                android.graphics.Bitmap.createBitmap(800, 200, android.graphics.Bitmap.Config.ARGB_8888));
        assertEquals(384, fixed.getWidth());
        assertEquals(96, fixed.getHeight());
    }

    @Test
    public void scanGpsAndVerify() throws Exception {
        PosTerminalRule t = new PosTerminalRule();
        android.app.Application app = RuntimeEnvironment.getApplication();
        final String[] scanned = {null};
        BarcodeCallback cb = new BarcodeCallback() {
            public void onResult(String code) { scanned[0] = code; }
            public void onFinish() { scanned[0] = ""; }
        };
        t.sdk.getScan().startScan(10, cb);
        assertEquals(ScanActivity.class.getName(),
                Shadows.shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        SystemProperties.set("ro.scan.ifscanservicesupport", "true");
        SystemScanService scanner = new SystemScanService(app);
        scanner.codeInView = "6901234567892";
        t.sdk.getScan().startScan(10, cb);
        await(() -> scanned[0] != null);
        assertEquals("6901234567892", scanned[0]);

        LocationService location = new LocationService(app);
        final GpsSource[] where = {null};
        t.sdk.getGPS().startGPS(new GpsCallback() {
            public void onLocation(GpsSource l) { where[0] = l; }
            public void onError(String message) { }
        });
        location.fix(22.5431, 114.0579, 8f);
        await(() -> where[0] != null);
        assertTrue(where[0].toString().startsWith("GpsSource [latitude=22.5431, lontitude=114.0579,"));

        assertTrue(!t.sdk.getIsLibExist());
        t.sdk.verifyData("20261210##6222****0123##000000001234");
        t.sdk.verifyPrint("POS SALE");
        t.sdk.verifySelf("2.0.19");
    }

    @Test
    public void serialPortWriteAndRead() throws Exception {
        LibTtyJni.attach("/dev/ttyGS0");
        PosTerminalRule t = new PosTerminalRule();
        SerialPort port = t.sdk.getSerialPort();
        assertTrue(port.open());
        assertTrue(port.init(115200, (byte) 8, (byte) 0, (byte) 1, false));
        assertTrue(port.sendData(new byte[]{1, 2, 3}));
        assertArrayEquals(new byte[]{1, 2, 3}, LibTtyJni.received("/dev/ttyGS0"));
        LibTtyJni.send("/dev/ttyGS0", new byte[]{9, 8});
        assertArrayEquals(new byte[]{9, 8}, port.readData(1000));
        assertTrue(port.close());
    }
}
