package com.dralero.dev;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.nfc.Tag;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import com.dralero.dev.barcode.BarCodeManager;
import com.dralero.dev.barcode.IBarCode;
import com.dralero.dev.base.BinderRet;
import com.dralero.dev.emv.EmvManager;
import com.dralero.dev.emv.ICCardFinancialAppCmdManager;
import com.dralero.dev.emv.IEmvServer;
import com.dralero.dev.emv.IICCardFinancialAppCmd;
import com.dralero.dev.error.DeviceBusyException;
import com.dralero.dev.error.DeviceErrorHandler;
import com.dralero.dev.error.DeviceUnkownException;
import com.dralero.dev.error.PinpadException;
import com.dralero.dev.error.PrinterException;
import com.dralero.dev.error.RFCardException;
import com.dralero.dev.error.TimeOutException;
import com.dralero.dev.magcard.IMagCard;
import com.dralero.dev.magcard.MagCardManager;
import com.dralero.dev.magcard.MagCardTrackData;
import com.dralero.dev.magcard.MagcardCmdBuilder;
import com.dralero.dev.pinpad.GetMacCmd;
import com.dralero.dev.pinpad.GetPinCmd;
import com.dralero.dev.pinpad.IPinPad;
import com.dralero.dev.pinpad.PinPadManager;
import com.dralero.dev.printer.IPrinter;
import com.dralero.dev.printer.PrinterDataBuilder;
import com.dralero.dev.printer.PrinterDataParams;
import com.dralero.dev.printer.PrinterManager;
import com.dralero.dev.rfcard.IRFCard;
import com.dralero.dev.rfcard.RFCardManager;
import com.dralero.dev.rfcard.RFLegacyManager;
import com.dralero.dev.util.HexUtil;
import com.dralero.rom.BarCodeService;
import com.dralero.rom.CardReaderService;
import com.dralero.rom.EmvService;
import com.dralero.rom.MagCardService;
import com.dralero.rom.PinPadService;
import com.dralero.rom.PrinterService;
import com.dralero.rom.SimCard;

import org.bouncycastle.crypto.engines.DESEngine;
import org.bouncycastle.crypto.macs.ISO9797Alg3Mac;
import org.bouncycastle.crypto.params.KeyParameter;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowServiceManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
public class DraleroDevicesTest {
	static final byte[] ATR = HexUtil.hexStringToByte("3B6E00008031C0650000000000000000");
	static final byte[] AID = HexUtil.hexStringToByte("A000000333010101");
	static final byte[] FCI = HexUtil.hexStringToByte("6F0A8408A000000333010101");
	static final byte[] SELECT = HexUtil.hexStringToByte("00A4040008A000000333010101");

	Application app = RuntimeEnvironment.getApplication();

