package com.dralero.mid;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.dralero.dev.printer.PrinterManager;
import com.dralero.dev.rfcard.IRFCard;
import com.dralero.dev.util.HexUtil;
import jni.LibIccardJni;
import com.dralero.mid.exception.DraleroApiException;
import com.dralero.mid.imp.socketimp.DeviceFactory;
import com.dralero.mid.inf.ICCardDevInf;
import com.dralero.mid.util.BitMapHandle;
import com.dralero.rom.CardReaderService;
import com.dralero.rom.SimCard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowServiceManager;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DraleroMidTest {

	@Test
	public void deviceFactoryIcCardV1AndV8() throws Exception {
		byte[] atr = HexUtil.hexStringToByte("3B6E00008031C065");
		byte[] select = HexUtil.hexStringToByte("00A4040008A000000333010101");
		byte[] fci9000 = HexUtil.hexStringToByte("6F0A8408A0000003330101019000");
		SimCard card = new SimCard(atr, new byte[4]).addApp(HexUtil.hexStringToByte("A000000333010101"),
				HexUtil.hexStringToByte("6F0A8408A000000333010101"));
		DeviceFactory.setCtx(RuntimeEnvironment.getApplication());

		try {
			DeviceFactory.getEnMagCardDev();
			fail();
		} catch (Exception e) {
			assertEquals("UnsupportInterfaceException", e.getClass().getSimpleName());
		}
		ICCardDevInf v1 = DeviceFactory.getICCardDev();
		v1.open();
		try {
			v1.cardReset();
			fail();
		} catch (DraleroApiException.IndicationException e) {
			assertEquals(0x02, e.getEventId());
		}
		LibIccardJni.insert(card);
		assertArrayEquals(atr, v1.cardReset());
		assertArrayEquals(fci9000, v1.send(select));
		v1.halt();
		v1.close();

		CardReaderService slot = new CardReaderService(0x03);
		ShadowServiceManager.addBinderService("dralero_device_iccard", IRFCard.class, slot);
		slot.present(card);
		ICCardDevInf v8 = DeviceFactory.getICCardDev();
		assertEquals("com.dralero.mid.imp.socketimp.v8.ICCardDevSocketImp", v8.getClass().getName());
		v8.open();
		assertArrayEquals(atr, v8.cardReset());
		assertArrayEquals(fci9000, v8.send(select));
		assertEquals(2, v8.status());
		v8.halt();
	}

	@Test
	public void bitmapToPrinterRaster() {
		Bitmap small = Bitmap.createBitmap(16, 8, Bitmap.Config.ARGB_8888);
		small.eraseColor(Color.WHITE);
		for (int y = 0; y < 8; y++) {
			small.setPixel(0, y, Color.BLACK);
		}
		small.setPixel(9, 7, Color.BLACK);
		small.setPixel(3, 0, Color.YELLOW);
		small.setPixel(5, 0, Color.BLUE);
		List<byte[]> out = BitMapHandle.createPrintBmp(small, PrinterManager.PRINT_BMP_MODE_DEFAULT);
		assertEquals(1, out.size());
		byte[] gs = out.get(0);
		assertEquals(4 + 16, gs.length);
		assertArrayEquals(new byte[] { 0x1D, 0x2A, 2, 1, (byte) 0xFF, 0 }, java.util.Arrays.copyOf(gs, 6));
		assertEquals(0x01, gs[4 + 9]);
		assertEquals(0, gs[4 + 3]);
		assertEquals((byte) 0x80, gs[4 + 5]);

		Bitmap tall = Bitmap.createBitmap(384, 64, Bitmap.Config.ARGB_8888);
		tall.eraseColor(Color.WHITE);
		List<byte[]> parts = BitMapHandle.createPrintBmp(tall, PrinterManager.PRINT_BMP_MODE_DEFAULT);
		assertEquals(2, parts.size());
		assertArrayEquals(new byte[] { 0x1D, 0x2A, 48, 5 }, java.util.Arrays.copyOf(parts.get(0), 4));
		assertArrayEquals(new byte[] { 0x1D, 0x2A, 48, 3 }, java.util.Arrays.copyOf(parts.get(1), 4));
	}
}
