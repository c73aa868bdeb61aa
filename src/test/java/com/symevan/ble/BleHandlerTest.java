package com.symevan.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class BleHandlerTest {
	private static final String ADDRESS = "00:11:22:AA:BB:CC";
	private final List<String> events = new CopyOnWriteArrayList<String>();

	@Test
	public void findsConnectsReceivesAndReconnects() throws Exception {
		final List<Integer> committed = new CopyOnWriteArrayList<Integer>();
		BleHandler h = new BleHandler(RuntimeEnvironment.getApplication(), new BleHandler.Server() {
			public void commitServer(int state) {
				committed.add(state);
			}
		});
		h.addListener(new BleListener() {
			public void onStartedDiscovery() {
				events.add("started");
			}

			public void onFindReader(BluetoothDevice device, int rssi) {
				events.add("found " + device.getAddress() + " " + rssi);
			}

			public void onFinishedDiscovery() {
				events.add("finished");
			}

			public void onReceiveData(String hex) {
				events.add("data " + hex);
			}
		});

		// scan: the reader advertises, the scan ends after its period
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		h.startScan(3000);
		shadowOf(Looper.getMainLooper()).idle();
		BluetoothDevice reader = adapter.getRemoteDevice(ADDRESS);
		shadowOf(adapter).getSingleLeScanCallback().onLeScan(reader, -60, new byte[0]);
		shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
		assertEquals("[started, found " + ADDRESS + " -60, finished]", events.toString());
		assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());

		// connect: services are discovered, notify is switched on, the server is told 2 after 500 ms
		h.connect(ADDRESS);
		ShadowBluetoothDevice device = shadowOf(reader);
		BluetoothGatt gatt = device.getBluetoothGatts().get(0);
		BluetoothGattService service = new BluetoothGattService(UUID.randomUUID(), BluetoothGattService.SERVICE_TYPE_PRIMARY);
		BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(UUID.randomUUID(),
				BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
		service.addCharacteristic(notify);
		shadowOf(gatt).addDiscoverableService(service);
		device.simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
		assertTrue(h.isConnected());
		for (int i = 0; i < 40 && committed.isEmpty(); i++)
			Thread.sleep(50);
		assertEquals("[2]", committed.toString());
		assertTrue(h.isReady());

		// notified value reaches handleData as hex
		notify.setValue(new byte[]{0x02, 0x1a, (byte) 0x90, 0x00});
		shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, notify);
		assertEquals("data 021A9000", events.get(3));

		// a lost link reconnects, a manual disconnect does not
		shadowOf(gatt).getGattCallback().onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
		assertEquals(2, device.getBluetoothGatts().size());
		BluetoothGatt gatt2 = device.getBluetoothGatts().get(1);
		h.disconnect();
		shadowOf(gatt2).getGattCallback().onConnectionStateChange(gatt2, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
		assertEquals(2, device.getBluetoothGatts().size());
	}
}