	static SimCard card() {
		return new SimCard(ATR, HexUtil.hexStringToByte("04A1B2C3")).addApp(AID, FCI);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static byte[] des3(int mode, byte[] key, byte[] data) throws Exception {
		Cipher c = Cipher.getInstance("DESede/ECB/NoPadding");
		byte[] k = Arrays.copyOf(key, 24);
		System.arraycopy(key, 0, k, 16, 8);
		c.init(mode, new SecretKeySpec(k, "DESede"));
		return c.doFinal(data);
	}

	static byte[] kcv(byte[] key) throws Exception {
		return Arrays.copyOf(des3(Cipher.ENCRYPT_MODE, key, new byte[8]), 4);
	}

	@Test
	public void barcodeScan() throws Exception {
		BarCodeService svc = new BarCodeService();
		ShadowServiceManager.addBinderService("dralero_device_bardcode", IBarCode.class, svc);
		BarCodeManager m = BarCodeManager.getManager(app);
		svc.show("6901234567892");
		assertEquals("6901234567892", new String(m.scanBarCode()));
		svc.timeoutMs = 20;
		try {
			m.scanBarCode();
			fail();
		} catch (TimeOutException expected) {
		}
	}

	@Test
	public void magCardSwipe() throws Exception {
		MagCardService svc = new MagCardService();
		ShadowServiceManager.addBinderService("dralero_device_magcard", IMagCard.class, svc);
		MagCardManager m = MagCardManager.getManager(app);
		final List<Object> got = new ArrayList<Object>();
		m.swipe(new MagCardManager.OnSwipedListener() {
			public void onSwipeSuccess(MagCardTrackData data) {
				got.add(Looper.myLooper() == Looper.getMainLooper());
				got.add(data);
			}

			public void onSwipeFailed(int error, String msg) {
				got.add(error);
			}

			public void onSwipeCanceled() {
			}
		});
		svc.swipeCard(null, "6222021234567890=2512101", "996222021234567890=156");
		idle();
		assertEquals(Boolean.TRUE, got.get(0));
		MagCardTrackData data = (MagCardTrackData) got.get(1);
		assertEquals("6222021234567890", data.getCardNumber());
		assertEquals("996222021234567890=156", new String(data.getThirdTrackData()));
		byte[] enc = data.getTrackDataEncrypeData();
		assertEquals(0, enc.length % 8);
		assertArrayEquals(HexUtil.hexStringToByte("1862220212345678"), Arrays.copyOf(enc, 8));

		svc.swipeCard("B6222021234567890^ZHANG/SAN^2512101", "6222021234567890=2512101", null);
		MagCardTrackData sync = m.swipeSync(MagcardCmdBuilder.buildThreeTrackDataCmd());
		assertEquals("B6222021234567890^ZHANG/SAN^2512101", new String(sync.getFirstTrackData()));
		assertEquals("6222021234567890", sync.getCardNumber());
		assertNull(sync.getThirdTrackData());
		assertArrayEquals(HexUtil.hexStringToByte("186222021234567890D2512101009000"), sync.getTrackDataEncrypeData());
	}

	@Test
	public void pinPadKeysMacAndPin() throws Exception {
		PinPadService svc = new PinPadService();
		ShadowServiceManager.addBinderService("dralero_device_pinpad", IPinPad.class, svc);
		PinPadManager m = PinPadManager.getManager(app);
		byte[] tmk = HexUtil.hexStringToByte("11111111111111112222222222222222");
		byte[] pik = HexUtil.hexStringToByte("0123456789ABCDEFFEDCBA9876543210");
		byte[] mak = HexUtil.hexStringToByte("89ABCDEF0123456776543210FEDCBA98");
		byte[] tdk = HexUtil.hexStringToByte("13579BDF02468ACE13579BDF02468ACE");
		try {
			m.loadMainkey(1, tmk, new byte[4]);
			fail();
		} catch (PinpadException e) {
			assertEquals(PinPadService.ERR_CHECK_VALUE, e.getErrorId());
		}
		m.loadMainkey(1, tmk, kcv(tmk));
		m.loadWorkKey(PinPadManager.WKEY_TYPE_PIK, 1, 1, des3(Cipher.ENCRYPT_MODE, tmk, pik), kcv(pik));
		m.loadWorkKey(PinPadManager.WKEY_TYPE_MAK, 1, 2, des3(Cipher.ENCRYPT_MODE, tmk, mak), kcv(mak));
		m.loadWorkKey(PinPadManager.WKEY_TYPE_TDK, 1, 3, des3(Cipher.ENCRYPT_MODE, tmk, tdk), kcv(tdk));

		byte[] data = "0200 622202123456 000000001250".getBytes();
		ISO9797Alg3Mac x919 = new ISO9797Alg3Mac(new DESEngine());
		x919.init(new KeyParameter(mak));
		x919.update(data, 0, data.length);
		byte[] expected = new byte[8];
		x919.doFinal(expected, 0);
		assertArrayEquals(expected, m.getMac(new GetMacCmd(2, data)));
		byte[] plain = HexUtil.hexStringToByte("6222021234567890");
		assertArrayEquals(des3(Cipher.ENCRYPT_MODE, tdk, plain), m.encryptData((byte) 0, (byte) 3, null, plain));
		assertEquals(8, m.getRandom().length);

		final List<Object> got = new ArrayList<Object>();
		m.getPin(new GetPinCmd(), new PinPadManager.GetPinListener() {
			public void onCancel() {
			}

			public void onFailed(int errCode, String errInfo) {
				got.add(errInfo);
			}

			public void onInputChanged(int count) {
				got.add(count);
			}

			public void onSuccess(byte[] pinBlock) {
				got.add(pinBlock);
			}
		});
		for (char c : "1234".toCharArray()) {
			svc.press(c);
		}
		m.confirmGetPin();
		idle();
		assertEquals(Arrays.asList(1, 2, 3, 4), got.subList(0, 4));
		assertArrayEquals(HexUtil.hexStringToByte("041234FFFFFFFFFF"), des3(Cipher.DECRYPT_MODE, pik, (byte[]) got.get(4)));
	}

	@Test
	public void printTextAndBitmap() throws Exception {
		PrinterService svc = new PrinterService();
		ShadowServiceManager.addBinderService("dralero_device_printer", IPrinter.class, svc);
		PrinterManager m = PrinterManager.getManager(app);
		PrinterDataBuilder b = new PrinterDataBuilder();
		b.addLn("收款凭证", true, PrinterDataParams.Align.center);
		PrinterDataParams p = new PrinterDataParams();
		p.setAlign(PrinterDataParams.Align.right);
		p.setSmallSize(true);
		p.setUnderLine(true);
		p.setDoubleWidth(true);
		b.addLn("No. 0001", p);
		p = new PrinterDataParams();
		p.setDoubleHeight(true);
		b.addLn("金额: 12.50", p);
		m.printSync(b);
		assertEquals(3, svc.lines.size());
		PrinterService.Line l = svc.lines.get(0);
		assertEquals("收款凭证", l.text);
		assertEquals(1, l.align);
		assertTrue(l.bold);
		assertFalse(l.small || l.underline || l.doubleWidth || l.doubleHeight);
		l = svc.lines.get(1);
		assertEquals(Arrays.asList("No. 0001", 2, false, true, true, true, false),
				Arrays.<Object>asList(l.text, l.align, l.bold, l.small, l.underline, l.doubleWidth, l.doubleHeight));
		l = svc.lines.get(2);
		assertEquals(Arrays.asList("金额: 12.50", 0, false, false, false, false, true),
				Arrays.<Object>asList(l.text, l.align, l.bold, l.small, l.underline, l.doubleWidth, l.doubleHeight));

		Bitmap bmp = Bitmap.createBitmap(100, 20, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(Color.WHITE);
		bmp.setPixel(0, 0, Color.BLACK);
		final List<Object> got = new ArrayList<Object>();
		m.printBMP(bmp, PrinterManager.PRINT_BMP_MODE_DEFAULT_CENTER, new PrinterManager.OnPrinterStateChangedListener() {
			public void onPrintFinished() {
				got.add(Looper.myLooper() == Looper.getMainLooper());
			}

			public void onPrintFailed(int errorId, String errorReason) {
				got.add(errorId);
			}
		});
		for (int i = 0; i < 500 && got.isEmpty(); i++) {
			Thread.sleep(10);
			idle();
		}
		assertEquals(Arrays.<Object>asList(Boolean.TRUE), got);
		boolean[][] img = svc.images.get(0);
		assertEquals(20, img.length);
		assertTrue(img[0][142]);
		assertFalse(img[0][0]);
		assertFalse(img[1][142]);

		svc.paperOut = true;
		try {
			m.printSync(b);
			fail();
		} catch (PrinterException e) {
			assertEquals(PrinterService.ERR_NO_PAPER, e.getErrorId());
		}

		svc.died = true; // the call to the printer service fails: no page is reported printed
		try {
			m.printSync(b);
			fail();
		} catch (DeviceUnkownException e) {
			assertEquals(DeviceErrorHandler.ERROR_UNKOWN, e.getErrorId());
		}
	}

	@Test
	public void rfCardDetectAndApdu() throws Exception {
		CardReaderService svc = new CardReaderService(0x08);
		ShadowServiceManager.addBinderService("dralero_device_rfcard", IRFCard.class, svc);
		final List<Object> got = new ArrayList<Object>();
		RFCardManager.getManager(app).registCardHostListener(new RFCardManager.RFCardHostListener() {
			public void onCardDetected(int typeTech, Tag tag) {
				got.add(typeTech);
				got.add(tag);
			}

			public void onCardLost() {
				got.add("lost");
			}
		});
		svc.present(card());
		idle();
		assertEquals(RFCardManager.NFC_A, got.get(0));
		assertArrayEquals(HexUtil.hexStringToByte("04A1B2C3"), ((Tag) got.get(1)).getId());

		RFLegacyManager rf = RFLegacyManager.getManager(app);
		try {
			rf.apdu(SELECT);
			fail();
		} catch (RFCardException e) {
			assertEquals(CardReaderService.ERR_NO_CARD, e.getErrorId());
		}
		assertArrayEquals(ATR, rf.reset());
		assertArrayEquals(HexUtil.hexStringToByte("6F0A8408A0000003330101019000"), rf.apdu(SELECT));
		assertEquals(2, rf.state());
		// Mifare: sector 1 authenticated with key A, block 4 written and read; a wrong key is refused
		assertNull(rf.operaM1(HexUtil.hexStringToByte("6004FFFFFFFFFFFF")));
		rf.operaM1(HexUtil.hexStringToByte("A00400112233445566778899AABBCCDDEEFF"));
		assertArrayEquals(HexUtil.hexStringToByte("00112233445566778899AABBCCDDEEFF"), rf.operaM1(HexUtil.hexStringToByte("3004")));
		try {
			rf.operaM1(HexUtil.hexStringToByte("6004A0A1A2A3A4A5"));
			fail();
		} catch (RFCardException e) {
			assertEquals(CardReaderService.ERR_M1_REFUSED, e.getErrorId());
		}
		svc.remove();
		idle();
		assertEquals("lost", got.get(2));
	}

	@Test
	public void emvAppCommands() throws Exception {
		EmvService svc = new EmvService();
		ShadowServiceManager.addBinderService("dralero_device_emv", IEmvServer.class, svc);
		ICCardFinancialAppCmdManager emv = EmvManager.getManager(app).getICCardFinancialAppCmdManager();
		byte[] item = HexUtil.hexStringToByte("9F0608A0000003330101019F09020020");
		assertEquals(1, emv.updateAIDParams((byte) 1, item));
		assertArrayEquals(item, emv.aidParamRead(new byte[] { 0 }));

		final List<Object> got = new ArrayList<Object>();
		ICCardFinancialAppCmdManager.ICCardAppMsgReport report = new ICCardFinancialAppCmdManager.ICCardAppMsgReport() {
			public void handleMessage(int msgID, byte[] msgData) {
				got.add(msgID);
				got.add(msgData);
			}
		};
		emv.checkCard((byte) 0, (byte) 60, report);
		try {
			emv.checkCard((byte) 0, (byte) 60, report);
			fail();
		} catch (DeviceBusyException expected) {
		}
		svc.insert(card());
		assertEquals(EmvService.MSG_CARD_DETECTED, got.get(0));
		assertArrayEquals(ATR, (byte[]) got.get(1));
		assertEquals(EmvService.MSG_APP_SELECTED, got.get(2));
		assertArrayEquals(AID, (byte[]) got.get(3));
	}

	/** The service's binder as a client in another process sees it: no local interface, so asInterface gives the Proxy. */
	static IBinder remote(final IBinder service) {
		return new Binder() {
			protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
				return service.transact(code, data, reply, flags);
			}
		};
	}

	@Test
	public void callsThroughTheProxyReachTheServices() throws Exception {
		PrinterService printer = new PrinterService();
		printer.paperOut = true;
		assertEquals(PrinterService.ERR_NO_PAPER, IPrinter.Stub.asInterface(remote(printer)).getPrintState());

		IPinPad pinPad = IPinPad.Stub.asInterface(remote(new PinPadService()));
		byte[] tmk = HexUtil.hexStringToByte("11111111111111112222222222222222");
		assertEquals(0, pinPad.loadMainkey(1, tmk, kcv(tmk)));
		assertEquals(8, pinPad.getRandom().getData().length);

		IEmvServer emv = IEmvServer.Stub.asInterface(remote(new EmvService()));
		IICCardFinancialAppCmd app = IICCardFinancialAppCmd.Stub.asInterface(remote(emv.getICCardFinancialAppCmd()));
		byte[] item = HexUtil.hexStringToByte("9F0608A0000003330101019F09020020");
		assertEquals(1, app.updateAIDParams((byte) 1, item));
		BinderRet read = app.aidParamRead(new byte[] { 0 });
		assertEquals(0, read.getRet());
		assertArrayEquals(item, read.getData());
	}
}
