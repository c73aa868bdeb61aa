package com.symevan.usb;

import android.content.Context;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.util.Log;

import com.symevan.UsbReceiver;

import java.util.Iterator;

/** Front of the USB (OTG) reader: follows attach/detach broadcasts and connects on attach when auto-connect is on. */
public final class UsbHandler {
	private static final String TAG = "UsbHandler";
	public static final int STATE_NONE = 0;
	public static final int STATE_CONNECTED = 2;

	private final UsbManager usbManager;
	private final boolean autoConn;
	private volatile boolean attached;
	private volatile int connectionState = STATE_NONE;
	private UsbDevice device;
	private UsbDeviceConnection connection;

	public UsbHandler(Context context, boolean autoConn) {
		this.autoConn = autoConn;
		usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
		IntentFilter filter = new IntentFilter(UsbManager.ACTION_USB_DEVICE_ATTACHED);
		filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
		context.registerReceiver(new UsbReceiver(this, (byte) 0), filter);
	}

	public static String getTag() {
		return TAG;
	}

	public static int getConnectionState(UsbHandler h) {
		return h.connectionState;
	}

	public static boolean isAttached(UsbHandler h) {
		return h.attached;
	}

	public static void handleAttached(UsbHandler h) {
		Iterator<UsbDevice> it = h.usbManager.getDeviceList().values().iterator();
		h.device = it.hasNext() ? it.next() : null;
		h.attached = h.device != null;
		Log.d(TAG, "attached: " + h.device);
	}

	public static void handleDetached(UsbHandler h) {
		h.attached = false;
		h.device = null;
	}

	public boolean isAutoConn() {
		return autoConn;
	}

	/** Opens the attached device; needs the user's USB permission. */
	public boolean connect() {
		if (device == null || !usbManager.hasPermission(device))
			return false;
		connection = usbManager.openDevice(device);
		if (connection == null)
			return false;
		connectionState = STATE_CONNECTED;
		return true;
	}

	public UsbDeviceConnection getConnection() {
		return connection;
	}

	public void onStopped() {
		if (connection != null)
			connection.close();
		connection = null;
		connectionState = STATE_NONE;
	}
}
