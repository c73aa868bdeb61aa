package com.symevan.usb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UsbHandlerTest {

	private static UsbDevice reader(String name) {
		return new UsbDevice.Builder(name, 0x1234, 0x5678, 0, 0, 0, "reader", "card reader", "1.0",
				new UsbConfiguration[0], "0001", false, false, false, false, false).build(new IUsbSerialReader.Stub() {
					public String getSerial(String packageName) {
						return "0001";
					}
				});
	}

	private static void broadcast(Application app, String action) {
		app.sendBroadcast(new Intent(action));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void attachConnectsAndDetachStops() {
		Application app = RuntimeEnvironment.getApplication();
		UsbHandler h = new UsbHandler(app, true);
		UsbManager usb = (UsbManager) app.getSystemService(Context.USB_SERVICE);
		UsbDevice reader = reader("/dev/bus/usb/001/002");
		shadowOf(usb).addOrUpdateUsbDevice(reader, true);

		broadcast(app, UsbManager.ACTION_USB_DEVICE_ATTACHED);
		assertTrue(UsbHandler.isAttached(h));
		assertEquals(UsbHandler.STATE_CONNECTED, UsbHandler.getConnectionState(h));
		assertNotNull(h.getConnection());

		broadcast(app, UsbManager.ACTION_USB_DEVICE_DETACHED);
		assertFalse(UsbHandler.isAttached(h));
		assertEquals(UsbHandler.STATE_NONE, UsbHandler.getConnectionState(h));
	}

	@Test
	public void withoutPermissionAttachDoesNotConnect() {
		Application app = RuntimeEnvironment.getApplication();
		UsbHandler h = new UsbHandler(app, true);
		UsbManager usb = (UsbManager) app.getSystemService(Context.USB_SERVICE);
		UsbDevice reader = reader("/dev/bus/usb/001/003");
		shadowOf(usb).addOrUpdateUsbDevice(reader, false);

		broadcast(app, UsbManager.ACTION_USB_DEVICE_ATTACHED);
		assertTrue(UsbHandler.isAttached(h));
		assertEquals(UsbHandler.STATE_NONE, UsbHandler.getConnectionState(h));
	}
}
