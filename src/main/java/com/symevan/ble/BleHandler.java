package com.symevan.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.symevan.BleDataListener;
import com.symevan.BleDelayedConnectTask;
import com.symevan.BleDisconnectListener;
import com.symevan.BleScanCallback;
import com.symevan.BleServiceDiscoverListener;
import com.symevan.BleStartDiscoveryTask;
import com.symevan.BleStopScanTask;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/** Front of the BLE reader: scan, connect, notify data, reconnect after a lost link. */
public final class BleHandler {
	private static final String TAG = "BleHandler";
	private static final UUID CCC_DESCRIPTOR = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	/** Told the reader's state once the link is ready (2: connected). */
	public interface Server {
		void commitServer(int state);
	}

	private final List<BleListener> listeners = new CopyOnWriteArrayList<BleListener>();
	private final BluetoothAdapter bluetoothAdapter;
	private final BluetoothAdapter.LeScanCallback scanCallback = new BleScanCallback(this);
	private final BluetoothLeClass bluetoothLe;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Server server;
	private volatile boolean scanning, ready, committed, connected, manualDisconnect;
	private boolean debug;
	private String address;

	public BleHandler(Context context, Server server) {
		this.server = server;
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		bluetoothLe = new BluetoothLeClass(context, bluetoothAdapter);
		bluetoothLe.setOnConnectListener(new BluetoothLeClass.OnConnectListener() {
			public void onConnect(BluetoothGatt gatt) {
				connected = true;
			}
		});
		bluetoothLe.setOnDisconnectListener(new BleDisconnectListener(this));
		bluetoothLe.setOnServiceDiscoverListener(new BleServiceDiscoverListener(this));
		bluetoothLe.setOnDataAvailableListener(new BleDataListener(this));
	}

	public void addListener(BleListener listener) {
		listeners.add(listener);
	}

	/** Scans for readers for period ms. */
	public void startScan(long period) {
		if (scanning)
			return;
		scanning = true;
		handler.post(new BleStartDiscoveryTask(this));
		bluetoothAdapter.startLeScan(scanCallback);
		handler.postDelayed(new BleStopScanTask(this), period);
	}

	public void stopScan() {
		new BleStopScanTask(this).run();
	}

	public boolean connect(String address) {
		this.address = address;
		manualDisconnect = false;
		return bluetoothLe.connect(address);
	}

	public void disconnect() {
		manualDisconnect = true;
		bluetoothLe.disconnect();
	}

	public void reConnect() {
		if (address != null)
			bluetoothLe.connect(address);
	}

	public boolean isConnected() {
		return connected;
	}

	public boolean isReady() {
		return ready;
	}

	public void setDebug(boolean debug) {
		this.debug = debug;
	}

	public boolean isDebug() {
		return debug;
	}

	public static String getTag() {
		return TAG;
	}

	public static List<BleListener> getListeners(BleHandler h) {
		return h.listeners;
	}

	public static boolean isScanning(BleHandler h) {
		return h.scanning;
	}

	public static void setScanning(BleHandler h, boolean scanning) {
		h.scanning = scanning;
	}

	public static BluetoothAdapter getBluetoothAdapter(BleHandler h) {
		return h.bluetoothAdapter;
	}

	public static BluetoothAdapter.LeScanCallback getScanCallback(BleHandler h) {
		return h.scanCallback;
	}

	public static void setReady(BleHandler h, boolean ready) {
		h.ready = ready;
	}

	public static boolean isCommitted(BleHandler h) {
		return h.committed;
	}

	public static Server getServer(BleHandler h) {
		return h.server;
	}

	public static void onServerCommitted(BleHandler h) {
		h.committed = true;
	}

	public static BluetoothLeClass getBluetoothLe(BleHandler h) {
		return h.bluetoothLe;
	}

	public static boolean isManualDisconnect(BleHandler h) {
		return h.manualDisconnect;
	}

	public static void handleData(BleHandler h, String hex) {
		for (BleListener listener : h.listeners)
			listener.onReceiveData(hex);
	}

	public static void handleDisconnect(BleHandler h) {
		h.connected = false;
		h.ready = false;
		h.committed = false;
	}

	/** Subscribes to every notifying characteristic, then reports the link ready after 500 ms. */
	public static void handleGattServices(BleHandler h, List<BluetoothGattService> services, BluetoothGatt gatt) {
		if (services == null)
			return;
		for (BluetoothGattService service : services) {
			for (BluetoothGattCharacteristic chr : service.getCharacteristics()) {
				if ((chr.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) == 0)
					continue;
				gatt.setCharacteristicNotification(chr, true);
				BluetoothGattDescriptor descriptor = chr.getDescriptor(CCC_DESCRIPTOR);
				if (descriptor != null) {
					descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
					h.bluetoothLe.writeDescriptor(descriptor);
				}
				Log.d(TAG, "notify on " + chr.getUuid());
			}
		}
		new Thread(new BleDelayedConnectTask(h)).start();
	}
}
