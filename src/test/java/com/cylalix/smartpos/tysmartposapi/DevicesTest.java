package com.cylalix.smartpos.tysmartposapi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.media.SoundPool;
import android.os.Bundle;

import com.cylalix.smartpos.tycodescan.ScanAppStandIn;
import com.cylalix.smartpos.typrintermanager.PrinterServiceStandIn;
import com.cylalix.smartpos.tysmartposapi.inner.helper.BeeperHelper;
import com.cylalix.smartpos.tysmartposapi.modules.printer.PrintElement;
import com.cylalix.smartpos.tysmartposapi.modules.scanner.ScanResult;
import com.cylalix.smartpos.tysmartposapi.modules.upgrade.FirmwareUpgradeListener;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystem;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DevicesTest extends SmartPosTestBase {

    @Test
    public void printsThroughThePrinterManagerUntilPaperRunsOut() {
        PrinterServiceStandIn printer = new PrinterServiceStandIn();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(
                "com.cylalix.smartpos.typrintermanager", "com.cylalix.smartpos.typrintermanager.PrinterService"), printer);
        final boolean[] bound = new boolean[1];
        assertTrue(api.initPrinter(success -> bound[0] = success));
        idle();
        assertTrue(bound[0]);
        api.appendPrintElement(new PrintElement("Total 1.00", 3, 1));
        api.appendBarcode(1, "ORDER-42");
        assertEquals(0, api.startPrintElement());
        assertEquals(1, printer.printed.size());
        assertEquals(0, api.feedPaper(10));
        assertEquals(10, printer.fedMm);
        printer.paper = false;
        assertEquals(-2, api.printText("again"));
    }

    @Test
    public void anImageWiderThanThePaperIsScaledProportionally() {
        PrinterServiceStandIn printer = new PrinterServiceStandIn();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(
                "com.cylalix.smartpos.typrintermanager", "com.cylalix.smartpos.typrintermanager.PrinterService"), printer);
        assertTrue(api.initPrinter(success -> { }));
        idle();
        api.appendPrintElement(new PrintElement(Bitmap.createBitmap(384, 100, Bitmap.Config.ARGB_8888), 0));
        assertEquals(0, api.startPrintElement());
        api.appendPrintElement(new PrintElement(Bitmap.createBitmap(768, 200, Bitmap.Config.ARGB_8888), 0));
        assertEquals(0, api.startPrintElement());
        assertEquals(printer.printed.get(0).getHeight(), printer.printed.get(1).getHeight());
    }

    @Test
    public void binarizedImageKeepsDarkAsBlack() {
        Bitmap image = Bitmap.createBitmap(2, 1, Bitmap.Config.ARGB_8888);
        image.setPixel(0, 0, 0xFF202020);
        image.setPixel(1, 0, 0xFFE0E0E0);
        Bitmap binary = com.cylalix.smartpos.tysmartposapi.modules.printer.util.BitmapUtils.lineGrey(image);
        assertEquals(0xFF000000, binary.getPixel(0, 0));
        assertEquals(0xFFFFFFFF, binary.getPixel(1, 0));
    }

    @Test
    public void scanAppAnswersWithTheDecodedCode() throws Exception {
        final List<ScanResult> results = new ArrayList<>();
        api.startScan(new Bundle(), results::add);
        assertEquals("com.google.zxing.client.android.SCAN", shadowOf(app).getNextStartedActivity().getAction());
        BitMatrix m = new MultiFormatWriter().encode("PAY-0001", BarcodeFormat.QR_CODE, 200, 200);
        int[] frame = new int[200 * 200];
        for (int y = 0; y < 200; y++) {
            for (int x = 0; x < 200; x++) frame[y * 200 + x] = m.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
        }
        new ScanAppStandIn().scan(app, frame, 200, 200);
        idle();
        assertEquals(1, results.size());
        assertEquals(0, results.get(0).getResultCode());
        assertEquals("PAY-0001", results.get(0).getQrContent());
    }

    @Test
    public void scanStartedTwiceAnswersWithoutACrash() throws Exception {
        final List<ScanResult> results = new ArrayList<>();
        api.startScan(new Bundle(), results::add);
        api.startScan(new Bundle(), results::add);
        BitMatrix m = new MultiFormatWriter().encode("PAY-0002", BarcodeFormat.QR_CODE, 200, 200);
        int[] frame = new int[200 * 200];
        for (int y = 0; y < 200; y++) {
            for (int x = 0; x < 200; x++) frame[y * 200 + x] = m.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
        }
        new ScanAppStandIn().scan(app, frame, 200, 200);
        idle();
        assertEquals(1, results.size());
        assertEquals("PAY-0002", results.get(0).getQrContent());
    }

    @Test
    public void beepPlaysTheBeepSoundAndLedsSwitch() throws Exception {
        api.beep();
        Field f = BeeperHelper.class.getDeclaredField("mSoundPool");
        f.setAccessible(true);
        SoundPool pool = (SoundPool) f.get(BeeperHelper.getInstance(app));
        shadowOf(pool).notifyResourceLoaded(R.raw.beep, true);
        assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.beep));

        assertTrue(api.setLed(2, true));
        assertTrue(pos.leds[2]);
    }

    @Test
    public void terminalDataAndSettings() {
        assertEquals("SN0001", api.getDeviceSN());
        assertEquals("PN-P30-01", api.getDevicePN());
        assertEquals("KSN0001", api.getDeviceKSN());
        assertEquals(0, api.updateMerchantAndTerminalNo("123456789012345", "87654321"));
        assertArrayEquals(new String[]{"123456789012345", "87654321"}, api.getMerchantAndTerminalNo());
        assertEquals(0, api.updateBatchAndFlowNo("000002", "000010"));
        assertArrayEquals(new String[]{"000002", "000010"}, api.getBatchAndFlowNo());
        assertEquals(0, api.writeCustomData(1, "shop-7"));
        assertEquals("shop-7", api.readCustomData(1).getData());
        assertTrue(api.saveSysFile("note.txt", "a", false));
        assertTrue(api.saveSysFile("note.txt", "b", true));
        assertEquals("ab", api.loadSysFile("note.txt"));
        assertTrue(new File(tmp.getRoot(), "data/system/note.txt").exists());
        assertTrue(api.setLauncherApp("com.example.home", "com.example.home.Main"));
        assertEquals("com.example.home", api.getProperties("persist.sys.default.home", ""));
    }

    @Test
    public void firmwareUpgradeStopsWhenTheChipGivesNoVersion() throws Exception {
        File file = tmp.newFile("main.bin");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("PN-P30-01".getBytes());
            out.write(new byte[]{0, 0, 1, 0, 2, 0x55, 0x66});
        }
        final List<String> errors = new ArrayList<>();
        final CountDownLatch done = new CountDownLatch(2);
        api.upgradeFirmware(file.getPath(), null, new FirmwareUpgradeListener() {
            public void onStart(byte whichPart) {
            }

            public void onProgress(byte whichPart, int progress) {
            }

            public void onError(String errorCode, String detailError) {
                errors.add(errorCode + " " + detailError);
                done.countDown();
            }

            public void onUpdateMainAppSuccess(String appVersion) {
            }

            public void onUpdateChildAppSuccess(String appVersion) {
            }

            public void onMainAppNewest() {
            }

            public void onChildAppNewest() {
            }
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertEquals("05 Failed to read the device version: 6700", errors.get(0));
    }

    @Test
    public void clockSetThenRead() {
        assertTrue(api.setSystemClock("20300102030405"));
        assertEquals("20300102030405", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(ShadowSystem.currentTimeMillis())));
    }

    @Test
    public void gpsSwitched() {
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        assertTrue(api.switchGPS(false));
        assertFalse(lm.isProviderEnabled(LocationManager.GPS_PROVIDER));
        assertTrue(api.switchGPS(true));
        assertTrue(lm.isProviderEnabled(LocationManager.GPS_PROVIDER));
    }
}
